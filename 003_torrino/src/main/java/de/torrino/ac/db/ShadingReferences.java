/*
 * Keeps three optional object handles (background, shade plot and visual style) and takes part in
 * DXF reading and writing through DxfIOInterface. On read, string groups 332, 333 and 348 are
 * parsed into numeric handles, and each non-zero handle registers a resolver with the read state;
 * the field is set only when that resolver runs, so it stays null until then. The copy constructor
 * works the same way through clone listeners. write emits all three groups in a fixed order and is
 * called first by subclasses that add more groups.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.function.Consumer;

/**
 * A {@code ShadingReferences} is used to store the handles for shading data (see AC 2007 version for objects savings)
 */
public class ShadingReferences implements DxfIOInterface, PropertyInfoProvider
{
  public static final AcVersion SINCE = AcVersion.VERSION_ACAD_2007;

  public ShadingReferences()
  {
  }

  public ShadingReferences(@NotNull ShadingReferences src, @NotNull CloneContext context)
  {
    // Each handle present in the source registers a listener that sets this copy's field when the
    // referenced object is created during cloning. The fields therefore stay null until the clone
    // context runs those listeners, and a null handle in the source stays null.
    if (src.backgroundObjectHandle != null)
    {
      context.addCloneListener(src.backgroundObjectHandle, CloneContext.CloneCreation.SharedCreate,
                               (oldHandle, newHandle) -> backgroundObjectHandle = newHandle);
    }
    if (src.shadePlotObjectHandle != null)
    {
      context.addCloneListener(src.shadePlotObjectHandle, CloneContext.CloneCreation.SharedCreate,
                               (oldHandle, newHandle) -> shadePlotObjectHandle = newHandle);
    }
    if (src.visualStyleObjectHandle != null)
    {
      context.addCloneListener(src.visualStyleObjectHandle, CloneContext.CloneCreation.SharedCreate,
                               (oldHandle, newHandle) -> visualStyleObjectHandle = newHandle);
    }
  }

  /*
   * Some getters / setters
   */

  @Nullable
  public AcHandle getBackgroundObjectHandle()
  {
    return backgroundObjectHandle;
  }

  public void setBackgroundObjectHandle(@Nullable AcHandle backgroundObjectHandle)
  {
    this.backgroundObjectHandle = backgroundObjectHandle;
  }

  @Nullable
  public AcHandle getShadePlotObjectHandle()
  {
    return shadePlotObjectHandle;
  }

  public void setShadePlotObjectHandle(@Nullable AcHandle shadePlotObjectHandle)
  {
    this.shadePlotObjectHandle = shadePlotObjectHandle;
  }

  @Nullable
  public AcHandle getVisualStyleObjectHandle()
  {
    return visualStyleObjectHandle;
  }

  public void setVisualStyleObjectHandle(AcHandle visualStyleObjectHandle)
  {
    this.visualStyleObjectHandle = visualStyleObjectHandle;
  }

  /**
   * The numeric, byte and long overloads all return false, because these references arrive only as
   * string groups.
   */
  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state)
  {
    switch (groupCode)
    {
      case 332:
        // A parsed value of 0 means no reference. For example, the string "0" registers no
        // resolver, yet the group still counts as handled because true is returned.
        final Long backgroundObjectHandleHandle = AcHandle.parseHandle(value);
        if (backgroundObjectHandleHandle != 0L)
        {
          // The field is not set here; the read state calls the lambda later with the resolved
          // handle, which is why finishRead has nothing left to do.
          state.addHandleResolver(backgroundObjectHandleHandle, newBgHandle -> backgroundObjectHandle = newBgHandle);
        }
        return true;

      case 333:
        final Long shadePlotObjectHandleHandle = AcHandle.parseHandle(value);
        if (shadePlotObjectHandleHandle != 0L)
        {
          state.addHandleResolver(shadePlotObjectHandleHandle, newSpHandle -> shadePlotObjectHandle= newSpHandle);
        }
        return true;

      case 348:
        final Long visualStyleObjectHandleHandle = AcHandle.parseHandle(value);
        if (visualStyleObjectHandleHandle != 0L)
        {
          state.addHandleResolver(visualStyleObjectHandleHandle, newVsHandle -> visualStyleObjectHandle = newVsHandle);
        }
        return true;


      default:
        return false;
    }
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState state)
  {
    return true;
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator state)
  {
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter out)
    throws AcException
  {
    // Written in the order 332, 333, 348, each with null passed as the extra argument, including
    // when the handle field itself is null.
    out.write(332, backgroundObjectHandle, null);
    out.write(333, shadePlotObjectHandle, null);
    out.write(348, visualStyleObjectHandle, null);
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> collector)
  {
  }

  /**
   * Null until either a resolver or a clone listener supplies the handle, or a setter sets it.
   */
  @Nullable
  private AcHandle backgroundObjectHandle;

  @Nullable
  private AcHandle shadePlotObjectHandle;

  @Nullable
  private AcHandle visualStyleObjectHandle;
}
