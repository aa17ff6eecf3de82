/*
 * Reads, writes, compares and describes a swept sub-surface record tagged "sweep_sur". The record
 * holds a profile curve over a parameter range, optional plane data, an orientation frame in newer
 * files and a sweep curve, followed by either a law or a rail curve with a block of extra values.
 * readSubSurfaceDataFrom and writeSubSurfaceDataTo walk the fields in the same order with the same
 * flag and version tests, and both end by handing over to the base class for its shared
 * sub-surface data. The branch that was read decides which fields are set, and getOwnedPrimitives,
 * getOwnedSubObjects and dumpProperties branch on those same fields or tests.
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
import de.torrino.generics.Primitives;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * All state sits in plain fields filled by readSubSurfaceDataFrom. An instance from the
 * no-argument constructor has null references, false flags and zero numbers until it is read.
 */
public class AcisSweepSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    
    public static final String TAG_NAME = "sweep_sur";
    
    /**
     * Format version built from the pair (218, 0) by AcisTool.PORTMANTEAU; only dumpProperties
     * uses it, for its law test.
     */
    private static final int LAW_VERSION = AcisTool.PORTMANTEAU(218, 0);
    
    /**
     * Each pair names the two keywords a flag can take, with the negative keyword listed first;
     * readBool and writeBool use the pair to turn the stream keyword into the boolean field and
     * back.
     */
    private static final AcisBooleanEnum ON_XY = new BasicAcisBooleanEnum("not_on", "on_xy");
    private static final AcisBooleanEnum PLANAR = new BasicAcisBooleanEnum("not_planar", "is_planar");
    private static final AcisBooleanEnum HAS_Z = new BasicAcisBooleanEnum("no_z", "has_z");
    private static final AcisBooleanEnum HAS_SCALE = new BasicAcisBooleanEnum("no_scale", "has_scale");
    private static final AcisBooleanEnum HAS_RAIL = new BasicAcisBooleanEnum("no_rail", "has_rail");
    private static final AcisBooleanEnum PERIODIC = new BasicAcisBooleanEnum("not_periodic", "periodic");
    private static final AcisBooleanEnum X_SCALING = new BasicAcisBooleanEnum("no_x_scaling", "yes_x_scaling");
    private static final AcisBooleanEnum Y_SCALING = new BasicAcisBooleanEnum("no_y_scaling", "yes_y_scaling");
    
    /**
     * Flag for "plane is in the x-y-plane"
     */
    private boolean onXY;
    /**
     * Integer read right after the on-xy flag and written back unchanged; no code here interprets
     * it.
     */
    private int unknown1;
    /**
     * Curve that gets swept
     */
    private AcisCurvePrimitive curveAtU0;
    /**
     * param range for curveAtU0
     */
    private BasicAcisInterval u0ParameterRange;
    /**
     * Flag for planar
     */
    private boolean planar;
    /**
     * [planar] point on the plane
     */
    private IPoint3D pointOnPlane;
    /**
     * [planar] plane normal
     */
    private IVector3D planeNormal;
    /**
     * [depending on version] origin for u/v directions
     */
    private IPoint3D orientationOrigin;
    /**
     * [depending on version] x-direction
     */
    private IVector3D orientationDirectionX;
    /**
     * [depending on version] y-direction
     */
    private IVector3D orientationDirectionY;
    /**
     * [depending on version] z-direction
     */
    private IVector3D orientationDirectionZ;
    /**
     * Read and written as a plain integer, but it also steers the layout: when it equals 1 in a
     * new enough file, a law follows the scale flag in place of the rail curve block.
     */
    private int unknown2;
    /**
     * Flag for 'has z'
     */
    private boolean hasZ;
    /**
     * Sweep curve
     */
    private AcisCurvePrimitive sweepCurve;
    /**
     * param range for sweepCurve
     */
    private BasicAcisInterval sweepRange;
    /**
     * Double read after the sweep range, kept only so it can be written back, dumped and compared.
     */
    private double unknown3;
    /**
     * Flag for 'scale'
     */
    private boolean hasScale;
    /**
     * Flag for rail curve
     */
    private boolean hasRail;
    /**
     * [optional] law
     */
    private AcisLaw law;
    /**
     * [optional] Rail curve
     */
    private AcisCurvePrimitive railCurve;
    /**
     * param range for railCurve
     */
    private BasicAcisInterval railCurveRange;
    /**
     * These are read only on the non-law branch, after the rail curve range, in the order declared
     * here. On the law branch they keep their zero defaults, which equals and hashCode still
     * compare.
     */
    private int unknown4;
    private int unknown5;
    private double unknown6;
    private double unknown7;
    private double unknown8;
    private double unknown9;
    private double unknown10;
    private double unknown11;
    /**
     * [depending on version] Flag for periodic
     */
    private boolean periodic;
    /**
     * Flag for 'x-scaling'
     */
    private boolean xScaling;
    /**
     * Flag for 'y-scaling'
     */
    private boolean yScaling;
    
    public AcisSweepSubSurfacePrimitive() {
        super();
    }
    
    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader) {
        return DEFAULT_DATA_VERSION;
    }
    
    /**
     * Returns true for every sweep surface, whatever data was read.
     */
    @Override
    protected boolean hasExtraFlag() {
        return true;
    }
    
    @Override
    public @NotNull String getTag(int version) {
        return TAG_NAME;
    }
    
    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        onXY = reader.readBool(ON_XY);
        unknown1 = reader.readInt();
        curveAtU0 = AcisCurvePrimitive.read(reader);
        u0ParameterRange = new BasicAcisInterval(reader);
        planar = reader.readBool(PLANAR);
        if (planar) {
            pointOnPlane = reader.readPosition();
            planeNormal = reader.readVector();
        }
        if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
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
        // With unknown2 equal to 1 and a file version of at least 21800, only a law and the rail
        // flag follow, so railCurve and the unknown block stay unset. For example, unknown2 = 1 in
        // an older file, or unknown2 = 0 in any file, takes the else path and reads the full rail
        // block.
        if ((unknown2 == 1) && reader.getFileFormatVersion() >= 21800) {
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
            // Inside the rail block the periodic flag exists only from INTCURVE_EXTRA_VERSION on;
            // in older files it stays false.
            if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
                periodic = reader.readBool(PERIODIC);
            }
            xScaling = reader.readBool(X_SCALING);
            yScaling = reader.readBool(Y_SCALING);
        }
        // Base-class sub-surface data follows all the sweep fields, so this call has to come last.
        super.readSubSurfaceDataFrom(reader);
    }
    
    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        writer.writeBool(ON_XY, onXY);
        writer.writeInt(unknown1);
        AcisCurvePrimitive.write(writer, curveAtU0);
        writer.writeInterval(u0ParameterRange);
        writer.writeBool(PLANAR, planar);
        if (planar) {
            writer.writePosition(pointOnPlane);
            writer.writeVector(planeNormal);
        }
        if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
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
        // Same branch test as in reading. On this path the law writes itself through writeDataTo,
        // so the branch relies on law being set, as it is after reading this branch.
        if ((unknown2 == 1) && writer.getFileFormatVersion() >= 21800) {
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
        // Base-class data is written last, matching the read order.
        super.writeSubSurfaceDataTo(writer);
    }
    
    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
    
        result.add(NamedReference.make("Curve at U=0", curveAtU0));
        result.add(NamedReference.make("Sweep Curve", sweepCurve));
        if (railCurve != null)
            result.add(NamedReference.make("Rail Curve", railCurve));
    
        return result;
    }
    
    @Override
    public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        // Extends the collection returned by the base class rather than building a new one, and
        // adds the law only when the law branch supplied it.
        Collection<NamedReference<AcisSubObject>> result = super.getOwnedSubObjects();
        if (law != null)
            result.add(NamedReference.make("Law", law));
        return result;
    }
    
    @Override
    public @NotNull NamedPropertyList dumpProperties(int fileVersion) {
        NamedPropertyList result = super.dumpProperties(fileVersion);
    
        result.add("On X-Y", onXY);
        result.add("Unknown 1", unknown1);
        result.add("U0 Parameter Range", u0ParameterRange);
        result.add("Planar", planar);
        if (planar) {
            result.add("Point on Plane", pointOnPlane);
            result.add("Plane Normal", planeNormal);
        }
        if (fileVersion >= INTCURVE_EXTRA_VERSION) {
            result.add("Orientation Origin", orientationOrigin);
            result.add("Orientation X Direction", orientationDirectionX);
            result.add("Orientation Y Direction", orientationDirectionY);
            result.add("Orientation Z Direction", orientationDirectionZ);
        }
        result.add("Unknown 2", unknown2);
        result.add("Has Z", hasZ);
  
        // sweepCurve is a curve
        // sweepRange is an interval
        
        result.add("Sweep Range", sweepRange);
        result.add("Unknown 3", unknown3);
        result.add("Has Scale", hasScale);
         
        // The law test here uses LAW_VERSION against the fileVersion argument; only the non-law
        // case lists the rail range and the unknown values.
        if ((unknown2 == 1) && fileVersion >= LAW_VERSION) {
            result.add("Has Rail", hasRail);
        } else {
            result.add("Has Rail", hasRail);
            // railCurve is a curve
            result.add("Rail Curve Range", railCurveRange);
            result.add("Unknown 4", unknown4);
            result.add("Unknown 5", unknown5);
            result.add("Unknown 6", unknown6);
            result.add("Unknown 7", unknown7);
            result.add("Unknown 8", unknown8);
            result.add("Unknown 9", unknown9);
            result.add("Unknown 10", unknown10);
            result.add("Unknown 11", unknown11);
            if (fileVersion >= INTCURVE_EXTRA_VERSION) {
                result.add("Periodic", periodic);
            }
            result.add("X Scaling", xScaling);
            result.add("Y Scaling", yScaling);
        }

        return result;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisSweepSubSurfacePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisSweepSubSurfacePrimitive that = (AcisSweepSubSurfacePrimitive) o;
        return onXY == that.onXY &&
                unknown1 == that.unknown1 &&
                planar == that.planar &&
                unknown2 == that.unknown2 &&
                hasZ == that.hasZ &&
                Primitives.areEqual(that.unknown3, this.unknown3) &&
                hasScale == that.hasScale &&
                hasRail == that.hasRail &&
                unknown4 == that.unknown4 &&
                unknown5 == that.unknown5 &&
                Primitives.areEqual(that.unknown6, this.unknown6) &&
                Primitives.areEqual(that.unknown7, this.unknown7) &&
                Primitives.areEqual(that.unknown8, this.unknown8) &&
                Primitives.areEqual(that.unknown9, this.unknown9) &&
                Primitives.areEqual(that.unknown10, this.unknown10) &&
                Primitives.areEqual(that.unknown11, this.unknown11) &&
                periodic == that.periodic &&
                xScaling == that.xScaling &&
                yScaling == that.yScaling &&
                Objects.equals(curveAtU0, that.curveAtU0) &&
                Objects.equals(u0ParameterRange, that.u0ParameterRange) &&
                Objects.equals(pointOnPlane, that.pointOnPlane) &&
                Objects.equals(planeNormal, that.planeNormal) &&
                Objects.equals(orientationOrigin, that.orientationOrigin) &&
                Objects.equals(orientationDirectionX, that.orientationDirectionX) &&
                Objects.equals(orientationDirectionY, that.orientationDirectionY) &&
                Objects.equals(orientationDirectionZ, that.orientationDirectionZ) &&
                Objects.equals(sweepCurve, that.sweepCurve) &&
                Objects.equals(sweepRange, that.sweepRange) &&
                Objects.equals(law, that.law) &&
                Objects.equals(railCurve, that.railCurve) &&
                Objects.equals(railCurveRange, that.railCurveRange);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), onXY, unknown1, curveAtU0, u0ParameterRange, planar, pointOnPlane, planeNormal, orientationOrigin,
                            orientationDirectionX,
                            orientationDirectionY, orientationDirectionZ, unknown2, hasZ, sweepCurve, sweepRange, Primitives.boxed(unknown3), hasScale, hasRail, law,
                            railCurve, railCurveRange,
                            unknown4, unknown5, Primitives.boxed(unknown6), Primitives.boxed(unknown7), Primitives.boxed(unknown8), Primitives.boxed(unknown9), Primitives.boxed(unknown10), Primitives.boxed(unknown11),
                            periodic, xScaling, yScaling);
    }
}
