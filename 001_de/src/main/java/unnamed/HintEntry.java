/*
 * One rendering hint key with two values: renderValue is assumed when a Graphics2D reports no
 * value, and defaultValue is the value to enforce.
 */
package unnamed;

import java.awt.RenderingHints;

class HintEntry
{
   final RenderingHints.Key key;
   final Object renderValue;
   final Object defaultValue;

   public HintEntry(RenderingHints.Key key, Object renderValue, Object defaultValue)
   {
      this.key = key;
      this.renderValue = renderValue;
      this.defaultValue = defaultValue;
   }
}
