/*
 * Style whose properties can also be written and read directly.
 */
package unnamed;

public interface PropertyStyle extends NodeKey {
    void setProperty(String key, Object value);
    Object lookupProperty(String key);
}
