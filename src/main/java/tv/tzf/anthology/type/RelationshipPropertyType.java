/*
 * A property type that belongs to a relationship type and stores that relationship type alongside
 * the inherited property fields. Each longer constructor chains to the next shorter one. Going up,
 * they add the id, then the default value, then the constraints string kept in valuesSet.
 */
package tv.tzf.anthology.type;

public class RelationshipPropertyType extends AbstractPropertyType {
	
	private RelationshipType relationshipType;
	
	public RelationshipPropertyType() {
		super();
	}

	public RelationshipPropertyType(String name, PropertyTypeEnum type, Boolean viewable,
			Boolean readOnly, Boolean calculableSchemaId) {
		super();
		this.name = name;
		this.viewable = viewable;
		this.readOnly = readOnly;
		// loadRequired is not assigned here, unlike in the item property constructors.
		this.type = type;
	}

	
	public RelationshipPropertyType(Long id, String name, PropertyTypeEnum type, Boolean viewable,
			Boolean readOnly, 
			Boolean calculableSchemaId, String defaultValue) {
		this(name, type, viewable, readOnly, calculableSchemaId);
		this.id = id;
		this.defaultValue = defaultValue;
	}
	
	public RelationshipPropertyType(Long id, String name, PropertyTypeEnum type, Boolean viewable,
			Boolean readOnly, 
			Boolean calculableSchemaId, 
			String defaultValue, String constraints) {
		this(id, name, type, viewable, readOnly, calculableSchemaId, defaultValue);
		// Applied after the chained constructors, so the valuesSet field ends up with the
		// constraints argument.
		this.valuesSet = constraints;
	}
	
	@Override
	public String toString() {
		// Prints only the name.
		return this.name;
	}

	public RelationshipType getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(RelationshipType relationshipType) {
		this.relationshipType = relationshipType;
	}

}
