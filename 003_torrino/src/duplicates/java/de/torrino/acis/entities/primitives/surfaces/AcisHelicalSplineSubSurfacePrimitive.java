/*
 * Handles the helix sub-surface tagged `helix_spl_line`, supported from the version built from 212
 * and 0. Reading takes a fixed sequence: U, V and one more interval, a position, three orientation
 * vectors, a diameter, an axis, two surfaces, two 2D spline parameter curves and a final vector.
 * Writing uses the same order and refuses older versions. The surfaces and curves are reported as
 * owned primitives, while the scalar and vector fields appear only in the property dump.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisRuntimeException;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;

public class AcisHelicalSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    public static final String TAG_NAME = "helix_spl_line";
    /**
     * The version number is built by `AcisTool.PORTMANTEAU` from 212 and 0.
     */
    public static final int VERSION_OF_INTRODUCTION = AcisTool.PORTMANTEAU(212, 0);

    @Override
    public int getDefaultDataVersion(final @NotNull AcisReader reader) {
        // The default data version equals the version in which the tag appeared.
        return VERSION_OF_INTRODUCTION;
    }

    @Override
    protected boolean hasExtraFlag() {
        // Unlike the other sub-surfaces here, this one has no extra flag.
        return false;
    }

    private BasicAcisInterval interval;
    private IPoint3D position;
    private IVector3D orientX, orientY, orientZ;
    private double diameter;
    private IVector3D axis;
    private AcisSurfacePrimitive surface1, surface2;
    /**
     * The parameter curves are created here because reading fills them in place through
     * `readBasicDataFrom`. The two surfaces, by contrast, are obtained from
     * `AcisSurfacePrimitive.read`.
     */
    private AcisSpline2DCurvePrimitive paramCurve1 = new AcisSpline2DCurvePrimitive();
    private AcisSpline2DCurvePrimitive paramCurve2 = new AcisSpline2DCurvePrimitive();
    private IVector3D unknownVector;

    @Override
    public @NotNull String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readSubSurfaceDataFrom(final @NotNull AcisReader reader) throws AcisException {
        // The version check is an assertion, so it only runs when assertions are enabled.
        assert (reader.getFileFormatVersion() >= VERSION_OF_INTRODUCTION);
        // `intervalU` and `intervalV` are inherited fields, set directly here rather than through
        // the superclass read.
        this.intervalU = new BasicAcisInterval(reader);
        this.intervalV = new BasicAcisInterval(reader);
        this.interval = new BasicAcisInterval(reader);
        this.position = reader.readPosition();
        this.orientX = reader.readVector();
        this.orientY = reader.readVector();
        this.orientZ = reader.readVector();
        this.diameter = reader.readDouble();
        this.axis = reader.readVector();
        // The stream order matters: surfaces come before the parameter curves and before the final
        // vector.
        this.surface1 = AcisSurfacePrimitive.read(reader);
        this.surface2 = AcisSurfacePrimitive.read(reader);
        this.paramCurve1.readBasicDataFrom(reader);
        this.paramCurve2.readBasicDataFrom(reader);
        this.unknownVector = reader.readVector();
    }

    @Override
    protected void writeSubSurfaceDataTo(final @NotNull AcisWriter writer) throws AcisException {
        // Throwing before any data is written keeps a partial record out of an older-version
        // stream.
        if (writer.getFileFormatVersion() < VERSION_OF_INTRODUCTION) {
            throw new AcisRuntimeException("Version does not support " + TAG_NAME + "!");
        }
        // Same field order as `readSubSurfaceDataFrom`.
        writer.writeInterval(this.intervalU);
        writer.writeInterval(this.intervalV);
        writer.writeInterval(this.interval);
        writer.writePosition(this.position);
        writer.writeVector(this.orientX);
        writer.writeVector(this.orientY);
        writer.writeVector(this.orientZ);
        writer.writeDouble(diameter);
        writer.writeVector(this.axis);
        AcisSurfacePrimitive.write(writer, this.surface1);
        AcisSurfacePrimitive.write(writer, this.surface2);
        this.paramCurve1.writeBasicDataTo(writer);
        this.paramCurve2.writeBasicDataTo(writer);
        writer.writeVector(this.unknownVector);
    }

    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // The list is built fresh on each call, with a fixed order: the two surfaces first, then
        // the two parameter curves.
        final Collection<NamedReference<AcisPrimitive>> c =
                new LinkedList<>();
        c.add(NamedReference.make("Surface 1", this.surface1));
        c.add(NamedReference.make("Surface 2", this.surface2));
        c.add(NamedReference.make("Parametric Curve 1", this.paramCurve1));
        c.add(NamedReference.make("Parametric Curve 2", this.paramCurve2));
        return c;
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(final int version) {
        // The surfaces and parameter curves are left out here because `getOwnedPrimitives` lists
        // them.
        return super.dumpProperties(version)
                .add("U Interval", this.intervalU)
                .add("V Interval", this.intervalV)
                .add("Interval", this.interval)
                .add("Position", this.position)
                .add("X Orientation", this.orientX)
                .add("Y Orientation", this.orientY)
                .add("Z Orientation", this.orientZ)
                .add("Diameter", this.diameter)
                .add("Axis", this.axis)
                .add("Unknown Vector", this.unknownVector)
                ;
    }
}
