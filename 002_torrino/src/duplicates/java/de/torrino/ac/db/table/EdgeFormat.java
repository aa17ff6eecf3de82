package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

/**
 * Not sure what this is, but it's a subobject.
 */
public class EdgeFormat implements StackedDxfIOInterface, DrawingCloneable<EdgeFormat> {
  /**
   * The marker for the DXF data.
   */
  public final static String DATA_ID = "GRIDFORMAT";

  /**
   * The reader accepts these markers on code 1 and 309; write() emits them in the same places, so
   * renaming them breaks round trips of files written here.
   */
  public static final String DATA_BEGIN = "GRIDFORMAT_BEGIN";
  public static final String DATA_END = "GRIDFORMAT_END";


  @NotNull
  private EnumBitMask<EdgeFlags> edges = EdgeFlags.NONE;
  @NotNull
  private EnumBitMask<BorderPropertyOverrideFlags> overrides = BorderPropertyOverrideFlags.NONE;
  @NotNull
  private BorderType borderType = BorderType.Single;
  @NotNull
  private AcColor color;
  private int lineWeight;
  @Nullable
  private AcLineType lineType;
  private boolean invisible;
  private double doubleLineSpacing;


  // -------- construction Helpers ---------

  public EdgeFormat(@NotNull Drawing drawing, @NotNull EnumBitMask<EdgeFlags> edges) {
    this.edges = edges;

    this.color = AcColor.BYBLOCK_COLOR;
    this.lineType = null;

    // Only Metric and Imperial set a spacing; any other environment leaves it at 0.0.
    switch (drawing.getSettings().getMetricEnvironment()) {
      case Metric:
        doubleLineSpacing = 1.125;
        break;
      case Imperial:
        doubleLineSpacing = 0.01;
        break;
    }
  }

  /**
   * Edges, overrides, border type and color are shared with the source rather than copied.
   */
  protected EdgeFormat(@NotNull EdgeFormat from, @NotNull CloneContext cc) {
    this.edges = from.edges;
    this.overrides = from.overrides;
    this.borderType = from.borderType;
    this.color = from.color;
    this.lineWeight = from.lineWeight;
    if (from.lineType != null) {
      // The line type is assigned only once the clone context creates the shared copy; until then
      // the clone's line type stays null.
      cc.addCloneListener(from.lineType.getHandle(), CloneContext.CloneCreation.SharedCreate, (oldHandle, clonedHandle) -> {
        AcLineType linetype = clonedHandle.getObjectAs(AcLineType.class);
        if (linetype == null) {
          Debug.warn("Not a linetype: %0", clonedHandle.getObject());
        } else {
          this.lineType = linetype;
        }
      });
    }
    this.invisible = from.invisible;
    this.doubleLineSpacing = from.doubleLineSpacing;
  }

  /**
   * Adds the line type even when it is null.
   */
  public void collectReferences(@NotNull final AcHandledObject.HandleCollector handles) {
    handles.add(lineType);
  }

  // ------------ DrawingCloneable --------------

  @Override
  @NotNull
  public EdgeFormat getDeepClone(@NotNull CloneContext cc) {
    return new EdgeFormat(this, cc);
  }


  // -------- StackedDxfIOInterface ---------------

  @Override
  public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface popped) {

  }

  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    // Reports false after every read; there is no post-read step.
    return false;
  }

  @Override
  public boolean setGroup(short code, double value, @NotNull DxfReadState readState) {
    switch (code) {
      case 40:
        // Code 40 is the double line spacing; every other double code is left for the caller.
        doubleLineSpacing = value;
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean setGroup(short code, short value, @NotNull DxfReadState readState) {
    switch (code) {
      case 62:
        // Code 62 is an index color; write() stores the best matching index, so a non-index color
        // does not survive a write and read unchanged.
        color = AcColor.fromIndex(value);
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean setGroup(short code, int value, @NotNull DxfReadState readState) {
    switch (code) {
      case 90:
        // Codes 90 to 93 arrive as 32-bit ints and match the writeInt32 calls in write().
        overrides = BorderPropertyOverrideFlags.fromInternal(value);
        return true;
      case 91:
        borderType = BorderType.fromInternal(value);
        return true;
      case 92:
        lineWeight = value;
        return true;
      case 93:
        // Any nonzero value counts as invisible; write() emits only 1 or 0.
        invisible = (value != 0);
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean setGroup(short code, long value, @NotNull DxfReadState readState) {
    return false;
  }

  @Override
  public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState readState) {
    switch (code) {
      case 302:
        // Codes 302 and 1 only confirm the markers and store nothing; a mismatching value is
        // reported as unhandled.
        return DATA_ID.equals(value);
      case 1:
        return DATA_BEGIN.equals(value);
      case 309:
        if (DATA_END.equals(value)) {
          // Reaching the end marker ends this reader, so the groups after it go back to the
          // enclosing reader.
          StackedIOHelper.popActiveReader(readState);
          return true;
        }
        // A 309 carrying any other value falls through to the unhandled result.
        break;
      case 340:
        Long handle = AcHandle.parseHandle(value);
        // A zero handle means no line type, so no resolver is registered, yet the group still
        // counts as handled.
        if (handle != 0L) {
          // The line type is assigned later, once the handle can be resolved; a handle that
          // resolves to something other than a line type leaves the field unchanged.
          readState.addHandleResolver(handle, ac -> {
            AcLineType lt = ac.getObjectAs(AcLineType.class);
            if (lt != null) {
              this.lineType = lt;
            }
          });
        }
        return true;
    }

    return false;
  }

  @Override
  public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState readState) {
    return false;
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    // nothing so far
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The edge mask goes out before the marker block and is not read back by setGroup; the order
    // here must match what the reader expects.
    writer.write(95, edges);
    writer.write(302, DATA_ID);
    writer.write(1, DATA_BEGIN);
    writer.write(90, overrides);
    writer.writeInt32(91, borderType.getInternalValue());
    writer.writeInt16(62, color.getBestMatchingColorIndex());
    writer.writeInt32(92, lineWeight);
    // Written even when lineType is null.
    writer.writeHandle(340, lineType);
    writer.writeInt32(93, invisible ? 1 : 0);
    writer.writeFloat(40, doubleLineSpacing);
    writer.write(309, DATA_END);
  }

  // -------- accessors --------------------

  /**
   * This is the edge to which this format belongs to (group code <b>95</b>).
   *
   * @return the edge
   */
  @NotNull
  public EnumBitMask<EdgeFlags> getEdges() {
    return edges;
  }


  /**
   * This indicates which properties of which edge overrides the global value
   * (group code <b>90</b>).
   *
   * @return the override flags
   */
  @NotNull
  public EnumBitMask<BorderPropertyOverrideFlags> getOverrides() {
    return overrides;
  }

  public void setOverrides(@NotNull EnumBitMask<BorderPropertyOverrideFlags> overrides) {
    this.overrides = overrides;
  }


  /**
   * This is the border type for this edge (group code <b>91</b>).
   *
   * @return the border type
   */
  @NotNull
  public BorderType getBorderType() {
    return borderType;
  }

  public void setBorderType(@NotNull BorderType borderType) {
    this.borderType = borderType;
  }


  /**
   * This is the color for this edge (group code <b>62</b>).
   *
   * @return the border color
   */
  @NotNull
  public AcColor getColor() {
    return color;
  }

  public void setColor(@NotNull AcColor color) {
    this.color = color;
  }


  /**
   * This is the border weight for this edge (group code <b>92</b>).
   *
   * @return the border weight
   */
  public int getLineWeight() {
    return lineWeight;
  }

  public void setLineWeight(int lineWeight) {
    this.lineWeight = lineWeight;
  }


  /**
   * This is the line type for this edge (group code <b>340</b>).
   *
   * @return the border line type
   */
  @Nullable
  public AcLineType getLineType() {
    return lineType;
  }

  public void setLineType(@NotNull AcLineType lineType) {
    this.lineType = lineType;
  }


  /**
   * Controls whether this edge is to be displayed
   * (group code <b>93</b>).
   *
   * @return the invisibility flag
   */
  public boolean isInvisible() {
    return invisible;
  }

  public void setInvisible(boolean invisible) {
    this.invisible = invisible;
  }

  /**
   * This is the double line spacing for this edge (group code <b>40</b>).
   *
   * @return the double line spacing
   */
  public double getDoubleLineSpacing() {
    return doubleLineSpacing;
  }

  public void setDoubleLineSpacing(double doubleLineSpacing) {
    this.doubleLineSpacing = doubleLineSpacing;
  }
}
