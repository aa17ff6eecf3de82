/*
 * Supplies text. EMPTY is the range that TextRange.intersect returns when nothing overlaps.
 */
package unnamed;

public interface TextSource
{
   public static final TextRange EMPTY = new TextRange(-1, -1);

   public String getText();

}
