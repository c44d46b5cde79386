/*
 * Pairs each smiley image file name with the text sign that stands for it, as a fixed table of
 * eighteen constants. getPicture and getSign return the two values given to each constant.
 */
package tv.tz.client.view;

public enum SmileyEnum {
	SMILE("smiley_smile.png", ":)"),
	LAUGH("smiley_laugh.png", ":D"),
	WINK("smiley_wink.png", ";)"),
	TONGUE("smiley_tongue.png", ":P"),
	NO_WORDS("smiley_no_words.png", ":|"),
	SAD("smiley_sad.png", ":("),
	CRY("smiley_cry.png", ";("),
	ANGRY("smiley_angry.png", "(angry)"),
	SURPRISED("smiley_surprised.png", ":O"),
	SILLY("smiley_silly.png", "8-)"),
	SICK("smiley_sick.png", "(+)"),
	SLEEP("smiley_sleep.png", "|-)"),
	GOODBYE("smiley_goodbye.png", "(wave)"),
	COOL("smiley_cool.png", "(cool)"),
	FLOWER("smiley_flower.png", "(F)"),
	GIFT("smiley_gift.png", "(^)"),
	SUN("smiley_sun.png", "(sun)"),
	STARS("smiley_stars.png", "(*)");
	
	/**
	 * Both values are set only by the constructor and have no setters, so each constant's pair
	 * never changes.
	 */
	private String picture;
	private String sign;
	
	private SmileyEnum(String picture, String sign){
		this.picture = picture;
		this.sign = sign;
	}
	
	public String getPicture(){
		return picture;
	}
	
	public String getSign(){
		return sign;
	}
	
}
