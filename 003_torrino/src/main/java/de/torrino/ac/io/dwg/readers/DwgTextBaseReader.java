/*
 * Shared reader for entities holding single-line text. readEntityData picks the R13/R14 layout or
 * the R2000+ layout, then reads the text style reference. The older layout stores every field. The
 * newer one starts with a flag byte whose set bits mark fields left at their defaults and absent
 * from the stream. Subclasses supply the concrete entity type.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSimpleTextBase;
import de.torrino.ac.db.SimpleText;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint3D;

import java.io.IOException;

/**
 * Reads a DWG {@code TEXT} or {@code ATTRIB} entity.
 * <p>
 * Just a base class for implementations using text content.
 */
abstract class DwgTextBaseReader<T extends AcSimpleTextBase<T>> extends DwgEntityReader<T> {

    /**
     * Bit masks over the leading R2000+ flag byte; a set bit means the matching field is missing
     * from the stream and is not set here.
     */
    private static final int WITH_DEFAULT_ELEVATION = 0x01;
    private static final int WITH_DEFAULT_ALIGNMENT = 0x02;
    private static final int WITH_DEFAULT_OBLIQUE = 0x04;
    private static final int WITH_DEFAULT_ROTATION = 0x08;
    private static final int WITH_DEFAULT_ASPECT = 0x10;
    private static final int WITH_DEFAULT_MIRROR = 0x20;
    private static final int WITH_DEFAULT_H_ALIGN = 0x40;
    private static final int WITH_DEFAULT_V_ALIGN = 0x80;

    /**
     * Every field is present in this layout and is set unconditionally, in stream order.
     */
    protected void readInternalDataR13R14(@NotNull DwgReader reader, @NotNull T base) throws IOException {
        double elevation;
        final IPoint2D location;
        final IPoint2D adjustLocation;

        elevation = reader.readBitDouble();
        location = reader.readRawPoint2D();
        base.setPosition(location.getX(), location.getY(), elevation);
        adjustLocation = reader.readRawPoint2D();
        // The adjust point has no elevation of its own and reuses the one read for the insertion
        // point.
        base.setAdjust(new ImmutablePoint3D(adjustLocation.getX(), adjustLocation.getY(), elevation));
        base.setUpward(reader.readBitExtrusion());
        base.setThickness(reader.readBitThickness());
        base.setSlantAngle(reader.readBitDouble());
        base.setAngle(reader.readBitDouble());
        base.setHeight(reader.readBitDouble());
        base.setAspect(reader.readBitDouble());
        base.setText(reader.readVariableText());
        base.setMirror(SimpleText.MirrorFlags.fromInternal(reader.readBitShort()));
        base.setHAdjust(SimpleText.HorizontalAdjust.fromInternal(reader.readBitShort()));
        base.setVAdjust(SimpleText.VerticalAdjust.fromInternal(reader.readBitShort()));
    }

    protected void readInternalData2000Plus(@NotNull DwgReader reader, @NotNull T base) throws IOException {
        char Flags = reader.readRawChar();
        // With the elevation bit set, no double is read and the elevation is 0. For example, a
        // flag value of 0x03 skips both the elevation and the alignment data.
        double elevation = ((Flags & WITH_DEFAULT_ELEVATION) == 0 ? reader.readRawDouble() : 0);
        final IPoint2D location;

        location = reader.readRawPoint2D();
        base.setPosition(location.getX(), location.getY(), elevation);
        // When alignment is defaulted, the adjust point is never set and keeps the entity's
        // existing value.
        if ((Flags & WITH_DEFAULT_ALIGNMENT) == 0) {
            // Each alignment coordinate is read with the matching location coordinate passed as
            // its default.
            final double dataX = reader.readBitDoubleWithDefault(location.getX());
            final double dataY = reader.readBitDoubleWithDefault(location.getY());

            base.setAdjust(new ImmutablePoint3D(dataX, dataY, elevation));
        }
        base.setUpward(reader.readBitExtrusion());
        base.setThickness(reader.readBitThickness());
        if ((Flags & WITH_DEFAULT_OBLIQUE) == 0) {
            base.setSlantAngle(reader.readRawDouble());
        }
        if ((Flags & WITH_DEFAULT_ROTATION) == 0) {
            base.setAngle(reader.readRawDouble());
        }
        // Height has no flag bit and is always read.
        base.setHeight(reader.readRawDouble());
        if ((Flags & WITH_DEFAULT_ASPECT) == 0) {
            base.setAspect(reader.readRawDouble());
        }
        base.setText(reader.readVariableText());
        // Mirror and both alignments are bit-coded shorts mapped through their enums, each skipped
        // when its flag bit is set.
        if ((Flags & WITH_DEFAULT_MIRROR) == 0) {
            base.setMirror(SimpleText.MirrorFlags.fromInternal(reader.readBitShort()));
        }
        if ((Flags & WITH_DEFAULT_H_ALIGN) == 0) {
            base.setHAdjust(SimpleText.HorizontalAdjust.fromInternal(reader.readBitShort()));
        }
        if ((Flags & WITH_DEFAULT_V_ALIGN) == 0) {
            base.setVAdjust(SimpleText.VerticalAdjust.fromInternal(reader.readBitShort()));
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Reads the version dependent contents and the text style.
     */
    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T base) throws IOException {
        if (reader.isR13R14()) {
            readInternalDataR13R14(reader, base);
        } else {
            readInternalData2000Plus(reader, base);
        }
        // The text style handle follows the version-specific fields in both layouts, so it is read
        // last.
        ReadHelper.readTextStyle(reader, base.getHandle().getValue(), base);
    }
}
