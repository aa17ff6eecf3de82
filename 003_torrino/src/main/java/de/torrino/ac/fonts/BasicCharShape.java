package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Winding;
import de.torrino.trafo.IVector2D;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

public abstract class BasicCharShape implements CharShape {
	
	/**
	 * Converts the given Unicode32 char to java (utf16) chars. Codes outside
	 * the Basic Multilingual Plane are converted to a surrogate pair.
	 * @param charCode The char code.
	 * @return a char array with either 1 or 2 chars.
	 */
	public static char[] unicode32CharToJava(int charCode) {
		// Example: 0x1F600 minus 0x10000 is 0xF600, which gives high 0xD83D and low 0xDE00. Codes
		// below 0x10000 are cast to a single char.
		if (charCode >= 0x10000) {
			charCode -= 0x10000;	// 0x10000 - 0x10FFFF -> 0x00000 - 0xFFFFF
			return new char[] {
				(char) ((charCode >>> 10) + 0xD800),
				(char) ((charCode & 0x3FF) + 0xDC00)
			};
		} else {
			return new char[] { (char) charCode };
		}
	}
	
	/**
	 * Returns a shape which is created from the given shape
	 * applied by the given Transform. Consecutive {@code moveTo(..)} calls are
	 * merged, and lines to the current point are removed.
	 * @param shape The shape to clean. May be {@code null}.
	 * @param transform The transformation to apply. May be {@code null}!
	 * @return The cleaned shape.
	 */
	@SuppressWarnings({"ConstantConditions"})
	protected static Shape getCleanedShape(@Nullable Shape shape, @Nullable AffineTransform transform) {
		if (shape == null) {
			return GeometryTool.EMPTY_SHAPE_EVEN_ODD;
		}
		
		PathIterator pi = shape.getPathIterator(transform);
		Winding windingRule = Winding.fromJavaConstant(pi.getWindingRule());

		GeneralShape gs = GeometryTool.createGeneralShape(windingRule);
		float[] coords = new float[6];
		// A pending move is held here. Repeated moves overwrite it, so only the last one before
		// drawing is emitted.
		Point2D resetPoint = null;						// May remember a value for MOVE - only
		Point2D lastPoint = new Point2D.Float();		// Tells about were we are (in order to suppress LINEs to the current point).
		while (!pi.isDone()) {
			switch (pi.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO:
					// Delay moveTo's until something is drawn.
					if (resetPoint == null) {
						resetPoint = new Point2D.Float(coords[0], coords[1]);
					} else {
						resetPoint.setLocation(coords[0], coords[1]);
					}
					break;
					
				case PathIterator.SEG_LINETO:
					// The first line after a move is always emitted, even if it has zero length.
					if (resetPoint != null) {
						gs.moveTo((float) resetPoint.getX(), (float) resetPoint.getY());
						lastPoint.setLocation(resetPoint);
						resetPoint = null;
						gs.lineTo(coords[0], coords[1]);
						lastPoint.setLocation(coords[0], coords[1]);
					} else if (lastPoint.getX() != coords[0] || lastPoint.getY() != coords[1]) {
						gs.lineTo(coords[0], coords[1]);
						lastPoint.setLocation(coords[0], coords[1]);
					}
					break;
					
				// Curves are always kept, and lastPoint moves to their end point.
				case PathIterator.SEG_QUADTO:
					if (resetPoint != null) {
						gs.moveTo((float) resetPoint.getX(), (float) resetPoint.getY());
						resetPoint = null;
					}
					gs.quadTo(coords[0], coords[1], coords[2], coords[3]);
					lastPoint.setLocation(coords[2], coords[3]);
					break;
					
				case PathIterator.SEG_CUBICTO:
					if (resetPoint != null) {
						gs.moveTo((float) resetPoint.getX(), (float) resetPoint.getY());
						resetPoint = null;
					}
					gs.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
					lastPoint.setLocation(coords[4], coords[5]);
					break;

				// A pending move is emitted before closing, so the close belongs to that subpath.
				case PathIterator.SEG_CLOSE:
					if (resetPoint != null) {
						gs.moveTo((float) resetPoint.getX(), (float) resetPoint.getY());
						resetPoint = null;
					}
					gs.closePath();
					break;
			}
			pi.next();
		}
		// A trailing move with nothing drawn after it never reaches the result.
		gs.adjustSize();
		return gs;
	}

	@Override
	public @NotNull float[][][] getLineArray(boolean flip) {
		// Offsets are applied only when flipped, and only their first vector is used.
		return createLineArray(getShape(flip), flip ? getVerticalOffsets() : null);
	}

	/**
	 * Returns all line primitives of the shape converted to
	 * {@code float[contour][point][x|y]}.
	 * All curves get "flattened" by using Java2D
	 * {@link PathIterator}s (using flat iterators).
	 * @param shape the outline of the character. Must not be {@code null}.
	 * @param offset the offsets, the first of which is added to each point. May be {@code null}.
	 * @return the generated linear path info.
	 */
	protected static @NotNull float[][][] createLineArray(@NotNull Shape shape, @Nullable Pair<IVector2D> offset) {
		// The first pass counts points per contour. Each non-move segment adds one, plus one for
		// the starting move, e.g. move, line, line, close gives 4.
		List<Integer> pointCounts = new LinkedList<>();
		float[] coords = new float[2];
		int counter = 0;
		PathIterator pi = shape.getPathIterator(null, AcFont.STANDARD_FLATNESS);
		while (!pi.isDone()) {
			if (pi.currentSegment(coords) == PathIterator.SEG_MOVETO) {
				if (counter > 0) {
					pointCounts.add(counter + 1);
					counter = 0;
				}
			} else {
				counter++;
			}
			pi.next();
		}
		if (counter > 0) {
			pointCounts.add(counter + 1);
		}

		float[][][] mLA = new float[pointCounts.size()][][];

		// fill in the point set
		int contourIndex = -1;
		int pointIndex = 0;
		float sx = 0;
		float sy = 0;
		float loX = 0;
		float loY = 0;
		if (offset != null) {
			loX = (float) offset.first.getX();
			loY = (float) offset.first.getY();
		}
		// The second pass must walk the same flattened path so contour and point indices match the
		// counts.
		pi = shape.getPathIterator(null, AcFont.STANDARD_FLATNESS);
		while (!pi.isDone()) {
			switch (pi.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO:
					sx = coords[0];
					sy = coords[1];
					contourIndex++;
					mLA[contourIndex] = new float[pointCounts.get(contourIndex)][];
					pointIndex = 0;
					break;

				case PathIterator.SEG_LINETO:
					break;

				case PathIterator.SEG_CLOSE:
					// A close writes the subpath start again, so every closed contour ends on its
					// first point.
					coords[0] = sx;
					coords[1] = sy;
					break;

				default:
					throw new RuntimeException("Can't happen with flattening iterator!");
			}
			// Every segment, including the move, writes exactly one point, shifted by the first
			// offset.
			mLA[contourIndex][pointIndex++] = new float[] {coords[0] + loX, coords[1] + loY};
			pi.next();
		}
		return mLA;
	}
}
