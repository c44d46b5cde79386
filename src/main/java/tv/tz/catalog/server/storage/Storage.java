/*
 * Declares a store of byte arrays keyed by a file hash. Save, fetch, existence check and delete
 * each come in a single form and a batch form, and every operation can fail with StorageException.
 */
package tv.tz.catalog.server.storage;

import java.util.Map;
import java.util.Set;

public interface Storage {
	void saveFile(String fileHash, byte[] bytes) throws StorageException;
	
	void saveFiles(Map<String, byte[]> files) throws StorageException;
		
	byte[] getFile(String fileHash) throws StorageException;
	
	Map<String, byte[]> getFiles(Set<String> fileHashes) throws StorageException;
	
	boolean checkFile(String fileHash) throws StorageException;
	
	boolean checkFiles(Set<String> fileHashes) throws StorageException;
	
	boolean deleteFile(String fileHash) throws StorageException;
	
	boolean deleteFiles(Set<String> fileHashes) throws StorageException;
}
