/*
 * Describes one change, either requested or reported: an action, the kind of object it applies to,
 * and that object's id, with the object itself optional. The constructors fix the action and kind.
 * The data and id stay mutable through the setters.
 */
package tv.tzf.anthology.event;

import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.model.Identifiable;

public class AntologyCommand<T extends Identifiable> {

    private AntologyActionEnum action;

    private AnthologyObjectEnum objectEnum;

    private Long dataId;

    private T data;

    /**
     * The id is read from the object, so data must not be null here. The id is copied once and
     * does not follow a later setData that replaces the object.
     */
    public AntologyCommand(AntologyActionEnum action, AnthologyObjectEnum objectEnum, T data) {
        super();
        this.action = action;
        this.objectEnum = objectEnum;
        this.data = data;
        this.dataId = data.getId();
    }

    /**
     * Use this form when only the id is at hand. getData returns null until setData is called.
     */
    public AntologyCommand(AntologyActionEnum action, AnthologyObjectEnum objectEnum, Long dataId) {
        super();
        this.action = action;
        this.objectEnum = objectEnum;
        this.dataId = dataId;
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

    public void setData(T data) {
        this.data = data;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    @Override
    public String toString() {
        return "AntologyCommand [action=" + action + ", objectEnum=" + objectEnum + ", dataId=" + dataId + ", data=" + data + "]";
    }

}
