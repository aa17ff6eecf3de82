/*
 * Switches a Graphics2D to a fixed set of five rendering hints for painting and restores them
 * afterwards. capture reads each hint's current value, taking a missing one as its renderValue,
 * and records only values that differ from the entry's defaultValue. The returned painter applies
 * the defaults in paintBefore and puts the captured values back in paintAfter. When nothing
 * differs, capture returns ShapePainter.NO_OP. applyDefaults sets all five defaults directly
 * without saving anything to restore.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

public class RenderHintsState implements ShapePainter
{
   private static final HintEntry[] HINTS =
   {
      new HintEntry(
         RenderingHints.KEY_RENDERING,
         RenderingHints.VALUE_RENDER_SPEED,
         RenderingHints.VALUE_RENDER_QUALITY),

      new HintEntry(
         RenderingHints.KEY_ANTIALIASING,
         RenderingHints.VALUE_ANTIALIAS_OFF,
         RenderingHints.VALUE_ANTIALIAS_ON),

      new HintEntry(
         RenderingHints.KEY_STROKE_CONTROL,
         RenderingHints.VALUE_STROKE_NORMALIZE,
         RenderingHints.VALUE_STROKE_PURE),

      new HintEntry(
         RenderingHints.KEY_ALPHA_INTERPOLATION,
         RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED,
         RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY),

      new HintEntry(
         RenderingHints.KEY_COLOR_RENDERING,
         RenderingHints.VALUE_COLOR_RENDER_SPEED,
         RenderingHints.VALUE_COLOR_RENDER_QUALITY),
   };

   private final Map<RenderingHints.Key, Object> originalHints;
   private final Map<RenderingHints.Key, Object> overrideHints;

   public RenderHintsState(Map<RenderingHints.Key,Object> originalHints, Map<RenderingHints.Key,Object> overrideHints)
   {
      // Both maps are copied, so later changes to the caller's maps do not affect the stored
      // hints.
      this.originalHints = new HashMap<RenderingHints.Key,Object>(originalHints);
      this.overrideHints = new HashMap<RenderingHints.Key,Object>(overrideHints);
   }

   @Override
   public void paintBefore(Graphics2D g)
   {
      g.addRenderingHints(overrideHints);
   }

   @Override
   public void paintAfter(Graphics2D g)
   {
      g.addRenderingHints(originalHints);
   }

   public static ShapePainter capture(Graphics2D g)
   {
      Map<RenderingHints.Key, Object> originalHints = new HashMap<RenderingHints.Key, Object>();
      Map<RenderingHints.Key, Object> overrideHints = new HashMap<RenderingHints.Key, Object>();

      for (HintEntry hint : HINTS)
      {
         Object o = g.getRenderingHint(hint.key);

         if (o == null)
         {
            o = hint.renderValue;
         }

         // Example: antialiasing unset is taken as OFF, which differs from ON, so OFF is saved for
         // restoring and ON is enforced while painting.
         if (hint.defaultValue.equals(o))
         {
            continue;
         }

         originalHints.put(hint.key, o);
         overrideHints.put(hint.key, hint.defaultValue);
      }

      // Both maps get an entry in the same iteration, so they are empty only together.
      if (!overrideHints.isEmpty() && !originalHints.isEmpty())
      {
         return new RenderHintsState(originalHints, overrideHints);
      }

      return ShapePainter.NO_OP;
   }

   public static void applyDefaults(Graphics2D g)
   {
      for (HintEntry descriptor : HINTS)
      {
         g.setRenderingHint(descriptor.key, descriptor.defaultValue);
      }
   }
}
