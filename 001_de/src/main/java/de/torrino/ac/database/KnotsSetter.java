/*
 * When run, replaces the spline's knot list with one built from the stored array; Spline.setKnots
 * runs it through runAndFireKnots.
 */
package de.torrino.ac.database;

import unnamed.Collections2;

/**
 * Sets the knots of a spline.
 */
class KnotsSetter implements Runnable
{
    final double[] knots;
    final Spline spline;

    KnotsSetter(final Spline spline, final double[] knots)
    {
        this.spline = spline;
        this.knots = knots;
    }

    @Override
    public void run()
    {
        spline.knots = Collections2.toDoubleList(knots);
    }
}
