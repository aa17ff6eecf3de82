/*
 * Reads and writes the seven named settings of a marble shader: a scale, an integer detail level,
 * ground and vein colors, the vein contrast and two grain values.
 */
package de.torrino.acis.shader;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

import java.awt.Color;

public class AcisMarbleShader extends AcisShader {
  public static final String TAG_NAME = "marble";

  private static final String PROP_DETAIL = "detail";
  private static final String PROP_GROUND_COLOR = "ground color";
  private static final String PROP_VEIN_COLOR = "vein color";
  private static final String PROP_VEIN_CONTRAST = "vein contrast";
  private static final String PROP_GRAIN = "grain";
  private static final String PROP_GRAIN_SCALE = "grain scale";

  /**
   * The name for scale has no constant; its literal text is used both when reading and when
   * writing.
   */
  private double scale;
  private int detail;
  /**
   * Both colors start null and are set only when their names appear in the input.
   */
  private Color groundColor;
  private Color veinColor;
  private double veinContrast;
  private double grain;
  private double grainScale;

  @Override
  public @NotNull String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Seven name/value pairs are read in any order; a duplicate overwrites and an unknown name
    // goes to unexpected, and each of these uses up one of the seven turns.
    for (int i = 0; i < 7; i++) {
      final String value = reader.readString();
      switch (value) {
        case "scale":
          scale = readDouble(reader);
          break;
        case PROP_DETAIL:
          // Detail is an integer, so it goes through readInt and writeInt, while every other
          // number uses the double helpers.
          detail = readInt(reader);
          break;
        case PROP_GROUND_COLOR:
          groundColor = readColor(reader);
          break;
        case PROP_VEIN_COLOR:
          veinColor = readColor(reader);
          break;
        case PROP_VEIN_CONTRAST:
          veinContrast = readDouble(reader);
          break;
        case PROP_GRAIN:
          grain = readDouble(reader);
          break;
        case PROP_GRAIN_SCALE:
          grainScale = readDouble(reader);
          break;
        default:
          unexpected(value);
      }
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    // The write order follows the field list and need not match the input order, because the
    // reader matches by name.
    writeDouble(writer, "scale", scale);
    writeInt(writer, PROP_DETAIL, detail);
    writeColor(writer, PROP_GROUND_COLOR, groundColor);
    writeColor(writer, PROP_VEIN_COLOR, veinColor);
    writeDouble(writer, PROP_VEIN_CONTRAST, veinContrast);
    writeDouble(writer, PROP_GRAIN, grain);
    writeDouble(writer, PROP_GRAIN_SCALE, grainScale);
  }
}
