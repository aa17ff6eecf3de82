/*
 * Holds its value only weakly, so the garbage collector may clear it once nothing else refers to
 * it.
 */
package unnamed;

import java.lang.ref.WeakReference;

class WeakValue<T> extends WeakReference<T> implements ValueSupplier<T> {
  WeakValue(T referent) {
    super(referent);
  }
}
