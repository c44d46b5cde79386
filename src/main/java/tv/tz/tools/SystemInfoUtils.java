/*
 * Reports platform facts: the OS name and version from system properties, plus browser and plugin
 * versions. These come either from the Windows registry, read through the reg command-line tool,
 * or from Safari's version.plist. All registry lookups go through executeRegQuery, which runs reg
 * query, finds the line naming the value and returns the token after REG_SZ. The version getters
 * answer null when the data is missing.
 */
package tv.tz.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.util.Utils;

public class SystemInfoUtils {
	protected static final Logger log = LoggerFactory.getLogger(SystemInfoUtils.class);

	/**
	 * Collects leading characters that Utils.isNumeric accepts and stops at the first one it
	 * rejects; no leading match gives null.
	 */
	public static Integer getMajorVersion(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder string = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (Utils.isNumeric(Character.toString(c))) {
				string.append(c);
			} else {
				break;
			}
		}
		if (string.length() == 0) {
			return null;
		}
		return Integer.valueOf(string.toString());
	}
	
	public static String getIEVersion(){
		if(!isWin()){
			return null;
		}
		try {
			//HKEY_LOCAL_MACHINE\Software\Microsoft\Internet Explorer /v Version
			String query = "\"HKLM\\Software\\Microsoft\\Internet Explorer\"";
			// Three registry values are tried in turn, svcUpdateVersion, then svcVersion, then
			// Version, and the first one found is returned.
			String version = executeRegQuery(query, "svcUpdateVersion");
			if(version != null){
				return version;
			}
			version = executeRegQuery(query, "svcVersion");
			if(version != null){
				return version;
			}
			
			version = executeRegQuery(query, "Version");
			if(version == null){
				return null;
			}
			return version;
		} catch (IOException e) {
			log.debug("exception verify IE version",e);
			return null;
		}
	}
	
	public static String getSafaryVersion(){
		try {
			// The path is fixed, so on systems without it the method simply returns null.
			File file = new File("/Applications/Safari.app/Contents/version.plist");
			if(!file.exists()){
				return null;
			}
			List<String> encoded = Files.readAllLines(Paths.get(file.getPath()));
			boolean finde = false;
			for (String string : encoded) {
				if(finde){
					int indexStart = string.indexOf(">");
					int indexEnd = string.indexOf("<", indexStart);
					String version = string.substring(indexStart + 1, indexEnd);
					return version.trim();
				}
				// The flag marks the line after the one containing ShortVersion, and the text
				// between that line's first '>' and the next '<' is returned;
				// <string>17.1</string> gives 17.1.
				finde = string.contains("ShortVersion");
			}
			return null;
		} catch (IOException e) {
			log.debug("exception verify Safari version",e);
		}
		return null;
	}

	public static String getFlashVersion(){
		try {
			String query = "\"HKLM\\Software\\Macromedia\\FlashPlayerPlugin\"";
			// Both values are required, and the version is returned only when the player file
			// exists on disk. This method has no isWin check, but executeRegQuery returns null
			// when reg cannot run.
			String version = executeRegQuery(query, "Version");
			String playerPath = executeRegQuery(query, "PlayerPath");
			if(version == null){
				return null;
			}
			if(playerPath == null){
				return null;
			}
			
			File file = new File(playerPath);
			if(file.exists()){
				return version;
			}
			return null;
		} catch (IOException e) {
			log.debug("exception verify flash version",e);
			return null;
		}
	}
	
	public static String getOSName(){
		return System.getProperty("os.name");
	}
	
	public static int [] getOSVersion(){
		try {
			String version = System.getProperty("os.version");
			// 10.15.7 gives {10, 15} and 6 gives {6, 0}. A null property or a non-numeric part is
			// caught and gives {-1, 0}.
			String [] versions = version.split("\\.");
			if(versions.length > 1 ){
				return new int[]{Integer.valueOf(versions[0]), Integer.valueOf(versions[1]) };
			}else if(versions.length == 1 ){
				return new int[]{Integer.valueOf(versions[0]), 0};
			}
		} catch (Exception e) {
			log.debug("exception verify os version",e);
		}
		return new int[]{-1, 0};	
	}
	
	private static String executeRegQuery(String query, String param) throws IOException{
		String version = null;
		try {
			ArrayList<String> output = new ArrayList<String>();
			// The command is built as one string; query already carries its own quotes so the key
			// path with spaces stays together.
			Process p = Runtime.getRuntime().exec("reg query " + query + " /v " + param);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()), 8192);
		    String s = null;
		    while ((s = stdInput.readLine()) != null) {
		    	output.add(s);
		    }
		    log.debug("execute reg query:[{}]", output);
				    
		    // Output of fewer than three lines is treated as value not found.
		    if(output.size() < 3){
		    	return null;
		    }
		    String internet_explorer_value = null;
		    for (String string : output) {
				if(string.contains(param)){
					internet_explorer_value = string;
					break;
				}
			}
		    if(internet_explorer_value == null){
		    	return null;
		    }
		    
		    // A line like Version    REG_SZ    11.0 yields 11.0. Because of the whitespace split,
		    // a value containing spaces keeps only its first word.
		    String [] split = internet_explorer_value.trim().split("\\s+");
		    boolean current = false;
		    for (String string : split) {
				if(current){
					version = string;
					break;
				}
				if(string.trim().equalsIgnoreCase("REG_SZ")){
					current = true;
				}
			}
		    if(version== null){
		    	return null;
		    }
		} catch (Exception e) {
			// Any failure, including a missing reg tool, gives null, so this body never throws the
			// declared IOException.
			return null;
		}
		return version.trim();
	}
	
	public static void main(String[] args) {
		System.out.println(Arrays.toString(getOSVersion()));
	}

	private static boolean isWin() {
		// Detection relies only on the os.name prefix.
		return getOSName().startsWith("Win");
	}

	private static boolean isMac() {
		return getOSName().startsWith("Mac");
	}
}
