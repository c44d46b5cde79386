/*
 * Declares a relationship locale type that adds nothing to AbstractPropertyLocale.
 */
package tv.tzf.anthology.data;

public class RelationshipPropertyLocale extends AbstractPropertyLocale {
}
