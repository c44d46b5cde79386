/*
 * Serializable bean with a date, a user id and a command list.
 */
package tv.tzf.anthology.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.tzf.anthology.dto.DtoAntologyCommand;

/**
 * Wire form of an AnthologyCommandPack. The command list starts empty and callers fill it
 * through getCommands.
 */
public class DtoAnthologyCommandPack implements Serializable {

    private Long date;

    private Long userId;

    /**
     * Never null; with no setter, the list is filled through getCommands, which returns this list
     * itself.
     */
    private List<DtoAntologyCommand> commands = new ArrayList<DtoAntologyCommand>();

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public List<DtoAntologyCommand> getCommands() {
        return commands;
    }
}
