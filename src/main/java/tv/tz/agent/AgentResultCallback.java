package tv.tz.agent;

import java.util.List;

import tv.tz.catalog.content.dto.DtoAnthologyRawData;

/**
 * Receives the results of a search identified by search_id
 */
public interface AgentResultCallback {
	/**
	 * Both search methods of GetseeAgent take this callback.
	 */
	void sendSearchResult( String search_id,List<DtoAnthologyRawData> list);
}
