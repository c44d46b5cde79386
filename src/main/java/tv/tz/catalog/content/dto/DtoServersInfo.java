/*
 * Bundles four server collections of DtoServerInfo (catalog, tracker, cache seed and cache leech)
 * into one serializable value. Each collection starts null and is filled only through its setter.
 * The getter returns the same collection that was set, so changes made through a getter are seen
 * by every holder of this object.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.Collection;

public class DtoServersInfo implements Serializable {

	private static final long			serialVersionUID	= -4385644978703711564L;

	/**
	 * Java serialization of this object also requires the actual collection class and
	 * DtoServerInfo to be serializable. The declared type Collection does not ensure that.
	 */
	private Collection<DtoServerInfo>	catalogServerList;
	private Collection<DtoServerInfo>	trackerServerList;

	private Collection<DtoServerInfo>	cacheSeedServerList;

	private Collection<DtoServerInfo>	cacheLeechServerList;

	public Collection<DtoServerInfo> getCatalogServerList() {
		return catalogServerList;
	}

	public void setCatalogServerList(Collection<DtoServerInfo> catalogServerList) {
		this.catalogServerList = catalogServerList;
	}

	public Collection<DtoServerInfo> getTrackerServerList() {
		return trackerServerList;
	}

	public void setTrackerServerList(Collection<DtoServerInfo> trackerServerList) {
		this.trackerServerList = trackerServerList;
	}

	public Collection<DtoServerInfo> getCacheSeedServerList() {
		return cacheSeedServerList;
	}

	public void setCacheSeedServerList(Collection<DtoServerInfo> cacheSeedServerList) {
		this.cacheSeedServerList = cacheSeedServerList;
	}

	public Collection<DtoServerInfo> getCacheLeechServerList() {
		return cacheLeechServerList;
	}

	public void setCacheLeechServerList(Collection<DtoServerInfo> cacheLeechServerList) {
		this.cacheLeechServerList = cacheLeechServerList;
	}

}
