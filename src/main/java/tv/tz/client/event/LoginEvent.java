/*
 * Event that delivers one DtoLogin to listeners. The final reference is set once, and getDto
 * returns it as given.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.dto.DtoLogin;

public class LoginEvent extends AppEvent {
    
    private static final long serialVersionUID = 1719289592935162701L;
    
    
    private final DtoLogin dto;

    public LoginEvent(Object source, DtoLogin dto) {
        super(source);
        this.dto = dto;
    }

    public DtoLogin getDto() {
        return dto;
    }
}
