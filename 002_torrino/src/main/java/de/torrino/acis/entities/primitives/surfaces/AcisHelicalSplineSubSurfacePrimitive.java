/*
 * Reads and writes the ACIS helix_spl_line sub-surface, which is accepted only for format versions
 * at or after its introduction version. readSubSurfaceDataFrom and writeSubSurfaceDataTo walk the
 * same fixed field sequence: the inherited U and V intervals, an own interval, a placement frame,
 * diameter and axis, two referenced surfaces, two 2D parameter curves and a trailing vector. The
 * surfaces and parameter curves are reported as owned primitives so callers can traverse into
 * them, while the scalar and vector fields appear in dumpProperties.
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
import de.torrino.generics.Primitives;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * ACIS {@code helix_spl_line} sub-surface object.
 * Supported only in R212 or newer.
 */
public class AcisHelicalSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    public static final String TAG_NAME = "helix_spl_line";
    /**
     * Read and write compare the file format version against this value, and getDefaultDataVersion
     * returns it.
     */
    public static final int VERSION_OF_INTRODUCTION = AcisTool.PORTMANTEAU(212, 0);

    private BasicAcisInterval interval;
    private IPoint3D position;
    private IVector3D orientX;
    private IVector3D orientY;
    private IVector3D orientZ;
    private double diameter;
    private IVector3D axis;
    // reference to surfaces
    private AcisSurfacePrimitive surface1;
    private AcisSurfacePrimitive surface2;
    // own 2D param curves
    private AcisSpline2DCurvePrimitive paramCurve1 = new AcisSpline2DCurvePrimitive();
    private AcisSpline2DCurvePrimitive paramCurve2 = new AcisSpline2DCurvePrimitive();
    /**
     * Read and written after the parameter curves, so it must stay last in both sequences.
     */
    private IVector3D unknownVector;

    @Override
    public int getDefaultDataVersion(@NotNull final AcisReader acisReader) {
        // only exists for versions >= 212
        return VERSION_OF_INTRODUCTION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return false;
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readSubSurfaceDataFrom(@NotNull final AcisReader reader) throws AcisException {
        // Reading is only checked by assertion, so with assertions disabled an older file is
        // parsed with this layout anyway; writing instead throws.
        assert reader.getFileFormatVersion() >= VERSION_OF_INTRODUCTION;
        // The order below must match writeSubSurfaceDataTo exactly, since the stream carries no
        // field names.
        intervalU = new BasicAcisInterval(reader);
        intervalV = new BasicAcisInterval(reader);
        interval = new BasicAcisInterval(reader);
        position = reader.readPosition();
        orientX = reader.readVector();
        orientY = reader.readVector();
        orientZ = reader.readVector();
        diameter = reader.readDouble();
        axis = reader.readVector();
        // Each referenced surface is read as a complete surface primitive through the static
        // factory, so the nested data is consumed before the next field.
        surface1 = AcisSurfacePrimitive.read(reader);
        surface2 = AcisSurfacePrimitive.read(reader);
        paramCurve1.readBasicDataFrom(reader);
        paramCurve2.readBasicDataFrom(reader);
        unknownVector = reader.readVector();
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull final AcisWriter writer) throws AcisException {
        // Older versions cannot represent this sub-surface, so the write fails with a runtime
        // exception rather than emitting a partial record.
        if (writer.getFileFormatVersion() >= VERSION_OF_INTRODUCTION) {
            writer.writeInterval(intervalU);
            writer.writeInterval(intervalV);
            writer.writeInterval(interval);
            writer.writePosition(position);
            writer.writeVector(orientX);
            writer.writeVector(orientY);
            writer.writeVector(orientZ);
            writer.writeDouble(diameter);
            writer.writeVector(axis);
            AcisSurfacePrimitive.write(writer, surface1);
            AcisSurfacePrimitive.write(writer, surface2);
            paramCurve1.writeBasicDataTo(writer);
            paramCurve2.writeBasicDataTo(writer);
            writer.writeVector(unknownVector);
        } else {
            throw new AcisRuntimeException("Version does not support helix_spl_line!");
        }
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // A fresh list is built on each call, so callers may modify it without affecting this
        // object.
        final Collection<NamedReference<AcisPrimitive>> ownedPrimitives = new LinkedList<>();
        ownedPrimitives.add(NamedReference.make("Surface 1", surface1));
        ownedPrimitives.add(NamedReference.make("Surface 2", surface2));
        ownedPrimitives.add(NamedReference.make("Parametric Curve 1", paramCurve1));
        ownedPrimitives.add(NamedReference.make("Parametric Curve 2", paramCurve2));
        return ownedPrimitives;
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(final int formatVersion) {
        // Surfaces and parameter curves are not listed here because getOwnedPrimitives exposes
        // them.
        return super.dumpProperties(formatVersion)
            .add("U Interval", intervalU)
            .add("V Interval", intervalV)
            .add("Interval", interval)
            .add("Position", position)
            .add("X Orientation", orientX)
            .add("Y Orientation", orientY)
            .add("Z Orientation", orientZ)
            .add("Diameter", diameter)
            .add("Axis", axis)
            .add("Unknown Vector", unknownVector)
            ;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisHelicalSplineSubSurfacePrimitive)) return false;
        if (!super.equals(o)) return false;
        final AcisHelicalSplineSubSurfacePrimitive that = (AcisHelicalSplineSubSurfacePrimitive) o;
        // The diameter is compared with Primitives.areEqual and hashed through Primitives.boxed,
        // keeping the double handling in one helper for both methods.
        return Primitives.areEqual(that.diameter, diameter) &&
            Objects.equals(interval, that.interval) &&
            Objects.equals(position, that.position) &&
            Objects.equals(orientX, that.orientX) &&
            Objects.equals(orientY, that.orientY) &&
            Objects.equals(orientZ, that.orientZ) &&
            Objects.equals(axis, that.axis) &&
            Objects.equals(surface1, that.surface1) &&
            Objects.equals(surface2, that.surface2) &&
            Objects.equals(paramCurve1, that.paramCurve1) &&
            Objects.equals(paramCurve2, that.paramCurve2) &&
            Objects.equals(unknownVector, that.unknownVector);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), interval, position, orientX, orientY, orientZ, Primitives.boxed(diameter), axis, surface1, surface2, paramCurve1, paramCurve2, unknownVector);
    }
}
