/*
 * Writes an SVG document as UTF-8 text to an output stream. The constructor writes the root
 * element, a rectangular clip path of the given size and an outer group clipped to it. Each draw
 * call appends one path element, and consecutive shapes of the same colour are grouped under one
 * style group. finish or close writes the closing tags once; the stream itself is left open.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class exports a the model into a SVG file.
 */
public class SvgDrawer extends Drawer implements Closeable {

    /**
     * Colour of the currently open style group, or null before the first draw.
     */
    private Color lastColor;
    private final double[] segment = new double[6];
    private final OutputStream out;
    /**
     * Set once the footer is written, so that repeated finish or close calls add nothing.
     */
    private boolean finished;

    public SvgDrawer(OutputStream out, double width, double height, double lineWidth) {
        this.out = out;
        writeHeader(width, height, lineWidth);
    }

    public SvgDrawer(OutputStream out, double width, double height) {
        // The default stroke width is a thousandth of the width, e.g. width 500 gives 0.5.
        this(out, width, height, width / 1000.0);
    }

    @Override
    public void draw(Shape shape, Color c, boolean fill) {
        // A colour change closes the previous style group, if any, and opens a new one that sets
        // both fill and stroke to the colour with even-odd filling.
        if (!c.equals(lastColor)) {
            String colString = "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
            if (lastColor != null) {
                writeLine("  </g>");
            }
            writeLine("  <g  style=\"fill:" + colString + "; stroke:" + colString + "; fill-rule:evenodd;\">");
            lastColor = c;
        }
        write("<path d=\"");
        // A null transform means the shape's own coordinates are written unchanged.
        PathIterator pathIterator = shape.getPathIterator(null);
        while (!pathIterator.isDone()) {
            // Each segment becomes an SVG path command letter followed by space-separated
            // coordinates, e.g. moveto (1,2), lineto (3,4), close gives "M1.0 2.0 L3.0 4.0 Z ".
            switch (pathIterator.currentSegment(segment)) {
                case PathIterator.SEG_CLOSE: {
                    write("Z ");
                    break;
                }
                case PathIterator.SEG_CUBICTO: {
                    write("C");
                    write(Double.toString(segment[0]));
                    write(" ");
                    write(Double.toString(segment[1]));
                    write(" ");
                    write(Double.toString(segment[2]));
                    write(" ");
                    write(Double.toString(segment[3]));
                    write(" ");
                    write(Double.toString(segment[4]));
                    write(" ");
                    write(Double.toString(segment[5]));
                    write(" ");
                    break;
                }
                case PathIterator.SEG_LINETO: {
                    write("L");
                    write(Double.toString(segment[0]));
                    write(" ");
                    write(Double.toString(segment[1]));
                    write(" ");
                    break;
                }
                case PathIterator.SEG_MOVETO: {
                    write("M");
                    write(Double.toString(segment[0]));
                    write(" ");
                    write(Double.toString(segment[1]));
                    write(" ");
                    break;
                }
                // SVG supports quadratic curves directly, so the control point and end point are
                // written as given.
                case PathIterator.SEG_QUADTO: {
                    write("Q");
                    write(Double.toString(segment[0]));
                    write(" ");
                    write(Double.toString(segment[1]));
                    write(" ");
                    write(Double.toString(segment[2]));
                    write(" ");
                    write(Double.toString(segment[3]));
                    write(" ");
                    break;
                }
            }
            pathIterator.next();
        }
        write("\"");
        // Stroked shapes override the group's fill with none; filled shapes inherit both fill and
        // stroke from the group.
        if (!fill) {
            write(" style=\"fill:none;\"");
        }
        writeLine(" />");
    }

    @Override
    public void drawImage(Point2 origin, Vector2D size, boolean data, Color avgColor) {        
    }

    @Override
    public void flush() {
        // nothing to do
    }
    
    @Override
    public void reset() {
        // nothing to do
    }

    private void writeLine(String s) {
        write(s);
        write("\n");
    }

    /**
     * Every write goes straight to the stream. An IOException is wrapped in CadRuntimeException,
     * so draw and the header writers need no throws clause.
     */
    private void write(String s) {
        try {
            out.write(s.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new CadRuntimeException("Output error on SVG stream!", e);
        }
    }

    /**
     * The header leaves the root element and the clipped group open; writeFooter must close them
     * in reverse order.
     */
    private void writeHeader(double width, double height, double lineWidth) {
        writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writeLine("<!DOCTYPE svg PUBLIC '-//W3C//DTD SVG 1.0//EN' 'http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd'>");
        writeLine("<svg style=\"fill-opacity:1; color-rendering:auto; color-interpolation:auto; text-rendering:auto; stroke:black; stroke-linecap:square; stroke-miterlimit:10; shape-rendering:auto; stroke-opacity:1; fill:black; stroke-dasharray:none; font-weight:normal; stroke-width:" + lineWidth + "; font-family:&apos;sansserif&apos;; font-style:normal; stroke-linejoin:miter; font-size:12; stroke-dashoffset:0; image-rendering:auto;\" xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" height=\"" + height + "\">");
        writeLine("<!-- Generated by SvgDrawer from Sample Viewer $Revision: 1060 $ -->");
        writeLine(" <defs id=\"defs1\">");
        writeLine("  <clipPath clipPathUnits=\"userSpaceOnUse\" id=\"clipPath\">");
        writeLine("   <path d=\"M0 0 L" + width + " 0 L" + width + " " + height + " L0 " + height + " Z\" />");
        writeLine("  </clipPath>");
        writeLine(" </defs>");
        writeLine(" <g clip-path=\"url(#clipPath)\">");
    }

    private void writeFooter() {
        if (finished) {
            return;
        }

        // The colour group is open only if at least one shape was drawn.
        if (lastColor != null) {
            writeLine("  </g>");
        }
        writeLine(" </g>");
        writeLine("</svg>");
        finished = true;
    }

    public void finish() {
        writeFooter();
    }

    /**
     * close only writes the footer; closing the stream stays with whoever supplied it.
     */
    @Override
    public void close() {
        finish();
    }
}
