package tv.tzf.anthology.common;

/**
 * Common metadata provider
 */
public abstract class AbstractAnthologyModelManager {
	
	/**
	 * Loadding data in model
	 */
	public abstract void load();
}
