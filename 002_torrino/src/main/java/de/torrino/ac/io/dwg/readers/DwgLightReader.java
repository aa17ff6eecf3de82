/*
 * Reads a LIGHT entity from DWG into an AcLight. The fields are read in fixed stream order and
 * stored one by one. Each enum is mapped from its raw short together with the light's current
 * value for that enum. The light has no fixed DWG type number, so the reader is found through its
 * DXF name and class name.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcColorModel;
import de.torrino.ac.db.AcLight;
import de.torrino.ac.db.AttenuationType;
import de.torrino.ac.db.LightType;
import de.torrino.ac.db.ShadowType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;

import java.io.IOException;

class DwgLightReader extends DwgEntityReader<AcLight> {
    @NotNull
    @Override
    public AcLight create(@NotNull final DwgReader reader) {
        return new AcLight(reader.getDrawing());
    }

    @Override
    protected void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcLight light) throws IOException {
        // The format version comes first and is stored as read. It does not change how the rest of
        // the record is parsed here.
        light.setFormatVersion(reader.readBitLong());
        light.setName(reader.readVariableText());
        light.setLightType(LightType.fromInternal(reader.readBitShort(), light.getLightType()));
        light.setSwitchedOn(reader.readBool());
        final AcColor filterColor = reader.readCmColor();
        // One colour read feeds two properties: an ARGB value computed with the classic colour
        // palette, and the nearest colour index.
        light.setFilterColorRGB(filterColor.getArgb(AcColorModel.getClassicColors()));
        light.setFilterColorIndex(filterColor.getBestMatchingColorIndex());
        light.setPlottingGlyph(reader.readBool());
        light.setIntensity(reader.readBitDouble());
        light.setPosition(reader.readBitPoint3D());
        light.setTargetLocation(reader.readBitPoint3D());
        light.setAttenuationType(AttenuationType.fromInternal(reader.readBitShort(), light.getAttenuationType()));
        light.setUsingAttenuationLimits(reader.readBool());
        light.setAttenuationStartLimit(reader.readBitDouble());
        light.setAttenuationEndLimit(reader.readBitDouble());
        // Hot spot and falloff angles are stored in radians in the stream.
        light.setHotSpotAngle(Angle.radians(reader.readBitDouble()));
        light.setFalloffAngle(Angle.radians(reader.readBitDouble()));
        light.setCastingShadows(reader.readBool());
        light.setShadowType(ShadowType.fromInternal(reader.readBitShort(), light.getShadowType()));
        // The shadow map size is converted as an unsigned value rather than kept as a signed
        // short.
        light.setShadowMapSize(Primitives.unsigned(reader.readBitShort()));
        // The softness is a single raw character, narrowed to a short.
        light.setShadowMapSoftness((short) reader.readRawChar());
    }

    @NotNull
    @Override
    public Class<AcLight> getDecaffClass() {
        return AcLight.class;
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "LIGHT";
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbLight";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return null; // Not defined
    }
}
