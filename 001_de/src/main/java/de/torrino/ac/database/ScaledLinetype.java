package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

/**
 * A linetype prepared for dashing lines, with its pattern scaled.
 */
public class ScaledLinetype {

	/**
	 * Built with null dashes, so the linetype must report no pattern. Otherwise reading dashes[0]
	 * would throw.
	 */
	public static final ScaledLinetype CONTINUOUS = new ScaledLinetype("Continuous", null, 0);

	/**
	 * Never null: the first constructor replaces a null source with the continuous record.
	 */
	final LinetypeSource lineType;
	/**
	 * Stays 0 for a linetype without a pattern, since neither constructor sets it then.
	 */
	double patternLength;

	/**
	 * The scaled pattern: positive values are lines, negative values gaps, 0 is a dot.
	 */
	double[] dashLengths;

	/** flag whether the first element is a dot. */
	boolean startsWithDot;

	/**
	 * Linetype scale.
	 */
	private final double scaleFactor;

	/**
	 * Creates a scaled linetype.
	 *
	 * @param drawnPattern linetype, null for continuous
	 * @param globalScale linetype scale
	 */
	public ScaledLinetype(LinetypeSource drawnPattern, double globalScale) {
		// The scale is kept separately because createIterator passes it on to the iterator.
		scaleFactor = globalScale;
		// A null linetype is treated as continuous.
		lineType = drawnPattern == null ? LinetypeTableRecord.CONTINUOUS : drawnPattern;
		if ( lineType.isPatterned() ) {
			// Here the length comes from the source and is scaled rather than summed from the
			// dashes. For example, length 1.5 at scale 2 gives 3.
			this.patternLength = lineType.getPatternLength() * globalScale;
			dashLengths = lineType.getPattern();
			if ( dashLengths != null ) {
				// Scales each entry. For example, {0.5, -0.25} with scale 2 becomes {1, -0.5}.
				for ( int i = dashLengths.length - 1; i >= 0; --i ) {
					dashLengths[i] *= globalScale;
				}
				// A leading dot changes how DashIterator fits the pattern ends.
				startsWithDot = dashLengths[0] == 0;
			}
		}
	}

	/**
	 * Builds from a raw dash array. It must start with a line or dot, meaning not negative, and
	 * end with a gap, meaning negative; otherwise a RuntimeException is thrown.
	 */
	public ScaledLinetype(String name, double[] dashes, double globalScale) {
		scaleFactor = globalScale;
		lineType = new Linetype(name, dashes);
		if ( lineType.isPatterned() ) {
			// Both checks throw before dashLengths or patternLength are set.
			if ( dashes[0] < 0 )
				throw new RuntimeException("Pattern does not start with a line or dot!");
			if ( dashes[dashes.length - 1] >= 0 )
				throw new RuntimeException("Pattern does not end with a gap!");
			// A new array is filled, so the caller's dashes stay unscaled.
			dashLengths = new double[dashes.length];
			for ( int i = dashes.length - 1; i >= 0; --i ) {
				dashLengths[i] = globalScale * dashes[i];
				// The pattern length is the sum of the absolute scaled values. For example, {1,
				// -0.5, 0, -0.5} with scale 2 gives 2 + 1 + 0 + 1 = 4.
				patternLength += Math.abs(dashLengths[i]);
			}
			// The unscaled entry is tested; for a non-zero scale, zero stays zero after scaling.
			startsWithDot = dashes[0] == 0;
		}
	}

	/**
	 * Total pattern length.
	 */
	public double getPatternLength() {
		return patternLength;
	}

	/**
	 * Create an iterator over the dashes of this pattern for a given length.
	 *
	 * @param cliptime length to cover with the pattern
	 * @param multipleOnly true to stretch the pattern to a whole number of repetitions
	 * @param maxPenalty maximum number of segments, negative for no limit
	 * @return the iterator, or null if the linetype has no elements, the length is not positive
	 *      or there are too many segments
	 */
	public Alignment createIterator(double cliptime, boolean multipleOnly, int maxPenalty) {
		final ScaledDashIterator result;
		// Returns null when there are no elements or the length is zero or negative.
		if ( lineType.getElements() == null || cliptime <= 0 )
			result = null;
		else {
			// The iterator reads the scaled dashes from this object and also gets the scale.
			result = new ScaledDashIterator(this, cliptime, multipleOnly, scaleFactor);

			// A negative maxPenalty means no limit. Exceeding the limit still builds the iterator
			// and then returns null.
			if ( maxPenalty >= 0 && result.size() > maxPenalty ) {
				Debug.message("Too many segments during LTYPE fitting: %0", result.size());
				return null;
			}
		}
		return result;
	}

	/**
	 * Continuous only means that the source reports no pattern.
	 */
	public boolean isContinuous() { return !lineType.isPatterned(); }

	public String getName() { return lineType.getName(); }

	public LinetypeSource getLineType() {
		return lineType;
	}

	public double getScale() {
		return scaleFactor;
	}
}
