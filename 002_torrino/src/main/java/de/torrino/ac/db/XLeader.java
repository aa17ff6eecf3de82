/*
 * Extends a leader with offsets from its block reference and annotation point, an upward
 * direction, annotation bounds under a given transformation, text placement, and dimension scale
 * and gap.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Bounds3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

public interface XLeader extends Leader
{
	@NotNull IVector3D getOffsetFromBlockReference();
	@NotNull IVector3D getOffsetFromAnnotationPoint();

	@NotNull IVector3D getUpwardDirection();

	@NotNull Bounds3D getAnnotationBounds(@NotNull Transformation3D ecsToUcsTransformation);

	boolean isTextAboveLine();
	double getTextVerticalOffset();

	double getDimensionScaling();
	double getDimensionLineGap();

	/**
	 * Delegates to the shared AcLeader helper, passing this leader.
	 */
	default @Nullable ProtoLine3D getProtoLine()
	{
		return AcLeader.getProtoLine(this);
	}
}
