/*
 * Reads and writes a mirror shader as five named doubles; the layout matches the chrome 2D shader
 * except that a mirror factor replaces the chrome factor.
 */
package de.torrino.acis.shader;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

/**
 * A mirror shader
 */
public class AcisMirrorShader extends AcisShader {
  public static final String TAG_NAME = "mirror";

  private static final String PROP_MIRROR_FACTOR = "mirror factor";

  private double ambientFactor;
  private double diffuseFactor;
  private double specularFactor;
  private double mirrorFactor;
  private double roughness;

  @Override
  public @NotNull String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Exactly five pairs are read in any order; a repeated name replaces its earlier value and
    // leaves some other factor at 0.0.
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
        case PROP_MIRROR_FACTOR:
          mirrorFactor = readDouble(reader);
          break;
        case "roughness":
          roughness = readDouble(reader);
          break;
        default:
          // Any other name goes to unexpected and still counts toward the five.
          unexpected(value);
      }
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    // Written in the fixed order ambient, diffuse, specular, mirror, roughness; the reader does
    // not rely on this order.
    writeDouble(writer, "ambient factor", ambientFactor);
    writeDouble(writer, "diffuse factor", diffuseFactor);
    writeDouble(writer, "specular factor", specularFactor);
    writeDouble(writer, PROP_MIRROR_FACTOR, mirrorFactor);
    writeDouble(writer, "roughness", roughness);
  }
}
