package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.PointParamMapper;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.ImmutableControlMesh;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Objects;

/**
 * The plane primitive.
 * <p><b><i>Tag name: <code>plane</code></i></b></p>
 * <table border='1'><tr><td><code>
 * <ol style='border-bottom: 2px solid; border-top: 2px solid; margin-bottom: 0; margin-top: 0'>
 * <li>Root point (location vector) of plane</li>
 * <li>Normal vector of plane</li>
 * <li><i>if version&nbsp;&gt;= {@value SURFACE_VERSION}</i></li>
 * <ol>
 * <li>U Direction vector</li>
 * <li>V Direction reversed (<code>forward</code> / <code>reverse</code>)</li>
 * </ol>
 * </ol>
 * </code></td></tr></table>
 * <p><sub><b>Parent</b>: {@link AcisSurfacePrimitive}</sub></p>
 */
public class AcisPlanePrimitive extends AcisSurfacePrimitive {
    /** The name of this primitive. */
    public static final String TAG_NAME = "plane";

    /** The plane root point. */
    private IPoint3D root;
    /** The plane normal direction. */
    private IVector3D normal;
    /** The direction of the U parameter (new in version {@value #SURFACE_VERSION}). */
    private IVector3D uVector;
    /** Flag whether the V parameter direction is reversed (new in version {@value #SURFACE_VERSION}). */
    private boolean reverseV;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    @NotNull
    public String getTag(int version) {
        return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        root = reader.readPosition();
        normal = reader.readVector();
        // Older formats store only the root and normal; the U vector stays null, so the parametric
        // methods here would fail on such a plane.
        if (reader.getFileFormatVersion() >= SURFACE_VERSION) {
            uVector = reader.readVector();
            reverseV = reader.readBool(V_DIRECTION_REVERSED_BOOL);
        } else {
            uVector = null;
            reverseV = false;
        }
        // The fields of the parent are read after the plane fields; the write order must match
        // this.
        super.readDataFrom(reader);
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        writer.writePosition(root);
        writer.writeVector(normal);
        // Writing must skip exactly the fields that reading skips, or the stream goes out of step
        // for older versions.
        if (writer.getFileFormatVersion() >= SURFACE_VERSION) {
            writer.writeVector(uVector);
            writer.writeBool(V_DIRECTION_REVERSED_BOOL, reverseV);
        }
        super.writeDataTo(writer);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int version) {
        NamedPropertyList result = super.dumpProperties(version);
        result.add("Position", root);
        result.add("Normal", normal);
        if (version >= SURFACE_VERSION) {
            result.add("U Vector", uVector);
            result.add("V Direction Reversed?", reverseV);
        }
        return result;
    }

    /**
     * Gets the root point (the position) of this plane.
     *
     * @return the root point
     */
    @NotNull
    public IPoint3D getRoot() {
        return root;
    }

    /**
     * Gets the normal vector of this plane.
     *
     * @return the normal vector
     */
    @NotNull
    public IVector3D getNormal() {
        return normal;
    }

    /**
     * Gets the direction vector of the U parameter of this plane.
     *
     * @return the U parameter vector
     */
    @NotNull
    public IVector3D getUVector() {
        return uVector;
    }

    /**
     * Returns the flag whether the direction of the V parameter of this plane is reversed
     * (i.e. in the opposite direction as "U cross Normal").
     *
     * @return <code>true</code> if the V direction is reversed
     */
    public boolean hasReverseV() {
        return reverseV;
    }

    @Override
    protected PolylineShape getParameterPolygon(@NotNull AcisCoedge forCoEdge) {
        PointParamMapper mapper = getPointParamMapper();
        IPoint3D p1 = forCoEdge.getStartVertex().getPoint().getLocation();
        IPoint3D p2 = forCoEdge.getEndVertex().getPoint().getLocation();
        PolylineShape line = GeometryTool.createPolyline(2);

        line.addVertex(mapper.mapPoint(p1));
        line.addVertex(mapper.mapPoint(p2));
        return line;
    }

    @Override
    public PointParamMapper getPointParamMapper() {
        // The U axis, V axis and normal are all normalized, so the mapper works in unscaled
        // distances and ignores the length of uVector, unlike getToUVTransform() and
        // toNurbsSurface().
        Vector3D uDir = new Vector3D(uVector);
        uDir.normalize();
        Vector3D normalDir = new Vector3D(normal);
        normalDir.normalize();
        // V is normal cross U, so with reverseV false the frame (U, V, normal) is right-handed;
        // reverseV flips V to the opposite side.
        Vector3D vDir = normalDir.cross(uDir);
        vDir.normalize();
        if (reverseV) {
            vDir.scale(-1);
        }

        // Transformation matrix to project onto the plane
        Transformation3D toMap = new Matrix3X3(
                uDir.x, uDir.y, uDir.z,
                vDir.x, vDir.y, vDir.z,
                normalDir.x, normalDir.y, normalDir.z)
                .mult(TrafoUtil.createInverseTranslation3D(root));

        // ... and the inverse matrix to return to world coordinates
        Transformation3D fromMap = TrafoUtil.createTranslation3D(root)
                .mult(new Matrix3X3(
                        uDir.x, vDir.x, normalDir.x,
                        uDir.y, vDir.y, normalDir.y,
                        uDir.z, vDir.z, normalDir.z
                ));

        // toMap and fromMap are inverses only while uDir, vDir and normalDir are orthonormal,
        // which assumes uVector is perpendicular to normal; otherwise a mapped point does not come
        // back to itself.
        return new PointParamMapper() {
            @Override
            public Point2D mapPoint(@NotNull Coordinates3D pointIn3DCoordinates) {
                Point3D mappedPoint = new Point3D(pointIn3DCoordinates);
                toMap.transform(mappedPoint);
                return new Point2D.Double(mappedPoint.x, mappedPoint.y);
            }

            @Override
            @NotNull
            public Point3D mapParametricPoint(double u, double v) {
                Point3D result = new Point3D(u, v, 0);
                fromMap.transform(result);
                return result;
            }

            @Override
            public boolean isRightHandedParametric() {
                // (U, normal x U, normal) is right-handed, so only a reversed V makes it left-handed.
                return !reverseV;
            }
        };
    }

    @Override
    public void translateDirect(double tx, double ty, double tz) {
        root = root.plus(tx, ty, tz);
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
        return NO_CONTAINED_PRIMITIVES;
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
        return NO_REFERENCED_SUB_PRIMITIVES;
    }

    /**
     * Gets the transformation from model coordinates into the UV parameter space of this plane.
     *
     * @return transformation into parameter space
     */
    @NotNull
    public Transformation3D getToUVTransform() {
        // The scaling by 1/uLen makes one unit of U equal to the length of uVector; for example,
        // with a uVector of length 2, a point 4 units along U maps to u = 2.
        double uLen = uVector.length();
        IVector3D uDir = uVector.getNormalized();
        IVector3D normalDir = normal.getNormalized();
        // Crossing in the other order gives the same result as negating V, matching the scale(-1)
        // in getPointParamMapper().
        IVector3D vDir = reverseV ? uDir.cross(normalDir) : normalDir.cross(uDir);
        vDir = vDir.getNormalized();

        // Transformation matrix to project onto the plane
        return Transformation3D.create3x3(uDir.getX(), uDir.getY(), uDir.getZ(),
                                          vDir.getX(), vDir.getY(), vDir.getZ(),
                                          normalDir.getX(), normalDir.getY(), normalDir.getZ()
        ).mult(Transformation3D.createScaling(1.0 / uLen))
         .mult(Transformation3D.createInverseTranslation(root));
    }

    @Override
    @Nullable
    public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull Interval uInterval, @NotNull Interval vInterval) {
        // V is given the same length as uVector, so the patch has square parameter steps; the sign
        // carries reverseV.
        IVector3D vVector = normal.cross(uVector).getNormalized().mult(reverseV ? -uVector.length() : uVector.length());

        // An unbounded interval cannot be turned into a finite patch, so it falls back to [0, 1]
        // in plane parameters.
        if (uInterval.isUnbound()) {
            uInterval = Interval.ZERO_ONE;
        }
        if (vInterval.isUnbound()) {
            vInterval = Interval.ZERO_ONE;
        }

        // We do not check for degeneration.
        IPoint3D p00 = root.plus(uVector.mult(uInterval.getStart())).plus(vVector.mult(vInterval.getStart()));
        IPoint3D p01 = root.plus(uVector.mult(uInterval.getStart())).plus(vVector.mult(vInterval.getEnd()));
        IPoint3D p10 = root.plus(uVector.mult(uInterval.getEnd())).plus(vVector.mult(vInterval.getStart()));
        IPoint3D p11 = root.plus(uVector.mult(uInterval.getEnd())).plus(vVector.mult(vInterval.getEnd()));

        // Degree 1 with 2x2 control points gives a bilinear patch whose own parameters run over
        // [0, 1], whatever the requested intervals were.
        return new ConcreteNurbsSurface<>(new ImmutableControlMesh<>(PointAccess.NON_RATIONAL_3D, 2, p00, p01, p10, p11),
                KnotVector.LINEAR_0_1, KnotVector.LINEAR_0_1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisPlanePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisPlanePrimitive that = (AcisPlanePrimitive)o;
        return reverseV == that.reverseV &&
                Objects.equals(root, that.root) &&
                Objects.equals(normal, that.normal) &&
                Objects.equals(uVector, that.uVector);
    }

    @Override
    public boolean definesSameSurface(@NotNull AcisSurfacePrimitive other) {
        if (this == other) return true;
        if (!(other instanceof AcisPlanePrimitive)) return false;
        if (!super.definesSameSurface(other)) return false;
        AcisPlanePrimitive that = (AcisPlanePrimitive)other;
        return reverseV == that.reverseV &&
                Objects.equals(root, that.root) &&
                Objects.equals(normal, that.normal) &&
                Objects.equals(uVector, that.uVector);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), root, normal, uVector, reverseV);
    }
}
