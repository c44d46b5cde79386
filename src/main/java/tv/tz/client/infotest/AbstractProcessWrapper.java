/*
 * Runs one command through cmd /c, copies its standard output and then its standard error into two
 * text files in the folder from getUserHome, and waits for it to exit. isFinished and stop let the
 * caller poll and end the command from another thread.
 */
package tv.tz.client.infotest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractProcessWrapper {

	private static final Logger log = LoggerFactory.getLogger(AbstractProcessWrapper.class);

	private Process exec;

	private boolean started;

	private String logFile;

	private String command;

	public AbstractProcessWrapper(int index, String logFile, String command) {
		// Single-digit indexes get a leading zero, so index 3 with wmic gives 03_wmic and index 12
		// with disks gives 12_disks.
		this.logFile = (index < 10 ? "0" + index : index) + "_" + logFile;
		this.command = command;
	}

	public void execute() {
		try {
			exec = Runtime.getRuntime().exec("cmd /c " + command);
			started = true;
			final File infotestDir = getUserHome();
			if (!infotestDir.exists()) {
				infotestDir.mkdirs();
			}
			// Standard output is read to its end before standard error is read.
			writeLog(infotestDir, logFile + ".txt", exec.getInputStream());
			writeLog(infotestDir, logFile + "_ERR.txt", exec.getErrorStream());
			int waitFor = exec.waitFor();
			log.debug("Process {}, finished with {}", command, waitFor);
			// Clearing exec is what makes isFinished return true. If the command cannot be
			// started, started stays false and isFinished never becomes true.
			this.exec = null;
		} catch (Throwable e) {
			log.warn("", e);
		}
	}

	protected abstract File getUserHome();

	public boolean isFinished() {
		if (started & exec == null) {
			return true;
		} else {
			return false;
		}
	}

	public void stop() {
		if (exec != null) {
			exec.destroy();
			// Clearing started makes writeLog stop after the next line it writes.
			started = false;
		}

	}

	public void writeLog(File logDir, String logFileName, InputStream is) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(logDir, logFileName));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				line += "\n";
				fos.write(line.getBytes());
				if (!started) {
					break;
				}
			}
		} catch (Exception e) {
			log.warn("", e);
		} finally {
			if (fos != null){
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				log.warn("", e);
			}
			}
		}

	}
}
