/*
 * DtoAntologyCommand is a serializable command that pairs an action with a kind of anthology
 * object. It can carry the target object of type T, its id, or both. The action and object kind
 * are fixed at construction. The data and the data id are set afterwards and may stay null.
 */
package tv.tzf.anthology.dto;

import java.io.Serializable;

import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.event.AntologyActionEnum;
import tv.tzf.anthology.model.Identifiable;

public class DtoAntologyCommand<T extends Identifiable> implements Serializable {

	private static final long serialVersionUID = 5010464421909325623L;

	private AntologyActionEnum action;
    private AnthologyObjectEnum objectEnum;
    /**
     * Kept apart from data: setting one never updates the other, so a command can carry just an
     * id.
     */
    private Long dataId;

	private T data;

    public DtoAntologyCommand(AntologyActionEnum action, AnthologyObjectEnum objectEnum) {
        super();
        this.action = action;
        this.objectEnum = objectEnum;
    }

    public AntologyActionEnum getAction() {
        return action;
    }

    public AnthologyObjectEnum getObjectEnum() {
        return objectEnum;
    }

    public T getData() {
        return data;
    }

    public Long getDataId() {
		return dataId;
	}

	public void setDataId(Long dataId) {
		this.dataId = dataId;
	}

    public void setData(T data) {
        this.data = data;
    }

}
