/*
 * Parses the record stream of a WMF file into a list of Batik MetaRecord objects, one per record
 * except type 1583, which later code fetches by index. readRecords reads each record's size and
 * type, decodes the parameters according to the type, and appends the result. As coordinate words
 * are read, they are multiplied by xSign or ySign, and x values are also multiplied by scaleXY.
 * Window and viewport records update inherited fields (signs, vpW, vpH, width, height, scaleX,
 * scaleY) that later records depend on, so records must be decoded in stream order. After the
 * loop, the bounds are set from the offsets and the extent unless isAldus is set.
 */
package unnamed;

import org.apache.batik.transcoder.wmf.tosvg.AbstractWMFReader;
import org.apache.batik.transcoder.wmf.tosvg.MetaRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

// reads the records of a WMF file
public class WmfParser extends AbstractWMFReader
{
    /**
     * Number of records appended by the last readRecords call. On a new or reset instance, after a
     * complete read, it equals records.size(), because each case adds exactly one record and type
     * 1583 cancels its own count.
     */
    protected int recordCount;
    /**
     * offsetX and offsetY are added into left and top at the end of readRecords when isAldus is
     * false; reset zeroes both.
     */
    protected float offsetX;
    protected float offsetY;
    /**
     * Decoded records in stream order, indexed by getRecord; only reset replaces it with an empty
     * list.
     */
    protected List<MetaRecord> records;

    /**
     * Starts from the same defaults reset sets, so a new parser has an empty list and a 1000 by
     * 1000 extent.
     */
    public WmfParser()
    {
        reset();
    }

    @Override
    public void reset()
    {
        // Puts the parser back to its starting state for a new read: no records, zero offsets, a
        // 1000 by 1000 extent and unit scales.
        recordCount = 0;
        offsetY = 0;
        offsetX = 0;
        vpW = 1000;
        // vpH copies vpW, so both start at 1000 and remain the extent used for the bounds unless a
        // window-extent record replaces them.
        vpH = vpW;
        scaleY = scaleX = 1.0f;
        scaleXY = 1.0f;
        inch = 'T';
        records = new LinkedList<MetaRecord>();
    }

    /**
     * Cleared by the first META_SETWINDOWEXT record this instance reads, and set only at
     * construction. After that, later window-extent records, in this read or a later one, leave
     * vpW and vpH unchanged.
     */
    private boolean firstExtentPending = true;

    /**
     * Converts a word count to a byte count after subtracting bytes already consumed: 10 words
     * with 4 consumed bytes give 20 - 4 = 16. Word counts above Integer.MAX_VALUE / 2 are rejected
     * before doubling, since 2 * words would overflow int. A negative word count, or a negative
     * result, is also rejected.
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
     * Counts come from signed 16-bit reads, so a stored word above 0x7FFF arrives here negative
     * and is rejected before it can size an array.
     */
    private static int checkCount(int count) throws IOException {
        if (count < 0) {
            throw new IOException("Invalid WMF element count: " + count);
        }
        return count;
    }

    /**
     * Reads exactly count bytes in chunks of at most 8192. The output grows as data arrives, so a
     * large declared length uses memory only as far as the stream really holds data. A short read
     * just loops. If the stream ends before count bytes, EOFException is thrown. A count of zero
     * or less returns an empty array without reading.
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
     * Loops until a type word of zero or less, which ends parsing without creating a record. Every
     * case must consume exactly its parameter words, or the next size word would be read from the
     * wrong position; several cases read and drop trailing words for that reason. The only return
     * is true, and malformed lengths or counts surface as IOException.
     */
    @Override
    protected boolean readRecords(DataInputStream inputStream) throws IOException {
        // Starts at 1 only so the loop is entered; the type read inside decides when to stop.
        short type = 1;
        MetaRecord rec;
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

        // The count restarts here but records is not cleared, so reading twice without reset
        // appends to the earlier records.
        recordCount = 0;
        while (type > 0) {
            // record size in words, minus the three header words
            length = readInt(inputStream);
            // Example: a size of 5 leaves length 2, the number of parameter words that follow the
            // type word.
            length -= 3;
            // Read as a signed short, so a stored type above 0x7FFF is negative and also ends the
            // loop.
            type = readShort(inputStream);
            if (type <= 0) {
                break;
            }
            rec = new MetaRecord();
            switch (type) {
                case 258: // META_SETBKMODE
                    // For each record added here, numPoints holds the parameter word count, not a
                    // point count.
                    rec.numPoints = length;
                    rec.functionId = type;
                    rec.addElement(readShort(inputStream));
                    // Only the first parameter word is kept; any further words are read and
                    // dropped so the next record starts in the right place.
                    if (length > 1) {
                        for (i = 1; i < length; i++) {
                            readShort(inputStream);
                        }
                    }
                    records.add(rec);
                    break;
                case 259: // META_SETMAPMODE
                    rec.numPoints = length;
                    rec.functionId = type;
                    v = readShort(inputStream);
                    if (v == 8) { // MM_ANISOTROPIC
                        isotropic = false;
                    }
                    rec.addElement(v);
                    records.add(rec);
                    break;
                case 260: // META_SETROP2
                    rec.numPoints = length;
                    rec.functionId = type;
                    // A single parameter word is read as a short; any other length reads two words
                    // as one int.
                    if (length == 1) {
                        v = readShort(inputStream);
                    } else {
                        v = readInt(inputStream);
                    }

                    rec.addElement(v);
                    records.add(rec);
                    break;
                case 262: // META_SETPOLYFILLMODE
                    rec.numPoints = length;

                    rec.functionId = type;
                    v = readShort(inputStream);
                    // Same pattern as META_SETBKMODE: keep the first word and skip the rest.
                    if (length > 1) {
                        for (i = 1; i < length; i++) {
                            readShort(inputStream);
                        }
                    }
                    rec.addElement(v);

                    records.add(rec);
                    break;
                case 302: // META_SETTEXTALIGN
                    rec.numPoints = length;
                    rec.functionId = type;
                    v = readShort(inputStream);
                    if (length > 1) {
                        for (i = 1; i < length; i++) {
                            readShort(inputStream);
                        }
                    }
                    rec.addElement(v);

                    records.add(rec);
                    break;
                case 322: // META_DIBCREATEPATTERNBRUSH
                {
                    // DataInputStream.readInt reads four bytes big-endian, so masking with 0xff
                    // keeps only the fourth byte read.
                    v = inputStream.readInt() & 0xff;
                    // The four bytes just read are subtracted: a length of 10 yields 2 * 10 - 4 =
                    // 16 bytes of data.
                    dataLength = byteCount(length, 4);
                    byte[] data = readBytes(inputStream, dataLength);
                    MetaRecord bRec = new MetaRecord.ByteRecord(data);
                    bRec.numPoints = length;
                    bRec.functionId = type;
                    bRec.addElement(v);
                    records.add(bRec);
                }
                break;
                case 513: // META_SETBKCOLOR
                case 521: // META_SETTEXTCOLOR
                    rec.numPoints = length;
                    rec.functionId = type;
                    v = readInt(inputStream);

                    // Splits the int into its three low bytes, stored lowest first: 0x00332211
                    // gives 0x11, 0x22, 0x33, and the top byte is not stored.
                    ixPn = (v & 0xff);
                    ixNonNull = (v & 0xff00) >> 8;
                    ixPc = (v & 0xff0000) >> 16;
                    ixNull = (v & 0x3000000) >> 24;
                    rec.addElement(ixPn);
                    rec.addElement(ixNonNull);
                    rec.addElement(ixPc);
                    records.add(rec);
                    break;
                case 523: // META_SETWINDOWORG
                case 524: // META_SETWINDOWEXT
                case 525: // META_SETVIEWPORTORG
                case 526: // META_SETVIEWPORTEXT
                    rec.numPoints = length;
                    rec.functionId = type;
                    // The first word is treated as y and the second as x. A negative value is made
                    // positive, and its sign goes into ySign or xSign, which multiply every later
                    // coordinate in the stream. Example: y -200 and x 300 give v 200, ySign -1,
                    // and stored elements 300 * scaleXY, 200.
                    v = readShort(inputStream);
                    v2 = readShort(inputStream);
                    if (v2 < 0) {
                        v2 = -v2;
                        xSign = -1;
                    }
                    if (v < 0) {
                        v = -v;
                        ySign = -1;
                    }

                    // Only the first window extent sets vpW and vpH, so a later extent record
                    // cannot change the bounds computed after the loop.
                    if (firstExtentPending && type == 524) {
                        vpW = v2;
                        vpH = v;
                        firstExtentPending = false;
                    }
                    // width and height are refreshed after all four of these record types, not
                    // just the extent ones.
                    if (!isAldus) {
                        this.width = vpW;
                        this.height = vpH;
                    }
                    // Stored as x then y, and only x is scaled by scaleXY.
                    rec.addElement((int) (v2 * scaleXY));
                    rec.addElement(v);
                    records.add(rec);
                    break;
                case 527: // META_OFFSETWINDOWORG
                case 529: // META_OFFSETVIEWPORTORG
                    rec.numPoints = length;
                    rec.functionId = type;
                    // Unlike the origin and extent records, offsets keep their own sign and are
                    // only multiplied by the current sign. y is read first and stored second.
                    v = readShort(inputStream) * ySign;
                    v2 = (int) (readShort(inputStream) * xSign * scaleXY);
                    rec.addElement(v2);
                    rec.addElement(v);
                    records.add(rec);
                    break;
                // Same layout as the offset records: y then x in the stream, x then y in the
                // record.
                case 531: // META_LINETO
                case 532: // META_MOVETO
                    rec.numPoints = length;
                    rec.functionId = type;
                    v = readShort(inputStream) * ySign;
                    v2 = (int) (readShort(inputStream) * xSign * scaleXY);
                    rec.addElement(v2);
                    rec.addElement(v);
                    records.add(rec);
                    break;
                case 762: // META_CREATEPENINDIRECT
                    rec.numPoints = length;
                    rec.functionId = type;
                    rec.addElement(readShort(inputStream));
                    v = readInt(inputStream);
                    v2 = readInt(inputStream);
                    // Five parameter words have been read (one short, two ints); a sixth word,
                    // when the record has one, is skipped.
                    if (length == 6) {
                        readShort(inputStream);
                    }

                    ixPn = (v2 & 0xff);
                    ixNonNull = (v2 & 0xff00) >> 8;
                    ixPc = (v2 & 0xff0000) >> 16;
                    ixNull = (v2 & 0x3000000) >> 24;
                    // Element order: the first short, the three low bytes of v2 lowest first, then
                    // v.
                    rec.addElement(ixPn);
                    rec.addElement(ixNonNull);
                    rec.addElement(ixPc);
                    rec.addElement(v);
                    records.add(rec);
                    break;
                case 763: // META_CREATEFONTINDIRECT
                {
                    v = readShort(inputStream); // height
                    readShort(inputStream);    // width
                    v3 = readShort(inputStream);  // escapement
                    v4 = readShort(inputStream);  // orientation
                    v5 = readShort(inputStream);
                    // v6, v7 and v8 keep readByte's signed range -128..127, while v9 is masked to
                    // 0..255. The following four bytes are read and dropped.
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
                    // length - 9 excludes the five shorts and eight bytes just read (18 bytes):
                    // length 25 leaves 16 words, or 32 bytes, for the name.
                    byte[] fontData = readBytes(inputStream, dataLength);
                    // The name ends at the first zero byte, or uses every byte if none is zero.
                    // ISO-8859-1 maps each byte to one char.
                    int l = dataLength;
                    for (i = 0; i < dataLength; i++) {
                        if (fontData[i] == 0) {
                            l = i;
                            break;
                        }
                    }
                    dataLength = l;
                    String fontName = new String(fontData, 0, dataLength, "ISO-8859-1");

                    MetaRecord fRec = new MetaRecord.StringRecord(fontName);
                    fRec.numPoints = length;
                    fRec.functionId = type;
                    // Stored order differs from read order: height, v6, v5, v9, v7, v8, then
                    // orientation and escapement.
                    fRec.addElement(v);
                    fRec.addElement(v6);
                    fRec.addElement(v5);
                    fRec.addElement(v9);
                    fRec.addElement(v7);
                    fRec.addElement(v8);
                    fRec.addElement(v4);
                    fRec.addElement(v3);
                    records.add(fRec);
                }
                break;
                case 764: // META_CREATEBRUSHINDIRECT
                    rec.numPoints = length;
                    rec.functionId = type;
                    rec.addElement(readShort(inputStream));
                    v = readInt(inputStream);

                    ixPn = (v & 0xff);
                    ixNonNull = (v & 0xff00) >> 8;
                    ixPc = (v & 0xff0000) >> 16;
                    ixNull = (v & 0x3000000) >> 24;
                    // Element order: the leading short, the three low bytes of the int lowest
                    // first, then the trailing short.
                    rec.addElement(ixPn);
                    rec.addElement(ixNonNull);
                    rec.addElement(ixPc);
                    rec.addElement(readShort(inputStream));
                    records.add(rec);
                    break;
                case 804: // META_POLYGON
                case 805: // META_POLYLINE
                    rec.numPoints = length;
                    rec.functionId = type;
                    // A count of zero or less reads no points. Each point is read x first, then y,
                    // and stored in that order after the count.
                    numPoints = readShort(inputStream);
                    rec.addElement(numPoints);
                    for (i = 0; i < numPoints; i++) {
                        v = (int) (readShort(inputStream) * xSign * scaleXY);
                        v2 = readShort(inputStream) * ySign;
                        rec.addElement(v);
                        rec.addElement(v2);
                    }
                    records.add(rec);
                    break;
                case 1040: // META_SCALEWINDOWEXT
                case 1042: // META_SCALEVIEWPORTEXT
                    rec.numPoints = length;
                    rec.functionId = type;
                    v = readShort(inputStream);
                    v2 = readShort(inputStream);
                    v3 = readShort(inputStream);
                    v4 = readShort(inputStream);
                    // Stored order is v3, v, v4, v2, not the read order.
                    rec.addElement(v3);
                    rec.addElement(v);
                    rec.addElement(v4);
                    rec.addElement(v2);
                    records.add(rec);

                    // scaleX and scaleY accumulate across records: with v3 2 and v4 1, scaleX goes
                    // from 1 to 2. The arithmetic is float, so a zero divisor gives infinity or
                    // NaN rather than an exception. Coordinates in this class are scaled only by
                    // scaleXY, not by these two.
                    scaleX = scaleX * v3 / v4;
                    scaleY = scaleY * v / v2;
                    break;
                case 1046: // META_INTERSECTCLIPRECT
                case 1048: // META_ELLIPSE
                case 1051: // META_RECTANGLE
                    rec.numPoints = length;
                    rec.functionId = type;
                    // Reads y, x, y, x and stores them reversed, so the pair read last comes first
                    // as x, y. Before sign and scale, words 10, 20, 30, 40 become 40, 30, 20, 10.
                    v = readShort(inputStream) * ySign;
                    v2 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v3 = readShort(inputStream) * ySign;
                    v4 = (int) (readShort(inputStream) * xSign * scaleXY);
                    rec.addElement(v4);
                    rec.addElement(v3);
                    rec.addElement(v2);
                    rec.addElement(v);
                    records.add(rec);
                    break;
                case 1313: // META_TEXTOUT
                {
                    numChars = checkCount(readShort(inputStream));
                    // index counts parameter words consumed: 1 for the count, (numChars + 1) / 2
                    // for the padded text and 2 for the position. Example: numChars 5 gives 1 + 3
                    // + 2 = 6, so with length 8 two more words are skipped.
                    index = 1;
                    byte[] stringData = new byte[numChars];
                    ixNull = -1;
                    // Copies every byte and remembers the position of the first zero byte.
                    for (i = 0; i < numChars; i++) {
                        byte b = inputStream.readByte();
                        if (b == 0 && ixNull < 0) {
                            ixNull = i;
                        }
                        stringData[i] = b;
                    }
                    if (numChars % 2 != 0) {
                        inputStream.readByte();  // skip zero-byte at end
                    }
                    index += (numChars + 1) / 2;

                    v4 = readShort(inputStream) * ySign;
                    v5 = (int) (readShort(inputStream) * xSign * scaleXY);
                    index += 2;
                    if (index < length) {
                        for (i = index; i < length; i++) {
                            readShort(inputStream);
                        }
                    }
                    // cut the text at the first zero byte
                    if (ixNull >= 0) {
                        // A zero after the first byte cuts the text there: bytes A, B, 0, C keep
                        // A, B.
                        byte[] newStringData = new byte[ixNull];
                        if (ixNull > 0) {
                            System.arraycopy(stringData, 0, newStringData, 0, ixNull);
                            stringData = newStringData;
                        }
                    }

                    MetaRecord sRec = new MetaRecord.ByteRecord(stringData);
                    sRec.numPoints = length;
                    sRec.functionId = type;
                    // Elements are x then y; the text itself is the record's byte payload.
                    sRec.addElement(v5);
                    sRec.addElement(v4);

                    records.add(sRec);
                }
                break;
                case 1336: // META_POLYPOLYGON
                {
                    rec.numPoints = length;
                    rec.functionId = type;
                    // Stored layout: the polygon count, each polygon's point count, then every
                    // point as x, y in polygon order. Example: counts 3 and 4 give 1 + 2 + 14
                    // elements.
                    numPolygons = checkCount(readShort(inputStream));
                    int[] recordPoly = new int[numPolygons];
                    numPoints = 0;
                    // number of points per polygon
                    for (i = 0; i < numPolygons; i++) {
                        // Per-polygon counts are signed shorts; a count of zero or less reads no
                        // points for that polygon.
                        recordPoly[i] = readShort(inputStream);
                        numPoints += recordPoly[i];
                    }
                    rec.addElement(numPolygons);
                    for (i = 0; i < numPolygons; i++) {
                        rec.addElement(recordPoly[i]);
                    }

                    int ip = numPolygons + 1;
                    for (i = 0; i < recordPoly.length; i++) {
                        for (int ixPoly = 0; ixPoly < recordPoly[i]; ixPoly++) {
                            v = (int) (readShort(inputStream) * xSign * scaleXY);
                            v2 = readShort(inputStream) * ySign;
                            rec.addElement(v);
                            rec.addElement(v2);
                        }
                    }
                    records.add(rec);
                }
                break;
                case 1564: // META_ROUNDRECT
                    rec.numPoints = length;
                    rec.functionId = type;
                    // Six words read as y, x pairs and stored fully reversed, like the rectangle
                    // records.
                    v = readShort(inputStream) * ySign;
                    v2 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v3 = readShort(inputStream) * ySign;
                    v4 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v5 = readShort(inputStream) * ySign;
                    v6 = (int) (readShort(inputStream) * xSign * scaleXY);
                    rec.addElement(v6);
                    rec.addElement(v5);
                    rec.addElement(v4);
                    rec.addElement(v3);
                    rec.addElement(v2);
                    rec.addElement(v);
                    records.add(rec);
                    break;
                case 1565: // META_PATBLT
                    rec.numPoints = length;
                    rec.functionId = type;
                    // The first two parameter words are read as one int and stored unchanged. Of
                    // the four coordinate words, the stored order is v2, v3, v5, v4, so the last
                    // two are swapped.
                    v = readInt(inputStream);
                    v2 = readShort(inputStream) * ySign;
                    v3 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v4 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v5 = readShort(inputStream) * ySign;
                    rec.addElement(v);
                    rec.addElement(v2);
                    rec.addElement(v3);
                    rec.addElement(v5);
                    rec.addElement(v4);
                    records.add(rec);
                    break;
                case 1583:
                    // ignore
                    for (i = 0; i < length; i++) {
                        readShort(inputStream);
                    }
                    recordCount--;
                    break;
                case 1791: // META_CREATEREGION
                    rec.numPoints = length;
                    rec.functionId = type;
                    // Four words read as x, y, x, y and stored in read order, unlike the rectangle
                    // records.
                    v = (int) (readShort(inputStream) * xSign * scaleXY);
                    v2 = readShort(inputStream) * ySign;
                    v3 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v4 = readShort(inputStream) * ySign;
                    rec.addElement(v);
                    rec.addElement(v2);
                    rec.addElement(v3);
                    rec.addElement(v4);
                    records.add(rec);
                    break;
                case 2071: // META_ARC
                case 2074: // META_PIE
                    rec.numPoints = length;
                    rec.functionId = type;
                    // Eight words read as y, x pairs and stored fully reversed: the last pair read
                    // becomes the first x, y.
                    v = readShort(inputStream) * ySign;
                    v2 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v3 = readShort(inputStream) * ySign;
                    v4 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v5 = readShort(inputStream) * ySign;
                    v6 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v7 = readShort(inputStream) * ySign;
                    v8 = (int) (readShort(inputStream) * xSign * scaleXY);

                    rec.addElement(v8);
                    rec.addElement(v7);
                    rec.addElement(v6);
                    rec.addElement(v5);
                    rec.addElement(v4);
                    rec.addElement(v3);
                    rec.addElement(v2);
                    rec.addElement(v);
                    records.add(rec);
                    break;
                case 2368: // META_DIBBITBLT
                {
                    // After the int, whose fourth byte alone is kept, seven words follow and the
                    // third is dropped. Only v5 and v7 get sign and scale; v2, v3, v4 and v6 are
                    // stored raw.
                    v = inputStream.readInt() & 0xff;
                    v2 = readShort(inputStream);
                    v3 = readShort(inputStream);
                    readShort(inputStream);
                    v4 = readShort(inputStream);
                    v5 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v6 = readShort(inputStream);
                    v7 = (int) (readShort(inputStream) * xSign * scaleXY);

                    // 18 bytes have been consumed, 4 for the int and 7 words of 2 bytes: length 50
                    // leaves 100 - 18 = 82 bytes.
                    dataLength = 2 * length - 18;
                    // With no bytes left, the plain record without a payload is kept.
                    if (dataLength > 0) {
                        byte[] dibData = readBytes(inputStream, dataLength);
                        rec = new MetaRecord.ByteRecord(dibData);
                        rec.numPoints = length;
                        rec.functionId = type;
                    } else {
                        rec.numPoints = length;
                        rec.functionId = type;
                        for (i = 0; i < dataLength; i++) {
                            inputStream.readByte();
                        }
                    }

                    // Stored order: v, v4, v5, v2, v3, v6, v7.
                    rec.addElement(v);
                    rec.addElement(v4);
                    rec.addElement(v5);
                    rec.addElement(v2);
                    rec.addElement(v3);
                    rec.addElement(v6);
                    rec.addElement(v7);

                    records.add(rec);
                }
                break;
                case 2610: // META_EXTTEXTOUT
                {
                    v = readShort(inputStream) * ySign;
                    v2 = (int) (readShort(inputStream) * xSign * scaleXY);
                    numChars = checkCount(readShort(inputStream));
                    v3 = readShort(inputStream);
                    // index starts at 4 for y, x, count and options; the rectangle adds 4 and the
                    // text (numChars + 1) / 2. Example: 3 chars with flag 4 set give 4 + 4 + 2 =
                    // 10, so length 12 skips two more words.
                    index = 4;
                    boolean hasRect = false;
                    v4 = 0;
                    v5 = 0;
                    v6 = 0;
                    v7 = 0;
                    // option flag 4: a rectangle follows
                    if ((v3 & 4) != 0) {
                        v4 = (int) (readShort(inputStream) * xSign * scaleXY);
                        v5 = readShort(inputStream) * ySign;
                        v6 = (int) (readShort(inputStream) * xSign * scaleXY);
                        v7 = readShort(inputStream) * ySign;
                        index += 4;
                        hasRect = true;
                    }
                    // Copies every byte and records the first zero byte, as in META_TEXTOUT.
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

                    MetaRecord sRec = new MetaRecord.ByteRecord(stringData);
                    sRec.numPoints = length;
                    sRec.functionId = type;
                    // Elements: x, y, options, then the four rectangle values only when flag 4 was
                    // set, so the element count depends on the options element.
                    sRec.addElement(v2);
                    sRec.addElement(v);
                    sRec.addElement(v3);
                    if (hasRect) {
                        sRec.addElement(v4);
                        sRec.addElement(v5);
                        sRec.addElement(v6);
                        sRec.addElement(v7);
                    }
                    records.add(sRec);
                }
                break;
                case 2881: // META_DIBSTRETCHBLT
                {
                    // After the int, eight words follow. The first four get only a sign; the last
                    // four are y, x pairs whose x is also scaled by scaleXY.
                    v = inputStream.readInt() & 0xff;
                    v2 = readShort(inputStream) * ySign;
                    v3 = readShort(inputStream) * xSign;
                    v4 = readShort(inputStream) * ySign;
                    v5 = readShort(inputStream) * xSign;
                    v6 = readShort(inputStream) * ySign;
                    v7 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v8 = readShort(inputStream) * ySign;
                    v9 = (int) (readShort(inputStream) * xSign * scaleXY);

                    // 4 bytes for the int plus 16 for the eight words give the 20 subtracted here.
                    dataLength = byteCount(length, 20);
                    byte[] dibData = readBytes(inputStream, dataLength);

                    MetaRecord bRec = new MetaRecord.ByteRecord(dibData);
                    bRec.numPoints = length;
                    bRec.functionId = type;
                    bRec.addElement(v);
                    bRec.addElement(v2);
                    bRec.addElement(v3);
                    bRec.addElement(v4);
                    bRec.addElement(v5);
                    bRec.addElement(v6);
                    bRec.addElement(v7);
                    bRec.addElement(v8);
                    bRec.addElement(v9);
                    records.add(bRec);
                }
                break;
                case 3907: // META_STRETCHDIB
                {
                    // Same layout as META_DIBSTRETCHBLT, except one extra word after the int is
                    // dropped, so 22 bytes precede the data.
                    v = inputStream.readInt() & 0xff;
                    readShort(inputStream);
                    v2 = readShort(inputStream) * ySign;
                    v3 = readShort(inputStream) * xSign;
                    v4 = readShort(inputStream) * ySign;
                    v5 = readShort(inputStream) * xSign;
                    v6 = readShort(inputStream) * ySign;
                    v7 = (int) (readShort(inputStream) * xSign * scaleXY);
                    v8 = readShort(inputStream) * ySign;
                    v9 = (int) (readShort(inputStream) * xSign * scaleXY);

                    dataLength = byteCount(length, 22);
                    byte[] dibData = readBytes(inputStream, dataLength);

                    MetaRecord bRec = new MetaRecord.ByteRecord(dibData);
                    bRec.numPoints = length;
                    bRec.functionId = type;
                    bRec.addElement(v);
                    bRec.addElement(v2);
                    bRec.addElement(v3);
                    bRec.addElement(v4);
                    bRec.addElement(v5);
                    bRec.addElement(v6);
                    bRec.addElement(v7);
                    bRec.addElement(v8);
                    bRec.addElement(v9);
                    records.add(bRec);
                }
                break;
                default:
                    //**********************************************************
                    //* Functions with array of WORD parameters
                    //**********************************************************
                    rec.numPoints = length;
                    // Stores every parameter word as an element, so types without a case keep
                    // their raw words and the stream stays aligned.
                    rec.functionId = type;
                    for (i = 0; i < length; i++) {
                        rec.addElement(readShort(inputStream));
                    }
                    records.add(rec);
                    break;
            }
            recordCount++;
        }
        if (!isAldus) {
            // Bounds start at the offsets and span the extent: offsetX 10 with vpW 1000 gives left
            // 10 and right 1010. With isAldus set, they are left untouched.
            left = (int) offsetX;
            right = (int) (offsetX + vpW);
            top = (int) offsetY;
            bottom = (int) (offsetY + vpH);
        }

        setReading(false);
        return true;
    }

    // return a special WMF record
    public MetaRecord getRecord(int ix)
    {
        // ix runs from 0 to getRecordCount() - 1; LinkedList.get walks the list, so looping over
        // every index takes time quadratic in the count.
        return records.get(ix);
    }

    public int getRecordCount() {
        // Counts records added rather than records read, since type 1583 is excluded.
        return recordCount;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Takes effect only when set after reset and before readRecords, because the offsets are used
     * once at the end of the read and reset zeroes them.
     */
    public void setOffsetX(float v) {
        offsetX = v;
    }

    public void setOffsetY(float v) {
        offsetY = v;
    }
}
