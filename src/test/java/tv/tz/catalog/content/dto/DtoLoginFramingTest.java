/*
 * Passes an auth:Login request and then its reply through RC4Encoder and RC4Decoder in embedded
 * channels, checking that every field survives. The decoded reply is then mapped to the model's
 * Login with DtoObjectFactory. The Spring context holds only the encoder, the decoder and
 * TrafficStat, and is closed after each test.
 */
package tv.tz.catalog.content.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.model.registration.Login;
import tv.tz.catalog.model.user.UserEnum;
import tv.tz.catalog.server.message.AuthCommandFactoryImpl;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.tcp.protocol.RC4Decoder;
import tv.tz.catalog.server.tcp.protocol.RC4Encoder;
import tv.tz.catalog.server.trafficstat.TrafficStat;

/** auth:Login: the request and the server's DtoLogin reply cross the RC4 framing; the reply becomes the model's Login. */
class DtoLoginFramingTest {

	private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(TrafficStat.class,
			RC4Encoder.class, RC4Decoder.class);

	@AfterEach
	void close() {
		context.close();
	}

	/**
	 * Encodes into one outbound ByteBuf, feeds that frame to a separate decoder channel and
	 * returns the message it yields; both channels are new on each call.
	 */
	private Message cross(Message msg) {
		EmbeddedChannel out = new EmbeddedChannel(context.getBean(RC4Encoder.class));
		out.writeOutbound(msg);
		ByteBuf frame = out.readOutbound();
		EmbeddedChannel in = new EmbeddedChannel(context.getBean(RC4Decoder.class));
		in.writeInbound(frame);
		return in.readInbound();
	}

	@Test
	void loginRequestAndReplyCrossTheWire() {
		AuthCommandFactoryImpl auth = new AuthCommandFactoryImpl();
		DtoLogin request = new DtoLogin();
		request.setLogin("ivan");
		request.setPassword("secret");
		request.setNeedLastTopHitId(true);

		Message sent = cross(auth.createLogin(request));
		assertEquals("auth", sent.getObjectName());
		assertEquals("Login", sent.getCommandName());
		DtoLogin got = (DtoLogin) sent.getCommandValue();
		assertEquals("ivan", got.getLogin());
		assertEquals("secret", got.getPassword());
		assertTrue(got.isNeedLastTopHitId());

		// The decoded request object is reused as the reply value, with the fields a server fills
		// in added.
		got.setEmail("ivan@example.ru");
		got.setRole(UserEnum.PARTNER.ordinal());
		got.setUserId(7L);
		got.setUserSessionId(99L);
		got.setTopSubscriptionId(3L);
		Message reply = auth.createResponseMessage(sent);
		reply.setCommandValue(got);

		DtoLogin back = (DtoLogin) cross(reply).getCommandValue();
		// topSubscriptionId is checked on the DTO because the Login checks below don't cover it.
		assertEquals(3L, back.getTopSubscriptionId());
		Login login = new DtoObjectFactory().createBean(back);
		assertEquals("ivan", login.getLogin());
		assertEquals("ivan@example.ru", login.getEmail());
		assertEquals(UserEnum.PARTNER.ordinal(), login.getRole());
		assertEquals(7L, login.getUserId());
		assertEquals(99L, login.getUserSessionId());
	}
}
