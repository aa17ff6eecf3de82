package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.pcurves.AcisParameterSpaceCurvePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

import java.util.Collection;

/**
 * The parameter space curve.
 */
public class AcisParameterSpaceCurve extends AcisPatternedEntity {
    public static final String TAG_NAME = "pcurve";

    /**
     * A type of 0 means an embedded primitive curve. Any other value means a reference to a
     * separate curve entity.
     */
    private int type;
    @Nullable
    private AcisParameterSpaceCurvePrimitive primitiveCurve;
    @Nullable
    private AcisCurve<?> curve;
    @NotNull
    private Interval interval = Interval.UNBOUND;

    @Override
    @NotNull
    public String getTag(int fileVersion) {
        return TAG_NAME;
    }

    /**
     * Returns the parameter space curve type.
     * 0 means that the actual parameter space curve is a {@link AcisParameterSpaceCurvePrimitive},
     * otherwise {@link #getCurve()} should return an {@link AcisCurve} instance.
     *
     * @return the type of the curve
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the curve primitive if the {@link #getType()} returns 0.
     * If it returns something else, the return value is {@code null}.
     *
     * @return the {@link AcisParameterSpaceCurvePrimitive} or {@code null}
     */
    @Nullable
    public AcisParameterSpaceCurvePrimitive getCurvePrimitive() {
        return primitiveCurve;
    }

    /**
     * Returns the curve if the {@link #getType()} returns a non-zero value.
     * If it returns 0, the return value is {@code null}.
     *
     * @return the {@link AcisCurve} or {@code null}
     */
    @Nullable
    public AcisCurve<?> getCurve() {
        return curve;
    }

    /**
     * Returns the supported interval of the parameter space curve.
     * @return the supported {@link Interval}
     */
    @NotNull
    public Interval getCurveInterval() {
        return interval;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        type = reader.readInt();
        if (type == 0) {
            primitiveCurve = new AcisParameterSpaceCurvePrimitive();
            primitiveCurve.readDataFrom(reader);
        } else {
            // The curve entity is set through a binder. It stays null until that binder has run.
            reader.registerEntityBinder(reader.readIndex(), p -> curve = entityAs(p, AcisCurve.class));
            // The interval is stored only from PARCUR_VERSION on. Older files, and type 0 curves,
            // keep Interval.UNBOUND.
            if (reader.getFileFormatVersion() >= PARCUR_VERSION) {
                interval = new BasicInterval(reader.readDouble(), reader.readDouble());
            }
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeInt(type);
        if (type == 0) {
            // For type 0, readOwnDataFrom always creates the primitive. An instance built any
            // other way must provide it before writing.
            assert primitiveCurve != null;
            primitiveCurve.writeDataTo(writer);
        } else {
            writer.writeIndex(curve);
            // This mirrors the version check in readOwnDataFrom. For older formats the interval is
            // not written.
            if (writer.getFileFormatVersion() >= PARCUR_VERSION) {
                writer.writeDouble(interval.getStart());
                writer.writeDouble(interval.getEnd());
            }
        }
    }

    /**
     * Only an embedded primitive gives a NURBS curve, trimmed to the interval. A referenced curve
     * gives null.
     */
    @Nullable
    public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toNurbsCurve() {
        if (primitiveCurve != null) {
            return primitiveCurve.toNurbsCurve(interval);
        } else {
            return null;
        }
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int setNumber) {
        final NamedPropertyList result = super.dumpProperties(setNumber);
        result.add("Type", type);
        result.add("Curve Interval", interval);
        return result;
    }

    @Override
    @NotNull
    public Collection<AcisEntity> getSubEntities() {
        final Collection<AcisEntity> result = super.getSubEntities();
        // The curve is null for type 0, and also before the binder has run.
        if (curve != null) {
            result.add(curve);
        }
        return result;
    }

    @Override
    @Nullable
    public NamedReference<AcisPrimitive> getPrimitive() {
        return (primitiveCurve != null) ? NamedReference.make("Parameter Space Curve", primitiveCurve) : null;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    //=========================================================================================================================
    // AcisGraphicalEntity interface
    //=========================================================================================================================

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wireframeCollection, @NotNull AcColor palette, @NotNull AcColor defaultColor) {
    }

    /**
     * This and collectWireframes add nothing. The curve is two-dimensional (see toNurbsCurve), so
     * it has no model-space graphics of its own.
     */
    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector graphicsCollector, @NotNull AcColor palette, @NotNull AcColor defaultColor) {
    }

}
