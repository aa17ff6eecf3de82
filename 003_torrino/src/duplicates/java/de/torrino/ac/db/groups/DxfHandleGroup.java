package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.List;

/***************************************************
 * Handle Group.
 *
 * The content of this group can also be a null reference. Use String "0" for writing in case of a null reference.
 *
 **************************************************/
public final class DxfHandleGroup extends DxfGroup {
  /** Value of this group (an Object ID) */
  @Nullable private final AcHandle handle;

  /***************************************************
   * Simple constructor
   *
   * @param code Group code
   **************************************************/
  public DxfHandleGroup(final short code) {
    // A handle group without a handle is a valid null reference, written as "0".
    this(code, (AcHandle) null);
  }

  /***************************************************
   * Constructor with handle
   *
   * @param code Group code
   * @param handle handle of the group
   **************************************************/
  public DxfHandleGroup(final short code, @Nullable final AcHandle handle) {
    super(code);
    this.handle = handle;
  }

  /***************************************************
   * Constructor with Handled object
   *
   * @param code Group code
   * @param object handled object for this group. May be <code>null</code>.
   **************************************************/
  public DxfHandleGroup(final short code, @Nullable final AcHandledObject<?> object) {
    // A null object gives a null handle instead of throwing.
    this(code, object != null ? object.getHandle() : null);
  }

  @Override
  @Nullable
  public AcHandle getContent() {
    return this.handle;
  }

  @Nullable
  public <T extends AcHandledObject<?>>
  T getObjectAs(final Class<T> cls) {
    return handle != null ? handle.getObjectAs(cls) : null;
  }

  @Override
  @NotNull
  public String getContentAsString() {
    // A null handle is shown and written as "0", the null reference in the file.
    return (handle == null? "0" : handle.toString());
  }

  @Override
  public void write(@NotNull final DxfWriter writer) throws AcException {
    // Handles are written as their string form, so null references come out as "0".
    writer.write(getCode(), getContentAsString());
  }

  /***************************************************
   * Get the internal String representation of the handle or "0" if the handle is <code>null</code>.
   *
   * @return the internal String representation if the handle exists, "0" otherwise.
   *
   * @see #getContentAsString()
   **************************************************/
  public String getString() {
    return getContentAsString();
  }

  @Override
  @NotNull
  public DxfGroup getRecodedGroup(final short code)
  throws AcException {
    // The handle is shared by the recoded group; there is no type check for the new code.
    return (code == getCode() ? this : new DxfHandleGroup(code, handle));
  }

  @Override
  @NotNull
  public List<DxfGroup> flatten() {
    return Types.<DxfGroup>asList(this);
  }
}
