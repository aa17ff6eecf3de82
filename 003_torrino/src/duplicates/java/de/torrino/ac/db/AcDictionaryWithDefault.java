/*
 * Extends the base dictionary with a fallback handle, read from group code 340, that name lookups
 * by handle return when no entry matches. Loading either stores the handle at once or registers a
 * resolver for a handle not yet read, deep copying rebinds it through a clone listener, and
 * writing emits the inherited dictionary data followed by this class's subclass marker and the
 * default handle.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

import java.util.function.Consumer;

/**
 * Implements an AutoCAD AcDbDictionaryWithDefault
 */
public class AcDictionaryWithDefault extends AcDictionary {

  public static final String DXF_RECORD_NAME = "ACDBDICTIONARYWDFLT";
  public static final String AUTOCAD_CLASS_NAME = "AcDbDictionaryWithDefault";
  private AcHandle defaultHandle;

  public AcDictionaryWithDefault(@NotNull Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);

    final AcDictionaryWithDefault src = (AcDictionaryWithDefault) source;
    if (src.defaultHandle != null) {
      // The default is only referenced, not owned, so SharedCreate is used and the field is set
      // once the clone context has produced the matching clone.
      context.addCloneListener(src.defaultHandle,
                               CloneContext.CloneCreation.SharedCreate,
                               (old, clone) -> this.defaultHandle = clone);
    }
  }

  @NotNull
  @Override
  protected AcDictionaryWithDefault create(@NotNull Drawing drawing) {
    return new AcDictionaryWithDefault(drawing);
  }

  /**
   * Sets the value of the specified group.
   *
   * @param groupCode the group code, must be one of the supported ones
   * @param value     the value as a string
   * @param state     the load state information
   * @return <code>true</code> if the group code could be read
   */
  @Override
  @SuppressWarnings({"fallthrough", "UseOfObsoleteAnnotation"})
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 340:
        final Long handleAsLong = AcHandle.parseHandle(value);
        // A parsed handle of zero stands for no reference and leaves the default unchanged, yet
        // the group still counts as read.
        if (handleAsLong != 0) {
          final AcHandle handle = state.getHandle(handleAsLong);
          if (handle != null) {
            defaultHandle = handle;
          }
          else {
            // The target object has not been read yet, so the resolver assigns the default once
            // that handle appears later in the file.
            state.addHandleResolver(handleAsLong, h -> this.defaultHandle = h);
          }
        }
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  public AcHandle getDefaultHandle() {
    return defaultHandle;
  }

  public void setDefaultHandle(AcHandle defaultHandle) {
    this.defaultHandle = defaultHandle;
  }

  public void setDefault(AcHandledObject<?> defaultObject) {
    // Passing null clears the default.
    setDefaultHandle(defaultObject != null ? defaultObject.getHandle() : null);
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return true;
  }

  @Override
  public AcHandle getHandle(@NotNull String name) {
    final AcHandle resultHandle = super.getHandle(name);
    // Only this handle lookup falls back; getObject and hasEntry are not overridden, so they still
    // report a missing name as absent.
    return resultHandle != null ? resultHandle : defaultHandle;
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter out) throws AcException {
    super.write(out);
    writeSubclassMarker(out, AUTOCAD_CLASS_NAME);
    out.write(340, defaultHandle);
  }

  @NotNull
  @Override
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> visitor) {
    super.collectProperties(visitor);
    // With no default set, no 340 property is reported.
    if (defaultHandle != null) {
      visitor.accept(ObjectPropertyInfo.get("infDICT_W_DEFdefault", defaultHandle, 340));
    }
  }

  @NotNull
  @Override
  public AcDictionary getEmptyClone(@NotNull Drawing drawing) {
    final AcDictionaryWithDefault result = new AcDictionaryWithDefault(drawing);
    // Since this is statically AcDictionaryWithDefault, the call binds to the overload below,
    // which also copies the default handle.
    result.emptyCopyFrom(this);
    return result;
  }

  protected void emptyCopyFrom(@NotNull AcDictionaryWithDefault source) {
    super.emptyCopyFrom(source);
    this.defaultHandle = source.defaultHandle;
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }


}
