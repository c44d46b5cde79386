/*
 * Static helpers used across the program: IP network matching and address extraction, file-type
 * checks by extension, string joining and splitting, hex and bit manipulation, GMT time
 * truncation, whole-file reading and writing, and path helpers for hash-named folders. IPv4 and
 * IPv6 addresses are compared in one 16-byte form: toInet6Bytes produces it, isAddressMatchNet
 * consumes it, and selectCorrentItemAddress runs that match against each local interface address.
 * Several builder-based methods share one static StringBuilder and lock on it, so they may be
 * called from many threads but build one string at a time. The other static tables are filled at
 * class load and only read afterwards.
 */
package tv.tz.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

	private final static Logger log = LoggerFactory.getLogger(Utils.class);

	/**
	 * Matches one dotted IPv4 address with each octet limited to 0–255. It has no anchors, so
	 * find() can pick an address out of longer text, as getIpAddress does.
	 */
	private static final Pattern IPV4_PATTERN = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");

	/**
	 * Full eight-group IPv6 form only, with no '::' shortening and no embedded IPv4 tail.
	 */
	private static final Pattern IPV6_STD_PATTERN = Pattern.compile("(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}");

	/**
	 * IPv6 shortened with '::', with optional hex groups on either side; a bare '::' also matches.
	 */
	private static final Pattern IPV6_HEX_COMPRESSED_PATTERN = Pattern.compile("((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)");

	/**
	 * Maps an exact, case-sensitive OS name to {major, minor}. getOsVersion reads it, and only the
	 * static block below writes it.
	 */
	private static Map<String, int[]> versionByOs = new HashMap<>();

	static final String HEXES = "0123456789ABCDEF";

	/**
	 * OS versions
	 */
	static {

		// Desktop
		versionByOs.put("Windows 10", new int[] { 10, 0 });
		versionByOs.put("Windows 8.1", new int[] { 6, 3 });
		versionByOs.put("Windows 8", new int[] { 6, 2 });
		versionByOs.put("Windows 7", new int[] { 6, 1 });
		versionByOs.put("Windows Vista", new int[] { 6, 0 });
		versionByOs.put("Windows XP Professional x64", new int[] { 5, 2 });
		versionByOs.put("Windows XP", new int[] { 5, 1 });
		versionByOs.put("Windows ME", new int[] { 4, 9 });
		versionByOs.put("Windows 2000", new int[] { 5, 0 });
		versionByOs.put("Windows 98", new int[] { 4, 1 });
		versionByOs.put("Windows NT 4.0", new int[] { 4, 0 });
		versionByOs.put("Windows 95", new int[] { 4, 0 });

		// Server
		versionByOs.put("Windows Server 2016", new int[] { 10, 0 });
		versionByOs.put("Windows Server 2012 R2", new int[] { 6, 3 });
		versionByOs.put("Windows Server 2012", new int[] { 6, 2 });
		versionByOs.put("Windows Server 2008 R2", new int[] { 6, 1 });
		versionByOs.put("Windows Server 2008", new int[] { 6, 0 });
		versionByOs.put("Windows Server 2003 R2", new int[] { 5, 2 });
		versionByOs.put("Windows Server 2003", new int[] { 5, 2 });
		// This name and "Windows NT 4.0" were already put above with the same values, so these two
		// puts leave the map unchanged.
		versionByOs.put("Windows 2000", new int[] { 5, 0 });
		versionByOs.put("Windows NT 4.0", new int[] { 4, 0 });

		// Mobile
		versionByOs.put("Windows RT 8.1", new int[] { 6, 3 });
		versionByOs.put("Windows RT", new int[] { 6, 2 });
		versionByOs.put("Windows 7 Starter", new int[] { 6, 1 });
		versionByOs.put("Windows Vista Starter", new int[] { 6, 0 });
		versionByOs.put("Windows XP Tablet PC Edition", new int[] { 5, 1 });
		versionByOs.put("Windows XP Media Center Edition", new int[] { 5, 1 });
		versionByOs.put("Windows XP Embedded", new int[] { 5, 1 });

	}

	/**
	 * Checks if addr is in net
	 */
	public final static boolean isAddressMatchNet(InetAddress addr, InetAddress net, int mask) {
		// Both sides are brought to 16 bytes so one loop covers IPv4, IPv6 and mixed pairs. An
		// IPv4 address becomes its ::ffff: mapped form.
		byte[] addrBytes = toInet6Bytes(addr);

		if (net instanceof Inet4Address) {
			// An IPv4 prefix starts at bit 96 of the mapped form, so /24 becomes /120. The mask
			// must therefore be 0–32 for an IPv4 net and 0–128 otherwise, or the loop indexes past
			// byte 15.
			mask += (128 - 32);
		}

		byte[] netBytes = toInet6Bytes(net);

		int c = 0;

		while (mask > 0) {
			if (mask >= 8) {
				if (addrBytes[c] != netBytes[c]) {
					return false;
				}
			} else {
				// Keeps the top mask bits of the byte; for example, mask 3 gives 0b111 shifted
				// left 5, which is 0xE0.
				int phaseMask = ((1 << mask) - 1) << (8 - mask);

				if ((addrBytes[c] & phaseMask) != (netBytes[c] & phaseMask)) {
					return false;
				}
			}
			mask -= 8;
			c++;
		}

		return true;
	}

	/**
	 * Takes net as "address/prefix", optionally with a leading slash. Any failure, including a
	 * missing prefix or an unparsable number, is rethrown as a RuntimeException.
	 */
	public static boolean isAddressMatchNet(String address, String net) {
		if (net.startsWith("/")) {
			net = net.replaceFirst("/", "");
		}
		String[] netInfo = net.split("\\/");
		try {
			// getByName also accepts host names, which may trigger a DNS lookup.
			return isAddressMatchNet(InetAddress.getByName(address), InetAddress.getByName(netInfo[0]), Integer.parseInt(netInfo[1]));
		} catch (Exception e) {
			throw new RuntimeException("Error:", e);
		}
	}

	/**
	 * Returns IPv6 bytes
	 */
	public final static byte[] toInet6Bytes(InetAddress address) {
		if (address instanceof Inet6Address) {
			return address.getAddress();
		}

		// Convert to ipv6
		byte[] newBytesAddr = address.getAddress();

		byte[] v6bytesIn4bAddr = new byte[16];
		v6bytesIn4bAddr[10] = (byte) 0xff; // 80 zero bits followed by 16 one bits
		v6bytesIn4bAddr[11] = (byte) 0xff;
		v6bytesIn4bAddr[12] = newBytesAddr[0];
		v6bytesIn4bAddr[13] = newBytesAddr[1];
		v6bytesIn4bAddr[14] = newBytesAddr[2];
		v6bytesIn4bAddr[15] = newBytesAddr[3];

		return v6bytesIn4bAddr;
	}

	/**
	 * Resolves the string first, so a host name is looked up and an unresolvable one ends in a
	 * RuntimeException instead of false.
	 */
	public static boolean isPrivateAddress(String externalIPAddress) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(externalIPAddress);
		} catch (UnknownHostException e) {
			throw new RuntimeException("Unable to create InetAddress: ", e);
		}

		return isPrivateAddress(inetAddress);
	}

	public static boolean isPrivateAddress(InetAddress inetAddress) {
		// Site-local covers IPv4 10/8, 172.16/12 and 192.168/16; link-local covers 169.254/16 and
		// IPv6 fe80::/10. Loopback and IPv6 unique-local addresses are not counted.
		if (inetAddress.isSiteLocalAddress() || inetAddress.isLinkLocalAddress()) {
			return true;
		}

		return false;
	}

	private static final Set<String> videoExtensions = new HashSet<>(
			Arrays.asList("3g2", "3gp", "3gp2", "3gpp", "amv", "asf", "avi", "avs", "divx", "evo", "f4v",
					"flv", "gvi", "hdmov", "ifo", "k3g", "m2t", "m2ts", "mkv", "mk3d", "mov", "mp2v", "mp4",
					"mpe", "mpeg", "mpg", "mpv2", "mqv", "mts", "mtv", "nsv", "ogm", "ogv", "qt", "rm", "rmvb",
					"rv", "skm", "tp", "tpr", "ts", "vob", "webm", "wm", "wmp", "wmv", "m4v"));

	private static final Set<String> textExtensions = new HashSet<>(Arrays.asList("txt"));

	private static final Set<String> imageExtensions = new HashSet<>(Arrays.asList("png", "gif", "jpg", "jpeg"));

	private static final Set<String> audioExtensions = new HashSet<>(
			Arrays.asList("a52", "aac", "ac3", "aif", "aifc", "aiff", "alac", "amr", "ape", "au", "cda", "dts", "fla", "flac", "m1a",
					"m2a", "m4a", "m4b", "m4p", "mid", "mka", "mp1", "mp2", "mp3", "mpa", "mpc", "mpp", "mp+", "nsa", "ofr", "ofs", "oga",
					"ogg", "ra", "snd", "spx", "tta", "wav", "wave", "wma", "wv"));

	/**
	 * "txt" is in this set and in textExtensions, so a .txt name passes both isTextFile and
	 * isSubtitleFile.
	 */
	private static final Set<String> subtitlesExtensions = new HashSet<>(
			Arrays.asList("ass", "idx", "lrc", "mks", "psb", "rt", "s2k", "smi", "smil", "srt", "ssa", "ssf", "sub", "txt", "usf"));

	/**
	 * Takes the text after the last dot and checks it case-insensitively. "movie.MKV" matches via
	 * "mkv", and ".mkv" splits to ["", "mkv"] and also matches. "noext" and "file." fail, because
	 * split drops the trailing empty piece and leaves one part.
	 */
	public static boolean haveExtension(Set<String> extensions, String str) {
		String[] parts = str.split("\\.");
		if (parts.length < 2) {
			return false;
		}

		String ext = parts[parts.length - 1];

		if (extensions.contains(ext.toLowerCase())) {
			return true;
		}

		return false;
	}

	public static boolean isVideoFile(String str) {
		return haveExtension(videoExtensions, str);
	}

	public static boolean isTextFile(String str) {
		return haveExtension(textExtensions, str);
	}

	public static boolean isImageFile(String str) {
		return haveExtension(imageExtensions, str);
	}

	public static boolean isAudioFile(String str) {
		return haveExtension(audioExtensions, str);
	}

	public static boolean isSubtitleFile(String str) {
		return haveExtension(subtitlesExtensions, str);
	}

	/**
	 * Shared by every method that synchronizes on it. Each one resets its length, builds, and
	 * copies out with toString while holding the lock. Code holding this lock must not call
	 * another of these methods mid-build, or that call would reset the builder.
	 */
	private static StringBuilder stringBuilder = new StringBuilder();

	/**
	 * Calls toString on every element, so a null element throws. An empty collection gives an
	 * empty string.
	 */
	public static String join(Collection objects, String delimitr) {
		synchronized (stringBuilder) {
			stringBuilder.setLength(0);
			Iterator i = objects.iterator();
			while (i.hasNext()) {
				stringBuilder.append(i.next().toString());
				if (i.hasNext()) {
					stringBuilder.append(delimitr);
				}
			}
			return stringBuilder.toString();
		}
	}

	public static String join(byte[] objects, String delimitr) {
		synchronized (stringBuilder) {
			stringBuilder.setLength(0);
			for (int i = 0; i < objects.length; i++) {
				// Lower-case hex with no zero padding, so bytes {10, -1} with ":" give "a:ff".
				stringBuilder.append(Integer.toString(objects[i] & 0xff, 16));
				if (i < objects.length - 1) {
					stringBuilder.append(delimitr);
				}
			}
			return stringBuilder.toString();
		}
	}

	public static String join(String[] objects, String delimitr) {
		return join(objects, 0, objects.length, delimitr);
	}

	/**
	 * Joins objects[start] through objects[start + length - 1], so the range must lie inside the
	 * array. Null entries are appended as the text "null".
	 */
	public static String join(String[] objects, int start, int length, String delimitr) {
		synchronized (stringBuilder) {
			stringBuilder.setLength(0);
			for (int i = start; i < start + length; i++) {
				stringBuilder.append(objects[i]);
				if (i < start + length - 1) {
					stringBuilder.append(delimitr);
				}
			}
			return stringBuilder.toString();
		}
	}

	/**
	 * Repeats object i times; ("?", ",", 3) gives "?,?,?", and an i of zero or less gives an empty
	 * string.
	 */
	public static String join(String object, String delimitr, int i) {
		synchronized (stringBuilder) {
			stringBuilder.setLength(0);
			for (int j = 0; j < i; j++) {
				stringBuilder.append(object);
				if (j < i - 1) {
					stringBuilder.append(delimitr);
				}
			}
			return stringBuilder.toString();
		}
	}

	public static boolean containsSpecial(String string) {
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// Anything that is neither a Unicode space nor a letter or digit counts; "a b1" gives
			// false, while "a_b" and "a\tb" give true.
			if (!Character.isSpaceChar(c) && !Character.isLetterOrDigit(c)) {
				return true;
			}
		}
		return false;
	}

	public static int count(String str, char c) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	public static boolean equals(String s1, String s2) {
		if (s1 == null) {
			if (s2 == null) {
				return true;
			} else {
				return false;
			}
		} else if (s2 == null) {
			return false;
		}

		return s1.equals(s2);
	}

	/**
	 * Returns the first IPv4 address, in interface enumeration order, that lies inside trackerNet
	 * ("address/prefix") on an interface that is up and not loopback. IPv6 addresses are skipped,
	 * and no match throws SocketException.
	 */
	public static InetAddress selectCorrentItemAddress(String trackerNet) throws SocketException {
		Enumeration<NetworkInterface> nInterfaces = NetworkInterface.getNetworkInterfaces();
		while (nInterfaces.hasMoreElements()) {
			NetworkInterface networkInterface = nInterfaces.nextElement();
			if (networkInterface != null && !networkInterface.isLoopback() && networkInterface.isUp()) {
				for (InterfaceAddress iAddress : networkInterface.getInterfaceAddresses()) {
					if (iAddress.getAddress() instanceof Inet4Address) {
						if (Utils.isAddressMatchNet(iAddress.getAddress().getHostAddress(), trackerNet)) {
							return iAddress.getAddress();
						}
					}
				}
			}
		}
		throw new SocketException("Can't allocate network interface");
	}

	public static String bytesToHex(byte[] bytes) {
		char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			// High nibble first, upper-case, two characters per byte; {0x0A, 0xFF} gives "0AFF".
			hexChars[j * 2] = hexArray[v >> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Returns the 32-character upper-case hex MD5 of the bytes. It returns null if bytes is null
	 * or MD5 cannot be obtained.
	 */
	public static String createHash(byte[] bytes) {
		MessageDigest md = getMessageDigest();
		if (bytes != null && md != null) {
			return bytesToHex(md.digest(bytes));
		}
		return null;
	}

	public static boolean isNumeric(String str) {
		// ".5", "5." and "+5" all fail, and no exponent form is accepted.
		return str.matches("-?\\d+(\\.\\d+)?"); // match a number with optional
												// '-' and decimal.
	}

	public static boolean isDigits(String str) {
		if (str == null) {
			return false;
		}
		// Blank input is rejected here. The loop checks the untrimmed string, so "12 " is false.
		// Character.isDigit also accepts non-ASCII digits.
		if (str.trim().isEmpty()) {
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if (Character.isDigit(str.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	public static String ipHexToDec(String ip) {
		synchronized (stringBuilder) {
			String[] octets = ip.split("\\.");
			int i = octets.length;

			stringBuilder.setLength(0);
			for (int j = 0; j < i; j++) {
				String octet = octets[j];
				int val = Integer.parseInt(octet, 16);
				stringBuilder.append(val);
				if (j < i - 1) {
					stringBuilder.append(".");
				}
			}
			return stringBuilder.toString();
		}
	}

	/**
	 * Picks the decoder by suffix: .gz is gunzipped, .zip is read from its first entry only, and
	 * anything else is read as is. Every case decodes text as Windows-1252. The caller owns and
	 * must close the reader.
	 */
	public static BufferedReader getFileReader(String fileName) throws IOException, FileNotFoundException {
		BufferedReader result = null;
		if (fileName.endsWith(".gz")) {
			result = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName)), "Windows-1252"));
		} else if (fileName.endsWith(".zip")) {
			ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(fileName));
			zipInputStream.getNextEntry();
			result = new BufferedReader(new InputStreamReader(zipInputStream, "Windows-1252"));
		} else {
			result = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "Windows-1252"));
		}

		return result;
	}

	/**
	 * A new instance per call keeps concurrent createHash calls from sharing digest state. Failure
	 * is logged and yields null, which createHash passes on as a null hash.
	 */
	private static MessageDigest getMessageDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			log.warn("Can't get MessageDigest(MD5): {}", e.getMessage());
			log.debug("Can't get MessageDigest(MD5):", e);
		}

		return null;
	}

	public static boolean getBoolean(long values, int pos) {
		// pos is a bit index from 0 (lowest) to 63. Java uses only the low six bits of a long
		// shift distance, so pos 64 reads bit 0.
		if ((values & (1L << pos)) != 0) {
			return true;
		}

		return false;
	}

	public static long setBoolean(long values, int pos, boolean value) {
		long mask = (1L << pos);
		// Clears the bit, then sets it if value is true; setBoolean(0b1010, 1, false) gives 0b1000
		// = 8.
		values = (values & ~mask) | (value ? mask : 0);
		return values;
	}

	/**
	 * Replaces each listed punctuation character with a space and keeps the length, so "a-b:c"
	 * becomes "a b c".
	 */
	public static String escape(String string) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			char currentChar = string.charAt(i);
			switch (currentChar) {
			case '\\':
			case '+':
			case '!':
			case '(':
			case ')':
			case '^':
			case '[':
			case ']':
			case '"':
			case '{':
			case '}':
			case '~':
			case '*':
			case '?':
			case '|':
			case '&':
			case '/':
			case '-':
			case ':':
			case ',':
			case '.':
			case ';':
				sb.append(' ');
				break;
			default:
				sb.append(currentChar);
			}
		}
		return sb.toString();
	}

	/**
	 * Keys are sorted as strings. Each "key=value" text is passed as the single argument to
	 * propertyFormat, for example "%s%n", and the results are concatenated.
	 */
	public static String printProperties(String propertyFormat, Properties properties) {
		List<String> sequene = new ArrayList<>();
		for (Object i : properties.keySet()) {
			sequene.add(i.toString());
		}
		Collections.sort(sequene);

		StringBuilder result = new StringBuilder();

		for (String key : sequene) {
			result.append(String.format(propertyFormat, key + "=" + properties.get(key)));
		}

		return result.toString();
	}

	/**
	 * Truncates to the start of the GMT day. Example: 90061000 ms (1 day, 1 h, 1 min, 1 s) gives
	 * 86400000, while getStartOfHour gives 90000000.
	 */
	public static long getStartOfDay(long time) {
		Calendar calendar = getCalendarStartOfHour(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		return calendar.getTimeInMillis();
	}

	public static long getStartOfHour(long time) {
		Calendar calendar = getCalendarStartOfHour(time);
		return calendar.getTimeInMillis();
	}

	private static Calendar getCalendarStartOfHour(long time) {
		Calendar calendar = Calendar.getInstance();
		// Calendar falls back to GMT for any ID it does not recognise, so both time helpers and
		// splitByMonth always work in GMT.
		TimeZone tz = TimeZone.getTimeZone("GMT +0:00");
		calendar.setTimeZone(tz);
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Reads the whole file into an array sized by file.length(). An I/O error is logged and null
	 * is returned. The stream is closed in every case.
	 */
	public static byte[] readFile(File file) {
		DataInputStream fis = null;
		try {
			fis = new DataInputStream(new FileInputStream(file));
			byte[] array = new byte[(int) file.length()];
			fis.readFully(array);
			return array;
		} catch (IOException e) {
			log.warn(e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					log.warn(e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * Writes only when the file does not yet exist, and an existing file is left untouched. Errors
	 * are logged, not thrown, so a caller cannot tell whether the write happened.
	 */
	public static void writeFile(byte[] array, File file) {
		if (!file.exists()) {
			OutputStream fos = null;
			try {
				fos = new FileOutputStream(file, true);
				fos.write(array);
			} catch (IOException e) {
				log.warn(e.getMessage());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					log.warn(e.getMessage());
				}
			}
		}
	}

	/**
	 * "1,2,3" gives [1, 2, 3]. Any bad piece, including " 2" with a space, makes the whole result
	 * an empty list, never a partial one.
	 */
	public static List<Integer> splitToIntegerList(String str) {
		try {
			String[] splitStr = str.split("\\,");
			ArrayList<Integer> res = new ArrayList<>(splitStr.length);
			for (int i = 0; i < splitStr.length; i++) {
				res.add(new Integer(splitStr[i]));
			}
			return res;
		} catch (Throwable t) {
			log.info("Unable to split string {" + str + "} to int array: " + t.getMessage());
			return new ArrayList<Integer>();
		}
	}

	/**
	 * Merges runs where each value is the previous plus one. [1,2,3,5,7,8] gives "1-3, 5, 7-8".
	 * Descending or repeated values start new intervals, so [3,2] gives "3, 2". An empty list
	 * gives "".
	 */
	public static String toIntervalString(List<Integer> pieces) {
		ArrayList<int[]> intervals = new ArrayList<>();
		int[] interval = null;
		Iterator<Integer> i = pieces.iterator();
		while (i.hasNext()) {
			int piece = i.next();
			if (interval == null) {
				interval = new int[] { piece, piece };
				intervals.add(interval);
				continue;
			}
			if (interval[1] + 1 == piece) {
				interval[1]++;
				continue;
			} else {
				interval = new int[] { piece, piece };
				intervals.add(interval);
			}
		}
		synchronized (stringBuilder) {
			stringBuilder.setLength(0);
			Iterator<int[]> ui = intervals.iterator();
			while (ui.hasNext()) {
				interval = ui.next();
				stringBuilder.append(interval[0]);
				if (interval[0] != interval[1]) {
					stringBuilder.append('-').append(interval[1]);
				}
				if (ui.hasNext()) {
					stringBuilder.append(", ");
				}
			}
			return stringBuilder.toString();
		}
	}

	public static File hashToFolder(File rootFolder, String hash) {
		// The hash needs at least four characters. "abcdef" maps to rootFolder/ab/cd, the same
		// layout hashToPath builds as text.
		File childFolder = new File(rootFolder, hash.substring(0, 2));
		File finalFolder = new File(childFolder, hash.substring(2, 4));
		return finalFolder;
	}

	public static String hashToPath(String hash, char delimitr) {
		// ("abcdef", '/') gives "ab/cd/abcdef".
		return new StringBuilder(hash.substring(0, 2)).append(delimitr).append(hash.substring(2, 4)).append(delimitr).append(hash).toString();
	}

	public static String createPeerRawId(String ip, int port) {
		return new StringBuilder(String.valueOf(ip)).append(":").append(port).toString();
	}

	/**
	 * Splits the interval into monthly intervals keyed by month number (1-12),
	 * each clipped to the given bounds.
	 */
	public static Map<Integer, Long[]> splitByMonth(long timeStart, long timeEnd) {
		TimeZone tz = TimeZone.getTimeZone("GMT +0:00");

		Calendar startDate = Calendar.getInstance();
		startDate.setTimeInMillis(timeStart);
		startDate.setTimeZone(tz);
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.clear(Calendar.MINUTE);
		startDate.clear(Calendar.SECOND);
		startDate.clear(Calendar.MILLISECOND);

		Calendar endDate = Calendar.getInstance();
		endDate.setTimeInMillis(timeEnd);
		endDate.setTimeZone(tz);
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.clear(Calendar.MINUTE);
		startDate.clear(Calendar.SECOND);
		startDate.clear(Calendar.MILLISECOND);

		Map<Integer, Long[]> mapByMonth = new HashMap<>();
		// Steps one month at a time from midnight of timeStart's day. Each entry runs from that
		// step, or timeStart for the first, to the same day-of-month one month later, clipped to
		// timeEnd. Example: a start on the 15th at 10:00 and an end on the 20th two months later
		// give [timeStart, next 15th], [that 15th, following 15th], and [that 15th, timeEnd].
		while (!startDate.after(endDate)) {
			Calendar nextDate = Calendar.getInstance();
			long start = 0;
			long end = 0;

			nextDate.setTimeInMillis(startDate.getTimeInMillis());
			nextDate.setTimeZone(tz);
			nextDate.add(Calendar.MONTH, 1);

			// check intevral
			if (startDate.getTimeInMillis() < timeStart) {
				start = timeStart;
			} else {
				start = startDate.getTimeInMillis();
			}

			if (nextDate.getTimeInMillis() > timeEnd) {
				end = timeEnd;
			} else {
				end = nextDate.getTimeInMillis();
			}

			// Keys are month numbers only, so for ranges longer than a year a later year's entry
			// replaces the earlier one for the same month.
			mapByMonth.put(startDate.get(Calendar.MONTH) + 1, new Long[] {
					start,
					end });
			startDate.add(Calendar.MONTH, 1);
		}

		for (Map.Entry<Integer, Long[]> entry : mapByMonth.entrySet()) {
			Integer month = entry.getKey();
			Long[] interval = entry.getValue();
			// Each entry is also printed to standard output.
			System.out.println(month + ": " + interval[0] + " - " + interval[1]);
		}
		return mapByMonth;
	}

	public static List<String> split(String string, String regexp) {
		return split(string, regexp, 0);
	}

	public static List<String> split(String string, String regexp, int limit) {
		// The delimiter regex is used as given, and whitespace around each delimiter is dropped;
		// ("a , b", ",") gives [a, b]. The returned list is fixed-size, so callers must copy it
		// before removing from it, as getParentFolder does.
		return Arrays.asList(string.split("\\s*" + regexp + "\\s*", limit));
	}

	/**
	 * Treats the array as one big-endian bit string and shifts it toward higher indexes, filling
	 * with zeros. Example: [0b00000011, 0] shifted by 1 becomes [0b00000001, 0b10000000]. A shift
	 * of 10 moves one whole byte and then 2 bits.
	 */
	public final static void bitShiftRight(byte[] arr, int shiftAmount) {
		// If shifting by more than 7, so divide by 8
		// and adjust by that many bytes.
		if (shiftAmount > 7) {
			int bytes = shiftAmount >> 3;
			shiftAmount = shiftAmount & 7;
			byteShiftRight(arr, bytes);
		}

		// If no bits to shift, return.
		if (shiftAmount == 0) {
			return;
		}

		int next = 0;
		int mask = ((1 << shiftAmount) - 1);

		for (int c = 0; c < arr.length; c++) {
			// Remember masked bits so they can be set into
			// the next word.
			int shiftedOutBits = arr[c] & mask;
			int newVal = (arr[c] & 0xff) >> shiftAmount;

			arr[c] = (byte) (newVal | (next << 8 - shiftAmount));

			next = shiftedOutBits;
		}
	}

	/**
	 * Shift right by complete bytes just by moving bytes.
	 * 
	 * @param arr
	 *            Bytes to be shifted.
	 * @param bytes
	 *            Number of bytes to shift array over by.
	 */
	public final static void byteShiftRight(byte[] arr, int bytes) {
		// Copies from the end backward so each source byte is read before it is overwritten. bytes
		// must not exceed arr.length, or the zero-fill loop indexes past the end.
		for (int c = arr.length - 1; c >= bytes; c--) {
			arr[c] = arr[c - bytes];
		}

		for (int c = 0; c < bytes; c++) {
			arr[c] = 0;
		}
	}

	/**
	 * Eight characters per byte, most significant bit first, with delim after every byte including
	 * the last; [3] with " " gives "00000011 ".
	 */
	public final static String toBinString(byte[] arr, String delim) {
		StringBuffer strbuf = new StringBuffer();

		for (int c = 0; c < arr.length; c++) {
			int b = arr[c] & 0xff;

			for (int c1 = 0; c1 < 8; c1++) {
				strbuf.append((b & (1 << 7 - c1)) > 0 ? '1' : '0');
			}

			strbuf.append(delim);
		}

		return strbuf.toString();
	}

	public static String getIpAddress(String data) {
		Matcher m1 = IPV4_PATTERN.matcher(data);
		if (m1.find()) {
			return m1.group();
		}

		Matcher m2 = IPV6_STD_PATTERN.matcher(data);
		if (m2.find()) {
			return m2.group();
		}

		Matcher m3 = IPV6_HEX_COMPRESSED_PATTERN.matcher(data);
		if (m3.find()) {
			return m3.group();
		}

		return "0.0.0.0";
	}

	/**
	 * Unlike getIpAddress, the whole string must match one of the three patterns, so surrounding
	 * text makes it false.
	 */
	public static boolean isIpAddress(String data) {
		Matcher m1 = IPV4_PATTERN.matcher(data);
		if (m1.matches()) {
			return true;
		}

		Matcher m2 = IPV6_STD_PATTERN.matcher(data);
		if (m2.matches()) {
			return true;
		}

		Matcher m3 = IPV6_HEX_COMPRESSED_PATTERN.matcher(data);
		if (m3.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * root: C:/Users/user/Desktop file: C:/Users/user/Desktop/folder return
	 * true
	 */
	public static boolean isParent(File root, File file) {
		if (root == null) {
			return false;
		}
		if (file == null) {
			return false;
		}

		File current = null;
		// Walks up file's parent chain, so only strict ancestors count and a file equal to root
		// gives false. File.equals compares path text, so a relative path never equals an absolute
		// one.
		while ((current = file.getParentFile()) != null) {
			if (root.equals(current)) {
				return true;
			}

			file = current;
		}

		return false;
	}

	public static File getParentSubFolder(String root, String relativePath) {
		try {
			// Returns root joined with the first segment of relativePath, so "a/b/c" (on a '/'
			// system) gives root/a. Errors are logged and give null.
			String[] segments = relativePath.split(Pattern.quote(File.separator));
			return new File(root, segments[0]);
		} catch (Exception e) {
			log.error("Error", e);
		}
		return null;
	}

	public static String getParentFolder(String path) {
		try {
			// Copied into an ArrayList because split returns a fixed-size list. Empty segments are
			// dropped, so "/a/b/c" gives "a/b" with no leading separator, and a single segment "a"
			// is returned as is. An empty path leaves no segments, so the removal below throws and
			// the method logs and returns null.
			List<String> segments = new ArrayList<>(split(path, Pattern.quote(File.separator)));

			Iterator<String> i = segments.iterator();
			while (i.hasNext()) {
				if (i.next().trim().isEmpty()) {
					i.remove();
				}
			}

			if (segments.size() == 1) {
				return segments.iterator().next();
			}

			segments.remove(segments.size() - 1);
			return join(segments, File.separator);
		} catch (Exception e) {
			log.error("Error", e);
		}
		return null;
	}

	/**
	 * Follows the cause chain until the first IOException and decides on its message alone,
	 * without checking that exception's own cause. The substring matches both "Connection" and
	 * "connection".
	 */
	public static boolean isTimedOut(Throwable exception) {
		if (exception instanceof IOException) {
			if (exception.getMessage() == null) {
				return false;
			}
			return exception.getMessage().contains("onnection timed out");
		} else if (exception.getCause() != null) {
			return isTimedOut(exception.getCause());
		}

		return false;
	}

	/**
	 * Compares 2 numbers
	 */
	public static boolean compareNumbers(Number first, Number second) {
		if (first == null && second == null) {
			return true;
		} else if (first == null && second != null) {
			return false;
		}

		// Uses equals, so numbers of different boxed types never match; Integer 1 against Long 1
		// gives false, as does a non-null first with a null second.
		return first.equals(second);
	}

	public static <K, V extends Comparable<? super V>> Map<K, V> sortMapByValue(Map<K, V> map, boolean asc) {
		// Builds a new LinkedHashMap in value order and leaves the input map unchanged.
		// Collections.sort is stable, so entries with equal values keep their entry-set order.
		List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
			@Override
			public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
				if (asc) {
					return (o1.getValue()).compareTo(o2.getValue());
				} else {
					return (o2.getValue()).compareTo(o1.getValue());
				}
			}
		});

		map = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : list) {
			map.put(entry.getKey(), entry.getValue());
		}

		return map;
	}

	/**
	 * Unknown names get a new {-1, 0}. Known names return the array stored in versionByOs itself,
	 * so callers must not modify it.
	 */
	public static int[] getOsVersion(String osName) {
		int[] version = versionByOs.get(osName);
		if (version == null) {
			return new int[] { -1, 0 };
		}

		return version;
	}

}
