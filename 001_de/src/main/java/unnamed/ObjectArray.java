/*
 * Reads elementCount() values from the buffer, each decoded by the element type's read with the
 * given StringDecoder, and exposes them only through a read-only iterator.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ObjectArray<T> extends TypedArray implements Iterable<T> {
  private final List<T> list;

  ObjectArray(VariantType type, ByteBuffer b, StringDecoder stringDecoder) {
    super(type, b);
    int itemCount = elementCount();
    list = new ArrayList<>(itemCount);
    for (int i = 0; i < itemCount; i++) {
      Object o = type.read(b, stringDecoder);
      // The cast is unchecked: if T does not match what type.read returns, a ClassCastException
      // appears only where an element is used.
      @SuppressWarnings("unchecked")
      T x = (T)o;
      list.add(x);
    }
  }

  @Override
  public Iterator<T> iterator() {
    return Collections.unmodifiableCollection(list).iterator();
  }
}
