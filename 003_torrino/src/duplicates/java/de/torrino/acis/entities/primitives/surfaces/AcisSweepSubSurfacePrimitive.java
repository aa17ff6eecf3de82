/*
 * Reads, writes and lists the fields of a sweep sub-surface record in one fixed stream order.
 * readSubSurfaceDataFrom and writeSubSurfaceDataTo walk the same sequence of flags, curves,
 * intervals and numbers, with some pieces gated by the file format version, and both finish by
 * handing over to the base sub-surface code. A single test picks between a law object and a block
 * of rail data: unknown2 equal to 1 together with a version of at least LAW_VERSION. The reader,
 * the writer and the property dump each apply that test, so fields the chosen branch does not
 * touch stay null, zero or false. The owned curves and the law reach callers through
 * getOwnedPrimitives and getOwnedSubObjects.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisBooleanEnum;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Representation of a sweep surface, <i>sweep_sur</i>.
 *
 */
public class AcisSweepSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    /**
     * The file format version from which on a law may be written instead of the rail data.
     */
    private static final int LAW_VERSION = AcisTool.PORTMANTEAU(218, 0);

    /**
     * The name of this primitive.
     */
    public static final String TAG_NAME = "sweep_sur";

    /**
     * Keyword pairs handed to readBool and writeBool, one per flag in the stream; each gives the
     * two spellings that flag's value can take.
     */
    private static final AcisBooleanEnum ON_XY = new BasicAcisBooleanEnum("not_on", "on_xy");
    private static final AcisBooleanEnum PLANAR = new BasicAcisBooleanEnum("not_planar", "is_planar");
    private static final AcisBooleanEnum HAS_Z = new BasicAcisBooleanEnum("no_z", "has_z");
    private static final AcisBooleanEnum HAS_SCALE = new BasicAcisBooleanEnum("no_scale", "has_scale");
    private static final AcisBooleanEnum HAS_RAIL = new BasicAcisBooleanEnum("no_rail", "has_rail");
    private static final AcisBooleanEnum PERIODIC = new BasicAcisBooleanEnum("not_periodic", "periodic");
    private static final AcisBooleanEnum X_SCALING = new BasicAcisBooleanEnum("no_x_scaling", "yes_x_scaling");
    private static final AcisBooleanEnum Y_SCALING = new BasicAcisBooleanEnum("no_y_scaling", "yes_y_scaling");


    // Sweep data fields
    private boolean onXY;
    /**
     * Read and written as a bare int with no interpretation, so that the record round-trips
     * unchanged.
     */
    private int unknown1;
    private AcisCurvePrimitive curveAtU0;
    private BasicAcisInterval u0ParameterRange;
    private boolean planar;
    private IPoint3D pointOnPlane;
    private IVector3D planeNormal;

    /**
     * Local orientation frame; it is present in the stream only from INTCURVE_EXTRA_VERSION on and
     * is otherwise left null.
     */
    private IPoint3D orientationOrigin;
    private IVector3D orientationDirectionX;
    private IVector3D orientationDirectionY;
    private IVector3D orientationDirectionZ;

    /**
     * Besides being round-tripped, this value selects the stream layout: 1 together with a version
     * of at least LAW_VERSION gives the law branch, and any other value gives the rail block.
     */
    private int unknown2;
    private boolean hasZ;
    private AcisCurvePrimitive sweepCurve;
    private BasicAcisInterval sweepRange;
    private double unknown3;
    private boolean hasScale;
    private boolean hasRail;
    /**
     * Set only by the law branch; it stays null when the rail block is read.
     */
    private AcisLaw law;

    /**
     * The rail curve, its range and the numbers and flags after it are set only by the rail block
     * and keep their defaults when the law branch is taken.
     */
    private AcisCurvePrimitive railCurve;
    private BasicAcisInterval railCurveRange;
    private int unknown4;
    private int unknown5;
    private double unknown6;
    private double unknown7;
    private double unknown8;
    private double unknown9;
    private double unknown10;
    private double unknown11;
    /**
     * Read only in the rail block and only from INTCURVE_EXTRA_VERSION on, so it stays false for
     * older files.
     */
    private boolean periodic;
    private boolean xScaling;
    private boolean yScaling;



    /**
     * Gives DEFAULT_DATA_VERSION whatever reader is passed.
     */
    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader) {
        return DEFAULT_DATA_VERSION;
    }

    /**
     * Tells the base class that this record carries the extra flag; the tapered and tube
     * sub-surfaces return false here.
     */
    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    public @NotNull String getTag(int version) {
        return TAG_NAME;
    }


    /**
     * The reads must keep exactly the order used by writeSubSurfaceDataTo, because the stream has
     * no field names to resync on; moving or dropping one read shifts every later value.
     */
    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        onXY = reader.readBool(ON_XY);
        unknown1 = reader.readInt();
        curveAtU0 = AcisCurvePrimitive.read(reader);
        u0ParameterRange = new BasicAcisInterval(reader);
        planar = reader.readBool(PLANAR);
        // The point and normal follow only when the planar flag is set, so pointOnPlane and
        // planeNormal stay null for non-planar sweeps.
        if (planar) {
            pointOnPlane = reader.readPosition();
            planeNormal = reader.readVector();
        }

        if(reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
            orientationOrigin = reader.readPosition();
            orientationDirectionX = reader.readVector();
            orientationDirectionY = reader.readVector();
            orientationDirectionZ = reader.readVector();
        }

        unknown2 = reader.readInt();
        hasZ = reader.readBool(HAS_Z);
        sweepCurve = AcisCurvePrimitive.read(reader);
        sweepRange = new BasicAcisInterval(reader);
        unknown3 = reader.readDouble();
        hasScale = reader.readBool(HAS_SCALE);

        // The law branch is taken only when unknown2 is 1 and the version is at least LAW_VERSION.
        // The writer and the property dump test LAW_VERSION as well, so both checks must pick the
        // same branch for the stream to round-trip.
        if (unknown2 == 1 && reader.getFileFormatVersion() >= LAW_VERSION) {
            // In this branch the law comes before the rail flag, whereas the rail block below
            // reads the flag first.
            law = new AcisLaw(reader);
            hasRail = reader.readBool(HAS_RAIL);
        } else {
            hasRail = reader.readBool(HAS_RAIL);
            railCurve = AcisCurvePrimitive.read(reader);
            railCurveRange = new BasicAcisInterval(reader);
            unknown4 = reader.readInt();
            unknown5 = reader.readInt();
            unknown6 = reader.readDouble();
            unknown7 = reader.readDouble();
            unknown8 = reader.readDouble();
            unknown9 = reader.readDouble();
            unknown10 = reader.readDouble();
            unknown11 = reader.readDouble();
            // Example: at a version below INTCURVE_EXTRA_VERSION, the x-scaling flag directly
            // follows unknown11 in the stream.
            if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
                periodic = reader.readBool(PERIODIC);
            }
            xScaling = reader.readBool(X_SCALING);
            yScaling = reader.readBool(Y_SCALING);
        }

        // The base sub-surface data sits after all sweep fields, so this call has to stay last.
        super.readSubSurfaceDataFrom(reader);
    }

    /**
     * Mirrors readSubSurfaceDataFrom item for item and uses the writer's version for every gate;
     * in the law branch, law must be non-null.
     */
    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        writer.writeBool(ON_XY, onXY);
        writer.writeInt(unknown1);
        AcisCurvePrimitive.write(writer, curveAtU0);
        writer.writeInterval(u0ParameterRange);
        writer.writeBool(PLANAR, planar);
        if(planar) {
            writer.writePosition(pointOnPlane);
            writer.writeVector(planeNormal);
        }

        if(writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
            writer.writePosition(orientationOrigin);
            writer.writeVector(orientationDirectionX);
            writer.writeVector(orientationDirectionY);
            writer.writeVector(orientationDirectionZ);
        }

        writer.writeInt(unknown2);
        writer.writeBool(HAS_Z, hasZ);
        AcisCurvePrimitive.write(writer, sweepCurve);
        writer.writeInterval(sweepRange);
        writer.writeDouble(unknown3);
        writer.writeBool(HAS_SCALE, hasScale);

        if (unknown2 == 1 && writer.getFileFormatVersion() >= LAW_VERSION) {
            law.writeDataTo(writer);
            writer.writeBool(HAS_RAIL, hasRail);
        } else {
            writer.writeBool(HAS_RAIL, hasRail);
            AcisCurvePrimitive.write(writer, railCurve);
            writer.writeInterval(railCurveRange);
            writer.writeInt(unknown4);
            writer.writeInt(unknown5);
            writer.writeDouble(unknown6);
            writer.writeDouble(unknown7);
            writer.writeDouble(unknown8);
            writer.writeDouble(unknown9);
            writer.writeDouble(unknown10);
            writer.writeDouble(unknown11);
            if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
                writer.writeBool(PERIODIC, periodic);
            }
            writer.writeBool(X_SCALING, xScaling);
            writer.writeBool(Y_SCALING, yScaling);
        }

        // Written last to match where the reader expects the base data.
        super.writeSubSurfaceDataTo(writer);
    }

    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // A new list is built on each call; the two curves read in every branch are always added.
        Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
        result.add(NamedReference.make("Curve at U=0", curveAtU0));
        result.add(NamedReference.make("Sweep Curve", sweepCurve));
        // The rail curve is non-null only after the rail block was read.
        if (railCurve != null) {
            result.add(NamedReference.make("Rail Curve", railCurve));
        }
        return result;
    }

    @Override
    public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        // Extends the base class's list in place, so that list must accept additions.
        Collection<NamedReference<AcisSubObject>> result = super.getOwnedSubObjects();
        if (law != null) result.add(NamedReference.make("Law", law));
        return result;
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int version) {
        // Each gate uses the version argument rather than a file version, so the listed fields
        // match the layout that version would write.
        NamedPropertyList result = super.dumpProperties(version);
        result.add("On X-Y", onXY);
        result.add("Unknown 1", unknown1);
        result.add("U0 Parameter Range", u0ParameterRange);
        result.add("Planar", planar);
        if (planar) {
            result.add("Point on Plane", pointOnPlane);
            result.add("Plane Normal", planeNormal);
        }
        if (version >= INTCURVE_EXTRA_VERSION) {
            result.add("Orientation Origin", orientationOrigin);
            result.add("Orientation X Direction", orientationDirectionX);
            result.add("Orientation Y Direction", orientationDirectionY);
            result.add("Orientation Z Direction", orientationDirectionZ);
        }
        result.add("Unknown 2", unknown2);
        result.add("Has Z", hasZ);
        result.add("Sweep Range", sweepRange);
        result.add("Unknown 3", unknown3);
        result.add("Has Scale", hasScale);

        // Uses the same branch test as the stream code; in the law branch only the rail flag is
        // listed.
        if (unknown2 == 1 && version >= LAW_VERSION) {
            result.add("Has Rail", hasRail);
        } else {
            result.add("Has Rail", hasRail);
            result.add("Rail Curve Range", railCurveRange);
            result.add("Unknown 4", unknown4);
            result.add("Unknown 5", unknown5);
            result.add("Unknown 6", unknown6);
            result.add("Unknown 7", unknown7);
            result.add("Unknown 8", unknown8);
            result.add("Unknown 9", unknown9);
            result.add("Unknown 10", unknown10);
            result.add("Unknown 11", unknown11);
            if (version >= INTCURVE_EXTRA_VERSION) {
                result.add("Periodic", periodic);
            }
            result.add("X Scaling", xScaling);
            result.add("Y Scaling", yScaling);
        }

        return result;
    }
}
