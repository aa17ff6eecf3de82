package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.util.StringCodePointIterator;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.File;

/**
 * Abstract base class for shape based {@link AcFont}s.
 */
public abstract class AbstractBasicAcFont implements AcFont {
	/**
	 * The candidates are tried in this order at height 1.0, and the first one the font defines
	 * becomes the cached default shape.
	 */
	protected final static char[] DEFAULT_SHAPE_TRIES = {'?', '_', '$', '\260', '&', '%'};
	
	private CharShape defaultShape;
	private final @NotNull String fontName;
	private final @Nullable String fontLocation;
	
	/**
	 * Extracts the pure font name (without path and extension) from the full font name.
	 * @param fullName the full font name
	 * @return the font name in upper case
	 */
	public static String extractFontName(@NotNull String fullName) {
		// Cuts after the later of the last '/' and the last platform separator. If neither is
		// present, lastIndexOf gives -1 and the +1 keeps the whole string, e.g. "fonts/txt.shx"
		// becomes "txt.shx".
		String fName = fullName.substring(Math.max(fullName.lastIndexOf('/'), fullName.lastIndexOf(File.separatorChar)) + 1);
		int dotPos = fName.lastIndexOf('.');
		// Requiring dotPos > 0 keeps a name that starts with its only dot, e.g. ".shx" becomes
		// ".SHX", while "txt.shx" becomes "TXT".
		if (dotPos > 0) {
			fName = fName.substring(0, dotPos);
		}
		return fName.toUpperCase();
	}

	/**
	 * Creates a new font object.
	 * @param fullName The font's full qualified name.
	 * @param fontLocation The font's location.
	 */
	@SuppressWarnings("ConstantConditions")	// fontName must NOT be null
	protected AbstractBasicAcFont(@NotNull String fullName, @Nullable String fontLocation) {
		fontName = extractFontName(fullName);
		this.fontLocation = fontLocation;
	}

	/**
	 * Returns the font name.
	 * @return The font name.
	 */
	@Override
	public @NotNull String getFontName() {
		return fontName;
	}

	/**
	 * Returns the font location, i.e. the URL, the FileName or something similar.
	 * @return The font location.
	 */
	@Override
	public @Nullable String getFontLocation() {
		return fontLocation;
	}

	/**
	 * Returns the default {@link CharShape}. Usually, this is the shape of a
	 * squre or similar which substitutes for a character not found in the
	 * font.
	 * @return The default shape.
	 */
	@Override
	public @NotNull CharShape getDefaultChar(double height) {
		// 'lazy' default shape
		if (defaultShape == null) {
			// try some common 'default characters' in the font to substitute for the default shape
			for (char tryChar : DEFAULT_SHAPE_TRIES) {
				// The assignment inside the condition leaves defaultShape holding the first
				// non-null hit, or null if the font has none of the candidates.
				if ((defaultShape = this.getChar(tryChar, 1.0)) != null) {
					break;
				}
			}

			// ok, we do not have any try. Generate a default shape (rectangle with diagonal crosses)
			if (defaultShape == null) {
				double hAdvance = getHorizontalAdvance(1.0);
				// With a NaN advance no box can be sized, so an empty shape with zero advance is
				// cached instead, and later calls skip the search.
				if (Double.isNaN(hAdvance)) {
					defaultShape = new CharShape() {					
						@Override
						public float[][][] getLineArray(boolean flip) {
							return new float[0][][];
						}
						
						@Override
						public int getNumberPaths(boolean flip) {
							return 0;
						}
						
						@Override
						public @NotNull Shape getShape(boolean flip) {
							return GeometryTool.EMPTY_SHAPE_EVEN_ODD;
						}
						
						@Override
						public int getCharacter() {
							return 0;
						}
						
						@Override
						public boolean isFilled() {
							return false;
						}
						
						@Override
						public @Nullable Pair<IVector2D> getVerticalOffsets() {
							return null;
						}
						
						@Override
						public @NotNull IVector2D getAdvance(boolean flip) {
							return IVector2D.ZERO;
						}
					};
					return defaultShape;
				}
				// The fallback box covers 80% of the advance in each direction, e.g. advances 1.0
				// and 1.0 give a 0.8 by 0.8 box with both diagonals.
				double dhAdvance = hAdvance * 0.8;
				double vAdvance = Math.abs(getVerticalAdvance(1.0));
				double dvAdvance = vAdvance * 0.8;
				GeneralPath shape = new GeneralPath();
				shape.append(new Rectangle2D.Double(0, 0, dhAdvance, dvAdvance), false);
				shape.append(new Line2D.Double(0, 0, dhAdvance, dvAdvance), false);
				shape.append(new Line2D.Double(dhAdvance, 0, 0, dvAdvance), false);
				// With both advances 1.0 the offsets are (-0.4, -0.8) and (-0.6, -0.2).
				defaultShape = new DvftCharShape('?', hAdvance, vAdvance, shape, null, Pair.createPair(new ImmutableVector2D(-dhAdvance / 2, -dvAdvance), new ImmutableVector2D(-hAdvance + dhAdvance / 2, -vAdvance + dvAdvance)));
			}
		}
		// The cached shape is always built at height 1.0, so other heights wrap it instead of
		// rebuilding it.
		return height == 1.0 ? defaultShape : new ScaledCharShape(defaultShape, height);
	}

	@Override
	public @NotNull BoundingBox3D getBoundingBox(@NotNull String text, double h, double hScale, double hFactor, double charspace, boolean vertical) {
		BoundingBox2D b2d = getBounds(text, h, hScale, hFactor, charspace, vertical);
		return new BoundingBox3D(b2d);
	}

	@Override
	public @NotNull BoundingBox2D getBounds(@NotNull String text, double h, double hScale, double hFactor, double charspace, boolean vertical) {
		BoundingBox2D bb2d = new BoundingBox2D();
		if (!text.isEmpty()) {
			StringCodePointIterator it = new StringCodePointIterator(text);
			Vector2D position = new Vector2D();
			for (int character = it.first(); character != -1; character = it.next()) {
				// Missing characters fall back to the default char at the same height, so every
				// code point still contributes an advance.
				CharShape charShape = getChar(character, h, getDefaultChar(h));
				Bounds3D charBB = GeometryTool.getBounds3D(charShape.getShape(vertical));
				// A shape without geometry adds no bounds but still moves the position on.
				if (charBB.isValid()) {
					IPoint3D charTL = charBB.getMinimalCorner();
					IPoint3D charBR = charBB.getMaximalCorner();
					// hScale stretches only the glyph's x extent. hFactor scales only the advance,
					// and charspace is added after every character.
					bb2d.add(position.x + hScale * charTL.getX(), position.y + charTL.getY());
					bb2d.add(position.x + hScale * charBR.getX(), position.y + charBR.getY());
				}
				IVector2D advance = charShape.getAdvance(vertical);
				position.add(hScale * hFactor * advance.getX() + charspace, advance.getY());
			}
		}
		return bb2d;
	}

	@Override
	public void addBounds(
			@NotNull VariableBounds3D target,
			@NotNull Transformation3D currentTransform,
			@NotNull String text,
			double h, double hScale, double hFactor, double charspace, boolean vertical) {
		if (text.isEmpty()) {
			return;
		}
		StringCodePointIterator it = new StringCodePointIterator(text);
		Vector2D position = new Vector2D();
		Transformation3D scaleTransform = TrafoUtil.createScaling3D(hScale, 1, 1);
		for (int character = it.first(); character != -1; character = it.next()) {
			CharShape charShape = getChar(character, h, getDefaultChar(h));
			// Each glyph is scaled by hScale first, then moved to its position, then mapped
			// through currentTransform.
			GeometryTool.addBounds(target, currentTransform.mult(TrafoUtil.createTranslation3D(position.getX(), position.getY(), 0).mult(scaleTransform)), charShape.getShape(vertical));
			IVector2D advance = charShape.getAdvance(vertical);
			position.add(hScale * hFactor * advance.getX() + charspace, advance.getY());
		}
	}

	@Override
	public @NotNull IVector2D getAdvance(@NotNull String text, double h, double hScale, double hFactor, double charspace, boolean vertical) {
		StringCodePointIterator it = new StringCodePointIterator(text);
		IVector2D position = IVector2D.ZERO;
		for (int character = it.first(); character != -1; character = it.next()) {
			CharShape charShape = getChar(character, h, getDefaultChar(h));
			position = position.plus(charShape.getAdvance(vertical));
		}
		// With neutral factors the plain sum of advances is returned unchanged.
		if (hFactor == 1 && hScale == 1 && charspace == 0) {
			return position;
		}
		// x gets hFactor, hScale and charspace times text.length(). y is scaled by hFactor only.
		return new ImmutableVector2D(position.getX() * hFactor * hScale + charspace * text.length(), position.getY() * hFactor);
	}
	
	@Override
	public double getSize() {
		return 0;
	}

	/**
	 * Returns the font type.
	 * @return {@link FontType#Shape}. Subclasses should override if necessary.
	 */
	@Override
	public @NotNull FontType getFontType() {
		return FontType.Shape;
	}

	/**
	 * Returns whether this font is a substitute for another font that could
	 * not be found. This implementation answers {@code false}. Subclasses should
	 * override if this is a substitute font.
	 * @return Whether this is a substitute font.
	 */
	@Override
	public boolean isSubstitute() {
		return false;
	}
	
	@Override
	public double getAscent(double h) {
		return h;
	}

	/**
	 * Descent at height 1.0, computed once on first use; null means it has not been computed yet.
	 */
	private Double descent;

	@Override
	public double getDescent(double h) {
		if (descent == null) {
			double d = 0;
			for (Integer c : getCharSet()) {
				CharShape cs = getChar(c, 1);
				if (cs == null) {
					continue;	//just paranoia
				}
				Rectangle2D bb = cs.getShape(false).getBounds2D();
				// Keeps the deepest extent below the baseline over all chars. It starts at 0, so
				// it is never negative.
				if (-bb.getMinY() > d) {
					d = -bb.getMinY();
				}
			}
			descent = d;
		}
		return descent * h;
	}
	
	@Override
	public double getLeading(double h) {
		// Expects a negative vertical advance. For example, an advance of -1.6 with ascent 1.0 and
		// descent 0.3 gives a leading of 0.3.
		return -getVerticalAdvance(h) - getAscent(h) - getDescent(h);
	}
}
