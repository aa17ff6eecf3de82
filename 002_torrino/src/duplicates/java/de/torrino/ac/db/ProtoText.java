package de.torrino.ac.db;

import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontConstants;
import de.torrino.ac.fonts.CharShape;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.generics.CharIndexable;
import de.torrino.generics.Pair;
import de.torrino.generics.function.Procedure2;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.StringCodePointIterator;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.text.BreakIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Objects of this class contain basic properties of an ACAD text fragment.
 * These properties are mainly those defined by ACAD.
 */
public class ProtoText implements AcFontConstants {

	//--- Instance variables -------------------------------------------------

	/**
	 * The untransformed text content
	 */
	@NotNull
	private String text;

	private Point2D startPosition;

	@NotNull
	private final Traits traits;

	private Line2D[] lines;

	public ProtoText(@NotNull final String text, @NotNull final Traits traits) {
		this.text = text;
		// The traits are copied, so changing the passed object afterwards does not change this
		// fragment.
		this.traits = new Traits(traits);
	}

	public ProtoText(@NotNull final ProtoText o) {
		this.text = o.text;
		this.traits = new Traits(o.traits);
		this.startPosition = (o.startPosition != null) ? new Point2D(o.startPosition) : null;
		this.lines = o.lines;
	}

	/**
	 * Gets the bounding box of this text fragment. The bounding box is invalid, if the text does not
	 * contain any visible character.
	 *
	 * @return the calculated bounding box
	 *
	 * @see #getBoundingBox(EnumBitMask)
	 * @see BoundingBox3D#isValid()
	 */
	@NotNull
	public BoundingBox3D getBoundingBox() {
		return getBoundingBox(WHITESPACE_IGNORE);
	}

	public BoundingBox2D getBounds() {
		return getBounds(WHITESPACE_IGNORE);
	}

	/**
	 * Gets the bounding box of this text fragment. The bounding box is invalid, if the text does not
	 * contain any visible character.
	 * <p>
	 * What happens with leading and trailing white space in the text can be controlled with {@code whiteSpaceFlags}.
	 * If no flag is set, leading and trailing white space is ignored. Otherwise, bounding box points on the
	 * edge are added to the bounding box accordingly.
	 *
	 * @param whiteSpaceFlags handling flags for white space characters at the start and end of the text fragment
	 *
	 * @return the calculated bounding box
	 *
	 * @see BoundingBox3D#isValid()
	 */
	@NotNull
	public BoundingBox3D getBoundingBox(@NotNull final EnumBitMask<WhiteSpaceHandlingFlags> whiteSpaceFlags) {
		final BoundingBox3D result = getBoundingBox(this.text, this.traits);
		// A leading space adds the origin, because glyph bounds alone would begin at the first
		// visible character.
		if (whiteSpaceFlags.isSet(WhiteSpaceHandlingFlags.AtStart) && !this.text.isEmpty() && Character.isSpaceChar(this.text.charAt(0))) {
			result.add(new Point2D(0.0, 0.0));
		}
		// The end point is the advance. For empty text it is added unless IgnoreEmpty is set.
		if (whiteSpaceFlags.isSet(WhiteSpaceHandlingFlags.AtEnd) && (!this.text.isEmpty() || !whiteSpaceFlags.isSet(WhiteSpaceHandlingFlags.IgnoreEmpty))) {
			result.add(new Point2D(this.getAdvance()));
		}
		// Extra lines are in fragment coordinates, so they are added before the translation below.
		if (this.lines != null) {
			for (int i = this.lines.length - 1; i >= 0; --i) {
				final java.awt.geom.Point2D p1 = this.lines[i].getP1();
				final java.awt.geom.Point2D p2 = this.lines[i].getP2();
				result.add(new Point2D(p1));
				result.add(new Point2D(p2));
			}
		}
		if (startPosition != null) {
			result.translate(startPosition.x, startPosition.y, 0.0);
		}
		return result;
	}

	/**
	 * Gets the bounding box of this text fragment. The bounding box is invalid, if the text does not
	 * contain any visible character.
	 * <p>
	 * What happens with leading and trailing white space in the text can be controlled with {@code whiteSpaceFlags}.
	 * If no flag is set, leading and trailing white space is ignored. Otherwise, bounding box points on the
	 * edge are added to the bounding box accordingly.
	 *
	 * @param whiteSpaceFlags handling flags for white space characters at the start and end of the text fragment
	 *
	 * @return the calculated bounding box
	 *
	 * @see BoundingBox2D#isValid()
	 */
	@NotNull
	public BoundingBox2D getBounds(@NotNull final EnumBitMask<WhiteSpaceHandlingFlags> whiteSpaceFlags) {
		final BoundingBox2D result = getBounds(this.text, this.traits);
		if (whiteSpaceFlags.isSet(WhiteSpaceHandlingFlags.AtStart) && !this.text.isEmpty() && Character.isSpaceChar(this.text.charAt(0))) {
			result.add(new Point2D(0.0, 0.0));
			// The 2D box also adds the point at text height, so the left edge spans the full
			// height.
			result.add(new Point2D(0.0, this.traits.getSize()));
		}
		if (whiteSpaceFlags.isSet(WhiteSpaceHandlingFlags.AtEnd) && (!this.text.isEmpty() || !whiteSpaceFlags.isSet(WhiteSpaceHandlingFlags.IgnoreEmpty))) {
			result.add(new Point2D(this.getAdvance()));
		}
		if (lines != null) {
			for (int i = this.lines.length - 1; i >= 0; --i) {
				result.add(this.lines[i].getP1());
				result.add(this.lines[i].getP2());
			}
		}
		if (startPosition != null) {
			result.translate(startPosition.x, startPosition.y);
		}
		return result;
	}

	public void addBounds(@NotNull final VariableBounds3D result, @NotNull Transformation3D trafo, @NotNull final EnumBitMask<WhiteSpaceHandlingFlags> whiteSpaceFlags) {
		if (this.startPosition != null) {
			// The start offset is applied before the font transform, so font coordinates stay
			// relative to the fragment.
			trafo = trafo.mult(TrafoUtil.createTranslation3D(this.startPosition));
		}
		this.traits.getFont().addBounds(result, trafo, this.text, this.traits.getSize(), this.traits.getAspectRatio(), this.traits.getCharSpacing(), this.traits.getExtraSpace(), this.traits.isVertical());
		if (whiteSpaceFlags.isSet(WhiteSpaceHandlingFlags.AtStart) && !this.text.isEmpty() && Character.isSpaceChar(this.text.charAt(0))) {
			result.add(trafo.mult(IPoint3D.ZERO));
		}
		if (whiteSpaceFlags.isSet(WhiteSpaceHandlingFlags.AtEnd) && (!this.text.isEmpty() || !whiteSpaceFlags.isSet(WhiteSpaceHandlingFlags.IgnoreEmpty))) {
			result.add(trafo.mult(new Point2D(this.getAdvance())));
		}
		if (this.lines != null) {
			for (int i = this.lines.length - 1; i >= 0; --i) {
				final java.awt.geom.Point2D p1 = this.lines[i].getP1();
				final java.awt.geom.Point2D p2 = this.lines[i].getP2();
				result.add(trafo.mult(new Point2D(p1)));
				result.add(trafo.mult(new Point2D(p2)));
			}
		}
	}

	/**
	 * Gets the bounding box for a text fragment with the given traits.
	 *
	 * @param text   the text to be bounded
	 * @param traits the traits to bound the text with
	 *
	 * @return the bounding box
	 */
	@NotNull
	public static BoundingBox3D getBoundingBox(@NotNull final String text, @NotNull final Traits traits) {
		return traits.getFont().getBoundingBox(text, traits.getSize(), traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
	}

	@NotNull
	public static BoundingBox2D getBounds(@NotNull final String text, @NotNull final Traits traits) {
		return traits.getFont().getBounds(text, traits.getSize(), traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
	}

	public static void addBounds(@NotNull final VariableBounds3D result, @NotNull final Transformation3D trafo, @NotNull final String text, @NotNull final Traits traits) {
		traits.getFont().addBounds(result, trafo, text, traits.getSize(), traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
	}

	/**
	 * Gets the advance vector for this text fragment.
	 *
	 * @return the calculated advance vector
	 */
	@NotNull
	public IVector2D getAdvance() {
		return getAdvance(this.text, this.traits);
	}

	/**
	 * Gets the advance vector for a text fragment with the given traits.
	 *
	 * @param text   the text to determine the advance vector of
	 * @param traits the traits to calculate the advance vector with
	 *
	 * @return the calculated advance vector
	 */
	@NotNull
	public static IVector2D getAdvance(@NotNull final String text, @NotNull final Traits traits) {
		return traits.getFont().getAdvance(text, traits.getSize(), traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
	}

	/**
	 * Helper method: Gets the horizontal advance of this fragment.
	 *
	 * @return the horizontal advance
	 */
	public double getHorizontalAdvance() {
		return getHorizontalAdvance(this.text, this.traits);
	}

	/**
	 * Helper method: Gets the horizontal advance of a fragment.
	 *
	 * @param text   the text to determine the horizontal advance of
	 * @param traits the traits to calculate the horizontal text advance with
	 *
	 * @return the horizontal advance for the text
	 */
	public static double getHorizontalAdvance(@NotNull final String text, @NotNull final Traits traits) {
		return getAdvance(text, traits).getX();
	}

	/**
	 * Helper method: Gets the vertical advance of this fragment.
	 *
	 * @return the vertical advance
	 */
	public double getVerticalAdvance() {
		return getVerticalAdvance(this.text, this.traits);
	}

	/**
	 * Helper method: Gets the vertical advance of a fragment.
	 *
	 * @param text   the text to determine the vertical advance of
	 * @param traits the traits to calculate the vertical text advance with
	 *
	 * @return the vertical advance for the text
	 */
	public static double getVerticalAdvance(final String text, final Traits traits) {
		return getAdvance(text, traits).getY();
	}

	double getStartX() {
		return startPosition != null ? startPosition.x : 0.0;
	}

	double getStartY() {
		return startPosition != null ? startPosition.y : 0.0;
	}

	@NotNull
	public String getText() {
		return text;
	}

	public AcFont getFont() {
		return traits.getFont();
	}

	public double getSize() {
		return traits.getSize();
	}

	void setPosition(final double x, final double y) {
		this.startPosition = new Point2D(x, y);
	}

	@NotNull
	public AcColor getAcColor() {
		return traits.getColor();
	}

	public boolean isBlank() {
		// Any lining is drawn as a visible line, so a fragment with lining never counts as blank,
		// even if its text is blank.
		if (traits.getLining() != Traits.NO_LINING) {
			return false;
		}
		if (text.isEmpty() || lines == null || lines.length <= 0) {
			final CharIndexable explorer = CharIndexable.viewString(this.text);
			final int match = explorer.firstMatch(c -> !Character.isWhitespace(c));
			return match < 0;
		} else {
			return false;
		}
	}

	@NotNull
	Pair<ProtoText> breakLine(final double maxWidth, final boolean force) {
		final AcFont font = this.getFont();
		final double size = this.getSize();

		int breakPosition = -1;
		boolean canForceSplit = false;

		// Get the bounds of this text fragment and check its width
		final BoundingBox2D bounds = font.getBounds(rtrim(text), size, traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
		if (bounds.isValid()) {
			final double width = bounds.getWidth();
			if (width > maxWidth) {
				final AcadLineBreakIterator lbi = new AcadLineBreakIterator();
				lbi.setText(text);
				// For much too long texts iterate forward from the start
				if (width > 2 * maxWidth) {
					int breakPos = lbi.first();
					if (breakPos == 0) {
						breakPos = lbi.next();
					}

					while (breakPos != BreakIterator.DONE) {
						final BoundingBox2D cBounds = font.getBounds(rtrim(text.substring(0, breakPos)), size, traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
						// Including the origin measures the head from the fragment start, so
						// leading space or an offset first glyph adds to its width.
						cBounds.add(IPoint2D.ZERO);
						if (cBounds.isValid() && cBounds.getWidth() > maxWidth) {
							// The very first break already overflows, so no fitting head exists.
							// That break is kept, but marked as usable only when splitting is
							// forced.
							if (breakPosition <= 0) {
								breakPosition = breakPos;
								canForceSplit = true;
							}
							break;
						}
						// This head still fits within maxWidth, so remember it and try the next,
						// longer one.
						breakPosition = breakPos;
						breakPos = lbi.next();
					}
				} else {
					// Iterate backward through break iterator and determine the last possible break
					canForceSplit = true;
					int breakPos = lbi.last();
					// Position 0 would give an empty head, so the scan stops before reaching it.
					while (breakPos > 0) {
						breakPosition = breakPos;
						final BoundingBox2D cBounds = font.getBounds(rtrim(text.substring(0, breakPos)), size, traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
						cBounds.add(IPoint2D.ZERO);
						// An invalid box means the head has no visible character. The last
						// position tried is kept, but it still counts as a forced split.
						if (!cBounds.isValid()) {
							break;
						}
						if (cBounds.getWidth() <= maxWidth) {
							canForceSplit = false;
							break;
						}
						breakPos = lbi.previous();
					}
				}
				// A break at or after the end of the text would leave an empty tail, so it is
				// treated as no break at all.
				if (breakPosition >= text.length()) {
					breakPosition = -1;
				}
			}
		}

		// A split is returned only if a break was found, and either its head fits or the caller
		// forces the split. Otherwise the first element is null and the second element is this
		// fragment, unchanged.
		if (breakPosition > 0 && (!canForceSplit || force)) {
			// The head takes over this fragment's start position. The tail has none, so the caller
			// has to place it.
			final ProtoText head = new ProtoText(rtrim(text.substring(0, breakPosition)), traits);
			head.setPosition(this.getStartX(), this.getStartY());

			return Pair.createPair(head, new ProtoText(text.substring(breakPosition), traits));
		}
		return Pair.createPair(null, this);
	}

	@NotNull
	private static String rtrim(@NotNull String text) {
		// Character.isSpaceChar counts Unicode space separators, but not tab or newline.
		while (!text.isEmpty() && Character.isSpaceChar(text.charAt(text.length() - 1))) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	public void translate(final double dx, final double dy) {
		if (startPosition != null) {
			startPosition.add(dx, dy);
		} else {
			// Without a previous position, the translation itself becomes the start position.
			startPosition = new Point2D(dx, dy);
		}
	}

	public boolean isStrikeThrough() {
		return traits.isStrikeThrough();
	}

	public boolean isUnderlined() {
		return traits.isUnderlined();
	}

	public boolean isOverlined() {
		return traits.isOverlined();
	}

	public double getAspectRatio() {
		return this.traits.getAspectRatio();
	}

	public double getSlant() {
		return this.traits.getSlantAngle().tan();
	}

	@NotNull
	public IPoint2D getStartPosition() {
		// A copy is returned, so callers cannot move this fragment through the result.
		return startPosition != null ? startPosition.getCopy() : IPoint2D.ZERO;
	}

	public double getCharSpacingFactor() {
		return traits.isVertical() ? 1.0 : traits.getCharSpacing();
	}

	public double getDistributedSpace() {
		return traits.getExtraSpace();
	}

	public boolean isVertical() {
		return traits.isVertical();
	}

	@NotNull
	public Traits getTraits() {
		return traits;
	}

	void addLine(@NotNull final Line2D line) {
		// The array grows by exactly one slot per call, so the order of the lines is kept.
		if (lines == null) {
			this.lines = new Line2D[1];
		} else {
			final Line2D[] tmp = new Line2D[lines.length + 1];
			System.arraycopy(lines, 0, tmp, 0, lines.length);
			this.lines = tmp;
		}
		this.lines[this.lines.length - 1] = line;
	}

	@NotNull
	public Line2D[] getLines() {
		// special Case: No lines defined at all ...
		int cnt = (lines != null) ? lines.length : 0;
		if (isUnderlined()) {
			cnt++;
		}
		if (isOverlined()) {
			cnt++;
		}
		if (isStrikeThrough()) {
			cnt++;
		}
		if (cnt == 0) {
			return EMPTY_LINE_ARRAY;
		}
		// Create and fill array
		final Line2D[] result = new Line2D[cnt];
		int resultIndex = 0;
		if (lines != null) {
			while (resultIndex < lines.length) {
				// Stored lines are relative to the fragment, so they are shifted by the start
				// position here.
				result[resultIndex] = new Line2D.Double(getStartX() + lines[resultIndex].getX1(), getStartY() + lines[resultIndex].getY1(), getStartX() + lines[resultIndex].getX2(), getStartY() + lines[resultIndex].getY2());
				++resultIndex;
			}
		}
		if (traits.getLining() != Traits.NO_LINING) {
			// Use the real bounding box of this text ...
			BoundingBox3D bb = getBoundingBox(WHITESPACE_IGNORE);
			// If the text has no visible character, the box is rebuilt with the leading and
			// trailing space edges included, so a line can still be drawn under spaces.
			if (!bb.isValid()) {
				bb = getBoundingBox(WHITESPACE_INCLUDE_ALL);
			}
			if (bb.isValid()) {
				if (isUnderlined()) {
					// The lining heights scale with text size. With size 10, the underline lies
					// about 2 units below the start, the overline about 11 units above it, and the
					// strike-through 5 units above it.
					final double yPos = getStartY() + -0.20000000298023224 * traits.getSize();
					result[resultIndex++] = new Line2D.Double(bb.getMinimalX(), yPos, bb.getMaximalX(), yPos);
				}
				if (isOverlined()) {
					final double yPos = getStartY() + 1.100000023841858 * traits.getSize();
					result[resultIndex++] = new Line2D.Double(bb.getMinimalX(), yPos, bb.getMaximalX(), yPos);
				}
				if (isStrikeThrough()) {
					final double yPos = getStartY() + 0.5 * traits.getSize();
					result[resultIndex++] = new Line2D.Double(bb.getMinimalX(), yPos, bb.getMaximalX(), yPos);
				}
			}
		}
		Debug.insist(resultIndex == result.length);
		return result;
	}

	/**
	 * Checks, if this text is filled, or used as outline.
	 *
	 * @return {@code true} if this text is filled, {@code false} if it has to be stroked with normal strokes
	 */
	public boolean isFilled() {
		return getFont().getFontType() == AcFont.FontType.TTF;
	}

	/**
	 * Gets the complete shape of this text as a single awt shape.
	 *
	 * @return the complete general shape for this text fragment.
	 *
	 * @deprecated This method gives no information on how to handle the shape. Filled or stroked?
	 */
	@SuppressWarnings("deprecation")
	@NotNull
	@Deprecated
	public Shape toShape() {
		final GeneralShape result = GeometryTool.createGeneralShape();

		toShapes((shape, filled) -> result.append(shape, false));

		return result;
	}

	/**
	 * Gets the complete shape of this text in two pieces. The pair returned will be first and second so that:
	 * <ul>
	 * <li>the first shape is recommended to be filled</li>
	 * <li>the second shape is recommended to be stroked</li>
	 * </ul>
	 *
	 * @return a pair of combined shapes for this text fragment.
	 */
	@NotNull
	public final Pair<GeneralShape> toShapes() {
		final GeneralShape filledShape = GeometryTool.createGeneralShape();
		final GeneralShape unfilledShape = GeometryTool.createGeneralShape();

		toShapes((shape, filled) -> (filled ? filledShape : unfilledShape).append(shape, false));

		return Pair.createPair(filledShape, unfilledShape);
	}

	/**
	 * Applies the shape of this text to a consumer function. The function receives the shape or line, and
	 * a Boolean flag indicating, whether the shape is filled (true) or stroked (false).
	 *
	 * @param f the consumer function
	 */
	public void toShapes(@NotNull final Procedure2<Shape, Boolean> f) {
		final AcFont font = getFont();
		final double fontSize = getSize();
		final IPoint2D startPosition = getStartPosition();

		// Create a matrix to bring the shapes in the correct transformed position
		final Matrix3X2 trafo = new Matrix3X2(
			fontSize * this.getAspectRatio(), fontSize * this.getAspectRatio() * this.getSlant(), 0.
			+ startPosition.getX()
			,
			0.0, fontSize, 0.
			+ startPosition.getY()
		);

		final StringCodePointIterator src = new StringCodePointIterator(this.getText());
		int pos = src.first();
		int index = 0;
		final double charSpacingFactor = getCharSpacingFactor();
		final double distributedSpace = getDistributedSpace();
		final boolean vertical = this.isVertical();
		while (pos != -1) {
			final CharShape chrom = font.getChar(pos, 1.0, font.getDefaultChar(1.0));
			f.apply(GeometryTool.createGeneralShape(chrom.getShape(vertical), trafo), chrom.isFilled());
			final IVector2D adv = chrom.getAdvance(vertical);
			// Each glyph moves the pen by its advance times the spacing factor. The extra space is
			// added to x only, once per character.
			trafo.translate(
				adv.getX() * charSpacingFactor + distributedSpace
				,
				adv.getY() * charSpacingFactor
			);
			pos = src.next();
			++index;
		}

		// Add additional shapes, like overline, or underline

		// and stroke them
		final Line2D[] lines = getLines();
		if (lines.length != 0) {
			for (final Line2D line : lines) {
				f.apply(line, false);
			}
		}
	}

	public void setText(@NotNull final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "ProtoText{text='" + text + '\'' +
		       ", startPosition=" + startPosition +
		       ", traits=" + traits +
		       ", lines=" + Arrays.toString(lines) +
		       '}';
	}

	//--- Public classes/enums -----------------------------------------------

	public enum WhiteSpaceHandlingFlags implements BitFlag {
		AtStart(0),
		AtEnd(1),
		IgnoreEmpty(2)

		//--- End of flag list --------------------------------------------

		;

		/**
		 * A flag set not including any of the enumeration's elements.
		 */
		@NotNull
		public static final EnumBitMask<WhiteSpaceHandlingFlags> NONE = EnumBitMask.NONE16.cast(WhiteSpaceHandlingFlags.class);

		@NotNull
		private final BitFlag flag;

		WhiteSpaceHandlingFlags(final int bitfieldPosition) {
			this.flag = SimpleBitFlag.get(bitfieldPosition);
		}

		public boolean isSetIn(@NotNull final BitMask flags) {
			return this.flag.isSetIn(flags);
		}

		@NotNull
		public BitMask setIn(@NotNull final BitMask flags) {
			return this.flag.setIn(flags);
		}

		@NotNull
		public BitMask clearIn(@NotNull final BitMask flags) {
			return this.flag.clearIn(flags);
		}

	}

	/**
	 * A <a href="http://www.unicode.org/reports/tr14/">line breaking</a> iterator,
	 * "optimized" for AutoCAD.
	 */
	private static final class AcadLineBreakIterator extends BreakIterator {

		private CharacterIterator text;
		private List<Unicode.LineBreakType> lineBreakInfo;
		private int pos = 0;

		private AcadLineBreakIterator() {
			super();
		}

		/**
		 * Tries to forward {@link #pos} up to the beginning of the next line.
		 *
		 * @return the new {@link #pos}, or {@link #DONE}, if no more boundary found
		 */
		private int forward() {
			final int size = lineBreakInfo.size();
			// If we are already at the end, do nothing
			if (pos >= size) {
				return DONE;
			}
			// Each step checks the current position, then advances. The check after the loop
			// covers the end position, which equals size.
			while (pos < size) {
				if (isBoundary(pos)) {
					return pos;
				}
				++pos;
			}
			if (isBoundary(pos)) {
				return pos;
			}
			return DONE;
		}

		/**
		 * Tries to backward {@link #pos} up to beginning of the previous line, if any.
		 *
		 * @return the new {@link #pos}, or {@link #DONE}, if no more boundary found
		 */
		private int backward() {
			// If we are already at the beginning, do nothing
			if (pos <= 0) {
				return DONE;
			}
			// Position 0 is checked after the loop, because the loop stops once pos reaches 0.
			while (pos > 0) {
				if (isBoundary(pos)) {
					return pos;
				}
				--pos;
			}
			// Reached only at position 0
			if (isBoundary(pos)) {
				return pos;
			}
			return DONE;
		}

		public int first() {
			if (text == null) {
				return DONE;
			}
			pos = 0;
			return forward();
		}

		public int last() {
			if (text == null) {
				return DONE;
			}
			pos = lineBreakInfo.size();
			return backward();
		}

		/**
		 * n == 0 reports whether the current position is a boundary. A positive n moves forward n
		 * boundaries and a negative n moves back, and both stop early at DONE.
		 */
		public int next(int n) {
			if (n == 0) {
				return isBoundary(pos) ? pos : DONE;
			}

			int result = DONE;
			if (n > 0) {
				do {
					if (n-- <= 0) {
						break;
					}
					result = next();
				} while (result != DONE);
			} else {
				while (n++ < 0) {
					result = previous();
					if (result == DONE) {
						break;
					}
				}
			}
			return result;
		}

		public int next() {
			if (text == null) {
				return DONE;
			}
			if (pos < lineBreakInfo.size()) {
				++pos;
			}
			return forward();
		}

		public int previous() {
			if (text == null) {
				return DONE;
			}
			if (pos > 0) {
				--pos;
			}
			return backward();
		}

		public int following(final int offset) {
			if (text == null) {
				return DONE;
			}
			if ((offset < 0) || (offset > lineBreakInfo.size())) {
				throw new IllegalArgumentException("offset is no valid index!");
			}
			this.pos = offset;
			return forward();
		}

		public int preceding(final int offset) {
			if (text == null) {
				return DONE;
			}
			if ((offset < 0) || (offset > lineBreakInfo.size())) {
				throw new IllegalArgumentException("offset is no valid index!");
			}
			return backward();
		}

		public int current() {
			if (text == null) {
				return DONE;
			}
			return pos;
		}

		public CharacterIterator getText() {
			return text;
		}

		public void setText(final CharacterIterator newText) {
			this.text = newText;
			// One type is stored per char, so list indices are offsets from the iterator's begin
			// index. A surrogate pair gets two entries.
			this.lineBreakInfo = new ArrayList<>(newText.getEndIndex() - newText.getBeginIndex());
			for (char c = newText.first(); c != CharacterIterator.DONE; c = newText.next()) {
				this.lineBreakInfo.add(getType(c));
			}
		}

		private static Unicode.LineBreakType getType(final char c) {
			switch (c) {
				// Opening brackets are given type XX, so the table rule that allows a break before
				// opening punctuation does not apply to them.
				case '(':
				case '[':
				case '{':
					return Unicode.LineBreakType.XX;
			}
			return Unicode.getLineBreakType(c);
		}

		/**
		 * Valid locations run from 0 to size inclusive. Neighbours outside the text, and unknown
		 * types, count as XX.
		 */
		public boolean isBoundary(final int location) {
			if (text == null) {
				return false;
			}
			final int cnt = lineBreakInfo.size();
			if (location >= 0 && location <= cnt) {
				Unicode.LineBreakType before = location > 0 ? lineBreakInfo.get(location - 1) : Unicode.LineBreakType.XX;
				if (before == null) {
					before = Unicode.LineBreakType.XX;
				}
				Unicode.LineBreakType after = location < cnt ? lineBreakInfo.get(location) : Unicode.LineBreakType.XX;
				if (after == null) {
					after = Unicode.LineBreakType.XX;
				}
				// The first index is the type before the location and the second is the type
				// after. For example, in "a b" location 2 follows SP, so it is a boundary.
				return LINE_BREAK_TABLE[before.ordinal()][after.ordinal()];
			}
			return false;
		}

		public AcadLineBreakIterator clone() {
			return (AcadLineBreakIterator) super.clone();
		}
	}

	/**
	 * Maximum slant angle for fonts given in radians
	 */
	public static final double MAXIMUM_SLANT_ANGLE = Math.toRadians(75.0);

	/**
	 * Maximum character spacing factor
	 */
	public static final double MAXIMUM_CHAR_SPACING = 20.;

	/**
	 * Minimum character spacing factor
	 */
	public static final double MINIMUM_CHAR_SPACING = 0.2;

	/**
	 * Maximum aspect ratio.
	 */
	public static final double MAXIMUM_ASPECT_RATIO = 5.;

	/**
	 * Minimum aspect ratio.
	 */
	public static final double MINIMUM_ASPECT_RATIO = 0.2;

	/**
	 * The kind of traits used by this text fragment.
	 * This is separated from the ProtoText in order to make sure, that things like the
	 * aspect ratio are valid.
	 */
	public static class Traits {

		public static final int NO_LINING = 0;
		public static final int UNDER_LINING = 1;
		public static final int OVER_LINING = 2;
		public static final int STRIKE_THROUGH = 4;
		/**
		 * The lining values are bit flags that can be combined. RAIL_LINING is 3, which is under
		 * and over lining together.
		 */
		public static final int RAIL_LINING = UNDER_LINING | OVER_LINING;

		/**
		 * Bottom of fragment align on vertical (y-) axis
		 */
		public static final int VALIGN_BOTTOM = 0;
		/**
		 * Center of fragment align on vertical (y-) axis
		 */
		public static final int VALIGN_CENTER = 1;
		/**
		 * Top of fragment align on vertical (y-) axis
		 */
		public static final int VALIGN_TOP = 2;

		private AcFont font;
		@NotNull
		private AcColor color;
		private double size;
		private double aspectRatio = 1.0;
		@NotNull
		private Angle slantAngle = Angle.ZERO_DEGREES;
		private double charSpacing = 1.0;
		/**
		 * Extra space added after each character
		 */
		private double extraSpace;
		/**
		 * Vertical alignment of the fragment:
		 * One of the values <ul>
		 * <li>{@link #VALIGN_BOTTOM}</li>
		 * <li>{@link #VALIGN_CENTER}</li>
		 * <li>{@link #VALIGN_TOP}</li>
		 * </ul>
		 */
		private int verticalAlignment;
		private boolean vertical;
		/**
		 * Indicates the lining of this text. Can be a combination of
		 * <ul>
		 * <li>{@link #UNDER_LINING}</li>
		 * <li>{@link #OVER_LINING}</li>
		 * <li>{@link #STRIKE_THROUGH}</li>
		 * </ul>
		 * or {@link #NO_LINING} for no lining at all.
		 */
		private int lining = NO_LINING;

		Traits() {
			this.color = AcColor.BYLAYER_COLOR;
		}

		Traits(@NotNull final AcFont font, final double size, @NotNull final AcColor color) {
			this();
			this.font = font;
			this.size = size;
			this.color = color;
			this.lining = NO_LINING;
		}

		/**
		 * This copies every field, so a ProtoText owns its own Traits, and later changes to the
		 * caller's instance do not reach it.
		 */
		Traits(@NotNull final Traits o) {
			this.font = o.font;
			this.color = o.color;
			this.size = o.size;
			this.aspectRatio = o.aspectRatio;
			this.slantAngle = o.slantAngle;
			this.charSpacing = o.charSpacing;
			this.extraSpace = o.extraSpace;
			this.verticalAlignment = o.verticalAlignment;
			this.lining = o.lining;
			this.vertical = o.vertical;
		}

		public AcFont getFont() {
			return font;
		}

		public void setFont(final AcFont font) {
			this.font = font;
		}

		@NotNull
		public AcColor getColor() {
			return color;
		}

		public void setColor(@NotNull final AcColor color) {
			this.color = color;
		}

		public double getSize() {
			return size;
		}

		public void setSize(final double size) {
			this.size = size;
		}

		public double getAspectRatio() {
			return aspectRatio;
		}

		public void setAspectRatio(final double aspectRatio) {
			// The check uses the absolute value, so a negative ratio (mirrored text) within 0.2 to
			// 5 is accepted. Values outside that range leave the old ratio in place.
			if (Math.abs(aspectRatio) >= ProtoText.MINIMUM_ASPECT_RATIO && Math.abs(aspectRatio) <= ProtoText.MAXIMUM_ASPECT_RATIO) {
				this.aspectRatio = aspectRatio;
			} else {
				Debug.warn("Ignoring aspect ratio of " + aspectRatio);
			}
		}

		@NotNull
		public Angle getSlantAngle() {
			return slantAngle;
		}

		public void setSlantAngle(@NotNull final Angle slantAngle) {
			if (Math.abs(slantAngle.radians()) <= ProtoText.MAXIMUM_SLANT_ANGLE) {
				this.slantAngle = slantAngle;
			} else if (Math.abs(slantAngle.radians()) > Math.PI) {
				final double cos = slantAngle.cos();
				this.setSlantAngle(Angle.radians(Math.atan2(slantAngle.sin(), cos)));
			} else {
				Debug.warn("Ignoring slantAngle of " + slantAngle);
			}
		}

		public double getCharSpacing() {
			// Vertical text always uses a spacing factor of 1, whatever was set.
			return vertical ? 1.0 : charSpacing;
		}

		public void setCharSpacing(final double charSpacing) {
			// A factor outside 0.2 to 20 is ignored with a warning, and the previous value stays.
			if (charSpacing <= ProtoText.MAXIMUM_CHAR_SPACING && charSpacing >= ProtoText.MINIMUM_CHAR_SPACING) {
				this.charSpacing = charSpacing;
			} else {
				Debug.warn("Ignoring char spacing factor of " + charSpacing);
			}
		}

		public double getExtraSpace() {
			return extraSpace;
		}

		void setExtraSpace(final double extraSpace) {
			this.extraSpace = extraSpace;
		}

		public int getVerticalAlignment() {
			return verticalAlignment;
		}

		public void setVerticalAlignment(final int verticalAlignment) {
			this.verticalAlignment = verticalAlignment;
		}

		public int getLining() {
			return lining;
		}

		public void setUnderlined(final boolean underlined) {
			if (underlined) {
				lining |= UNDER_LINING;
			} else {
				lining &= ~UNDER_LINING;
			}
		}

		public boolean isUnderlined() {
			return (lining & UNDER_LINING) != 0;
		}

		public void setOverlined(final boolean overlined) {
			if (overlined) {
				lining |= OVER_LINING;
			} else {
				lining &= ~OVER_LINING;
			}
		}

		public boolean isOverlined() {
			return (lining & OVER_LINING) != 0;
		}

		public void setStrikeThrough(final boolean strikeThrough) {
			if (strikeThrough) {
				lining |= STRIKE_THROUGH;
			} else {
				lining &= ~STRIKE_THROUGH;
			}
		}

		public boolean isStrikeThrough() {
			return (lining & STRIKE_THROUGH) != 0;
		}

		public boolean isVertical() {
			return vertical;
		}

		public void setVertical(final boolean vertical) {
			this.vertical = vertical;
		}

		@SuppressWarnings("StringBufferReplaceableByString")
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Traits{");
			sb.append("font=").append(font.getFontName());
			sb.append(", color=").append(color);
			sb.append(", size=").append(size);
			sb.append(", aspectRatio=").append(aspectRatio);
			sb.append(", slantAngle=").append(slantAngle);
			sb.append(", charSpacing=").append(charSpacing);
			sb.append(", extraSpace=").append(extraSpace);
			sb.append(", verticalAlignment=").append(verticalAlignment);
			sb.append(", vertical=").append(vertical);
			sb.append(", lining=").append(lining);
			sb.append('}');
			return sb.toString();
		}
	}

	//--- Static fields ------------------------------------------------------

	public static final EnumBitMask<WhiteSpaceHandlingFlags> WHITESPACE_IGNORE = WhiteSpaceHandlingFlags.NONE;
	public static final EnumBitMask<WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_START = EnumBitMask.get16(WhiteSpaceHandlingFlags.AtStart);
	public static final EnumBitMask<WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_END = EnumBitMask.get16(WhiteSpaceHandlingFlags.AtEnd);
	public static final EnumBitMask<WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_ALL = EnumBitMask.get16(WhiteSpaceHandlingFlags.AtStart, WhiteSpaceHandlingFlags.AtEnd);

	/**
	 * Table defining the pairwise may-break behaviours, a simplified variant
	 * of <a href="http://www.unicode.org/reports/tr14/">TR14</a>:
	 * breaks are allowed after spaces, around ideographs, and before opening
	 * punctuation unless it follows another opening punctuation.
	 */
	private static final boolean[][] LINE_BREAK_TABLE;

	private static final Line2D[] EMPTY_LINE_ARRAY = {};

	//--- Static initializers ------------------------------------------------

	static {
		final int CNT = Unicode.LineBreakType.values().length;
		LINE_BREAK_TABLE = new boolean[CNT][CNT];
		final int sp = Unicode.LineBreakType.SP.ordinal();
		final int id = Unicode.LineBreakType.ID.ordinal();
		final int op = Unicode.LineBreakType.OP.ordinal();
		// Breaks are allowed after a space, on either side of an ideograph, and before opening
		// punctuation unless it follows another opening punctuation. All other pairs stay false.
		for (int i = 0; i < CNT; ++i) {
			LINE_BREAK_TABLE[sp][i] = true;
			LINE_BREAK_TABLE[id][i] = true;
			LINE_BREAK_TABLE[i][id] = true;
			LINE_BREAK_TABLE[i][op] = i != op;
		}
	}
}
