/*
 * Reads and writes a Phong shader as five named settings: ambient, diffuse and specular factors,
 * an exponent and a specular color.
 */
package de.torrino.acis.shader;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

import java.awt.Color;

/**
 * A Phong shader
 */
public class AcisPhongShader extends AcisShader {
  public static final String TAG_NAME = "phong";

  private static final String PROP_EXPONENT = "exponent";
  private static final String PROP_SPECULAR_COLOR = "specular color";

  private double ambientFactor;
  private double diffuseFactor;
  private double specularFactor;
  private double exponent;
  /**
   * Only this color starts null; the four doubles start at 0.0, and each keeps that value if its
   * name never appears.
   */
  private Color specularColor;

  @Override
  public @NotNull String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Five name/value pairs are read in any order; a duplicate or unknown name uses up one turn.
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
        case PROP_EXPONENT:
          exponent = readDouble(reader);
          break;
        case PROP_SPECULAR_COLOR:
          // The specular color is the only value read with readColor; every other value goes
          // through readDouble.
          specularColor = readColor(reader);
          break;
        default:
          unexpected(value);
      }
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    // The output order matches the field list, and the name-matching reader accepts it.
    writeDouble(writer, "ambient factor", ambientFactor);
    writeDouble(writer, "diffuse factor", diffuseFactor);
    writeDouble(writer, "specular factor", specularFactor);
    writeDouble(writer, PROP_EXPONENT, exponent);
    writeColor(writer, PROP_SPECULAR_COLOR, specularColor);
  }
}
