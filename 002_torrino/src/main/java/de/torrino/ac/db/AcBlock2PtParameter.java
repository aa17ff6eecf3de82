/*
 * Holds the two points, grip node ids, point location and four node connection sets of a two-point
 * block parameter, and maps them to and from DXF group codes. Reading only acts while the read
 * state is inside the AcDbBlock2PtParameter subclass and otherwise defers to the superclass. Set n
 * (0 to 3) uses capacity code 171+n, node code 92+n and name code 301+n, and writeSubClassContent
 * emits exactly those codes, so a written object reads back into the same layout. The grip id
 * count and the point location ordinal are written from current state rather than from stored read
 * values.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.trafo.IPoint3D;

/**
 * Parameter that has two points associated with it.<br>
 * Supported Autocad classes: AcDbBlock2PtParameter
 */
public abstract class AcBlock2PtParameter<T extends AcBlock2PtParameter<T>> extends AcBlockParameter<T> {
  public static final String AUTOCAD_CLASS_NAME = "AcDbBlock2PtParameter";

  @NotNull
  private IPoint3D point1 = IPoint3D.ZERO;

  @NotNull
  private IPoint3D point2 = IPoint3D.ZERO;

  /**
   * The value is reassigned with the result of add, both here and when reading, so any instance
   * add returns is kept.
   */
  @NotNull
  private ExpandableIntIndexable gripIds = ExpandableIntIndexable.empty();

  @NotNull
  private PointLocation pointLocation = PointLocation.StartPoint;

  /**
   * Four sets, indexed 0 to 3 from the group code offsets used in reading and writing.
   */
  @NotNull
  private Indexable<AcEvalExpr.ParameterNodeConnectionSet> connectionSets = Indexable.viewArray(
      new AcEvalExpr.ParameterNodeConnectionSet(),
      new AcEvalExpr.ParameterNodeConnectionSet(),
      new AcEvalExpr.ParameterNodeConnectionSet(),
      new AcEvalExpr.ParameterNodeConnectionSet()
  );

  protected AcBlock2PtParameter(@NotNull Drawing drawing) {
    super(drawing);
  }

  protected AcBlock2PtParameter(@NotNull AcEvalGraph.Node rootNode, @NotNull String variableName) {
    super(rootNode, variableName);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    final AcBlock2PtParameter<?> other = (AcBlock2PtParameter<?>)source;
    this.point1 = other.point1;
    this.point2 = other.point2;
    this.gripIds = other.gripIds;
    // Each set is copied with getCopy so the clone's connections are independent of the source.
    this.connectionSets = Indexable.viewArray(
        other.connectionSets.get(0).getCopy(),
        other.connectionSets.get(1).getCopy(),
        other.connectionSets.get(2).getCopy(),
        other.connectionSets.get(3).getCopy()
    );
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 301:
        case 302:
        case 303:
        case 304:
          // 301 to 304 name the connection last added to set 0 to 3, so each name must follow the
          // node code (92 to 95) that created that connection.
          connectionSets.get(groupCode - 301).getLast().connectionName = value;
          return true;
        case 100:
          break;
        default:
          return false;
      }
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 170:
          // 170 is the grip id count; it is accepted but not stored because writing derives the
          // count from gripIds.size().
          return true;
        case 177:
          // The current location is passed as the default, so an ordinal outside the enum leaves
          // the value unchanged instead of producing null.
          this.pointLocation = PointLocation.fromInternal(value, pointLocation);
          return true;
        case 171:
        case 172:
        case 173:
        case 174:
          // Capacity hint for the set, for example 173 pre-sizes set 2.
          connectionSets.get(groupCode - 171).ensureCapacity(value);
          return true;
      }
      return false;
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 91:
          // Every 91 appends one grip id, so ids keep their file order.
          this.gripIds = gripIds.add(value);
          return true;
        case 92:
        case 93:
        case 94:
        case 95:
          // 92 to 95 append a connection to set 0 to 3; for example, 94 adds to set 2.
          connectionSets.get(groupCode - 92).connections.add(new AcEvalExpr.ParameterNodeConnection(value));
          return true;
      }
    }

    // Integer codes not handled above, even inside this subclass, are offered to the superclass as
    // well.
    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 1010:
        case 1020:
        case 1030:
          // CoordHelper sets the x, y or z coordinate chosen by the code and returns the new
          // point; 1010 to 1030 feed point1 and 1011 to 1031 feed point2.
          this.point1 = CoordHelper.set(point1, groupCode, value);
          return true;
        case 1011:
        case 1021:
        case 1031:
          this.point2 = CoordHelper.set(point2, groupCode, value);
          return true;
      }
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
    super.writeSubClassContent(writer);
    writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

    writer.write(1010, point1);
    writer.write(1011, point2);
    // The count goes first so a reader knows how many 91 entries follow.
    writer.writeInt16(170, gripIds.size());
    for (Integer id : gripIds) {
      writer.writeInt32(91, id);
    }

    int set = 0;
    for (AcEvalExpr.ParameterNodeConnectionSet connectionSet : connectionSets) {
      // For set 2 this writes codes 173, 94 and 303, the same ones setGroup maps back to index 2.
      connectionSet.write(
          writer,
          171 + set,
          92 + set,
          301 + set
      );
      set++;
    }

    // Stored as the enum ordinal, which PointLocation.fromInternal maps back when reading.
    writer.writeInt16(177, pointLocation.ordinal());
  }

  /**
   * Returns the first point of the parameter.
   *
   * @return the point
   * @see #getPoint2()
   */
  @NotNull
  public IPoint3D getPoint1() {
    return point1;
  }

  /**
   * Sets the first point of the parameter.
   *
   * @param point1 the point
   * @see #setPoint2(IPoint3D)
   */
  public void setPoint1(@NotNull IPoint3D point1) {
    this.point1 = point1;
  }

  /**
   * Returns the second point of the parameter.
   *
   * @return the point
   * @see #getPoint1()
   */
  @NotNull
  public IPoint3D getPoint2() {
    return point2;
  }

  /**
   * Sets the second point of the parameter.
   *
   * @param point2 the point
   * @see #setPoint1(IPoint3D)
   */
  public void setPoint2(@NotNull IPoint3D point2) {
    this.point2 = point2;
  }

  /**
   * Returns the database Ids of the grip nodes.
   *
   * @return the database Ids
   */
  @NotNull
  public IntIndexable getGripIds() {
    return gripIds;
  }

  /**
   * Sets the database Ids of the grip nodes.
   *
   * @param gripIds the database Ids
   */
  public void setGripIds(@NotNull IntIndexable gripIds) {
    // Whatever IntIndexable is passed in is converted with ExpandableIntIndexable.from, so the
    // field always has the expandable type that add needs.
    this.gripIds = ExpandableIntIndexable.from(gripIds);
  }

  @NotNull
  public PointLocation getPointLocation() {
    return pointLocation;
  }

  public void setPointLocation(@NotNull PointLocation pointLocation) {
    this.pointLocation = pointLocation;
  }

  @NotNull
  public Indexable<AcEvalExpr.ParameterNodeConnectionSet> getConnectionSets() {
    // The live sets are returned, so changes to them are written out with this parameter.
    return connectionSets;
  }

  /**
   * The ordinal is the DXF value written under code 177: StartPoint is 0 and MidPoint is 1.
   */
  public enum PointLocation {
    StartPoint,
    MidPoint;

    public static final Indexable<PointLocation> VALUES = Indexable.viewArray(PointLocation.values());

    @Nullable
    public static PointLocation fromInternal(int internalValue) {
      // Returns null for an ordinal with no constant, for example 2.
      return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    @NotNull
    public static PointLocation fromInternal(int internalValue, @NotNull PointLocation defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultValue);
    }
  }
}
