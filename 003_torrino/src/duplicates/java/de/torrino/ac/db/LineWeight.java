package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.PhysicalLength;

/**
 * Helper class for line weight determination.
 */
public class LineWeight {
   /**
    * Key for a line weight property
    */
   public static final String PROPERTY_LINE_WEIGHT = "AC.lineWeight";

   /**
    * Paper length of one line weight unit
    */
   public static final PhysicalLength PAPER_WEIGHT = new PhysicalLength(0.01, LengthUnit.MILLIMETER);

   /**
    * Flag for a "line weight" property set to "Standard"
    */
   public static final short LINE_WEIGHT_STANDARD = -3;
   /**
    * Flag for a "line weight" property set to "ByBlock"
    */
   public static final short LINE_WEIGHT_BYBLOCK = -2;
   /**
    * Flag for a "line weight" property set to "ByLayer"
    */
   public static final short LINE_WEIGHT_BYLAYER = -1;
   /**
    * Line weight for a "hair" line. This is a physical line weight.
    *
    * @see #PAPER_WEIGHT
    */
   public static final short LINE_WEIGHT_HAIR = 0;
   /**
    * Maximum physical line weight
    */
   public static final short MAX_LINE_WEIGHT = 211;
   /**
    * Bit mask for the index part
    */
   public static final short LINE_WEIGHT_INDEX_MASK = 0b000011111;
   /**
    * All valid physical line weights. The array is constant, that means it must not be modified!
    */
   private final static short[] LINEWEIGHTS = new short[]{0, 5, 9, 13, 15, 18, 20, 25, 30, 35, 40, 50, 53, 60, 70, 80, 90, 100, 106, 120, 140, 158, 200, 211};
   /**
    * The number of valid physical line weights.
    */
   public static final int NUMBER_OF_PHYSICAL_LINEWEIGHTS = LINEWEIGHTS.length;

   /*
    * ============================================================================================================
    * Special line weight index values. Note that there are two values for ByLayer
    * ============================================================================================================
    */

   /**
    * Line weight index for ByLayer (alternative value)
    */
   private static final short LW_BYLAYER_ALT = 0b000011100;
   /**
    * Line weight index for ByLayer
    */
   private static final short LW_BYLAYER = 0b000011101;
   /**
    * Line weight index for ByBlock
    */
   private static final short LW_BYBLOCK = 0b000011110;
   /**
    * Line weight index for a "standard" line
    */
   private static final short LW_DEFAULT = 0b000011111;

   /**
    * Gets the effective DWG line weight based on a supplied line weight, a block line weight, and a layer.
    *
    * @param entityLineWeight the entity's line weight
    * @param blockLineWeight  the enclosing block's line weight, used for ByBlock
    * @param layer            the layer of the entity; may be <code>null</code> to indicate "no explicit layer"
    * @param defaultLayer     the default layer
    * @return the effective line weight (non-negative value!)
    */
   public static short determineLineWeight(final short entityLineWeight, final short blockLineWeight, @Nullable final AcLayer layer, @NotNull final AcLayer defaultLayer) {
      // Special values resolve here: ByLayer goes to the layer, ByBlock to the block weight, and
      // Standard to 0.
      final short lineWeight;
      switch (entityLineWeight) {
         case LINE_WEIGHT_BYLAYER:
            // The layer may be null, in which case the default layer supplies the weight.
            lineWeight = AcLayer.getEffectiveLayer(layer, defaultLayer).getLineWeightEnum();
            break;
         case LINE_WEIGHT_BYBLOCK:
            // The block weight is taken as is. A negative block weight is clamped to 0 below.
            lineWeight = blockLineWeight;
            break;
         case LINE_WEIGHT_STANDARD:
            lineWeight = 0;
            break;
         default:
            lineWeight = entityLineWeight;
            break;
      }
      // The result is never negative. For example, a layer weight of ByBlock (-2) ends up as 0,
      // the hair line.
      return lineWeight >= 0 ? lineWeight : 0;
   }

   /**
    * Checks the line weight for being an allowed value.
    *
    * @param lineWeight the line weight
    * @return {@code true} iff the line weight is a known, allowed value
    */
   public static boolean isAllowedValue(final short lineWeight) {
      // These cases must stay in sync with LINEWEIGHTS plus the three negative special values.
      switch (lineWeight) {
         case LINE_WEIGHT_STANDARD:
         case LINE_WEIGHT_BYBLOCK:
         case LINE_WEIGHT_BYLAYER:
         case LINE_WEIGHT_HAIR:
         case 5:
         case 9:
         case 13:
         case 15:
         case 18:
         case 20:
         case 25:
         case 30:
         case 35:
         case 40:
         case 50:
         case 53:
         case 60:
         case 70:
         case 80:
         case 90:
         case 100:
         case 106:
         case 120:
         case 140:
         case 158:
         case 200:
         case 211:
            return true;
         default:
            return false;
      }
   }

   /**
    * Gets the line weight described by an index.
    *
    * @param index the index in {@link #LINEWEIGHTS}, or one of the special index values
    * @return the line weight
    */
   public static short byIndex(final short index) {
      // Indexes 28 to 31 are special values. Both 28 and 29 mean ByLayer.
      switch (index) {
         // special index values map to the non-physical line weights
         case LW_BYLAYER_ALT:
         case LW_BYLAYER:
            return LINE_WEIGHT_BYLAYER;

         case LW_BYBLOCK:
            return LINE_WEIGHT_BYBLOCK;

         case LW_DEFAULT:
            return LINE_WEIGHT_STANDARD;

         // Indexes 0 to 23 map directly, so byIndex(7) returns 25, i.e. 0.25 mm. Indexes 24 to 27
         // and negative indexes become Standard.
         default:
            // The remaining allowed values are direct mappings.
            if (index < 0 || index >= LINEWEIGHTS.length) {
               return LINE_WEIGHT_STANDARD;
            }
            return LINEWEIGHTS[index];
      }
   }

   /**
    * Gets a display text for a line weight. The three special values are localized, other negative
    * values are printed raw, and physical weights are shown in millimetres.
    */
   @NotNull
   public static String getDescription(final short lineWeight) {
      final String description;
      switch (lineWeight) {
         case LINE_WEIGHT_STANDARD:
            description = I18n.getString("valLineWeightStandard");
            break;
         case LINE_WEIGHT_BYBLOCK:
            description = I18n.getString("valLineWeightByBlock");
            break;
         case LINE_WEIGHT_BYLAYER:
            description = I18n.getString("valLineWeightByLayer");
            break;
         default:
            if (lineWeight<0) {
               description = Short.toString(lineWeight);
            } else {
               // Weights are in hundredths of a millimetre, so 25 gives "0.25mm". The decimal
               // separator follows the default locale.
               description = String.format("%1.2fmm", lineWeight / 100.0);
            }
            break;
      }
      return description;
   }

   /**
    * Gets the stroke width for a given line weight and measurement properties
    *
    * @param lineWeight   the AutoCAD DWG line weight
    * @param defaultWidth the width per line weight unit used if {@code measurement} is {@code null}
    * @param measurement  the length {@link #PAPER_WEIGHT} is divided by, or {@code null}
    * @return stroke width
    */
   public static double getStrokeWidth(final short lineWeight, final double defaultWidth, @Nullable final PhysicalLength measurement) {
      final short myLineWeight;
      // A negative weight here is a caller error. It is logged and then drawn as a hair line,
      // which gives width 0.
      if (lineWeight < 0) {
         Debug.error("Calling getStrokeWidth() with non-physical line weight %0", lineWeight);
         myLineWeight = LINE_WEIGHT_HAIR;
      } else {
         myLineWeight = lineWeight;
      }
      // The weight is multiplied by the width of one unit. With a 1 mm measurement, one unit is
      // 0.01, so weight 50 gives 0.5.
      return myLineWeight * (measurement == null ? defaultWidth : PAPER_WEIGHT.dividedBy(measurement));
   }

   /**
    * Gets a copy of the list of all physical line weights.
    *
    * @return line weights
    */
   public static short[] getValidPhysicalLineWeights() {
      // Returns a copy, so callers cannot change the shared table.
      return LINEWEIGHTS.clone();
   }
}
