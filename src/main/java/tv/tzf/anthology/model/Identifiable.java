/*
 * Contract for objects whose Long id can be read and assigned.
 */
package tv.tzf.anthology.model;

public interface Identifiable {
	
	Long getId();
	
	void setId(Long setId);
	

}
