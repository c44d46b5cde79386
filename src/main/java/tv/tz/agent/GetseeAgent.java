/*
 * Contract for an agent that searches trackers by text query or by info hashes, reporting results
 * through AgentResultCallback, and also fetches torrents and tracker info by URL.
 */
package tv.tz.agent;

import java.net.URL;
import java.util.List;

import tv.tz.catalog.content.dto.DtoAnthologyRawData;

public interface GetseeAgent{
	String search(String query,List<Long> trackers,AgentResultCallback callback );
	String searchTorrent(List<String> infoHash,List<Long> trackers, AgentResultCallback callback);
	byte[] getTorrent(URL url);
	DtoAnthologyRawData getTrackerInfo(URL url);
	void cancelSearch(String searchId); 
}
