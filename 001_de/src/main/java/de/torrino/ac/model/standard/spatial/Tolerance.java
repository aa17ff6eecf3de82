package de.torrino.ac.model.standard.spatial;

import unnamed.Clip;

/**
 * A tolerance definition.
 *
 */
public class Tolerance {

	private final double distance;
	private final Clip reference;
	
	/**
	 * Constructs a new tolerance object.
	 * @param distance minimum distance
	 * @param reference reference clip, only kept if not empty
	 */
	public Tolerance(double distance, Clip reference) {
		// Negative distances and zero are both stored as 0, so getDistance never returns a
		// negative value. For example, -3 becomes 0.
		this.distance = distance > 0 ? distance : 0;
		// A null or empty clip is stored as null, so callers only have to test for null.
		this.reference = reference != null && reference.isValid() ? reference : null;
	}
	
	/**
	 * Constructs a new tolerance object without reference shape.
	 * @param distance minimum distance
	 */
	public Tolerance(double distance) {
		this(distance, null);
	}
	
	/**
	 * Constructs a new tolerance without specified distance but with
	 * reference clip rectangle.
	 * @param reference the reference rectangle
	 */
	public Tolerance(Clip reference) {
		this(0, reference);
	}
	
	/**
	 * @return the minimum tolerated distance. The return value is {@code >= 0}.
	 */
	public double getDistance() {
		return distance;
	}
	
	/**
	 * @return the reference shape, or {@code null} if no reference is available.
	 */
	public Clip getReference() {
		return reference;
	}
	
}
