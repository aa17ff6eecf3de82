/*
 * Collects the raw bytes of a THUMBNAILIMAGE section from DXF groups, writes them back, and can
 * decode them into an indexed-colour image. read appends each group 310 chunk into data at
 * position index, in a buffer sized by an earlier group 90, and finishRead then trims the buffer
 * to the bytes actually received. dataToImage reads a header of ten little-endian ints, then a
 * 256-entry colour table, then one byte per pixel, with rows stored from bottom to top.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

/**
 * Handler for a <code>THUMBNAILIMAGE</code> section.
 */
public class AcThumbNailImage extends AcSection {

    /**
     * When the dxf.thumbnail.debug parameter is true, dataToImage prints the ten header ints to
     * standard output.
     */
    private static final boolean DEBUG = Utility.getBooleanParameter("dxf.thumbnail.debug", false);

    private static final int BYTES_PER_LINE = 127;

    /**
     * The name for this section
     */
    public static final String SECTION_NAME = "THUMBNAILIMAGE";

    /**
     * Buffer for the section bytes. During reading only the first index bytes are filled, and the
     * buffer may be longer than that until finishRead trims it.
     */
    private byte[] data;
    /**
     * Number of bytes copied into data so far by read, which is also the write offset for the next
     * group 310 chunk.
     */
    private int index = 0;

    AcThumbNailImage(@NotNull Drawing drawing) {
        super(drawing, SECTION_NAME);
    }

    @Override
    void finishRead() {
        super.finishRead();
        // Nothing is trimmed when no data was read or the buffer is exactly full. For example, a
        // group 90 size of 5000 with 4800 bytes received leaves a 4800-byte array.
        if (data == null || index >= data.length) return;
        byte[] newData = new byte[index];
        System.arraycopy(data, 0, newData, 0, index);
        data = newData;
    }

    @Override
    void read(@NotNull DxfGroupAccess source) throws AcException {
        // Groups are consumed until a group 0 arrives. Only ENDSEC ends the section normally; any
        // other group 0 content raises an AcException.
        for (; ; ) {
            DxfGroup group = source.readGroup();
            switch (group.getCode()) {
                case 90:
                    // Only the first group 90 sets the buffer size. Later ones are reported and
                    // ignored, so bytes already copied are kept.
                    if (data != null) {
                        Debug.error("Group 90 appearing too late in THUMBNAILIMAGE line %0!", String.valueOf(source.getLineNr()));
                    } else {
                        final int size = source.valToInt32();
                        // A negative size is reported and leaves data null, so the next group 310
                        // takes the missing-size path.
                        if (size < 0) {
                            Debug.error("Invalid size %0 in group 90 of THUMBNAILIMAGE line %1!", String.valueOf(size), String.valueOf(source.getLineNr()));
                        } else {
                            data = new byte[size];
                        }
                    }
                    break;
                case 310:
                    byte[] part = source.valToByteArray();
                    if (data == null) {
                        Debug.error("Missing group 90 in THUMBNAILIMAGE line %0!", String.valueOf(source.getLineNr()));
                        // Without a declared size the buffer starts at twice the first chunk, e.g.
                        // 254 bytes for a 127-byte chunk.
                        data = new byte[2 * part.length];
                    }
                    // Growth doubles the larger of the current buffer and the chunk, and only the
                    // filled prefix is copied. For example, a 100-byte buffer holding 90 bytes
                    // that receives a 127-byte chunk becomes 254 bytes.
                    if (index + part.length > data.length) {
                        Debug.error("Byte array too short in THUMBNAILIMAGE line %0!", String.valueOf(source.getLineNr()));
                        byte[] newData = new byte[2 * Math.max(data.length, part.length)];
                        System.arraycopy(data, 0, newData, 0, index);
                        data = newData;
                    }
                    System.arraycopy(part, 0, data, index, part.length);
                    index += part.length;
                    break;
                case 0:
                    if ("ENDSEC".equals(group.getContentAsString())) {
                        return;
                    }
                    throw new AcException("err!InThumbNailImage", group.getContentAsString(), source.getLineNr());
                default:
                    Debug.error("Unexpected group with code %0 in THUMBNAILIMAGE line %1", String.valueOf(group.getCode()), String.valueOf(source.getLineNr()));
                    break;
            }
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        // A section without data is left out of the output entirely.
        if (data == null) return;
        writePreamble(out);
        // The size written in group 90 is the full array length, so after finishRead it matches
        // the bytes written in group 310.
        out.writeInt32(90, data.length);
        out.write(310, data);
        writeEndsec(out);
    }

    @Override
    @NotNull
    AcSection createBasicClone(@NotNull Drawing targetDrawing, @NotNull CloneContext context) {
        return new AcThumbNailImage(targetDrawing);
    }

    @Override
    void deepCopyFrom(@NotNull AcSection source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        AcThumbNailImage other = (AcThumbNailImage) source;
        if (other.data != null) {
            // The bytes are copied so that the clone and the source do not share one array. index
            // keeps its initial value.
            this.data = new byte[other.data.length];
            System.arraycopy(other.data, 0, this.data, 0, other.data.length);
        }
    }

    /**
     * Remove all data from this section.
     */
    @Override
    public void clear() {
        super.clear();
        data = null;
        // Resetting index lets a following read start filling at offset zero.
        index = 0;
    }

    /**
     * Returns the <code>THUMBNAILIMAGE</code> data as a byte array.
     *
     * @return the raw data, may be <code>null</code>.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Set the <code>THUMBNAILIMAGE</code> data as a byte array.
     *
     * @param data new raw data. may not be <code>null</code>. The array is stored as is, not copied.
     */
    public void setData(@NotNull byte[] data) {
        this.data = data;
    }

    /**
     * Returns the <code>THUMBNAILIMAGE</code> data as an image.
     *
     * @return the image, may be <code>null</code>.<br>
     *         <em>Warning:</em> as this data are not overhauled, they may not create the correct icon.
     */
    public Image getImage() {
        return data != null ? dataToImage(data) : null;
    }

    /**
     * Assembles a little-endian 32-bit int from the four bytes at offset; e.g. bytes 0x20 0x01
     * 0x00 0x00 give 288.
     */
    private static int getInt(byte[] data, int offset) {
        return
                (data[offset + 3]&0xff) << 24 |
                (data[offset + 2]&0xff) << 16 |
                (data[offset + 1]&0xff) << 8  |
                (data[offset]&0xff);
    }

    /**
     * Returns the <code>THUMBNAILIMAGE</code> data as an image.
     *
     * @return the image, may be <code>null</code>.<br>
     *         <em>Warning:</em> as this data are not overhauled, they may not create the correct icon.
     */
    @Nullable
    public static BufferedImage dataToImage(byte[] data) {
        int width;
        int height;
        int pixelsPerLine;

        // PIXEL_START is 1064 (40 header bytes plus 1024 colour-table bytes), so shorter data
        // cannot hold even the header and colour table.
        if (data.length < PIXEL_START) {
            return null;
        }

        width = getInt(data, WIDTH_START);
        height = getInt(data, HEIGHT_START);
        pixelsPerLine = getInt(data, PIXEL_NUMBER_START);

        if (height <= 0 || width <= 0) {
            return null;
        }

        // Header int 5 divided by height gives the row stride; e.g. a value of 6000 with height 50
        // gives 120 bytes per row. A zero value falls back to a stride equal to width.
        if (pixelsPerLine != 0) {
            pixelsPerLine = pixelsPerLine / height;
        } else {
            pixelsPerLine = width;
        }

        // Rejects data whose last row would run past the array end, since row height-1 starts at
        // (height-1)*stride. The product is computed in long, so large header values cannot wrap
        // around. For example, height 50, stride 120 and width 100 need 49*120+100+1064 = 7044
        // bytes.
        if (pixelsPerLine < 0 ||
            (long) (height - 1) * pixelsPerLine + width + PIXEL_START > data.length) {
            return null;
        }

        if (DEBUG) {
            for (int i = 0; i < HEADER_SIZE; i++) {
                System.out.println("" + i + ": " + getInt(data, i * BYTES_PER_INT));
            }
            System.out.println();
        }

        // Each of the 256 table entries is an int taken as an RGB value. hasAlpha is false and the
        // -1 argument marks no index as transparent.
        int colorMap[] = new int[COLORMAP_SIZE];
        for (int i = 0; i < COLORMAP_SIZE; i++) {
            colorMap[i] = getInt(data, COLORMAP_START + i * BYTES_PER_INT);
        }
        IndexColorModel icm = new IndexColorModel(8, COLORMAP_SIZE, colorMap, 0, false, -1, 0);
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, icm);
        WritableRaster wr = result.getRaster();
        // A one-element sample array, reused for the single band of the indexed raster.
        int[] pixel = new int[1];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixel[0] = 255 & data[y * pixelsPerLine + x + PIXEL_START];
                // Rows are stored bottom-up, so stored row 0 becomes the last image row.
                wr.setPixel(x, height - y - 1, pixel);
            }
        }
        return result;
    }

    private static final int BYTES_PER_INT = 4;

    /**
     * In the header, int 1 is width, int 2 is height and int 5 is the value the row stride is
     * derived from. The colour table starts at byte 40 and the pixels at byte 1064.
     */
    private static final int HEADER_SIZE = 10;
    private static final int COLORMAP_SIZE = 256;
    private static final int COLORMAP_START = HEADER_SIZE * BYTES_PER_INT;
    private static final int PIXEL_START = COLORMAP_START + COLORMAP_SIZE * BYTES_PER_INT;
    private static final int WIDTH_INDEX = 1;
    private static final int WIDTH_START = WIDTH_INDEX * BYTES_PER_INT;
    private static final int HEIGHT_INDEX = 2;
    private static final int HEIGHT_START = HEIGHT_INDEX * BYTES_PER_INT;
    private static final int PIXEL_NUMBER_INDEX = 5;
    private static final int PIXEL_NUMBER_START = PIXEL_NUMBER_INDEX * BYTES_PER_INT;
}
