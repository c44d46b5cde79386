/*
 * Carries a skin name and a background colour, both plain strings passed through with no checks.
 */
package tv.tz.client.event;

public class ChangeSkinEvent extends AppEvent
{
	private static final long serialVersionUID = 7385843741270100051L;

	private String skinName;
	private String bkGrColor;


	public ChangeSkinEvent(Object source, String skinName, String bkGrColor)
	{
		super(source);
		this.skinName = skinName;
		this.bkGrColor = bkGrColor;
	}

	
	public String getSkinName()
	{
		return skinName;
	}

	public String getBkGrColor()
	{
		return bkGrColor;
	}
}
