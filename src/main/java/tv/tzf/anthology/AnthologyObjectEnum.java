/*
 * Lists the four kinds of anthology object a command can carry as payload.
 */
package tv.tzf.anthology;

public enum AnthologyObjectEnum {
    ITEM,
    ITEM_PROPERTY,
    RELATIONSHIP,
    RELATIONSHIP_PROPERTY
}
