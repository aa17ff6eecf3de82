package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * Several elements of an acis file can be described as boolean with a defined text.
 */
public interface AcisBooleanEnum {
  /**
   * Each constant gives the false text first and the true text second.
   */
  AcisBooleanEnum BOOL = new BasicAcisBooleanEnum("F", "T");
  AcisBooleanEnum LONG_BOOL = new BasicAcisBooleanEnum("FALSE", "TRUE");
  AcisBooleanEnum DIRECTION_REVERSED = new BasicAcisBooleanEnum("forward", "reversed");
  AcisBooleanEnum DOUBLE_SIDED = new BasicAcisBooleanEnum("single", "double");
  AcisBooleanEnum INSIDE_CONTAINMENT = new BasicAcisBooleanEnum("out", "in");
  AcisBooleanEnum FIRST_SURFACE = new BasicAcisBooleanEnum("surf2", "surf1");
  AcisBooleanEnum NORMAL = new BasicAcisBooleanEnum("angled", "normal");
  AcisBooleanEnum LEFT_OR_RIGHT = new BasicAcisBooleanEnum("right", "left");

  /**
   * Retrieves the text for this boolean value.
   *
   * @param boolValue {@code true} or {@code false}
   * @return The corresponding text to store in ACIS files.
   */
  @NotNull
  String getTag(final boolean boolValue);

  /**
   * Converts the given text into an boolean value.
   *
   * @param tag the text value to convert
   * @return either {@code true} or {@code false}
   * @throws AcisException if the given text does not represent an boolean value.
   */
  boolean getValue(@NotNull final String tag) throws AcisException;

  /**
   * Returns the texts a value of this kind may take.
   */
  @NotNull
  String[] getEnumValues();
}
