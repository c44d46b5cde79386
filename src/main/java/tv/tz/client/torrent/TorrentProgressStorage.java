/*
 * Persists a torrent's piece BitSet with Java serialization, writing one file per info hash under
 * the platform's torrent-progress resource directory. A write overwrites the previous record. A
 * read returns null when the file is missing or unreadable, and removal deletes the file quietly.
 * The public methods synchronize on the singleton, so this class never reads a file while it is
 * writing it.
 */
package tv.tz.client.torrent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.client.PlatformProvider;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;

@Named
@Singleton
public class TorrentProgressStorage {
	private static final Logger log =  LoggerFactory.getLogger(TorrentProgressStorage.class);
	
	/**
	 * Returns null when serialization fails, because the exception is only logged and not
	 * rethrown.
	 */
	private byte[] toBytes (BitSet data) throws IOException {
		
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;	    
		byte[] res = null;
		try {
	      bos = new ByteArrayOutputStream();
	      oos = new ObjectOutputStream(bos);
	      oos.writeObject(data);
	      res = bos.toByteArray();
		} catch (Exception e){
			log.debug("Exception on build BitSet", e);
		} finally {
			if (bos != null){
				bos.close();
			}
			
			if (oos != null) {
				oos.close();
			}
		}
		
		return res;
	}
	
	@SuppressWarnings("unchecked")
	private BitSet fromBytes (byte []data) throws Exception {
		BitSet torrentDataBitSet = null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			// The cast fails if the stream holds something other than a BitSet; any such error is
			// logged and rethrown to readTorrentProgress.
			torrentDataBitSet = (BitSet) ois.readObject();
		}catch (Exception e) {
			log.warn("Can't create BitSet torrent data", e);
			throw e;
		} finally {			
			if (ois != null) { 
				ois.close();
			}
		}
		
		return torrentDataBitSet;
	}
	
	public synchronized void writeTorrentData (String infohash, BitSet data) throws IOException {
		log.debug("writing torrent data file for {} started", infohash);
		ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
		File fileResource = resourceManager.getFileResource(ResourceEnum.TORRENT_PROGRESS);
		
		// Serialization runs outside the try, so an IOException from closing the streams reaches
		// the caller, while errors from the file write are only logged.
		byte[] bytes = toBytes(data);
		
		try {
			// false means overwrite rather than append, so each call replaces the earlier record.
			FileUtils.writeByteArrayToFile(new File(fileResource, infohash), bytes,false);	
			log.debug("torrent data record for {} has been written", infohash);
		} catch (Exception e){
			log.warn("Can't write torrent progress data", e);
		}
	}
	
	public synchronized BitSet readTorrentProgress (String infohash) throws Exception {
		ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
		File fileResource = resourceManager.getFileResource(ResourceEnum.TORRENT_PROGRESS);				
		File progressFile = new File(fileResource, infohash);
		// A missing, corrupt or unreadable file yields null, so callers must treat null as meaning
		// no saved progress.
		if (progressFile.exists()){
			try {
				byte[] bytes = FileUtils.readFileToByteArray(progressFile);
				return fromBytes(bytes);
			} catch (Exception e){
				log.warn("Can't read torrent progress data", e);
				return null;
			}
		}
		
		return null;
	}
	
	public synchronized void removeTorrentProgress (String infohash) throws Exception {
		ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
		File fileResource = resourceManager.getFileResource(ResourceEnum.TORRENT_PROGRESS);				
		File progressFile = new File(fileResource, infohash);
		if (progressFile.exists()){
			// deleteQuietly reports failure by returning false instead of throwing.
			boolean isDeleted = FileUtils.deleteQuietly(progressFile);
			if (isDeleted) {
				log.debug("torrent data record for {} has been removed", infohash);
			} else {
				log.warn("Can't remove torrent data record for {}", infohash);
			}
		}	
	}
}
