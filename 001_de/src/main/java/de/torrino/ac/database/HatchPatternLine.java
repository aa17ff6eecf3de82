package de.torrino.ac.database;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import de.torrino.geom.ShapeHatcher;

import unnamed.Angle;
import unnamed.AwtPoint2D;
import unnamed.ChangeListener;
import unnamed.ClipUtils;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.DxfHandler;
import unnamed.ModelEvent;
import unnamed.ReadContext;
import unnamed.ShapeData;
import unnamed.Vector2D;

/**
 * A line definition of a hatch pattern.
 */
public class HatchPatternLine implements DxfHandler
{
	private final Angle m_angle;
	private final AwtPoint2D m_origin;
	private final Vector2D m_offset;
	/**
	 * Null until code 79 or the value constructor creates it. Code 79 must precede any code 49,
	 * because only 79 creates the list for a read instance.
	 */
	private Collection<Double> m_dashLengths;

	/**
	 * Instantiates an empty object with the given angle.
	 */
	HatchPatternLine(Angle angle)
	{
		m_angle = angle;
		m_origin = new AwtPoint2D();
		m_offset = new Vector2D();
	}

	/**
	 * Instantiates a hatch definition line with the given values.
	 */
	public HatchPatternLine(
			final Angle angle,
			final ModelEvent origin,
			final ShapeData offset,
			double... values)
	{
		m_angle = angle;
		m_origin = new AwtPoint2D(origin);
		m_offset = new Vector2D(offset);
		m_dashLengths = Collections2.toDoubleList(values);
	}

	/**
	 * Create a deep copy of the argument.
	 */
	public HatchPatternLine(HatchPatternLine source)
	{
		m_angle = source.m_angle;
		m_origin = new AwtPoint2D(source.m_origin);
		m_offset = new Vector2D(source.m_offset);
		// A null dash list stays null in the copy.
		if (source.m_dashLengths != null)
			m_dashLengths = new ArrayList<Double>(source.m_dashLengths);
	}

	/**
	 * Set a single simple value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   read context
	 */
	@Override
	public boolean onDouble(final short code, final double value, ReadContext ctx)
	{
		switch (code)
		{
		case 43: // base point x coordinate
			m_origin.x = value;
			return true;
		case 44: // base point y coordinate
			m_origin.y = value;
			return true;
		case 45: // offset vector x coordinate
			m_offset.x = value;
			return true;
		case 46: // offset vector y coordinate
			m_offset.y = value;
			return true;
		case 49: // dash length
			m_dashLengths.add(value);
			return true;
		}
		return false;
	}

	/**
	 * Set a single simple value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 */
	@Override
	public boolean onShort(final short code, final short value, ReadContext ctx)
	{
		switch (code)
		{
		case 79: // number of dash length items
			// The count is only the initial capacity, and the list starts empty. A negative count
			// makes the ArrayList constructor throw. A repeated 79 drops the dashes read so far.
			m_dashLengths = new ArrayList<Double>(value);
			return true;
		}
		return false;
	}

	/**
	 * Set a single simple value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 */
	@Override
	public boolean onInt(final short code, final int value, ReadContext ctx)
	{
		return false;
	}

	/**
	 * Set a single simple value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 */
	@Override
	public boolean onLong(final short code, final long value, ReadContext ctx)
	{
		return false;
	}

	/**
	 * Set a single simple value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 */
	@Override
	public boolean onString(final short code, final String value, ReadContext ctx)
	{
		return false;
	}

	/**
	 * Set a single simple value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 */
	@Override
	public boolean onBytes(final short code, final byte[] value, ReadContext ctx)
	{
		return false;
	}

	/**
	 * Nothing to normalize here.
	 *
	 * @param ctx for logging and error tracking purposes
	 * @return always {@code true}
	 */
	@Override
	public boolean onEnd(ReadContext ctx)
	{
		return true;
	}

	/**
	 * Nothing to do after loading.
	 *
	 * @param changer change listener
	 */
	@Override
	public void visitEntity(ChangeListener changer)
	{
	}

	/**
	 * Write all fields of this object to the file.
	 *
	 * @param fw the file writer
	 */
	@Override
	public void visitTable(CountingWriter fw)
	{
		fw.writeValue(53, m_angle);
		fw.addDouble(43, m_origin.x);
		fw.addDouble(44, m_origin.y);
		fw.addDouble(45, m_offset.x);
		fw.addDouble(46, m_offset.y);
		// Null and empty dash lists are both written as count 0 with no 49 values.
		if (m_dashLengths == null)
		{
			fw.addShort(79, 0);
		}
		else
		{
			fw.addShort(79, m_dashLengths.size());
			for (Double dashLength : m_dashLengths)
			{
				fw.addDouble(49, dashLength);
			}
		}
	}

	/**
	 * Create the hatch lines of this definition for the given shape.
	 * Without dash lengths continuous lines are created, otherwise dashed ones.
	 *
	 * @param shape the hatch boundary
	 * @param offset base point, added to this line's origin
	 * @param operation passed on to the hatch generator
	 * @return the hatch lines
	 */
	public Shape hatchShape(Shape shape, ModelEvent offset, int operation)
	{
		// The minimum step is the bounds diagonal divided by 100000. Example: bounds 300 by 400
		// give a diagonal of 500 and a step of 0.005.
		Rectangle2D bounds = shape.getBounds2D();

		// calculate hairline step size
		double minStep = Math.sqrt(bounds.getWidth() * bounds.getWidth()
				+ bounds.getHeight() * bounds.getHeight());
		minStep /= 100000.;

		// The step is zero only when the bounds have neither width nor height.
		if (minStep == 0.)
		{
			// empty bounds
			return ClipUtils.EMPTY;
		}
		else
		{
			// No dash lengths means continuous lines, spaced by the orthogonal distance d.
			if (m_dashLengths == null || m_dashLengths.isEmpty())
			{
				/*
				 * calculate the distance between lines orthogonal to the angle vector
				 */
				Vector2D V = new Vector2D(m_angle.cos(), m_angle.sin()); // Vector along the angle
				// d is the magnitude of the cross product of offset and V. Example: offset (0, 2)
				// with V (1, 0) gives d = 2.
				double d = Math.abs(m_offset.x * V.y - m_offset.y * V.x); // Orthogonal distance

				// The line origin is shifted by the offset argument before hatching.
				return ShapeHatcher.createHatchShapeByAngle(
						shape,
						new Point2D.Double(
								offset.getX() + m_origin.x,
								offset.getY() + m_origin.y),
						m_angle.getRadians(),
						d,
						minStep,
						operation
				);
			}
			else
			{
				double[] dashes = Collections2.toPrimitiveArray(m_dashLengths);
				// The dashed variant passes the raw offset components and the dash array instead
				// of d.
				return ShapeHatcher.createHatchShapeByDirection(
						shape,
						new Point2D.Double(
								offset.getX() + m_origin.x,
								offset.getY() + m_origin.y),
						m_angle.cos(),
						m_angle.sin(),
						m_offset.x,
						m_offset.y,
						minStep,
						dashes,
						operation
				);
			}
		}
	}
}
