/*
 * Four plot rotations, each turning its degree count into an Angle when constructed.
 */
package de.torrino.ac.database;

import unnamed.Angle;

public enum PlotRotation {
    None(0), QuarterCounterClockWise(90), Half(180), QuarterClockWise(270);

    private final Angle angle;

    PlotRotation(int degrees) {
        angle = Angle.fromDegrees(degrees);
    }
}
