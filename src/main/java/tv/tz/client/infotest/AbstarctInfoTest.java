/*
 * Collects Windows diagnostics by running a fixed set of shell commands, plus ping, tracert and a
 * connection test for each server listed in servers.txt, each through a process wrapper that
 * writes its output to log files. processInfotest wipes the output folders, starts all wrappers on
 * a 30-thread pool, polls once a second until every wrapper reports finished or stop is set, and
 * then joins all result files into results.txt. A timer task calls stop after three minutes, and
 * stop kills the commands by image name. Subclasses give the application name and build the
 * wrappers.
 */
package tv.tz.client.infotest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;

public abstract class AbstarctInfoTest {
	private static final Logger log = LoggerFactory.getLogger(AbstarctInfoTest.class);
	private ThreadPoolExecutor executor;
	@Inject
	private ClientTimer timer;
	/**
	 * The polling loop and stop both iterate this list while holding its lock.
	 */
	private Collection<AbstractProcessWrapper> processes = Collections.synchronizedCollection(new LinkedList<AbstractProcessWrapper>());
	private Properties servers;
	private ClientTimerTask cancelTask;
	/**
	 * Set by stop to break processInfotest's polling loop; cleared at the start of each run.
	 */
	private boolean stop;
	public AbstarctInfoTest() {
		// Core and maximum are both 30, so at most 30 commands run at once and the rest wait in
		// the unbounded queue.
		executor = new ThreadPoolExecutor(30, 30, 10000L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	@PostConstruct
	public void init() {
		try {
			servers = new Properties();
			// Each entry maps a server id to a host:port value that processInfotest splits.
			servers.load(getClass().getClassLoader().getResourceAsStream("servers.txt"));
		} catch (IOException e){
			log.warn("", e);
		}
	}

	protected abstract AbstractProcessWrapper wrapProcess(int index, String logFile, String string);

	/**
	 * Synchronized, so a second call waits until the first has written its results. The
	 * three-minute stop is scheduled before anything else, so even a run whose wrappers never
	 * finish ends through stop.
	 */
	public synchronized void processInfotest() throws IOException {
		shceduleStop();
		stop = false;
		// Both the working-directory copy and infotestResDir under user.home are wiped. Results
		// are read from infotestResDir.
		final File infotestDir = new File(System.getProperty("user.dir"), getAppName() + "/infotest");
		final File infotestResDir = new File(System.getProperty("user.home"), getAppName() + "/infotest");
		FileUtils.deleteDirectory(infotestDir);
		infotestDir.mkdirs();
		FileUtils.deleteDirectory(infotestResDir);
		infotestResDir.mkdirs();
		processes.clear();

		// The index becomes a zero-padded prefix of the log name, which sets the order of sections
		// in results.txt; index 1 gives 01_systeminfo.
		processes.add(wrapProcess(1, "systeminfo", "systeminfo"));
		processes.add(wrapProcess(2, "java", "java -version"));
		// wmic's /output option writes this report straight into the infotest folder under the
		// user profile, so it is collected along with the wrappers' own logs.
		processes.add(wrapProcess(3, "wmic", "wmic /output:\"%UserProfile%\\"+getAppName()+"\\infotest\\3_InstallList.txt\" product get name,version"));
		processes.add(wrapProcess(5, "ipconfig", "ipconfig /all"));
		processes.add(wrapProcess(8, "wmic", "wmic /output:\"%UserProfile%\\"+getAppName()+"\\infotest\\9_IE_version.txt\" DATAFILE WHERE \"Name='%SYSTEMDRIVE%\\\\program files\\\\internet explorer\\\\iexplore.exe'\" GET Version"));
		processes.add(wrapProcess(9, "filelist", "dir /T:C /Q /S"));
		processes.add(wrapProcess(10, "appfilelist", "dir \"%UserProfile%\"\\"+getAppName()+" /T:C /Q /S"));
		processes.add(wrapProcess(11, "disks", "wmic logicaldisk get size,freespace,caption"));
		processes.add(wrapProcess(12, "netstatnr", "netstat -nr"));
		processes.add(wrapProcess(13, "netstat_s", "netstat -sn"));
		processes.add(wrapProcess(14, "netstat_tcp", "netstat -s -p tcp -a -b -e -n -r -t 5"));
		processes.add(wrapProcess(15, "netstat_t", "netstat -tn 5"));
		processes.add(wrapProcess(16, "reg_ip", "REG EXPORT HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\services\\Tcpip \"%UserProfile%\"\\"+getAppName()+"\\infotest\\16_regedit_ip.txt"));
		processes.add(wrapProcess(17, "reg_ip6", "REG EXPORT HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\services\\Tcpip6 \"%UserProfile%\"\\"+getAppName()+"\\infotest\\17_regedit_ip6.txt"));
		processes.add(wrapProcess(18, "msinfo32", "msinfo32.exe /report \"%UserProfile%\"\\"+getAppName()+"\\infotest\\18_msinfo.txt"));

		
		// Each value must be host:port; a value without a colon leaves split[1] out of range and
		// throws. Every server adds three wrappers at indexes 6, 7 and 4, so server id x yields
		// logs such as 06_ping_x.
		for (Object id : servers.keySet()) {
			String serverId = id.toString();
			String[] split = servers.getProperty(serverId).split("\\:");
			String host = split[0];
			String port = split[1];
			processes.add(wrapProcess(6, "ping_" + serverId, "ping -w 1000 " + host));
			processes.add(wrapProcess(7, "trace_" + serverId, "tracert -d -w 1000 -h 20 -4 " + host));
			processes.add(wrapProcess(4, "connect_" + serverId, "infotest\\win_exe\\conntest.exe " + host + " " + port));
		}
		// Each wrapper holds a pool thread until its command exits.
		for (final AbstractProcessWrapper processWrapper : processes) {
			executor.execute(new Runnable() {
				public void run() {
					processWrapper.execute();
				}
			});
		}
		// Checks once a second whether any wrapper is unfinished; the loop ends when all report
		// finished or when stop has been set.
		boolean isInProcess = false;
		do {
			isInProcess = false;
			synchronized (processes) {
				for (AbstractProcessWrapper wrapper : processes) {
					if (stop) {
						break;
					}
					if (!wrapper.isFinished()) {
						isInProcess = true;
						break;
					}
				}
			}
			if (stop) {
				break;
			}
			if (isInProcess) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		} while (isInProcess);
		// Cancelling the scheduled stop keeps it from firing after this run has ended.
		cancelTask.cancel();
		try {
			StringBuilder sb = new StringBuilder();
			// Sorting by name puts the zero-padded prefixes in index order, so 02_java comes
			// before 10_appfilelist. results.txt is created after this listing, so it is not part
			// of its own content.
			File[] listFiles = infotestResDir.listFiles();
			List<File> toSort = Arrays.asList(listFiles);
			Collections.sort(toSort, new Comparator<File>() {
				public int compare(File o1, File o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			for (File file : toSort) {
				String content = "";
				try {
					content = FileUtils.readFileToString(file);
				} catch (Exception e) {
					log.warn("Can't read file {} into result txt {}", file.getName(), e.getMessage());
				}
				sb.append("========================================= ").append(file.getName()).append("=======================================\n");
				sb.append(content);
			}
			log.info("Write results.txt to {}", infotestResDir.getAbsolutePath());
			// The text is written with the platform default charset.
			FileOutputStream fos = new FileOutputStream(new File(infotestResDir, "results.txt"));
			fos.write(sb.toString().getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			log.warn("", e);
		}
	}

	/**
	 * Image names that stop passes to TASKKILL /F /IM, which ends every process with that name,
	 * including ones this class did not start.
	 */
	String[] processExes = new String[] { "ping.exe", "tracert.exe", "ipconfig.exe", "wmic.exe", "netstat.exe", "REG.exe", "msinfo32.exe", "systeminfo.exe", "conntest.exe" };

	/**
	 * Sets the flag first, then destroys unfinished wrappers, force-kills the listed executables
	 * and empties the list, all under the list's lock. It runs on the timer thread when the
	 * three-minute limit fires.
	 */
	public void stop() {
		stop = true;
		synchronized (processes) {
			for (AbstractProcessWrapper wrapper : processes) {
				if (!wrapper.isFinished()) {
					wrapper.stop();
				}
			}
			for (String exe : processExes) {
				try {
					Runtime.getRuntime().exec("TASKKILL /F /IM " + exe);
				} catch (IOException e) {
				}
			}
			processes.clear();
		}
	}


	abstract public String getAppName();

	/**
	 * Schedules stop for 3 * 60 * 1000 = 180,000 ms from now and keeps the task so processInfotest
	 * can cancel it.
	 */
	private void shceduleStop() {
		cancelTask = new ClientTimerTask() {
			protected void execute() {
				AbstarctInfoTest.this.stop();
			}
		};
		timer.schedule(cancelTask, 3 * 60 * 1000);

	}
}
