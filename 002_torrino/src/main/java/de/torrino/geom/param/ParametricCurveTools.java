package de.torrino.geom.param;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.Coordinates;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods for {@link ParametricCurve}.
 */
public final class ParametricCurveTools
{
    /** Maximal number of Newton steps when refining a projection. */
    private static final int MAX_PROJECTION_STEPS = 64;

    /**
     * Only static helpers, so no instances are created.
     */
    private ParametricCurveTools()
    {
    }

    /**
     * Refines initial projections of a point to a curve by Newton steps until either the
     * distance or the cosine between first derivative and delta vector is small enough.
     *
     * @param curve the curve
     * @param initial the initial projections, all for the same target point
     * @param dSquared the squared distance which is considered a hit
     * @param maxCosine the maximal absolute cosine between derivative and delta considered perpendicular
     * @param <TPE> Euclid point type
     * @param <TDE> Euclid vector type
     * @return the projections with the minimal distance found, possibly more than one if equally near
     */
    @NotNull
    static <TPE extends Coordinates, TDE extends Coordinates> Countable<ParametricCurve.ProjectionInfo<TPE, TDE>>
    project(@NotNull ParametricCurve<?, ?, ?, TPE, TDE> curve,
            @NotNull Indexable<ParametricCurve.ProjectionInfo<TPE, TDE>> initial,
            double dSquared, double maxCosine)
    {
        // Holds the nearest projections found so far. All entries share the same squared distance.
        final List<ParametricCurve.ProjectionInfo<TPE, TDE>> result = new ArrayList<>();
        for (ParametricCurve.ProjectionInfo<TPE, TDE> start : initial)
        {
            final ParametricCurve.ProjectionInfo<TPE, TDE> refined = refine(curve, start, dSquared, maxCosine);
            // A strictly nearer projection replaces everything kept before, so only the minimum
            // survives. An empty initial gives an empty result.
            if (result.isEmpty() || refined.getDistanceSquared() < result.get(0).getDistanceSquared())
            {
                result.clear();
                result.add(refined);
            }
            else if (refined.getDistanceSquared() == result.get(0).getDistanceSquared() && refined.getU() != result.get(0).getU())
            {
                // Ties use exact double equality. A tie is kept only if its parameter differs from
                // that of the first kept entry.
                result.add(refined);
            }
        }
        return Countable.viewCollection(result);
    }

    /**
     * Follows the suggested next steps from one start, at most MAX_PROJECTION_STEPS times, as long
     * as each step strictly reduces the squared distance. Returns start itself if it already meets
     * either limit.
     */
    @NotNull
    private static <TPE extends Coordinates, TDE extends Coordinates> ParametricCurve.ProjectionInfo<TPE, TDE>
    refine(@NotNull ParametricCurve<?, ?, ?, TPE, TDE> curve,
           @NotNull ParametricCurve.ProjectionInfo<TPE, TDE> start,
           double dSquared, double maxCosine)
    {
        ParametricCurve.ProjectionInfo<TPE, TDE> current = start;
        for (int step = 0; step < MAX_PROJECTION_STEPS; ++step)
        {
            // Either a hit by distance or a nearly perpendicular delta ends refinement.
            if (current.getDistanceSquared() <= dSquared || current.maxAbsCosine() <= maxCosine)
            {
                break;
            }
            ParametricCurve.ProjectionInfo<TPE, TDE> best = null;
            for (ParametricCurve.ProjectionInfo.NextStep next : current.getNextSteps())
            {
                final double u = next.getNextU();
                // NaN steps and steps back to the same parameter are skipped because they cannot
                // improve on current.
                if (Double.isNaN(u) || u == current.getU())
                {
                    continue;
                }
                final ParametricCurve.ProjectionInfo<TPE, TDE> candidate = new ParametricCurve.ProjectionInfo<>(curve, current.getTarget(), u);
                // Of all suggested steps, only the one ordered first by compareTo is tried.
                if (best == null || candidate.compareTo(best) < 0)
                {
                    best = candidate;
                }
            }
            // no progress: the current projection is as good as it gets
            if (best == null || best.getDistanceSquared() >= current.getDistanceSquared())
            {
                break;
            }
            current = best;
        }
        return current;
    }

    /**
     * Reads a curve with mapped parameter interval, as written by the wrapper created by
     * {@link ParametricCurve#withMappedInterval(de.torrino.geom.Interval)}.
     *
     * @param element the XML element
     * @return the curve with mapped interval
     * @throws SAXException on format errors
     */
    @NotNull
    public static ParametricCurve<?, ?, ?, ?, ?> intervalWrapperFromXmlElement(@NotNull Element element) throws SAXException
    {
        // Checked before anything is read, so a wrong tag or version fails without parsing the
        // child.
        XmlTool.checkTagAndVersion(element, "curve_with_mapped_interval", 1);
        final double start = XmlTool.getDoubleValue(element, "start");
        final double end = XmlTool.getDoubleValue(element, "end");
        // The child is read as a plain curve, and the mapping from start to end is applied on top
        // of it.
        return ParametricCurve.fromXmlElement(XmlTool.getSingleChild(element, ParametricCurve.XML_TAG_PARAM_CURVE))
                .withMappedInterval(start, end);
    }
}
