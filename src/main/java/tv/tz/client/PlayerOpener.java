/*
 * Launches an external player for a stream URL and can show an advertisement first. start returns
 * without doing anything when the data URL is empty. With no ad URL it starts the data player at
 * once. Otherwise it starts the ad player, schedules it to be destroyed after 10 seconds, and
 * attaches a ProcessExitDetector whose listener starts the data player once the ad process exits.
 * process always holds the most recently started process.
 */
package tv.tz.client;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

public class PlayerOpener {
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private ProcessBuilder processBuilder;
	private ProcessExitDetector processExitDetector;
	private String playerPath;
	private String dataUrl;
	private String advertisementUrl;
	private Process process;
	/**
	 * Runs when the ad process exits, whether it ended by itself or was killed by the scheduled
	 * destroy, and starts the main stream.
	 */
	private ProcessListener processListener = new ProcessListener() {				
		@Override
		public void processFinished(Process process) {
			try {
				startDataPlayer();
			} catch (IOException e) {
			}
		}
	};
	
	/**
	 * playerPath is a command line: it is split on whitespace and the URL is added as its last
	 * argument.
	 */
	public PlayerOpener(String playerPath, String dataUrl, String advertisementUrl) throws IOException {
		this.playerPath = playerPath;
		this.dataUrl = dataUrl;
		this.advertisementUrl = advertisementUrl;
		if(playerPath==null){
			throw new IOException("Unable to find player");
		}
	}
	/**
	 * The ProcessBuilder is started as it is configured, and no URL is added to it.
	 */
	public PlayerOpener(ProcessBuilder processBuilder, String dataUrl, String advertisementUrl){
		this.processBuilder = processBuilder;
		this.dataUrl = dataUrl;
		this.advertisementUrl = advertisementUrl;
	}
	
	public void start() throws IOException {
		if(StringUtils.isEmpty(dataUrl)){
			return;
		}
		if(StringUtils.isEmpty(advertisementUrl)){
			startDataPlayer();
		} else {		
			try {
				startAdPlayer();
				startDetect();
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				e.printStackTrace();
			}
		}		
	}
	private void startDataPlayer() throws IOException{		
		process = StringUtils.isEmpty(playerPath) ? processBuilder.start() : Runtime.getRuntime().exec(buildCommand(dataUrl));					
	}
	/**
	 * For playerPath "player --fullscreen" and url u, the command is ["player", "--fullscreen",
	 * u].
	 */
	private String[] buildCommand(String url) {
		StringTokenizer tokenizer = new StringTokenizer(playerPath);
		String[] command = new String[tokenizer.countTokens() + 1];
		for (int i = 0; tokenizer.hasMoreTokens(); i++) {
			command[i] = tokenizer.nextToken();
		}
		command[command.length - 1] = url;
		return command;
	}
	private void startAdPlayer() throws InterruptedException, ExecutionException, TimeoutException, IOException{
		process = StringUtils.isEmpty(playerPath) ? processBuilder.start() : Runtime.getRuntime().exec(buildCommand(advertisementUrl));
		// The process is captured in a local so the timer destroys the ad process even after
		// process has been reassigned to the data player.
		final Process adProcess = process;
		// the advertisement player is stopped after 10 seconds
		executor.schedule(new Runnable() {						
			@Override
			public void run() {
				adProcess.destroy();			
			}
		}, 10000, TimeUnit.MILLISECONDS);
	}
	private void startDetect(){		
		processExitDetector = new ProcessExitDetector(process);
		processExitDetector.addProcessListener(processListener);
		processExitDetector.start();
	}	
}
