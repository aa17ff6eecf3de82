/*
 * Reads and writes the eight named settings of a distant light entry: intensity, color, two
 * positions, a shadow switch and three shadow parameters. Reading matches names in any order,
 * while writing uses one fixed order.
 */
package de.torrino.acis.shader;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

import java.awt.Color;

public class AcisDistantShader extends AcisShader {
  public static final String TAG_NAME = "distant";

  private static final String PROP_INTENSITY = "intensity";
  private static final String PROP_SHADOWS = "shadows";
  private static final String PROP_LOCATION = "location";
  private static final String PROP_SHADOW_QUALITY = "shadow quality";
  private static final String PROP_SHADOW_RESOLUTION = "shadow resolution";
  private static final String PROP_SHADOW_SOFTNESS = "shadow softness";
  private static final String PROP_TO = "to";

  private double intensity;
  /**
   * The color and both points stay null until their name is read, unlike the numeric and boolean
   * fields, which start at zero or false.
   */
  private Color color;
  private IPoint3D location;
  private IPoint3D to;
  private boolean shadows;
  private int shadowResolution;
  private int shadowQuality;
  private double shadowSoftness;

  @Override
  public @NotNull String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Eight turns, one per setting; a duplicate or unknown name uses up a turn, so some field
    // keeps its initial value.
    for (int i = 0; i < 8; i++) {
      final String value = reader.readString();
      switch (value) {
        case PROP_INTENSITY:
          intensity = readDouble(reader);
          break;
        case "color":
          color = readColor(reader);
          break;
        case PROP_LOCATION:
          // Positions are read with readPosition but written back through writeCoords, so both
          // must use the same coordinate form for a value to survive a round trip.
          location = readPosition(reader);
          break;
        case PROP_TO:
          to = readPosition(reader);
          break;
        case PROP_SHADOWS:
          shadows = readBool(reader);
          break;
        case PROP_SHADOW_RESOLUTION:
          // Resolution and quality are integers and go through the int helpers rather than the
          // double ones.
          shadowResolution = readInt(reader);
          break;
        case PROP_SHADOW_QUALITY:
          shadowQuality = readInt(reader);
          break;
        case PROP_SHADOW_SOFTNESS:
          shadowSoftness = readDouble(reader);
          break;
        default:
          unexpected(value);
      }
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    writeDouble(writer, PROP_INTENSITY, intensity);
    writeColor(writer, "color", color);
    writeCoords(writer, PROP_LOCATION, location);
    writeCoords(writer, PROP_TO, to);
    writeBool(writer, PROP_SHADOWS, shadows);
    writeInt(writer, PROP_SHADOW_RESOLUTION, shadowResolution);
    writeInt(writer, PROP_SHADOW_QUALITY, shadowQuality);
    writeDouble(writer, PROP_SHADOW_SOFTNESS, shadowSoftness);
  }
}
