package de.torrino.ac.database;

import java.util.ArrayList;

import unnamed.HomogeneousPoint3D;

/**
 * Sets the control points of a spline.
 */
class ControlPointsSetter implements Runnable {
    final HomogeneousPoint3D[] controlPoints;
    final Spline spline;

    ControlPointsSetter(final Spline spline, final HomogeneousPoint3D[] controlPoints)
    {
        this.spline = spline;
        this.controlPoints = controlPoints;
    }

    @Override
    public void run()
    {
        // Each point is copied into a new HomogeneousPoint3D, so the spline never shares point objects with the
        // caller's array.
        spline.controlPoints = new ArrayList<HomogeneousPoint3D>(controlPoints.length);
        for (HomogeneousPoint3D p : controlPoints)
        {
            spline.controlPoints.add(new HomogeneousPoint3D(p));
        }
    }
}
