package de.torrino.ac.database;

import de.torrino.ac.AcRuntimeException;

import unnamed.Coord;
import unnamed.ModelEvent;
import unnamed.Position2;
import unnamed.ShapeData;
import unnamed.Vec3;
import unnamed.Vector3DMutable;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Point22;

/**
 * Handling of the {@link Coord} enumeration
 */
public class Coords {
	/**
	 * Index 0, 1 and 2 of this array are what axisOf maps group code tens digits 1, 2 and 3 to, so
	 * the order must stay X, Y, Z.
	 */
	private static final Coord[] AXES = new Coord[]{Coord.X, Coord.Y, Coord.Z};

	private Coords() {
	}

	/**
	 * Retrieves the axis represented by the given group code.
	 *
	 * @param groupCode the group code
	 * @return the axis
	 */
	public static Coord axisOf(int groupCode) {
		// Only the last two digits pick the axis. For example, 1021 gives 21, index (21-10)/10 =
		// 1, which is Y. Likewise 11 gives X and 31 gives Z.
		final int mod = groupCode % 100;
		// With assertions disabled, a code whose remainder is below 10 gives a negative index. A
		// remainder of 40 or more indexes past the array. Both throw
		// ArrayIndexOutOfBoundsException.
		assert mod >= 10 && mod < 40;
		return AXES[(mod-10)/10];
	}

	/**
	 * Creates a new POINT 3d instance with changed axis
	 * @param point the point whose axis has to be changed
	 * @param groupCode the group code representing the axis
	 * @param value the new coordinate
	 * @return the modified point
	 */
	public static Point2 withPoint3DCoordinate(final Point2 point, int groupCode, final double value) {
		return withPoint3DAxis(point, axisOf(groupCode), value);
	}

	/**
	 * Creates a new POINT 3D instance with changed axis
	 * @param point the point whose axis has to be changed
	 * @param axis the {@link Coord} representing the axis
	 * @param value the new coordinate
	 * @return the modified point
	 */
	public static Point2 withPoint3DAxis(Point2 point, final Coord axis, final double value) {
		// A null point counts as the origin, so a point can be built up one coordinate at a time.
		if (point == null)
			point = Point2.ORIGIN;
		// The original point is not modified; a new instance carrying the changed coordinate is
		// always returned.
		switch (axis) {
			case X: return new Point3(value, point.getY(), point.getZ());
			case Y: return new Point3(point.getX(), value, point.getZ());
			case Z: return new Point3(point.getX(), point.getY(), value);
			default: throw new AcRuntimeException("Not allowed coordinate for 3D point: " + axis);
		}
	}

	/**
	 * Creates a new VECTOR 3d instance with changed axis
	 * @param vector the vector whose axis has to be changed
	 * @param groupCode the group code representing the axis
	 * @param value the new coordinate
	 * @return the modified vector
	 */
	public static Vec3 withVector3DCoordinate(final Vec3 vector, int groupCode, final double value) {
		return withVector3DAxis(vector, axisOf(groupCode), value);
	}

	/**
	 * Creates a new VECTOR 3D instance with changed axis
	 * @param vector the vector whose axis has to be changed
	 * @param axis the {@link Coord} representing the axis
	 * @param value the new coordinate
	 * @return the modified vector
	 */
	public static Vec3 withVector3DAxis(Vec3 vector, final Coord axis, final double value) {
		// A null vector counts as the zero vector, so coordinates can arrive one at a time.
		if (vector == null)
			vector = Vec3.ZERO;
		switch (axis) {
			case X: return new Vector3DMutable(value, vector.getY(), vector.getZ());
			case Y: return new Vector3DMutable(vector.getX(), value, vector.getZ());
			case Z: return new Vector3DMutable(vector.getX(), vector.getY(), value);
			default: throw new AcRuntimeException("Not allowed coordinate for 3D vector: " + axis);
		}
	}

	/**
	 * Creates a new POINT 2d instance with changed axis
	 * @param point the point whose axis has to be changed
	 * @param groupCode the group code representing the axis
	 * @param value the new coordinate
	 * @return the modified point
	 */
	public static ModelEvent withPoint2DCoordinate(final ModelEvent point, int groupCode, final double value) {
		return withPoint2DAxis(point, axisOf(groupCode), value);
	}

	/**
	 * Creates a new POINT 2D instance with changed axis
	 * @param point the point whose axis has to be changed
	 * @param axis the {@link Coord} representing the axis
	 * @param value the new coordinate
	 * @return the modified point
	 */
	public static ModelEvent withPoint2DAxis(ModelEvent point, final Coord axis, final double value) {
		// A null point starts from the origin; each call returns a new point rather than changing
		// the given one.
		if (point == null)
			point = ModelEvent.ORIGIN;
		// Z is rejected here, so a group code with tens digit 3 (for example 31) throws a
		// AcRuntimeException for 2D points.
		switch (axis) {
			case X: return new Point22(value, point.getY());
			case Y: return new Point22(point.getX(), value);
			default: throw new AcRuntimeException("Not allowed coordinate for 2D point: " + axis);
		}
	}

	/**
	 * Creates a new VECTOR 2d instance with changed axis
	 * @param vector the vector whose axis has to be changed
	 * @param groupCode the group code representing the axis
	 * @param value the new coordinate
	 * @return the modified vector
	 */
	public static ShapeData withVector2DCoordinate(final ShapeData vector, int groupCode, final double value) {
		return withVector2DAxis(vector, axisOf(groupCode), value);
	}

	/**
	 * Creates a new VECTOR 2D instance with changed axis
	 * @param vector the vector whose axis has to be changed
	 * @param axis the {@link Coord} representing the axis
	 * @param value the new coordinate
	 * @return the modified vector
	 */
	public static ShapeData withVector2DAxis(ShapeData vector, final Coord axis, final double value) {
		if (vector == null)
			vector = ShapeData.ZERO;
		switch (axis) {
			case X: return new Position2(value, vector.getY());
			case Y: return new Position2(vector.getX(), value);
			// The message says "2D point" although this method handles vectors.
			default: throw new AcRuntimeException("Not allowed coordinate for 2D point: " + axis);
		}
	}
}
