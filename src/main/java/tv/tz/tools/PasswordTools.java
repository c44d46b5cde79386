/*
 * Converts strings to and from Base64 text with Apache Commons Codec, using the platform default
 * charset in both directions.
 */
package tv.tz.tools;

import org.apache.commons.codec.binary.Base64;

public class PasswordTools {

	public static String encodingPwd(String pwd){

		byte[] raw = Base64.encodeBase64(pwd.getBytes());

        return new String(raw);
	}

	public static String decodingPwd(String encodePwd){

		byte[] raw = Base64.decodeBase64(encodePwd.getBytes());

        return new String(raw);
	}
	
}
