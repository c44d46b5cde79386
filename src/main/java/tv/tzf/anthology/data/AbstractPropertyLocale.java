package tv.tzf.anthology.data;

/**
 * Base of ItemPropertyLocale and RelationshipPropertyLocale. Property values are kept in the
 * properties' locale arrays, so nothing reads members here.
 */
public abstract class AbstractPropertyLocale {
}
