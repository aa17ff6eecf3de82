/*
 * Pluggable squared distance between 3D points; DEFAULT computes the squared Euclidean distance
 * from coordinate differences, without taking a square root.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

@FunctionalInterface
interface SquaredDistanceFunction
{
	SquaredDistanceFunction DEFAULT = (p1, p2) -> IVector3D.lengthSquared(
		p1.getX() - p2.getX(),
		p1.getY() - p2.getY(),
		p1.getZ() - p2.getZ()
	);

	/**
	 * Calculates (square of) distance.
	 */
	double distSquared(@NotNull IPoint3D pt1, @NotNull IPoint3D pt2);
}
