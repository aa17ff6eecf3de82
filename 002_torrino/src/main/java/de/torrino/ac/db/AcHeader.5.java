package de.torrino.ac.db;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.ac.JulianDate;

import java.awt.Shape;
import java.util.Date;

/**
 * Header section of a drawing, giving access to its header variables.
 */
public class AcHeader
	extends AcSection
	implements DimStyleSettings, HeaderMetaData {

	private static final LinearUnitsDisplay DEFAULT_LINEAR_UNITS_DISPLAY = LinearUnitsDisplay.Decimal;
	/**
	 * Shared default of 6 for $SURFTAB1, $SURFTAB2, $SURFU and $SURFV. Only its value is used; its
	 * group code is ignored.
	 */
	private static final DxfInt16Group DEFAULT_SURFTAB = new DxfInt16Group((short) 70, (short)6);

	@NotNull
	public LinearUnitsDisplay getLinearUnitsDisplay() {
		// Unknown stored codes map to the default (Decimal) instead of throwing.
		return LinearUnitsDisplay.fromInternal(
            getShortVarCanonized("$LUNITS", DEFAULT_LINEAR_UNITS_DISPLAY.getInternalValue()),
            DEFAULT_LINEAR_UNITS_DISPLAY
        );
	}

	public void setLinearUnitsDisplay(@NotNull LinearUnitsDisplay display) {
		setVariable("$LUNITS", new DxfInt16Group((short) 70, display.getInternalValue()));
	}

	public short getLinearUnitsPrecision() {
		// The default depends on the measurement system: 2 for imperial, 4 otherwise.
		return getShortVarCanonized("$LUPREC", isUsingImperialMetrics() ? (short)2 : (short)4);
	}

	public void setLinearUnitsPrecision(short precision) {
		// The accepted range is 0 to 8 inclusive. Anything outside it throws before the header is
		// touched.
		if (precision < 0 || precision > 8)
			throw new IllegalArgumentException("precision has to be between 0 and 8");

		setVariable("$LUPREC", new DxfInt16Group((short) 70, precision));
	}

	public double getSketchingIncrement() {
		// The default is 0.1 for imperial drawings and 1 otherwise.
		return getFloatVarCanonized("$SKETCHINC", isUsingImperialMetrics() ? 0.1 : 1);
	}

	public void setSketchingIncrement(double value) {
		setVariable("$SKETCHINC", new DxfFloatGroup((short) 40, value));
	}

	public double getFilletRadius() {
		return getFloatVarCanonized("$FILLETRAD", 0);
	}

	public void setFilletRadius(double value) {
		setVariable("$FILLETRAD", new DxfFloatGroup((short) 40, value));
	}

	@NotNull
	public AngularUnits getAngularUnits() {
		short shortVarCanonized = getShortVarCanonized("$AUNITS", (short)0);
		AngularUnits[] allUnits = AngularUnits.values();
		// Values outside the enum range fall back to DecimalDegrees instead of failing.
		if (shortVarCanonized >= 0 && shortVarCanonized < allUnits.length) {
			return allUnits[shortVarCanonized];
		} else {
			return AngularUnits.DecimalDegrees;
		}
	}

	public void setAngularUnits(@NotNull AngularUnits units) {
		// The enum ordinal is the stored value, so reordering AngularUnits changes what is written
		// and how existing files are read.
		setVariable("$AUNITS", new DxfInt16Group((short) 70, (short)units.ordinal()));
	}

	public short getAngularUnitsPrecision() {
		return getShortVarCanonized("$AUPREC", (short)0);
	}

	public void setAngularUnitsPrecision(short precision) {
		if (precision < 0 || precision > 8)
			throw new IllegalArgumentException("precision has to be between 0 and 8");

		setVariable("$AUPREC", new DxfInt16Group((short) 70, precision));
	}

	@NotNull
	public String getMenuFile() {
		String stringVarCanonized = getStringVarCanonized("$MENU");
		// When $MENU is absent, "." is returned so the result is never null.
		return stringVarCanonized != null ? stringVarCanonized : ".";
	}

	public void setMenuFile(@NotNull String menuFile) {
		setVariable("$MENU", new DxfStringGroup((short) 1, menuFile));
	}

	public double getCurrentModelElevation() {
		return getFloatVarCanonized("$ELEVATION", 0);
	}

	public void setCurrentModelElevation(double value) {
		setVariable("$ELEVATION", new DxfFloatGroup((short) 40, value));
	}

	public double getCurrentPaperElevation() {
		return getFloatVarCanonized("$PELEVATION", 0);
	}

	public void setCurrentPaperElevation(double value) {
		setVariable("$PELEVATION", new DxfFloatGroup((short) 40, value));
	}

	public double getCurrentThickness() {
		return getFloatVarCanonized("$THICKNESS", 0);
	}

	public void setCurrentThickness(double value) {
		setVariable("$THICKNESS", new DxfFloatGroup((short) 40, value));
	}

	public boolean isLimitsCheckEnabled() {
		return getBooleanVar("$LIMCHECK", false);
	}

	public void setLimitsCheckEnabled(boolean enabled) {
		setBooleanVariable("$LIMCHECK", enabled);
	}

	public boolean isShowingBlips() {
		return getBooleanVar("$BLIPMODE", true);
	}

	public void setShowingBlips(boolean showing) {
		setBooleanVariable("$BLIPMODE", showing);
	}

	public double getFirstChamferDistance() {
		return getFloatVarCanonized("$CHAMFERA", 0);
	}

	public void setFirstChamferDistance(double value) {
		setVariable("$CHAMFERA", new DxfFloatGroup((short) 40, value));
	}

	public double getSecondChamferDistance() {
		return getFloatVarCanonized("$CHAMFERB", 0);
	}

	public void setSecondChamferDistance(double value) {
		setVariable("$CHAMFERB", new DxfFloatGroup((short) 40, value));
	}

	public double getChamferLength() {
		return getFloatVarCanonized("$CHAMFERC", 0);
	}

	public void setChamferLength(double value) {
		setVariable("$CHAMFERC", new DxfFloatGroup((short) 40, value));
	}

	@NotNull
	public Angle getChamferAngle() {
		// $CHAMFERD is kept in radians, while $ANGBASE below is kept in degrees, so the two cannot
		// share conversion code.
		return Angle.radians(getFloatVarCanonized("$CHAMFERD", 0));
	}

	public void setChamferAngle(@NotNull Angle angle) {
		setVariable("$CHAMFERD", new DxfFloatGroup((short) 40, angle.radians()));
	}

	public boolean isSketchingPolylines() {
		return getBooleanVar("$SKPOLY", false);
	}

	public void setSketchingPolylines(boolean enabled) {
		setBooleanVariable("$SKPOLY", enabled);
	}

	@Override
	@Nullable
	public Date getCreationDate() {
		// A stored 0 means "unset" and maps to null, so no date can be stored as Julian day 0.
		double floatVarCanonized = getFloatVarCanonized("$TDCREATE", 0);
		return floatVarCanonized == 0 ? null : JulianDate.toGregorianDate(floatVarCanonized);
	}

	/**
	 * Unlike getCreationDate(), this getter has a side effect: when $TDCREATE is 0 it writes the
	 * current time into the header. Two calls therefore return the same instant, not two different
	 * "now" values.
	 */
	@NotNull
	public Date getCreationDateOrNow() {
		double floatVarCanonized = getFloatVarCanonized("$TDCREATE", 0);
		if (floatVarCanonized == 0) {
			Date now = new Date();
			setCreationDate(now);
			return now;
		} else {
			return JulianDate.toGregorianDate(floatVarCanonized);
		}
	}

	public void setCreationDate(@NotNull Date date) {
		double julianDate = JulianDate.toJulianDate(date);
		setVariable("$TDCREATE", new DxfFloatGroup((short) 40, julianDate));
	}

	/**
	 * Same write-on-read rule as getCreationDateOrNow(), but for $TDUCREATE. There is no
	 * side-effect-free variant for this variable.
	 */
	@NotNull
	public Date getCreationDateUT() {
		double floatVarCanonized = getFloatVarCanonized("$TDUCREATE", 0);
		if (floatVarCanonized == 0) {
			Date now = new Date();
			setCreationDateUT(now);
			return now;
		} else {
			return JulianDate.toGregorianDate(floatVarCanonized);
		}
	}

	public void setCreationDateUT(@NotNull Date date) {
		double julianDate = JulianDate.toJulianDate(date);
		setVariable("$TDUCREATE", new DxfFloatGroup((short) 40, julianDate));
	}

	@Override
	@Nullable
	public Date getLastModificationDate() {
		double floatVarCanonized = getFloatVarCanonized("$TDUPDATE", 0);
		return floatVarCanonized == 0 ? null : JulianDate.toGregorianDate(floatVarCanonized);
	}

	/**
	 * Writes the current time into $TDUPDATE when it is 0. getLastModificationDate() reads the
	 * same variable but returns null instead of writing.
	 */
	@NotNull
	public Date getLatestChangeDate() {
		double floatVarCanonized = getFloatVarCanonized("$TDUPDATE", 0);
		if (floatVarCanonized == 0) {
			Date now = new Date();
			setLatestChangeDate(now);
			return now;
		} else {
			return JulianDate.toGregorianDate(floatVarCanonized);
		}
	}

	public void setLatestChangeDate(@NotNull Date date) {
		double julianDate = JulianDate.toJulianDate(date);
		setVariable("$TDUPDATE", new DxfFloatGroup((short) 40, julianDate));
	}

	/**
	 * Touches only $TDUPDATE; $TDUUPDATE needs updateLatestChangeDateUT().
	 */
	public void updateLatestChangeDate() {
		setLatestChangeDate(new Date());
	}

	/**
	 * Same write-on-read rule as getLatestChangeDate(), but for $TDUUPDATE only.
	 */
	@NotNull
	public Date getLatestChangeDateUT() {
		double floatVarCanonized = getFloatVarCanonized("$TDUUPDATE", 0);
		if (floatVarCanonized == 0) {
			Date now = new Date();
			setLatestChangeDateUT(now);
			return now;
		} else {
			return JulianDate.toGregorianDate(floatVarCanonized);
		}
	}

	public void setLatestChangeDateUT(@NotNull Date date) {
		double julianDate = JulianDate.toJulianDate(date);
		setVariable("$TDUUPDATE", new DxfFloatGroup((short) 40, julianDate));
	}

	public void updateLatestChangeDateUT() {
		setLatestChangeDateUT(new Date());
	}

	@Override
	public long getTotalEditingTimeMS() {
		// $TDINDWG is in days; 1 day is 86,400,000 ms, so 1.5 days gives 129,600,000 ms. The
		// factor is a double literal, so the product is computed in floating point and rounded
		// only once.
		return Math.round(getDrawingWorkDurationDays() * 24*60*60*1000.0);
	}

	public double getDrawingWorkDurationDays() {
		return getFloatVarCanonized("$TDINDWG", 0);
	}

	public void setDrawingWorkDurationDays(double value) {
		setVariable("$TDINDWG", new DxfFloatGroup((short) 40, value));
	}

	public double getUserTimerDurationDays() {
		return getFloatVarCanonized("$TDUSRTIMER", 0);
	}

	public void setUserTimerDurationDays(double value) {
		setVariable("$TDUSRTIMER", new DxfFloatGroup((short) 40, value));
	}

	public boolean isUserTimerActive() {
		return getBooleanVar("$USRTIMER", true);
	}

	public void setUserTimerActive(boolean active) {
		setBooleanVariable("$USRTIMER", active);
	}

	@NotNull
	public Angle getAngleDisplayBase() {
		// $ANGBASE is stored in degrees with group code 50, unlike the radians used for $CHAMFERD.
		return Angle.degrees(getFloatVarCanonized("$ANGBASE", 0));
	}

	public void setAngleDisplayBase(@NotNull Angle angle) {
		setVariable("$ANGBASE", new DxfFloatGroup((short) 50, angle.degrees()));
	}

	public boolean isInverseAngleDisplay() {
		return getBooleanVar("$ANGDIR", false);
	}

	public void setInverseAngleDisplay(boolean inverse) {
		setBooleanVariable("$ANGDIR", inverse);
	}

	@NotNull
	public PointDisplay getPointDisplayMode() {
		return PointDisplay.fromInternal(getIntVar("$PDMODE", 0));
	}

	public void setPointDisplayMode(@NotNull PointDisplay display) {
		setVariable("$PDMODE", new DxfInt16Group((short) 70, display.getValue()));
	}

	public double getPointDisplaySize() {
		return getFloatVarCanonized("$PDSIZE", 0.0);
	}

	public void setPointDisplaySize(double value) {
		setVariable("$PDSIZE", new DxfFloatGroup((short) 40, value));
	}

	@Nullable
	public Shape getPointDisplayShape() {
		// The result may be null, depending on the point display mode and size.
		return getPointDisplayMode().getPointShape(getPointDisplaySize());
	}

	public double getCurrentPolylineWidth() {
		return getFloatVarCanonized("$PLINEWID", 0.0);
	}

	public void setCurrentPolylineWidth(double value) {
		setVariable("$PLINEWID", new DxfFloatGroup((short) 40, value));
	}

	@NotNull
	public CoordinateDisplay getCoordinateDisplay() {
		return getEnumVar("$COORDS", CoordinateDisplay.values(), 1);
	}

	public void setCoordinateDisplay(@NotNull CoordinateDisplay display) {
		// The stored code depends on the drawing's version, so the same enum constant can be
		// written as different numbers.
		setVariable("$COORDS", new DxfInt16Group((short) 70, display.getValueFor(getVersion())));
	}

	public boolean isShowingFrames() {
		return getBooleanVar("$SPLFRAME", false);
	}

	public void setShowingFrames(boolean showing) {
		setBooleanVariable("$SPLFRAME", showing);
	}

	@NotNull
	public SmoothingType getCurrentSplineSmoothingType() {
		// A missing variable defaults to BSpline3.
		return SmoothingType.fromInternal(getShortVarCanonized("$SPLINETYPE", SmoothingType.BSpline3.getInternalValue()));
	}

	public void setCurrentSplineSmoothingType(@NotNull SmoothingType type) {
		// Only BSpline2 and BSpline3 are always stored. Undefined is stored only while the drawing
		// is inactive, and Bezier is always rejected. The surface setter below does accept Bezier,
		// so the two setters differ.
		switch (type) {
			case BSpline2:
			case BSpline3:
				break;
			case Undefined:
			case Bezier:
				// undefined is only accepted while the drawing is not active
				if (type == SmoothingType.Undefined && !getDrawing().isActive())
					break;
				throw new IllegalArgumentException("Not allowed as type: " + type);
			default:
				// Any other constant returns without storing anything and without an exception,
				// leaving $SPLINETYPE unchanged.
				return;
		}
		setVariable("$SPLINETYPE", new DxfInt16Group((short) 70, type.getInternalValue()));
	}

	public short getCurrentSplineSegments() {
		return getShortVarCanonized("$SPLINESEGS", (short) 8);
	}

	public void setCurrentSplineSegments(short segments) {
		setVariable("$SPLINESEGS", new DxfInt16Group((short) 70, segments));
	}

	public boolean isDisplayingAttributeDialog() {
		return getBooleanVar("$ATTDIA", false);
	}

	public void setDisplayingAttributeDialog(boolean displaying) {
		setBooleanVariable("$ATTDIA", displaying);
	}

	public boolean isRequestingAttributes() {
		return getBooleanVar("$ATTREQ", true);
	}

	public void setRequestingAttributes(boolean requesting) {
		setBooleanVariable("$ATTREQ", requesting);
	}

	/**
	 * From R13 on this always returns true, whatever $HANDLING holds.
	 */
	public boolean isOutputtingHandlesToDxf() {
		return getVersion().isR13orNewer() || getBooleanVar("$HANDLING", false);
	}

	public void setOutputtingHandlesToDxf(boolean output) {
		// For R13 or newer the call is a no-op, because the getter ignores $HANDLING there anyway.
		if (!getVersion().isR13orNewer()) {
			setBooleanVariable("$HANDLING", output);
		}
	}

	public short getCurrentSurfaceTabulationCount1() {
		return getShortVarCanonized("$SURFTAB1", DEFAULT_SURFTAB.getValue());
	}

	public void setCurrentSurfaceTabulationCount1(short count) {
		setVariable("$SURFTAB1", new DxfInt16Group((short) 70, count));
	}

	public short getCurrentSurfaceTabulationCount2() {
		return getShortVarCanonized("$SURFTAB2", DEFAULT_SURFTAB.getValue());
	}

	public void setCurrentSurfaceTabulationCount2(short count) {
		setVariable("$SURFTAB2", new DxfInt16Group((short) 70, count));
	}

	@NotNull
	public SmoothingType getCurrentSurfaceSmoothingType() {
		return SmoothingType.fromInternal(getShortVarCanonized("$SURFTYPE", SmoothingType.BSpline3.getInternalValue()));
	}

	public void setCurrentSurfaceSmoothingType(@NotNull SmoothingType type) {
		// Undefined is rejected while the drawing is active; otherwise it falls through and is
		// stored like the other types. Constants not listed here are silently ignored.
		switch (type) {
			case Undefined:
				if (getDrawing().isActive())
					throw new IllegalArgumentException("Not allowed as type: " + type);
				// fall through
			case Bezier:
			case BSpline2:
			case BSpline3:
				setVariable("$SURFTYPE", new DxfInt16Group((short) 70, type.getInternalValue()));
				break;
			default:
		}
	}

	public short getCurrentSurfaceSegmentsU() {
		return getShortVarCanonized("$SURFU", DEFAULT_SURFTAB.getValue());
	}

	public void setCurrentSurfaceSegmentsU(short segments) {
		setVariable("$SURFU", new DxfInt16Group((short) 70, segments));
	}

	public short getCurrentSurfaceSegmentsV() {
		return getShortVarCanonized("$SURFV", DEFAULT_SURFTAB.getValue());
	}

	public void setCurrentSurfaceSegmentsV(short segments) {
		setVariable("$SURFV", new DxfInt16Group((short) 70, segments));
	}

	@Nullable
	public AcUCS getCurrentModelUserCoordinateSystem() {
		String stringVarCanonized = getStringVarCanonized("$UCSNAME");
		// Both a missing and an empty name mean "no UCS". The setter writes "" for null, so the
		// null value survives a round trip.
		if (stringVarCanonized != null && !stringVarCanonized.isEmpty()) {
			return getDrawing().getUserCoordinateSystem(stringVarCanonized);
		}
		return null;
	}

	public void setCurrentModelUserCoordinateSystem(@Nullable AcUCS ucs) {
		String name;
		if (ucs == null) {
			name = "";
		} else {
			// On read the name is looked up in this drawing, so a UCS from another drawing is
			// checked here rather than stored by name.
			checkSameDrawing(ucs);
			name = ucs.getName();
		}
		setVariable("$UCSNAME", new DxfStringGroup((short) 2, name));
	}

	@NotNull
	public IPoint3D getCurrentModelUserCoordinateOrigin() {
		return getPoint3DVar("$UCSORG", IPoint3D.ZERO);
	}

	public void setCurrentModelUserCoordinateOrigin(@NotNull IPoint3D origin) {
        setVariable("$UCSORG", new DxfPoint3DGroup((short)10, origin));
	}

	@NotNull
	public IVector3D getCurrentModelUserCoordinateXAxis() {
		return getVector3DVar("$UCSXDIR", IVector3D.X_AXIS);
	}

	public void setCurrentModelUserCoordinateXAxis(@NotNull IVector3D axis) {
        setVariable("$UCSXDIR", new DxfPoint3DGroup((short)10, axis));
	}

	@NotNull
	public IVector3D getCurrentModelUserCoordinateYAxis() {
		return getVector3DVar("$UCSYDIR", IVector3D.Y_AXIS);
	}

	public void setCurrentModelUserCoordinateYAxis(@NotNull IVector3D axis) {
        setVariable("$UCSYDIR", new DxfPoint3DGroup((short)10, axis));
	}

	@Nullable
	public AcUCS getCurrentPaperUserCoordinateSystem() {
		String stringVarCanonized = getStringVarCanonized("$PUCSNAME");
		if (stringVarCanonized != null && !stringVarCanonized.isEmpty()) {
			return getDrawing().getUserCoordinateSystem(stringVarCanonized);
		}
		return null;
	}

	public void setCurrentPaperUserCoordinateSystem(@Nullable AcUCS ucs) {
		String name;
		if (ucs == null) {
			name = "";
		} else {
			// Same-drawing check as for the model UCS, because the name is resolved against this
			// drawing on read.
			checkSameDrawing(ucs);
			name = ucs.getName();
		}
		setVariable("$PUCSNAME", new DxfStringGroup((short) 2, name));
	}

	@NotNull
	public IPoint3D getCurrentPaperUserCoordinateOrigin() {
		return getPoint3DVar("$PUCSORG", IPoint3D.ZERO);
	}

	public void setCurrentPaperUserCoordinateOrigin(@NotNull IPoint3D origin) {
        setVariable("$PUCSORG", new DxfPoint3DGroup((short)10, origin));
	}

	@NotNull
	public IVector3D getCurrentPaperUserCoordinateXAxis() {
		return getVector3DVar("$PUCSXDIR", IVector3D.X_AXIS);
	}

	public void setCurrentPaperUserCoordinateXAxis(@NotNull IVector3D axis) {
        setVariable("$PUCSXDIR", new DxfPoint3DGroup((short)10, axis));
	}

	@NotNull
	public IVector3D getCurrentPaperUserCoordinateYAxis() {
		return getVector3DVar("$PUCSYDIR", IVector3D.Y_AXIS);
	}

	public void setCurrentPaperUserCoordinateYAxis(@NotNull IVector3D axis) {
        setVariable("$PUCSYDIR", new DxfPoint3DGroup((short)10, axis));
	}

	public short getIntegerUserVariable1() {
		return getShortVarCanonized("$USERI1", (short) 0);
	}

	public void setIntegerUserVariable1(short value) {
		setVariable("$USERI1", new DxfInt16Group((short) 70, value));
	}

	public short getIntegerUserVariable2() {
		return getShortVarCanonized("$USERI2", (short) 0);
	}

	public void setIntegerUserVariable2(short value) {
		setVariable("$USERI2", new DxfInt16Group((short) 70, value));
	}

	public short getIntegerUserVariable3() {
		return getShortVarCanonized("$USERI3", (short) 0);
	}

	public void setIntegerUserVariable3(short value) {
		setVariable("$USERI3", new DxfInt16Group((short) 70, value));
	}

	public short getIntegerUserVariable4() {
		return getShortVarCanonized("$USERI4", (short) 0);
	}

	public void setIntegerUserVariable4(short value) {
		setVariable("$USERI4", new DxfInt16Group((short) 70, value));
	}

	public short getIntegerUserVariable5() {
		return getShortVarCanonized("$USERI5", (short) 0);
	}

	public void setIntegerUserVariable5(short value) {
		setVariable("$USERI5", new DxfInt16Group((short) 70, value));
	}

	public double getRealUserVariable1() {
		return getFloatVarCanonized("$USERR1", 0);
	}

	public void setRealUserVariable1(double value) {
		setVariable("$USERR1", new DxfFloatGroup((short) 40, value));
	}

	public double getRealUserVariable2() {
		return getFloatVarCanonized("$USERR2", 0);
	}

	public void setRealUserVariable2(double value) {
		setVariable("$USERR2", new DxfFloatGroup((short) 40, value));
	}

	public double getRealUserVariable3() {
		return getFloatVarCanonized("$USERR3", 0);
	}

}
