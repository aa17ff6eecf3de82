package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.measure.MeasureFlags;
import de.torrino.ac.measure.MeasurementInfo;
import de.torrino.ac.measure.MeasurementLineCurve;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.Winding;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.function.Consumer;

/**
 * A point entity.
 */
public class AcPoint extends AcEntity<AcPoint> {

	/** The shape for a single pixel (PDMODE_DOT). */
	static final Shape DOT;

	/** The shape for a short line (PDMODE_DASH). */
	static final Shape DASH = new Line2D.Double(0.0d, 0.0d, 0.0d, 0.5d);

	/** The shape for a plus sign (PDMODE_PLUS). */
	static final Shape PLUS;

	/** The shape for an X (PDMODE_CROSS). */
	static final Shape CROSS;

	/** The shape for a circle (PDMODE_CIRCLE). */
	static final Shape CIRCLE = new Ellipse2D.Double(-0.5d, -0.5d, 1.0d, 1.0d);

	/** The shape for a square (PDMODE_SQUARE). */
	static final Shape SQUARE = new Rectangle2D.Double(-0.5d, -0.5d, 1.0d, 1.0d);

	static {
		Shape shape;
		// A zero-length line at the origin, with no extent in any direction.
		shape = new Line2D.Double(0.0d, 0.0d, 0.0d, 0.0d);
		DOT = shape;
		GeneralPath gp;
		gp = new GeneralPath();
		gp.moveTo(0.0f, -1.0f);
		gp.lineTo(0.0f, 1.0f);
		gp.moveTo(-1.0f, 0.0f);
		gp.lineTo(1.0f, 0.0f);
		PLUS = gp;
		gp = new GeneralPath();
		gp.moveTo(-1.0f, -1.0f);
		gp.lineTo(1.0f, 1.0f);
		gp.moveTo(-1.0f, 1.0f);
		gp.lineTo(1.0f, -1.0f);
		// scale the diagonals so the X has the same extent as the plus sign
		double factor = Math.sqrt(0.5);
		// Each diagonal runs from (-1,-1) to (1,1), length 2·√2. Scaled by √0.5 this gives length
		// 2, the same as each bar of the plus.
		CROSS = gp.createTransformedShape(AffineTransform.getScaleInstance(factor, factor));
	}

	/** Just a single pixel. */
	public static final short PDMODE_DOT = 0;
	/** Nothing. */
	public static final short PDMODE_EMPTY = 1;
	/** A plus sign. */
	public static final short PDMODE_PLUS = 2;
	/** An X. */
	public static final short PDMODE_CROSS = 3;
	/** A short line. */
	public static final short PDMODE_DASH = 4;
	/** Additional flag with base flags from {@link #PDMODE_DOT} to {@link #PDMODE_DASH} meaning a circle shape. */
	public static final short PDMODE_CIRCLE = 0x20;
	/** Additional flag with base flags from {@link #PDMODE_DOT} to {@link #PDMODE_DASH} meaning a square shape. */
	public static final short PDMODE_SQUARE = 0x40;

	/**
	 * Returns the shape of a point given by the display style and size.
	 * @param pdmode a point display style value, see e.g. {@link #PDMODE_DOT}.
	 * @param pdsize the size.
	 * When set to 0, a shape will be returned that is always displayed as single pixel.
	 * @return the point shape, or <code>null</code> if no shape should be drawn.
	 */
	@Nullable
	public static Shape getPointShape(int pdmode, double pdsize) {
		// This returns null only for exactly 1. With a flag added, such as 0x21, the base adds
		// nothing in the switch but the circle is still drawn.
		if (pdmode == PDMODE_EMPTY) {
			return null;
		}
		// This check comes before the flag checks, so a size of 0 gives the single-pixel shape
		// even when the circle or square bits are set.
		if (pdsize == 0) {
			return DOT;
		}
		GeneralShape point = GeometryTool.createGeneralShape(Winding.EvenOdd);

		boolean empty = true;
		AffineTransform transform = AffineTransform.getScaleInstance(pdsize, pdsize);
		// Only the low three bits select the base shape. Values 5 to 7 match no case and add
		// nothing. Example: pdmode 0x22 (34) gives 34 & 7 = 2, a plus, and bit 0x20 adds a circle.
		switch (pdmode & 7) {
			case PDMODE_DOT:
				// DOT is a zero-length line at the origin, so scaling would not change it and it
				// is appended unscaled.
				point.append(DOT, false);
				empty = false;
				break;
			case PDMODE_PLUS:
				// PLUS spans -1..1, so the plus spans 2·pdsize, while CIRCLE and SQUARE span only
				// pdsize. Example: pdsize 3 gives bars from -3 to 3 inside a circle of diameter 3.
				point.append(transform.createTransformedShape(PLUS), false);
				empty = false;
				break;
			case PDMODE_CROSS:
				point.append(transform.createTransformedShape(CROSS), false);
				empty = false;
				break;
			case PDMODE_DASH:
				point.append(transform.createTransformedShape(DASH), false);
				empty = false;
				break;
		}
		if ((pdmode & PDMODE_CIRCLE) != 0) {
			point.append(transform.createTransformedShape(CIRCLE), false);
			empty = false;
		}
		if ((pdmode & PDMODE_SQUARE) != 0) {
			point.append(transform.createTransformedShape(SQUARE), false);
			empty = false;
		}

		// The result stays empty only when the base is 1 or 5 to 7 and neither the circle nor the
		// square bit is set.
		if (empty) {
			return null;
		}

		point.adjustSize();
		return point;
	}

	public static final String ENTITY_TYPE = "POINT";

	/** The AutoCAD class name. */
	public static final String AUTOCAD_CLASS_NAME = "AcDbPoint";

	/** Property - position. */
	public static final String PROPERTY_POSITION = "POINT.position";
	/** Property - flat direction. */
	public static final String PROPERTY_FLAT_DIR = "POINT.flatDir";

	/**
	 * This instance is only ever changed in place, never replaced. The constructors, deepCopyFrom,
	 * setPosition and translate all write into it.
	 */
	private Point3D position = new Point3D();
	@NotNull
	private Angle flatDir = Angle.ZERO_DEGREES;

	/**
	 * Creates an empty point.
	 * @param drawing the parent drawing
	 */
	public AcPoint(@NotNull Drawing drawing) {
		super(drawing);
	}

	/**
	 * Creates a point.
	 * @param drawing the parent drawing
	 * @param pos the position
	 */
	public AcPoint(@NotNull Drawing drawing, @NotNull IPoint3D pos) {
		this(drawing);
		position.setFrom(pos);
	}

	/**
	 * Creates a point.
	 * @param drawing the parent drawing
	 * @param x x position
	 * @param y y position
	 * @param z z position
	 */
	public AcPoint(@NotNull Drawing drawing, double x, double y, double z) {
		this(drawing);
		position.setFrom(x, y, z);
	}

	/**
	 * Creates a point in the x-y plane (z= 0).
	 * @param drawing the parent drawing
	 * @param x x position
	 * @param y y position
	 */
	public AcPoint(@NotNull Drawing drawing, double x, double y) {
		this(drawing, x, y, 0);
	}

	/**
	 * Issues a deep copy.
	 *
	 * @param original the object to copy from
	 * @param globalContext context for "global" copy
	 */
	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext globalContext) {
		super.deepCopyFrom(original, globalContext);

		AcPoint c = (AcPoint) original;
		// Only the coordinates are copied, so the copy does not share the Point3D instance with
		// the original.
		this.position.setFrom(c.position);
		this.flatDir = c.flatDir;
	}

	/**
	 * Creates this depending on the parent.
	 *
	 * @param parent the parent drawing
	 *
	 * @return the new object
	 */
	@Override
	@NotNull
	protected AcPoint create(@NotNull Drawing parent) {
		return new AcPoint(parent);
	}

	@Override
	protected boolean needsClassRegister(@NotNull AcVersion version) {
		return false;
	}

	/**
	 * Reads one single DXF file tag (code/value).
	 *
	 * @param code  DXF group code
	 * @param value associated value as double
	 * @param state current read state, must not be null
	 *
	 * @return <code>true</code> if the code was recognized and treated
	 */
	@Override
	public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
		switch (code) {
			case 10:
			case 20:
			case 30:
				// Group codes 10, 20 and 30 each carry one coordinate of the position, so the
				// position builds up over several calls.
				setCoordinate(position, code, value);
				return true;
			case 50:
				// The DXF value is read as degrees.
				flatDir = Angle.degrees(value);
				return true;
			default:
				return super.setGroup(code, value, state);
		}
	}

	/**
	 * This entity accepts a converter.
	 *
	 * @param converter a converter to call
	 * @param target    target to work on
	 */
	@Override
	public <S> void convert(@NotNull AcConverter<S> converter, S target) {
		converter.convert(this, target);
	}

	/**
	 * This entity accepts a visitor.
	 *
	 * @param visitor a visitor to call
	 */
	@Override
	public void accept(@NotNull AcEntityVisitor visitor) {
		visitor.visit(this);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the position (DXF group code 10).
	 *
	 * @return the position
	 */
	public final Point3D getPosition() {
		// This returns the live mutable instance. Changes made through it fire no property change.
		return position;
	}

	/**
	 * Returns the direction of the x-Axis (DXF group code 50).
	 * @return the x-direction
	 */
	@NotNull
	public Angle getXDirection() {
		return flatDir;
	}

	/**
	 * Returns the AutoCAD class name of this object.
	 *
	 * @return the class name
	 */
	@Override
	@Nullable
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	/**
	 * Writes this object to a DXF stream.
	 *
	 * @param out stream to write to
	 * @throws AcException if writing fails
	 */
	@Override
	public void write(@NotNull ExtendedDxfWriter out) throws AcException {
		// The position and angle tags follow the preamble, and the upward direction and extended
		// data are written after them.
		writePreamble(out, true);
		out.write(10, getPosition());
		out.write(50, getXDirection(), 0.0);
		writeUpward(out);
		writeEEDAndUnknownEmbeddedObjects(out);
	}

	/**
	 * Adds this point to a 3D bounds.
	 *
	 * @param bounds         the bounds to add to
	 * @param transformation a transformation inside the current "world"
	 * @param handling       bounds handling for rays
	 * @param boundsCalculationInWorld bounds calculation flag
	 */
	@Override
	public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling handling, boolean boundsCalculationInWorld) {
		// The point is always added. A nonzero thickness also adds the far end of the extrusion
		// along the upward direction, so the bounds cover both ends.
		bounds.add(transformation.mult(this.position));
		double t = getThickness();
		if (t != 0) {
			bounds.add(transformation.mult(this.position.plus(this.getUpwardDirection().mult(t))));
		}
	}

	/**
	 * Collect the properties.
	 *
	 * @param addResult the consumer to obtain the properties
	 */
	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> addResult) {
		super.collectProperties(addResult);
		addResult.accept(ObjectPropertyInfo.get("infPOINTpos", position, 10));
		addResult.accept(ObjectPropertyInfo.get("infPOINTrotation", flatDir, new int[]{50}));
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the entity type enum that uniquely identifies the entity.
	 *
	 * @return an enum; never <code>null</code>
	 */
	@Override
	public AcConverter.EntityTypeEnum getEntityTypeEnum() {
		return AcConverter.ENTITY_TYPE_POINT;
	}

	/**
	 * Returns the entity type.
	 *
	 * @return the associated keyword; not <code>null</code>
	 */
	@Override
	@NotNull
	public String getEntityType() {
		return ENTITY_TYPE;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the position of this point.
	 *
	 * @param newPosition the new position
	 */
	public void setPosition(@NotNull IPoint3D newPosition) {
		// No event is fired when the new position equals the current one.
		if (!TrafoUtil.equals(newPosition, position)) {
			// The position is changed in place, so the old value must be copied before setFrom.
			// Otherwise the event would report the new value as the old one.
			ImmutablePoint3D oldPos = new ImmutablePoint3D(position);
			position.setFrom(newPosition);
			firePropertyChange(PROPERTY_POSITION, oldPos, newPosition);
		}
	}

	/**
	 * Sets the x-direction of this point.
	 *
	 * @param newDir the new x-direction
	 */
	public void setFlatDir(@NotNull Angle newDir) {
		// Setting an equal angle fires no event.
		if (!newDir.equals(flatDir)) {
			Angle oldDir = flatDir;
			flatDir = newDir;
			firePropertyChange(PROPERTY_FLAT_DIR, oldDir, newDir);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Returns the insertion transformation of this entity, combining position, the
	 * arbitrary axis transformation and the x-direction rotation.
	 *
	 * @return the overall insertion transformation
	 */
	public Transformation3D getInsertionTransformation() {
		// The rotation by the x-direction, the arbitrary axis transformation and the translation
		// to the position are combined into one transformation.
		return TrafoUtil.createTranslation3D(getPosition()).mult(getArbitraryAxisTransformationOrUnity().mult(TrafoUtil.createZRotation3D(getXDirection())));
	}

	/**
	 * Returns the basic insertion transformation, which is the identity for points.
	 *
	 * @return the identity transformation
	 */
	@Override
	@NotNull
	public Transformation3D getBasicInsertionTransformation() {
		return Transformation3D.IDENTITY;
	}

	/**
	 * Translates this point by adding a delta coordinate.
	 *
	 * @param dx delta x
	 * @param dy delta y
	 * @param dz delta z
	 *
	 * @throws AcException if the translate operation fails.
	 */
	@Override
	public void translate(double dx, double dy, double dz) throws AcException {
		// The position is moved in place, without a property change event.
		position.add(dx, dy, dz);
	}

	/**
	 * Returns a measurement of this entity.
	 *
	 * @param flagMask mask of flags to be used for measurement
	 *
	 * @return the assembled info; maybe even empty
	 */
	@Override
	public MeasurementInfo getMeasurementInfo(@NotNull EnumBitMask<MeasureFlags> flagMask) {
		MeasurementInfo result = new MeasurementInfo(flagMask);
		if (result.isFlagSet(MeasureFlags.Point)) {
			result.addMeasurementPoint(MeasureFlags.Point, getPosition());
			double t = getThickness();
			// The extrusion point needs both a nonzero thickness and an extrusion flag. The
			// connecting line additionally needs ExtrusionLine.
			if (t != 0 && result.isFlagSet(MeasureFlags.MASK_EXTRUSION)) {
				IPoint3D pp = getPosition().plus(getUpwardDirection().mult(t));
				result.addMeasurementPoint(MeasureFlags.OnExtrusion, pp);
				if (result.isFlagSet(MeasureFlags.ExtrusionLine)) {
					result.addMeasurementCurve(new MeasurementLineCurve(MeasureFlags.ExtrusionLine, getPosition(), pp));
				}
			}

		}
		return result;
	}

	/**
	 * Gets the severity when this entity type is missing.
	 *
	 * @return the severity code
	 */
	@Override
	@NotNull
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Substantial;
	}

	/**
	 * Returns flags for privacy leaking in DWG.
	 *
	 * @return a bit mask of leaking attributes, not <code>null</code>
	 */
	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return getBasicPrivacyLeakFlagsDwg();
	}

	/**
	 * Returns flags for privacy leaking in DXF.
	 *
	 * @return a bit mask of leaking attributes, not <code>null</code>
	 */
	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return getBasicPrivacyLeakFlagsDxf();
	}

}
