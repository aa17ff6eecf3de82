package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Implementation of a RecursiveFitPointRunner that creates a straight line using a hybrid curve stepper.
 * It is not drawn in any way!
 */
class StraightHybridRunner<P extends Coordinates, MP extends MutableCoordinates> implements RecursiveFitPointRunner {

	@NotNull
	private final HybridCurveStepper<P, MP> stepper;
	@NotNull
	private final KnotVector.DoubleLinkedPoint<P> start;
	private final int steps;

	/**
	 * Standard constructor. The parameter u is started at the current parameter of the stepper and proceeds
	 * using the hybrid increment for a total of numSteps points.
	 *
	 * @param hybridCurveStepper utility to speed up calculation of points on curve
	 * @param startPoint the starting fit point
	 * @param numSteps the number of steps to create
	 */
	StraightHybridRunner(@NotNull HybridCurveStepper<P, MP> hybridCurveStepper,
		@NotNull KnotVector.DoubleLinkedPoint<P> startPoint, int numSteps) {
		if (numSteps <= 0) {
			throw new IllegalArgumentException("steps has to be positive, and not " + numSteps);
		}
		this.stepper = hybridCurveStepper;
		this.start = startPoint;
		this.steps = numSteps;
	}

	@NotNull
	protected KnotVector.DoubleLinkedPoint<P> getStart() {
		return start;
	}

	@Override
	public void run(@NotNull Consumer<RecursiveFitPointRunner> offer, double dummyU1, double dummyU2) {
		// The first point comes from the stepper as it currently is, so the loop starts at 1 and
		// exactly numSteps points are added in total.
		KnotVector.DoubleLinkedPoint<P> current = this.getStart().insertAfter(this.stepper.getCurrentParameter(), this.stepper.getCurrentPoint());
		for (int i = 1; i < this.steps; i++) {
			// This moves the shared stepper forward, and the change is visible to anyone else
			// holding it.
			this.stepper.forward();
			current = current.insertAfter(this.stepper.getCurrentParameter(), this.stepper.getCurrentPoint());
		}
	}

	@Override
	public String toString() {
		// These values are read live from the stepper, so they are only accurate before run() is
		// called.
		return String.format(Locale.US, "hyb!: %f -> %f, Δ=%f, #=%d", this.stepper.getCurrentParameter(), this.stepper.getCurrentParameter() + this.stepper.getStepSize() * (this.steps - 1), this.stepper.getStepSize(), this.steps);
	}
}
