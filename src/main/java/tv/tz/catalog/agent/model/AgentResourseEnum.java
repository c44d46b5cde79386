/*
 * Enumerates the source resources, pairing each lowercase key with a URL prefix kept in
 * urlForShares.
 */
package tv.tz.catalog.agent.model;

public enum AgentResourseEnum {

	RUTRACKER("rutracker","http://rutracker.org/forum/viewtopic.php?t="), 
	KINOZAL("kinozal","http://kinozal.tv/details.php?id="), 
	/**
	 * The only constant with an empty prefix, so getUrlForShares returns an empty string for it.
	 */
	LOSTFILM("lostfilm",""), 
	RUTOR("rutor", "http://new-rutor.org/torrent/"), 
	EPIDEMZ("epidemz","http://epidemz.net/"),
	KINOPOISK("kinopoisk","http://www.kinopoisk.ru/level/1/film/"),
	FASTTORRENT("fasttorrent","http://www.fast-torrent.ru/"),
	MEGASHARA("megashara","http://megashara.com/"),
	TFILE("tfile","http://tfile.me");
	
	private final String name;
	private final String urlForShares;
	private AgentResourseEnum(String name, String urlForShares){
		this.name = name;
		this.urlForShares = urlForShares;
	};
	public String getName() {
		return this.name;
	}
	public String getUrlForShares() {
		return this.urlForShares;
	}
	
	
}
