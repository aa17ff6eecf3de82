package de.torrino.ac.database;

import unnamed.GroupValue;

/**
 * This visitor updates all references in the visited class.
 */
public abstract class ReferenceUpdater extends Visitor {

  /**
   * Updates the given target.
   *
   * @param target the target to update
   */
  protected abstract void updateTarget(final DbObject<?> target);

  /**
   * Returns false without updating when the element is skipped, so callers do not descend into its
   * children.
   */
  private boolean handleReference(final DbObject<?> element) {
    if (!shouldVisit(element))  return false;
    updateTarget(element);
    return true;
  }

  @Override
  public void visit(final Arc element) {
    handleReference(element);
  }

  @Override
  public void visit(final BlockReference element) {
    // Updates the reference, then visits the block's contents only when the block is not yet known
    // to the element's lookup, and updates the reference once more afterwards.
    if (handleReference(element)) {
      final Handle entities = element.getBlockHandle();
      if (entities != null && element.lookup(entities.getObject()) == null) {
          final DbObject<?> sections = entities.getObject(DbObject.class);
          if (sections != null) sections.accept(this);
      }
      handleReference(element);
    }
  }

  @Override
  public void visit(final Group element) {
    if (handleReference(element)) {
      handleGroup(element);
    }
  }

  /**
   * Entries that do not resolve are skipped.
   */
  private void handleGroup(final Group element) {
    for (final OwnerReference o : element.getEntries().values()) {
      final DbObject<?> handle = o.resolve(DbObject.class);
      if (handle != null) handle.accept(this);
    }
  }

  @Override
  public void visit(final Circle element) {
    handleReference(element);
  }

  @Override
  public void visit(final Dimension2<?> element) {
    handleReference(element);
  }

  @Override
  public void visit(final Ellipse element) {
    handleReference(element);
  }


  @Override
  public void visit(final Face3D element) {
    handleReference(element);
  }

  @Override
  public void visit(final Trace element) {
    handleReference(element);
  }

  @Override
  public void visit(final TraceList element) {
    if (handleReference(element)) {
      // Each trace is visited on its own, so it passes the visit check separately.
      for (final Trace trace : element.getTraces()) {
        trace.accept(this);
      }
    }
  }

  @Override
  public void visit(final Hatch element) {
    handleReference(element);
  }

  @Override
  public void visit(final Image element) {
    handleReference(element);
  }

  @Override
  public void visit(final Leader element) {
    handleReference(element);
  }

  @Override
  public void visit(final Line element) {
    handleReference(element);
  }

  @Override
  public void visit(final MLine element) {
    handleReference(element);
  }

  @Override
  public void visit(final MText element) {
    handleReference(element);
  }

  @Override
  public void visit(final Point element) {
    handleReference(element);
  }

  @Override
  public void visit(final Ray element) {
    handleReference(element);
  }

  @Override
  public void visit(final Region element) {
    handleReference(element);
  }

  @Override
  public void visit(final Shape element) {
    handleReference(element);
  }

  @Override
  public void visit(final Solid element) {
    handleReference(element);
  }

  @Override
  public void visit(final Spline element) {
    handleReference(element);
  }

  @Override
  public void visit(final Text element) {
    handleReference(element);
  }

  @Override
  public void visit(final Tolerance element) {
    handleReference(element);
  }

  @Override
  public void visit(final Viewport element) {
    handleReference(element);
  }

  @Override
  public void visit(final Layer element) {
    // Layers and linetypes are always updated, without the visit check.
    updateTarget(element);
  }

  @Override
  public void visit(final XRecord element) {
    if (handleReference(element)) {
      handleCollection(element.getValues());
    }
  }

  @Override
  public void visit(final Linetype element) {
    updateTarget(element);
  }

  @Override
  public void visit(final XLine element) {
    handleReference(element);
  }

  @Override
  public void visit(final ProxyObject<?> element) {
    if (handleReference(element)) {
      handleCollection(element.getValues());
    }
  }

  /**
   * Only values typed as handles are followed; a null collection is ignored.
   */
  private void handleCollection(final Iterable<GroupValue> handles) {
    if (handles == null)  return;
    for (final GroupValue gv : handles) {
      if (gv.getType() == GroupValue.HANDLE_TYPE) {
        try {
          // A handle-typed value that holds another class is skipped through the catch below.
          final Handle h = (Handle)gv.getValue();
          if (h != null) {
            final DbObject<?> handle = h.getObject(DbObject.class);
            if (handle != null) handle.accept(this);
          }
        }
        catch (ClassCastException ignored) {
          // value is not a handle: skip it
        }
      }
    }
  }
}
