/*
 * Maps video file extensions to a MIME type string, with lookup by extension through a static map
 * built from the constants.
 */
package tv.tz.catalog.model.stream;

import java.util.HashMap;
import java.util.Map;

public enum MimeTypesEnum {
	AVI("video/x-msvideo", "avi"), //
	MKV("video/x-msvideo", "mkv"), //
	MP4("video/x-msvideo", "mp4"), //
	MPG("video/x-msvideo", "mpg"), //
	MOV("video/x-msvideo", "mov"), //
	MPEG("video/x-msvideo", "mpeg"), //
	VOB("video/x-msvideo", "vob"), //
	TS("video/x-msvideo", "ts"), //
	MTS("video/x-msvideo", "mts"), //
	M4V("video/x-msvideo", "m4v");

	private static final Map<String, String> mimeMap = new HashMap<String, String>();

	static {
		for (final MimeTypesEnum type : values()) {
			mimeMap.put(type.getExtension(), type.getMimeType());
		}
	}

	private final String mimeType;
	private final String extension;

	private MimeTypesEnum(final String mimeType, final String extension) {
		this.mimeType = mimeType;
		this.extension = extension;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public String getExtension() {
		return this.extension;
	}

	/**
	 * Lower-cases the input first, so "AVI" finds avi, and an unknown extension gets the default;
	 * all constants carry that same string, so every input gives one result, and a null extension
	 * throws.
	 */
	public static String getMimeType(final String extension) {
		String mimeType = mimeMap.get(extension.toLowerCase());
		if (mimeType == null) {
			mimeType = "video/x-msvideo";
		}
		return mimeType;
	}

}
