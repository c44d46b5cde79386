/*
 * Minimal Identifiable that only stores an id, which may be null and can be changed later.
 */
package tv.tzf.anthology.model;

/**
 * Holds only an id. Properties use it as their owner when only the owner's id is known.
 */
public class IdentifiableImpl implements Identifiable {

	private Long id;

	public IdentifiableImpl(Long id) {
		this.id = id;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "IdentifiableImpl [id=" + id + "]";
	}
}
