package de.torrino.acis.shader;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisUnsupportedEntityException;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.SatFormatException;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function0;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the shaders of a material rendering handler.
 * <p>
 * A shader is stored as its name followed by its named properties; each property is its name followed by its value.
 * A missing shader is stored as an empty name.
 * </p>
 */
public abstract class AcisShader implements AcisTaggedObject {
  /**
   * Name written in place of a shader that is absent.
   */
  private static final String NO_SHADER = "";

  /**
   * Only shaders registered here can be read; any other name throws.
   */
  private static final Map<String, Function0<AcisShader>> CREATOR_BY_NAME = new HashMap<>();

  static {
    CREATOR_BY_NAME.put(AcisChrome2DShader.TAG_NAME, AcisChrome2DShader::new);
    CREATOR_BY_NAME.put(AcisChromeShader.TAG_NAME, AcisChromeShader::new);
    CREATOR_BY_NAME.put(AcisDistantShader.TAG_NAME, AcisDistantShader::new);
    CREATOR_BY_NAME.put(AcisMarbleShader.TAG_NAME, AcisMarbleShader::new);
    CREATOR_BY_NAME.put(AcisMirrorShader.TAG_NAME, AcisMirrorShader::new);
    CREATOR_BY_NAME.put(AcisPhongShader.TAG_NAME, AcisPhongShader::new);
    CREATOR_BY_NAME.put(AcisPlainShader.TAG_NAME, AcisPlainShader::new);
  }

  /**
   * Reads a shader.
   *
   * @param reader the reader to use
   * @return the shader, or {@code null} if none is stored
   * @throws AcisException if the shader is unknown or cannot be read
   */
  @Nullable
  public static AcisShader read(@NotNull AcisReader reader) throws AcisException {
    final String name = reader.readString();
    if (NO_SHADER.equals(name)) {
      return null;
    }
    // An unknown shader cannot be skipped, because its properties have no length, so reading stops
    // here.
    final Function0<AcisShader> creator = CREATOR_BY_NAME.get(name);
    if (creator == null) {
      throw new AcisUnsupportedEntityException(name);
    }
    // A fresh instance reads its own properties, which follow the name.
    final AcisShader shader = creator.apply();
    shader.readDataFrom(reader);
    return shader;
  }

  /**
   * Writes a shader.
   *
   * @param writer the writer to use
   * @param shader the shader to write, {@code null} for none
   * @throws AcisException on write errors
   */
  public static void write(@NotNull AcisWriter writer, @Nullable AcisShader shader) throws AcisException {
    if (shader == null) {
      writer.writeString(NO_SHADER);
    } else {
      // The tag depends on the target file format version, so older files get their own names.
      writer.writeString(shader.getTag(writer.getFileFormatVersion()));
      shader.writeDataTo(writer);
    }
  }

  protected static double readDouble(@NotNull AcisReader reader) throws AcisException {
    return reader.readDouble();
  }

  protected static int readInt(@NotNull AcisReader reader) throws AcisException {
    return reader.readInt();
  }

  protected static boolean readBool(@NotNull AcisReader reader) throws AcisException {
    return reader.readBool(AcisBooleanEnum.BOOL);
  }

  @NotNull
  protected static Color readColor(@NotNull AcisReader reader) throws AcisException {
    return AcisTool.readColor(reader);
  }

  @NotNull
  protected static IPoint3D readPosition(@NotNull AcisReader reader) throws AcisException {
    return reader.readPosition();
  }

  @NotNull
  protected static IVector3D readVector(@NotNull AcisReader reader) throws AcisException {
    return reader.readVector();
  }

  /**
   * Reports a property name this shader does not know; its value cannot be skipped.
   *
   * @param name the property name read
   * @throws AcisException always
   */
  protected void unexpected(@NotNull String name) throws AcisException {
    // Properties are not self-describing, so an unknown name makes the rest of the stream
    // unreadable.
    throw new SatFormatException(String.format("Unexpected property \"%s\" in shader %s!", name, getMostModernTag()));
  }

  /**
   * Each write helper writes the property name before its value, matching the layout readers
   * expect.
   */
  protected static void writeDouble(@NotNull AcisWriter writer, @NotNull String name, double value) {
    writer.writeString(name);
    writer.writeDouble(value);
  }

  protected static void writeInt(@NotNull AcisWriter writer, @NotNull String name, int value) {
    writer.writeString(name);
    writer.writeInt(value);
  }

  protected static void writeBool(@NotNull AcisWriter writer, @NotNull String name, boolean value) {
    writer.writeString(name);
    writer.writeBool(AcisBooleanEnum.BOOL, value);
  }

  protected static void writeColor(@NotNull AcisWriter writer, @NotNull String name, @NotNull Color color) {
    writer.writeString(name);
    AcisTool.writeColor(writer, color);
  }

  protected static void writeCoords(@NotNull AcisWriter writer, @NotNull String name, @NotNull IPoint3D position) {
    writer.writeString(name);
    writer.writePosition(position);
  }

  protected static void writeCoords(@NotNull AcisWriter writer, @NotNull String name, @NotNull IVector3D vector) {
    writer.writeString(name);
    writer.writeVector(vector);
  }
}
