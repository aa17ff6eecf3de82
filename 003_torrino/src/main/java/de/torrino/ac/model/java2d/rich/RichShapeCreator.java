/*
 * Turns AC geometry and its AcProperties into rich shapes. Each basic shape is built as a
 * java.awt.geom shape, then either wrapped untransformed or paired with the properties'
 * transformation. It is then given color, entity, layer, line style and, optionally, fill from the
 * properties. Colors are resolved through the current color model when the shape is created, and
 * fill is applied only while creatingFilledShapes is true, so both settings affect only shapes
 * created after they change.
 */
package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcColorModel;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.model.java2d.AcProperties;
import de.torrino.ac.model.java2d.ConnectedShapeGroup;
import de.torrino.ac.model.java2d.GeneralPathShape;
import de.torrino.ac.model.java2d.ShapeCreator;
import de.torrino.ac.model.java2d.ShapeGroup;
import de.torrino.annotation.NotNull;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Factory for creating java2d-enabled basic shapes for AC objects
 */
public class RichShapeCreator implements ShapeCreator
{
	@NotNull
	private AcColorModel colorModel = AcColorModel.getClassicColors();
	private boolean creatingFilledShapes = true;

	public boolean isCreatingFilledShapes()
	{
		return creatingFilledShapes;
	}

	public void setCreatingFilledShapes(boolean creatingFilledShapes)
	{
		this.creatingFilledShapes = creatingFilledShapes;
	}

	private AbstractBasicRichShape createRichShape(@NotNull Shape shape, @NotNull AcProperties properties)
	{
		AbstractBasicRichShape result;
		AffineTransform t = properties.getTransformation();
		// A null transformation means the shape is used as is via RichShapeWrapper.getRichShape;
		// otherwise a TransformedRichShape carries the transform alongside the untransformed
		// shape.
		if (t == null)
		{
			result = RichShapeWrapper.getRichShape(shape);
		}
		else
		{
			result = new TransformedRichShape(t, shape);
		}
		setProperties(result, properties);
		return result;
	}

	private void setProperties(@NotNull AbstractBasicRichShape shape, @NotNull AcProperties props)
	{
		AcEntity<?> entity = props.getEntity();

		shape.setColor(colorModel.getColor(props.getColor()));
		shape.setEntity(entity);
		shape.setLayer(props.getLayer());
		shape.setLineStyle(props.getLineStyle());
		// Fill is copied only when filling is enabled and the properties give a non-null value;
		// otherwise the shape keeps the fill state it already had.
		if (creatingFilledShapes && props.getFilled() != null)
		{
			shape.setFilled(props.getFilled());
		}
	}

	public AbstractBasicRichShape createEllipticalArc(@NotNull Point2D center, double radiusX, double radiusY,
			double startAngle, double arcAngle, @NotNull AcProperties properties)
	{
		// Builds the bounding frame from center and radii and converts both angles from radians to
		// degrees. Center (10, 5) with radii 4 and 2 and start angle PI/2 gives frame (6, 3, 8, 4)
		// and a start of 90 degrees, drawn as an OPEN arc with no chord.
		return createRichShape(new Arc2D.Double(center.getX() - radiusX, center.getY() - radiusY,
				2.0 * radiusX, 2.0 * radiusY,
				Math.toDegrees(startAngle), Math.toDegrees(arcAngle), Arc2D.OPEN),
				properties);
	}

	public AbstractBasicRichShape createEllipse(@NotNull Point2D center, double radiusX, double radiusY,
			@NotNull AcProperties properties)
	{
		return createRichShape(new Ellipse2D.Double(center.getX() - radiusX, center.getY() - radiusY,
				2.0 * radiusX, 2.0 * radiusY),
				properties);
	}

	public AbstractBasicRichShape createLine(@NotNull Point2D p1, @NotNull Point2D p2,
			@NotNull AcProperties properties)
	{
		return createRichShape(new Line2D.Double(p1, p2), properties);
	}

	public AbstractBasicRichShape createPoint(@NotNull Point2D p,
			@NotNull AcProperties properties)
	{
		// a point is represented as a line of zero length
		return createLine(p, p, properties);
	}

	public GeneralPathShape createGeneralPath(@NotNull AcProperties properties)
	{
		RichGeneralPath result = new RichGeneralPath(properties.getTransformation());
		setProperties(result, properties);
		return result;
	}

	@NotNull
	public ShapeGroup createGroup(@NotNull AcProperties properties, boolean isForInsert)
	{
		RichShapeGroup result = new RichShapeGroup(isForInsert);
		setProperties(result, properties);
		return result;
	}

	@NotNull
	public ConnectedShapeGroup createConnectedGroup(@NotNull AcProperties properties)
	{
		ConnectedRichShapeGroup result = new ConnectedRichShapeGroup();
		setProperties(result, properties);
		return result;
	}

	@NotNull
	public AcColorModel getColorModel()
	{
		return colorModel;
	}

	public void setColorModel(@NotNull AcColorModel colorModel)
	{
		this.colorModel = colorModel;
	}
}
