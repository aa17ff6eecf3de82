package unnamed;

import de.torrino.util.measure.Length;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Simple PDF drawer: writes the drawing onto one page of a PDF file. Shapes become PDF paths; texts
 * handed in as a {@link ShapeSink} become invisible text at their place, so the PDF can be searched.
 */
public class PdfExporter extends AbstractDrawer implements ShapeSink {

    /**
     * PDF points (1/72 inch) per page unit ({@link AbstractGraphics#INTERNAL_DPI}, 1/1200 inch).
     */
    private static final double POINTS_PER_UNIT = 72.0 / 1200.0;

    /**
     * Measures the texts: the font's widths at size 1 stand for the widths of the PDF's Helvetica.
     */
    private static final Font MEASURE_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 1);
    /**
     * Fractional metrics are on, so widths measured at size 1 are not rounded to whole pixels,
     * which would make most of them 0 or 1.
     */
    private static final FontRenderContext MEASURE_CONTEXT = new FontRenderContext(null, true, true);

    private final OutputStream out;
    private final String title;
    private final boolean ignoreInvalidHatches;
    private final boolean withoutOuterRect;
    private final double pageWidth;
    private final double pageHeight;
    /** The page's content stream. */
    private final StringBuilder content = new StringBuilder();
    private final PageGraphics graphics;
    /**
     * These flags make finish and close run only once. Later calls return at once, so the frame
     * and the file are not written twice.
     */
    private boolean finished;
    private boolean closed;

    /**
     * Creates a PDF drawer for one page.
     *
     * @param title                the document title
     * @param out                  target of the PDF file
     * @param pageSpec             the page
     * @param transpose            {@code true} to lay the drawing on its side
     * @param scale                aspect ratio (width / height) of the drawing
     * @param precision            horizontal alignment: -1 left, 0 centred, 1 right
     * @param mode                 vertical alignment: -1 top, 0 centred, 1 bottom
     * @param lineWidth            width of the stroked lines
     * @param ignoreInvalidHatches {@code true} to leave out filled shapes without area or with
     *                             coordinates that are no numbers
     * @param withoutOuterRect     {@code false} to frame the drawing area
     */
    public PdfExporter(String title, OutputStream out, PageSpec pageSpec, boolean transpose, double scale, int precision, int mode,
                       Length lineWidth, boolean ignoreInvalidHatches, boolean withoutOuterRect) {
        super(pageSpec, transpose, scale, precision, mode);
        this.out = out;
        this.title = title;
        this.ignoreInvalidHatches = ignoreInvalidHatches;
        this.withoutOuterRect = withoutOuterRect;
        final PageMetrics metrics = new PageMetrics(pageSpec);
        final Rectangle layout = getLayout();
        final Rectangle printable = metrics.toRectangle();
        // 1200 units make 72 points. An A4 width of about 9921 units gives about 595.3 points.
        this.pageWidth = layout.getWidth() * POINTS_PER_UNIT;
        this.pageHeight = layout.getHeight() * POINTS_PER_UNIT;
        // Page units run downwards from the corner of the printable area, PDF points upwards from
        // the lower left corner of the page.
        final AffineTransform device = new AffineTransform(POINTS_PER_UNIT, 0, 0, -POINTS_PER_UNIT, 0, pageHeight);
        device.translate(printable.getX(), printable.getY());
        this.graphics = new PageGraphics(this, metrics, device);
        // The line width comes first in the stream, so it applies to every stroke that follows.
        content.append(number(lineWidth.valueIn(AbstractGraphics.POSTSCRIPT_DOTS))).append(" w\n");
    }

    /**
     * Returns the graphics that draws onto the page; its transform applies to everything drawn.
     *
     * @return the page's graphics
     */
    public Graphics2D getGraphics() {
        return graphics;
    }

    @Override
    public void draw(Shape shape, Color color, boolean fill) {
        // Shapes are placed with the drawer's transform before the check, so validity is judged on
        // page coordinates.
        final Shape placed = getTransform().createTransformedShape(shape);
        // Only fills are dropped. Outlines are drawn even when they have no area.
        if (fill && ignoreInvalidHatches && !isValidArea(placed)) {
            return;
        }
        graphics.setColor(color);
        if (fill) {
            graphics.fill(placed);
        } else {
            graphics.draw(placed);
        }
    }

    /**
     * Tests whether a shape has an area and only finite coordinates.
     */
    private static boolean isValidArea(Shape shape) {
        final Rectangle2D bounds = shape.getBounds2D();
        // The negated test also rejects NaN sizes, since NaN > 0 is false.
        if (!(bounds.getWidth() > 0 && bounds.getHeight() > 0)) {
            return false;
        }
        final double[] coords = new double[6];
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            final int type = it.currentSegment(coords);
            final int count = type == PathIterator.SEG_CUBICTO ? 6 : type == PathIterator.SEG_QUADTO ? 4 : type == PathIterator.SEG_CLOSE ? 0 : 2;
            for (int i = 0; i < count; i++) {
                if (!Double.isFinite(coords[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Images are written as their outline in their average colour.
     */
    @Override
    public void drawImage(Point2 origin, Vector2D size, boolean mirror, Color avgColor) {
        // The rectangle is normalised. Origin x 10 with size x -4 gives x 6 and width 4.
        draw(new Rectangle2D.Double(Math.min(origin.getX(), origin.getX() + size.getX()), Math.min(origin.getY(), origin.getY() + size.getY()),
                Math.abs(size.getX()), Math.abs(size.getY())), avgColor, true);
    }

    /**
     * Writes a text invisibly over the box it covers, so that it can be searched and selected.
     */
    @Override
    public void accept(String item, Transform3D transform, Clip path) {
        // Null or empty text, or an invalid clip, writes nothing.
        if (item == null || item.isEmpty() || !path.isValid()) {
            return;
        }
        final Point3 min = path.getMin();
        final Point3 max = path.getMax();
        final double width = max.getX() - min.getX();
        final double height = max.getY() - min.getY();
        final double textWidth = MEASURE_FONT.getStringBounds(item, MEASURE_CONTEXT).getWidth();
        // Negated tests also catch NaN. Checking the text width first keeps the scale below from
        // dividing by zero.
        if (!(height > 0) || !(textWidth > 0)) {
            return;
        }
        // text space -> drawing -> page -> user space of the graphics -> PDF
        final AffineTransform toPdf = graphics.toDevice();
        toPdf.concatenate(getTransform());
        toPdf.concatenate(Transforms.toAffine2D(transform).toAffineTransform());
        toPdf.translate(min.getX(), min.getY());
        // One unit of text space at size 1 is stretched to fill the box. A box 50 wide with a
        // measured width of 2.5 gives an x factor of 20.
        toPdf.scale(Math.max(width, 0) / textWidth, height);
        final double[] m = new double[6];
        toPdf.getMatrix(m);
        // Render mode 3 neither fills nor strokes, so the text is invisible but can still be
        // searched and selected.
        content.append("BT /F1 1 Tf 3 Tr ");
        // getMatrix yields m00 m10 m01 m11 m02 m12, which is the a b c d e f order that Tm
        // expects.
        for (double value : m) {
            content.append(number(value)).append(' ');
        }
        content.append("Tm ").append(literal(item)).append(" Tj ET\n");
    }

    /**
     * Frames the drawing area unless that was switched off, and writes the PDF file.
     */
    @Override
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (!withoutOuterRect) {
            // The frame goes through draw and the drawer's transform, like every other shape.
            draw(new Rectangle2D.Double(0, 0, getWidth(), getHeight()), Color.black, false);
        }
        try {
            writeDocument();
            // The stream is only flushed here. Closing it is left to close().
            out.flush();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Finishes the file and closes its stream.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        finish();
        try {
            out.close();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private void writeDocument() throws IOException {
        // literal() has already turned characters above 255 into '?', so each char becomes one
        // byte and /Length matches the stream.
        final byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
        final List<String> objects = new ArrayList<>();
        // Object numbers are list positions plus one. The references 2 0 R through 6 0 R depend on
        // this exact order.
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + number(pageWidth) + " " + number(pageHeight)
                + "] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>");
        // The null slot is written as the content stream.
        objects.add(null); // the content stream
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Title " + literal(title != null ? title : "") + " >>");

        // Buffering the whole file lets file.size() give each object's byte offset for the xref
        // table.
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        final long[] offsets = new long[objects.size()];
        write(file, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = file.size();
            write(file, (i + 1) + " 0 obj\n");
            if (objects.get(i) != null) {
                write(file, objects.get(i) + "\n");
            } else {
                write(file, "<< /Length " + stream.length + " >>\nstream\n");
                file.write(stream);
                write(file, "\nendstream\n");
            }
            write(file, "endobj\n");
        }
        final long xref = file.size();
        // Entry 0 heads the free list, so the count is the number of objects plus one, here 7.
        write(file, "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) {
            // Each xref entry must be exactly 20 bytes: 10 digits, space, 5 digits, space, n,
            // space, newline. Locale.ROOT keeps the digits ASCII.
            write(file, String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        write(file, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R /Info 6 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        file.writeTo(out);
    }

    private static void write(ByteArrayOutputStream target, String text) throws IOException {
        target.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Writes a number in the PDF's syntax (no exponent).
     */
    private static String number(double value) {
        // NaN and infinities become 0, since PDF has no syntax for them.
        return formatter.format(Double.isFinite(value) ? value : 0, 4);
    }

    /**
     * Writes a PDF string literal; characters outside Latin-1 become '?'.
     */
    private static String literal(String text) {
        final StringBuilder sb = new StringBuilder("(");
        for (char c : text.toCharArray()) {
            // Parentheses and backslashes delimit or escape the literal. "a(b" becomes "(a\(b)".
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 32) {
                // Control characters become spaces.
                sb.append(' ');
            } else if (c > 255) {
                sb.append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.append(')').toString();
    }

    /**
     * The graphics of the page: writes PDF path operators into the exporter's content stream.
     */
    private static final class PageGraphics extends AbstractGraphics {
        private final PdfExporter owner;
        private final AffineTransform device;

        PageGraphics(PdfExporter owner, PageMetrics target, AffineTransform device) {
            super(target, device);
            this.owner = owner;
            this.device = device;
        }

        PageGraphics(PageGraphics parent) {
            super(parent);
            this.owner = parent.owner;
            this.device = parent.device;
        }

        /**
         * Returns the transform from this graphics' user space to PDF points.
         */
        AffineTransform toDevice() {
            // A copy is returned, so callers such as accept can concatenate onto it without
            // changing the device transform.
            final AffineTransform result = new AffineTransform(device);
            result.concatenate(getTransform());
            return result;
        }

        @Override
        public Graphics create() {
            return new PageGraphics(this);
        }

        @Override
        protected void setRawColor(int r, int g, int b) {
            // Channels 0 to 255 map to 0 to 1, so 128 gives 0.502. The colour is set for both
            // fills (rg) and strokes (RG).
            final String rgb = number(r / 255.0) + " " + number(g / 255.0) + " " + number(b / 255.0);
            owner.content.append(rgb).append(" rg ").append(rgb).append(" RG\n");
        }

        @Override
        protected void rawMoveTo(double x, double y) {
            owner.content.append(number(x)).append(' ').append(number(y)).append(" m\n");
        }

        @Override
        protected void rawLineTo(double x, double y) {
            owner.content.append(number(x)).append(' ').append(number(y)).append(" l\n");
        }

        @Override
        protected void beginPath() {
            // A PDF path starts with its first move.
        }

        @Override
        protected void closePath() {
            owner.content.append("h\n");
        }

        @Override
        protected void endFill() {
            owner.content.append("f\n");
        }

        @Override
        protected void endStroke() {
            owner.content.append("S\n");
        }

        @Override
        protected void endClip() {
            // The path becomes the clip and is ended without being painted.
            owner.content.append("W n\n");
        }

        @Override
        protected void release() {
            // The page is written by the exporter's finish().
        }
    }
}
