package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Implementation of a RecursiveFitPointRunner that creates a straight line forward. It is not drawn in any way!
 */
class StraightForwardRunner<P extends Coordinates, MP extends MutableCoordinates> implements RecursiveFitPointRunner {

	@NotNull
	private final KnotVector.DoubleLinkedPoint<P> start;
	@NotNull
	private final CurveStepper<P, MP> forwardDifference;
	private final int steps;

	/**
	 * Standard constructor. The parameter u is started at the current parameter of the stepper and proceeds using
	 * the ForwardDifference for a total of numSteps iterations.
	 * @param startPoint the starting fit point
	 * @param forwardDifference utility to speed up calculation of points on curve
	 * @param numSteps the number of steps to create
	 */
	StraightForwardRunner(@NotNull KnotVector.DoubleLinkedPoint<P> startPoint, @NotNull CurveStepper<P, MP> forwardDifference, int numSteps) {
		// Zero or negative steps are rejected before anything is stored.
		if (numSteps <= 0) {
			throw new IllegalArgumentException("steps has to be positive, and not " + numSteps);
		}
		this.start = startPoint;
		this.forwardDifference = forwardDifference;
		this.steps = numSteps;
	}

	@NotNull
	protected KnotVector.DoubleLinkedPoint<P> getStart() {
		return start;
	}

	@Override
	public void run(@NotNull Consumer<RecursiveFitPointRunner> offer, double dummyU1, double dummyU2) {
		// The stepper's current point is inserted before the first step. This means run() adds
		// steps+1 points in total.
		KnotVector.DoubleLinkedPoint<P> current = this.getStart().insert(new KnotVector.DoubleLinkedPoint<>(this.forwardDifference.getCurrentParameter(), this.forwardDifference.getCurrentPoint()));
		for (int i = 0; i < this.steps; i++) {
			// The stepper is advanced in place, so run() changes its state and calling it twice
			// continues from where it stopped.
			this.forwardDifference.forward();
			current = current.insert(new KnotVector.DoubleLinkedPoint<>(this.forwardDifference.getCurrentParameter(), this.forwardDifference.getCurrentPoint()));
		}
	}

	@Override
	public String toString() {
		// Because run() moves the stepper, this text shows different values before and after a
		// run.
		return String.format(Locale.US, "fwd!: %f -> %f, Δ=%f, #=%d", this.forwardDifference.getCurrentParameter(), this.forwardDifference.getCurrentParameter() + this.forwardDifference.getStepSize() * (this.steps - 1), this.forwardDifference.getStepSize(), this.steps);
	}
}
