package unnamed;

/**
 * Class that allows direct access to a String on code point level.
 */
public class CodePointIterator {

  private final String text;

  private final int codePointCount;

  private int index;

  /**
   * Constructor.
   * @param text the source
   */
  public CodePointIterator(final String text) {
    this.text = text;
    // Computed once, and text must not be null.
    this.codePointCount = text.codePointCount(0, text.length());
  }

  /** Returns the first code point of this iterator. */
  public int first() {
    // Resets to the start. An empty string returns -1.
    index = 0;
    return current();
  }

  /** Returns the current code point of this iterator. */
  public int current() {
    // index counts code points, so it has to be converted to a char index
    return (index==codePointCount) ? -1 : text.codePointAt(index < codePointCount ? text.offsetByCodePoints(0, index) : index);
  }

  /** Advance this iterator and return the current code point. */
  public int next() {
    // Each current() call re-walks from the start via offsetByCodePoints, so a full pass is
    // quadratic in the code point count.
    index++;
    return current();
  }

}
