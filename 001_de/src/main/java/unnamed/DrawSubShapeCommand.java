/*
 * Opcode 7 draws another shape of the same font inside the current one. Unicode v10 fonts give a
 * two-byte sub-shape number. In other fonts, a nonzero next byte is a one-byte number, and a zero
 * byte starts an 8-byte form with a two-byte number, x and y offsets and x and y sizes. The first
 * two forms interpret the sub-shape into the same painter with fill off and arc mode on. The third
 * scales and moves the sub-shape's cached outline and passes it to drawShape. The return value is
 * the byte count of the form, even when nothing is drawn.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

final class DrawSubShapeCommand  extends OpcodeHandler {

  DrawSubShapeCommand(int code, String description) {
    super(code, description);
  }

  @Override
  public int apply(final PathPainter context, final byte[] data, final int index) {
    GeneralPath shapePath = null;
    Point2D.Double extent = new Point2D.Double();
    int size;
    FontContext font = context.getFont();
    if (font.getVersion() == FontContext.UNICODE_V10) {
      // draw a sub-shape via code
      char number;
      // High byte first, so the bytes 0x01 0x23 give sub-shape 0x0123.
      number = (char) ((ByteUtils.toUnsignedInt(data[index + 1]) << 8) | ByteUtils.toUnsignedInt(data[index + 2]));
      size = 3;
      ShxShape subshape = font.getGlyph(Integer.valueOf(number));
      // if the sub-shape exists, put together the description of each sub-shape
      if (subshape != null && context.consumeHidden()) {
        // Fill is off while the sub-shape runs and is restored in finally, even if interpretation
        // throws.
        boolean oldFill = context.isFill();
        context.setFill(false);
        // Arc mode on is the state that Pen Down sets, so the sub-shape starts out drawing.
        context.setArcMode(true);
        try {
          if (Debug.isTracing()) {
            Debug.trace("====== <Subshape " + number + "> ======");
          }
          // ShxShape.interpret stops recursion into a shape that is already being interpreted on
          // this thread.
          subshape.interpret(context);
          if (Debug.isTracing()) {
            Debug.trace("====== </Subshape " + number + "> ======");
          }
        } finally {
          context.setFill(oldFill);
        }
      }
    } else if (data[index + 1] != 0) {
      // draw a sub-shape via code
      char number;
      number = (char) ByteUtils.toUnsignedInt(data[index + 1]);
      size = 2;
      ShxShape subshape = font.getGlyph(Integer.valueOf(number));
      // if the sub-shape exists, put together the description of each sub-shape
      if (subshape != null && context.consumeHidden()) {
        boolean oldFill = context.isFill();
        context.setFill(false);
        context.setArcMode(true);
        try {
          if (Debug.isTracing()) {
            Debug.trace("====== <Subshape " + number + "> ======");
          }
          subshape.interpret(context);
          if (Debug.isTracing()) {
            Debug.trace("====== </Subshape " + number + "> ======");
          }
        } finally {
          context.setFill(oldFill);
        }
      }
    } else {
      // draw a sub-shape
      char number;
      // Byte 1 is the zero marker; bytes 2 and 3 are the number, high byte first.
      number = (char) ((ByteUtils.toUnsignedInt(data[index + 2]) << 8) | ByteUtils.toUnsignedInt(data[index + 3]));
      ShxShape subshape = font.getGlyph(Integer.valueOf(number));
      size = 8;
      // if the sub-shape exists, put together the description of each sub-shape
      if (subshape != null) {
        if (Debug.isTracing()) {
          Debug.trace("====== <Subshape " + number + "> ======");
        }
        // Uses the sub-shape's unfilled cached path, built with its own painter rather than with
        // the current one.
        final Shape path = subshape.getPathWithEnd(false, null);
        if (Debug.isTracing()) {
          Debug.trace("====== </Subshape " + number + "> ======");
        }
        // Scale is target size divided by font size, so byte 6 = 20 with a font width of 10 gives
        // scaleX 2.0.
        double scaleX = (double) ByteUtils.toUnsignedInt(data[index + 6]) / font.getWidth();
        double scaleY = (double) ByteUtils.toUnsignedInt(data[index + 7]) / font.getHeight();
        // Offsets are signed bytes, unlike the unsigned sizes, and the transform applies them
        // after scaling.
        double deltaX = (double) data[index + 4];
        double deltaY = (double) data[index + 5];
        final PathIterator iter = path.getPathIterator(new AffineTransform(scaleX, 0.0, 0.0, scaleY, deltaX, deltaY));
        final GeneralPath shape = new GeneralPath(iter.getWindingRule());
        shape.append(iter, false);
        shapePath = shape;
      }
    }
    if (context.consumeHidden() && shapePath != null) {
      context.drawShape(shapePath, extent);
    }
    // The byte count is 3, 2 or 8, depending on the form.
    return size;
  }
}
