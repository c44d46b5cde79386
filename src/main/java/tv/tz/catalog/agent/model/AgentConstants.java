/*
 * Holds the string keys under which agent run parameters are stored and read, plus one shared
 * list. The interface has no methods, so implementing or referencing it only exposes these
 * constants. Years and each rating come as begin and end pairs, so a range is read from two keys.
 */
package tv.tz.catalog.agent.model;

import java.util.ArrayList;
import java.util.List;

//Конастанты для аргументов запуска
public interface AgentConstants {

	/**
	 * A single mutable list shared by every user of the interface. It starts empty and nothing
	 * here adds to it, so its contents depend entirely on callers.
	 */
	public static final List<String> notSavedToDb = new ArrayList<String>();
	
	public static final String RESOURSE = "resourse";
	public static final String CONTENT_TYPE = "requested_contenttype";
	public static final String CATEGORY = "requested_genre";
	public static final String YEAR_BEGIN = "requested_year";
	public static final String YEAR_END = "requested_year_end";
	public static final String COUNT = "requested_count";
	public static final String ADD_PARAMS = "additional_params";

	public static final String AGENT_RUN_ID = "id";
	public static final String PARENT = "parent_id";
	public static final String AGENT_TUN_TYPE = "run_type";
	
	public static final String SCHEDULER_TASK_ID = "schedulerTaskId";
	
	public static final String RATING_KP_BEGIN = "rate_kp_begin";
	public static final String RATING_KP_END = "rate_kp_end";
	public static final String DECADE = "decade";
	public static final String RATING_IMDB_BEGIN = "rate_imdb_begin";
	public static final String RATING_IMDB_END = "rate_imdb_end";
	public static final String RATING_CATALOG_BEGIN = "rate_catalog_begin";
	public static final String RATING_CATALOG_END = "rate_catalog_end";
	
	public static final String PERIOD = "period";
	
	public static final String LIMIT_ANTHOLOGY = "limit_anthology";
	
	/**
	 * Holds the same key string as RESOURSE, so both constants read and write the same parameter.
	 */
	public static final String RESOURSE_LIST = "resourse";

	public static final String KINOPOISK_ID ="kpId";
	
	public static final String CRON_SHEDULE ="cron_shedule";
	public static final String SCHEDULER_STATE = "schedulerState";
	
	public static final String ANTHOLOGY_ID = "anthologyId";
	
	public static final String VOTE_COUNTS = "voteCounts";
	public static final String IDS = "ids";
	
	public static final String ID_FROM_WHITCH_BEGIN = "idFromWhichBegin";
	
	public static final String CLEAR_RELATIONS = "clearRelations";
	public static final String PARSE_WITH_CHECK = "parseWithCheck";

}
