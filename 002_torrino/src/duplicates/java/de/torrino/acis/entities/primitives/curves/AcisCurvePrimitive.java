package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisReportingException;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function0;
import de.torrino.geom.Accuracy;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Superclass for all possible curve parameterizations in ACIS.</p>
 */
public abstract class AcisCurvePrimitive implements ApproximatableCurve, AcisPrimitive {
    /** Hash containing constructors for all known curve primitives. */
    private static final Map<String, Function0<? extends AcisCurvePrimitive>> CURVE_PRIMITIVE_BY_NAME = new HashMap<>();

    /**
     * Defaults to unbound. Formats before BNDCUR_VERSION never carry an interval.
     */
    private Interval interval = Interval.UNBOUND;

    /**
     * Reads the complete primitive state from a reader.<br/>
     * First reads the basic data, then the interval if the file format supports it.
     * @param reader the reader to use
     */
    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        readBasicDataFrom(reader);

        // The interval is reset on every read, so a re-read of an older format does not keep a
        // previously read interval.
        if (reader.getFileFormatVersion() >= BNDCUR_VERSION) {
            interval = new BasicAcisInterval(reader);
        } else {
            interval = Interval.UNBOUND;
        }
    }


    /**
     * Writes the object to a writer.
     */
    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        writeBasicDataTo(writer);

        // Must mirror the version check in readDataFrom to keep reading and writing symmetric.
        if (writer.getFileFormatVersion() >= BNDCUR_VERSION) {
            BasicAcisInterval.writeInterval(writer, interval);
        }
    }

    /**
     * Hook for subclasses, called before the interval is read. Subclass data therefore precedes
     * the interval in the stream.
     */
    public void readBasicDataFrom(@NotNull AcisReader reader) throws AcisException {
        // Nothing to do
    }

    public void writeBasicDataTo(@NotNull AcisWriter writer) throws AcisException {
        // Nothing to do
    }

    @NotNull
    public Interval getInterval() {
        return interval;
    }

    /**
     * Determines if the curve primitive is defined over a reversed parameter range.
     */
    public boolean isReversed() {
        return false;
    }

    @Override
    public void addToApproximation(@NotNull AcisCurve<?> curve, @Nullable AcisCoedge coedge, @NotNull ApproximatedCurve cur, @NotNull Accuracy accuracy) {
        // Nothing to do.
    }

    /**
     * Converts the curve primitive to a parametric curve.
     * @param interval the base interval
     */
    @Nullable
    public abstract ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve3D(@NotNull Interval interval, boolean reversed);

    @NotNull
    public abstract ExtendedInterval getBasicInterval();

    public boolean isDefinedOnSurface(int surfacePos, @NotNull AcisSurfacePrimitive surface) {
        return false;
    }

    @Override
    public void translateDirect(double dx, double dy, double dz) {
    }

    /**
     * Generates spline-on-surface information for this curve if the curve is
     * defined on either the first or second surface.
     */
    @NotNull
    public AcisSubCurvePrimitive.SplineOnSurface getAssociatedSplineOnSurface(int whichSurf) {
        return AcisSubCurvePrimitive.SplineOnSurface.INVALID;
    }

    /**
     * Reads a single primitive from the given reader.
     * @return the primitive read
     * @throws AcisException if something goes wrong, e.g. the primitive type is not supported
     */
    public static @NotNull AcisCurvePrimitive read(@NotNull AcisReader reader) throws AcisException {
        final String tagName = reader.readKeyword();

        final Function0<? extends AcisCurvePrimitive> constructor;
        // Check if the primitive factory is already initialized...
        synchronized (CURVE_PRIMITIVE_BY_NAME) {
            if (CURVE_PRIMITIVE_BY_NAME.isEmpty()) {
                // No, so lets do it!
                CURVE_PRIMITIVE_BY_NAME.put("null_curve", () -> AcisNullCurvePrimitive.NULL_CURVE);
                CURVE_PRIMITIVE_BY_NAME.put("ellipse", AcisEllipsePrimitive::new);
                CURVE_PRIMITIVE_BY_NAME.put("straight", AcisStraightPrimitive::new);
                CURVE_PRIMITIVE_BY_NAME.put("intcurve", AcisInterpolatedCurvePrimitive::new);
            }

            constructor = CURVE_PRIMITIVE_BY_NAME.get(tagName);
        }

        // An unknown tag fails after only the keyword has been consumed.
        if (constructor == null) {
            throw new AcisReportingException(AcisReportingException.ProblemType.UnsupportedCurvePrimitive, tagName);
        }
        final AcisCurvePrimitive theCurve = constructor.apply();
        theCurve.readDataFrom(reader);

        return theCurve;
    }

    public static void write(@NotNull AcisWriter writer, @NotNull AcisCurvePrimitive curve) throws AcisException {
        // The tag depends on the writer's format version and must be one that read recognizes.
        writer.writeKeyword(curve.getTag(writer.getFileFormatVersion()));
        curve.writeDataTo(writer);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int fileFormatVersion) {
        final NamedPropertyList theList = new NamedPropertyList(getClass(), "Primitive");

        theList.add("Tag", getTag(fileFormatVersion));

        // The interval is only listed for formats that actually store it.
        if (fileFormatVersion >= BNDCUR_VERSION) {
            theList.add("Interval", interval);
        }

        return theList;
    }
}
