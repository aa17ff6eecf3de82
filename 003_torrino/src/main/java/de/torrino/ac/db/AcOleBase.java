package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Consumer;

/**
 * Base class for entities holding an embedded OLE object.
 * <p>
 * The OLE data starts with a 128 byte header holding the four corners of the frame (upper left,
 * upper right, lower right, lower left; each three little-endian doubles starting at byte 2),
 * followed by the OLE compound document.
 */
public abstract class AcOleBase<T extends AcOleBase<T>> extends AcEntity<T> {
    /**
     * Length of the data header holding the frame corners.
     */
    private static final int HEADER_LENGTH = 128;
    /**
     * Each corner is three 8-byte doubles, 24 bytes, so the corners follow at 2, 26, 50 and 74.
     * The last one ends at byte 98, inside the 128 byte header.
     */
    private static final int OFFSET_UPPER_LEFT = 2;
    private static final int OFFSET_UPPER_RIGHT = 26;
    private static final int OFFSET_LOWER_RIGHT = 50;
    private static final int OFFSET_LOWER_LEFT = 74;

    /**
     * Read from and written as group 70.
     */
    private short oleVersion;
    @NotNull
    private String application = "";
    @NotNull
    private byte[] data = new byte[0];

    protected AcOleBase(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        final AcOleBase<?> ole = (AcOleBase<?>) source;
        oleVersion = ole.oleVersion;
        application = ole.application;
        // The array is cloned so that copy and source never share corner bytes. The application
        // string is immutable and can be shared.
        data = ole.data.clone();
    }

    void setOleVersion(short oleVersion) {
        this.oleVersion = oleVersion;
    }

    /**
     * Stores the array as given, without a copy. Later changes to it change the corners.
     */
    void setData(@NotNull byte[] data) {
        this.data = data;
    }

    public short getOleVersion() {
        return oleVersion;
    }

    /**
     * @return the OLE data, header included
     */
    @NotNull
    public byte[] getData() {
        // Returns the internal array itself, not a copy.
        return data;
    }

    /**
     * @return the name of the application which created the embedded document
     */
    @NotNull
    public String getApplication() {
        return application;
    }

    /**
     * @return {@code true} if the data holds the header with the frame corners
     */
    public boolean hasInternalData() {
        // Shorter data, including the empty default, counts as having no header.
        return data.length >= HEADER_LENGTH;
    }

    @NotNull
    public IPoint3D getUpperLeft() {
        return readPoint(OFFSET_UPPER_LEFT);
    }

    @NotNull
    public IPoint3D getUpperRight() {
        return readPoint(OFFSET_UPPER_RIGHT);
    }

    @NotNull
    public IPoint3D getLowerRight() {
        return readPoint(OFFSET_LOWER_RIGHT);
    }

    @NotNull
    public IPoint3D getLowerLeft() {
        return readPoint(OFFSET_LOWER_LEFT);
    }

    /**
     * Reads a corner from the header; without header the corner is NaN.
     */
    @NotNull
    private IPoint3D readPoint(int offset) {
        // Without this check, getDouble would throw on data shorter than the header.
        if (!hasInternalData()) {
            return new ImmutablePoint3D(Double.NaN, Double.NaN, Double.NaN);
        }
        // wrap shares the array without copying. The order must be set because a ByteBuffer is
        // big-endian by default.
        final ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new ImmutablePoint3D(buffer.getDouble(offset), buffer.getDouble(offset + 8), buffer.getDouble(offset + 16));
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        if (groupCode == 70) {
            oleVersion = value;
            return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
        // Group 90 must come before the 310 groups. The collected bytes only replace data through
        // setData once reading finishes.
        if (groupCode == 90) {
            // the data itself follows in 310 groups
            readState.addFinishReadResolver(this, BINARY_COLLECTOR_KEY, new OleDataReadHandler(this, value));
            return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 1:
                // The value is not stored. write always emits "OLE", so a different value is only
                // warned about.
                if (!"OLE".equals(value)) {
                    Debug.warn("Expecting %0, but got %1", "OLE", value);
                }
                return true;
            case 3:
                application = value;
                return true;
            default:
                return super.setGroup(groupCode, value, readState);
        }
    }

    /**
     * Writes the data which repeats parts of the OLE header.
     *
     * @param out the writer
     * @throws AcException on write errors
     */
    protected abstract void writeRedundantData(@NotNull ExtendedDxfWriter out) throws AcException;

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        // Group order: preamble, 70, the subclass groups, 90 and 310, then 1. Group 90 precedes
        // 310 because reading registers the collector on 90.
        writePreamble(out, false);
        out.writeInt16(70, oleVersion);
        writeRedundantData(out);
        // Empty data writes neither 90 nor 310, so reading it back leaves data empty.
        if (data.length > 0) {
            out.writeInt32(90, data.length);
            out.write(310, data);
        }
        out.write(1, "OLE");
        writeEEDAndUnknownEmbeddedObjects(out);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean complete) {
        // Without a header the bounds stay unchanged. Each corner is transformed on its own, so
        // rotated frames are covered.
        if (hasInternalData()) {
            bounds.add(trafo.mult(getUpperLeft()));
            bounds.add(trafo.mult(getUpperRight()));
            bounds.add(trafo.mult(getLowerRight()));
            bounds.add(trafo.mult(getLowerLeft()));
        }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // The position is kept inside the OLE data only.
        throw new AcException("err!NoTranslation", getEntityType());
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        // These group codes match those used by setGroup and write.
        collector.accept(ObjectPropertyInfo.get("infOLEversion", oleVersion, 70));
        collector.accept(ObjectPropertyInfo.get("infOLEapplication", application, 3));
        collector.accept(ObjectPropertyInfo.get("infOLEdataLength", data.length, 90));
    }

    /**
     * Collects the bytes announced by group 90 and hands them to the entity through setData.
     */
    private static class OleDataReadHandler extends AcFileObject.BinaryDataReader<AcOleBase<?>> {
        OleDataReadHandler(@NotNull AcOleBase<?> ole, int dataLength) {
            super(ole, dataLength);
        }

        @Override
        protected void setData(@NotNull AcOleBase<?> ole, byte[] data) {
            ole.setData(data);
        }
    }
}
