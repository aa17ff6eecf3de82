/*
 * Reads solid-modeler entities: an optional ACIS body, optional cached silhouette and wire data,
 * material assignments from R2007 and a UUID from R2013. A format short sends the body bytes to a
 * text reader or a binary reader. The decoded result goes to an AcisBodySink, which stores it
 * either on the entity or on the cached-data object. A body read that fails with an IOException is
 * logged and ends readFields early, so the later sections of that entity stay unread.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.database.Silhouette;
import de.torrino.ac.database.ModelerGeometry;
import de.torrino.ac.database.WireTransform;
import de.torrino.ac.database.Wire;
import de.torrino.ac.database.ModelerCachedData;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reader for {@link ModelerGeometry} objects.
 *
 * @param <T> class being read
 */
abstract class AcisBodyReader<T extends ModelerGeometry<T>> extends AbstractObjectCodec<T> {

    /**
     * End markers searched for in binary bodies: the first two are encoded with
     * AcisFormat.encodeBinary for SAB and ASM data, the third with the default font encoding for
     * plain SAT text.
     */
    private final static byte[] acisEndMarker = AcisFormat.encodeBinary("End-of-ACIS-data");
    private final static byte[] asmEndMarker = AcisFormat.encodeBinary("End-of-ASM-data");
    private final static byte[] satEndMarker = FontFormatType.DEFAULT.encode("End-of-ACIS-data");

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              T value) throws IOException {

        // Before R2013 a bit precedes the body, and the body is read only when that bit is clear;
        // from R2013 neither the bit nor the body is read here.
        if (!input.isR2013OrLater() && !input.readBit()) {
            try {
                readBody(input, record, new AcisRecordSink(this, value));
            } catch (IOException e) {
                Debug.d(e);
                return;
            }
        }

        // Cached display data is present only when this bit is set; its own body, at the end of
        // the block, follows only when a later bit is clear.
        if (input.readBit()) {
            ModelerCachedData options = new ModelerCachedData();

            if (input.readBit()) {
                options.setOptions(input.readPoint3d());
            }
            options.setMode(input.readSignedInt());
            if (input.readBit()) {
                int count = input.readSignedInt();
                for (int i = 0; i < count; ++i) {
                    options.addEntry( readSubentity(input) );
                }
            }
            int count = input.readSignedInt();
            for (int i = 0; i < count; ++i) {
               options.addItem( readEntity(input) );
            }

            if (!input.readBit()) {
                try {
                    readBody(input, record, new AcisListSink(this, options));
                } catch (IOException e) {
                    Debug.d(e);
                    return;
                }
            }
        }
        // Each material entry is two indices plus a handle reference; the assignment waits for
        // MaterialAssigner to run when the reference resolves.
        if (input.isR2007OrLater()) {
            int count = input.readSignedInt();
            for (int i = 0; i < count; ++i) {
                int index = input.readSignedInt();
                int subIndex = input.readSignedInt();
                input.resolveReference(value.getHandle().getValue(),
                        new MaterialAssigner(this, value, index, subIndex));
            }
        }
        if (input.isR2013OrLater()) {
            // The leading short value and the trailing int are read and discarded, which keeps the
            // later reads aligned.
            input.readShortValue();
            int data0 = input.readSignedInt();
            // Masking makes the shorts unsigned, so a short of -1 prints as ffff rather than
            // ffffffff in the UUID.
            int data1 = input.readShort() & 0xFFFF;
            int data2 = input.readShort() & 0xFFFF;
            int data3 = input.readBits(8);
            int data4 = input.readBits(8);
            int data5 = input.readBits(8);
            int data6 = input.readBits(8);
            int data7 = input.readBits(8);
            int data8 = input.readBits(8);
            int data9 = input.readBits(8);
            int data10 = input.readBits(8);
            // The eleven values form the 8-4-4-4-12 hex layout; for example, a data0 of 1 gives
            // the leading group 00000001.
            value.setUuid(String.format(
                    "%08x-%04x-%04x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                    data0, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10));
            input.readSignedInt();
        }
    }

    /**
     * Reads one silhouette: an id, a point, two direction vectors, an options bit and, only when a
     * further bit is set, a counted list of wires; otherwise the list is an immutable empty list.
     */
    private static Silhouette readEntity(DwgFormatReader input) {
        if (input.isDebugging()) {
            input.debugLine("// Before Silhouette: " + input.getStreamPosition());
        }
        // From R2010 the id is stored as a raw 64-bit value and is truncated to an int here;
        // earlier versions store a signed int.
        final int global = input.isR2010OrLater() ? (int)input.readRawLong() : input.readSignedInt();
        final Point2 min = input.readPoint3d();
        final Vec3 dir1 = input.readCoordinate();
        final Vec3 dir2 = input.readCoordinate();
        final boolean has_opts = input.readBit();
        final List<Wire> subentityList;
        if (input.readBit()) {
            int count = input.readSignedInt();
            subentityList = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                subentityList.add( readSubentity(input) );
            }
        } else {
            subentityList = Collections.emptyList();
        }
        return new Silhouette(global, min, dir1, dir2, has_opts, subentityList);
    }

    /**
     * Reads one wire: an 8-bit type, ids, a counted list of points and an optional transform that
     * stays null when its presence bit is clear.
     */
    private static Wire readSubentity(DwgFormatReader input) {
        final byte type = (byte)input.readBits(8);
        final int global = input.readSignedInt();
        final short index = input.readShort();
        final int index2 = input.readSignedInt();
        final int count = input.readSignedInt();
        final List<Point2> polys = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            polys.add(input.readPoint3d());
        }
        final WireTransform bbox;
        if (input.readBit()) {
            bbox = readBoundingBox(input);
        } else {
            bbox = null;
        }
        return new Wire(type, global, index, index2, polys, bbox);
    }

    private static WireTransform readBoundingBox(DwgFormatReader input) {
        final Vec3 min = input.readCoordinate();
        final Vec3 max = input.readCoordinate();
        final Vec3 cen2 = input.readCoordinate();
        final Vec3 dir = input.readCoordinate();
        final double angle = input.readDouble();
        boolean unk1 = input.readBit();
        boolean unk2 = input.readBit();
        boolean single = input.readBit();
        return new WireTransform(min, max, cen2, dir, angle, unk1, unk2, single);
    }

    /**
     * Reads the ACIS body data and hands it over to the sink.
     *
     * @param input reader to read from
     * @param holder record providing the end position of the body
     * @param sink receiver of the body data
     * @throws IOException on read or format errors
     */
    private static void readBody(final DwgFormatReader input,
                                 final ChunkRecord holder,
                                 final AcisBodySink sink) throws IOException {

        // flags
        input.readBit();

        // read data (version depends on this)
        final short version = input.readShort();
        // Only format 1 (text) and format 2 (binary) are known. Any other value throws an
        // unchecked CadRuntimeException, which the IOException handlers in readFields do not
        // catch.
        try {
            switch (version) {
            case 0x01: // text
                readTextBody(input, sink, holder.getResolvedPos());
                break;
            case 0x02: // binary
                readBinaryBody(input, sink, holder.getResolvedPos());
                break;
            default:
                throw new CadRuntimeException(String.format("Unknown format version %s!", version));
            }
        } catch (SatException ex) {
            // The SatException is wrapped so that readFields logs it and stops, just as it does
            // for a read error.
            throw new IOException("ACIS format error", ex);
        }
    }

    private static void readTextBody(final DwgFormatReader input, final AcisBodySink sink, final BitPosition end)
            throws IOException, SatException {
        // The builder capacity is the number of bytes left before the body end, clamped between 0
        // and Integer.MAX_VALUE.
        StringBuilder buffer = new StringBuilder((int)Math.max(0L, Math.min(Integer.MAX_VALUE,
                end.getByteOffset() - input.getStreamPosition().getByteOffset())));
        // The text body is a series of chunks, each preceded by its byte length; a length of zero
        // or less ends the series.
        int cnt = input.readSignedInt();
        byte[] bb = null;
        while (cnt > 0) {
            final long remaining = end.getByteOffset() - input.getStreamPosition().getByteOffset();
            // A chunk that claims more bytes than remain before the body end is rejected before
            // any array is allocated.
            if (cnt > remaining) {
                throw new IOException(String.format("Invalid ACIS text chunk size %d!", cnt));
            }
            // The byte array is reused across chunks and only grows, so it may be longer than cnt.
            if (bb == null || bb.length < cnt) {
                bb = new byte[cnt];
            }
            input.readBytesRange(bb, 0, cnt);
            for (int i = 0; i < cnt; ++i) {
                int ch = ByteUtils.toUnsignedInt(bb[i]);
                // A tab becomes a space, bytes 33 to 127 map to 159 minus the byte (65 becomes
                // 94), and every other byte is kept as its own code.
                if (ch == 9) {
                    buffer.append(' ');
                } else if (ch > 32 && ch < 128) {
                    buffer.append((char)(159 - ch));
                } else {
                    buffer.append((char)ch);
                }
            }
            cnt = input.readSignedInt();
        }

        sink.acceptText(buffer.toString());
    }

    /**
     * Read a binary body, detecting SAB and ASM headers and
     * falling back to SAT text data otherwise.
     *
     * @param input input reader
     * @param sink receiver of the body data
     * @param end end of ACIS body
     * @throws IOException if a read error occurs
     * @throws SatException if a format error occurs
     */
    private static void readBinaryBody(final DwgFormatReader input, final AcisBodySink sink, final BitPosition end)
            throws IOException, SatException {

        final BitPosition begin = input.getStreamPosition();
        final long size = end.getByteOffset() - begin.getByteOffset();

        final ByteArrayOutputStream buffer = new ByteArrayOutputStream((int)Math.max(0L, Math.min(Integer.MAX_VALUE, size)));
        boolean foundEnd = false;
        boolean isSab = false;
        byte[] header = null;

        // check for SAB header
        if (size > SabStreamReader.SAB_MAGIC.length) {
            // The buffer holds 15 bytes, the length of the ASM end text, and Arrays.equals matches
            // only a magic value of that same length.
            header = new byte["End-of-ASM-data".length()];
            input.readBytesRange(header, 0, header.length);
            if (Arrays.equals(SabStreamReader.SAB_MAGIC, header)) {
                isSab = true;
                byte[] endMarker = acisEndMarker;
                buffer.write(header);
                foundEnd = findEndMarker(input, end, endMarker, buffer);
            } else if (Arrays.equals(SabStreamReader.SAM_MAGIC, header)) {
                isSab = true;
                byte[] endMarker = asmEndMarker;
                buffer.write(header);
                foundEnd = findEndMarker(input, end, endMarker, buffer);
            }
        }
        if (isSab) {
            if (foundEnd) {
                final SatLoader extro = SatLoader.fromBytes(buffer.toByteArray());
                sink.acceptData(extro);
            } else {
                // A binary body with no end marker before the body end raises an unchecked error,
                // not an IOException.
                throw new CadRuntimeException("Missing SAB extro!");
            }
        } else {
            // For SAT text the 15 header bytes already consumed are written back at the start of
            // the buffer, so the text keeps its opening bytes.
            buffer.reset();
            if (header != null) {
                buffer.write(header);
            }
            byte[] endMarker = satEndMarker;
            foundEnd = findEndMarker(input, end, endMarker, buffer);
            if (foundEnd) {
                byte[] satData = buffer.toByteArray();
                String satText = FontFormatType.DEFAULT.decode(satData, 0, satData.length);
                sink.acceptText(satText);
            } else {
                throw new CadRuntimeException("Missing SAT extro!");
            }
        }
    }

    /**
     * Copies bytes into buffer until the marker has been matched in full or the byte-aligned
     * position reaches end, and returns whether the marker was found. On a mismatch the match
     * count drops to zero and scanning goes on with the next byte. The marker bytes are written to
     * the buffer as well, so the data ends with the marker.
     */
    private static boolean findEndMarker(final DwgFormatReader input, final BitPosition end, final byte[] endMarker, ByteArrayOutputStream buffer) {
        int markerPos = 0;
        boolean foundEnd = false;
        while (input.getStreamPosition().alignToByte().compareBits(end) < 0) {
            final int ch = input.readBits(8);
            buffer.write(ch);
            if (ch != ByteUtils.toUnsignedInt(endMarker[markerPos])) {
                markerPos = 0;
                continue;
            }
            ++markerPos;
            if (markerPos == endMarker.length) {
                foundEnd = true;
                break;
            }
        }
        return foundEnd;
    }

}
