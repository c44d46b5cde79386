/*
 * Lists three sound-quality kinds, each with a Russian display label and the file name of the
 * picture shown for it.
 */
package tv.tz.tools;

public enum SoundQualityEnum {

	SOUD_QUALITY_LICENSE("лицензия", "sq_license.png"), 
	SOUD_QUALITY_TS("звук TS", "sq_ts.png"), 
	SOUD_QUALITY_CLEAN("чистый звук", "sq_clean.png");

	private String name;
	private String picture;

	private SoundQualityEnum(String name, String namePicture) {
		this.name = name;
		this.picture = namePicture;
	}

	public String getName() {
		return name;
	}
	
	public String getNamePicture() {
		return picture;
	}
	
}
