package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;

import java.util.Locale;

/**
 * Exception thrown by mapping operations.
 */
public class MappingException
    extends RuntimeException
{
  private static final long serialVersionUID = -7289318377042183989L;

  /**
   * Constructor
   *
   * @param message an error message
   */
  public MappingException(@NotNull String message)
  {
    super(message);
  }

  /**
   * Constructor
   *
   * @param message an error message
   * @param params optional parameters used as in {@link String#format(Locale, String, Object...)}, if given
   */
  public MappingException(@NotNull String message, @NotNull
      
      Object... params)
  {
    // Locale.US keeps number formatting independent of the default locale. A call with only a
    // message picks the other constructor, so "%" is not interpreted there.
    super(String.format(Locale.US, message, params));
  }

}
