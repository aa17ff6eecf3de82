/*
 * Reads the sun lighting object as a fixed sequence of fields, each read advancing the bit stream,
 * so their order must match the file. It has no fixed DWG type number and is matched by its DXF
 * name and class instead.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSun;
import de.torrino.ac.db.ShadowType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for {@link AcSun} objects.
 */
class DwgSunReader extends DwgObjectReader<AcSun> {
  @Override
  public @NotNull String getDxfObjectType() {
    return "SUN";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbSun";
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    // Null means no fixed DWG object type number exists for this class.
    return null;
  }

  @Override
  protected @NotNull AcSun create(@NotNull DwgReader reader) {
    return new AcSun(reader.getDrawing());
  }

  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcSun object) throws IOException {
    object.setFormatVersion(reader.readBitLong());
    object.setEnabled(reader.readBool());
    object.setLightColor(reader.readCmColor());
    object.setIntensity(reader.readBitDouble());
    object.setCastingShadows(reader.readBool());
    object.setJulianDay(reader.readBitLong());
    object.setDayTimeMS(reader.readBitLong());
    object.setDaylightSaving(reader.readBool());
    // The raw bit short is converted through ShadowType.fromInternal, with the object's current
    // shadow type as the second argument.
    object.setShadowType(ShadowType.fromInternal(reader.readBitShort(), object.getShadowType()));
    object.setShadowMapSize(reader.readBitShort());
    // The raw char is widened to a short before it is stored.
    object.setShadowSoftness((short) reader.readRawChar());
  }

  @Override
  public @NotNull Class<?> getDecaffClass() {
    return AcSun.class;
  }
}
