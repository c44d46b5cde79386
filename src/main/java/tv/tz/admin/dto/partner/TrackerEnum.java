/*
 * Fixed table of trackers, each with a display name, a numeric id, enable and top flags and a
 * priority. getByTracker looks a tracker up by id, and toString gives the display name.
 */
package tv.tz.admin.dto.partner;

public enum TrackerEnum {

	/**
	 * Arguments are name, id, enable, enableTop and priority in that order; the ids are not
	 * consecutive.
	 */
	CATALOG("Каталог", 0L, true, true, 100),
	RUTOR("Rutor", 1L, true, true, 70),
	FAST_TORRENT("Fast torrent", 11L, true, false, 90),
	MEGASHARA("Megashara", 3L, true, true, 80),
	TFILE("Tfile", 6L, false, false, 60),
	KINOPOISK("Кинопоиск", 12L, false, false, 99)
	; 
	
    private final Long id; 
    private final String name;
    private final boolean enable;
    private final Integer priority;
    private final boolean enableTop;
    
    private TrackerEnum(String name, Long id, boolean enable, boolean enableTop, Integer priority) {
        this.name = name;
        this.id = id;
        this.enable = enable;
        this.enableTop = enableTop;
        this.priority = priority;
    }
    
    public String getName() {
    	return name;
    }
    
    public Long getId() {
    	return id;
    }
    
    public boolean isEnable() {
    	return enable;
    }
     
    public Integer getPriority() {
		return priority;
	}

	@Override
    public String toString() {
    	return getName();
    }
    
    /**
     * Linear scan of values(); an unknown id or a null id matches nothing and returns null.
     */
    public static TrackerEnum getByTracker(Long trackerId) {
    	for (TrackerEnum t : values())  {
    		if(t.getId().equals(trackerId))
    			return t;
    	}
    	return null;
    }

	public boolean isEnableTop() {
		return enableTop;
	}
    
}
