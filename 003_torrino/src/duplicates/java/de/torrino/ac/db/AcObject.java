package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * AutoCad object
 *
 * @param <T> the exact type of the class
 */
@SuppressWarnings("ClassNameSameAsAncestorName")
public abstract class AcObject<T extends AcObject<T>> extends AcHandledObject<T> {
  /**
   * Constructor.
   *
   * @param drawing the drawing the new object is attached to
   */
  protected AcObject(@NotNull Drawing drawing) {
    super(drawing);
  }

  /**
   * Write filter routine for objects
   *
   * @param writer the writer to write the objects to
   * @throws AcException on writing errors
   */
  @Override
  public void writePreamble(@NotNull ExtendedDxfWriter writer) throws AcException {
    writePreamble(writer, true);
  }

  /**
   * With writeSubclassMarker false, subclasses write their own marker or none.
   */
  public void writePreamble(@NotNull ExtendedDxfWriter writer, boolean writeSubclassMarker) throws AcException {
    super.writePreamble(writer);
    if (writeSubclassMarker) {
      writeSubclassMarker(writer, getMainAutocadClassName());
    }
  }

  public boolean isDictionary() {
    return false;
  }

  //---------------------------------------------------------------------------------------------------------------
  //---------------------------- DEEP CLONING -----------------------------------------------------------------------
  //---------------------------------------------------------------------------------------------------------------

  /**
   * Create a deep clone of this object.
   *
   * @param context   the cloning context
   * @param owner     the drawing owning this object
   * @return the new object.
   */
  @Override
  protected T createAndRegisterDeepClone(@NotNull CloneContext context, @NotNull Drawing owner) {
    //noinspection unchecked
    return (T) getDeepClone(context);
  }

  /**
   * Get the owning dictionary and the {@link de.torrino.ac.db.AcDictionary.Entry entry} in it, where this object is found.
   * @return the path to this object; {@code null} if the root path cannot be found.
   */
  @Nullable
  public Collection<OrderedPair<AcDictionary, AcDictionary.Entry>> getRootPath() {
    final AcObjects objects = getDrawing().getObjects();
    if (objects == null) {
      return null; // no objects -> no hierarchy...
    }
    List<OrderedPair<AcDictionary, AcDictionary.Entry>> definition = new LinkedList<OrderedPair<AcDictionary, AcDictionary.Entry>>();
    AcHandle currentHandle = getHandle();
    AcHandle ownerHandle = getSoftHandleToOwnerObject();
    while (ownerHandle != null) {
      AcDictionary owningDict = ownerHandle.getObjectAs(AcDictionary.class);
      if (owningDict == null) {
        return null; // owner doesn't refer to an AcDictionary
      }
      AcDictionary.Entry entry = owningDict.getEntryOf(currentHandle.getObject());
      if (entry == null) {
        return null; // object not found in dictionary
      }
      OrderedPair<AcDictionary, AcDictionary.Entry> p = OrderedPair.create(owningDict, entry);
      definition.add(0, p);
      // Stops at the root by identity; an owner chain with no root ends when an owner handle is
      // null, and then there is no root path.
      if (owningDict == objects.getRootDictionary()) {
        return definition;
      }
      currentHandle = ownerHandle;
      ownerHandle = ownerHandle.getObject().getSoftHandleToOwnerObject();
    }
    return this == objects.getRootDictionary() ? definition : null;
  }

    /**
     * Dispatcher for the visitor pattern.
     *
     * @param visitor the visitor
     */
    @SuppressWarnings("UnusedDeclaration")
    public abstract void accept(@NotNull AcObjectVisitor visitor);
}
