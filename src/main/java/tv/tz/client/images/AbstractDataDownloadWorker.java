/*
 * Downloads images and torrent files over HTTP from the storage URL held by the app model, on a
 * fixed-size thread pool whose size the subclass sets. A file's hash is turned into a storage path
 * by Utils.hashToPath and appended to that URL, and each task calls downloadFile, which retries
 * and returns null on failure. Anthology image downloads write their result back into the
 * anthology's image map and call fireEvent, and their futures are kept so cancelAllImages can
 * interrupt them. Torrent and hash-list downloads instead hand their bytes to a
 * DownloadCompleatLitener. Subclasses supply the thread count, the fallback icon and the change
 * event.
 */
package tv.tz.client.images;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.model.ImageModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.ShowWaitDialogEvent;
import tv.tz.client.model.AppModel;
import tv.tz.util.Utils;

public abstract class AbstractDataDownloadWorker {
	protected static final Logger log = LoggerFactory.getLogger(AbstractDataDownloadWorker.class);
	/**
	 * Number of attempts downloadFile makes per URL before it gives up and returns null.
	 */
	private static final int TRY_COUNTS_ON_ERROR = 10;
	private static final int TIME_OUT_CONNECTION_IMAGE_MS = 5000;
	private static final int TIME_OUT_CONNECTION_TORRENT_MS = 5000;
	private static final int SLEEP_TIME = 3000;
	@Inject
	protected AbstractEventDispatcher eventDispatcher;
	/**
	 * Core and maximum size are both getThreadsCount(), so the pool is fixed-size and extra tasks
	 * wait in a queue bounded to 1,000,000 entries. This initializer runs during the superclass
	 * constructor, before subclass fields are set, so getThreadsCount must not depend on subclass
	 * instance state.
	 */
	protected ThreadPoolExecutor executor = new ThreadPoolExecutor(getThreadsCount(), getThreadsCount(), 0L, TimeUnit.MILLISECONDS,
			new ArrayBlockingQueue<Runnable>(1000000));
	/**
	 * Pending anthology image downloads keyed by image id; downloadImage fills it and
	 * cancelAllImages empties it.
	 */
	private Map<Long, Future<?>> imagesById = new ConcurrentHashMap<Long, Future<?>>();
	@Inject
	private AppModel model;

	/**
	 * Each listed id is looked up in the anthology's image map, and that model's file name serves
	 * as the hash for the download. Any exception for one id, such as a missing model, is logged
	 * and the loop moves on to the next id.
	 */
	public void requestImage(MiniAnthologyModel onlineAnthology, List<Long> images) {
		if (onlineAnthology == null) {
			return;
		}
		if ((images == null) || images.isEmpty()) {
			return;
		}
		for (final Long imageId : images) {
			ImageModel model = onlineAnthology.getImages().get(imageId);
			try {
				String fileName = model.getFileName();
				downloadImage(onlineAnthology, imageId, fileName);
			} catch (Exception e) {
				log.debug("exception get filename from imageModel", e);
			}
		}
	}

	public void requestTorrents(final String infohash, final DownloadCompleatLitener downloadCompleatLitener) {
		requestTorrents(true, false, infohash, downloadCompleatLitener);

	}

	/**
	 * When showWait is set, the wait dialog is opened on the calling thread and closed by the task
	 * once downloadFile returns. The listener receives null bytes when every attempt failed.
	 */
	public void requestTorrents(final boolean showWait, boolean showProblem, final String infohash, final DownloadCompleatLitener downloadCompleatLitener) {
		if (showWait) {
			eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, "Ожидайте", "Идет загрузка торрент файла..."));
		}
		executor.execute(new Runnable() {
			public void run() {
				// Torrent files are stored under the hashed path with a .z suffix.
				final String storageUrl = model.getStorageUrl() + Utils.hashToPath(infohash, '/') + ".z";
				log.debug("try download torrent {}", storageUrl);
				byte[] torrent = downloadFile(storageUrl, TIME_OUT_CONNECTION_IMAGE_MS);
				if (torrent == null) {
					log.debug("download torrent compleate error {}", storageUrl);
				} else {
					log.debug("download torrent compleate {}", storageUrl);
				}
				if (showWait) {
					eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, null));
				}
				downloadCompleatLitener.success(torrent, infohash);
			}
		});
	}

	/**
	 * Builds a fresh ImageModel, marked .jpg for the given catalog id, and submits a task that
	 * replaces the anthology's entry for imageId with it. A null download or any exception puts
	 * the subclass's default icon in place of the bytes, and fireEvent runs in both cases. A
	 * running download cancelled by cancelAllImages also ends here with the default icon, because
	 * downloadFile returns null rather than throwing.
	 */
	private void downloadImage(final MiniAnthologyModel onlineAnthology, final Long imageId, final String hashe) {
		final String storageUrl = model.getStorageUrl() + Utils.hashToPath(hashe, '/');
		log.debug("request image {}", storageUrl);
		final ImageModel imageModel = new ImageModel();
		imageModel.setExtension(".jpg");
		imageModel.setCatalogId(imageId);
		Future<?> submit = executor.submit(new Runnable() {
			public void run() {
				try {
					byte[] downloadFile = downloadFile(storageUrl, TIME_OUT_CONNECTION_IMAGE_MS);
					if (downloadFile == null) {
						downloadFile = getDefaultIcon();
					}
					// The finished task drops its own future so that cancelAllImages no longer
					// touches it.
					imagesById.remove(imageId);
					imageModel.setHexString(hashe);
					imageModel.setImgByte(downloadFile);
					onlineAnthology.getImages().put(imageId, imageModel);
				} catch (final Exception e) {
					// On this path only the fallback bytes are set; the hex string stays unset.
					imageModel.setImgByte(getDefaultIcon());
					onlineAnthology.getImages().put(imageId, imageModel);
					log.debug("Exception downloading image {}", storageUrl, e);
				}
				fireEvent();
			}
		});
		// The future is recorded so that cancelAllImages can interrupt this download.
		imagesById.put(imageId, submit);
	}

	protected abstract byte[] getDefaultIcon();

	protected abstract void fireEvent();

	/**
	 * Makes up to TRY_COUNTS_ON_ERROR attempts and returns the full body from the first one that
	 * reads to end of stream. An interrupt, checked before each attempt, before each 512-byte read
	 * and after a failure, ends it with null, which is how future.cancel(true) stops a download.
	 * Null also comes back after all ten attempts fail, with no pause between them.
	 */
	private byte[] downloadFile(String storageUrl, int timeOut) {
		InputStream in = null;
		ByteArrayOutputStream tmpOut = null;
		int tryCount = TRY_COUNTS_ON_ERROR;
		while (tryCount > 0) {
			if (Thread.interrupted()) {
				return null;
			}
			try {
				URL url = new URL(storageUrl);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(timeOut);
				connection.setReadTimeout(timeOut);
				((HttpURLConnection) connection).setInstanceFollowRedirects(true);
				// This sets the JVM-wide default for all later HttpURLConnections, not just this
				// one.
				HttpURLConnection.setFollowRedirects(true);
				in = connection.getInputStream();
				int contentLength = connection.getContentLength();
				// the file size is known, use a correctly sized
				// ByteArrayOutputStream
				if (contentLength != -1) {
					tmpOut = new ByteArrayOutputStream(contentLength);
				} else {
					// the file size is not known, use a default-sized stream
					tmpOut = new ByteArrayOutputStream(1024);
				}
				byte[] buf = new byte[512];
				while (true) {
					if (Thread.interrupted()) {
						return null;
					}
					int len = in.read(buf);
					if (len == -1) {
						break;
					}
					tmpOut.write(buf, 0, len);
				}
				return tmpOut.toByteArray();
			} catch (final Exception e) {
				// tryCount counts down, so the first failure logs 10 and the last logs 1.
				log.debug("Exception loading file. Try count " + tryCount, e);
				if (Thread.interrupted()) {
					return null;
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						log.warn("{}", e);
					}
				}
				if (tmpOut != null) {
					try {
						tmpOut.close();
					} catch (Exception e) {
						log.warn("{}", e);
					}
				}
			}
			tryCount--;
		}
		return null;
	}

	/**
	 * Submits one task per hash; the listener gets the raw bytes, or null when every attempt
	 * failed, with no default icon put in their place. These tasks are not tracked in imagesById,
	 * so cancelAllImages does not stop them.
	 */
	public void requestImage(Collection<String> hashes, final DownloadCompleatLitener downloadCompleatLitener) {
		for (final String hashe : hashes) {
			final String storageUrl = model.getStorageUrl() + Utils.hashToPath(hashe, '/');
			log.debug("request image {}", storageUrl);
			executor.execute(new Runnable() {
				public void run() {
					try {
						byte[] downloadFile = downloadFile(storageUrl, TIME_OUT_CONNECTION_IMAGE_MS);
						downloadCompleatLitener.success(downloadFile, hashe);
					} catch (final Exception e) {
						log.debug("Exception downloading image {}", storageUrl, e);
					}
				}
			});
		}

	}

	/**
	 * cancel(true) interrupts running tasks, which downloadFile notices and answers with null, and
	 * queued tasks never start; the map is cleared afterwards.
	 */
	public synchronized void cancelAllImages() {
		Collection<Future<?>> values = imagesById.values();
		for (Future<?> future : values) {
			try {
				future.cancel(true);
			} catch (Exception e) {
				log.debug("exception cancel downloading", e);
			}
		}
		imagesById.clear();
	}

	/**
	 * Read during the executor's field initializer, before any subclass constructor body runs.
	 */
	protected abstract int getThreadsCount();

}
