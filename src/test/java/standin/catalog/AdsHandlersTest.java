/*
 * Tests the ads flow end to end against a fresh Standin server started before each test and closed
 * after it. A Controller and an AdsModel are wired by reflection with inject. Requests go out
 * through the SYSTEM command factory, each reply is awaited by module and command name, and the
 * reply is either fed to one of the Controller's inner command handlers or read directly. Clients
 * are closed before the server.
 */
package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.catalog.StandinClient.SYSTEM;
import static standin.catalog.StandinClient.context;
import static standin.catalog.StandinClient.inject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.ads.AdsBannerType;
import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.content.dto.DtoAdsStat;
import tv.tz.catalog.content.dto.DtoAdsStatPack;
import tv.tz.catalog.content.dto.ads.DtoAdsPackRequest;
import tv.tz.catalog.content.dto.ads.DtoAdsPackResponse;
import tv.tz.catalog.content.dto.ads.DtoAdsRequest;
import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.Controller;
import tv.tz.client.advertising.VastHttpClient;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.AdsModel;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.client.model.catalog.ClientDtoObjectFactory;

/** Ads on the plain ad stand-in: the client's command factory, handlers and VAST download. */
class AdsHandlersTest {
	private StandinClient.Standin standin;
	/**
	 * Every connection opened in a test is listed here so that stop closes it even when an
	 * assertion fails midway.
	 */
	private final List<StandinClient> clients = new ArrayList<StandinClient>();

	@BeforeEach
	void start() throws Exception {
		standin = new StandinClient.Standin();
	}

	@AfterEach
	void stop() {
		// Clients go first, then the server they are connected to.
		clients.forEach(StandinClient::close);
		standin.close();
	}

	/**
	 * Builds one ad place request: where the banner goes and its size in pixels.
	 */
	private static DtoAdsRequest place(AdsLocationEnum location, int width, int height) {
		DtoAdsRequest place = new DtoAdsRequest();
		place.setLocation(location);
		place.setWidth(width);
		place.setHeight(height);
		return place;
	}

	@Test
	void bannersFillThePlacesAskedForAndThePrerollIsAVastTheClientFetches() throws Exception {
		Controller controller = new Controller();
		AdsModel adsModel = new AdsModel();
		// These objects are built without a container, so inject sets their private collaborators
		// by reflection before any handler runs.
		inject(adsModel, "eventDispatcher", new EventDispatcher());
		inject(controller, "adsModel", adsModel);
		inject(controller, "clientDtoObjectFactory", new ClientDtoObjectFactory());
		StandinClient client = standin.client();
		clients.add(client);

		DtoAdsPackRequest banners = new DtoAdsPackRequest(AdsBannerType.BANNER);
		banners.add(place(AdsLocationEnum.RIGHT_TOP, 240, 400));
		banners.add(place(AdsLocationEnum.RIGHT_BOTTOM, 240, 200));
		// The model's request counter is raised before the send, in the same order as the command
		// that follows.
		adsModel.requests().incrementAndGet();
		client.send(SYSTEM.createRequestAdvDomain(banners));
		// await blocks until a "system" reply named REQUEST_ADV_DOMAIN arrives; context wraps it
		// in the form processCommand takes.
		controller.new RequestAdvDomainCommand().processCommand(context(client.await("system", "REQUEST_ADV_DOMAIN")));
		ClientAdsProvider right = adsModel.getBanner(AdsLocationEnum.RIGHT_BOTTOM);
		// RIGHT_BOTTOM was requested at 240 by 200, so the stored banner has height 200 and its
		// script carries w=240&h=200.
		assertEquals(200, right.getHeight());
		assertTrue(right.getScript().contains("w=240&h=200"));

		DtoAdsPackRequest preroll = new DtoAdsPackRequest(AdsBannerType.PREROLL);
		// One empty request, with no location and no size.
		preroll.add(new DtoAdsRequest());
		client.send(SYSTEM.createUpdateAdvDomain(preroll));
		// The reply is read directly here, with no handler involved.
		DtoAdsPackResponse answer = (DtoAdsPackResponse) client.await("system", "UPDATE_ADV_DOMAIN").getCommandValue();
		// The script of the first provider is a URL; downloading it must return VAST XML with a
		// media file and a ten-second duration.
		String vast = VastHttpClient.download(answer.get().get(0).getScript());
		assertTrue(vast.contains("<MediaFile") && vast.contains("<Duration>00:00:10</Duration>"));

		DtoAdsStatPack stat = new DtoAdsStatPack();
		DtoAdsStat click = new DtoAdsStat();
		// The click is credited to the provider id taken from the preroll answer.
		click.setProviderId(answer.get().get(0).getId());
		click.setParam(AdsStatParam.CLICK);
		click.setValue(1L);
		stat.add(click);
		client.send(SYSTEM.createSendAdsStatCommand(stat));
		// No SEND_ADS_STAT reply may arrive within the wait; the stat is then checked through the
		// server's HTTP ads/stat page as "<providerId>/CLICK 1".
		assertTrue(client.nothing("system", "SEND_ADS_STAT", 300));
		assertTrue(VastHttpClient.download(standin.server.httpBase() + "ads/stat").contains(click.getProviderId() + "/CLICK 1"));
	}
}
