/*
 * Writes a PostScript page as text to a print stream. The constructor writes the header and clip
 * setup at once. After that, each draw call appends a path with its colour and a fill or stroke,
 * and finish ends the output. When clip bounds are given, the output is an EPS document with a
 * bounding box; otherwise it is a plain page that finish completes with showpage. A single path
 * buffer and two tracked points are shared across draw calls, so drawing from several threads at
 * once would mix their output.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * (Very) Simple/Incomplete PostScript drawer.
 */
public class PostscriptDrawer extends AbstractDrawer {

    private final PrintStream out;
    private final Rectangle2D clipBounds;
    private final String title;
    /**
     * Last colour emitted. It starts as null, so the first draw always emits setrgbcolor.
     */
    private Color currentColor = null;
    private final double[] segmentBuffer = new double[6];
    /**
     * Start of the current subpath, where closepath returns the pen.
     */
    private final AwtPoint2D currentPoint = new AwtPoint2D();
    /**
     * Current pen position, needed as the start point when a quadratic segment is converted to
     * cubic.
     */
    private final AwtPoint2D lastPoint = new AwtPoint2D();
    private String outputName;

    public PostscriptDrawer(String title, OutputStream out, PageSpec pageSpec, boolean transpose, double scale, int precision, int mode) {
        this(title, out, pageSpec, null, transpose, scale, precision, mode);
    }

    public PostscriptDrawer(String title, OutputStream out, PageSpec pageSpec, Rectangle2D clipBounds, boolean transpose, double scale, int precision, int mode) {
        this(title, new PrintStream(out), pageSpec, clipBounds, transpose, scale, precision, mode);
    }

    public PostscriptDrawer(String title, PrintStream out, PageSpec pageSpec, Rectangle2D clipBounds, boolean transpose, double scale, int precision, int mode) {
        super(pageSpec, transpose, scale, precision, mode);
        this.out = out;
        this.clipBounds = clipBounds;
        Rectangle2D effClip;
        if (clipBounds != null) {
            // Transposing swaps the axes and the extents, e.g. clip (10, 20, 100 wide, 50 high)
            // becomes (20, 10, 50 wide, 100 high).
            effClip = transpose
                ? new Rectangle2D.Double(clipBounds.getY(), clipBounds.getX(), clipBounds.getHeight(), clipBounds.getWidth())
                : new Rectangle2D.Double(clipBounds.getX(), clipBounds.getY(), clipBounds.getWidth(), clipBounds.getHeight());
        } else {
            effClip = defaultBounds(pageSpec);
        }
        // The title must be assigned before writeHeader, because the header prints it.
        this.title = title;
        writeHeader(effClip);
    }

    private void writeHeader(Rectangle2D clip) {
        if (clipBounds != null) {
            out.println("%!PS-Adobe-3.0 EPSF-3.0");
        } else {
            out.println("%!PS-Adobe-3.0");
        }
        out.println("%%Creator: PostscriptDrawer by author@vendor.example");
        out.println("%%Title: (" + title + ")");
        if (clipBounds != null) {
            out.println("%%Pages: 1 1");
            // The bounding box uses the untransposed clip bounds as x1 y1 x2 y2, each number
            // formatted to the configured precision.
            out.println("%%BoundingBox: " + formatter.format(clipBounds.getX(), precision) + " " + formatter.format(clipBounds.getY(), precision) + " " + formatter.format(clipBounds.getX() + clipBounds.getWidth(), precision) + " " + formatter.format(clipBounds.getY() + clipBounds.getHeight(), precision));
            out.println("%%EndComments");
        } else {
            out.println("%%Page: 1");
        }

        emitOperator("initgraphics");

        final Dimension size = getLayout().getSize();
        // Clipping is limited to the part of the requested area that lies inside the layout
        // bounds.
        final Rectangle2D pageClip = clip != null
            ? clip.createIntersection(getLayout().getBounds())
            : getLayout().getBounds();

        // The negative y scale flips the y axis, and the translate below shifts by the page
        // height, so layout y grows downward. With height 1000, y=0 lands at device 60 and y=1000
        // at device 0.
        final double scale = 0.06;
        out.println("" + scale + " " + -scale + " scale");
        emitPair("translate", 0, -size.height);

        emitOperator("initclip");
        newPath();
        emitPair("moveto", pageClip.getX(), pageClip.getY());
        emitPair("lineto", pageClip.getX() + pageClip.getWidth(), pageClip.getY());
        emitPair("lineto", pageClip.getX() + pageClip.getWidth(), pageClip.getY() + pageClip.getHeight());
        emitPair("lineto", pageClip.getX(), pageClip.getY() + pageClip.getHeight());
        closePath();
        // The four lineto/closepath steps outline the clip rectangle, which becomes the clipping
        // path.
        emitOperator("clip");

        // Moves the origin to the clip corner, so drawing coordinates are relative to the clipped
        // area.
        emitPair("translate", pageClip.getX(), pageClip.getY());
    }

    private void emit(String op, double[] values) {
        emitOperands(op, values, values != null ? values.length : 0);
    }

    /**
     * PostScript is postfix, so the operands are printed before the operator. The count lets
     * callers pass the shared six-slot buffer and print only its first two values.
     */
    private void emitOperands(String op, double[] d, int count) {
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                out.print(Double.toString(d[i]));
                out.print(" ");
            }
        }
        out.println(op);
    }

    private void emitOperator(String op) {
        emit(op, null);
    }

    private void emitPair(String op, double d1, double d2) {
        emit(op, new double[]{d1, d2});
    }

    private void emitTriple(String op, double d1, double d2, double d3) {
        emit(op, new double[]{d1, d2, d3});
    }

    private void setColor(int red, int green, int blue) {
        // Converts 0–255 channels to PostScript's 0–1 range, e.g. 255 becomes 1.0 and 51 becomes
        // 0.2.
        emitTriple("setrgbcolor", red / 255.0, green / 255.0, blue / 255.0);
    }

    private void fill() {
        emitOperator("fill");
    }

    private void stroke() {
        emitOperator("stroke");
    }

    private void newPath() {
        emitOperator("newpath");
    }

    protected void closePath() {
        emitOperator("closepath");
    }

    @Override
    public void finish() {
        // Only the non-EPS page is ended with showpage.
        if (clipBounds == null) {
            emitOperator("showpage");
        }
        if (outputName != null) {
            // An output name of "-" only flushes the stream; any other name closes it.
            if (!"-".equals(outputName)) {
                out.close();
            } else {
                out.flush();
            }
        }
    }

    @Override
    public void draw(Shape shape, Color color, boolean fill) {
        // setrgbcolor is emitted only when the colour differs, so consecutive shapes of the same
        // colour share one colour setting.
        if (!color.equals(currentColor)) {
            setColor(color.getRed(), color.getGreen(), color.getBlue());
            currentColor = color;
        }
        newPath();
        // Segments come out already mapped through the drawer's transform.
        for (PathIterator pathIterator = shape.getPathIterator(getTransform()); !pathIterator.isDone(); pathIterator.next()) {
            switch (pathIterator.currentSegment(segmentBuffer)) {
                // PostScript has no quadratic curve operator, so the quadratic is raised to a
                // cubic: control points are (P0 + 2Q)/3 and (P2 + 2Q)/3. For P0=(0,0), Q=(3,3) and
                // end=(6,0), this gives (2,2) and (4,2). The endpoint is copied to slots 4 and 5
                // before slots 2 and 3 are overwritten, and the buffer then falls through to the
                // cubic case.
                case PathIterator.SEG_QUADTO: {
                    final double qx = segmentBuffer[0];
                    final double qy = segmentBuffer[1];
                    segmentBuffer[4] = segmentBuffer[2];
                    segmentBuffer[5] = segmentBuffer[3];
                    segmentBuffer[0] = (lastPoint.x + 2 * qx) / 3.0;
                    segmentBuffer[1] = (lastPoint.y + 2 * qy) / 3.0;
                    segmentBuffer[2] = (segmentBuffer[4] + 2 * qx) / 3.0;
                    segmentBuffer[3] = (segmentBuffer[5] + 2 * qy) / 3.0;
                    // converted to a cubic curve, falls through to the cubic case
                }
                case PathIterator.SEG_CUBICTO: {
                    emitOperands("curveto", segmentBuffer, 6);
                    // The end point becomes the start point for any following quadratic segment.
                    lastPoint.set(segmentBuffer[4], segmentBuffer[5]);
                    break;
                }
                case PathIterator.SEG_LINETO: {
                    emitOperands("lineto", segmentBuffer, 2);
                    lastPoint.set(segmentBuffer[0], segmentBuffer[1]);
                    break;
                }
                case PathIterator.SEG_MOVETO: {
                    emitOperands("moveto", segmentBuffer, 2);
                    // The subpath start is remembered so that a close can restore the pen to it.
                    currentPoint.set(segmentBuffer[0], segmentBuffer[1]);
                    lastPoint.set((AbstractPoint2) currentPoint);
                    break;
                }
                case PathIterator.SEG_CLOSE: {
                    closePath();
                    // closepath returns the pen to the subpath start, so lastPoint must follow it.
                    lastPoint.set((AbstractPoint2) currentPoint);
                    break;
                }
            }
        }
        // The fill or stroke consumes the path built since newpath.
        if (fill) {
            fill();
        } else {
            stroke();
        }
    }

    @Override
    public void drawImage(Point2 point2, Vector2D vector2D, boolean mirror, Color avg) {
    }
}
