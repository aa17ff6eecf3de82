package de.torrino.ac.db;

import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * An {@link AcCadObject} consisting of a plain text that may have some simple formatting.
 */
public interface ComplexTextEntity
{
  /**
   * Forms the formatted proto texts
   * @param fontLoadListener a listener instance that will be told of any font load
   * @return the formatted proto texts
   */
  @NotNull
  FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fontLoadListener);

  /**
   * Returns the simplified text. This is only valid if the entity can ensure that
   * the text is of a supported subset, e.g., plain text. The simplified text may
   * then be e.g. used for display the text in other applications.
   *
   * @return the text
   */
  @NotNull String getSimplifiedText();

  /**
   * Returns the basic text of the entity. No specific format code applies to this
   * text.
   *
   * @return the text.
   */
  @NotNull String getBasicText();

  /**
   * Returns the basic style of the entity without any special formatting applied.
   * Warning: This style may be different from the style derived by the formatted
   * text.
   *
   * @return the style
   */
  @NotNull AcTextStyle getBasicStyle();
}
