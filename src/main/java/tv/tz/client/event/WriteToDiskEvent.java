/*
 * Carries a disk choice: the disk name, taken from the constructor's text argument, and the
 * storage kind as a DatalStorageEnum value.
 */
package tv.tz.client.event;

import tv.tz.client.view.DatalStorageEnum;

public class WriteToDiskEvent extends AppEvent {

	private String nameDisk;
	private DatalStorageEnum kindDisk;

	public WriteToDiskEvent(Object source, String text, DatalStorageEnum kindDisk) {
		super(source);
		nameDisk = text;
		this.kindDisk = kindDisk;
	}

	public String getNameDisk() {
		return nameDisk;
	}

	public DatalStorageEnum getKindDisk() {
		return kindDisk;
	}

}
