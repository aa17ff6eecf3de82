package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Implementation of a RecursiveFitPointRunner that uses direct calculation to create a string of new fit points on a straight
 * line between the two existing fitpoints.
 */
class StraightDirectCalcRunner<P extends Coordinates, MP extends MutableCoordinates> implements RecursiveFitPointRunner {

	@NotNull
	private final KnotVector knotVector;
	@NotNull
	private final ControlPolygon<P, MP, ?, ?, ?> controlPolygon;
	@NotNull
	private final KnotVector.DoubleLinkedPoint<P> start;
	private final double startU;
	private final double deltaU;
	private final int steps;

	/**
	 * Standard constructor. The parameter u is started at startU and proceeds in increments of deltaU for a total of
	 * steps iterations.
	 * @param knotVector the given KnotVector
	 * @param controlPolygon the given controlPolygon
	 * @param start the starting fit point
	 * @param startU the u parameter value <em>after</em> the starting fit point
	 * @param deltaU the parameter step size
	 * @param steps the number of steps to create
	 */
	StraightDirectCalcRunner(@NotNull KnotVector knotVector, @NotNull ControlPolygon<P, MP, ?, ?, ?> controlPolygon, @NotNull KnotVector.DoubleLinkedPoint<P> start, double startU, double deltaU, int steps) {
		// At least one point must be created. toString also relies on steps-1 being at least zero.
		if (steps <= 0) {
			throw new IllegalArgumentException("steps has to be positive, and not " + steps);
		}
		// This is checked once here, which is what lets run() use calcPointNoCheck on every step.
		if (!knotVector.isValidFor(controlPolygon)) {
			throw new IllegalArgumentException("Control polygon and knot vector are incompatible!");
		}
		this.knotVector = knotVector;
		this.controlPolygon = controlPolygon;
		this.start = start;
		this.startU = startU;
		this.deltaU = deltaU;
		this.steps = steps;
	}

	@NotNull
	protected KnotVector.DoubleLinkedPoint<P> getStart() {
		return start;
	}

	@Override
	public void run(@NotNull Consumer<RecursiveFitPointRunner> offer, double dummyU1, double dummyU2) {
		KnotVector.DoubleLinkedPoint<P> current = this.getStart();
		for (int i = 0; i < this.steps; i++) {
			// The value is computed from i rather than summed, so rounding errors do not build up.
			// The first point lies at startU, not at start's own parameter.
			double u = this.startU + i * this.deltaU;
			// Each new point is linked after the previous one, so the points end up in increasing
			// order of u when deltaU is positive.
			current = current.insertAfter(new KnotVector.DoubleLinkedPoint<>(u, this.knotVector.calcPointNoCheck(u, this.controlPolygon)));
		}
	}


	@Override
	public String toString() {
		// The end printed is the parameter of the last point created, startU + deltaU*(steps-1).
		return String.format(Locale.US, "dir!: %f -> %f, Δ=%f, #=%d", this.startU, this.startU + this.deltaU * (this.steps - 1), this.deltaU, this.steps);
	}
}
