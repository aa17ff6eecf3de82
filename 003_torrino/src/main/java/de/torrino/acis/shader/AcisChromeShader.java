/*
 * Reads and writes a chrome shader as three named settings: a base color, a direction vector and a
 * mix value.
 */
package de.torrino.acis.shader;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

import java.awt.Color;

/**
 * A chrome shader
 */
public class AcisChromeShader extends AcisShader {
  public static final String TAG_NAME = "chrome";

  private static final String PROP_BASE_COLOR = "base color";
  private static final String PROP_VECTOR = "vector";
  private static final String PROP_MIX = "mix";

  /**
   * The black and Z-axis defaults remain whenever the input lacks that name, because the read loop
   * only assigns the names it finds.
   */
  private Color baseColor = Color.black;
  private IVector3D vector = IVector3D.Z_AXIS;
  private double mix;

  @Override
  public @NotNull String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Three pairs are read in any order; a repeated or foreign name takes one of the three turns,
    // so one setting keeps its default.
    for (int i = 0; i < 3; i++) {
      final String value = reader.readString();
      switch (value) {
        case PROP_BASE_COLOR:
          baseColor = readColor(reader);
          break;
        case PROP_VECTOR:
          vector = readVector(reader);
          break;
        case PROP_MIX:
          mix = readDouble(reader);
          break;
        default:
          unexpected(value);
      }
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    writeColor(writer, PROP_BASE_COLOR, baseColor);
    // The vector is written with writeCoords but read back with readVector, so the two helpers
    // must agree on the coordinate layout.
    writeCoords(writer, PROP_VECTOR, vector);
    writeDouble(writer, PROP_MIX, mix);
  }
}
