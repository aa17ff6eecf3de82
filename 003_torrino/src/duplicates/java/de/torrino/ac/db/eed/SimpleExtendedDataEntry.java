/*
 * Wraps a single DxfGroup as a leaf extended-data entry with no sub-entries. Each typed accessor
 * first runs checkCode, which compares the requested group code with the wrapped group's code. It
 * then calls the matching typed getter on the group and turns a ClassCastException into an
 * AcException for a type mismatch. Writing and group collection pass the one group on unchanged. A
 * deep clone of a handle group returns a placeholder entry and registers a listener on the
 * CloneContext that swaps in a group pointing to the cloned object.
 */
package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfGroupConstants;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

import java.util.Collection;

/***************************************************
 * Un-nested Extended Data Groups
 *
 **************************************************/
public class SimpleExtendedDataEntry implements ExtendedDataEntry {
  /**
   * Not final because the deep-clone listener replaces the group of the cloned entry after it has
   * been constructed.
   */
  private DxfGroup group;

  public SimpleExtendedDataEntry(@NotNull final DxfGroup group) {
    this.group = group;
  }

  @Override
  public ExtendedDataEntry[] getSubEntries() {
    // A leaf has no sub-entries, so null is returned rather than an empty array.
    return null;
  }

  @Override
  @Deprecated
  public DxfGroup[] getGroups() {
    return getGroups(false);
  }

  @Override
  @NotNull
  public DxfGroup[] getGroups(final boolean withAppId) {
    return new DxfGroup[] { this.group };
  }

  @Override
  public void collectGroups(@NotNull final Collection<DxfGroup> collection, final boolean withAppId) {
    collection.add(group);
  }

  @Override
  public ExtendedDataEntry compress() {
    return this;
  }

  @Override
  public void prepareWrite(@NotNull final WritePreparator preparator) {}

  @Override
  public void write(@NotNull ExtendedDxfWriter writer)
  throws AcException {
    this.group.write(writer);
  }

  @Override
  public double doubleValue(final int code)
  throws AcException {
    checkCode(code);
    try {
      return this.group.doubleValue();
    } catch (ClassCastException e) {
      throw new AcException("err!eedTypeMismatch");
    }
  }

  /**
   * Throws with both codes; for example, asking for 1040 when the group holds 1000 reports 1040
   * and 1000.
   */
  private void checkCode(final int code) throws AcException {
    if (group.getCode() != code) {
      throw new AcException("err!eedGroupMismatch", code, group.getCode());
    }
  }
  
  @Override
  public String stringValue(final int code)
  throws AcException {
    checkCode(code);
    try {
      return this.group.stringValue();
    } catch (ClassCastException e) {
      throw new AcException("err!eedTypeMismatch");
    }
  }

  @Override
  @Deprecated
  public short intValue(final int code)
  throws AcException {
    return int16Value(code);
  }

  @Override
  public short int16Value(final int code)
  throws AcException {
    checkCode(code);
    try {
      return this.group.int16Value();
    } catch (ClassCastException e) {
      throw new AcException("err!eedTypeMismatch");
    }
  }

  @Override
  @Deprecated
  public int longValue(final int code)
  throws AcException {
    return int32Value(code);
  }

  @Override
  public int int32Value(final int code)
  throws AcException {
    checkCode(code);
    try {
      return this.group.int32Value();
    } catch (ClassCastException e) {
      throw new AcException("err!eedTypeMismatch");
    }
  }

  @Override
  public byte[] byteArrayValue(final int code)
  throws AcException {
    checkCode(code);
    try {
      return this.group.byteArrayValue();
    } catch (ClassCastException e) {
      throw new AcException("err!eedTypeMismatch");
    }
  }

  @Override
  @NotNull
  public ExtendedDataEntry getClone() {
    // The same instance serves as the shallow clone; only getDeepClone can produce a new entry.
    return this;
  }

  @Override
  @NotNull
  public ExtendedDataEntry getDeepClone(@NotNull final CloneContext context) {
    switch (group.getCode()) {
      case DxfGroupConstants.GROUP_EED_HANDLE:
        // we have an object reference - that needs to be taken care of
        try {
          // A group with this code whose content is not an AcHandle throws ClassCastException here
          // and ends in the catch below.
          final AcHandle handle = (AcHandle) group.getContent();
          if (handle == null) {
            return this;
          }
          // we have an object reference. Create a new one, deep clone is underway.
          final SimpleExtendedDataEntry clonedEntry = new SimpleExtendedDataEntry(new DxfHandleGroup(DxfGroupConstants.GROUP_EED_HANDLE, (AcHandle) null));

          context.addCloneListener(handle, CloneContext.CloneCreation.SharedCreate, (original, clone) -> clonedEntry.group = new DxfHandleGroup(DxfGroupConstants.GROUP_EED_HANDLE, clone));

          return clonedEntry;
        } catch (ClassCastException ignored) {
          // content is not a handle: the entry itself is returned
        }
      // Also reached by falling through from the catch, so non-handle content returns this as
      // well.
      default:
        break;
    }
    // all cases
    return this;
  }
}
