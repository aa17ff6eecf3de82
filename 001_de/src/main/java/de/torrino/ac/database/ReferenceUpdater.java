/*
 * Walks an object graph and passes each object it reaches to the subclass's updateTarget. A shared
 * set of handles records every object already seen. handleReference adds the handle first and
 * calls updateTarget only when the handle was new, which stops repeats through cycles or shared
 * children. Dictionaries, field lists, XRecords and read-for-write entities then recurse into
 * their children through accept(this), which dispatches back into the matching visit method. The
 * set is never cleared, so a second walk with the same instance skips everything the first walk
 * reached.
 */
package de.torrino.ac.database;

import java.util.HashSet;
import java.util.Set;

import unnamed.GroupValue;

/**
 * This visitor updates all references in the visited class.
 */
public abstract class ReferenceUpdater implements Visitor {

  /**
   * The handles of the objects visited so far.
   */
  private final Set<Handle> visited = new HashSet<Handle>();

  /**
   * Updates the given target.
   *
   * @param target the target to update
   */
  protected abstract void updateTarget(final EntityBase<?> target);

  /**
   * Returns true on the first visit of an object (by its handle), false afterwards.
   */
  private boolean shouldVisit(final EntityBase<?> element) {
    // HashSet.add returns false for a handle that is already present, so checking and marking
    // happen in one step; distinct objects with equal handles count as one.
    return visited.add(element.getHandle());
  }

  /**
   * Marks the object before updating it, so a visit to the same object while updateTarget runs
   * returns false. The result tells container visits whether to descend: a repeat visit neither
   * updates nor descends.
   */
  private boolean handleReference(final EntityBase<?> element) {
    if (!shouldVisit(element))  return false;
    updateTarget(element);
    return true;
  }

  @Override
  public void visit(final CellStyleMap element) {
    handleReference(element);
  }

  @Override
  public void visit(final DictionaryWithDefault element) {
    // Visits the default object only when it is not also a regular entry, then the entries.
    if (handleReference(element)) {
      final Handle entities = element.getDefaultEntry();
      // A default that is also a regular entry is left to handleGroup below, which reaches it
      // anyway; a null default handle or a null resolved object is skipped.
      if (entities != null && element.findEntry(entities.getObject()) == null) {
          final EntityBase<?> sections = entities.getObject(EntityBase.class);
          if (sections != null) sections.accept(this);
      }
      handleGroup(element);
    }
  }

  @Override
  public void visit(final Dictionary element) {
    if (handleReference(element)) {
      handleGroup(element);
    }
  }

  private void handleGroup(final Dictionary element) {
    // Each child goes through accept, so it is dispatched to its own visit method and passes its
    // own visit check; entries that resolve to null are skipped.
    for (final OwnerReference o : element.getEntryArray()) {
      final EntityBase<?> handle = o.getEntityOfType(EntityBase.class);
      if (handle != null) handle.accept(this);
    }
  }

  @Override
  public void visit(final DbColor element) {
    handleReference(element);
  }

  @Override
  public void visit(final PlaceHolder element) {
    handleReference(element);
  }

  @Override
  public void visit(final DictionaryVar element) {
    handleReference(element);
  }


  @Override
  public void visit(final DimAssoc element) {
    handleReference(element);
  }

  @Override
  public void visit(final FieldEntity element) {
    handleReference(element);
  }

  @Override
  public void visit(final FieldList element) {
    if (handleReference(element)) {
      // Each field is visited on its own, so it passes the visit check separately.
      for (final FieldEntity trace : element.getIdSet()) {
        trace.accept(this);
      }
    }
  }

  @Override
  public void visit(final DbGroup element) {
    handleReference(element);
  }

  @Override
  public void visit(final IdBuffer element) {
    handleReference(element);
  }

  @Override
  public void visit(final RasterImageDef element) {
    handleReference(element);
  }

  @Override
  public void visit(final ImageDefReactor element) {
    handleReference(element);
  }

  @Override
  public void visit(final LayerIndex element) {
    handleReference(element);
  }

  @Override
  public void visit(final Layout element) {
    handleReference(element);
  }

  @Override
  public void visit(final Material element) {
    handleReference(element);
  }

  @Override
  public void visit(final MLeaderStyle element) {
    handleReference(element);
  }

  @Override
  public void visit(final MlineStyle element) {
    handleReference(element);
  }

  @Override
  public void visit(final PlotSettings element) {
    handleReference(element);
  }

  @Override
  public void visit(final RasterVariables element) {
    handleReference(element);
  }

  @Override
  public void visit(final ScaleObject element) {
    handleReference(element);
  }

  @Override
  public void visit(final SortEntsTable element) {
    handleReference(element);
  }

  @Override
  public void visit(final SpatialFilter element) {
    handleReference(element);
  }

  @Override
  public void visit(final TableContent element) {
    handleReference(element);
  }

  @Override
  public void visit(final TableStyle element) {
    // Table styles and visual styles are always updated, without the visit check.
    updateTarget(element);
  }

  @Override
  public void visit(final XRecord element) {
    if (handleReference(element)) {
      // XRecord entries are group values; only those typed as handles lead on to further objects,
      // through handleCollection.
      handleCollection(element.getEntries());
    }
  }

  @Override
  public void visit(final VisualStyle element) {
    updateTarget(element);
  }

  @Override
  public void visit(final WipeoutVariables element) {
    handleReference(element);
  }

  @Override
  public void visit(final ReadForWriteEntity<?> element) {
    if (handleReference(element)) {
      // Descends the same way as for XRecords, over the entity's values.
      handleCollection(element.getValues());
    }
  }

  /**
   * Follows only group values typed as handles. A null iterable, a null handle or a handle that
   * resolves to null ends that branch without error, and a handle-typed value that holds another
   * class is skipped by the catch below.
   */
  private void handleCollection(final Iterable<GroupValue> handles) {
    if (handles == null)  return;
    for (final GroupValue gv : handles) {
      if (gv.getType() == GroupValue.HANDLE_TYPE) {
        try {
          final Handle h = (Handle)gv.getValue();
          if (h != null) {
            final EntityBase<?> handle = h.getObject(EntityBase.class);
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
