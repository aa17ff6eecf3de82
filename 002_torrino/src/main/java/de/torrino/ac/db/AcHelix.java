/*
 * Models a helix entity stored as a spline subclass, adding an axis, a start point, radius, turns,
 * turn height, handedness and a constraint mode on top of the inherited spline data. Reading goes
 * through the setGroup overloads. They fill helix fields only while the reader is inside the
 * AcDbHelix class section and hand every other group to the spline base class. Writing emits the
 * spline groups first, then the helix groups after a 100 marker, using the same codes that reading
 * accepts. Copying, translation and property listing each extend the matching spline-base
 * behaviour with the helix fields.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

/**
 * AutoCAD helix.
 */
public class AcHelix extends AcSplineBase<AcHelix> {
    /** The entity type */
    public static final String ENTITY_TYPE = "HELIX";
    /** The AutoCAD class name */
    public static final String AUTOCAD_CLASS_NAME = "AcDbHelix";

    /** Major version number */
    private int majorReleaseNumber = 1021;
    /** Maintenance release version number */
    private int maintenanceReleaseNumber = 0;
    /** Axis base point */
    @NotNull
    private IPoint3D axisBasePoint = IPoint3D.ZERO;
    /** Start point */
    @NotNull
    private IPoint3D startPoint = IVector3D.X_AXIS.asPoint3D();
    /** Axis direction */
    @NotNull
    private IVector3D axisDirection = IVector3D.Z_AXIS;
    /** Radius of helix */
    private double radius = 1.0;
    /** Number of turns */
    private double numberOfTurns = 1.0;
    /** Distance between turns */
    private double turnHeight = 1.0;
    /** Handedness */
    private boolean rightHanded;
    // 280
    @NotNull
    private ConstrainType constrainType = ConstrainType.TurnHeight;

    /**
     * Constructor for use from creation in {@link Drawing}.
     *
     * @param drawing The drawing this helix belongs to
     */
    public AcHelix(@NotNull final Drawing drawing) {
        // A new helix carries the field defaults: axis along Z through the origin, start point at
        // (1,0,0), radius, turns and turn height of 1, not right-handed, constrained by turn
        // height.
        super(drawing);
    }

    @Override
    @NotNull
    protected AcHelix create(@NotNull final Drawing target) {
        // Returns a helix with default values bound to the target drawing; the actual field values
        // come separately through deepCopyFrom.
        return new AcHelix(target);
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
        // The spline part is copied first; the cast below relies on source being an AcHelix.
        super.deepCopyFrom(source, context);
        final AcHelix copyFrom = (AcHelix) source;
        this.majorReleaseNumber = copyFrom.majorReleaseNumber;
        this.maintenanceReleaseNumber = copyFrom.maintenanceReleaseNumber;
        // Points and the direction are copied with getCopy so the two helices do not share these
        // objects, while numbers, the flag and the enum constant are assigned directly.
        this.axisBasePoint = copyFrom.axisBasePoint.getCopy();
        this.startPoint = copyFrom.startPoint.getCopy();
        this.axisDirection = copyFrom.axisDirection.getCopy();
        this.radius = copyFrom.radius;
        this.numberOfTurns = copyFrom.numberOfTurns;
        this.turnHeight = copyFrom.turnHeight;
        this.rightHanded = copyFrom.rightHanded;
        this.constrainType = copyFrom.constrainType;
    }

    private void recreateSpline() {
        Debug.error("Not implemented yet: HELIX property change would require recreation of the underlying SPLINE!");
    }

    public int getMajorReleaseNumber() {
        return this.majorReleaseNumber;
    }

    public void setMajorReleaseNumber(final int majorReleaseNumber) {
        this.majorReleaseNumber = majorReleaseNumber;
    }

    public int getMaintenanceReleaseNumber() {
        return this.maintenanceReleaseNumber;
    }

    public void setMaintenanceReleaseNumber(final int maintenanceReleaseNumber) {
        this.maintenanceReleaseNumber = maintenanceReleaseNumber;
    }

    /**
     * Returns the axis base point.
     *
     * @return the axis base point
     */
    @NotNull
    public IPoint3D getAxisBasePoint() {
        return this.axisBasePoint;
    }

    /**
     * Sets the axis base point.
     *
     * @param axisBasePoint the axis base point
     */
    public void setAxisBasePoint(@NotNull final IPoint3D axisBasePoint) {
        // The point is stored as given, whereas deepCopyFrom makes its own copies.
        this.axisBasePoint = axisBasePoint;
        recreateSpline();
    }

    /**
     * Returns the start point.
     *
     * @return the start point
     */
    @NotNull
    public IPoint3D getStartPoint() {
        return this.startPoint;
    }

    /**
     * Sets the start point.
     *
     * @param startPoint the start point
     */
    public void setStartPoint(@NotNull final IPoint3D startPoint) {
        this.startPoint = startPoint;
        recreateSpline();
    }

    /**
     * Returns the axis direction.
     *
     * @return the axis direction
     */
    @NotNull
    public IVector3D getAxisDirection() {
        return this.axisDirection;
    }

    /**
     * Sets the axis direction.
     *
     * @param axisDirection the axis direction
     */
    public void setAxisDirection(@NotNull final IVector3D axisDirection) {
        this.axisDirection = axisDirection;
        recreateSpline();
    }

    /**
     * Returns the radius.
     *
     * @return the radius
     */
    public double getRadius() {
        return this.radius;
    }

    /**
     * Sets the radius.
     *
     * @param radius the radius
     */
    public void setRadius(final double radius) {
        this.radius = radius;
    }

    /**
     * Returns the number of turns.
     *
     * @return the number of turns
     */
    public double getNumberOfTurns() {
        return this.numberOfTurns;
    }

    /**
     * Sets the number of turns.
     *
     * @param numberOfTurns the number of turns
     */
    public void setNumberOfTurns(final double numberOfTurns) {
        this.numberOfTurns = numberOfTurns;
        recreateSpline();
    }

    /**
     * Returns the turn height.
     *
     * @return the turn height
     */
    public double getTurnHeight() {
        return this.turnHeight;
    }

    /**
     * Sets the turn height.
     *
     * @param turnHeight the turn height
     */
    public void setTurnHeight(final double turnHeight) {
        this.turnHeight = turnHeight;
        recreateSpline();
    }

    /**
     * Returns the handedness.
     *
     * @return {@code true} if right handed, {@code false} otherwise
     */
    public boolean isRightHanded() {
        return this.rightHanded;
    }

    /**
     * Sets the handedness.
     *
     * @param rightHanded {@code true} if right handed, {@code false} otherwise
     */
    public void setRightHanded(final boolean rightHanded) {
        // The equality check skips the follow-up call when nothing changes, e.g. passing true to
        // an already right-handed helix does nothing.
        if (rightHanded != this.rightHanded) {
            this.rightHanded = rightHanded;
            recreateSpline();
        }
    }

    /**
     * Returns the constraint type.
     *
     * @return the constraint type
     */
    @NotNull
    public ConstrainType getConstrainType() {
        return this.constrainType;
    }

    /**
     * Sets the constraint type.
     *
     * @param constrainType the constraint type
     */
    public void setConstrainType(@NotNull final ConstrainType constrainType) {
        this.constrainType = constrainType;
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        // A helix asks for class registration for every target version.
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CapabilityFlags.FLAGS_4095;
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
        // Helix fields are recognized only inside the AcDbHelix subclass section; the same codes
        // elsewhere belong to the spline base.
        if (AUTOCAD_CLASS_NAME.equalsIgnoreCase(state.getCurrentAutocadClass())) {
            switch (groupCode) {
                case 10:
                case 20:
                case 30:
                    // Each code of a triple supplies one coordinate, following DXF's pattern of
                    // 10/20/30 for x/y/z of the same point.
                    this.axisBasePoint = CoordHelper.set(this.axisBasePoint, groupCode, value);
                    return true;
                case 11:
                case 21:
                case 31:
                    this.startPoint = CoordHelper.set(this.startPoint, groupCode, value);
                    return true;
                case 12:
                case 22:
                case 32:
                    this.axisDirection = CoordHelper.set(this.axisDirection, groupCode, value);
                    return true;
                case 40:
                    // Values go straight into the fields rather than through the setters, so
                    // reading never takes the setters' follow-up path.
                    this.radius = value;
                    return true;
                case 41:
                    this.numberOfTurns = value;
                    return true;
                case 42:
                    this.turnHeight = value;
                    return true;
            }
        }
        // Codes not handled above, and any group outside the helix section, are resolved by the
        // spline base class.
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            switch (groupCode) {
                case 280:
                    // The current mode is passed as default, so an ordinal outside 0 to 2 keeps
                    // the existing constraint mode instead of failing.
                    this.constrainType = ConstrainType.fromInternal(value, this.constrainType);
                    return true;
                case 290:
                    // Any nonzero value, for example 1, means right-handed; only 0 means not
                    // right-handed.
                    this.rightHanded = value != 0;
                    return true;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            switch (groupCode) {
                case 90:
                    this.majorReleaseNumber = value;
                    return true;
                case 91:
                    this.maintenanceReleaseNumber = value;
                    return true;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean finishRead(@NotNull final DxfReadState state) {
        // Files older than R13 still get the helix read, but a future-entity warning is issued
        // first.
        if (!state.isVersionSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
            AcDbBridge.BRIDGE.warnFutureEntity(this);
        }
        return super.finishRead(state);
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        // Spline groups go first, so the 100 marker then opens the helix section that setGroup
        // checks for on reading.
        super.write(writer);
        writer.write(100, AUTOCAD_CLASS_NAME);
        writer.writeInt32(90, this.majorReleaseNumber);
        writer.writeInt32(91, this.maintenanceReleaseNumber);
        writer.write(10, this.axisBasePoint);
        writer.write(11, this.startPoint);
        writer.write(12, this.axisDirection);
        writer.writeFloat(40, this.radius);
        writer.writeFloat(41, this.numberOfTurns);
        writer.writeFloat(42, this.turnHeight);
        writer.write(290, this.rightHanded);
        // The constraint mode is stored as its ordinal, matching ConstrainType.fromInternal on
        // reading, so the order of the enum constants is part of the file format.
        writer.writeInt16(280, this.constrainType.ordinal());
        // Extended entity data is written last, after all helix groups.
        writeEED(writer);
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> target) {
        // Inherited spline properties come first; each helix property lists the group codes that
        // hold it, three codes for each point or vector.
        super.collectProperties(target);
        target.accept(ObjectPropertyInfo.get("infHELIXmajorReleaseNumber", Integer.valueOf(this.majorReleaseNumber), new int[] {90}));
        target.accept(ObjectPropertyInfo.get("infHELIXmaintenanceReleaseNumber", Integer.valueOf(this.maintenanceReleaseNumber), new int[] {91}));
        target.accept(ObjectPropertyInfo.get("infHELIXaxisBasePoint", this.axisBasePoint, new int[] {10, 20, 30}));
        target.accept(ObjectPropertyInfo.get("infHELIXstartPoint", this.startPoint, new int[] {11, 21, 31}));
        target.accept(ObjectPropertyInfo.get("infHELIXaxisDirection", this.axisDirection, new int[] {12, 22, 32}));
        target.accept(ObjectPropertyInfo.get("infHELIXradius", Double.valueOf(this.radius), new int[] {40}));
        target.accept(ObjectPropertyInfo.get("infHELIXnumberOfTurns", Double.valueOf(this.numberOfTurns), new int[] {41}));
        target.accept(ObjectPropertyInfo.get("infHELIXturnHeight", Double.valueOf(this.turnHeight), new int[] {42}));
        target.accept(ObjectPropertyInfo.get("infHELIXrightHanded", this.rightHanded, 290));
        target.accept(ObjectPropertyInfo.get("infHELIXconstrainType", this.constrainType, new int[] {280}));
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public void accept(@NotNull final AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void translate(final double dx, final double dy, final double dz) throws AcException {
        // The base class shifts the spline data, and here both helix points move by the same
        // offset; the axis direction stays as it is because moving a shape does not change a
        // direction.
        super.translate(dx, dy, dz);
        this.axisBasePoint = this.axisBasePoint.plus(dx, dy, dz);
        this.startPoint = this.startPoint.plus(dx, dy, dz);
    }

    @Override
    public <T> void convert(@NotNull final AcConverter<T> converter, final T argument) {
        converter.convert(this, argument);
    }

    @Override
    @Nullable
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_HELIX;
    }

    /**
     * The constraint mode (280).
     */
    public enum ConstrainType {
        TurnHeight,
        Turns,
        Height;

        /**
         * values() builds a new array on each call, so the constants are cached once for the
         * ordinal lookups.
         */
        private static final ConstrainType[] VALUES = values();
        @Nullable
        public static ConstrainType fromInternal(final int ord) {
            // May yield null when the ordinal matches no constant, as its annotation allows.
            return Enums.getEnumFromOrdinal(VALUES, ord);
        }
        @NotNull
        public static ConstrainType fromInternal(final int ord, @NotNull final ConstrainType defaultValue) {
            // Falls back to defaultValue instead of null for an unknown ordinal; this is the form
            // setGroup uses.
            return Enums.getEnumFromOrdinal(VALUES, ord, defaultValue);
        }
    }

}
