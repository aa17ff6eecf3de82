package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.LineStyle;
import de.torrino.ac.db.LineTypeDefinition;
import de.torrino.annotation.NotNull;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

/**
 * Converter from {@link LineStyle} to java2d {@link Stroke}.
 *
 */
public class LineStyleMapper {

	/**
	 * The default continuous stroke.
	 *
	 */
	public static final BasicStroke DEFAULT_CONTINUOUS_STROKE = new BasicStroke(0.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	/**
	 * The default pattern size.
	 * 
	 */
	public static final double DEFAULT_PATTERN_SIZE = 32.0;
	
	/**
	 * Our hash: line style name -> Stroke.
	 */
	@NotNull
	private final Map<String, Stroke> lineStyleStrokeMap = new HashMap<>();

	/**
	 * The pattern size in pixels.
	 */
	private final double patternSize;

	/**
	 * The continuous line stroke.
	 */
	@NotNull
	private final BasicStroke continuousStroke;

	/**
	 * Create a new stroke mapper.
	 *
	 * @param patternSize                    The pattern size in pixels.
	 * @param continuousLineStroke The continuous line stroke to use.
	 */
	public LineStyleMapper(double patternSize,
	                       @NotNull BasicStroke continuousLineStroke) {
		this.patternSize = patternSize;
		this.continuousStroke = continuousLineStroke;
	}

	/**
	 * Create a new stroke mapper.
	 *
	 * @param patternSize                    The pattern size in pixels.
	 */
	public LineStyleMapper(double patternSize) {
		this(patternSize, DEFAULT_CONTINUOUS_STROKE);
	}

	/**
	 * Create a new stroke mapper.
	 */
	public LineStyleMapper() {
		this(DEFAULT_PATTERN_SIZE, DEFAULT_CONTINUOUS_STROKE);
	}

	/**
	 * Getter
	 *
	 * @return The continuousStroke
	 */
	@NotNull
	public BasicStroke getContinuousStroke() {
		return continuousStroke;
	}

	/**
	 * Get the applicable stroke for a line style.
	 *
	 * @param lineStyle The {@link LineStyle}.
	 * @return The corresponding {@link Stroke}.
	 */
	@NotNull
	public Stroke getStroke(@NotNull LineStyle lineStyle) {
		final String lineStyleName = lineStyle.getName();
		// Strokes are cached by line style name only. Two styles with the same name share whatever
		// stroke was built first.
		Stroke result = lineStyleStrokeMap.get(lineStyleName);
		if (result == null) {
			if (lineStyle.isContinuous()) {
				result = continuousStroke;
			} else {
				final float[] dash = toDashes(lineStyle);
				if (dash == null) {
					// A pattern too short to dash is drawn continuous.
					result = continuousStroke;
				} else {
					// The dashed stroke keeps the continuous stroke's width, cap, join and miter
					// limit; the dash starts at phase 0.
					result = new BasicStroke(continuousStroke.getLineWidth(),
							continuousStroke.getEndCap(),
							continuousStroke.getLineJoin(),
							continuousStroke.getMiterLimit(),
							dash,
							0.0f
					);
				}
			}
			lineStyleStrokeMap.put(lineStyleName, result);
		}
		return result;
	}

	/**
	 * Convert a line style to its dash array.
	 *
	 * @param lineStyle The {@link LineStyle}.
	 * @return A dash array for {@link BasicStroke} or <code>null</code> if the simplified pattern has less than two elements.
	 */
	private float[] toDashes(@NotNull LineStyle lineStyle) {
		final LineTypeDefinition baseType = lineStyle.getBasicLineType();

		final double[] simplePattern = baseType.getSimplifiedPattern();
		// Fewer than two entries cannot form a dash array, so null is returned.
		if (simplePattern == null || simplePattern.length < 2) {
			return null;
		}

		final double patternLength = baseType.getPatternLength();

		double linesLength = 0;
		int spaceCounter = 0;
		for (double aSimplePattern : simplePattern) {
			// Zero entries are counted and later get a fixed length. The magnitudes of negative
			// entries add up to linesLength; positive entries are not counted here.
			if (aSimplePattern == 0) {
				spaceCounter++;
			} else if (aSimplePattern < 0) {
				linesLength += -aSimplePattern;
			}
		}
		final double factor = patternSize / patternLength;

		linesLength *= factor;

		// The default length for zero entries is patternSize/32, which is 1.0 at the default size
		// of 32.
		final double spaceLength = patternSize / 32;
		double factor2 = spaceLength;

		// If zero entries would take more than half the scaled negative length, they shrink.
		// Example: linesLength 1.5 with 3 zero entries gives 1.5/2/3 = 0.25 each.
		if (spaceCounter > 0 && 2 * spaceLength > linesLength)
		{
			factor2 = linesLength / 2 / spaceCounter;
		}

		final float[] x = new float[simplePattern.length];

		// The rest of patternSize is spread over the non-zero entries in proportion. Example:
		// pattern {0.5, -0.25, 0, -0.25} with patternLength 1 and size 32 gives factor2 1 and
		// factorSets 31, so dashes are {15.5, 7.75, 1, 7.75}, totalling 32.
		final double factorSets = (patternSize - spaceCounter * factor2) / patternLength;
		for (int i = 0; i < simplePattern.length; i++) {
			if (simplePattern[i] == 0) {
				x[i] = (float) factor2;
			} else {
				// Math.abs is needed because BasicStroke rejects negative dash lengths.
				x[i] = (float) Math.abs(simplePattern[i] * factorSets);
			}
		}

		return x;
	}

}
