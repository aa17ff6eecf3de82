/*
 * Records base object values (handle number, owner, extension dictionary, referenced handles,
 * style group) as they arrive through ValueSink, so that copyTo can replay them into another sink
 * later. On replay, fields that were never set are skipped, except the handle number, which is
 * always copied and defaults to 0.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.Handle;

import java.util.Collection;
import java.util.LinkedList;

class ObjectCollector implements ValueSink {
  private long handle;
  private Handle ownerHandle;
  private Collection<Handle> children;
  private Dictionary xDictionary;
  private NamedGroup extras;


  @Override
  public void setOwnerHandle(Handle primary) {
    this.ownerHandle = primary;
  }

  @Override
  public Handle getOwnerHandle(Document document) {
    return ownerHandle;
  }

  @Override
  public void setLongValue(long handle) {
    this.handle = handle;
  }

  @Override
  public long getLongValue() {
    return this.handle;
  }

  @Override
  public void setReference(Handle reference) {
    // The list is created on the first reference, so an object with no references replays none.
    if (children == null) {
      children = new LinkedList<>();
    }
    children.add(reference);
  }

  @Override
  public void setXDictionary(Dictionary link) {
    this.xDictionary = link;
  }

  public void copyTo(ValueSink target) {
    target.setLongValue(handle);
    if (ownerHandle != null) {
      target.setOwnerHandle(ownerHandle);
    }
    if (xDictionary != null) {
      target.setXDictionary(xDictionary);
    }
    if (children != null) {
      // References are replayed in the order they were added, duplicates included.
      for (Handle c : children) {
        target.setReference(c);
      }
    }
    if (extras != null) {
      target.setStyle(extras);
    }
  }

  @Override
  public void setStyle(NamedGroup extras) {
    this.extras = extras;
  }
}
