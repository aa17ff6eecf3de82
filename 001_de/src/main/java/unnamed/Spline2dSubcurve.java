/*
 * Reads and writes a planar B-spline subcurve: a kind token, the order, a boundary tag, the
 * distinct knots with their multiplicities, and control points whose z is fixed at 0. readBody
 * expands the distinct knots into a full knot vector, with one extra repeat of the first and last
 * knot, and builds a BSplineCurve. writeBody collapses that vector again from the curve, skipping
 * its outermost entries. A nullbs kind carries no further data in either direction.
 */
package unnamed;

public class Spline2dSubcurve extends SubcurvePrimitive {

    private String bsKind;
    private int degree;
    private BSplineCurve bspline;

    public Spline2dSubcurve() {
        // Do nothing.
    }

    @Override
    public String nameOf(final int version) {
        return "";
    }

    @Override
    public void readBody(final ObjectReader h) throws SatException {
        bsKind = h.readNullableString();
        if ("nullbs".equals(bsKind)) {
            return;
        }

        // The control point count is later taken as k - order - 1, where k is the length of the
        // expanded knot vector.
        final int order = h.readInt();
        degree = h.readEnum(BOUNDARY_TAGS);
        final int count = h.readInt();
        if ((order < 0) || (count < 0)) {
            throw new SatException(String.format("Invalid spline order %d or knot count %d!", order, count));
        }
        // Capacity order * count + 2 bounds the expanded vector, and computing it as a long makes
        // an oversized product fail the check instead of wrapping. Example: order 3 and count 2
        // give room for 8 entries.
        final long capacity = ((long) order * count) + 2;
        if (capacity > Integer.MAX_VALUE) {
            throw new SatException(String.format("Invalid spline order %d or knot count %d!", order, count));
        }

        // Read distinct knots and their multiplicity.
        // Create a knot vector.
        double[] knots = new double[(int) capacity];
        int k = 0;
        for (int i = 0; i < count; ++i) {
            final double knot = h.readDouble();
            int multiplicity = h.readInt();
            // The first and last knots get one extra repeat. Example: order 3 with knot 0 of
            // multiplicity 3 and knot 1 of multiplicity 3 expands to 0,0,0,0,1,1,1,1, so there are
            // 8 - 3 - 1 = 4 control points.
            if ((i == 0) || (i == count - 1)) {
                ++multiplicity;
            }
            // Rejects negative multiplicities and any multiplicity that would run past the buffer,
            // so corrupt counts cannot write past its end.
            if ((multiplicity < 0) || (multiplicity > knots.length - k)) {
                throw new SatException(String.format("Invalid knot multiplicity: %d!", multiplicity));
            }
            for (int j = 0; j < multiplicity; ++j) {
                knots[k++] = knot;
            }
        }
        // Trims the buffer to the k entries actually filled.
        if (k < knots.length) {
            final double[] tmp = new double[k];
            System.arraycopy(knots, 0, tmp, 0, k);
            knots = tmp;
        }
        // Stops the control point count k - order - 1 from going negative, as happens when too few
        // knots were read for the order.
        if (k - order - 1 < 0) {
            throw new SatException(String.format("Invalid knot count %d for spline order %d!", k, order));
        }

        // Read controlPoints.
        if ("nurbs".equals(bsKind)) {
            // Rational control points, stored weighted.
            final HomogeneousPoint3D[] pp = new HomogeneousPoint3D[k - order - 1];
            for (int i = 0; i < pp.length; ++i) {
                final double x = h.readDouble();
                final double y = h.readDouble();
                final double w = h.readDouble();
                // Rational points are read as x, y and weight and stored multiplied by the weight;
                // writeBody divides by it again.
                pp[i] = new HomogeneousPoint3D(w * x, w * y, 0, w);
            }

            bspline = new BSplineCurve(order, knots, pp);
        } else {
            // Non-rational control points.
            final Point3[] pp = new Point3[k - order - 1];
            for (int i = 0; i < pp.length; ++i) {
                final double x = h.readDouble();
                final double y = h.readDouble();
                // Non-rational points carry only x and y, and z is set to 0.
                pp[i] = new Point3(x, y, 0);
            }

            bspline = new BSplineCurve(order, knots, pp);
        }

        super.readBody(h);
    }

    @Override
    public void writeBody(final SatWriter pl1) {
        // The kind is written first; for nullbs the body ends here, matching readBody.
        pl1.writeIdentifier(bsKind);
        if ("nullbs".equals(bsKind)) {
            return;
        }
        pl1.writeRef(bspline.getDegree());
        pl1.writeStrings(BOUNDARY_TAGS, degree);

        final double[] knots = bspline.getKnots();
        // One outer knot at each end is left out, so at most length - 2 distinct knots remain.
        final int[] distinctMultiplicity = new int[knots.length - 2];
        final double[] distinctKnot = new double[distinctMultiplicity.length];

        // Get distinct knots and their multiplicity.
        // Note the knot vector starts and ends with a repeated knot.
        int count = 0;
        // Scanning from index 1 to the second-to-last index undoes the extra end repeats added by
        // readBody. Example: 0,0,0,0,1,1,1,1 gives knot 0 and knot 1, each with multiplicity 3.
        double lastKnot = knots[1];
        distinctMultiplicity[count] = 1;
        distinctKnot[count] = lastKnot;
        for (int k = 2; k < knots.length - 1; ++k) {
            if (knots[k] == lastKnot) {
                distinctMultiplicity[count]++;
            } else {
                lastKnot = knots[k];
                ++count;
                distinctMultiplicity[count] = 1;
                distinctKnot[count] = lastKnot;
            }
        }
        // count held the last used index; this turns it into the number of distinct knots.
        ++count;

        // Write in ACIS file.
        pl1.writeRef(count);

        pl1.beginSubtype();
        for (int k = 0; k < count; ++k) {
            pl1.writeDouble(distinctKnot[k]);
            pl1.writeRef(distinctMultiplicity[k]);
        }
        pl1.beginSubtype();
        final HomogeneousPoint3D[] pp = bspline.getControlPoints();
        if (pp != null) {
            if ("nurbs".equals(bsKind)) {
                for (final HomogeneousPoint3D p : pp) {
                    final double w = p.w;
                    // Dividing by the weight gives back the coordinates as they were read.
                    pl1.writeDouble(p.x / w);
                    pl1.writeDouble(p.y / w);
                    pl1.writeDouble(p.w);
                }
            } else {
                for (final HomogeneousPoint3D p : pp) {
                    pl1.writeDouble(p.x);
                    pl1.writeDouble(p.y);
                    pl1.beginSubtype();
                }
            }
        }
        pl1.beginSubtype();

        super.writeBody(pl1);
    }
}
