/*
 * Supplies the key that schema field constructors taking a NamedField use.
 */
package schema;

public interface NamedField {
    String getFieldName();
}
