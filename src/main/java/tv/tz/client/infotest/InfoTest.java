/*
 * Concrete info test named futuron whose wrappers write their logs into Futuron/infotest under the
 * user's home directory.
 */
package tv.tz.client.infotest;

import java.io.File;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class InfoTest extends AbstarctInfoTest {
	private static String APP_NAME = "futuron";

	@Override
	public String getAppName() {
		return APP_NAME;
	}

	@Override
	protected AbstractProcessWrapper wrapProcess(int index, String logFile,
			String string) {
		return new AbstractProcessWrapper(index, logFile, string) {
			@Override
			protected File getUserHome() {
				return new File(System.getProperty("user.home"), "/Futuron/infotest");
			}
		};
	}

}
