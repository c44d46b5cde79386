/*
 * Lists eight translation kinds, each with a Russian display label and a picture file name.
 * Several kinds share one picture, so a picture name does not identify a single constant.
 */
package tv.tz.tools;

public enum TranslationEnum {

	TRANSLATION_DUBBED("дублированный перевод", "db_translation.png"),
	/**
	 * The three professional kinds share po_translation.png, and the two amateur kinds share
	 * lo_translation.png.
	 */
	TRANSLATION_MULTY_PROFESSIONAL("профессиональный многоголосый перевод","po_translation.png"), 
	TRANSLATION_TWO_PROFESSIONAL("профессиональный двухголосый перевод","po_translation.png"), 
	TRANSLATION_ONE_PROFESSIONAL("профессиональный одноголосый перевод","po_translation.png"), 
	TRANSLATION_AUTHOR("авторский перевод","av_translation.png"), 
	TRANSLATION_ONE_AMATEUR("любительский одноголосый перевод","lo_translation.png"), 
	TRANSLATION_MULTY_AMATEUR("любительский многоголосый перевод", "lo_translation.png"),
	TRANSLATION_ORIGINAL("оригинальный звук", "or_translation.png");

	
	private String name;
	private String picture;

	private TranslationEnum(String name, String namePicture) {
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
