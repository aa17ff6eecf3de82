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
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

/**
 * The section holding the thumbnail image.
 */
public class AcThumbNailImage extends AcSection {

    /**
     * Set parameter dxf.thumbnail.debug to true to make dataToImage print the ten header integers
     * to standard output.
     */
    private static final boolean DEBUG = Utility.getBooleanParameter("dxf.thumbnail.debug", false);

    /**
     * A line of the thumbnail image consists of this number of characters
     */
    private static final int BYTES_PER_LINE = 127;

    /**
     * The name of the section
     */
    public static final String SECTION_NAME = "THUMBNAILIMAGE";

    /**
     * All data in one blob
     */
    private byte[] data;

    /**
     * An index into the data.
     * <p>
     * This index is only needed during reading of the section.
     * After reading has finished, it has to be forgotten.
     * </p>
     */
    private int index = 0;

    /**
     * The data size announced by group 90, or {@code -1} if not announced.
     * <p>
     * This value is only needed during reading of the section.
     * </p>
     */
    private int declaredSize = -1;

    /**
     * Standard constructor
     */
    AcThumbNailImage(@NotNull final Drawing drawing) {
        super(drawing, SECTION_NAME);
    }

    /**
     * Finishes the reading of the section.
     */
    @Override
    void finishRead() {
        super.finishRead();
        // The buffer grows in steps while reading, so it is usually longer than the bytes
        // received; index counts the bytes actually written. Trimming makes getData and write see
        // exactly the received bytes.
        if (data != null && index < data.length) {
            // cut the array down to the used portion
            final byte[] newData = new byte[index];
            System.arraycopy(data, 0, newData, 0, index);
            data = newData;
        }
    }

    /**
     * Reads the content of the section.
     *
     * <p>This method reads from the {@link DxfGroupAccess} object
     * until it runs into a <tt>0-ENDSEC</tt> group.</p>
     *
     * <p>The {@link DxfGroupAccess} is positioned immediately after the
     * <tt>THUMBNAILIMAGE</tt> markup.</p>
     *
     * @param in The reader
     * @throws AcException eventually
     * @see de.torrino.ac.db.AcSection
     */
    @Override
    void read(@NotNull final DxfGroupAccess in) throws AcException {
        // Only a 0/ENDSEC group ends the loop. Any other group 0 throws, and unknown codes are
        // logged and skipped.
        while (true) {
            DxfGroup group = in.readGroup();
            switch (group.getCode()) {
                case 90:
                    if (data != null)
                        Debug.error("Group 90 appearing too late in THUMBNAILIMAGE line %0!", "" + in.getLineNr());
                    else {
                        // the buffer grows up to the announced size while data arrives
                        declaredSize = Math.max(0, in.valToInt32());
                        data = new byte[0];
                    }
                    break;
                case 310:
                    byte[] array = in.valToByteArray();
                    if (data == null) {
                        Debug.error("Missing group 90 in THUMBNAILIMAGE line %0!", "" + in.getLineNr());
                        // Without group 90, declaredSize stays -1, so every later growth takes the
                        // "too short" branch and logs an error.
                        data = new byte[2 * array.length];
                    }
                    if (index + array.length > data.length) {
                        // This is computed as a long so the sum cannot overflow int before it is
                        // compared.
                        final long needed = (long) index + array.length;
                        final int newSize;
                        if (needed <= declaredSize) {
                            // Doubling is capped at the announced size. With declaredSize 1000 and
                            // 127-byte chunks the buffer grows 0 -> 127 -> 254 -> 508 -> 1000.
                            newSize = (int) Math.min(declaredSize, Math.max(2L * data.length, needed));
                        }
                        else {
                            Debug.error("Byte array too short in THUMBNAILIMAGE line %0!", "" + in.getLineNr());
                            // Past the announced size, the buffer doubles the larger of buffer and
                            // chunk, so one oversized chunk still fits. For example, an empty
                            // buffer with a 127-byte chunk becomes 254.
                            newSize = 2 * Math.max(data.length, array.length);
                        }
                        byte newData[] = new byte[newSize];
                        System.arraycopy(data, 0, newData, 0, index);
                        data = newData;
                    }
                    System.arraycopy(array, 0, data, index, array.length);
                    index += array.length;
                    break;
                case 0:
                    // end of section
                    if ("ENDSEC".equals(group.getContentAsString())) return;
                    throw new AcException("err!InThumbNailImage", group.getContentAsString(), in.getLineNr());
                default:
                    Debug.error("Unexpected group with code %0 in THUMBNAILIMAGE line %1", "" + group.getCode(), "" + in.getLineNr());
                    break;
            }
        }
    }

    /**
     * Writes the content of the section.
     *
     * <p>The <em>SECTION-ENDSEC</em> markup is written by this
     * method. Nothing is written if there is no data.</p>
     *
     * @param out The writer
     * @throws AcException If things go wrong
     * @see #getName
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter out) throws AcException {
        // Without data no section is written at all. Group 90 carries the byte count that read
        // uses to size its buffer.
        if (data != null) {
            writePreamble(out);
            out.writeInt32(90, data.length);
            out.write(310, data);
            writeEndsec(out);
        }
    }

    /**
     * Creates an empty thumbnail image section for the given drawing.
     *
     * @param drawing the new drawing
     * @param context clone context
     * @return a new empty section
     */
    @Override
    @NotNull
    AcSection createBasicClone(@NotNull Drawing drawing, @NotNull CloneContext context) {
        return new AcThumbNailImage(drawing);
    }

    /**
     * Copies the bytes, so the clone never shares its array with the original. Reading state is
     * not copied.
     */
    @Override
    void deepCopyFrom(@NotNull AcSection original, @NotNull CloneContext context) {
        super.deepCopyFrom(original, context);
        AcThumbNailImage source = (AcThumbNailImage) original;
        if (source.data != null) {
            data = new byte[source.data.length];
            System.arraycopy(source.data, 0, data, 0, source.data.length);
        }
    }

    @Override
    public void clear() {
        // Resets the reading state as well, so a following read starts from an empty buffer.
        super.clear();
        data = null;
        index = 0;
        declaredSize = -1;
    }

    /**
     * Returns the internal byte array storing the data.
     *
     * @return The data
     */
    public byte[] getData() {
        // This is the internal array, not a copy, so changes to it affect this section.
        return data;
    }

    /**
     * Sets the data of this section.
     *
     * <p>The data array is NOT cloned! It is only referenced.</p>
     *
     * @param data The data
     */
    public void setData(@NotNull byte[] data) {
        // Only the array is replaced; index and declaredSize are left as they are.
        this.data = data;
    }


    /**
     * How many bytes an integer takes in the blob
     */
    private static final int BYTES_PER_INT = 4;

    /**
     * Blob layout: 10 header ints (40 bytes), then 256 colormap ints from byte 40, then pixels
     * from byte 40 + 1024 = 1064. Width is at byte 4, height at byte 8 and pixel count at byte 20.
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

    /**
     * Returns null when there is no data or the blob cannot be decoded.
     */
    public Image getImage() {
        return data != null ? dataToImage(data) : null;
    }

    /**
     * Little-endian 32-bit value; for example the bytes 10 00 00 00 (hex) give 16. The caller must
     * guarantee that index + 3 is inside the array.
     */
    private static int getInt(final byte[] data, int index) {
        int i = (data[index + 3] & 0xFF) << 24;
        i |= (data[index + 2] & 0xFF) << 16;
        i |= (data[index + 1] & 0xFF) << 8;
        i |= (data[index] & 0xFF);
        return i;
    }

    @Nullable
    public static BufferedImage dataToImage(final byte[] data) {
        // 1. "Header"
        if (data == null || data.length < PIXEL_START) return null;
        final int width = getInt(data, WIDTH_START);
        final int height = getInt(data, HEIGHT_START);
        final int pixelNumber = getInt(data, PIXEL_NUMBER_START);
        if (height <= 0 || width <= 0) return null;
        // line length in bytes, derived from the pixel number if given
        final int lineLength = pixelNumber != 0 ? pixelNumber / height : width;
        // The last row only needs width bytes. For example, width 120, height 100 and lineLength
        // 120 need 1064 + 99 * 120 + 120 = 13064 bytes. A negative pixelNumber gives lineLength <
        // width and ends in null.
        if (lineLength < width ||
            PIXEL_START + (long) (height - 1) * lineLength + width > data.length) {
            return null;
        }

        if (DEBUG) {
            for (int i = 0; i < HEADER_SIZE; ++i) {
                System.out.println("" + i + ": " + getInt(data, i * 4));
            }
            System.out.println();
        }

        // 2. Colormap:
        final int[] colorMap = new int[COLORMAP_SIZE];
        for (int i = 0; i < COLORMAP_SIZE; ++i) colorMap[i] = getInt(data, i * BYTES_PER_INT + COLORMAP_START);
        // No alpha and transparent index -1, so every colormap entry is opaque and the top byte of
        // each int is ignored.
        final IndexColorModel cm = new IndexColorModel(8, COLORMAP_SIZE, colorMap, 0, false, -1, DataBuffer.TYPE_BYTE);

        // 3. Fill the image with the data:
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, cm);
        final WritableRaster raster = image.getRaster();
        final int[] p = new int[1];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                p[0] = data[PIXEL_START + y * lineLength + x] & 0xFF;
                // Rows are stored bottom-up: the first data row becomes the bottom image row.
                raster.setPixel(x, height - y - 1, p);
            }
        }

        // 4. Return the Image
        return image;

    }
}
