/*
 * Reads and writes a single-colored shader whose only setting is the name "color" followed by its
 * value.
 */
package de.torrino.acis.shader;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

import java.awt.Color;

/**
 * A plain single colored shader
 */
public class AcisPlainShader extends AcisShader {
  public static final String TAG_NAME = "plain";

  private Color color;

  @Override
  public @NotNull String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    final String value = reader.readString();
    // Exactly one pair is expected; any other name goes to unexpected, and color then stays null.
    if ("color".equals(value)) {
      color = readColor(reader);
    } else {
      unexpected(value);
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    writeColor(writer, "color", color);
  }
}
