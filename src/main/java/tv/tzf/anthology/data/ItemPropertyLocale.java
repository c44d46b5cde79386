/*
 * Concrete subclass of AbstractPropertyLocale that adds no members of its own.
 */
package tv.tzf.anthology.data;

public class ItemPropertyLocale extends AbstractPropertyLocale {
}
