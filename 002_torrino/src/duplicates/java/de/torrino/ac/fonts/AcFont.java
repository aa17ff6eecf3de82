package de.torrino.ac.fonts;

import de.torrino.ac.db.IndexedCharacterResolver;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Transformation3D;

import java.util.Set;

/**
 * Font abstraction that also resolves character indices. The default getCharacterForIndex maps
 * through DOS code page 437.
 */
public interface AcFont extends AcFontConstants, IndexedCharacterResolver {
  /**
   * DvftFontFile uses this as its line feed: the vertical advance is -5/3 × scale, e.g. scale 3
   * gives -5.0.
   */
  public double GENERIC_LINE_FEED_FACTOR = 5.0/3.0;
  public double STANDARD_FLATNESS = 0.01;

  /**
   * Returns the font name.
   *
   * @return the font name (without directory)
   */
  @NotNull
  String getFontName();

  /**
   * Returns the physical location of the font.
   * This is typically a file, but since fonts could be served over network (which I don't yet support),
   * it's generalized to a <i>location</i>.
   *
   * @return the location of the font, or <code>null</code> if it has no local representation, e.g. a substitute
   */
  @Nullable
  String getFontLocation();

  @NotNull
  CharShape getDefaultChar(final double scale);

  /**
   * Returns null when the font has no shape for charCode. The three-argument overload returns
   * nullValue instead, so callers never see null from it.
   */
  @Nullable
  CharShape getChar(final int charCode, final double scale);

  @NotNull
  CharShape getChar(final int charCode, final double scale, @NotNull CharShape nullValue);

  double getHorizontalAdvance(final double scale);

  double getVerticalAdvance(final double scale);

  double getLeading(final double scale);

  double getAscent(final double scale);

  double getDescent(final double scale);

  /**
   * Gets the <b>de.torrino.AC unclipped</b> bounding box for all characters in the given string.
   *
   * @param string the string
   * @param fontHeight the font height
   * @param widthFactor the width factor
   * @param obliqueAngle the oblique angle, in degrees
   * @param rotationAngle the rotation angle, in degrees
   * @param clipped <tt>true</tt> iff clipping should be applied - not implemented yet
   * @return the <b>de.torrino.AC unclipped</b> bounding box for all characters in the given string
   */
  @NotNull
  BoundingBox3D getBoundingBox(@NotNull String string, final double fontHeight, final double widthFactor, final double obliqueAngle, final double rotationAngle, boolean clipped);

  /**
   * Gets the <b>DXF clipped</b> bounding box for all characters in the given string.
   *
   * @param string the string
   * @param fontHeight the font height
   * @param widthFactor the width factor
   * @param obliqueAngle the oblique angle, in degrees
   * @param rotationAngle the rotation angle, in degrees
   * @param ydown <tt>true</tt> iff the coordinate system has a downwards direction for the Y axis
   * @return the <b>DXF clipped</b> bounding box for all characters in the given string.
   */
  @NotNull
  BoundingBox2D getBounds(@NotNull String string, final double fontHeight, final double widthFactor, final double obliqueAngle, final double rotationAngle, boolean ydown);

  /**
   * Adds the <b>DXF clipped</b> bounding box for all characters in the given string, after transforming its corners
   * with the given transformation.
   *
   * @param vbb the bounds to add to
   * @param transformation the transformation performed before adding its bounds
   * @param string the string
   * @param fontHeight the font height
   * @param widthFactor the width factor
   * @param obliqueAngle the oblique angle, in degrees
   * @param rotationAngle the rotation angle, in degrees
   * @param ydown <tt>true</tt> iff the coordinate system has a downwards direction for the Y axis
   * @see #getBounds(String, double, double, double, double, boolean)
   */
  void addBounds(@NotNull VariableBounds3D vbb, @NotNull Transformation3D transformation, @NotNull String string, final double fontHeight, final double widthFactor, final double obliqueAngle, final double rotationAngle, boolean ydown);

  /**
   * Calculates an approximation of the spanned x,y (and z) advance of the string.
   *
   * @param string the string
   * @param fontHeight the font height
   * @param widthFactor the width factor
   * @param obliqueAngle the oblique angle, in degrees
   * @param rotationAngle the rotation angle, in degrees
   * @param ydown <tt>true</tt> iff the coordinate system has a downwards direction for the Y axis
   * @return the advance vector
   */
  @NotNull
  IVector2D getAdvance(@NotNull String string, final double fontHeight, final double widthFactor, final double obliqueAngle, final double rotationAngle, boolean ydown);

  /**
   * Gets the character codes this font contains characters for.
   *
   * @return the character codes
   */
  @NotNull
  Set<Integer> getCharSet();

  boolean containsChar(final int charCode);

  /**
   * Gets the font's type.
   *
   * @return the font type
   */
  @NotNull
  FontType getFontType();

  /**
   * Returns the AutoCAD size field.
   *
   * @return the previously supplied size, typically 0
   */
  double getSize();

  /**
   * Returns <code>true</code> if this is a substitute font, e.g. one used because resolving the requested font's
   * file was not possible.
   *
   * @return <code>true</code> if this is a substitute font
   */
  boolean isSubstitute();

  /**
   * Returns the type of an AutoCAD font file.
   * While the right type <i>seems</i> to be determinable reliably for all cases I have—and in any case
   * directly related to file extension&mdash;being it <i>almost</i> equivalent to
   * {@link de.torrino.ac.db.TableStyleEntry.Flags#SHAPE_FILE},
   * {@link de.torrino.ac.db.TableStyleEntry.Flags#BIGFONT}
   * and the (CAD-) file version, unfortunately it's not.<br>
   * <code>TJfb3.shx</code> is not a shape file even though it comes with version 2.5rel2,
   * which still (?) has {@link #Shape} for SHX files.<br>
   * <code>chineset.shx</code> from version 2.00 {@link #TTF}, regardless of it being a SHX file.<br>
   * Both are BigFont files from what I can say, thus the name <i>BigFont</i> was implied,
   * but not correct here.
   */
  enum FontType {
    Shape,
    TTF,
    BigFont,
    ;
  }

  @Override
  default char getCharacterForIndex(final int index) {
    return (index >= 0 && index < 256) ? Unicode.byteToChar((byte) index, Unicode.UC_DOS437) : '\uffff';
  }
}
