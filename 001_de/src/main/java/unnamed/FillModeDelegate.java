/*
 * Wraps a NodeKey style and forwards colour, resource, marker, line-width, text-height and
 * visibility queries to it, adding one property of its own, Draw.FillMode. setProperty stores the
 * value. lookupProperty reads it and clears it, so each value is consumed once, while getProperty
 * and getFlag read it without clearing it. Any other key gets null or the fallback, never a value
 * from the delegate.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.LayerVisibilityResolver;
import de.torrino.util.measure.Measure;

import java.awt.Color;

class FillModeDelegate implements PropertyStyle
{
   Boolean fillMode;
   final NodeKey delegate;
   final FillMode owner;

   FillModeDelegate(FillMode owner, NodeKey delegate)
   {
      this.owner = owner;
      this.delegate = delegate;
   }

   @Override
   public void setProperty(String key, Object value)
   {
      if ("Draw.FillMode".equals(key))
      {
         // A value that is not a Boolean throws ClassCastException here.
         this.fillMode = (Boolean)value;
      }
   }

   @Override
   public Object lookupProperty(String key)
   {
      if ("Draw.FillMode".equals(key))
      {
         Boolean b = this.fillMode;
         // Cleared after reading, so a second lookup returns null until setProperty is called
         // again.
         this.fillMode = null;
         return b;
      }

      return null;
   }

   @Override
   public Color colorFor(Colour colour, LayerRecord layer)
   {
      return delegate.colorFor(colour, layer);
   }

   @Override
   public Color getResource()
   {
      return delegate.getResource();
   }

   @Override
   public MarkPolicy getMarker()
   {
      return delegate.getMarker();
   }

   @Override
   public double lineWidthFor(short code, Measure unit)
   {
      return delegate.lineWidthFor(code, unit);
   }

   @Override
   public double getSkipTextHeight()
   {
      return delegate.getSkipTextHeight();
   }

   @Override
   public Object getProperty(String key, Object missing)
   {
      // Unlike lookupProperty, leaves the value set and ignores the missing argument.
      return "Draw.FillMode".equals(key) ? fillMode : null;
   }

   @Override
   public boolean getFlag(String key, boolean fallback)
   {
      // Uses the fallback while the value is unset, for example after lookupProperty has consumed
      // it.
      return "Draw.FillMode".equals(key) && fillMode != null ? fillMode.booleanValue() : fallback;
   }

   @Override
   public LayerVisibility resolve(Flag flags)
   {
      return delegate.resolve(flags);
   }

   @Override
   public LayerVisibilityResolver asResolver()
   {
      // Returns the wrapped key itself, so resolution through it bypasses this wrapper.
      return delegate;
   }
}
