/*
 * Serializable base that holds id, type id, status id and weight as nullable boxed values, with
 * the id accessors coming from Identifiable.
 */
package tv.tzf.anthology.dto;

import java.io.Serializable;

import tv.tzf.anthology.model.Identifiable;

/**
 * Wire form of the fields items and relationships share: id, type, status and weight.
 */
public abstract class DtoAbstractData implements Identifiable, Serializable {

    protected Long id;

    protected Long typeId;

    protected Long statusId;

    protected Integer weight;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Long getStatusId() {
        return statusId;
    }

    public void setStatusId(Long statusId) {
        this.statusId = statusId;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    /**
     * Uses the runtime class name, so an instance of a subclass named X prints X [id=5,
     * typeId=null, statusId=2, weight=null]; unset fields print null.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", typeId=" + typeId + ", statusId=" + statusId
                + ", weight=" + weight + "]";
    }
}
