/*
 * Represents a circular arc as a circle plus a start and an end angle. The angles are read from
 * group codes 50 and 51 in degrees and written back after the center and radius. Changes made
 * through the setters are announced as property change events. drawWithMode and toPolyline both
 * take an arc whose end is below its start and run it counterclockwise: after
 * NumberUtil.normalizeAngle is applied to both angles, they add one full turn to the end if it is
 * still not past the start.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;

import java.util.Collection;

import unnamed.Angle;
import unnamed.AngleUnit;
import unnamed.Drawer;
import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.NumberUtil;
import unnamed.Point2;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector3DMutable;

/**
* An arc.
*/
public class Arc extends Circle {

	/**
	 * Both angles start at zero degrees, so a fresh arc has equal start and end, which toPolyline
	 * turns into a single point.
	 */
	private Angle startAngle;
	private Angle endAngle;

	/**
	* Constructor
	*
	* @param document the document this object is associated with
	*/
	public Arc(Document document) {
		super(document);
		startAngle = endAngle = Angle.ZERO_DEGREES;
	}

	@Override
	protected void copyFrom(DbObject src, CopyContext copier) {
		super.copyFrom(src, copier);
		// This cast requires the source to be an Arc; any other type throws ClassCastException.
		Arc s = (Arc) src;
		this.startAngle = s.startAngle;
		this.endAngle = s.endAngle;
	}

	public Arc create(Document onDocument) {
		return new Arc(onDocument);
	}

	@Override
	public boolean onDouble(short groupCode, double value, ReadContext context) {
		// Only codes 50 and 51 are handled here, as angles in degrees; every other code is passed
		// to Circle.onDouble.
		switch (groupCode) {
		case 50:
			startAngle = Angle.fromDegrees(value);
			return true;
		case 51:
			endAngle = Angle.fromDegrees(value);
			return true;
		}
		return super.onDouble(groupCode, value, context);
	}

	@Override
	public void accept(EntityTypes visitor, Object context) {
		visitor.visit(this, context);
	}

	@Override
	public void render(EntityVisitor visitor) {
		visitor.visit(this);
	}

	/**
	* Returns the angle where the arc starts.
	*
	* @return the start angle
	*/
	public Angle getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(Angle startAngle) {
		// A change is fired only when equals reports a different angle. Because equals is called
		// on the argument, a null angle throws NullPointerException.
		if (!startAngle.equals(this.startAngle)) {
			Angle oldValue = this.startAngle;
			this.startAngle = startAngle;
			firePropertyChange("ARC.startAngle", oldValue, startAngle);
		}
	}

	/**
	* Returns the angle where the arc ends.
	*
	* @return the end angle
	*/
	public Angle getEndAngle() {
		return endAngle;
	}

	public void setEndAngle(Angle endAngle) {
		// Same rule as the start angle: the event fires only on a real change, and null throws
		// NullPointerException.
		if (!endAngle.equals(this.endAngle)) {
			Angle oldValue = this.endAngle;
			this.endAngle = endAngle;
			firePropertyChange("ARC.endAngle", oldValue, endAngle);
		}
	}

	@Override
	public void visitTable(CountingWriter output) {
		writeNamedEntity(output, true);
		output.writePoint(10, this.getCenter());
		output.addDouble(40, this.getRadius());
		// The field order depends on the format. The new format writes the upward direction and
		// the AcDbArc marker before the angles; the old format writes the upward direction after
		// them.
		final boolean newFormat = this.getDocument().isNewFormat();
		if (newFormat) {
			writeUpwardDir(output);
			writeNonEmpty(output, "AcDbArc");
		}
		output.writeValue(50, startAngle);
		output.writeValue(51, endAngle);
		if (!newFormat) {
			writeUpwardDir(output);
		}
		writeExtras(output);
	}

	@Override
	public String getSubclassMarker() {
		return "AcDbCircle";
	}

	@Override
	public void drawWithMode(BoundingBox box, Transform3D transform,
	                         ReferenceLoadMode referenceMode) {
		double radius = getRadius();
		double start = getStartAngle().getRadians();
		double end = getEndAngle().getRadians();
		Point2 center = this.getCenter();

		// Nothing to draw
		if (!(radius > 0))
			return;

		// Only a positive radius gets here, because the negated test above also returns for NaN
		// (NaN > 0 is false).
		transform = applyTransform(transform);

		// Example: start 350° and end 10° takes this branch. If normalization leaves both values
		// as they are, end is still not past start, so it becomes 370°, giving a sweep of 20°.
		if (radius > 0 && end != start && end < start) {
			// Always draw counter clockwise
			start = NumberUtil.normalizeAngle(start);
			end = NumberUtil.normalizeAngle(end);
			if (end <= start)
				end += 2 * Math.PI;
		}

		// The second angle is the sweep, end minus start, not the end angle itself.
		Drawer.drawArc(box, transform, center, radius, Angle.fromRadians(start),
			Angle.fromRadians(end - start)// This is the sweep angle
		);

		// A nonzero thickness draws a second copy of the arc, offset along Z by the thickness,
		// which may be negative.
		double thickness = this.getThickness();
		if (thickness != 0.0) {
			Point2 center2 = center.plus(new Vector3DMutable(0, 0, thickness));
			Drawer.drawArc(box, transform, center2, radius, Angle.fromRadians(start),
				Angle.fromRadians(end - start)// This is the sweep angle
			);
		}
	}

	@Override
	public void collect(Collection list) {
		super.collect(list);
		// The angles are exposed as value entries tagged with their group codes.
		list.add(ValueEntry.create("infARCstartAngle", this.startAngle, 50));
		list.add(ValueEntry.create("infARCendAngle", this.endAngle, 51));
	}

	@Override
	public PathBuilder toPolyline(int segments) {
		// segments is the count for a full circle; an arc uses a share of it in proportion to its
		// sweep.
		double radius = getRadius();
		double start = getStartAngle().getRadians();
		double end = getEndAngle().getRadians();
		Point2 center = this.getCenter();

		PathBuilder pb = new PathBuilder();

		// With a non-positive radius or equal angles, the path is one point: the center when the
		// radius field is zero, otherwise the point at the start angle.
		if (!(radius > 0) || end == start) {
			if (this.radius == 0)
				pb.addPoint(Transforms.asPoint2D(center));
			else
				pb.addCoordinate(center.getX() + radius * Math.cos(start),
				                 center.getY() + radius * Math.sin(start));
			return pb;
		}

		boolean closed = false;

		if (end < start) {
			start = NumberUtil.normalizeAngle(start);
			end = NumberUtil.normalizeAngle(end);
			if (end <= start)
				end += 2 * Math.PI;
		}

		double arc = end - start;
		// A sweep of one full turn or more is cut to exactly one turn and the path is marked
		// closed.
		if (arc >= AngleUnit.FULL_CIRCLE_RADIANS) {
			closed = true;
			arc = AngleUnit.FULL_CIRCLE_RADIANS;
		}
		// Example: segments 36 and a sweep of 1 radian give ceil(5.73) = 6 segments of 1/6 radian
		// each. At least 2 segments are always used.
		int actualSegments = (int) Math.ceil(arc * segments / AngleUnit.FULL_CIRCLE_RADIANS);
		if (actualSegments < 2)
			actualSegments = 2;
		double anglePerSegment = arc / actualSegments;

		// if floating point precision kicked in, fall back to a full circle
		if (anglePerSegment == 0.0) {
			closed = true;
			actualSegments = segments;
			anglePerSegment = AngleUnit.FULL_CIRCLE_RADIANS / actualSegments;
		}
		double angle = start;
		// Counting down from actualSegments to 0 emits actualSegments + 1 points for an open arc,
		// covering both ends. A closed path gets one point fewer, since its last point would
		// repeat the first.
		for (int point = actualSegments - (closed ? 1 : 0); point >= 0; --point, angle += anglePerSegment) {
			pb.addCoordinate(center.getX() + radius * Math.cos(angle),
			                 center.getY() + radius * Math.sin(angle));
		}
		if (closed)
			pb.close();
		return pb;
	}

	@Override
	public EntityType getEntityType() {
		return EntityTypes.ARC;
	}

	@Override
	public String getTypeName() {
		return "ARC";
	}

	@Override
	protected boolean isSupported(de.torrino.autocad.DrawingVersion version) {
		return false;
	}

	@Override
	public Severity getPersistence() {
		return Severity.Substantial;
	}

	@Override
	public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
		return getDefaultKeys();
	}

	@Override
	protected DbObject newCopy(final Document document) {
		return create(document);
	}
}
