/*
 * Names the relationship property types, here only the "downloaded" one, each resolved lazily to a
 * RelationshipPropertyType from a statically held TypeModel bean and cached per constant.
 */
package tv.tzf.anthology.common.enums;

import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipPropertyType;

public enum RelationshipPropertyTypeEnum implements AnthologyConstants{
	SUBSCRIBED_DOWNLOADED ("downloaded");

	private final String name;
	private RelationshipPropertyType type;
	private static TypeModel typeModel;

	private  RelationshipPropertyTypeEnum(String name) {
		this.name = name;
	}

	@Override
	public RelationshipPropertyType getType() {
		if (type == null) {
			type = getTypeModel().getRelationshipPropertyTypes().getByName(getName());
		}
		return type;
	}

	@Override
	public String getTypeName() {
		return getName();
	}

	private static TypeModel getTypeModel() {
		if (typeModel == null) {
			typeModel = AplicationContextHolder.getBean(TypeModel.class);
		}
		return typeModel;
	}

	@Override
	public Long getId() {
		// Throws NullPointerException when no type matches the name, because getType then returns
		// null.
		return getType().getId();
	}

	public String getName() {
		return name;
	}
}
