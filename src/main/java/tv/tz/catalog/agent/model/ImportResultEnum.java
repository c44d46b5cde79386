/*
 * Import outcome codes whose labels end in a semicolon, plus a lookup that maps a label fragment
 * back to constants.
 */
package tv.tz.catalog.agent.model;

import java.util.ArrayList;
import java.util.List;

public enum ImportResultEnum {

	COMPLETE("complete;"),
	FILE_NOT_FOUND("file_not_found; "),
	PARSING_ERROR("parsing_error; "),
	CREATE_SHARE_FAILED("create_share_failed; "),
	CREATE_ANTHOLOGY_FAILED("create_anthology_failed; "),
	CREATE_RELATIONSHIP_FAILED("create_relationship_failed; "),
	ADD_TO_CACHE_FAILED("add_to_cache_failed; ");

	private final String name;
	private ImportResultEnum(String name){
		this.name = name;
	};
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns only COMPLETE if the text contains "complete". For null or no match it returns an
	 * empty list. Otherwise it returns the first constant whose label contains the text plus every
	 * constant declared after it; for "failed" that is the four constants from CREATE_SHARE_FAILED
	 * through ADD_TO_CACHE_FAILED.
	 */
	public static List<ImportResultEnum> getEnumbyName(String _name){
		List<ImportResultEnum> ret = new ArrayList<ImportResultEnum>();
		if(_name != null && _name.contains("complete")){
			ret.add(COMPLETE);
			return ret;
		}
		if(_name != null){
			boolean check = true;
			for (ImportResultEnum e : ImportResultEnum.values()) {
				if(check && e.getName().contains(_name)){
					check = false;
				}
				if(!check)
					ret.add(e);
			}
		} else {
			return ret;
		}
		return ret;
	}
	
}
