package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

/**
 * An {@link EntrySelector} that selects according the input flags present in the current and excluded {@link DrawingVersion}
 * flags.
 */
class ConditionalRule implements EntrySelector {
   private final DrawingVersion requiredFlag;
   private final DrawingVersion excludedFlag;
   private final NamedEntry onTrueValue;
   private final NamedEntry onFalseValue;

   /**
    * Creates a new instance with a set of flags and the corresponding values.
    *
    * @param required the value has to be present to select this rule.
    * @param excluded this value should <strong>not</strong> be present to select this rule.
    * @param onTrue the value returned if this rule is selected and {@code isCompact} is {@code true}.
    * @param onFalse the value returned if this rule is selected and {@code isCompact} is {@code false}.
    */
   public ConditionalRule(DrawingVersion required, DrawingVersion excluded, NamedEntry onTrue, NamedEntry onFalse) {
      this.excludedFlag = excluded;
      this.requiredFlag = required;
      this.onTrueValue = onTrue;
      this.onFalseValue = onFalse;
   }

   /**
    * Creates a new instance with a set of flags and the corresponding values.
    *
    * @param required the value has to be present to generate {@code value}.
    * @param excluded this value should <strong>not</strong> be present to generate
    *           {@code value}.
    * @param value the value generated if parameters fulfill the demands.
    */
   public ConditionalRule(DrawingVersion required, DrawingVersion excluded, NamedEntry value) {
      // The same entry serves both isCompact values, so compaction never affects what this rule
      // returns.
      this(required, excluded, value, value);
   }

   @Override
   public NamedEntry select(DrawingVersion entityType, boolean isCompact) {
      // The version must lie from the required up to the excluded version, both included. A
      // failed condition yields null, as the other rules do.
      if (entityType.isBetween(requiredFlag, excludedFlag)) {
         // condition matched
         return isCompact ? onTrueValue : onFalseValue;
      } else {
         // condition not matched - end
         return null;
      }
   }
}
