/*
 * Parses a VAST XML string into a flat map of string values: impression URL, duration, skip
 * offset, click URL and one media file chosen to fit the screen. The constructor does all the work
 * and ends with validate, which throws VastException with a statistic code when required values
 * are missing. Times are stored as whole seconds in decimal text. The typed getters convert them
 * back on demand. The two MIME helpers are static, so they can be used without an instance.
 */
package tv.tz.client.advertising.controller;

import org.w3c.dom.Element;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tv.tz.catalog.statistics.AdsStatParam;

public class VastInfo {

	public static String WIDTH = "width";
	public static String HEIGHT = "height";
	public static String TYPE = "type";
	public static String SKIP_OFFSET = "skipoffset";
	public static String CLICK_URL = "clickurl";
	public static String MP4_URL = "mp4url";
	public static String DURATION = "duration";
	public static String IMPRESSION = "impression";

	public static String EMPTY_VALUE = "EMPTY_VALUE";

	protected static final Logger log = LoggerFactory.getLogger(VastInfo.class);

	/**
	 * Keys are the static name constants; every value is a string, with numbers held in decimal
	 * text.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	public VastInfo(String vastXml) throws Exception {
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		// Coalescing turns CDATA sections into plain text, so getTextContent returns a URL wrapped
		// in CDATA as ordinary text.
		domFactory.setCoalescing(true);
		// downloaded xml is untrusted: no external entities or DTDs
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = domFactory.newDocumentBuilder();
		Document dDoc = builder.parse(new InputSource(new StringReader(vastXml)));

		XPath xPath = XPathFactory.newInstance().newXPath();

		// impression
		Element impres = (Element) xPath.evaluate("//Impression", dDoc, XPathConstants.NODE);
		// Only the first Impression element is used; a protocol-relative value starting with "//"
		// gets an "http:" prefix.
		if (impres != null) {
			String imprUrl = impres.getTextContent().trim();
			if (!imprUrl.startsWith("http") && !imprUrl.startsWith("https")) {
				imprUrl = "http:" + imprUrl;
			}
			params.put(IMPRESSION, imprUrl);
		}

		// Linear tag
		Element linear = (Element) xPath.evaluate("//Linear", dDoc, XPathConstants.NODE);
		// Duration
		Element durationElem = (Element) xPath.evaluate("//Duration", dDoc, XPathConstants.NODE);
		// A document without a Duration or Linear element fails with an exception before validate
		// runs, and AdsController reports it as ERR_XML_INVALID.
		String duration = durationElem.getTextContent();
		params.put(DURATION, timeToLong(duration).toString());

		// skip offset
		String skipOffsetAttr = linear.getAttribute("skipoffset");
		if (!StringUtils.isBlank(skipOffsetAttr)) {
			// A percentage is applied to the duration: with a duration of 30 and "25%",
			// DecimalFormat parses 25, and 30 * 25 / 100 = 7.5 rounds to 8 seconds.
			if (skipOffsetAttr.contains("%")) {
				Long lenght = getLongValue(DURATION);
				if (lenght != null) {
					DecimalFormat decimalFormat = new DecimalFormat();
					Number parse = decimalFormat.parse(skipOffsetAttr);
					params.put(SKIP_OFFSET, "" + Math.round(lenght * parse.doubleValue() / 100.0));
				}
			} else {
				String skip = timeToLong(skipOffsetAttr).toString();
				params.put(SKIP_OFFSET, skip);
			}
		}

		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		// The usable area is the screen size minus 50 px in each direction; media larger than this
		// is skipped.
		int desctopWidth = gd.getDisplayMode().getWidth() - 50;
		int desctopHeight = gd.getDisplayMode().getHeight() - 50;
		float cost = 0;
		NodeList files = (NodeList) xPath.evaluate("//MediaFile", dDoc, XPathConstants.NODESET);
		for (int i = 0; i < files.getLength(); i++) {
			Element node = (Element) files.item(i);

			String type = node.getAttribute("type");
			if (isCorrectMime(type)) {
				String aWidth = node.getAttribute("width");
				String aHeight = node.getAttribute("height");
				String mp4Url = node.getTextContent().trim();

				float tW = Float.valueOf(aWidth);
				if (tW > desctopWidth) {
					continue;
				}
				float tH = Float.valueOf(aHeight);
				if (tH > desctopHeight) {
					continue;
				}

				float ratioW = tW / (float) desctopWidth;
				float ratioH = tH / (float) desctopHeight;
				// The score is the fraction of the usable area the media covers; for a usable area
				// of 1870x1030, a 1280x720 file scores about 0.684 * 0.699 ≈ 0.48.
				float c = ratioW * ratioH;
				// An exact fit to the usable area wins immediately and ends the search.
				if (c == 1) {
					params.put(MP4_URL, mp4Url);
					params.put(WIDTH, aWidth);
					params.put(HEIGHT, aHeight);
					params.put(TYPE, type);
					break;
				} else {
					// A cost of 0 means no candidate has been chosen yet, so the first fitting
					// file is always taken.
					if (cost == 0) {
						cost = c;
						params.put(MP4_URL, mp4Url);
						params.put(WIDTH, aWidth);
						params.put(HEIGHT, aHeight);
						params.put(TYPE, type);
					} else {
						// Later files replace the choice only if they cover more of the screen, so
						// the largest fitting file wins.
						if (cost < c && c < 1) {
							cost = c;
							params.put(MP4_URL, mp4Url);
							params.put(WIDTH, aWidth);
							params.put(HEIGHT, aHeight);
							params.put(TYPE, type);
						}
					}
				}
			}
		}

		// EMPTY_VALUE marks a document that has media files none of which fit; validate reports
		// this separately from a document without media files.
		if (files.getLength() > 0 && params.get(MP4_URL) == null) {
			params.put(MP4_URL, EMPTY_VALUE);
		}

		NodeList clicks = (NodeList) xPath.evaluate("//ClickThrough", dDoc, XPathConstants.NODESET);
		List<String> clickUrl = new ArrayList<String>();
		for (int i = 0; i < clicks.getLength(); i++) {
			Element node = (Element) clicks.item(i);
			clickUrl.add(node.getTextContent().trim());

			// When there are several ClickThrough elements, CLICK_URL keeps the last one in
			// document order.
			params.put(CLICK_URL, node.getTextContent().trim());
		}

		validate();
	}

	public String getValue(String param) {
		return params.get(param);
	}

	public Long getLongValue(String param) {
		String value = getValue(param);
		if (value == null) {
			return null;
		}

		// A non-numeric value throws NumberFormatException; every numeric value this class stores
		// is a whole number of seconds.
		return Long.valueOf(value);
	}

	public Long getLongValue(String param, long defaultValue) {
		String value = getValue(param);
		if (value == null) {
			return defaultValue;
		}

		return Long.valueOf(value);
	}

	public Integer getIntValue(String param) {
		String value = getValue(param);
		if (value == null) {
			return null;
		}

		return Integer.valueOf(value);
	}

	/**
	 * Accepts MP4 or M4V video and any image type; isVideoMime accepts only the two video types,
	 * so callers can tell images apart from video.
	 */
	public static boolean isCorrectMime(String type) {
		if ("video/mp4".equals(type)) {
			return true;
		}

		if ("video/x-m4v".equals(type)) {
			return true;
		}
		
		if(type.startsWith("image")) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isVideoMime(String type) {
		if ("video/mp4".equals(type)) {
			return true;
		}

		if ("video/x-m4v".equals(type)) {
			return true;
		}
		
		return false;
	}

	@Override
	public String toString() {
		return "VastInfo [params=" + params + "]";
	}

	private static Long timeToLong(String text) throws NumberFormatException {
		String[] splited = text.split(":");
		// Converts "HH:MM:SS" with an optional fraction to seconds, dropping the fraction:
		// "01:02:03.500" gives 3600 + 120 + 3 = 3723.
		return Long.valueOf(splited[0]) * 60 * 60 + Long.valueOf(splited[1]) * 60 + Long.valueOf(splited[2].split("\\.")[0]);
	}

	private void validate() throws Exception {
		// Checked before the plain null check, so a document whose media files don't fit is
		// reported as ERR_XML_NO_SUITABLE_AD and not as invalid.
		if (EMPTY_VALUE.equals(params.get(MP4_URL))) {
			throw new VastException(AdsStatParam.ERR_XML_NO_SUITABLE_AD, "advertising suitable MP4 not founded");
		}

		if (params.get(MP4_URL) == null) {
			throw new VastException(AdsStatParam.ERR_XML_INVALID, "advertising MP4_URL not founded");
		}

		if (params.get(DURATION) == null) {
			throw new VastException(AdsStatParam.ERR_XML_INVALID, "advertising DURATION not founded");
		}

		if (params.get(HEIGHT) == null) {
			throw new VastException(AdsStatParam.ERR_XML_INVALID, "advertising HEIGHT not founded");
		}

		if (params.get(WIDTH) == null) {
			throw new VastException(AdsStatParam.ERR_XML_INVALID, "advertising WIDTH not founded");
		}

		if (params.get(TYPE) == null) {
			throw new VastException(AdsStatParam.ERR_XML_INVALID, "advertising TYPE not founded");
		}

		// When the Linear element has no skip offset, the ad becomes skippable after 15 seconds.
		params.putIfAbsent(SKIP_OFFSET, "15");
	}
}
