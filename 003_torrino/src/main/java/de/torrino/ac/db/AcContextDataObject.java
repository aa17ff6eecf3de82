package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.ContextData;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Abstract superclass for all complex objects holding a {@link ContextData context data} object.
 *
 * @param <T> the type of the context data object.
 */
public abstract class AcContextDataObject<T extends ContextData<T>> extends AcObject<AcContextDataObject<T>> {

  /**
   * Always set, by the constructor or by deepCopyFrom, so getContextData() can return it without a
   * null check.
   */
  @NotNull
  private T contextData;

  /**
   * Creates a new context data object belonging to the given drawing and with the given context data.
   * May only be called by subclasses.
   *
   * @param drawing     The drawing this object belongs to. May not be {@code null}.
   * @param contextData The context data. May not be {@code null}
   */
  protected AcContextDataObject(@NotNull Drawing drawing, @NotNull T contextData) {
    // The drawing goes to the superclass first; the context data is only stored after that.
    super(drawing);
    this.contextData = contextData;
  }

  /**
   * Returns the context data of this object.
   * It should be noted, that the object may change, so the returned value essentially is only a snapshot.
   *
   * @return The context data. Never {@code null}.
   */
  @NotNull
  public T getContextData() {
    return contextData;
  }

  /**
   * Calls {@link AcObjectVisitor#visit(AcContextDataObject)}.
   *
   * @param visitor The visitor. May not be {@code null}.
   */
  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Sets all deep-copyable object members of this object from the {@link AcContextDataObject} given as {@code object}.
   *
   * @param object       The object to deep copy from.
   * @param cloneContext a clone context.
   */
  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> object, @NotNull CloneContext cloneContext) {
    super.deepCopyFrom(object, cloneContext);
    // The cast is unchecked and only holds because deepCopyFrom is called with an object of the
    // same class. The copy is made with this object as its new owner, so the clone never shares
    // context data with the source.
    contextData = ((AcContextDataObject<T>)object).contextData.getDeepClone(this, cloneContext);
  }

  /**
   * Objects of this type never ask for a DXF class register entry, whatever the DXF version.
   */
  @Override
  protected boolean needsClassRegister(@NotNull AcVersion dxfVersion) {
    return false;
  }

  @Override
  @NotNull
  public MissingSeverity getMissingSeverity() {
    return null;
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return null;
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return null;
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return null;
  }
}
