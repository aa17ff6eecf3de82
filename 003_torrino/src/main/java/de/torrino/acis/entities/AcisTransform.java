package de.torrino.acis.entities;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisBooleanEnum;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Transformation3D;

/**
 * Represents the transform entity type.
 * Defines an affine transformation, read as four vectors plus a scaling factor.
 * <p />
 * The information is stored in a Matrix4X3, i.e. a matrix where the 4th column of the corresponding
 * Matrix4X4 is known to be [0, 0, 0, 1].
 */
public class AcisTransform extends AcisEntity {
    public static final String TAG_NAME = "transform";

    private static final AcisBooleanEnum ROTATE_BOOL = new BasicAcisBooleanEnum("no_rotate", "rotate");
    private static final AcisBooleanEnum REFLECT_BOOL = new BasicAcisBooleanEnum("no_reflect", "reflect");
    private static final AcisBooleanEnum SHEAR_BOOL = new BasicAcisBooleanEnum("no_shear", "shear");

    @NotNull
    private final Data data = new Data();

    public AcisTransform(@NotNull AcisFile file) {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // Read the transformation matrix
        data.readDataFrom(reader);
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        // Write the transformation matrix
        data.writeDataTo(writer);
    }

    public Transformation3D getTransformation() {
        return data.getTransformation();
    }

    @Override
    @NotNull
    public String getTag(final int fileVersion) {
        return TAG_NAME;
    }

    /**
     * The rotate, reflect and shear flags keep their read values.
     */
    public void translate(final double dx, final double dy, final double dz) {
        data.translate(dx, dy, dz);
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(final int fileVersion) {
        final NamedPropertyList result = super.dumpProperties(fileVersion);
        data.dumpTo(result);
        return result;
    }

    /**
     * Holds the matrix with the scaling folded into its 3x3 part, plus the rotate, reflect and
     * shear flags.
     */
    public static class Data {
        private final Matrix4X3 transformation = new Matrix4X3();
        /**
         * This is 1.0 until read, so dividing the diagonal on write leaves an unread matrix
         * unchanged.
         */
        private double scaling = 1.0;
        private boolean hasRotation;
        private boolean hasReflection;
        private boolean hasShearing;

        /**
         * Reads the X, Y and Z axis vectors and the translation as matrix columns, then the
         * scaling, then the three flags in rotate, reflect, shear order. The scaling is multiplied
         * into every entry of the 3x3 part. For example, an X axis of (1, 0, 0) with
         * scaling 2 gives XX = 2 and YX = ZX = 0.
         */
        public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
            // Read the transformation matrix
            final IVector3D vX = reader.readVector();
            final IVector3D vY = reader.readVector();
            final IVector3D vZ = reader.readVector();
            final IVector3D vT = reader.readVector();
            scaling = reader.readDouble();
            transformation.setXX(vX.getX() * scaling);
            transformation.setXY(vY.getX() * scaling);
            transformation.setXZ(vZ.getX() * scaling);
            transformation.setXW(vT.getX());
            transformation.setYX(vX.getY() * scaling);
            transformation.setYY(vY.getY() * scaling);
            transformation.setYZ(vZ.getY() * scaling);
            transformation.setYW(vT.getY());
            transformation.setZX(vX.getZ() * scaling);
            transformation.setZY(vY.getZ() * scaling);
            transformation.setZZ(vZ.getZ() * scaling);
            transformation.setZW(vT.getZ());
            hasRotation = reader.readBool(ROTATE_BOOL);
            hasReflection = reader.readBool(REFLECT_BOOL);
            hasShearing = reader.readBool(SHEAR_BOOL);
        }

        /**
         * Reverses readDataFrom: the 3x3 part is divided by the scaling. For example, XX = 2 with
         * scaling 2 writes 1 again. The
         * field order must stay identical to the read order.
         */
        public void writeDataTo(@NotNull final AcisWriter writer) {
            writer.writeVector(new ImmutableVector3D(
                    transformation.getXX() / scaling,
                    transformation.getYX() / scaling,
                    transformation.getZX() / scaling));
            writer.writeVector(new ImmutableVector3D(
                    transformation.getXY() / scaling,
                    transformation.getYY() / scaling,
                    transformation.getZY() / scaling));
            writer.writeVector(new ImmutableVector3D(
                    transformation.getXZ() / scaling,
                    transformation.getYZ() / scaling,
                    transformation.getZZ() / scaling));
            writer.writeVector(new ImmutableVector3D(
                    transformation.getXW(),
                    transformation.getYW(),
                    transformation.getZW()));
            writer.writeDouble(scaling);
            writer.writeBool(ROTATE_BOOL, hasRotation);
            writer.writeBool(REFLECT_BOOL, hasReflection);
            writer.writeBool(SHEAR_BOOL, hasShearing);
        }

        @NotNull
        public Transformation3D getTransformation() {
            return transformation.getCopy();
        }

        /**
         * Changes only the matrix. The scaling and the flags are untouched, so a later write still
         * divides the same 3x3 part.
         */
        void translate(final double dx, final double dy, final double dz) {
            transformation.translateLeft(dx, dy, dz);
        }

        public void dumpTo(@NotNull final NamedPropertyList properties) {
            properties.add("Transformation", transformation);
            properties.add("Scaling", scaling);
            properties.add("Has Rotation?", hasRotation);
            properties.add("Has Reflecton?", hasReflection);
            properties.add("Has Shearing?", hasShearing);
        }
    }
}
