/*
 * Carries the parameters of an agent command as free-form string pairs in paramsMap plus two
 * Boolean flags and a cluster server id, and is Serializable. setParam and getParamValue guard the
 * map against null or empty keys, while getParamsMap exposes the map itself. equals and hashCode
 * look only at seven named map keys, treating a missing or null value as an empty string, so the
 * flags, the server id and every other key play no part in identity.
 */
package tv.tz.catalog.agent.dto;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Дто для параметров команды агента
 *
 */
public class DtoAgentRunParams implements Serializable {
	
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Дополнительные параметры в виде пары ключ значение
	 */
	private HashMap<String, String> paramsMap = new HashMap<String, String>(); 
	
	/**
	 * Defaults to false, whereas the next flag starts as null so an unset value stays
	 * distinguishable from false.
	 */
	private Boolean kinopoiskUpdate = false;
	private Boolean isUseAnthologiesWithKpId = null;
	private Long clusterServerId;
	
	public Boolean getIsUseAnthologiesWithKpId() {
		return isUseAnthologiesWithKpId;
	}
	public void setIsUseAnthologiesWithKpId(Boolean isUseAnthologiesWithKpId) {
		this.isUseAnthologiesWithKpId = isUseAnthologiesWithKpId;
	}
	public Boolean getKinopoiskUpdate() {
		return kinopoiskUpdate;
	}
	public void setKinopoiskUpdate(Boolean kinopoiskUpdate) {
		this.kinopoiskUpdate = kinopoiskUpdate;
	}

	public DtoAgentRunParams() {
		
	}
	
	/**
	 * A null or empty key is ignored without error; a null value is stored, and equals and
	 * hashCode then treat it like an absent key.
	 */
	public void setParam(String key, String value) {
		if(key!=null && !key.isEmpty()) {
			paramsMap.put(key, value);
		}
	}
	
	/**
	 * Returns null both for an unusable key and for a key that was never set.
	 */
	public String getParamValue(String key) {
		if(key!=null && !key.isEmpty()) {
			return paramsMap.get(key);
		}
		
		return null;
	}

	/**
	 * Returns the map itself, so changes made through it alter equals and hashCode; an instance
	 * used as a hash key should not be changed this way afterwards.
	 */
	public HashMap<String, String> getParamsMap() {
		return paramsMap;
	}

    public Long getClusterServerId() {
	return clusterServerId;
    }
    
    public void setClusterServerId(Long clusterServerId) {
	this.clusterServerId = clusterServerId;
    }

	@Override
	public String toString() {
		// Lists only the values, each followed by a space, in HashMap iteration order; keys are
		// not printed and null values appear as null.
		StringBuilder sb = new StringBuilder();
		for (String key : paramsMap.keySet()) {
			sb.append(paramsMap.get(key));
			sb.append(" ");
		}
		return sb.toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
		// Uses the same seven keys and the same empty-string default as equals, so equal instances
		// always hash alike.
		String thisResourse = paramsMap.get("resourse") == null ? "" : paramsMap.get("resourse");
		String thisGenre = paramsMap.get("requested_genre") == null ? "" : paramsMap.get("requested_genre");
	    String thisContentType = paramsMap.get("requested_contenttype") == null ? "" : paramsMap.get("requested_contenttype");
	    String thisRunType = paramsMap.get("run_type") == null ? "" : paramsMap.get("run_type");
	    String thisYear = paramsMap.get("requested_year") == null ? "" : paramsMap.get("requested_year");
	    String thisYearEnd = paramsMap.get("requested_year_end") == null ? "" : paramsMap.get("requested_year_end");
	    String thisRequestedCount = paramsMap.get("requested_count") == null ? "" : paramsMap.get("requested_count");
	    
	    // Concatenates the seven values in fixed order; for example resourse "x" and run_type
	    // "full" with the rest absent give "xfull" and a hash of 31 + "xfull".hashCode().
	    String res = thisResourse+thisGenre+thisContentType+thisRunType+thisYear+thisYearEnd+thisRequestedCount;
	    
	    result = prime * result
	            + ((res == null) ? 0 : res.hashCode());;
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DtoAgentRunParams other = (DtoAgentRunParams) obj;
                
                HashMap<String, String> otherMap = other.getParamsMap();
                
                // Missing and null values both become "", so an instance lacking requested_year
                // equals one holding an empty requested_year.
                String otherResourse = otherMap.get("resourse") == null ? "" : otherMap.get("resourse");
                String otherGenre = otherMap.get("requested_genre") == null ? "" : otherMap.get("requested_genre");
                String otherContentType = otherMap.get("requested_contenttype") == null ? "" : otherMap.get("requested_contenttype");
                String otherRunType = otherMap.get("run_type") == null ? "" : otherMap.get("run_type");
                String otherYear = otherMap.get("requested_year") == null ? "" : otherMap.get("requested_year");
                String otherYearEnd = otherMap.get("requested_year_end") == null ? "" : otherMap.get("requested_year_end");
                String otherRequestedCount = otherMap.get("requested_count") == null ? "" : otherMap.get("requested_count");
                
                
                String thisResourse = paramsMap.get("resourse") == null ? "" : paramsMap.get("resourse");
                String thisGenre = paramsMap.get("requested_genre") == null ? "" : paramsMap.get("requested_genre");
                String thisContentType = paramsMap.get("requested_contenttype") == null ? "" : paramsMap.get("requested_contenttype");
                String thisRunType = paramsMap.get("run_type") == null ? "" : paramsMap.get("run_type");
                String thisYear = paramsMap.get("requested_year") == null ? "" : paramsMap.get("requested_year");
                String thisYearEnd = paramsMap.get("requested_year_end") == null ? "" : paramsMap.get("requested_year_end");
                String thisRequestedCount = paramsMap.get("requested_count") == null ? "" : paramsMap.get("requested_count");
                
                
		if (paramsMap == null) {
			if (other.paramsMap != null)
				return false;
		} else if(!(otherResourse.equals(thisResourse) && otherGenre.equals(thisGenre) && otherContentType.equals(thisContentType) && otherRunType.equals(thisRunType) && otherYear.equals(thisYear) && otherYearEnd.equals(thisYearEnd) && otherRequestedCount.equals(thisRequestedCount))) {
                    return false;
                    }
		return true;
	}
}
