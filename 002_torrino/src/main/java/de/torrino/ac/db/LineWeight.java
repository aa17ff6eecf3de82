package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ShortIndexable;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.PhysicalLength;

/**
 * Line weights are shorts in 1/100 mm; negative values are symbolic codes for standard, by block
 * and by layer.
 */
public class LineWeight {
	public static final String PROPERTY_LINE_WEIGHT = "AC.lineWeight";

	/**
	 * Reference ratio for line weights.
	 */
	public static final PhysicalLength PAPER_WEIGHT = new PhysicalLength(0.01, LengthUnit.MILLIMETER);

	// **** special line weights

	/**
	 * Default line weight
	 */
	public static final short LINE_WEIGHT_STANDARD = -3;

	/**
	 * Line weight from block
	 */
	public static final short LINE_WEIGHT_BYBLOCK = -2;

	/**
	 * Line weight from entitie's layer
	 */
	public static final short LINE_WEIGHT_BYLAYER = -1;

	/**
	 * "Hair-thin" line
	 */
	public static final short LINE_WEIGHT_HAIR = 0;

	/**
	 * The maximum line weight
	 */
	public static final short MAX_LINE_WEIGHT = 211;

	/**
	 * The bitmask to get the line weight index from an Entity's flags.
	 */
	public static final short LINE_WEIGHT_INDEX_MASK = 31;

	// **** concrete line weights

	/**
	 * 0 mm
	 */
	public static final short WEIGHT_0 = 0;

	/**
	 * 0.05 mm
	 */
	public static final short WEIGHT_5 = 5;

	/**
	 * 0.09 mm
	 */
	public static final short WEIGHT_9 = 9;

	/**
	 * 0.13 mm
	 */
	public static final short WEIGHT_13 = 13;

	/**
	 * 0.15 mm
	 */
	public static final short WEIGHT_15 = 15;

	/**
	 * 0.18 mm
	 */
	public static final short WEIGHT_18 = 18;

	/**
	 * 0.20 mm
	 */
	public static final short WEIGHT_20 = 20;

	/**
	 * 0.25 mm
	 */
	public static final short WEIGHT_25 = 25;

	/**
	 * 0.30 mm
	 */
	public static final short WEIGHT_30 = 30;

	/**
	 * 0.35 mm
	 */
	public static final short WEIGHT_35 = 35;

	/**
	 * 0.40 mm
	 */
	public static final short WEIGHT_40 = 40;

	/**
	 * 0.50 mm
	 */
	public static final short WEIGHT_50 = 50;

	/**
	 * 0.53 mm
	 */
	public static final short WEIGHT_53 = 53;

	/**
	 * 0.60 mm
	 */
	public static final short WEIGHT_60 = 60;

	/**
	 * 0.70 mm
	 */
	public static final short WEIGHT_70 = 70;

	/**
	 * 0.80 mm
	 */
	public static final short WEIGHT_80 = 80;

	/**
	 * 0.90 mm
	 */
	public static final short WEIGHT_90 = 90;

	/**
	 * 1.00 mm
	 */
	public static final short WEIGHT_100 = 100;

	/**
	 * 1.06 mm
	 */
	public static final short WEIGHT_106 = 106;

	/**
	 * 1.20 mm
	 */
	public static final short WEIGHT_120 = 120;

	/**
	 * 1.40 mm
	 */
	public static final short WEIGHT_140 = 140;

	/**
	 * 1.58 mm
	 */
	public static final short WEIGHT_158 = 158;

	/**
	 * 2.00 mm
	 */
	public static final short WEIGHT_200 = 200;

	/**
	 * 2.11 mm
	 */
	public static final short WEIGHT_211 = 211;

	/**
	 * The list of possible line weights, sorted ascending.
	 * Note that the entries are given in 1/100 mm.
	 */
	private static final short[] LINEWEIGHTS = new short[] {
			WEIGHT_0, WEIGHT_5, WEIGHT_9, WEIGHT_13, WEIGHT_15, WEIGHT_18,
			WEIGHT_20, WEIGHT_25, WEIGHT_30, WEIGHT_35, WEIGHT_40, WEIGHT_50,
			WEIGHT_53, WEIGHT_60, WEIGHT_70, WEIGHT_80, WEIGHT_90, WEIGHT_100,
			WEIGHT_106, WEIGHT_120, WEIGHT_140, WEIGHT_158, WEIGHT_200, WEIGHT_211
	};

	/**
	 * All physically possible line weights, sorted ascending
	 */
	public static final ShortIndexable PHYSICAL_LINEWEIGHTS = ShortIndexable.viewArray(LINEWEIGHTS);

	/**
	 * 24 physical weights, so indices 0 to 23 are valid and 24 to 27 fall back to standard.
	 */
	public static final int NUMBER_OF_PHYSICAL_LINEWEIGHTS = LINEWEIGHTS.length;

	// **** internal special line weights

	/**
	 * Alternate line weight index.
	 * Corresponds to <code>LINE_WEIGHT_BYLAYER</code>.
	 */
	private static final short LW_BYLAYER_ALT = 28;

	/**
	 * Indices 28 to 31 are the special codes packed into the 5-bit index field masked by
	 * LINE_WEIGHT_INDEX_MASK.
	 */
	private static final short LW_BYLAYER = 29;

	private static final short LW_BYBLOCK = 30;

	private static final short LW_DEFAULT = 31;

	/**
	 * Resolves symbolic weights to a physical one; the layer may be null, in which case the
	 * effective layer falls back to layer0.
	 */
	public static short determineLineWeight(short lineWeight, short lineWeightOfBlock, @Nullable AcLayer layer, @NotNull AcLayer layer0) {
		// STANDARD returns at once as hairline; by layer and by block substitute a value that may
		// itself still be symbolic.
		switch (lineWeight) {
		case LINE_WEIGHT_STANDARD:
			return LINE_WEIGHT_HAIR;
		case LINE_WEIGHT_BYLAYER:
			lineWeight = AcLayer.getEffectiveLayer(layer, layer0).getLineWeightEnum();
			break;
		case LINE_WEIGHT_BYBLOCK:
			lineWeight = lineWeightOfBlock;
			break;
		}

		// return only physical line weights even if Layer0 does not actually supply one
		return lineWeight >= 0 ? lineWeight : LINE_WEIGHT_HAIR;
	}

	/**
	 * Find out if a line weight has a allowed value and thus can be put into a member
	 * without checking it.
	 *
	 * @param lineweight The line weight in 1/100 mm or special (negative) codes
	 * @return true if <code>lineweight</code> is one of the special codes or a physical line weight
	 */
	@SuppressWarnings("SwitchStatementWithTooFewBranches")
	public static boolean isAllowedValue(short lineweight) {
		// Must stay in step with LINEWEIGHTS and the special codes; other values such as 10 are
		// rejected.
		switch (lineweight) {
		case LINE_WEIGHT_STANDARD:
		case LINE_WEIGHT_BYBLOCK:
		case LINE_WEIGHT_BYLAYER:
		case WEIGHT_0:
		case WEIGHT_5:
		case WEIGHT_9:
		case WEIGHT_13:
		case WEIGHT_15:
		case WEIGHT_18:
		case WEIGHT_20:
		case WEIGHT_25:
		case WEIGHT_30:
		case WEIGHT_35:
		case WEIGHT_40:
		case WEIGHT_50:
		case WEIGHT_53:
		case WEIGHT_60:
		case WEIGHT_70:
		case WEIGHT_80:
		case WEIGHT_90:
		case WEIGHT_100:
		case WEIGHT_106:
		case WEIGHT_120:
		case WEIGHT_140:
		case WEIGHT_158:
		case WEIGHT_200:
		case WEIGHT_211:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Maps a stored 5-bit index to a weight, e.g. index 7 gives 25 (0.25 mm) and 29 gives by
	 * layer.
	 */
	public static short byIndex(short index) {
		switch (index) {
		case LW_BYLAYER:
		case LW_BYLAYER_ALT:
			return LINE_WEIGHT_BYLAYER;
		case LW_BYBLOCK:
			return LINE_WEIGHT_BYBLOCK;
		case LW_DEFAULT:
			return LINE_WEIGHT_STANDARD;
		default:
			// Invalid indices map to standard instead of throwing.
			return (index < 0 || index >= LINEWEIGHTS.length) ? LINE_WEIGHT_STANDARD : LINEWEIGHTS[index];
		}
	}

	/**
	 * Gets the line weight description.
	 * @param lineWeight The line weight's value
	 * @return A readable description, either something like "0.30mm" or a symbolic description like "ByLayer" (localized).
	 */
	@NotNull
	public static String getDescription(short lineWeight) {
		String result;
		switch (lineWeight) {
		case LINE_WEIGHT_STANDARD:
			result = I18n.getString("valLineWeightStandard");
			break;
		case LINE_WEIGHT_BYBLOCK:
			result = I18n.getString("valLineWeightByBlock");
			break;
		case LINE_WEIGHT_BYLAYER:
			result = I18n.getString("valLineWeightByLayer");
			break;
		default:
			// Unknown negative codes are shown as raw numbers, e.g. "-5".
			if (lineWeight < 0) {
				result = Short.toString(lineWeight);
			} else {
				// Converts 1/100 mm to mm, e.g. 35 gives "0.35mm"; the decimal separator follows
				// the default locale.
				result = String.format("%1.2fmm", lineWeight/100.0);
			}
		}
		return result;
	}

	/**
	 * Computes the stroke width for a specific line weight and a specific target reference "drawing device".
	 * @param lineWeight The line weight.
	 *                   The line weight must be a physical line weight.
	 *                   This includes the zero line weight (hairline), but not special values like negative numbers.
	 * @param inchToCopyFactor The factor used when <code>paperWeight</code> is <code>null</code>.
	 * @param paperWeight The paper weight, to be computed by caller.
	 *                    This might be <code>null</code> when the reference "sheet" size could not be computed.
	 *                    In this case, <code>inchToCopyFactor</code> is used, otherwise
	 *                    {@link #PAPER_WEIGHT} divided by this value.
	 * @return The stroke with in (copy units / inches).
	 */
	public static double getStrokeWidth(short lineWeight, double inchToCopyFactor, @Nullable PhysicalLength paperWeight) {
		// Negative codes are logged and drawn as hairline instead of producing a negative width.
		if (lineWeight < 0) {
			Debug.error("Calling getStrokeWidth() with non-physical line weight %0", lineWeight);
			lineWeight = 0;
		}
		// With a paper weight the factor is PAPER_WEIGHT over it, e.g. a weight of 50 times that
		// ratio.
		return lineWeight*(paperWeight == null ? inchToCopyFactor : PAPER_WEIGHT.dividedBy(paperWeight));
	}

	/**
	 * Gets all possible physical line widths in 1/100 mm.
	 * See <code>LINEWEIGHTS</code> for a list of the possible line weights.
	 *
	 * @return A copy of the array of possible line weights.
	 */
	public static short[] getValidPhysicalLineWeights() {
		// Returns a copy so callers cannot corrupt the shared sorted table.
		return LINEWEIGHTS.clone();
	}
}
