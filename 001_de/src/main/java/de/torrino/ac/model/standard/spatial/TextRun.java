package de.torrino.ac.model.standard.spatial;

/**
 * Group that carries a text as its name and label, without a transform of its own.
 */
public class TextRun extends ReferenceSpatial
{
  /**
   * Constructor
   *
   * @param text the name and label of the group
   */
  public TextRun(String text)
  {
    // The same text serves as both name and label.
    super(0, text, text);
  }
}
