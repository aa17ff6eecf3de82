package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.TrafoUtil;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A DVFT character shape: A list of lines (which make up a path or more)
 */
public class DvftCharShape extends BasicCharShape {

    private final int character;

    private final IVector2D horizontalAdvance;
    private final IVector2D verticalAdvance;

    /**
     * The unscaled path.
     */
    private final Shape path;

    /**
     * The start and next vertical offset. May be <code>null</code>
     */
    private final Pair<IVector2D> verticalOffsets;

    private final int numPaths;

    /**
     * Create a new DvftCharShape
     *
     * @param character   the character this char shape represents
     * @param hAdvance    horizontal advance
     * @param vAdvance    vertical advance
     * @param pathToAdd   the path data to be added (may be <code>null</code>!)
     * @param fontToChar  the font to char transformation. It will be applied onto the path data.
     *                    If this value is <code>null</code>, no transformation will be applied.
     * @param verticalOffsets the vertical offsets: the start and the next offset
     */
    public DvftCharShape(final int character, final double hAdvance, final double vAdvance,
                         final @Nullable Shape pathToAdd, final @Nullable AffineTransform fontToChar,
                         final @Nullable Pair<IVector2D> verticalOffsets) {
        this.character = character;
        this.horizontalAdvance = new ImmutableVector2D(hAdvance, 0);
        this.verticalAdvance = new ImmutableVector2D(0, vAdvance);
        // The path is cleaned and transformed first, so numPaths counts the stored path, not the
        // raw input.
        this.path = getCleanedShape(pathToAdd, fontToChar);
        this.numPaths = GeometryTool.getNumberOfPaths(path);
        this.verticalOffsets = verticalOffsets;
    }

    /**
     * Create a new DvftCharShape by reading data from an input stream.
     * The stream position has to be adjusted to the first needed byte.
     *
     * @param is the input stream
     * @throws IOException on IOExceptions
     */
    public DvftCharShape(final @NotNull InputStream is) throws IOException {
        // Record layout, which must match write(): char code (ushort), horizontal advance and
        // vertical advance (floats), either a single NaN or four offset floats, the path count
        // (ushort), then for each path a point count (ushort) and x,y float pairs.
        this.character = (char) DvftFontFile.readUShort(is);
        final float x = DvftFontFile.readFloat(is);
        final float y = DvftFontFile.readFloat(is);
        horizontalAdvance = new ImmutableVector2D(x, 0);
        verticalAdvance = new ImmutableVector2D(0, y);
        final float dx0 = DvftFontFile.readFloat(is);
        // A NaN in the first offset slot means there are no vertical offsets. In that case only
        // that one float is consumed, so the next read is the path count.
        if (!Float.isNaN(dx0)) {
            final float dy0 = DvftFontFile.readFloat(is);
            final float dx1 = DvftFontFile.readFloat(is);
            final float dy1 = DvftFontFile.readFloat(is);
            this.verticalOffsets = Pair.createPair(new ImmutableVector2D(dx0, dy0), new ImmutableVector2D(dx1, dy1));
        } else {
            this.verticalOffsets = null;
        }
        final int numberOfPath = DvftFontFile.readUShort(is);
        final GeneralShape generalShape = GeometryTool.createGeneralShape();
        for (int p = 0; p < numberOfPath; ++p) {
            final int pathSize = DvftFontFile.readUShort(is);
            for (int s = 0; s < pathSize; ++s) {
                final float px = DvftFontFile.readFloat(is);
                final float py = DvftFontFile.readFloat(is);
                // The first point of each path starts a new subpath. A path with a single point
                // yields only a moveTo.
                if (s == 0) {
                    generalShape.moveTo(px, py);
                } else {
                    generalShape.lineTo(px, py);
                }
            }
        }
        generalShape.adjustSize();
        this.path = generalShape;
        // The count is taken from the stream rather than recounted from the shape.
        this.numPaths = numberOfPath;
    }

    /**
     * Save a DvftCharShape to an output stream.
     *
     * @param out the output stream
     * @throws IOException on IOExceptions
     */
    public void write(final OutputStream out) throws IOException {
        // Only the low 16 bits of the character are written, so codes above 0xFFFF do not survive
        // a round trip.
        DvftFontFile.writeUShort(out, this.character);
        DvftFontFile.writeFloat(out, (float) horizontalAdvance.getX());
        DvftFontFile.writeFloat(out, (float) verticalAdvance.getY());
        // This null check mirrors the NaN test in the stream constructor. Writing anything other
        // than one NaN when offsets are absent would shift every following field.
        if (this.verticalOffsets != null) {
            DvftFontFile.writeFloat(out, (float) verticalOffsets.first.getX());
            DvftFontFile.writeFloat(out, (float) verticalOffsets.first.getY());
            DvftFontFile.writeFloat(out, (float) verticalOffsets.second.getX());
            DvftFontFile.writeFloat(out, (float) verticalOffsets.second.getY());
        } else {
            DvftFontFile.writeFloat(out, Float.NaN);
        }
        // Path data is always written from the horizontal, unshifted form. The vertical form is
        // rebuilt from the offsets when it is requested.
        final float[][][] pathArray = getLineArray(false);
        DvftFontFile.writeUShort(out, pathArray.length);
        for (final float[][] path : pathArray) {
            DvftFontFile.writeUShort(out, path.length);
            for (final float[] coordinate : path) {
                DvftFontFile.writeFloat(out, coordinate[0]);
                DvftFontFile.writeFloat(out, coordinate[1]);
            }
        }
    }

    /**
     * Save a DvftCharShape to an output stream.
     *
     * @param c   the character code to write
     * @param out the output stream
     * @throws IOException on IOExceptions
     */
    void writeOld(final int c, final OutputStream out) throws IOException {
        // This layout has no advances and no vertical offsets, so the stream constructor cannot
        // read it back.
        DvftFontFile.writeUShort(out, c);
        final float[][][] pathArray = getLineArray(false);
        DvftFontFile.writeUShort(out, pathArray.length);
        for (final float[][] path : pathArray) {
            DvftFontFile.writeUShort(out, path.length);
            for (final float[] coordinate : path) {
                DvftFontFile.writeFloat(out, coordinate[0]);
                DvftFontFile.writeFloat(out, coordinate[1]);
            }
        }
    }

    @Override
    public int getCharacter() {
        return character;
    }

    @Override
    public boolean isFilled() {
        return false;
    }

    /**
     * Return the vertical offsets.
     *
     * @return the vertical offsets: the pair's first is the start offset and the second one is the "next" offset
     */
    @Override
    public Pair<IVector2D> getVerticalOffsets() {
        // A fresh pair is returned, so callers never get the stored pair object. The vectors
        // inside it are the stored ones.
        return this.verticalOffsets != null ? Pair.createPair(this.verticalOffsets.first, this.verticalOffsets.second) : null;
    }

    /**
     * Returns the shape info
     *
     * @return shape instance
     */
    @Override
    public @NotNull Shape getShape(final boolean vertical) {
        // The vertical shape is the path shifted by the start offset. It is shifted only when
        // offsets exist and the start offset is non-zero. Otherwise the stored path instance
        // itself is returned.
        if (vertical && this.verticalOffsets != null && !TrafoUtil.equals(this.verticalOffsets.first, IVector2D.ZERO)) {
            return GeometryTool.createGeneralShape(path, TrafoUtil.createTranslation2D(this.verticalOffsets.first));
        }
        return this.path;
    }

    @Override
    public int getNumberPaths(final boolean vertical) {
        // The same count serves both forms, because the vertical form is only a translation of the
        // same path.
        return this.numPaths;
    }

    /**
     * Returns the advance vector
     *
     * @return the advance vector
     */
    @Override
    public @NotNull IVector2D getAdvance(final boolean vertical) {
        return vertical ? this.verticalAdvance : this.horizontalAdvance;
    }
}
