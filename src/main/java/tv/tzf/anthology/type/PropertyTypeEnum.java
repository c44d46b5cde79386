/*
 * Names the value kinds a property type may hold, including dates and enumerations.
 */
package tv.tzf.anthology.type;

public enum PropertyTypeEnum {
  STRING, INTEGER, DOUBLE, LONG, BOOLEAN, DATE, ENUM
}
