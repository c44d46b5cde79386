/*
 * Turns text typed into a link field into a tag value, either a bare YouTube video identifier or a
 * URL forced to carry an http or https prefix.
 */
package tv.tz.client.view;

import java.awt.Color;

import tv.tz.catalog.content.filter.AbstractInfoField;

/**
 * Класс текстового поля ссылки
 * 
 */

public class TagEditorLink extends TagEditor{

	private boolean youtube;
	public TagEditorLink(boolean youtube){
		this.youtube = youtube;

		if(youtube){
			noticeLabel.setForeground(new Color(9868950));
			noticeLabel.setText("Введите ссылку трейлера на YouTube");
			noticeLabel.setVisible(true);	
		}
	}
	
	@Override
	public void init(AbstractInfoField tagType, AbstractInfoField tag) {
		super.init(tagType, tag);
		
		if(youtube)
			typeNameLabel.setText("Ссылка на трейлер в Youtube");

	}

	@Override
	public AbstractInfoField getTag(){
		
		String text = tagValueTextBox.getText().trim();
                
		if(youtube){
			
			if(text == null || "".equals(text))
				return null;
		
			// Keeps what follows the first "v=", or else the first "/v/". For "watch?v=abc&t=5"
			// the value becomes "abc&t=5", and text with neither marker is stored whole.
			String[] str = text.split("v=");
			if(str.length == 1){
				str = text.split("/v/");
			}
			if(str.length == 1){
				tag.setValue(text);
			} else {
				tag.setValue(str[1]);
			}
	    return tag;
		}
		
		
		String[] str = text.split("http://");
		text = text.startsWith("https://") ? text : "http://" + str[str.length-1];
		if("http://".equals(text))
			return null;
		tag.setValue(text);
		return tag;
	}

}
