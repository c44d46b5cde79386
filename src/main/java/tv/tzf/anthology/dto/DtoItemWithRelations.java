/*
 * DtoItemWithRelations is a DtoItem that also carries its relationships. Lombok generates the
 * accessors, and the list starts as null.
 */
package tv.tzf.anthology.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class DtoItemWithRelations extends DtoItem {

	private static final long serialVersionUID = -8656295948469845462L;

	@Setter
	@Getter
	private List<DtoRelationship> relationships;

}
