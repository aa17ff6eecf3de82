/*
 * A readable and writable typed value that is also a PropertyChangeSource.
 */
package unnamed;

public interface ValueHolder<T> extends PropertyChangeSource {
    T getValue();

    void setValue(T v);
}
