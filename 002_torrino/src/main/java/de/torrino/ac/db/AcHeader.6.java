package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt8Group;
import de.torrino.ac.db.groups.DxfKeywordGroup;
import de.torrino.ac.db.groups.DxfPoint2DGroup;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

public class AcHeader extends AcSection implements DimStyleSettings, HeaderMetaData {


  public static final String VARIABLE_PREFIX = Character.toString('$');

  /**
   * Booleans are stored as int16 groups holding 0 or 1.
   */
  public static final DxfInt16Group GROUP_FALSE = GROUP_INT16_0;
  public static final DxfInt16Group GROUP_TRUE = GROUP_INT16_1;


  public static class VarGroup implements PropertyInfoProvider {
	@NotNull
	private final String variableName;
	@NotNull
	private final DxfGroup group;

	public VarGroup(@NotNull String variableName, @NotNull DxfGroup group) {
	  this.variableName = canonize(variableName);
	  this.group = group;
	}

	/**
	 * Group code 9 carries the variable name and is followed by the value group.
	 */
	public void write(@NotNull DxfWriter dxfWriter) throws AcException {
	  dxfWriter.write(9, variableName);
	  getGroup().write(dxfWriter);
	}

	@NotNull
	public String getVariableName() {
	  return variableName;
	}

	@NotNull
	public DxfGroup getGroup() {
	  return group;
	}

	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
	  consumer.accept(ObjectPropertyInfo.getDirect(variableName, getGroup().getContent()));
	}
  }

  public static final String VAR_DIMASO = VARIABLE_PREFIX + "DIMASO";
  public static final String VAR_DIMFIT = VARIABLE_PREFIX + "DIMFIT";
  public static final String VAR_DIMATFIT = VARIABLE_PREFIX + "DIMATFIT";
  public static final String VAR_DIMTMOVE = VARIABLE_PREFIX + "DIMTMOVE";

  private final LinkedHashMap<String, VarGroup> variableMap;

  private AcVersion version;

  public void setRealUserVariable3(double value) {
	setVariable("$USERR3", new DxfFloatGroup((short) 40, value));
  }

  public double getRealUserVariable4() {
	return getFloatVarCanonized("$USERR4", 0.);
  }

  public void setRealUserVariable4(double value) {
	setVariable("$USERR4", new DxfFloatGroup((short) 40, value));
  }

  public double getRealUserVariable5() {
	return getFloatVarCanonized("$USERR5", 0.);
  }

  public void setRealUserVariable5(double value) {
	setVariable("$USERR5", new DxfFloatGroup((short) 40, value));
  }

  public boolean isInputInWorldCoordinateSystem() {
	return getBooleanVar("$WORLDVIEW", true);
  }

  public void setInputInWorldCoordinateSystem(boolean value) {
	setBooleanVariable("$WORLDVIEW", value);
  }

  @NotNull
  public ShadingBehavior getShadingBehavior() {
	return getEnumVar("$SHADEDGE", ShadingBehavior.values(), ShadingBehavior.FlatFacesNoEdges.ordinal());
  }

  public void setShadingBehavior(@NotNull ShadingBehavior shading) {
	setVariable("$SHADEDGE", new DxfInt16Group((short) 70, (short) shading.ordinal()));
  }

  public short getShadingDiffuseLightPercentage() {
	return getShortVarCanonized("$SHADEDIF", 70);
  }

  public void setShadingDiffuseLightPercentage(int percentage) {
	// Clamped to 0..100, so -5 is stored as 0 and 150 as 100.
	if (percentage < 0) {
	  percentage = 0;
	} else if (percentage > 100) {
	  percentage = 100;
	}
	setVariable("$SHADEDIF", new DxfInt16Group((short) 70, (short) percentage));
  }

  public short getMaximumNumberOfActiveViewports() {
	// A missing or negative value falls back by version: 16 before R13, 48 from R13 until 2000,
	// and 64 from 2000 on.
	short result = getShortVarCanonized("$MAXACTVP", -1);
	if (result < 0) {
	  AcVersion version = getVersion();
	  if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
		result = 16;
	  } else if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
		result = 48;
	  } else {
		result = 64;
	  }
	}
	return result;
  }

  public void setMaximumNumberOfActiveViewports(short value) {
	setVariable("$MAXACTVP", new DxfInt16Group((short) 70, value));
  }

  @NotNull
  public UnitMode getUnitDisplayMode() {
	// Unknown internal values fall back to Report.
	return UnitMode.fromInternal(getShortVarCanonized("$UNITMODE", 0),
								 UnitMode.Report);
  }

  public void setUnitDisplayMode(@NotNull UnitMode mode) {
	setVariable("$UNITMODE", new DxfInt16Group((short) 70, (short) mode.ordinal()));
  }

  public boolean isPreferringLocalVisibilityRetainment() {
	return getBooleanVar("$VISRETAIN", false);
  }

  public void setPreferringLocalVisibilityRetainment(boolean value) {
	setBooleanVariable("$VISRETAIN", value);
  }

  public boolean isMappingPolyLineTypesContinuously() {
	return getBooleanVar("$PLINEGEN", false);
  }

  public void setMappingPolyLineTypesContinuously(boolean value) {
	setBooleanVariable("$PLINEGEN", value);
  }

  public short getSearchTreeDepth() {
	return getShortVarCanonized("$TREEDEPTH", 3020);
  }

  public void setSearchTreeDepth(short value) {
	setVariable("$TREEDEPTH", new DxfInt16Group((short) 70, value));
  }

  @NotNull
  public EnumBitMask<PickStyleFlags> getPickStyle() {
	return PickStyleFlags.fromInternal(getShortVarCanonized("$PICKSTYLE", 1));
  }

  public void setPickStyle(@NotNull EnumBitMask<PickStyleFlags> value) {
	// Only the low 32 bits of the mask are kept, then cast to short.
	setVariable("$PICKSTYLE", new DxfInt16Group((short) 70, (short) value.getBitMask().low32()));
  }

  @Nullable
  public AcMLineStyle getCurrentMultiLineStyle() {
	String styleName = getStringVarCanonized("$CMLSTYLE");
	// Null when $CMLSTYLE is absent; otherwise the name is resolved in the owning drawing.
	return styleName != null ? getDrawing().getMultiLineStyle(styleName) : null;
  }

  public void setCurrentMultiLineStyle(@NotNull AcMLineStyle style) {
	// Checked before storing, so the stored name refers to a style of this drawing.
	checkSameDrawing(style);
	setVariable("$CMLSTYLE", new DxfKeywordGroup((short) 2, style.getName()));
  }

  @NotNull
  public MultiLineJustification getCurrentMultiLineJustification() {
	return getEnumVar("$CMLJUST", MultiLineJustification.values(), 0);
  }

  public void setCurrentMultiLineJustification(@NotNull MultiLineJustification justification) {
	setVariable("$CMLJUST", new DxfInt16Group((short) 70, (short) justification.ordinal()));
  }

  public double getCurrentMultiLineScale() {
	return getFloatVarCanonized("$CMLSCALE", 1.);
  }

  public void setCurrentMultiLineScale(double value) {
	setVariable("$CMLSCALE", new DxfFloatGroup((short) 40, value));
  }

  @NotNull
  public ProxyGraphicsMode getProxyGraphicsMode() {
	return ProxyGraphicsMode.fromInternal(getShortVarCanonized("$PROXYGRAPHICS", 1),
										  ProxyGraphicsMode.Save);
  }

  public void setProxyGraphicsMode(@NotNull ProxyGraphicsMode mode) {
	setVariable("$PROXYGRAPHICS", new DxfInt16Group((short) 70, (short) mode.ordinal()));
  }

  public boolean isUsingMetricPatternsAndLineStyles() {
	return getBooleanVar("$MEASUREMENT", true);
  }

  public void setUsingMetricPatternsAndLineStyles(boolean value) {
	setBooleanVariable("$MEASUREMENT", value);
  }


  public boolean isCreatingAssociativeDimensions() {
	return getBooleanVar(VAR_DIMASO);
  }

  public void setCreatingAssociativeDimensions(boolean value) {
	setBooleanVariable(VAR_DIMASO, value);
  }

  public short getArrowTextFit() {
	return getIntVar(VAR_DIMFIT);
  }

  /**
   * From AutoCAD 2000 on, DIMFIT is never stored. The value is split into DIMATFIT and DIMTMOVE
   * instead: 0 to 3 map to the overflow handling of the same internal value with MoveLineWithText,
   * 4 maps to BestFit with AddLeader, and 5 maps to BestFit with MoveFreely. Any other value
   * changes nothing beyond the warning.
   */
  public void setArrowTextFit(short newValue) {
	if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  Debug.warn("Forwarding obsolete setting %0 for %1", newValue, "DIMFIT");
	  switch (newValue) {
		case 0:
		case 1:
		case 2:
		case 3:
		  setDimensionOverflowHandling(DimensionOverflowHandling.fromInternal(newValue,
			  DimensionOverflowHandling.DEFAULT));
		  setDimensionTextMovement(DimensionTextMovement.MoveLineWithText);
		  break;
		case 4:
		  setDimensionOverflowHandling(DimensionOverflowHandling.BestFit);
		  setDimensionTextMovement(DimensionTextMovement.AddLeader);
		  break;
		case 5:
		  setDimensionOverflowHandling(DimensionOverflowHandling.BestFit);
		  setDimensionTextMovement(DimensionTextMovement.MoveFreely);
		  break;
	  }
	  return;
	}

	// Older versions still get the value stored; the warning is the only consequence.
	if (!version.isR13orNewer()) {
	  Debug.warn("Setting %0 for old version not supporting it!", "DIMATFIT");
	}

	setVariable(VAR_DIMFIT, new DxfInt16Group((short) 70, newValue));
  }

  @NotNull
  public DimensionOverflowHandling getDimensionOverflowHandling() {
	// R13 up to before 2000 has no DIMATFIT, so the value comes from DIMFIT. An unknown DIMFIT
	// value gives BestFit.
	if (version.isR13orNewer() && !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  // pre-2000 version
	  DimensionOverflowHandling fit =
		  DimensionOverflowHandling.fromInternal(getArrowTextFit());
	  return fit != null ? fit : DimensionOverflowHandling.BestFit;
	} else {
	  // Index 3 is the default when DIMATFIT is missing or out of range.
	  return getEnumVar(VAR_DIMATFIT, DimensionOverflowHandling.values(), 3);
	}
  }

  public void setDimensionOverflowHandling(@NotNull DimensionOverflowHandling fit) {
	// Older versions get a warning, but the value is stored anyway.
	if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  Debug.warn("Setting %0 for old version not supporting it!", "DIMATFIT");
	}
	setVariable(VAR_DIMATFIT, new DxfInt16Group((short) 70, (short) fit.ordinal()));
  }

  @NotNull
  public DimensionTextMovement getDimensionTextMovement() {
	// Between R13 and 2000, DIMFIT 4 means AddLeader, 5 means MoveFreely, and everything else,
	// including a missing value, means MoveLineWithText.
	if (version.isR13orNewer() && !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  // pre-2000 version
	  switch (getArrowTextFit()) {
		case 4:
		  return DimensionTextMovement.AddLeader;
		case 5:
		  return DimensionTextMovement.MoveFreely;
		default:
		  return DimensionTextMovement.MoveLineWithText;
	  }
	} else {
	  return getEnumVar(VAR_DIMTMOVE, DimensionTextMovement.values(), 2);
	}
  }

  public void setDimensionTextMovement(@NotNull DimensionTextMovement tmove) {
	// Older versions get a warning, but the value is stored anyway.
	if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  Debug.warn("Setting %0 for old version not supporting it!", "DIMTMOVE");
	}
	setVariable(VAR_DIMTMOVE, new DxfInt16Group((short) 70, (short) tmove.ordinal()));
  }

  /**
   * Reads an int16 enum ordinal. The default must be a valid index. A stored value outside
   * 0..values.length-1 is logged and replaced by the default, so this never throws for bad file
   * data.
   */
  @NotNull
  private <T extends Enum<T>> T getEnumVar(@NotNull String key, T[] values, int defaultValue) {
	assert defaultValue >= 0 && defaultValue < values.length;
	int index = getShortVarCanonized(key, defaultValue);
	if (index < 0 || index >= values.length) {
	  Debug.warn("Index for %0 is outside of possible range: %1", key, index);
	  index = defaultValue;
	}
	return values[index];
  }


  private void addVariable(@NotNull String name, @NotNull DxfGroup value) {
	VarGroup varGroup = new VarGroup(name, value);
	variableMap.put(name, varGroup);
  }

  /**
   * Prepends "$" when absent and upper-cases, so "dimaso" and "$dimaso" both become "$DIMASO".
   */
  @NotNull
  private static String canonize(@NotNull String name) {
	if (!name.startsWith(VARIABLE_PREFIX)) {
	  return VARIABLE_PREFIX+name.toUpperCase();
	} else {
	  return name.toUpperCase();
	}
  }


  public void setVariable(@NotNull String name, @NotNull DxfGroup value) {
	setVariable(new VarGroup(name, value));
  }

  private void setBooleanVariable(@NotNull String name, boolean value) {
	setVariable(new VarGroup(name, value ? GROUP_TRUE : GROUP_FALSE));
  }

  /**
   * The map key is the VarGroup's canonized name, so a later set replaces the earlier one.
   * LinkedHashMap keeps the first insertion position on replacement.
   */
  public void setVariable(@NotNull VarGroup group) {
	String name = group.getVariableName();
	variableMap.put(name, group);
  }

  @Nullable
  public VarGroup getVariable(@NotNull String name) {
	return variableMap.get(canonize(name));
  }

  @Nullable
  public String getStringVar(@NotNull String key) {
	return getStringVarCanonized(canonize(key));
  }

  private String getStringVarCanonized(String key) {
	DxfGroup g = getVariableValue(key);
	return g != null ? g.getContentAsString() : null;
  }

  /**
   * The key is passed on without canonizing, so it must already start with "$" and be upper case.
   */
  public short getIntVar(@NotNull String key, int defaultValue) {
	return getShortVarCanonized(key, defaultValue);
  }

  public short getIntVar(@NotNull String key) {
	return getIntVar(key, 0);
  }

  public boolean getBooleanVar(@NotNull String key, boolean defaultValue) {
	DxfGroup g = getGroup(key);
	return g != null ? g.booleanValue() : defaultValue;
  }

  /**
   * The key is passed on without canonizing, as in getIntVar.
   */
  public double getFloatVar(@NotNull String key, double defaultValue) {
	return getFloatVarCanonized(key, defaultValue);
  }

  public boolean getBooleanVar(@NotNull String key) {
	return getBooleanVar(key, false);
  }

  private short getByteVarCanonized(@NotNull String key, int defaultValue) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfInt8Group) g).getValue();
	  } catch (ClassCastException e) {
		Debug.warn(e);
	  }
	}
	return (short) defaultValue;
  }

  /**
   * The key must already be canonical. A missing variable or one stored with another group type
   * yields the default, cast to short; a type mismatch is logged.
   */
  private short getShortVarCanonized(@NotNull String key, int defaultValue) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfInt16Group) g).getValue();
	  } catch (ClassCastException e) {
		Debug.warn(e);
	  }
	}
	return (short) defaultValue;
  }

  private double getFloatVarCanonized(@NotNull String key, double defaultValue) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfFloatGroup) g).getValue();
	  } catch (ClassCastException e) {
		Debug.warn(e);
	  }
	}
	return defaultValue;
  }

  /**
   * A 2D point is accepted and widened to 3D. A missing variable or any other group type gives
   * null.
   */
  @Nullable
  private IPoint3D getPoint3DVarCanonized(@NotNull String key) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfPoint3DGroup) g).getValue();
	  } catch (ClassCastException e) {
		try {
		  IPoint2D p2 = ((DxfPoint2DGroup) g).getValue();
		  return new ImmutablePoint3D(p2);
		} catch (ClassCastException e1) {
		  Debug.warn(e);
		}
	  }
	}
	return null;
  }

  @NotNull
  public IPoint3D getPoint3DVar(@NotNull String key, @NotNull IPoint3D defaultValue) {
	IPoint3D point = getPoint3DVarCanonized(key);
	return point == null ? defaultValue : point;
  }

  public IVector3D getVector3DVar(@NotNull String key, @NotNull IVector3D defaultValue) {
	IPoint3D point = getPoint3DVarCanonized(key);
	return point == null ? defaultValue : new ImmutableVector3D(point);
  }

  /**
   * A 3D point is accepted and converted. Other group types give null without any warning.
   */
  private IPoint2D getPoint2DVarCanonized(@NotNull String key) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfPoint2DGroup) g).getValue();
	  } catch (ClassCastException e) {
		try {
		  IPoint3D p3 = ((DxfPoint3DGroup) g).getValue();
		  return new ImmutablePoint2D(p3);
		} catch (ClassCastException ignored) {
		}
	  }
	}
	return null;
  }

  private IPoint2D getPoint2DVar(@NotNull String key) {
	IPoint2D point = getPoint2DVarCanonized(key);
	return point == null ? getDefaultPoint2DFor(key) : point;
  }

  private IPoint3D getPoint3DVar(@NotNull String key) {
	IPoint3D point = getPoint3DVarCanonized(key);
	return point == null ? getDefaultPoint3DFor(key) : point;
  }

  @NotNull
  public IPoint2D getPoint2DVar(@NotNull String key, @NotNull IPoint2D defaultValue) {
	IPoint2D point = getPoint2DVarCanonized(key);
	return point == null ? defaultValue : point;
  }

  /**
   * Canonizes the key first, so any case and an optional "$" are accepted.
   */
  public boolean isDefinedVariable(String key) {
	return variableMap.containsKey(canonize(key));
  }

  @Nullable
  public String getACADVER() {
	return getStringVarCanonized("$ACADVER");
  }

  public short getATTMODE() {
	return getShortVarCanonized("$ATTMODE", 1);
  }

  @Nullable
  public String getDWGCODEPAGE() {
	return getStringVarCanonized("$DWGCODEPAGE");
  }

  /*
  Von der Zeichnung benutzter maximaler Zeichnungsbereich (in WCS)
  (3D Punkt)
   */
  public IPoint3D getEXTMAX() {
	// Null when the variable is missing or not a point group.
	return getPoint3DVarCanonized("$EXTMAX");
  }

  /*
  Von der Zeichnung benutzter minimaler Zeichnungsbereich (in WCS)
  (3D Punkt)
   */
  public IPoint3D getEXTMIN() {
	return getPoint3DVarCanonized("$EXTMIN");
  }

  /*
  Maximaler, f. Zeichnung benutzter, Koordinatenbereich im Paper Space (in WCS)
  (3D Punkt)
   */
  public IPoint3D getPEXTMAX() {
	return getPoint3DVarCanonized("$PEXTMAX");
  }

  /*
  Minimaler, f. Zeichnung benutzter, Koordinatenbereich im Paper Space (in WCS)
  (3D Punkt)
   */
  public IPoint3D getPEXTMIN() {
	return getPoint3DVarCanonized("$PEXTMIN");
  }

  /*
  Füllmodus (ob gefüllte oder durchsichtige Flächen gezeichnet werden)
  mögliche Werte: 1 (gefüllt), 0 (durchsichtig)
   */
  public boolean getFILLMODE() {
	// A missing value counts as 1; any non-zero value gives true.
	return getShortVarCanonized("$FILLMODE", 1) != 0;
  }

  /*
  Einfügebasis in Koordinaten des Zeichnungsmodells
   */
  public IPoint3D getINSBASE() {
	return getPoint3DVarCanonized("$INSBASE");
  }

  public IPoint3D getPINSBASE() {
	return getPoint3DVarCanonized("$PINSBASE");
  }

  /*
  Einfügebasis in Koordinaten des Zeichnungsmodells
 */
  @NotNull
  public IPoint3D getModelInsertionBase() {
	// Falls back to the origin when $INSBASE is missing.
	return getPoint3DVar("$INSBASE", IPoint3D.ZERO);
  }

  public void setModelInsertionBase(@NotNull IPoint3D value) {
	setVariable("$INSBASE", new DxfPoint3DGroup((short) 10, value));
  }

  @NotNull
  public IPoint3D getPaperInsertionBase() {
	return getPoint3DVar("$PINSBASE", IPoint3D.ZERO);
  }

  public void setPaperInsertionBase(@NotNull IPoint3D value) {
	setVariable("$PINSBASE", new DxfPoint3DGroup((short) 10, value));
  }

  /*
  Default-Darstellung für Punkte
   */
  @Deprecated
  public short getPDMODE() {
	return getShortVarCanonized("$PDMODE", 0);
  }

  /*
  Default-Größe der Darstellung von Punkten
   */
  @Deprecated
  public double getPDSIZE() {
	return getFloatVarCanonized("$PDSIZE", 0.);
  }

  /*
  Skalierungsfaktor für Linientypen
   */
  public double getLTSCALE() {
	return getFloatVarCanonized("$LTSCALE", 1.);
  }

  /*
  Mach die Flächenränder sichtbar (für nachfolgende B-spline Flächen)
  mögliche Werte: 1 (sichtbar), 0 (nicht sichtbar)
   */
  public boolean getSPLFRAME() {
	return getBooleanVar("$SPLFRAME", false);
  }

  /*
  Steuert die Objektsortierung für diese Zeichnung
  Ohne gesetzten Wert wird nach allen Kriterien sortiert.
   */
  @NotNull
  public EnumBitMask<EntitySortingFlags> getEntitySortingFlags() {
	// Stored as an int8 group. -1 marks a missing or mistyped value and means sort by all
	// criteria; a stored -1 reads the same way.
	short flags = getByteVarCanonized("$SORTENTS", -1);
	if (flags == -1) {
	  return EntitySortingFlags.SORTING_ALL;
	}
	return EntitySortingFlags.fromInternal(flags);
  }

  public void setEntitySortingFlags(@NotNull EnumBitMask<EntitySortingFlags> flags) {
	// Only the low 32 bits of the mask are kept, then cast to short.
	setVariable("$SORTENTS", new DxfInt8Group((short) 280, (short) flags.getBitMask().low32()));
  }

  /*
  Schaltet zwischen Modell- und Papersbereich um.
  mögliche Werte: 1 (Modell), 0 (Paper)
   */
  public boolean getTILEMODE() {
	// True only for a stored 0. A missing value reads as 1 and so gives false.
	return getShortVarCanonized("$TILEMODE", 1) == 0;
  }

  /*
   * Default line weight for models
   */
  public short getDefaultLineWeight() {
	return getShortVarCanonized("$CELWEIGHT", 0);
  }

  public void setDefaultLineWeight(short lineWeight) {
	// A disallowed weight is only logged and is still stored under group code 370.
	if (!LineWeight.isAllowedValue(lineWeight)) {
	  Debug.warn("Not allowed line weight enum value: %0", lineWeight);
	}
	setVariable("$CELWEIGHT", new DxfInt16Group((short) 370, lineWeight));
  }

}
