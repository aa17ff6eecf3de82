/*
 * Reads and writes the five numeric settings of a "chrome 2D" shader, each stored as a name
 * followed by its value.
 */
package de.torrino.acis.shader;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

public class AcisChrome2DShader extends AcisShader {
  public static final String TAG_NAME = "chrome 2D";

  private static final String PROP_CHROME_FACTOR = "chrome factor";

  private double ambientFactor;
  private double diffuseFactor;
  private double specularFactor;
  private double chromeFactor;
  private double roughness;

  @Override
  public @NotNull String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Exactly five name/value pairs are consumed in whatever order they arrive; a repeated name
    // overwrites the earlier value and leaves some other setting at its default of 0.0.
    for (int i = 0; i < 5; i++) {
      final String value = reader.readString();
      switch (value) {
        case "ambient factor":
          ambientFactor = readDouble(reader);
          break;
        case "diffuse factor":
          diffuseFactor = readDouble(reader);
          break;
        case "specular factor":
          specularFactor = readDouble(reader);
          break;
        case PROP_CHROME_FACTOR:
          chromeFactor = readDouble(reader);
          break;
        case "roughness":
          roughness = readDouble(reader);
          break;
        default:
          // Names outside the five go to unexpected from AcisShader; the loop still advances, so
          // such a name uses up one of the five turns.
          unexpected(value);
      }
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    // Output always uses this fixed order, which the reader accepts because it matches by name,
    // not by position.
    writeDouble(writer, "ambient factor", ambientFactor);
    writeDouble(writer, "diffuse factor", diffuseFactor);
    writeDouble(writer, "specular factor", specularFactor);
    writeDouble(writer, PROP_CHROME_FACTOR, chromeFactor);
    writeDouble(writer, "roughness", roughness);
  }
}
