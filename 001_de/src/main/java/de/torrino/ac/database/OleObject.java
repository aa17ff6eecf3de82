/*
 * Models a drawing entity that carries an embedded OLE document as one raw byte array: a 128-byte
 * little-endian header with four corner points and display metadata, optionally followed by a
 * compound file. Group callbacks fill the version and application name, and a deferred binary
 * reader fills the byte array; visitTable writes the same groups back. Geometry getters decode
 * fields at fixed header offsets. getPreview opens the compound file, picks a presentation or
 * content stream, decodes it as a bitmap or metafile and caches the result. getPreviewType and
 * computeTransform both rely on that cached preview.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.LoadContext;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import unnamed.EmptyArrays;
import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.ByteBufferInputStream;
import unnamed.CompoundUtils;
import unnamed.BytePattern;
import unnamed.ClipboardFormatName;
import unnamed.Collections2;
import unnamed.Coords3D;
import unnamed.AffineTransform3D;
import unnamed.Color2;
import unnamed.CompObjStream;
import unnamed.CompoundFile;
import unnamed.Converter;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Ole10NativeStream;
import unnamed.OlePresentationStream;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.Settings;
import unnamed.StandardClipboardFormat;
import org.apache.batik.transcoder.wmf.tosvg.WMFRecordStore;
import unnamed.ThumbnailKind;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import org.apache.batik.transcoder.wmf.tosvg.WMFPainter;

/**
 * Base class for entities containing an embedded document
 */
public abstract class OleObject<T extends OleObject<T>> extends AcadEntity<T> {

    static {
        // Reads the preview size limits once per class load. The two settings may come in either
        // order, so the larger becomes the maximum and the smaller the minimum.
        final int maxSetting = Settings.getInt("ole.max.size", 2048);
        final int minSetting = Settings.getInt("ole.min.size", 512);
        int maxSize = Math.max(maxSetting, minSetting);
        int minSize = Math.min(maxSetting, minSetting);
        // Ensure min is at most half of max
        if (2 * minSize > maxSize) {
            // Example: settings 600 and 400 give max 600 and min 400; 800 exceeds 600, so min
            // drops to 300, while the defaults 2048 and 512 pass unchanged. This keeps renderWmf's
            // doubling within the maximum: it stops at the first s with s·maxDim ≥ min, so
            // s·maxDim < 2·min ≤ max.
            minSize = maxSize / 2;
        }
        maxImageSize = maxSize;
        minImageSize = minSize;
    }

    /**
     * Upper bound, in pixels, for the larger side of a rendered metafile preview.
     */
    public static final int maxImageSize;
    /**
     * Threshold below which renderWmf magnifies a metafile preview by powers of two; it is at most
     * half of maxImageSize.
     */
    public static final int minImageSize;

    private static final Comparator<String> streamOrder = new OleStreamComparator();

    /**
     * Signatures that detectFormat compares against the leading bytes of content whose clipboard
     * format is not a standard one.
     */
    public static final BytePattern wmfHeaderSignature = new BytePattern(0x01, 0x00, 0x09, 0x00);
    public static final BytePattern placeableWmfSignature = new BytePattern(0xd7, 0xcd, 0xc6, 0x9a);
    public static final BytePattern bitmapSignature = new BytePattern('B', 'M');

    /**
     * Shared placeholder stored in cachedImage before decoding starts, so a failed or unusable
     * preview is remembered and not decoded again.
     */
    private static final ImageData emptyImage = new ImageData();

    /**
     * OLE version read from group 70 and written back under the same group.
     */
    private short oleVersion;
    private String application = "Unknown";
    /**
     * Raw embedded block: a 128-byte header, then optional compound-file bytes. It starts empty,
     * so every header getter then yields its out-of-range default.
     */
    byte[] data = EmptyArrays.EMPTY_BYTES;

    /**
     * Null until the first getPreview call; it is accessed only through the synchronized
     * getPreview and getPreviewType.
     */
    private ImageData cachedImage; // Cache for preview image

    protected OleObject(final Document document) {
        super(document);
        Debug.message("Current class loader: %0\nContext class loader: %1\nExtension class loader: %2",
                getClass().getClassLoader(), Thread.currentThread().getContextClassLoader(), Settings.getExtensionLoader());
    }

    @Override
    protected void copyFrom(DbObject<?> obj, CopyContext cc) {
        super.copyFrom(obj, cc);
        OleObject<?> src = (OleObject<?>) obj;
        oleVersion = src.oleVersion;
        application = src.application;
        // Cloning keeps later edits to one entity's embedded bytes out of the copy; a null source
        // array leaves this entity's current array in place.
        if (src.data != null) data = src.data.clone();
    }

    void setOleVersion(final short oleVersion) {
        this.oleVersion = oleVersion;
    }

    /**
     * Returns the version of the embedded object (group 70, or the type the DWG reader hands over).
     *
     * @return the OLE version
     */
    public int getClassVersion() {
        return oleVersion;
    }

    /**
     * Stores the caller's array as given, without copying it.
     */
    void setData(final byte[] data) {
        this.data = data;
    }

    /**
     * Get the name of the document application.
     * @return the application name
     */
    public String getApplication() {
        return application;
    }

    /**
     * Header layout: the four corner points are three little-endian doubles each (24 bytes),
     * starting at offsets 2, 26, 50 and 74.
     */
    public Point2 getUpperLeft() {
        return readVectorAt(2);
    }

    public Point2 getUpperRight() {
        return readVectorAt(26);
    }

    public Point2 getLowerRight() {
        return readVectorAt(50);
    }

    public Point2 getLowerLeft() {
        return readVectorAt(74);
    }

    /**
     * Both edge vectors end at the lower-left corner; getPreview uses only their lengths, to get
     * the entity's height-to-width ratio.
     */
    public Vec3 getWidthVector() {
        return getLowerRight().vectorTo(getLowerLeft());
    }

    public Vec3 getHeightVector() {
        return getUpperLeft().vectorTo(getLowerLeft());
    }

    /**
     * The metric, item and flag fields at offsets 98 to 120 follow the corner points in the same
     * header, and each getter returns 0 when the array is too short to hold its field.
     */
    public int getHighMetricsWidth() {
        return readShortAt(98);
    }

    public int getHighMetricsHeight() {
        return readShortAt(100);
    }

    public int getItemVersion() {
        return readIntAt(106);
    }

    public int getItemId() {
        return readIntAt(110);
    }

    public EnumFlags<ThumbnailKind> getAdviseType() {
        return ThumbnailKind.forCode(readIntAt(114));
    }

    public boolean isMonikerFlag() {
        return 0 != readShortAt(118);
    }

    public EnumFlags<ThumbnailKind> getDrawAspect() {
        return ThumbnailKind.forCode(readIntAt(120));
    }

    /**
     * True once the full 128-byte header is present, which the header getters need in order to
     * return real values.
     */
    protected boolean hasPreviewData() {
        return (data.length >= 128);
    }

    /**
     * True only when bytes follow the header, which is the same test getCompoundFile uses before
     * opening them.
     */
    public boolean hasExtendedData() {
        return data.length > 128;
    }

    @Override
    public void drawWithMode(BoundingBox bb, Transform3D t, ReferenceLoadMode mode) {
        // Extends the bounds by the four transformed corner points only; neither the mesh nor the
        // preview is consulted.
        bb.addVertex(t.transform(getUpperLeft()));
        bb.addVertex(t.transform(getUpperRight()));
        bb.addVertex(t.transform(getLowerRight()));
        bb.addVertex(t.transform(getLowerLeft()));
    }

    @Override
    public boolean onShort(final short code, final short value, final ReadContext context) {
        switch (code) {
            // Group 70 carries the OLE version; any other short group goes to the superclass.
            case 70: oleVersion = value; return true;
            default: return super.onShort(code, value, context);
        }
    }

    @Override
    public boolean onString(final short code, final String value, final ReadContext context) {
        switch (code) {
            case 1: {
                // Target object type
                if (!"OLE".equals(value)) {
                    Debug.warn("Expecting %0, but got %1", "OLE", value);
                }
                return true;
            }
            case 3: {
                // Application name
                application = value;
                return true;
            }
            default: return super.onString(code, value, context);
        }
    }

    @Override
    public boolean onInt(final short code, final int value, final ReadContext context) {
        switch (code) {
            case 90: {
                // Embedded data size, the data itself follows in the binary section
                context.defer(this, "BINARY_310", new OleDataChange(this, this, value));
                return true;
            }
            default: return super.onInt(code, value, context);
        }
    }

    protected abstract void writeBody(final CountingWriter writer);

    /**
     * Returns the subclass marker the entity is written under.
     *
     * @return the subclass marker
     */
    public abstract String getSubclassMarker();

    @Override
    public void visitTable(final CountingWriter writer) {
        // Write order: the entity header under the subclass marker, the version, the subclass
        // body, the size and bytes, the OLE marker, then extras.
        final String className = getSubclassMarker();
        assert className != null;
        writeEntityAs(writer, className);
        writer.addShort(70, oleVersion);
        writeBody(writer);
        // With empty data neither group 90 nor group 310 is written, so a reader sees no deferred
        // binary block.
        if (data.length > 0) {
            // Embedded data size
            writer.addInt(90, data.length);
            // Binary data: 128 byte container options, then optional OLE data
            writer.addBytes(310, data);
        }
        writer.addString(1, "OLE");
        writeExtras(writer);
    }

    @Override
    public void collect(final Collection<Node> out) {
        super.collect(out);
        out.add(ValueEntry.create("infOLEversion", oleVersion, 70));
        out.add(ValueEntry.create("infOLEapplication", application, 3));
        out.add(ValueEntry.create("infOLEdataLength", data.length, 90));
        // Header fields and compound-file details are listed only when the full 128-byte header
        // exists.
        if (data.length >= 128) {
            out.add(ValueEntry.create("infPreviewType", getPreviewType()));
            out.add(ValueEntry.create("infOLEupperLeft", getUpperLeft()));
            out.add(ValueEntry.create("infOLEupperRight", getUpperRight()));
            out.add(ValueEntry.create("infOLElowerRight", getLowerRight()));
            out.add(ValueEntry.create("infOLElowerLeft", getLowerLeft()));
            out.add(ValueEntry.create("infOLEhighMetricsWidth", getHighMetricsWidth()));
            out.add(ValueEntry.create("infOLEhighMetricsHeight", getHighMetricsHeight()));
            out.add(ValueEntry.create("infOLEitemVersion", getItemVersion()));
            out.add(ValueEntry.create("infOLEitemId", getItemId()));
            out.add(ValueEntry.create("infOLEadviseType", getAdviseType()));
            out.add(ValueEntry.create("infOLEmonikerFlag", isMonikerFlag()));
            out.add(ValueEntry.create("infOLEdrawAspect", getDrawAspect()));
            try {
                final CompoundFile file = getCompoundFile();
                if (file != null) {
                    // Produces one formatted line per compound-file directory entry, joined by
                    // newlines.
                    out.add(ValueEntry.create("infOLEcfDir", Collections2.join("\n", Collections2.transform((Iterable) file.listEntries(), (Converter) new DirectoryEntryFormatter(this, file)))));

                    out.add(ValueEntry.create("infOLEstream", file.openOleStream().toString()));

                    final CompObjStream compObjStream = file.getCompObjStream();
                    if (compObjStream != null) {
                        out.add(ValueEntry.create("infOLEcompObj", compObjStream.toString()));
                    }
                    for (OlePresentationStream ops : file.getPresentationStreams()) {
                        out.add(ValueEntry.createPlain(CompoundUtils.escapeControlChars(ops.getName()), ops.toString()));
                    }
                }
            } catch (IOException ignore) {
                // If creating the file fails, simply skip the information
            }
        }
    }

    /**
     * Little-endian unsigned 16-bit read: bytes 0x34 and 0x12 at pos give 0x1234. It returns 0
     * instead of throwing when pos is too close to the end.
     */
    private int readShortAt(final int pos) {
        if (pos >= data.length-2) {
            return 0;
        }
        return ((data[pos+1] & 0xFF) << 8) | (data[pos] & 0xFF);
    }

    /**
     * Little-endian 32-bit read with the same out-of-range fallback of 0.
     */
    private int readIntAt(final int pos) {
        if (pos >= data.length-4) {
            return 0;
        }
        return readLittleEndianInt(data, pos);
    }

    private static int readLittleEndianInt(final byte[] buf, final int pos) {
        return ((buf[pos + 3] & 0xFF) << 24)
             | ((buf[pos + 2] & 0xFF) << 16)
             | ((buf[pos + 1] & 0xFF) << 8)
             | (buf[pos] & 0xFF);
    }

    /**
     * Assembles eight little-endian bytes into an IEEE 754 bit pattern. It returns NaN when the
     * array is too short, so the corners of an entity with no header become NaN points.
     */
    private double readDoubleAt(final int pos) {
        if (pos >= data.length-8) {
            return Double.NaN;
        }
        final long v7 = data[pos + 7] & 0xFF;
        final long v6 = data[pos + 6] & 0xFF;
        final long v5 = data[pos + 5] & 0xFF;
        final long v4 = data[pos + 4] & 0xFF;
        final long v3 = data[pos + 3] & 0xFF;
        final long v2 = data[pos + 2] & 0xFF;
        final long v1 = data[pos + 1] & 0xFF;
        final long v0 = data[pos] & 0xFF;
        final long ll = (v7 << 56) | (v6 << 48) | (v5 << 40) | (v4 << 32) | (v3 << 24) | (v2 << 16) | (v1 << 8) | v0;
        return Double.longBitsToDouble(ll);
    }

    /**
     * Reads three consecutive doubles as x, y and z; the result is a Point3 returned through the
     * Point2 type.
     */
    private Point2 readVectorAt(final int pos) {
        return new Point3(readDoubleAt(pos), readDoubleAt(pos + 8), readDoubleAt(pos + 16));
    }

    @Override
    public BoundingBoxImpl createMesh() {
        return super.createMesh();
    }

    /**
     * Builds the mapping from preview pixel space into drawing space. It multiplies a translation
     * to the lower-left corner by a matrix built from the x-edge and y-edge vectors and their
     * normalized cross product. That product is then multiplied by a per-axis scale of edge length
     * over pixel size. Example: a 50-unit edge over a 200-pixel-wide image gives an x scale of
     * 0.25.
     */
    public Transform3D computeTransform() {
        final Color2 pictureData = getPreview();
        // Without a decoded preview there is no pixel size to scale from, so the identity is
        // returned.
        if (pictureData == null)
            return Transform3D.IDENTITY;

        final double width = pictureData.getWidth();
        final double height = pictureData.getHeight();
        final Point2 ll = getLowerLeft();
        final Vec3 xAxis = getLowerRight().vectorTo(ll);
        final Vec3 yAxis = getUpperLeft().vectorTo(ll);
        final double xLength = xAxis.length();
        final double yLength = yAxis.length();
        final Vec3 xDir = xAxis.divide(1.0 / xLength);
        final Vec3 yDir = yAxis.divide(1.0 / yLength);
        final Vec3 zDir = xDir.cross(yDir).normalize();
        return Transforms.translation3DOf((Coords3D) ll).multiply(new AffineTransform3D(xDir.getX(), yDir.getX(), zDir.getX(), xDir.getY(), yDir.getY(), zDir.getY(), xDir.getZ(), yDir.getZ(), zDir.getZ()))
                         .multiply(Transforms.scale3D(xLength / width, yLength / height, 1.0));
    }

    public synchronized ImageFormat getPreviewType() {
        if (cachedImage == null) {
            // Calling getPreview first guarantees that cachedImage is set, because getPreview
            // stores the placeholder before any decoding; reentering the same monitor is allowed.
            getPreview();
        }
        assert cachedImage != null;
        return cachedImage.format;
    }

    public PathCommand getCorners() {
        // Builds a closed four-point outline in the order upper-left, upper-right, lower-right,
        // lower-left.
        final PathCommand polygon = new PathCommand(4);
        polygon.addPoint(getUpperLeft());
        polygon.addPoint(getUpperRight());
        polygon.addPoint(getLowerRight());
        polygon.addPoint(getLowerLeft());
        polygon.close();
        return polygon;
    }

    public CompoundFile getCompoundFile() throws IOException {
        // Opens the bytes after the 128-byte header as a compound file; slice makes position 0 of
        // the buffer fall on the first byte after the header. Returns null when nothing follows
        // the header.
        if (data.length > 128) {
            return new CompoundFile(ByteBuffer.wrap(data, 128, data.length - 128).slice());
        }
        return null;
    }

    /**
     * Decodes the preview once and caches it. Presentation streams are searched first, then the
     * CompObj stream's clipboard format. A standard format reads the contents or the Ole10Native
     * stream, while a custom format is identified by its leading signature. The chosen bytes go to
     * ImageIO for bitmaps or to renderWmf for metafiles.
     */
    public synchronized Color2 getPreview() {

        if (cachedImage == null) {
            // The placeholder is stored first, so any failure below leaves it cached and later
            // calls return at once without retrying.
            cachedImage = emptyImage;
            try {
                final CompoundFile cf = getCompoundFile();
                if (cf != null) {
                    StandardClipboardFormat clipKind = null;
                    InputStream imageData = null;
                    final OlePresentationStream[] streams = cf.getPresentationStreams();
                    if (streams.length > 0) {
                        // To discover the best stream, filter the streams by draw aspect
                        // and then by advise type.
                        // If this leaves exactly one stream, it contains the best image.
                        // If not, fall back to the stream with the closest aspect ratio.
                        OlePresentationStream stream;
                        // With several streams, the header's draw aspect and advise type pick one;
                        // a single stream is taken directly.
                        if (streams.length > 1) {
                            stream = selectPreviewStream(streams);
                            if (stream == null) {
                                Debug.warn("Filtering OLE Presentation Streams failed!");
                                // Fallback: each stream's aspect ratio is divided by the entity's
                                // height-to-width ratio and folded to at least 1, so 0.5 and 2
                                // count as equally far off. With entity ratio 1.0, streams 0.5 and
                                // 1.5 score 2 and 1.5, so the second wins. On a tie the earlier
                                // index stays, because the comparison is strict.
                                final double entityRatio = getHeightVector().length() / getWidthVector().length();
                                // Search for the preview which is most close to the entity
                                int bestMatch = 0;
                                double difference = streams[0].getAspectRatio() / entityRatio;
                                if (difference < 1) difference = 1 / difference;
                                for (int i = 1; i < streams.length; ++i) {
                                    double newDifference = streams[i].getAspectRatio() / entityRatio;
                                    if (newDifference < 1) newDifference = 1 / newDifference;
                                    if (newDifference < difference) {
                                        bestMatch = i;
                                        difference = newDifference;
                                    }
                                }
                                stream = streams[bestMatch];
                            }
                        } else {
                            stream = streams[0];
                        }
                        if (stream != null) {
                            // If there is some known stream around, pick it up...
                            ClipboardFormatName clipFmt = stream.getFormat();
                            // Only a named clipboard format that maps to a standard one yields
                            // image data here; otherwise clipKind stays null and the CompObj path
                            // below runs.
                            if (clipFmt.hasValue()) {
                                clipKind = clipFmt.getStandardFormat();
                                if (clipKind != null) {
                                    // ...then process that stream
                                    // Read the remaining content
                                    final ByteBuffer dataBuf = stream.getDataBuffer();
                                    imageData = new ByteBufferInputStream(dataBuf);
                                }
                            }
                        }
                    }
                    // Reached when there were no presentation streams, or when the chosen one
                    // named no standard format.
                    if (clipKind == null) {
                        final CompObjStream coStream = cf.getCompObjStream();
                        if (coStream != null) {
                            ClipboardFormatName clipFmt = coStream.getClipboardFormat();
                            if (clipFmt.hasValue()) {
                                clipKind = clipFmt.getStandardFormat();
                                if (clipKind != null) {
                                    // Read the whole contents
                                    byte[] imageBlock = cf.readContents();
                                    // With no contents block, the Ole10Native stream's buffer is
                                    // used when one exists.
                                    if (imageBlock == null) {
                                        final Ole10NativeStream ole10Native = cf.getOle10Native();
                                        if (ole10Native != null) {
                                            final ByteBuffer dataBuf = ole10Native.getBuffer();
                                            imageData = new ByteBufferInputStream(dataBuf);
                                        }
                                    } else {
                                        imageData = new ByteArrayInputStream(imageBlock);
                                    }
                                } else {
                                    // It's a custom format. Try to find out what it is
                                    byte[] imageBlock = cf.readContents();
                                    if (imageBlock == null) {
                                        final Ole10NativeStream ole10Native = cf.getOle10Native();
                                        if (ole10Native != null) {
                                            final ByteBuffer dataBuf = ole10Native.getBuffer();
                                            final byte[] tmpBuf = new byte[4];
                                            // Reads four bytes to identify the format; skipBytes
                                            // with -4 then moves the buffer back so the decoder
                                            // also sees the signature.
                                            dataBuf.get(tmpBuf);
                                            clipKind = detectFormat(tmpBuf);
                                            if (clipKind != null) {
                                                CompoundUtils.skipBytes(dataBuf, -4);
                                                imageData = new ByteBufferInputStream(dataBuf);
                                            }
                                        }
                                    } else {
                                        clipKind = detectFormat(imageBlock);
                                        if (clipKind != null) {
                                            imageData = new ByteArrayInputStream(imageBlock);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Both a format and its bytes are needed; a format whose data could not be
                    // located is reported as having no usable stream.
                    if (clipKind != null && imageData != null) {
                        BufferedImage image;
                        ImageFormat format;
                        switch (clipKind) {
                            case BitMap:
                            case DeviceIndependentBitMap:
                                format = ImageFormat.BMP;
                                image = ImageIO.read(imageData);
                                break;
                            case MetaFilePict:
                            case EnhancedMetaFile:
                                format = ImageFormat.WMF;
                                image = renderWmf(imageData);
                                break;
                            default:
                                // Any other standard format leaves image null, so the placeholder
                                // stays cached.
                                format = ImageFormat.Unknown;
                                image = null;
                                break;
                        }
                        if (image != null) {
                            // Wraps the decoded image with the executor and image-prepare priority
                            // taken from the document's settings view.
                            final Document document = getDocument();
                            final LoadContext loadContext = document.getSettingsView();
                            cachedImage = new ImageData(new Color2(
                                    loadContext.getExecutor(), loadContext.getImagePreparePriority(),
                                    document, image, true
                            ), format);
                        }
                    } else {
                        Debug.error("Couldn't find usable stream in OLE compund file of %0!", this);
                    }
                }
            } catch (Throwable ioex) {
                // Catching Throwable means decoder and runtime errors are only logged, and the
                // placeholder stays cached.
                Debug.error(ioex);
            }

        }
        return cachedImage.pictureData;
    }

    private OlePresentationStream selectPreviewStream(OlePresentationStream[] streams) {
        // First: Filter by draw aspect
        final EnumFlags<ThumbnailKind> drawAspect = getDrawAspect();
        List<OlePresentationStream> selectedStream = Collections2.filter(streams,
                new ShapeAttributeFilter(this, drawAspect)
        );
        if (selectedStream.isEmpty()) {
            return null;
        }
        if (selectedStream.size() > 1) {
            // Second: Filter by advise type
            final EnumFlags<ThumbnailKind> adviseType = getAdviseType();
            selectedStream = Collections2.filter(selectedStream,
                    new ShapeFilter(this, adviseType)
            );
        }
        return (selectedStream.size() == 1)? selectedStream.get(0) : null;
    }

    private static StandardClipboardFormat detectFormat(final byte[] imageBlock) {
        // Compares the leading bytes with the two metafile signatures, both mapped to
        // MetaFilePict, and then with the bitmap signature; null means none matched. On the
        // Ole10Native path only four bytes are passed in.
        if (wmfHeaderSignature.matchesPrefix(imageBlock, 0, wmfHeaderSignature.length())) {
            return StandardClipboardFormat.MetaFilePict;
        }
        if (placeableWmfSignature.matchesPrefix(imageBlock, 0, placeableWmfSignature.length())) {
            return StandardClipboardFormat.MetaFilePict;
        }
        if (bitmapSignature.matchesPrefix(imageBlock, 0, bitmapSignature.length())) {
            return StandardClipboardFormat.BitMap;
        }
        return null;
    }

    private static BufferedImage renderWmf(final InputStream wmf) throws IOException {
        // Renders a metafile into an opaque image. Its size is the metafile's width and height
        // units times its units-to-pixels factor, clamped into the configured size range.
        final DataInputStream dis = new DataInputStream(wmf);
        final WMFRecordStore tm = new WMFRecordStore();
        tm.read(dis);
        float factorX = 1f;
        tm.getWidthPixels();
        tm.getHeightPixels();
        float factor = factorX * tm.getUnitsToPixels();
        int imageWidth = (int) (factor * tm.getVpX());
        int imageHeight = (int) (factor * tm.getVpY());
        int dx = (int) (factor * tm.getWidthUnits());
        int dy = (int) (factor * tm.getHeightUnits());
        final int maxDim = Math.max(dx, dy);
        if (maxDim > maxImageSize) {
            // Too large: Reduce
            final int d = (maxDim + maxImageSize - 1) / maxImageSize;
            factorX /= d;
            dx /= d;
            dy /= d;
        } else if (maxDim > 0 && maxDim < minImageSize) {
            // Too small: Try to magnify
            int s = 2;
            // Doubles s until the larger side reaches the minimum: with minImageSize 512 and
            // maxDim 100, s goes 2, 4, 8, giving 800. The maxDim > 0 guard keeps this loop from
            // running forever on a zero extent.
            while (s * maxDim < minImageSize) {
                s *= 2;
            }
            factorX *= s;
            dx *= s;
            dy *= s;
        }
        // The painter gets factorX adjusted by the same divisor or multiplier as dx and dy, so the
        // drawing scales along with the image.
        final WMFPainter wr = new WMFPainter(tm, 0, 0, factorX);
        final BufferedImage bi = new BufferedImage(
                dx, dy, BufferedImage.TYPE_INT_ARGB
        );
        final Graphics2D g = bi.createGraphics();
        g.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON
        );
        g.setRenderingHint(
                RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON
        );
        // Filling with white first makes areas the metafile leaves undrawn come out white rather
        // than transparent in the ARGB image.
        g.setColor(Color.white);
        g.fillRect(0, 0, dx, dy);
        wr.paint(g);
        // Releases the graphics context; the finished image remains usable.
        g.dispose();
        return bi;
    }

}
