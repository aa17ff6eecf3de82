/*
 * Reads and writes a net spline sub-surface record in a fixed order: the net curves in v
 * direction, then those in u direction, then a u-by-v grid of corner parameter pairs. From
 * VERSION_21200 it adds a parameter array, an int and one normal per corner, and from
 * NET_LAW_VERSION four laws, before the superclass's basic sub-surface data.
 * readSubSurfaceDataFrom and writeSubSurfaceDataTo must stay field-for-field mirrors, and writing
 * takes its counts from the lists that reading filled. getOwnedSubObjects exposes curves, corners
 * and non-null laws under generated names, and equals and hashCode cover every stored field.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisNetCurve;
import de.torrino.acis.entities.primitives.curves.AcisNetCurveInVDirection;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A {@link AcisSurfacePrimitive}: Net spline surface.
 */
public class AcisNetSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    /** Tag name. */
    public static final String TAG_NAME = "net_spl_sur";
    /** Old tag name. */
    public static final String OLD_TAG_NAME = "netsur";

    /**
     * Read and written before the u-direction curves; its size is the length of each inner
     * cornerData array.
     */
    private List<AcisNetCurveInVDirection> curvesInVDirection;
    private List<AcisNetCurve> curvesInUDirection;

    // The 'cornerData' array is indexed [u][v]...
    private CornerData[][] cornerData;

    /**
     * Holds 2*min(uCount, vCount) doubles when read from VERSION_21200 on, and is written back
     * whole, so its length decides how many values land in the file.
     */
    private double[] unknownParameters;
    private int unknown;
    /**
     * The four laws are only read from NET_LAW_VERSION on and otherwise stay null;
     * getOwnedSubObjects adds only the non-null ones.
     */
    private AcisLaw law1;
    private AcisLaw law2;
    private AcisLaw law3;
    private AcisLaw law4;

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader) {
        return DEFAULT_DATA_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    @NotNull
    public String getTag(int version) {
        return TAG_NAME;
    }

    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        // No B-Spline-Curve values here, but:
        // - int
        //   - n curves in v direction...
        final int numberOfVCurves = reader.readInt();
        // A fresh list on every read, so reading again replaces earlier curves instead of
        // appending to them.
        curvesInVDirection = new ArrayList<>();
        for (int i = 0; i < numberOfVCurves; ++i) {
            final AcisNetCurveInVDirection curve = new AcisNetCurveInVDirection();
            curve.readDataFrom(reader);
            curvesInVDirection.add(curve);
        }

        //   - n curves in u direction...
        final int numberOfUCurves = reader.readInt();
        curvesInUDirection = new ArrayList<>();
        for (int i = 0; i < numberOfUCurves; ++i) {
            final AcisNetCurve curve = new AcisNetCurve();
            curve.readDataFrom(reader);
            curvesInUDirection.add(curve);
        }

        //   - for each curve in u direction...
        //     - for each curve in v direction...
        //       - double
        cornerData = new CornerData[curvesInUDirection.size()][];
        // The outer index is u and the inner is v, and each corner takes two doubles, s then t,
        // since Java evaluates constructor arguments left to right. Example: 2 u curves and 3 v
        // curves give 6 corners and 12 doubles, read as [0][0], [0][1], [0][2], [1][0] and so on.
        for (int i = 0; i < numberOfUCurves; ++i) {
            cornerData[i] = new CornerData[curvesInVDirection.size()];
            for (int j = 0; j < numberOfVCurves; ++j) {
                cornerData[i][j] = new CornerData(reader.readDouble(), reader.readDouble());
            }
        }
        if (reader.getFileFormatVersion() >= VERSION_21200) {
            // Example: 2 u curves and 3 v curves give n = 2*min(2, 3) = 4 doubles.
            final int n = 2*Math.min(curvesInUDirection.size(), curvesInVDirection.size());
            unknownParameters = new double[n];
            for (int i = 0 ; i < n ; ++i) {
                unknownParameters[i] = reader.readDouble();
            }
            unknown = reader.readInt();

            // Normals go into the CornerData objects made above, in the same u-major order, so the
            // corner loop must run first or these references would be null.
            for (int i = 0; i < numberOfUCurves; ++i) {
                for (int j = 0; j < numberOfVCurves; ++j) {
                    cornerData[i][j].normal = reader.readVector();
                }
            }
        }
        if (reader.getFileFormatVersion() >= NET_LAW_VERSION) {
            //     - law
            law1 = new AcisLaw(reader);
            law2 = new AcisLaw(reader);
            law3 = new AcisLaw(reader);
            //   - law
            law4 = new AcisLaw(reader);
        }
        //   - double? or int?
        super.readBasicSubSurfaceData(reader);
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        // Counts are taken from the lists rather than stored, so cornerData must be sized uCount
        // by vCount to match them.
        final int numberOfUCurves = curvesInUDirection.size();
        final int numberOfVCurves = curvesInVDirection.size();

        // No B-Spline-Curve values here, but:
        // - int
        writer.writeInt(numberOfVCurves);
        //   - n curves in v direction...
        for (AcisNetCurveInVDirection c : curvesInVDirection) {
            c.writeDataTo(writer);
        }

        //   - n curves in u direction...
        writer.writeInt(numberOfUCurves);
        for (AcisNetCurve c : curvesInUDirection) {
            c.writeDataTo(writer);
        }

        //   - for each curve in u direction...
        //     - for each curve in v direction...
        //       - double
        //         - Curve in u direction value
        //       - double
        //         - Curve in v direction value
        for (int i = 0; i < numberOfUCurves; ++i) {
            for (int j = 0; j < numberOfVCurves; ++j) {
                final CornerData cd = cornerData[i][j];
                writer.writeDouble(cd.s);
                writer.writeDouble(cd.t);
            }
        }
        if (writer.getFileFormatVersion() >= VERSION_21200) {
            // Written as the array stands, while reading expects exactly 2*min(uCount, vCount)
            // values, so this length must stay in step with the curve counts.
            writer.writeDoubles(unknownParameters);
            writer.writeInt(unknown);

            for (int i = 0; i < numberOfUCurves; ++i) {
                for (int j = 0; j < numberOfVCurves; ++j) {
                    writer.writeVector(cornerData[i][j].normal);
                }
            }
        }
        // The laws are written in the same order as they are read: 1, 2, 3, 4.
        if (writer.getFileFormatVersion() >= NET_LAW_VERSION) {
            law1.writeDataTo(writer);
            law2.writeDataTo(writer);
            law3.writeDataTo(writer);
            law4.writeDataTo(writer);
        }
        //   - double? or int?
        //   - bitfield
        super.writeBasicSubSurfaceData(writer);
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // A new empty list on each call; this surface reports its contents as sub-objects instead.
        return new LinkedList<>();
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        // Starts from the superclass's collection and appends to it.
        final Collection<NamedReference<AcisSubObject>> result = super.getOwnedSubObjects();
        // Curve names are numbered from 1, and the counter is reset before the v curves.
        int i = 0;
        for (AcisNetCurve curve : curvesInUDirection) {
            result.add(NamedReference.make(String.format("Curve in U Direction %d", ++i), curve));
        }
        i = 0;
        for (AcisNetCurve curve : curvesInVDirection) {
            result.add(NamedReference.make(String.format("Curve in V Direction %d", ++i), curve));
        }
        // Corner names use the zero-based grid indices, so "Corner 1 2" is cornerData[1][2].
        for (int u = 0; u < cornerData.length; u++) {
            for (int v = 0 ; v < cornerData[u].length ; ++v) {
                result.add(NamedReference.make(String.format("Corner %d %d", u, v), cornerData[u][v]));
            }
        }
        if (law1 != null) {
            result.add(NamedReference.make("Law 1", law1));
        }
        if (law2 != null) {
            result.add(NamedReference.make("Law 2", law2));
        }
        if (law3 != null) {
            result.add(NamedReference.make("Law 3", law3));
        }
        if (law4 != null) {
            result.add(NamedReference.make("Law 4", law4));
        }
        return result;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int version) {
        final NamedPropertyList result = super.dumpProperties(version);
        // Shown only for versions that carry these values in the file, matching the VERSION_21200
        // test in reading and writing.
        if (version >= VERSION_21200) {
            result.add("Unknown Parameters", Arrays.toString(unknownParameters));
            result.add("Unknown", unknown);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AcisNetSplineSubSurfacePrimitive)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        AcisNetSplineSubSurfacePrimitive that = (AcisNetSplineSubSurfacePrimitive) o;
        return unknown == that.unknown &&
                Objects.equals(curvesInVDirection, that.curvesInVDirection) &&
                Objects.equals(curvesInUDirection, that.curvesInUDirection) &&
                Arrays.equals(cornerData, that.cornerData) &&
                Arrays.equals(unknownParameters, that.unknownParameters) &&
                Objects.equals(law1, that.law1) &&
                Objects.equals(law2, that.law2) &&
                Objects.equals(law3, that.law3) &&
                Objects.equals(law4, that.law4);
    }

    @Override
    public int hashCode() {
        // The arrays are hashed apart from Objects.hash because Objects.hash would use the array
        // references, and equals compares them with Arrays.equals.
        int result = Objects.hash(super.hashCode(), curvesInVDirection, curvesInUDirection, unknown, law1, law2, law3, law4);
        result = 31 * result + Arrays.hashCode(cornerData);
        result = 31 * result + Arrays.hashCode(unknownParameters);
        return result;
    }

    /**
     * Data stored at the corners.
     */
    public static class CornerData implements AcisSubObject {
        private final double s;
        private final double t;
        private IVector3D normal;

        public CornerData(double s, double t) {
            this.s = s;
            this.t = t;
        }

        @NotNull
        @Override
        public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
            return NO_OWNED_PRIMITIVES;
        }

        @NotNull
        @Override
        public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
            return NO_OWNED_SUB_OBJECTS;
        }

        @NotNull
        @Override
        public NamedPropertyList dumpProperties(int version) {
            // Lists s, t and the normal under the placeholder name "<corner-data>"; the normal may
            // be null for older files.
            return new NamedPropertyList(getClass(), "<corner-data>")
                    .add("S Parameter", s)
                    .add("T parameter", t)
                    .add("Normal", normal)
                    ;
        }
    }

}
