package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.Measure;

/**
 * Line weights as short values are given in 1/100 mm.
 * The negative values -3, -2 and -1 stand for the standard,
 * by-block and by-layer weight.
 */
public class LineWeights {
	public static final Measure LINE_WEIGHT_MEASURE = new Measure(0.01d, LengthUnit.MILLIMETER);

	/**
	 * The index is the DXF code and the value is in 1/100 mm. For example, code 7 gives 25, which
	 * is 0.25 mm.
	 */
	private static final short[] STANDARD_WEIGHTS = {
		0, 5, 9, 13, 15, 18, 20, 25, 30, 35, 40, 50, 53, 60, 70, 80, 90, 100, 106, 120, 140, 158, 200, 211
	};

	/**
	 * Resolves a possibly negative weight. Will resolve standard/by-block/by-layer weights
	 *
	 * @param someWeight given weight to resolve
	 * @param byBlockWeight weight of the enclosing block
	 * @param layer layer for which to inherit the weight
	 * @param altLayer alternative layer
	 * @return a nonnegative weight
	 */
	public static short resolveWeight(short someWeight, short byBlockWeight, LayerRecord layer, LayerRecord altLayer) {
		switch ( someWeight ) {
			// Standard resolves straight to 0, without consulting the block or the layer.
			case -3: return 0; // standard
			// byBlockWeight may itself be negative; the clamp below then turns it into 0.
			case -2: someWeight = byBlockWeight; // by block
				break;
			case -1: someWeight = LayerRecord.pick(layer, altLayer).getLineWeight(); // by layer
				break;
			default:
		}
		// negative weights resolve to 0
		return someWeight < 0 ? 0 : someWeight;
	}

	/**
	 * Must accept the same values as STANDARD_WEIGHTS plus -3, -2 and -1. Keep both lists in sync.
	 */
	public static boolean isStandardWeight(short w) {
		switch ( w ) {
			case -3:
			case -2:
			case -1:

			case 0:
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

	public static short fromDxfCode(short raw) {
		switch ( raw ) {
			// Codes 28 to 31 map to the special values before the table is consulted.
			case 31: return -3;
			case 30: return -2;
			case 29:
			case 28:
				return -1;
			default:
				// Codes outside 0 to 23, including 24 to 27, fall back to standard (-3).
				if ( raw < 0 || raw >= STANDARD_WEIGHTS.length ) raw = -3;
				else raw = STANDARD_WEIGHTS[raw];
				return raw;
		}
	}

	public static String formatWeight(short w) {
		String msg;

		switch (w) {
			case -3: msg = I18n.getString("valLineWeightStandard"); break;
			case -2: msg = I18n.getString("valLineWeightByBlock"); break;
			case -1: msg = I18n.getString("valLineWeightByLayer"); break;
			default:
				if ( w < 0 )
					msg = Short.toString(w);
				else
					msg = String.format("%1.2fmm", w / 100.0);
		}
		return msg;
	}


	/**
	 * Calculates a stroke width for a line weight.
	 *
	 * @param weight the desired width (integers in 1/100mm)
	 * @param tiny width of one weight unit, used if no measure is given
	 * @param measure optional; measure of the default units
	 * @return the stroke width
	 */
	public static double getStrokeWidth(short weight, double tiny, Measure measure) {
		if ( weight < 0 ) {
			Debug.warn("Calling getStrokeWidth() with non-physical line weight %0", weight);
			// Negative weights are clamped to 0 after a warning, so the result is never negative.
			weight = 0;
		}
		// Without a measure, the result is weight times tiny. For example, 25 with tiny 0.1 gives
		// 2.5.
		return weight * (measure == null ? tiny : LINE_WEIGHT_MEASURE.divideBy(measure));
	}
}
