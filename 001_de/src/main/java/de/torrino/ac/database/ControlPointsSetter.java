package de.torrino.ac.database;

import java.util.ArrayList;

import unnamed.Face3;

/**
 * Sets the control points of a spline.
 */
class ControlPointsSetter implements Runnable {
    final Face3[] controlPoints;
    final Spline spline;

    ControlPointsSetter(final Spline spline, final Face3[] controlPoints)
    {
        this.spline = spline;
        this.controlPoints = controlPoints;
    }

    @Override
    public void run()
    {
        // Each point is copied into a new Face3, so the spline never shares point objects with the
        // caller's array.
        spline.controlPoints = new ArrayList<Face3>(controlPoints.length);
        for (Face3 p : controlPoints)
        {
            spline.controlPoints.add(new Face3(p));
        }
    }
}
