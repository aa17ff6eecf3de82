package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

// reads the records of a WMF file
public class WmfParser extends BaseRecordParser
{
    protected int recordCount;
    protected float offsetX;
    protected float offsetY;
    protected List<WmfRecord> records;

    public WmfParser()
    {
        reset();
    }

    @Override
    public void reset()
    {
        recordCount = 0;
        offsetY = 0;
        offsetX = 0;
        width = 1000;
        height = width;
        scaleY = scaleX = 1.0f;
        unitScale = 1.0f;
        headerType = 'T';
        records = new LinkedList<WmfRecord>();
    }

    private boolean firstExtentPending = true;

    /**
     * Converts a word count into a byte count minus the bytes already consumed, e.g. 10 words with
     * 4 header bytes gives 16. The upper bound keeps 2 * words from overflowing, and a negative
     * result means the record is shorter than its fixed part.
     */
    private static int byteCount(int words, int headerBytes) throws IOException {
        if (words < 0 || words > Integer.MAX_VALUE / 2) {
            throw new IOException("Invalid WMF record length: " + words);
        }
        int count = 2 * words - headerBytes;
        if (count < 0) {
            throw new IOException("Invalid WMF record length: " + words);
        }
        return count;
    }

    /**
     * Rejects negative counts, which a signed short read can yield, before they size an array.
     */
    private static int checkCount(int count) throws IOException {
        if (count < 0) {
            throw new IOException("Invalid WMF element count: " + count);
        }
        return count;
    }

    /**
     * Reads in chunks of at most 8192 bytes, so a large declared count grows the buffer only as
     * far as data actually arrives instead of being allocated up front. Throws EOFException if the
     * stream ends early.
     */
    private static byte[] readBytes(DataInputStream in, int count) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(Math.max(count, 0), 8192));
        byte[] buf = new byte[8192];
        int remaining = count;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Reads records until a type of zero or below, adding each to the list in file order. Flip and
     * scale state set by earlier records affects the coordinates of later ones, so records must be
     * handled in sequence.
     */
    @Override
    protected boolean readRecords(DataInputStream inputStream) throws IOException {
        short type = 1;
        WmfRecord rec;
        int dataLength;
        int length;
        int numPolygons;
        int numPoints;
        int i;
        int index;
        int ixPn;
        int ixPc;
        int numChars;
        int ixNull;
        int ixNonNull;
        int v;
        int v2;
        int v3;
        int v4;
        int v5;
        int v6;
        int v7;
        int v8;
        int v9;

        recordCount = 0;
        while (type > 0) {
            // record size in words, minus the three header words
            length = readInt(inputStream);
            // From here length counts only the parameter words, which every case uses to skip or
            // size its data.
            length -= 3;
            type = readShort(inputStream);
            if (type <= 0) {
                break;
            }
            rec = new WmfRecord();
            switch (type) {
                case 258: // META_SETBKMODE
                    rec.length = length;
                    rec.type = type;
                    rec.addValue(readShort(inputStream));
                    // Skips the remaining parameter words so the next record starts at the right
                    // offset.
                    if (length > 1) {
                        for (i = 1; i < length; i++) {
                            readShort(inputStream);
                        }
                    }
                    records.add(rec);
                    break;
                case 259: // META_SETMAPMODE
                    rec.length = length;
                    rec.type = type;
                    v = readShort(inputStream);
                    if (v == 8) { // MM_ANISOTROPIC
                        hasLayer = false;
                    }
                    rec.addValue(v);
                    records.add(rec);
                    break;
                case 260: // META_SETROP2
                    rec.length = length;
                    rec.type = type;
                    // A one-word record holds a short, anything longer is read as an int.
                    if (length == 1) {
                        v = readShort(inputStream);
                    } else {
                        v = readInt(inputStream);
                    }

                    rec.addValue(v);
                    records.add(rec);
                    break;
                case 262: // META_SETPOLYFILLMODE
                    rec.length = length;

                    rec.type = type;
                    v = readShort(inputStream);
                    if (length > 1) {
                        for (i = 1; i < length; i++) {
                            readShort(inputStream);
                        }
                    }
                    rec.addValue(v);

                    records.add(rec);
                    break;
                case 302: // META_SETTEXTALIGN
                    rec.length = length;
                    rec.type = type;
                    v = readShort(inputStream);
                    if (length > 1) {
                        for (i = 1; i < length; i++) {
                            readShort(inputStream);
                        }
                    }
                    rec.addValue(v);

                    records.add(rec);
                    break;
                case 322: // META_DIBCREATEPATTERNBRUSH
                {
                    // Only the low byte of the first int is kept. Those 4 bytes are already
                    // consumed, so they are subtracted from the data length.
                    v = inputStream.readInt() & 0xff;
                    dataLength = byteCount(length, 4);
                    byte[] data = readBytes(inputStream, dataLength);
                    WmfRecord bRec = new BinaryRecord(data);
                    bRec.length = length;
                    bRec.type = type;
                    bRec.addValue(v);
                    records.add(bRec);
                }
                break;
                case 513: // META_SETBKCOLOR
                case 521: // META_SETTEXTCOLOR
                    rec.length = length;
                    rec.type = type;
                    v = readInt(inputStream);

                    // Bytes 0, 1 and 2 of the int are stored in that order; the top byte is not
                    // stored.
                    ixPn = (v & 0xff);
                    ixNonNull = (v & 0xff00) >> 8;
                    ixPc = (v & 0xff0000) >> 16;
                    ixNull = (v & 0x3000000) >> 24;
                    rec.addValue(ixPn);
                    rec.addValue(ixNonNull);
                    rec.addValue(ixPc);
                    records.add(rec);
                    break;
                case 523: // META_SETWINDOWORG
                case 524: // META_SETWINDOWEXT
                case 525: // META_SETVIEWPORTORG
                case 526: // META_SETVIEWPORTEXT
                    rec.length = length;
                    rec.type = type;
                    // The file holds y before x. A negative value is made positive and the
                    // matching flip is set to -1, which then mirrors every later coordinate.
                    v = readShort(inputStream);
                    v2 = readShort(inputStream);
                    if (v2 < 0) {
                        v2 = -v2;
                        flipX = -1;
                    }
                    if (v < 0) {
                        v = -v;
                        flipY = -1;
                    }

                    // Only the first window extent of this instance sets width and height.
                    if (firstExtentPending && type == 524) {
                        width = v2;
                        height = v;
                        firstExtentPending = false;
                    }
                    if (!fixedExtents) {
                        baseWidth = width;
                        baseHeight = height;
                    }
                    // Stored as x then y, and only x is scaled by unitScale.
                    rec.addValue((int) (v2 * unitScale));
                    rec.addValue(v);
                    records.add(rec);
                    break;
                case 527: // META_OFFSETWINDOWORG
                case 529: // META_OFFSETVIEWPORTORG
                    rec.length = length;
                    rec.type = type;
                    // Coordinates are stored x first, y second, with the flips applied.
                    v = readShort(inputStream) * flipY;
                    v2 = (int) (readShort(inputStream) * flipX * unitScale);
                    rec.addValue(v2);
                    rec.addValue(v);
                    records.add(rec);
                    break;
                case 531: // META_LINETO
                case 532: // META_MOVETO
                    rec.length = length;
                    rec.type = type;
                    v = readShort(inputStream) * flipY;
                    v2 = (int) (readShort(inputStream) * flipX * unitScale);
                    rec.addValue(v2);
                    rec.addValue(v);
                    records.add(rec);
                    break;
                case 762: // META_CREATEPENINDIRECT
                    rec.length = length;
                    rec.type = type;
                    rec.addValue(readShort(inputStream));
                    v = readInt(inputStream);
                    v2 = readInt(inputStream);
                    // A six-word record carries one extra word that is skipped.
                    if (length == 6) {
                        readShort(inputStream);
                    }

                    ixPn = (v2 & 0xff);
                    ixNonNull = (v2 & 0xff00) >> 8;
                    ixPc = (v2 & 0xff0000) >> 16;
                    ixNull = (v2 & 0x3000000) >> 24;
                    rec.addValue(ixPn);
                    rec.addValue(ixNonNull);
                    rec.addValue(ixPc);
                    rec.addValue(v);
                    records.add(rec);
                    break;
                case 763: // META_CREATEFONTINDIRECT
                {
                    // Five shorts plus eight bytes make the nine words before the font name.
                    v = readShort(inputStream); // height
                    readShort(inputStream);    // width
                    v3 = readShort(inputStream);  // escapement
                    v4 = readShort(inputStream);  // orientation
                    v5 = readShort(inputStream);
                    v6 = inputStream.readByte();
                    v7 = inputStream.readByte();
                    v8 = inputStream.readByte();
                    v9 = inputStream.readByte() & 0xff;
                    inputStream.readByte();
                    inputStream.readByte();
                    inputStream.readByte();
                    inputStream.readByte();

                    // read font-name
                    dataLength = byteCount(length - 9, 0);
                    byte[] fontData = readBytes(inputStream, dataLength);
                    int l = dataLength;
                    for (i = 0; i < dataLength; i++) {
                        if (fontData[i] == 0) {
                            l = i;
                            break;
                        }
                    }
                    dataLength = l;
                    String fontName = new String(fontData, 0, dataLength, "ISO-8859-1");

                    WmfRecord fRec = new StringRecord(fontName);
                    fRec.length = length;
                    fRec.type = type;
                    // Stored as height, byte 0, short 5, byte 3, byte 1, byte 2, orientation,
                    // escapement.
                    fRec.addValue(v);
                    fRec.addValue(v6);
                    fRec.addValue(v5);
                    fRec.addValue(v9);
                    fRec.addValue(v7);
                    fRec.addValue(v8);
                    fRec.addValue(v4);
                    fRec.addValue(v3);
                    records.add(fRec);
                }
                break;
                case 764: // META_CREATEBRUSHINDIRECT
                    rec.length = length;
                    rec.type = type;
                    rec.addValue(readShort(inputStream));
                    v = readInt(inputStream);

                    ixPn = (v & 0xff);
                    ixNonNull = (v & 0xff00) >> 8;
                    ixPc = (v & 0xff0000) >> 16;
                    ixNull = (v & 0x3000000) >> 24;
                    rec.addValue(ixPn);
                    rec.addValue(ixNonNull);
                    rec.addValue(ixPc);
                    rec.addValue(readShort(inputStream));
                    records.add(rec);
                    break;
                // Stored as the point count followed by x,y pairs.
                case 804: // META_POLYGON
                case 805: // META_POLYLINE
                    rec.length = length;
                    rec.type = type;
                    numPoints = readShort(inputStream);
                    rec.addValue(numPoints);
                    for (i = 0; i < numPoints; i++) {
                        v = (int) (readShort(inputStream) * flipX * unitScale);
                        v2 = readShort(inputStream) * flipY;
                        rec.addValue(v);
                        rec.addValue(v2);
                    }
                    records.add(rec);
                    break;
                case 1040: // META_SCALEWINDOWEXT
                case 1042: // META_SCALEVIEWPORTEXT
                    rec.length = length;
                    rec.type = type;
                    v = readShort(inputStream);
                    v2 = readShort(inputStream);
                    v3 = readShort(inputStream);
                    v4 = readShort(inputStream);
                    rec.addValue(v3);
                    rec.addValue(v);
                    rec.addValue(v4);
                    rec.addValue(v2);
                    records.add(rec);

                    // The result is float, so a zero divisor gives an infinite or NaN scale rather
                    // than an exception.
                    scaleX = scaleX * v3 / v4;
                    scaleY = scaleY * v / v2;
                    break;
                case 1046: // META_INTERSECTCLIPRECT
                case 1048: // META_ELLIPSE
                case 1051: // META_RECTANGLE
                    rec.length = length;
                    rec.type = type;
                    v = readShort(inputStream) * flipY;
                    v2 = (int) (readShort(inputStream) * flipX * unitScale);
                    v3 = readShort(inputStream) * flipY;
                    v4 = (int) (readShort(inputStream) * flipX * unitScale);
                    // The file lists the coordinates in reverse, and they are stored reversed
                    // back.
                    rec.addValue(v4);
                    rec.addValue(v3);
                    rec.addValue(v2);
                    rec.addValue(v);
                    records.add(rec);
                    break;
                case 1313: // META_TEXTOUT
                {
                    numChars = checkCount(readShort(inputStream));
                    // index counts parameter words used: one for the count, (numChars + 1) / 2 for
                    // the text, two for the position. For example, 5 chars give 1 + 3 + 2 = 6, and
                    // any words beyond that are skipped.
                    index = 1;
                    byte[] stringData = new byte[numChars];
                    ixNull = -1;
                    for (i = 0; i < numChars; i++) {
                        byte b = inputStream.readByte();
                        if (b == 0 && ixNull < 0) {
                            ixNull = i;
                        }
                        stringData[i] = b;
                    }
                    // Text of odd length is padded to a full word.
                    if (numChars % 2 != 0) {
                        inputStream.readByte();  // skip zero-byte at end
                    }
                    index += (numChars + 1) / 2;

                    v4 = readShort(inputStream) * flipY;
                    v5 = (int) (readShort(inputStream) * flipX * unitScale);
                    index += 2;
                    if (index < length) {
                        for (i = index; i < length; i++) {
                            readShort(inputStream);
                        }
                    }
                    // cut the text at the first zero byte
                    if (ixNull >= 0) {
                        byte[] newStringData = new byte[ixNull];
                        if (ixNull > 0) {
                            System.arraycopy(stringData, 0, newStringData, 0, ixNull);
                            stringData = newStringData;
                        }
                    }

                    WmfRecord sRec = new BinaryRecord(stringData);
                    sRec.length = length;
                    sRec.type = type;
                    sRec.addValue(v5);
                    sRec.addValue(v4);

                    records.add(sRec);
                }
                break;
                case 1336: // META_POLYPOLYGON
                {
                    rec.length = length;
                    rec.type = type;
                    // Stored as the polygon count, each polygon's point count, then all x,y pairs
                    // in polygon order.
                    numPolygons = checkCount(readShort(inputStream));
                    int[] recordPoly = new int[numPolygons];
                    numPoints = 0;
                    // number of points per polygon
                    for (i = 0; i < numPolygons; i++) {
                        recordPoly[i] = readShort(inputStream);
                        numPoints += recordPoly[i];
                    }
                    rec.addValue(numPolygons);
                    for (i = 0; i < numPolygons; i++) {
                        rec.addValue(recordPoly[i]);
                    }

                    int ip = numPolygons + 1;
                    for (i = 0; i < recordPoly.length; i++) {
                        for (int ixPoly = 0; ixPoly < recordPoly[i]; ixPoly++) {
                            v = (int) (readShort(inputStream) * flipX * unitScale);
                            v2 = readShort(inputStream) * flipY;
                            rec.addValue(v);
                            rec.addValue(v2);
                        }
                    }
                    records.add(rec);
                }
                break;
                case 1564: // META_ROUNDRECT
                    rec.length = length;
                    rec.type = type;
                    v = readShort(inputStream) * flipY;
                    v2 = (int) (readShort(inputStream) * flipX * unitScale);
                    v3 = readShort(inputStream) * flipY;
                    v4 = (int) (readShort(inputStream) * flipX * unitScale);
                    v5 = readShort(inputStream) * flipY;
                    v6 = (int) (readShort(inputStream) * flipX * unitScale);
                    rec.addValue(v6);
                    rec.addValue(v5);
                    rec.addValue(v4);
                    rec.addValue(v3);
                    rec.addValue(v2);
                    rec.addValue(v);
                    records.add(rec);
                    break;
                case 1565: // META_PATBLT
                    rec.length = length;
                    rec.type = type;
                    v = readInt(inputStream);
                    v2 = readShort(inputStream) * flipY;
                    v3 = (int) (readShort(inputStream) * flipX * unitScale);
                    v4 = (int) (readShort(inputStream) * flipX * unitScale);
                    v5 = readShort(inputStream) * flipY;
                    rec.addValue(v);
                    rec.addValue(v2);
                    rec.addValue(v3);
                    rec.addValue(v5);
                    rec.addValue(v4);
                    records.add(rec);
                    break;
                // Its words are skipped and no record is kept. Decrementing offsets the increment
                // below, so recordCount stays equal to the number of stored records.
                case 1583:
                    // ignore
                    for (i = 0; i < length; i++) {
                        readShort(inputStream);
                    }
                    recordCount--;
                    break;
                case 1791: // META_CREATEREGION
                    rec.length = length;
                    rec.type = type;
                    v = (int) (readShort(inputStream) * flipX * unitScale);
                    v2 = readShort(inputStream) * flipY;
                    v3 = (int) (readShort(inputStream) * flipX * unitScale);
                    v4 = readShort(inputStream) * flipY;
                    rec.addValue(v);
                    rec.addValue(v2);
                    rec.addValue(v3);
                    rec.addValue(v4);
                    records.add(rec);
                    break;
                case 2071: // META_ARC
                case 2074: // META_PIE
                    rec.length = length;
                    rec.type = type;
                    v = readShort(inputStream) * flipY;
                    v2 = (int) (readShort(inputStream) * flipX * unitScale);
                    v3 = readShort(inputStream) * flipY;
                    v4 = (int) (readShort(inputStream) * flipX * unitScale);
                    v5 = readShort(inputStream) * flipY;
                    v6 = (int) (readShort(inputStream) * flipX * unitScale);
                    v7 = readShort(inputStream) * flipY;
                    v8 = (int) (readShort(inputStream) * flipX * unitScale);

                    rec.addValue(v8);
                    rec.addValue(v7);
                    rec.addValue(v6);
                    rec.addValue(v5);
                    rec.addValue(v4);
                    rec.addValue(v3);
                    rec.addValue(v2);
                    rec.addValue(v);
                    records.add(rec);
                    break;
                case 2368: // META_DIBBITBLT
                {
                    v = inputStream.readInt() & 0xff;
                    v2 = readShort(inputStream);
                    v3 = readShort(inputStream);
                    readShort(inputStream);
                    v4 = readShort(inputStream);
                    v5 = (int) (readShort(inputStream) * flipX * unitScale);
                    v6 = readShort(inputStream);
                    v7 = (int) (readShort(inputStream) * flipX * unitScale);

                    // The fixed part is 9 words, i.e. 18 bytes. With nothing left, the plain
                    // record without bitmap data is kept.
                    dataLength = 2 * length - 18;
                    if (dataLength > 0) {
                        byte[] dibData = readBytes(inputStream, dataLength);
                        rec = new BinaryRecord(dibData);
                        rec.length = length;
                        rec.type = type;
                    } else {
                        rec.length = length;
                        rec.type = type;
                        for (i = 0; i < dataLength; i++) {
                            inputStream.readByte();
                        }
                    }

                    // Stored in a different order from the file: low byte, then the unscaled and
                    // scaled fields, then the remaining ones.
                    rec.addValue(v);
                    rec.addValue(v4);
                    rec.addValue(v5);
                    rec.addValue(v2);
                    rec.addValue(v3);
                    rec.addValue(v6);
                    rec.addValue(v7);

                    records.add(rec);
                }
                break;
                case 2610: // META_EXTTEXTOUT
                {
                    v = readShort(inputStream) * flipY;
                    v2 = (int) (readShort(inputStream) * flipX * unitScale);
                    numChars = checkCount(readShort(inputStream));
                    v3 = readShort(inputStream);
                    // Four words so far: position, count and options.
                    index = 4;
                    boolean hasRect = false;
                    v4 = 0;
                    v5 = 0;
                    v6 = 0;
                    v7 = 0;
                    // option flag 4: a rectangle follows
                    if ((v3 & 4) != 0) {
                        v4 = (int) (readShort(inputStream) * flipX * unitScale);
                        v5 = readShort(inputStream) * flipY;
                        v6 = (int) (readShort(inputStream) * flipX * unitScale);
                        v7 = readShort(inputStream) * flipY;
                        index += 4;
                        hasRect = true;
                    }
                    byte[] stringData = new byte[numChars];
                    ixNull = -1;
                    for (i = 0; i < numChars; i++) {
                        byte b = inputStream.readByte();
                        if (b == 0 && ixNull < 0) {
                            ixNull = i;
                        }
                        stringData[i] = b;
                    }
                    index += (numChars + 1) / 2;
                    if (numChars % 2 != 0) {
                        inputStream.readByte();  // skip zero-byte at end
                    }
                    if (index < length) {
                        for (i = index; i < length; i++) {
                            readShort(inputStream);
                        }
                    }
                    // cut the text at the first zero byte
                    if (ixNull >= 0) {
                        byte[] newStringData = new byte[ixNull];
                        if (ixNull > 0) {
                            System.arraycopy(stringData, 0, newStringData, 0, ixNull);
                            stringData = newStringData;
                        }
                    }

                    WmfRecord sRec = new BinaryRecord(stringData);
                    sRec.length = length;
                    sRec.type = type;
                    sRec.addValue(v2);
                    sRec.addValue(v);
                    sRec.addValue(v3);
                    // The rectangle values are added only when the flag was set, so the number of
                    // values tells whether it is there.
                    if (hasRect) {
                        sRec.addValue(v4);
                        sRec.addValue(v5);
                        sRec.addValue(v6);
                        sRec.addValue(v7);
                    }
                    records.add(sRec);
                }
                break;
                case 2881: // META_DIBSTRETCHBLT
                {
                    v = inputStream.readInt() & 0xff;
                    v2 = readShort(inputStream) * flipY;
                    v3 = readShort(inputStream) * flipX;
                    v4 = readShort(inputStream) * flipY;
                    v5 = readShort(inputStream) * flipX;
                    v6 = readShort(inputStream) * flipY;
                    v7 = (int) (readShort(inputStream) * flipX * unitScale);
                    v8 = readShort(inputStream) * flipY;
                    v9 = (int) (readShort(inputStream) * flipX * unitScale);

                    // The fixed part is 10 words, i.e. 20 bytes.
                    dataLength = byteCount(length, 20);
                    byte[] dibData = readBytes(inputStream, dataLength);

                    WmfRecord bRec = new BinaryRecord(dibData);
                    bRec.length = length;
                    bRec.type = type;
                    bRec.addValue(v);
                    bRec.addValue(v2);
                    bRec.addValue(v3);
                    bRec.addValue(v4);
                    bRec.addValue(v5);
                    bRec.addValue(v6);
                    bRec.addValue(v7);
                    bRec.addValue(v8);
                    bRec.addValue(v9);
                    records.add(bRec);
                }
                break;
                case 3907: // META_STRETCHDIB
                {
                    v = inputStream.readInt() & 0xff;
                    readShort(inputStream);
                    v2 = readShort(inputStream) * flipY;
                    v3 = readShort(inputStream) * flipX;
                    v4 = readShort(inputStream) * flipY;
                    v5 = readShort(inputStream) * flipX;
                    v6 = readShort(inputStream) * flipY;
                    v7 = (int) (readShort(inputStream) * flipX * unitScale);
                    v8 = readShort(inputStream) * flipY;
                    v9 = (int) (readShort(inputStream) * flipX * unitScale);

                    // One extra skipped word makes the fixed part 11 words, i.e. 22 bytes.
                    dataLength = byteCount(length, 22);
                    byte[] dibData = readBytes(inputStream, dataLength);

                    WmfRecord bRec = new BinaryRecord(dibData);
                    bRec.length = length;
                    bRec.type = type;
                    bRec.addValue(v);
                    bRec.addValue(v2);
                    bRec.addValue(v3);
                    bRec.addValue(v4);
                    bRec.addValue(v5);
                    bRec.addValue(v6);
                    bRec.addValue(v7);
                    bRec.addValue(v8);
                    bRec.addValue(v9);
                    records.add(bRec);
                }
                break;
                default:
                    //**********************************************************
                    //* Functions with array of WORD parameters
                    //**********************************************************
                    rec.length = length;
                    rec.type = type;
                    for (i = 0; i < length; i++) {
                        rec.addValue(readShort(inputStream));
                    }
                    records.add(rec);
                    break;
            }
            // Counts the records just stored.
            recordCount++;
        }
        // Bounds span from the offset over width and height, e.g. offset 0 and width 1000 gives 0
        // to 1000.
        if (!fixedExtents) {
            minX = (int) offsetX;
            maxX = (int) (offsetX + width);
            minY = (int) offsetY;
            maxY = (int) (offsetY + height);
        }

        finish(false);
        return true;
    }

    // return a special WMF record
    public WmfRecord getRecord(int ix)
    {
        return records.get(ix);
    }

    /**
     * Matches the number of stored records, so it bounds the index accepted by getRecord.
     */
    public int getRecordCount() {
        return recordCount;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetX(float v) {
        offsetX = v;
    }

    public void setOffsetY(float v) {
        offsetY = v;
    }
}
