/*
 * Four polyline drawing modes, each pairing a filled flag with an optional winding rule.
 * DrawClosed counts as filled but has no winding rule. Use isFillable, not isFilled, to guard
 * getWindingRule.
 */
package unnamed;

/**
 * Different ways of drawing polylines.
 */
public enum PolylineDrawType
{
   DrawOpen(null, false),
   DrawClosed(null, true),
   DrawFilledEvenOdd(WindingRule.EvenOdd, true),
   DrawFilledNonZero(WindingRule.NonZero, true);


   private final WindingRule windingRule;
   private final boolean filled;

   PolylineDrawType(WindingRule windingRule, boolean filled)
   {
      this.windingRule = windingRule;
      this.filled = filled;
   }

   public boolean isFilled()
   {
      return filled;
   }

   public boolean isFillable()
   {
      return windingRule != null;
   }

   public WindingRule getWindingRule()
   {
      if (windingRule != null)
      {
         return windingRule;
      }

      // Thrown for DrawOpen and DrawClosed.
      throw new InternalError("Called getWindingRule() for non-filled polyline draw type!");
   }
}
