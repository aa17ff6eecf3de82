package de.torrino.acis.entities;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.primitives.curves.AcisEllipsePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Bounds3D;
import de.torrino.trafo.IPoint3D;

/**
 * An entity representation of an ellipse curve.
 */
public class AcisEllipse extends AcisCurve<AcisEllipsePrimitive>
{
	/**
	 * This gives the tag "ellipse-curve".
	 */
	public static final String TAG_NAME = combineClass("ellipse", "curve");

	/**
	 * Creates a new instance ready to read data from a SAT file.
	 *
	 * @param acisFile the file to which this instance belongs to
	 */
	public AcisEllipse(@NotNull AcisFile acisFile)
	{
		super(acisFile, new AcisEllipsePrimitive());
	}

	@Override
	public double project(@NotNull IPoint3D pt)
	{
		return getCurvePrimitive().project(pt);
	}

	@Override
	@NotNull
	public IPoint3D calcPoint(double param)
	{
		return getCurvePrimitive().calcPoint(param);
	}

	@Override
	@NotNull
	public Bounds3D getFastBounds()
	{
		return getCurvePrimitive().getFastBounds();
	}

	@Override
	@NotNull
	public String getTag(int fileFormatVersion)
	{
		return TAG_NAME;
	}

	@Override
	public void accept(@NotNull AcisEntityVisitor visitor)
	{
		visitor.visit(this);
	}

}
