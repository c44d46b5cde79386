/*
 * Passes the request id and filter unchanged to DtoContentRequest and adds no state of its own.
 */
package tv.tz.catalog.content.dto;

public class DtoAnthologyDataRequest extends DtoContentRequest {
	private static final long serialVersionUID = 6139377673706062206L;

	public DtoAnthologyDataRequest(Long requestId,DtoContentFilter filterDto) {
		super(requestId, filterDto);
	}

	
}
