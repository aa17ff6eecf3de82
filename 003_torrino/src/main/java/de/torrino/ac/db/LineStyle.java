package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.FlatShape3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.util.NoSuchElementException;

/**
 * Linetype object.
 */
public class LineStyle {
    /**
     * Shared by getScaledLineStyle for any null or continuous style, whatever scale is asked for.
     */
    public static final LineStyle CONTINUOUS_LINE_STYLE = new LineStyle("Continuous", null, 0.0);

    /**
     * When false, isContinuous reports every style as continuous and patterns are ignored.
     */
    private static final boolean USE_LINETYPES = true;

    // Members
    private final LineTypeDefinition basicLineType;
    private double patternLength;
    private double[] pattern;
    private boolean startsWithDot;
    private final double ltScale;

    /**
     * Creates a LineStyle instance for an {@link AcLineType AC linetype}.
     * @param lineType line type definition
     * @param ltScale  the linetype scale
     */
    public LineStyle(@Nullable LineTypeDefinition lineType, double ltScale) {
        this.ltScale = ltScale;
        basicLineType = lineType == null ? AcLineType.LTYPE_CONTINUOUS : lineType;
        if (basicLineType.hasPattern()) {
            // Length and entries are pre-multiplied by ltScale, so walkers work in drawing units;
            // a 0.5 pattern at scale 2 gives 1.0.
            patternLength = basicLineType.getPatternLength() * ltScale;
            pattern = basicLineType.getSimplifiedPattern();
            if (pattern != null) {
                for (int i = pattern.length - 1; i >= 0; i--) {
                    pattern[i] *= ltScale;
                }
                // A zero-length first entry is a dot, which selects the dot fitting mode in
                // SimpleWalker.
                startsWithDot = pattern[0] == 0.0;
            }
        }
    }

    /**
     * Instanzierung eines scaled linestyles eines anderen (vom selben ursprünglichen Typ).
     * @param from der Ursprungs-Linestyle
     * @param ltScale the new LTYPE-scale
     */
    public LineStyle(@NotNull LineStyle from, double ltScale) {
        this.ltScale = ltScale;
        basicLineType = from.basicLineType;
        if (basicLineType.hasPattern()) {
            // Scaling is relative to from: its values already carry from's scale, so factors
            // multiply (from at 2, then 3, gives 6 times the definition), while getLtScale reports
            // only the new factor.
            patternLength = from.patternLength * ltScale;
            if (from.pattern != null) {
                // A fresh array, so the two styles never share pattern entries.
                pattern = new double[from.pattern.length];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = ltScale * from.pattern[i];
                }
            }
        }
        startsWithDot = from.startsWithDot;
    }

    /**
     * Creates a LineStyle instance with a specific (Dxf compatible) pattern.
     * @param name   the style name
     * @param dashes positive values are dashes, negative values are gaps. A value of Zero describes a Dot.
     * @param ltScale the LTYPE scale
     */
    public LineStyle(String name, double[] dashes, double ltScale) {
        this.ltScale = ltScale;
        basicLineType = new SimpleLineTypeDefinition(name, dashes);
        if (basicLineType.hasPattern()) {
            // A pattern must start with a dash or dot (>= 0) and end with a gap (< 0), which the
            // walkers' fitting relies on.
            if (dashes[0] < 0.0) {
                throw new RuntimeException("Pattern does not start with a line or dot!");
            }
            if (dashes[dashes.length - 1] >= 0.0) {
                throw new RuntimeException("Pattern does not end with a gap!");
            }

            pattern = new double[dashes.length];
            for (int i = dashes.length - 1; i >= 0; i--) {
                pattern[i] = ltScale * dashes[i];
                // The length sums absolute values: {0.5, 0, -0.25} at scale 2 gives 1.0 + 0 + 0.5
                // = 1.5.
                patternLength += Math.abs(pattern[i]);
            }
            startsWithDot = dashes[0] == 0;
        }
    }

    public double getPatternLength() {
        return patternLength;
    }

    public double getLtScale() {
        return ltScale;
    }

    /////////////////////////////////////////////////////////
    // Static Methods
    /////////////////////////////////////////////////////////
    public static LineStyle getScaledLineStyle(LineStyle lineStyle, double scale) {
        // Scale 1 returns the same instance; any other scale makes a new style relative to
        // lineStyle's existing scale.
        return lineStyle == null || lineStyle.isContinuous()
                ? CONTINUOUS_LINE_STYLE
                : scale == 1 ? lineStyle : new LineStyle(lineStyle, scale);
    }

    @Nullable
    public SegmentWalker lineSegments(double length, boolean force) {
        return lineSegments(length, force, SegmentWalker.MAX_NUMBER_REPETITIONS);
    }

    @Nullable
    public SegmentWalker lineSegments(double length, boolean force, int maxRepetitions) {
        // Returns null when there is no pattern or the length is not positive, so there is nothing
        // to fit.
        if (basicLineType.getPattern() == null || length <= 0) {
            return null;
        }

        SimpleWalker walker = new SimpleWalker(length, force);
        // A negative maxRepetitions disables the limit. The walker is built first because the step
        // count is known only afterwards.
        if (maxRepetitions >= 0 && walker.getNumberSteps() > maxRepetitions) {
            Debug.message("Too many segments during LTYPE fitting: %0", walker.getNumberSteps());
            return null;
        }
        return walker;
    }

    @Nullable
    public SegmentWalker extendedSegments(double length, boolean force) {
        return extendedSegments(length, force, SegmentWalker.MAX_NUMBER_REPETITIONS);
    }

    @Nullable
    public SegmentWalker extendedSegments(double length, boolean force, int maxRepetitions) {
        if (basicLineType.getPattern() == null || length <= 0) {
            return null;
        }
        ExtendedWalker walker = new ExtendedWalker(length, force, ltScale);
        if (maxRepetitions >= 0 && walker.getNumberSteps() > maxRepetitions) {
            Debug.message("Too many segments during LTYPE fitting: %0", walker.getNumberSteps());
            return null;
        }
        return walker;
    }

    public static SegmentWalker contLine(double length) {
        return new ContinuousWalker(length);
    }

    public boolean isContinuous() {
        return !(USE_LINETYPES && basicLineType.hasPattern());
    }

    public static boolean isVariableLineStyle(@NotNull String lineStyleName) {
        // Exact, case-sensitive match on the two inherited style names.
        return "ByBlock".equals(lineStyleName) || "ByLayer".equals(lineStyleName);
    }

    /**
     * Returns the name text of the line type.
     *
     * @return the name of the line type
     */
    @NotNull
    public String getName() {
        return basicLineType.getName();
    }

    /**
     * Returns the basic definition for this line type.
     * @return ac-line type (not null)
     */
    @NotNull
    public LineTypeDefinition getBasicLineType() {
        return basicLineType;
    }

    ////////////////////////////
    // Walker classes
    ////////////////////////////
    class SimpleWalker implements SegmentWalker {
        private double[] intro;
        private double[] extro;
        /** The step counter for next/prev segment. */
        protected int step; // used by deriving classes
        /** The number of intro steps. */
        private int introSteps;
        /** The number of pattern steps (middle). */
        private int middleSteps;
        /** The number of extro steps. */
        private int extroSteps;
        /** The number of total steps. */
        private final int allSteps;
        private double stretch = 1.0;

        /**
         * Splits totalLength into signed segments: positive entries are dashes, negative ones
         * gaps, zero a dot.
         */
        SimpleWalker(double totalLength, boolean stretchPattern) {
            double nrPatterns = totalLength / patternLength;
            int wholePatterns = (int) nrPatterns;

            if (stretchPattern) {
                // Also catches NaN from a zero patternLength. Less than one whole pattern is drawn
                // as one solid segment; otherwise whole patterns are stretched to fit exactly,
                // e.g. total 10 and pattern 3 give 3 patterns with stretch 10/9.
                if (!(nrPatterns >= 1)) {
                    intro = new double[1];
                    intro[0] = totalLength;
                    introSteps = 1;
                } else {
                    stretch = nrPatterns / wholePatterns;
                    middleSteps = pattern.length * wholePatterns;
                }
            } else {
                // Leftover after whole patterns, e.g. total 10 and pattern 3 give rest 1, which
                // both ends absorb.
                double rest = totalLength - wholePatterns * patternLength;
                if (totalLength >= patternLength) {
                    if (startsWithDot) {
                        // Dot ist von Anfang - bis Ende-Variante
                        // Dreistufig, falls wenigstens 2 ganze Muster
                        double toAdapt = -rest + pattern[1] + pattern[pattern.length - 1];
                        // The dot case widens the first and last gaps so the line starts and ends
                        // on a dot. Pattern {0,-1,2,-1} (length 4) on 10 gives rest 2 and toAdapt
                        // -4, so intro 0,-2,2,-1 and extro 0,-1,2,-2,0; the extra zero is the
                        // closing dot.
                        if (wholePatterns >= 2) {
                            intro = new double[pattern.length];
                            extro = new double[pattern.length + 1];
                            System.arraycopy(pattern, 0, intro, 0, pattern.length);
                            System.arraycopy(pattern, 0, extro, 0, pattern.length);
                            intro[1] = extro[pattern.length - 1] = toAdapt / 2;
                            introSteps = intro.length;
                            extroSteps = extro.length;
                            middleSteps = (wholePatterns - 2) * pattern.length;
                        } else {
                            intro = new double[pattern.length + 1];
                            System.arraycopy(pattern, 0, intro, 0, pattern.length);
                            intro[1] = intro[pattern.length - 1] = toAdapt / 2;
                            introSteps = intro.length;
                        }
                    } else {
                        // nicht Dot ist von Anfang zu Ende - Variante
                        // Zweistufig, falls wenigstens ein ganzes Muster
                        // Es gibt mit Sicherheit wenigstens ein ganzes Muster
                        double toAdapt = rest + pattern[0];
                        intro = new double[pattern.length];
                        extro = new double[1];
                        System.arraycopy(pattern, 0, intro, 0, pattern.length);
                        intro[0] = extro[0] = toAdapt / 2;
                        introSteps = intro.length;
                        middleSteps = (wholePatterns - 1) * pattern.length;
                        extroSteps = extro.length;
                    }
                } else {
                    // Muster länger als Gesamtlänge --> Durchziehen
                    intro = new double[1];
                    intro[0] = totalLength;
                    introSteps = 1;
                }
            }
            allSteps = introSteps + middleSteps + extroSteps;
        }

        /**
         * Tests wether there are more segments.
         *
         * @return <code>true</code>, if more segments are available
         */
        public boolean hasMoreSegments() {
            return step < allSteps;
        }

        public SegmentInfo nextSegment() {
            int s = step++;
            // Steps run through intro, then middle, then extro. Only middle steps repeat the
            // pattern and apply stretch, which is 1 unless stretching.
            if (s < introSteps) {
                return new SegmentInfo(intro[s]);
            }
            s -= introSteps;
            if (s < middleSteps) {
                return new SegmentInfo(pattern[s % pattern.length] * stretch);
            }
            s -= middleSteps;
            if (s < extroSteps) {
                return new SegmentInfo(extro[s]);
            }
            throw new NoSuchElementException();
        }

        int getNumberSteps() {
            return allSteps;
        }
    }

    private static class ContinuousWalker implements SegmentWalker {
        /**
         * A negative length marks the single segment as used; a negative totalLength yields no
         * segment at all.
         */
        private double length = -1;

        ContinuousWalker(double totalLength) {
            length = totalLength;
        }

        /**
         * Tests wether there are more segments.
         *
         * @return <code>true</code>, if more segments are available
         */
        public boolean hasMoreSegments() {
            return length >= 0;
        }

        public SegmentInfo nextSegment() {
            if (length >= 0) {
                double length2 = length;
                length = -1;
                return new SegmentInfo(length2);
            }
            throw new NoSuchElementException();
        }
    }


    private class ExtendedWalker extends SimpleWalker {
        @Nullable
        private final FlatShape3D<?>[] shapes;

        /**
         * Instantiates a new Extended walker.
         * @param totalLength the total length
         * @param stretchPattern <code>true</code> if stretching instead of clipping
         * @param scale the scale
         */
        ExtendedWalker(double totalLength, boolean stretchPattern, double scale) {
            super(totalLength, stretchPattern);
            // Jetzt noch die shapes rausfieseln.
            FlatShape3D<?>[] shapes_t = null;
            Transformation3D scaling = null;
            LineTypeDefinition.LineTypePatternEntry[] p = basicLineType.getPattern();
            // Non-null because extendedSegments returns early without a pattern.
            assert p != null;
            for (int i = p.length - 1; i >= 0; i--) {
                FlatShape3D<?> shape = p[i].getExtendedShape();
                if (shape != null) {
                    if (shapes_t == null) {
                        shapes_t = new FlatShape3D<?>[p.length];
                        // The scaling is built only once a shape is found; with no shaped entry
                        // shapes stays null and nextSegment skips the lookup.
                        scaling = scale == 1.0 ? Transformation3D.IDENTITY : TrafoUtil.createScaling3D(scale);
                    }
                    shapes_t[i] = (FlatShape3D<?>) shape.getTransformed(scaling);
                }
            }
            shapes = shapes_t;
        }

        /**
         * Returns the next segment, together with the scaled extended shape
         * of the corresponding pattern entry if there is one.
         *
         * @return the (possible) shape, and the length.
         */
        @Override
        public SegmentInfo nextSegment() {
            // Read before super.nextSegment advances step, so the shape index matches the segment
            // returned.
            int s = step;
            SegmentInfo si = super.nextSegment();
            if (shapes != null) {
                FlatShape3D<?> shape = shapes[s % shapes.length];
                if (shape != null) {
                    si = new SegmentInfo(si.getLength(), shape);
                }
            }
            return si;
        }
    }
}
