/*
 * Decodes the geometry, text and alignment fields shared by simple text entities from a DWG object
 * stream into an AcSimpleTextBase subclass. readEntityData picks the layout by file version:
 * R13/R14 stores every field explicitly, while 2000 and later files start with a flag byte whose
 * set bits mark fields that are absent. After either layout, the text style reference is read
 * through ReadHelper, so the field reads must keep their stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSimpleTextBase;
import de.torrino.ac.db.SimpleText;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint3D;

import java.io.IOException;

abstract class DwgTextBaseReader<T extends AcSimpleTextBase<T>> extends DwgEntityReader<T> {
    /**
     * Bit masks for the flag byte read by readInternalData2000Plus. A set bit means the matching
     * field is not stored, so nothing is read and the text keeps the value it already has. For
     * example, flags 5 (1|4) skip the elevation and the slant angle.
     */
    private static final int WITH_DEFAULT_ELEVATION = 1;
    private static final int WITH_DEFAULT_ALIGNMENT = 2;
    private static final int WITH_DEFAULT_OBLIQUE = 4;
    private static final int WITH_DEFAULT_ROTATION = 8;
    private static final int WITH_DEFAULT_ASPECT = 16;
    private static final int WITH_DEFAULT_MIRROR = 32;
    private static final int WITH_DEFAULT_H_ALIGN = 64;
    private static final int WITH_DEFAULT_V_ALIGN = 128;

    protected void readInternalDataR13R14(@NotNull final DwgReader reader, @NotNull final T text) throws IOException {
        final double elevation = reader.readBitDouble();
        final IPoint2D position = reader.readRawPoint2D();
        // The elevation is read before the insertion point and becomes the z value of both the
        // position and the adjust point.
        text.setPosition(position.getX(), position.getY(), elevation);
        final IPoint2D point2D = reader.readRawPoint2D();
        text.setAdjust(new ImmutablePoint3D(point2D.getX(), point2D.getY(), elevation));
        text.setUpward(reader.readBitExtrusion());
        text.setThickness(reader.readBitThickness());
        text.setSlantAngle(reader.readBitDouble());
        text.setAngle(reader.readBitDouble());
        text.setHeight(reader.readBitDouble());
        text.setAspect(reader.readBitDouble());
        text.setText(reader.readVariableText());
        // The mirror and alignment codes follow the text string as three bit shorts, each mapped
        // by fromInternal.
        text.setMirror(SimpleText.MirrorFlags.fromInternal(reader.readBitShort()));
        text.setHAdjust(SimpleText.HorizontalAdjust.fromInternal(reader.readBitShort()));
        text.setVAdjust(SimpleText.VerticalAdjust.fromInternal(reader.readBitShort()));
    }

    protected void readInternalData2000Plus(@NotNull final DwgReader reader, @NotNull final T text) throws IOException {
        // For example, flags 24 (8|16) mean the rotation and aspect are absent, and every other
        // optional field is read.
        final char dataFlags = reader.readRawChar();

        // The elevation stays 0 when bit 1 is set, and it is still used as the z value below.
        double elevation = 0;
        if ((dataFlags & WITH_DEFAULT_ELEVATION) == 0) {
            elevation = reader.readRawDouble();
        }
        final IPoint2D position = reader.readRawPoint2D();
        text.setPosition(position.getX(), position.getY(), elevation);
        if ((dataFlags & WITH_DEFAULT_ALIGNMENT) == 0) {
            // When bit 2 is set, no adjust point is set at all. Otherwise each coordinate is read
            // with the matching insertion coordinate as its default.
            text.setAdjust(new ImmutablePoint3D(
                    reader.readBitDoubleWithDefault(position.getX()),
                    reader.readBitDoubleWithDefault(position.getY()),
                    elevation));
        }
        text.setUpward(reader.readBitExtrusion());
        text.setThickness(reader.readBitThickness());

        if ((dataFlags & WITH_DEFAULT_OBLIQUE) == 0) {
            text.setSlantAngle(reader.readRawDouble());
        }
        if ((dataFlags & WITH_DEFAULT_ROTATION) == 0) {
            text.setAngle(reader.readRawDouble());
        }
        // The height has no flag bit, so it is always read.
        text.setHeight(reader.readRawDouble());
        if ((dataFlags & WITH_DEFAULT_ASPECT) == 0) {
            text.setAspect(reader.readRawDouble());
        }
        text.setText(reader.readVariableText());
        if ((dataFlags & WITH_DEFAULT_MIRROR) == 0) {
            text.setMirror(SimpleText.MirrorFlags.fromInternal(reader.readBitShort()));
        }
        if ((dataFlags & WITH_DEFAULT_H_ALIGN) == 0) {
            text.setHAdjust(SimpleText.HorizontalAdjust.fromInternal(reader.readBitShort()));
        }
        if ((dataFlags & WITH_DEFAULT_V_ALIGN) == 0) {
            text.setVAdjust(SimpleText.VerticalAdjust.fromInternal(reader.readBitShort()));
        }
    }

    @Override
    public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo objectReadInfo, @NotNull final T text) throws IOException {

        // The R13/R14 layout has no flag byte, so every field is read unconditionally.
        if (reader.isR13R14()) {
            readInternalDataR13R14(reader, text);
        } else {
            readInternalData2000Plus(reader, text);
        }

        // The style reference follows the entity data in both layouts, so it is read after either
        // branch, together with the entity's own handle value.
        ReadHelper.readTextStyle(reader, text.getHandle().getValue(), text);
    }
}
