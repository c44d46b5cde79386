/*
 * Event carrying the inputs for an add-content dialog: content type, content summary, anthology
 * id, a file, raw data and an editable flag. Every value comes from the single constructor; only
 * contentType and file are final, but none of the fields has a setter.
 */
package tv.tz.client.event;

import java.io.File;

import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.MiniAnthologyModel;

public class ShowAddContentDialogEvent extends AppEvent {

	private static final long serialVersionUID = -890913965817396602L;

	private final ContentTypeEnum contentType;

	private MiniAnthologyModel miniAnthologyModel;

	private Long anthologyId;

	private final java.io.File file;

	private RawData rawData;
	
	private boolean isEditable;

	/**
	 * No argument is checked, so callers may pass null for any object parameter and listeners will
	 * receive it as is.
	 */
	public ShowAddContentDialogEvent(Object source, ContentTypeEnum contentType, MiniAnthologyModel miniAnthologyModel,
			Long anthologyId, File file, RawData rawData, boolean isEditable) {
		super(source);
		this.contentType = contentType;
		this.miniAnthologyModel = miniAnthologyModel;
		this.anthologyId = anthologyId;
		this.file = file;
		this.rawData = rawData;
		this.isEditable = isEditable;
	}

	public ContentTypeEnum getContentType() {
		return contentType;
	}

	public File getFile() {
		return file;
	}

	public MiniAnthologyModel getMiniAnthologyModel() {
		return miniAnthologyModel;
	}

	public Long getAnthologyId() {
		return anthologyId;
	}

	public RawData getRawData() {
		return rawData;
	}

	public boolean isEditable() {
		return isEditable;
	}
}
