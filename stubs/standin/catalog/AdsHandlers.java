/*
 * Stand-in for the ad network behind the catalog server, which is an outside service that can't
 * be had: a plain ad server on loopback, enough for the client's ad code to run.
 * REQUEST_ADV_DOMAIN (banners) answers with one provider for each banner place the client asks
 * for, sized as asked; UPDATE_ADV_DOMAIN answers a POPUP or PREROLL request with the next ad of
 * that kind (an empty pack when there is none). Banners and popups are HTML showing a picture the
 * stand-in draws; a preroll's script is the URL of a VAST document served here, whose media file
 * is such a picture (the client's VastInfo takes image types). SEND_ADS_STAT is counted (the
 * client has no handler for a reply, so none is sent); so are impressions and clicks.
 *
 * ads.txt ("#" starts a comment): <id> | <BANNER | POPUP | PREROLL> | <title> | <click URL> [| <seconds, PREROLL>]
 *
 * HTTP (on the stand-in's HTTP port): /ads/picture?id=&w=&h=, /ads/vast?id=, /ads/impression?id=,
 * /ads/click?id= (counts, then redirects to the click URL), /ads/stat (the counts, as text).
 */
package standin.catalog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import tv.tz.catalog.ads.AdsBannerType;
import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.content.dto.DtoAdsStat;
import tv.tz.catalog.content.dto.DtoAdsStatPack;
import tv.tz.catalog.content.dto.ads.DtoAdsPackRequest;
import tv.tz.catalog.content.dto.ads.DtoAdsPackResponse;
import tv.tz.catalog.content.dto.ads.DtoAdsProvider;
import tv.tz.catalog.content.dto.ads.DtoAdsRequest;

class AdsHandlers {
	static final String SYSTEM = "system";

	private final CatalogServer server;
	private final Map<AdsBannerType, List<Ad>> ads = new EnumMap<AdsBannerType, List<Ad>>(AdsBannerType.class);
	private final Map<Long, Ad> adsById = new TreeMap<Long, Ad>();
	private final Map<AdsBannerType, Integer> next = new EnumMap<AdsBannerType, Integer>(AdsBannerType.class);
	/** "ad id / what" → count, e.g. "3/CLICK", "3/impression" */
	final Map<String, Long> stats = new TreeMap<String, Long>();

	private static class Ad {
		Long id;
		AdsBannerType type;
		String title;
		String clickUrl;
		long seconds;
	}

	AdsHandlers(CatalogServer server) throws IOException {
		this.server = server;
		for (String[] fields : MessageHandlers.read(new File(server.dataFolder, "ads.txt"), 4)) {
			Ad ad = new Ad();
			ad.id = Long.valueOf(fields[0]);
			ad.type = AdsBannerType.valueOf(fields[1]);
			String[] rest = fields[3].split("\\s*\\|\\s*");
			ad.title = fields[2];
			ad.clickUrl = rest[0];
			ad.seconds = rest.length > 1 ? Long.parseLong(rest[1]) : 15;
			ads.computeIfAbsent(ad.type, type -> new ArrayList<Ad>()).add(ad);
			adsById.put(ad.id, ad);
		}
	}

	void register() {
		server.register(SYSTEM, "REQUEST_ADV_DOMAIN", (connection, value) -> {
			DtoAdsPackRequest request = (DtoAdsPackRequest) value;
			DtoAdsPackResponse answer = new DtoAdsPackResponse(request.getType());
			for (DtoAdsRequest place : request.get()) {
				Ad ad = nextAd(AdsBannerType.BANNER);
				if (ad != null) {
					answer.add(provider(ad, place));
				}
			}
			return answer;
		});
		server.register(SYSTEM, "UPDATE_ADV_DOMAIN", (connection, value) -> {
			DtoAdsPackRequest request = (DtoAdsPackRequest) value;
			DtoAdsPackResponse answer = new DtoAdsPackResponse(request.getType());
			Ad ad = nextAd(request.getType());
			if (ad != null) {
				answer.add(provider(ad, request.get().isEmpty() ? new DtoAdsRequest() : request.get().get(0)));
			}
			return answer;
		});
		server.register(SYSTEM, "SEND_ADS_STAT", (connection, value) -> {
			for (DtoAdsStat stat : ((DtoAdsStatPack) value).get()) {
				count(stat.getProviderId() + "/" + stat.getParam(), stat.getValue() == null ? 1 : stat.getValue());
			}
			return Reply.NONE;
		});
	}

	void http(HttpServer http) {
		http.createContext("/ads/picture", exchange -> {
			Map<String, String> query = MessageHandlers.query(exchange.getRequestURI());
			Ad ad = ad(query);
			if (ad == null) {
				MessageHandlers.respond(exchange, 404, "No such ad");
				return;
			}
			int width = Math.max(16, Math.min(1920, Integer.parseInt(query.getOrDefault("w", "240"))));
			int height = Math.max(16, Math.min(1080, Integer.parseInt(query.getOrDefault("h", "400"))));
			MessageHandlers.respond(exchange, 200, "image/png", picture(ad, width, height));
		});
		http.createContext("/ads/vast", exchange -> {
			Ad ad = ad(MessageHandlers.query(exchange.getRequestURI()));
			if (ad == null) {
				MessageHandlers.respond(exchange, 404, "No such ad");
				return;
			}
			MessageHandlers.respond(exchange, 200, "application/xml; charset=utf-8", vast(ad).getBytes(StandardCharsets.UTF_8));
		});
		http.createContext("/ads/impression", exchange -> {
			Ad ad = ad(MessageHandlers.query(exchange.getRequestURI()));
			if (ad != null) {
				count(ad.id + "/impression", 1);
			}
			MessageHandlers.respond(exchange, ad == null ? 404 : 200, "");
		});
		http.createContext("/ads/click", exchange -> {
			Ad ad = ad(MessageHandlers.query(exchange.getRequestURI()));
			if (ad == null) {
				MessageHandlers.respond(exchange, 404, "No such ad");
				return;
			}
			count(ad.id + "/click", 1);
			exchange.getResponseHeaders().set("Location", ad.clickUrl);
			MessageHandlers.respond(exchange, 302, "");
		});
		http.createContext("/ads/stat", exchange -> {
			StringBuilder text = new StringBuilder();
			synchronized (this) {
				for (Map.Entry<String, Long> entry : stats.entrySet()) {
					text.append(entry.getKey()).append(' ').append(entry.getValue()).append('\n');
				}
			}
			MessageHandlers.respond(exchange, 200, text.toString());
		});
	}

	/** The ads of that kind in turn; null when there is none. */
	private synchronized Ad nextAd(AdsBannerType type) {
		List<Ad> list = ads.get(type);
		if (list == null || list.isEmpty()) {
			return null;
		}
		int index = next.getOrDefault(type, 0);
		next.put(type, (index + 1) % list.size());
		return list.get(index);
	}

	private synchronized Ad ad(Map<String, String> query) {
		try {
			return adsById.get(Long.valueOf(query.get("id")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private synchronized void count(String key, long value) {
		stats.merge(key, value, Long::sum);
	}

	private DtoAdsProvider provider(Ad ad, DtoAdsRequest place) {
		int width = place.getWidth() != null && place.getWidth() > 0 ? place.getWidth() : 240;
		int height = place.getHeight() != null && place.getHeight() > 0 ? place.getHeight() : 400;
		DtoAdsProvider provider = new DtoAdsProvider();
		provider.setId(ad.id);
		provider.setProviderId(String.valueOf(ad.id));
		provider.setBrowserType(ad.type == AdsBannerType.PREROLL ? AdvBrowserType.PREROLL : AdvBrowserType.JAVA_FX);
		provider.setBannerType(ad.type);
		provider.setLocation(place.getLocation());
		provider.setBannerWidth(width);
		provider.setBannerHeight(height);
		provider.setPriority(1);
		provider.setEnable(Boolean.TRUE);
		provider.setAllow(true);
		provider.setPreroll(ad.type == AdsBannerType.PREROLL);
		provider.setAgeRestr(place.getAdsRets());
		provider.setUri(server.httpBase() + "ads/click?id=" + ad.id);
		if (ad.type == AdsBannerType.PREROLL) {
			provider.setScript(server.httpBase() + "ads/vast?id=" + ad.id);
		} else {
			provider.setScript("<html><body style=\"margin:0\"><a href=\"" + provider.getUri() + "\"><img src=\"" + server.httpBase()
					+ "ads/picture?id=" + ad.id + "&w=" + width + "&h=" + height + "\" width=\"" + width + "\" height=\"" + height
					+ "\" alt=\"" + escape(ad.title) + "\"/></a></body></html>");
		}
		return provider;
	}

	private String vast(Ad ad) {
		long seconds = ad.seconds;
		String duration = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<VAST version=\"3.0\"><Ad id=\"" + ad.id + "\"><InLine>"
				+ "<AdSystem>catalog stand-in</AdSystem><AdTitle>" + escape(ad.title) + "</AdTitle>"
				+ "<Impression><![CDATA[" + server.httpBase() + "ads/impression?id=" + ad.id + "]]></Impression>"
				+ "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>" + duration + "</Duration>"
				+ "<VideoClicks><ClickThrough><![CDATA[" + server.httpBase() + "ads/click?id=" + ad.id + "]]></ClickThrough></VideoClicks>"
				+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"image/png\" width=\"640\" height=\"360\"><![CDATA["
				+ server.httpBase() + "ads/picture?id=" + ad.id + "&w=640&h=360]]></MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives></InLine></Ad></VAST>\n";
	}

	private static byte[] picture(Ad ad, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((ad.id % 12) / 12f, 0.5f, 0.8f)));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(width, height) / 8)));
		g.drawString(ad.title, 8, height / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
