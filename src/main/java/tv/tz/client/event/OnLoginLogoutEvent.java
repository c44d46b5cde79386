/*
 * Event that carries one DtoLogin in a field that is not final but has no setter, so it keeps the
 * constructor value.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.dto.DtoLogin;

public class OnLoginLogoutEvent  extends AppEvent {
    
    private static final long serialVersionUID = -4713092404762490228L;
    
    private DtoLogin dtoLogin;

    public OnLoginLogoutEvent(Object source, DtoLogin dto) {
        super(source);
        this.dtoLogin = dto;
    }
    
    public DtoLogin getDtoLogin() {
        return dtoLogin;
    }

}
