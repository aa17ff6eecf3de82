/*
 * Immutable start-and-length span of text with overlap, equality and search. intersect returns the
 * overlapping part of two non-empty ranges. It returns TextSource.EMPTY when either range is empty
 * or they do not overlap. find searches for a needle from a start offset, first by exact indexOf
 * and then by a character walk that lets the amount of whitespace in text and needle differ. It
 * returns null when nothing is found.
 */
package unnamed;

public final class TextRange
{
   private final int start;
   private final int length;

   public TextRange(int start, int length)
   {
      this.start = start;
      this.length = length;
   }

   public boolean isNonEmpty()
   {
      return length > 0;
   }

   public int getStart()
   {
      return start;
   }

   public int getEnd()
   {
      return start + length;
   }

   public int getLength()
   {
      return length;
   }

   public TextRange intersect(TextRange other)
   {
      if (isNonEmpty() && other.isNonEmpty())
      {
         if (start < other.getEnd() && getEnd() > other.getStart())
         {
            int s = Math.max(start, other.getStart());
            int e = Math.min(getEnd(), other.getEnd());
            // Example: start 2 length 5 with start 5 length 5 gives s 5, e 7, so the result is
            // start 5 length 2.
            return new TextRange(s, e - s);
         }
      }

      return TextSource.EMPTY;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      TextRange range = (TextRange)o;

      if (length != range.length) return false;
      if (start != range.start) return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      // Built from the same two fields that equals compares, so equal ranges hash alike.
      int result = start;
      result = 31 * result + length;
      return result;
   }

   public static TextRange find(String s, String needle, int from)
   {
      int[] position = new int[] { from, 0 };

      if (matchFrom(s, needle, position))
      {
         return new TextRange(position[0], position[1]);
      }

      return null;
   }

   // position holds start and length of the match; whitespace runs are matched loosely
   private static boolean matchFrom(String s, String needle, int[] position)
   {
      int ni = 0;

      // An empty needle or a start at the end of s ends the loop at once, so find returns null.
      while (position[0] + position[1] != s.length() && ni != needle.length())
      {
         int optimismIndex = (position[0]);
         // An exact occurrence at or after the current start wins at once. The start only grows,
         // so once this fails it fails on every later pass.
         optimismIndex = s.indexOf(needle, optimismIndex);

         if (optimismIndex >= 0)
         {
            position[0] = optimismIndex;
            position[1] = needle.length();
            return true;
         }

         char cs = s.charAt(position[0] + position[1]);
         char cn = needle.charAt(ni);

         if (cs == cn)
         {
            ++position[1];

            if (++ni == needle.length())
            {
               return true;
            }
         }
         else if (ni > 0
            && Character.isWhitespace(cs)
            && Character.isWhitespace(needle.charAt(ni - 1)))
         {
            ++position[1];
         }
         else if (position[1] > 0
            && Character.isWhitespace(cn)
            && Character.isWhitespace(s.charAt(position[0] + position[1] - 1)))
         {
            ++ni;
         }
         else
         {
            // Any other mismatch restarts the attempt one character later with an empty match.
            ++position[0];
            ni = 0;
            position[1] = 0;
         }
      }

      return false;
   }
}
