package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

/**
 * Generic {@link EntrySelector} choosing between two values.
 */
class ChoiceRule implements EntrySelector {
   private final NamedEntry trueValue;
   private final NamedEntry falseValue;

   /**
    * Creates a new instance with a choice of two values.
    * 
    * @param trueValue the value returned for {@code isCompact == true}.
    * @param falseValue the value returned for {@code isCompact == false}.
    */
   public ChoiceRule(NamedEntry trueValue, NamedEntry falseValue) {
      this.trueValue = trueValue;
      this.falseValue = falseValue;
   }

   /**
    * Creates a new instance with a fixed value.
    *
    * @param value the value to return.
    */
   ChoiceRule(NamedEntry value) {
      // Both branches share one entry, so select always returns it.
      this(value, value);
   }

   @Override
   public NamedEntry select(DrawingVersion entityType, boolean isCompact) {
      // entityType is ignored, and the result depends only on isCompact. A value passed in is
      // returned as is, even null.
      return isCompact ? this.trueValue : this.falseValue;
   }   
}
