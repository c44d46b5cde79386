/*
 * Holds one rating's name, age and item id, all set by the constructor; only the item id has a
 * getter.
 */
package tv.tz.client.persistance.parentalcontrol.model;

/**
 * One rating of a rating system from parentcontrol.xml: its name, the age it is allowed from and
 * the anthology item that stands for it.
 */
public class RatingModel {
    private String name;
    private Integer age;
    private Long itemId;

    public RatingModel(String name, Integer age, Long itemId) {
        this.name = name;
        this.age = age;
        this.itemId = itemId;
    }

    public Long getItemId() {
        return itemId;
    }
}
