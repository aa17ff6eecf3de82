package de.torrino.ac.view.swing;

import de.torrino.ac.database.Described;
import de.torrino.ac.database.Node;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ValueEntry;

import java.util.Collection;
import java.util.List;

import unnamed.GroupValue;

/**
 * Used to add additional entries to a list of database entries
 */
class DrawableWrapper<T extends Described & NodeCollector> implements Described, NodeCollector {
  // the wrapped entry
  private final T wrapped;
  // the additional item to add
  private final Object extra;

  /**
   * Creates a new value
   *
   * @param wrapped The entry to wrap
   * @param extra   The item to add
   */
  public DrawableWrapper(T wrapped, Object extra) {
    this.wrapped = wrapped;
    this.extra = extra;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription() {
    // Name, description and entries come unchanged from the wrapped object; only collect adds
    // something.
    return wrapped.getDescription();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return wrapped.getName();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<GroupValue> getDxfGroups() {
    return wrapped.getDxfGroups();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void collect(Collection<Node> collection) {
    // The extra entry is added before the wrapped ones, so it is listed first.
    collection.add(ValueEntry.createPlain("DrawAble", extra));
    wrapped.collect(collection);
  }
}
