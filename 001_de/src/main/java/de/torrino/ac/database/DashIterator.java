/*
 * Splits a length into the signed dash lengths of a scaled linetype and hands them out one by one:
 * positive values are lines, negative ones gaps, 0 a dot. The constructor lays out a leading run,
 * a number of whole repetitions read straight from the pattern, and a trailing run, chosen so
 * their absolute values add up to the length. getSpacing walks these three runs in order, and
 * isRepeating reports whether any dash is left.
 */
package de.torrino.ac.database;

import java.util.NoSuchElementException;

class DashIterator implements Alignment {
	private double[] leadingDashes;
	protected int index;
	private int leadingCount;
	private int repeatCount;
	private int trailingCount;
	private final int totalCount;
	private double repeatScale;
	private double[] trailingDashes;
	final ScaledLinetype lineType;

	/**
	 * Creates an iterator over the dashes covering a given length.
	 *
	 * @param pattern the linetype to iterate over
	 * @param clipRadius the length to iterate.
	 * @param multipleOnly whether the pattern is stretched to a whole number of repetitions
	 */
	DashIterator(ScaledLinetype pattern, double clipRadius, boolean multipleOnly) {
		lineType = pattern;
		repeatScale = 1.0;
		double lenQuot = clipRadius / pattern.patternLength;
		int patternCount = (int)lenQuot;

		if ( multipleOnly ) {
			if ( lenQuot >= 1 ) {
				// Stretches every dash so whole repetitions fill the length exactly; for example,
				// a length of 10 with a pattern length of 4 gives 2 repetitions scaled by 1.25.
				repeatScale = lenQuot / patternCount;
				this.repeatCount = pattern.dashLengths.length * patternCount;
			} else {
				leadingDashes = new double[1];
				leadingCount = 1;
				leadingDashes[0] = clipRadius;
			}
		} else {
			double missing = clipRadius - patternCount * pattern.patternLength;

			if ( clipRadius >= pattern.patternLength ) {
				if ( pattern.startsWithDot ) {
					// adjust the gaps next to the first and the closing dot

					missing = -missing + pattern.dashLengths[1] + pattern.dashLengths[pattern.dashLengths.length - 1];

					// The remainder widens the gap after the first dot and the gap before the
					// closing dot. For example, pattern 0,-1,2,-1 over 10 gives missing -4, so
					// both gaps become -2, and the trailing copy's extra slot stays 0 as the
					// closing dot; each copy covers 5 and no repeats remain.
					if ( patternCount >= 2 ) {
						leadingDashes = new double[pattern.dashLengths.length];
						trailingDashes = new double[pattern.dashLengths.length + 1];

						System.arraycopy(pattern.dashLengths, 0, leadingDashes, 0, pattern.dashLengths.length);
						System.arraycopy(pattern.dashLengths, 0, trailingDashes, 0, pattern.dashLengths.length);
						leadingDashes[1] = trailingDashes[pattern.dashLengths.length - 1] = missing / 2;

						leadingCount = leadingDashes.length;
						trailingCount = trailingDashes.length;
						repeatCount = (patternCount - 2) * pattern.dashLengths.length;
					} else {
						leadingDashes = new double[pattern.dashLengths.length + 1];
						System.arraycopy(pattern.dashLengths, 0, leadingDashes, 0, pattern.dashLengths.length);

						leadingDashes[1] = leadingDashes[pattern.dashLengths.length - 1] = missing / 2;
						leadingCount = leadingDashes.length;
					}
				} else {
					// the first dash plus the remaining length is split between both ends
					missing = missing + pattern.dashLengths[0];
					leadingDashes = new double[pattern.dashLengths.length];
					trailingDashes = new double[1];

					System.arraycopy(pattern.dashLengths, 0, leadingDashes, 0, pattern.dashLengths.length);

					// Both end dashes become half of the first dash plus the remainder; for
					// example, pattern 2,-1 over 10 gives 1.5 at each end around two full repeats.
					leadingDashes[0] = trailingDashes[0] = missing / 2;
					leadingCount = leadingDashes.length;
					repeatCount = (patternCount - 1) * pattern.dashLengths.length;
					trailingCount = trailingDashes.length;
				}
			} else {
				// shorter than one pattern: a single line

				leadingDashes = new double[1];
				leadingCount = 1;
				leadingDashes[0] = clipRadius;
			}
		}
		totalCount = leadingCount + repeatCount + trailingCount;
	}

	@Override
	public boolean isRepeating() { return index < totalCount; }

	@Override
	public Spacing getSpacing() {
		// index is advanced before the lookup, which is why ScaledDashIterator reads it first to
		// pick the pen matching this dash.
		int currentIndex = index++;
		if ( currentIndex < leadingCount ) {
			return new Spacing(leadingDashes[currentIndex]);
		}
		currentIndex -= leadingCount;
		if ( currentIndex < repeatCount ) {
			return new Spacing(lineType.dashLengths[currentIndex % lineType.dashLengths.length] * repeatScale);
		}
		currentIndex -= repeatCount;
		if ( currentIndex < trailingCount ) {
			return new Spacing(trailingDashes[currentIndex]);
		}
		throw new NoSuchElementException();
	}

	int size() { return totalCount; }
}
