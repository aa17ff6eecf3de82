/*
 * Shared base for ACIS-based surface entities. It holds the U and V isoline counts read from DXF
 * groups 71 and 72, writes the common surface record, and leaves the subclass-specific part to
 * writeSurfaceData. Its nested helpers serve subclasses. MatrixInputHelper builds a 4x4 matrix
 * from sixteen values that arrive one group at a time under a single group code. DraftInfo holds
 * draft angles and distances. AcisEntityReference holds an entity id plus a bit-counted binary
 * blob read across groups 90 and 310. Matrix and binary reads are checked or completed through
 * finish-read resolvers kept in the DxfReadState, so they depend on the reader running those
 * resolvers after the entity's groups.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.geom.Angle;
import de.torrino.trafo.Matrix4X4;
import de.torrino.util.EnumBitMask;

public abstract class AcSurfaceBase<T extends AcSurfaceBase<T>> extends AcAcisBasedEntity<T> {
    public static final String AUTOCAD_CLASS_NAME = "AcDbSurface";

    /**
     * Number of isolines in U and V, stored as given without range checks and written as 16-bit
     * groups 71 and 72.
     */
    private short nrIsoLinesU;
    private short nrIsoLinesV;

    protected AcSurfaceBase(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Copies the isoline counts after the superclass copy; the cast assumes the source is a
     * surface of this hierarchy and otherwise fails with ClassCastException.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> srcRaw, @NotNull CloneContext context) {
        super.deepCopyFrom(srcRaw, context);
        final AcSurfaceBase<?> src = (AcSurfaceBase<?>) srcRaw;

        nrIsoLinesU = src.nrIsoLinesU;
        nrIsoLinesV = src.nrIsoLinesV;
    }

    public short getNrIsoLinesU() {
        return nrIsoLinesU;
    }

    public void setNrIsoLinesU(short nrIsoLinesU) {
        this.nrIsoLinesU = nrIsoLinesU;
    }

    public short getNrIsoLinesV() {
        return nrIsoLinesV;
    }

    public void setNrIsoLinesV(short nrIsoLinesV) {
        this.nrIsoLinesV = nrIsoLinesV;
    }

    /**
     * Handles only the short-valued groups 71 and 72; every other code goes to the superclass so
     * its groups are still read.
     */
    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        switch(code) {
            case 71:
                nrIsoLinesU = value;
                return true;
            case 72:
                nrIsoLinesV = value;
                return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Writes the superclass data, then the AcDbSurface subclass marker with both isoline counts,
     * then the subclass's own data, and the extended entity data last; readers meet the groups in
     * this order.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter wr) throws AcException {
        super.write(wr);

        wr.write(100, AUTOCAD_CLASS_NAME);
        wr.writeInt16(71, nrIsoLinesU);
        wr.writeInt16(72, nrIsoLinesV);

        writeSurfaceData(wr);

        writeEED(wr);
    }

    /**
     * Called from write between the isoline counts and the extended data; implementations write
     * their own subclass marker and groups here.
     */
    protected abstract void writeSurfaceData(@NotNull ExtendedDxfWriter wr) throws AcException;

    /**
     * Requests class registration for every file version.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion fileVersion) {
        return true;
    }

    @Override
    public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CapabilityFlags.FLAGS_4095;
    }

    // ================================================================================================================
    // Stuff for reading transformation matrixes

    protected static class MatrixInputHelper implements Runnable {
        /**
         * Target matrix, filled in place: the nth call to update sets the nth component in the
         * order XX, XY, XZ, XW, YX through WW, so the sixth value (coord 5) goes to YY.
         */
        private final @NotNull Matrix4X4 matrix;
        /**
         * Count of values received so far, from 0 up to 16.
         */
        private int coord;

        protected MatrixInputHelper(@NotNull Matrix4X4 matrix) {
            this.matrix = matrix;
        }

        /**
         * Post-increment picks the slot and advances the count; a seventeenth value reaches the
         * default branch and throws.
         */
        public void update(double value) {
            switch (coord++) {
                case  0: matrix.setXX(value); break;
                case  1: matrix.setXY(value); break;
                case  2: matrix.setXZ(value); break;
                case  3: matrix.setXW(value); break;

                case  4: matrix.setYX(value); break;
                case  5: matrix.setYY(value); break;
                case  6: matrix.setYZ(value); break;
                case  7: matrix.setYW(value); break;

                case  8: matrix.setZX(value); break;
                case  9: matrix.setZY(value); break;
                case 10: matrix.setZZ(value); break;
                case 11: matrix.setZW(value); break;

                case 12: matrix.setWX(value); break;
                case 13: matrix.setWY(value); break;
                case 14: matrix.setWZ(value); break;
                case 15: matrix.setWW(value); break;

                default: throw new AcRuntimeException("err!TooManyMatrixCoordinates");
            }
        }

        /**
         * Run as a finish-read resolver once the entity is read: zero values, which leave the
         * matrix untouched, and exactly sixteen both pass, while a partial matrix such as 9 values
         * throws with that count.
         */
        @Override
        public void run() {
            if (coord != 16 && coord != 0) {
                throw new AcRuntimeException("err!NotEnoughMatrixCoordinates", coord);
            }
        }
    }

    /**
     * Looks up the helper stored for this object under resolverKey. The first value of a matrix
     * creates and registers one, and later values reuse it, so the position counter carries across
     * separate setGroup calls. Distinct keys keep two matrices of the same object apart.
     */
    protected void updateMatrix(@NotNull DxfReadState state, @NotNull String resolverKey, @NotNull Matrix4X4 matrix, double value) {
        MatrixInputHelper helper = (MatrixInputHelper) state.getFinishReadResolver(this, resolverKey);
        if (helper == null) {
            helper = new MatrixInputHelper(matrix);
            state.addFinishReadResolver(this, resolverKey, helper);
        }
        helper.update(value);
    }

    /**
     * Reading assigns values by position, so getComponents must yield them in the XX through WW
     * order that MatrixInputHelper expects if a written matrix is to read back unchanged.
     */
    protected void writeMatrix(@NotNull ExtendedDxfWriter wr, int groupCode, @NotNull Matrix4X4 matrix) throws AcException {
        // all 16 components are written with the same group code
        for (double component : matrix.getComponents()) {
            wr.writeFloat(groupCode, component);
        }
    }

    @Nullable
    public String getAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * The entity counts as unknown unless EARLY_SUPPORT is set.
     */
    @Override
    public boolean isUnknownEntity() {
        return !EARLY_SUPPORT;
    }

    /**
     * With EARLY_SUPPORT set, its absence is rated Substantial instead of Venial.
     */
    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return EARLY_SUPPORT ? MissingSeverity.Substantial : MissingSeverity.Venial;
    }

    // ================================================================================================================
    // Stuff for Draft information

    public static class DraftInfo {
        /**
         * Angles default to zero radians and distances to 0.0.
         */
        @NotNull
        private Angle angle = Angle.ZERO_RADIANS;
        private double startDistance;
        private double endDistance;
        @NotNull
        private Angle twistAngle = Angle.ZERO_RADIANS;

        /**
         * Copies all four values; the Angle references are shared with src, not duplicated.
         */
        public void setFrom(@NotNull DraftInfo src) {
            angle = src.angle;
            startDistance = src.startDistance;
            endDistance = src.endDistance;
            twistAngle = src.twistAngle;
        }

        public @NotNull Angle getAngle() {
            return angle;
        }

        public void setAngle(@NotNull Angle angle) {
            this.angle = angle;
        }

        public double getStartDistance() {
            return startDistance;
        }

        public void setStartDistance(double startDistance) {
            this.startDistance = startDistance;
        }

        public double getEndDistance() {
            return endDistance;
        }

        public void setEndDistance(double endDistance) {
            this.endDistance = endDistance;
        }

        public @NotNull Angle getTwistAngle() {
            return twistAngle;
        }

        public void setTwistAngle(@NotNull Angle twistAngle) {
            this.twistAngle = twistAngle;
        }

        /**
         * Writes four floats under consecutive codes: for a startCode n, the draft angle goes
         * under n, the distances under n+1 and n+2, and the twist under n+3. Angles are written in
         * radians.
         */
        public void write(@NotNull ExtendedDxfWriter wr, int startCode) throws AcException {
            wr.writeFloat(startCode++, angle.radians());
            wr.writeFloat(startCode++, startDistance);
            wr.writeFloat(startCode++, endDistance);
            wr.writeFloat(startCode  , twistAngle.radians());
        }
    }

    // ================================================================================================================
    // Stuff for group 90+310 and 91

    /**
     * Reference to an ACIS entity in the internal binary ACIS format.
     * Used for swept surface paths.
     */
    public static class AcisEntityReference {
        /**
         * -1 until set; prepareDxfRead switches it to Integer.MIN_VALUE so the next group 90 is
         * taken as the id.
         */
        private int entityId = -1;
        /**
         * Number of valid bits in binaryData, whose length is at least (bits+7)/8 bytes; -1 while
         * a DXF read waits for the binary data.
         */
        private int binaryDataBitLength;
        private @NotNull byte[] binaryData = Empty.BYTE_ARRAY;

        public AcisEntityReference() {
        }

        /**
         * Validates and copies the bytes through setBinaryData.
         */
        public AcisEntityReference(int id, int bitLength, byte[] bits) {
            entityId = id;
            setBinaryData(bitLength, bits);
        }

        /**
         * Sets the contents of this object from an existing source.
         * @param src the source object
         */
        public void setFrom(@NotNull AcisEntityReference src) {
            entityId = src.entityId;
            binaryDataBitLength = src.binaryDataBitLength;
            // Cloned so the two references never share a mutable array.
            binaryData = src.binaryData.clone();
        }

        public int getEntityId() {
            return entityId;
        }

        public void setEntityId(int entityId) {
            this.entityId = entityId;
        }

        public int getBinaryDataBitLength() {
            return binaryDataBitLength;
        }

        public @NotNull byte[] getBinaryData() {
            // Returns a clone, so changing the result leaves this reference unchanged.
            return binaryData.clone();
        }

        /**
         * Puts the object into reading mode. The MIN_VALUE id makes the first group 90 the entity
         * id, and the -1 bit length keeps isDxfReadFinished false until the data is stored.
         */
        void prepareDxfRead() {
            entityId = Integer.MIN_VALUE;
            binaryDataBitLength = -1;
        }

        boolean isDxfReadFinished() {
            return binaryDataBitLength >= 0;
        }

        /**
         * The first group 90 after prepareDxfRead is the entity id, and a later one is the bit
         * length. For the bit length, a BINARY_310 resolver is queued with a byte count of
         * (value+7)/8, so 20 bits ask for 3 bytes. When that resolver hands over the data, setData
         * stores it together with the bit length.
         */
        void setGroup90(@NotNull DxfReadInterface source, int value, @NotNull DxfReadState state) {
            if (entityId == Integer.MIN_VALUE) {
                entityId = value;
            } else {
                state.addFinishReadResolver(source, "BINARY_310", new AcFileObject.BinaryDataReader<AcisEntityReference>(this, (value + 7)/8) {
                    @Override
                    protected void setData(@NotNull AcisEntityReference object, byte[] data) {
                        AcisEntityReference.this.binaryDataBitLength = value;
                        object.binaryData = data;
                    }
                });
            }
        }

        /**
         * Writes the id under startCode, then the bit length always under 90, then the data under
         * 310.
         */
        public void write(@NotNull ExtendedDxfWriter wr, int startCode) throws AcException {
            wr.writeInt32(startCode++, entityId);
            wr.writeInt32(90, binaryDataBitLength);
            wr.write(310, binaryData);
        }

        /**
         * Requires enough bytes for the bit count, rounded up: 17 bits need (17+7)/8 = 3 bytes, so
         * a 2-byte array throws IllegalArgumentException and leaves the object unchanged. Accepted
         * arrays are cloned.
         */
        public void setBinaryData(int bitLength, @NotNull byte[] bits) {
            if ((bitLength + 7)/8 > bits.length)
                throw new IllegalArgumentException(String.format("Not enough bytes (%d) to hold %d bits!", bits.length, bitLength));
            binaryDataBitLength = bitLength;
            binaryData = bits.clone();
        }
    }
}
