/*
 * Base for drawing entities that holds the properties every entity shares: layer, linetype,
 * colour, transparency, line weight, elevation, thickness, extrusion, material, plot style, shadow
 * mode and raw proxy graphics. While a drawing is read, the on* callbacks fill these fields from
 * group codes. Handle references are stored later by resolver objects, and onEnd normalizes the
 * extrusion. writeEntityCore writes the same groups back, each gated by the target version.
 * Copying between documents goes through copyFrom and newCopyIn, with listener classes that write
 * resolved references into the package-private fields. onActivate and onDeactivate handle layer
 * and linetype reference counts and table listeners.
 */
package de.torrino.ac.database;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

import unnamed.Coord;
import unnamed.BoundingBox;
import unnamed.Vector3;
import unnamed.Vec3;
import unnamed.EnumFlags;
import unnamed.Transforms;
import unnamed.Transform3D;
import unnamed.Point32;
import unnamed.SuspendablePropertyChangeSupport;
import unnamed.Settings;
import unnamed.BoundingBoxImpl;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.GroupValue;
import unnamed.ProxyReader;
import unnamed.ReadContext;

/**
 * Base class for all autoCAD drawing elements.
 */
public abstract class AcadEntity<T extends AcadEntity<T>> extends DbObject<T> implements DrawingEntity, ColorSource {

  /**
   * Read once, when the class loads, from the setting "proxy.show.content" (default false); it
   * decides whether collect decodes proxy graphics into text or shows them as a hex string.
   */
  private static final boolean showProxyContent = Settings.getBoolean("proxy.show.content", false);

  // Data
  /*package*/ LayerRecord layer;
  /*package*/ LinetypeTableRecord lineType;
  /**
   * Read from group 38 or set by setElevationIfUnlocked; getTransform reads it through
   * getElevationValue, which subclasses can override.
   */
  protected double elevation;
  private double thickness;
  /**
   * Linetype scale from group 48; 1.0 is the value that collect and the writer leave out.
   */
  private double ltScale = 1.0;
  private boolean invisible = false;
  /**
   * 0x0100 (256) also comes from getDefaultColorIndex, so an untouched index is not written as
   * group 62.
   */
  protected short colorIndex = 0x0100;
  /**
   * -1 is the default the writer compares against for group 370, so it is omitted until changed.
   */
  private short lineWeight = -1;
  /**
   * 0x80000000 marks "no true colour": collect shows group 420 only for other values, and the
   * writer skips it.
   */
  private int trueColor = 0x80000000;
  /**
   * The top byte selects the kind: 0 is shown as by block, 0x02 means the low byte holds the
   * value, and anything else is shown as by layer. The default 0x01000000 therefore reads as by
   * layer and is not written.
   */
  private int transparency = 0x01000000;
  private String layoutTabName;
  /**
   * null means no shadow setting, so group 284 is neither written nor shown.
   */
  private ShadowMode shadowMode;
  private boolean paperSpace;
  /**
   * Extrusion from groups 210/220/230, normalized by onEnd and setUpwardDir; world up is not
   * written.
   */
  private Vec3 upwardDir = Vec3.UNIT_Z;
  private String colorName;
  /*package*/ Material material;
  /*package*/ Handle plotStyle;
  /**
   * Raw proxy bytes written as group 310, preceded by their length as group 92 or 160.
   */
  private byte[] proxyGraphics;

  /**
   * This flag is set once the elevation was given explicitly.
   * After it has been set, {@link #setElevationIfUnlocked(double)}
   * no longer modifies the elevation.
   */
  private boolean elevationLocked;

  /**
   * The block containing this entity, if any.
   */
  private Block block;

  /**
   * Both references are non-null before any group code is read; copyFrom passes these defaults as
   * fallbacks.
   */
  protected AcadEntity(Document document) {
    super(document);
    lineType = document.getByLayerLinetype();
    layer = document.getDefaultLayer();
  }

  @Override
  protected void copyFrom(DbObject<?> from, CopyContext context) {
    super.copyFrom(from, context);
    AcadEntity ae = (AcadEntity) from;
    // The field set by the constructor is passed as the fallback. LayerRefListener writes the
    // record delivered by the copy context into the package-private field; the linetype and
    // material listeners below work the same way.
    layer = ae.layer.resolveOrDefault(layer, context, CreateMode.SharedCreate, new LayerRefListener(this));
    lineType = ae.lineType.resolveOrDefault(lineType, context, CreateMode.SharedCreate, new LineTypeRefListener(this));
    elevation = ae.elevation;
    thickness = ae.thickness;
    ltScale = ae.ltScale;
    invisible = ae.invisible;
    colorIndex = ae.colorIndex;
    paperSpace = ae.paperSpace;
    upwardDir = ae.upwardDir;
    // Copying the lock keeps a later setElevationIfUnlocked from overriding an elevation the
    // source had set explicitly.
    elevationLocked = ae.elevationLocked;
    lineWeight = ae.lineWeight;

    trueColor = ae.trueColor;
    colorName = ae.colorName;
    transparency = ae.transparency;
    material = resolveCopyOf(ae.material, context, CreateMode.SharedCreate, new MaterialRefListener(this));
    layoutTabName = ae.layoutTabName;
    // plotStyle is not assigned here: PlotStyleChangeListener stores the handle the context
    // reports for the copied plot style. Without a source plot style the field keeps its previous
    // value.
    if (ae.plotStyle != null) {
      context.copyObject(ae.plotStyle, CreateMode.SharedCreate, new PlotStyleChangeListener(this));
    }
    shadowMode = ae.shadowMode;
    proxyGraphics = copyBytes(ae.proxyGraphics);
  }

  /**
   * Creates a copy of this entity in the given document.
   *
   * @param document the document
   * @return the copy, or <code>null</code> if this entity type
   * does not support such copies.
   */
  public T create(Document document) {
    // Subclasses that support copies override this; newObject delegates here.
    return null;
  }

  /* package */void setBlock(Block block) {
    this.block = block;
  }

  public Block getBlock() {
    return block;
  }

  @Override
  public boolean isEntity() {
    return true;
  }

  @Override
  public EnumFlags<ProxyCapability> getSupportedTypes() {
    return ProxyCapability.ALL_FLAGS;
  }

  protected void setCodeValue(Vector3 v, int code, double val) {
    // Maps a coordinate group code to an axis; a Z value counts as an explicit elevation and locks
    // it, just like group 38.
    Coord axis = Coords.axisOf(code);
    if (axis == Coord.Z) {
      elevationLocked = true;
    }
    v.setCoordinate(axis, val);
  }
  /**
   * Sets a value with a double value.
   *
   * @param code  the code
   * @param value the value
   * @return <code>true</code> if the code/value was resolved
   */
  @Override
  public boolean onDouble(short code, double value, ReadContext context) {
    switch (code) {
      case 38:
        // Locking makes the explicit group 38 win over later setElevationIfUnlocked calls.
        elevationLocked = true;
        elevation = value;
        return true;
      case 39:
        thickness = value;
        return true;
      case 48:
        ltScale = value;
        return true;
      case 210:
      case 220:
      case 230:
        // Each of the three codes sets one component; the vector is normalized only in onEnd,
        // after all three have been read.
        upwardDir = Coords.withVector3DCoordinate(upwardDir, code, value);
        return true;
      default:
        return super.onDouble(code, value, context);
    }
  }

  /**
   * Sets a value with a short value.
   *
   * @param code  the code
   * @param value the value
   * @return <code>true</code> if the code/value was resolved
   */
  @Override
  public boolean onShort(short code, short value, ReadContext context) {
    switch (code) {
      case 60:
        // Any nonzero value sets the flag, here and for group 67.
        invisible = value != 0;
        return true;
      case 62:
        colorIndex = value;
        return true;
      case 67:
        paperSpace = value != 0;
        return true;
      case 284:
        // fromCode gets CastsAndReceivesShadows as its fallback value.
        shadowMode = ShadowMode.fromCode(value, ShadowMode.CastsAndReceivesShadows);
        return true;
      case 370:
        lineWeight = value;
        return true;
      default:
        return super.onShort(code, value, context);
    }
  }

  /**
   * Sets a value with a String value.
   *
   * @param code  the code
   * @param value the value
   * @return <code>true</code> if the code/value was resolved
   */
  @Override
  public boolean onString(short code, String value, ReadContext context) {
    switch (code) {
      case 6: // Line type
        // Names are trimmed before lookup, as for the layer name below.
        lineType = getDocument().findLinetypeByName(value.trim());
        return true;
      case 8: // Layer
        String layerName = value.trim();
        layer = context.getDocument().findLayerEntry(layerName);
        return true;
      case 347: {
        // A zero handle means no material, so nothing is awaited and the field keeps its value.
        // Otherwise MaterialResolver assigns the material once the reader reaches the object with
        // that handle.
        Long h = Handle.parse(value);
        if (h.longValue() != 0L) {
          context.awaitObject(h, new MaterialResolver(this));
        }
        return true;
      }
      case 390: {
        // Same scheme as group 347, but PlotStyleResolver stores the handle itself.
        Long h = Handle.parse(value);
        if (h.longValue() != 0L) {
          context.awaitObject(h, new PlotStyleResolver(this));
        }
        return true;
      }
      case 410:
        layoutTabName = value;
        return true;
      case 430:
        colorName = value;
        return true;
      default:
        return super.onString(code, value, context);
    }
  }

  /**
   * Sets a value with an int value.
   *
   * @param code  the code
   * @param value the value
   * @return <code>true</code> if the code/value was resolved
   */
  @Override
  public boolean onInt(short code, int value, ReadContext context) {
    switch (code) {
      case 92:
        // Group 92 counts as the proxy graphics size only inside the AcDbEntity subclass section;
        // elsewhere the superclass handles it.
        if ("AcDbEntity".equals(context.getSectionName())) {
          if (value < 0) {
            Debug.warn("Proxy graphics too large: %0", value);
          } else {
            // Registers a ByteArrayUpdater of the announced size under "BINARY_310", the code of
            // the binary chunks that follow. A negative size only logs a warning, and the group
            // still counts as handled.
            context.defer(this, "BINARY_310", new ByteArrayUpdater(this, value));
          }
          return true;
        }
        break;
      case 420:
        trueColor = value;
        return true;
      case 440:
        transparency = value;
        return true;
    }
    return super.onInt(code, value, context);
  }


  /**
   * Sets a value with a long value.
   *
   * @param code  the code
   * @param value the value
   * @return <code>true</code> if the code/value was resolved
   */
  @Override
  public boolean onLong(short code, long value, ReadContext context) {
    switch (code) {
      case 160:
        if ("AcDbEntity".equals(context.getSectionName())) {
          // The range check keeps the cast to int lossless: 3000000000 exceeds Integer.MAX_VALUE
          // and only logs a warning.
          if (value >= 0 && value <= Integer.MAX_VALUE) {
            context.defer(this, "BINARY_310", new ByteArrayUpdater(this, (int) value));
          } else {
            Debug.warn("Proxy graphics too large: %0", value);
          }
          return true;
        }
        break;
    }
    return super.onLong(code, value, context);
  }

  @Override
  public boolean onEnd(ReadContext context) {
    // A read extrusion of (0, 0, 2) has length 2 and becomes (0, 0, 1). A zero vector cannot be
    // normalized, so false is returned without calling the superclass.
    double len = upwardDir.length();
    if (len != 1.0) {
      if (len == 0.0) {
        return false;
      }
      upwardDir = upwardDir.multiply(1 / len);
    }
    // When isExtrusionFlipped returns true, the type name is reported to the document as unknown;
    // the base class always returns false.
    if (isExtrusionFlipped()) {
      context.getDocument().reportUnknownEntity(getTypeName());
    }
    return super.onEnd(context);
  }

  /**
   * @return This entity's elevation
   */
  public double getElevationValue() {
    return elevation;
  }

  /**
   * @return This entity's transform.
   * This is <code>null</code> if the transform would be identity,
   * e.g. for elevation 0 and extrusion 0/0/1
   */
  public final Transform3D getTransform() {
    // Returns null only for world up with elevation 0; an extrusion of (0, 0, 1) with elevation 5
    // still gets a transform.
    double elev = getElevationValue();
    if (isWorldUp() && elev == 0.0) {
      return null;
    } else {
      return createTransform(upwardDir, elev);
    }
  }


  /**
   * Creates a transform for the specified extrusion at elevation zero.
   * @param extrusion the extrusion
   * @return the transform
   */
  public static Transform3D zeroElevationTransform(Vec3 extrusion) {
    return createTransform(extrusion, 0.0);
  }

  /**
   * Creates a transform for the given extrusion and elevation.
   * <p>Also see {@link #createPlaneTransform(Vec3, double)}</p>
   *
   * @param extrusion the extrusion
   * @param elevation the elevation
   * @return the transform
   */
  public static Transform3D createTransform(Vec3 extrusion, double elevation) {
    return Transforms.axisAngleRotation(extrusion, elevation);
  }

  /**
   * Creates a plane transform for the given extrusion and offset.
   * <p>Also see {@link #createTransform(Vec3, double)}</p>
   *
   * @param extrusion the extrusion
   * @param offset    the offset
   * @return the transform
   */
  public static Transform3D createPlaneTransform(Vec3 extrusion, double offset) {
    return Transforms.axisAngleSkew(extrusion, offset);
  }

  public Transform3D getTransformOrIdentity() {
    Transform3D transform = getTransform();
    if (transform == null) {
      transform = Transform3D.IDENTITY;
    }
    return transform;
  }

  public Transform3D applyTransform(Transform3D t3d) {
    Transform3D base = getTransform();
    // With no own transform, t3d is returned unchanged; otherwise the two are combined as
    // t3d.multiply(base).
    return base == null ? t3d : t3d.multiply(base);
  }

  public final String getLayerName() {
    return layer.getName();
  }

  public final LayerRecord getLayer() {
    return layer;
  }

  public final LinetypeTableRecord getLineType() {
    return lineType;
  }

  /**
   * @return This entity's elevation
   */
  public double getElevation() {
    return elevation;
  }

  /**
   * @return This entity's thickness
   */
  public final double getThickness() {
    return thickness;
  }

  public final double getLtScale() {
    return ltScale;
  }

  public final boolean isInvisible() {
    return invisible;
  }

  @Override
  public short getColorIndex() {
    return colorIndex;
  }

  @Override
  public int getTrueColor() {
    return trueColor;
  }

  @Override
  public void setTrueColor(int trueColor) {
    // The event fires only when the Colour from Colour.of changes, not merely the raw field; the
    // old colour has to be taken before the assignment. The other colour setters work the same
    // way.
    if (trueColor != this.trueColor) {
      final Colour oldColor = getColor();
      this.trueColor = trueColor;
      final Colour newColor = getColor();
      if (!newColor.equals(oldColor)) {
        firePropertyChange("ac.color", oldColor, newColor);
      }
    }
  }

  @Override
  public String getColorName() {
    return colorName;
  }

  @Override
  public void setColorName(String colorName) {
    // Null-aware comparison: null and a non-null name differ, and two nulls are equal.
    if (colorName == null ? this.colorName != null : !colorName.equals(this.colorName)) {
      final Colour oldColor = getColor();
      this.colorName = colorName;
      final Colour newColor = getColor();
      if (!newColor.equals(oldColor)) {
        firePropertyChange("ac.color", oldColor, newColor);
      }
    }
  }

  public Colour getColor() {
    return Colour.of(this);
  }

  /**
   * Same as {@link #getColor()} in this implementation.
   *
   * @return the color value
   */
  public Colour getResolvedColor() {
    return getColor();
  }

  public void setColor(Colour c) {
    final Colour oldColor = getColor();
    if (!c.equals(oldColor)) {
      // Events are suspended while Colour.applyTo updates the separate colour fields, so listeners
      // get one "ac.color" event with the old and the requested colour. The finally block
      // re-enables events even if applying fails.
      SuspendablePropertyChangeSupport sup = getPropertyChangeSupport();
      sup.disable();
      try {
        Colour.applyTo(this, c);
      } finally {
        sup.enable();
      }
      sup.firePropertyChange("ac.color", oldColor, c);
    }
  }

  @Override
  public int getTransparency() {
    return transparency;
  }

  @Override
  public void setTransparency(int transparency) {
    if (transparency != this.transparency) {
      final Colour oldColor = getColor();
      this.transparency = transparency;
      final Colour newColor = getColor();
      if (!newColor.equals(oldColor)) {
        firePropertyChange("ac.color", oldColor, newColor);
      }
    }
  }

  public Material getMaterial() {
    return material;
  }

  public void setMaterial(Material material) {
    // Compares by identity, so an equal but distinct Material still fires "MATERIAL".
    if (material != this.material) {
      Material oldMaterial = this.material;
      this.material = material;
      firePropertyChange("MATERIAL", oldMaterial, material);
    }
  }

  public Handle getPlotStyle() {
    return plotStyle;
  }

  public void setPlotStyle(Handle plotStyle) {
    this.plotStyle = plotStyle;
  }

  public ShadowMode getShadowMode() {
    return shadowMode;
  }

  public void setShadowMode(ShadowMode shadowMode) {
    this.shadowMode = shadowMode;
  }

  public boolean isPaperSpace() {
    return paperSpace;
  }

  public final Vec3 getUpwardDir() {
    return upwardDir;
  }

  public final boolean isWorldUp() {
    // Only the direction counts: X and Y must be zero and Z positive, so (0, 0, -1) is not world
    // up and gets written and shown.
    return (upwardDir.getX() == 0.0) && (upwardDir.getY() == 0.0) && (upwardDir.getZ() > 0.0);
  }

  /**
   * Lets the given entity types object handle this entity.
   *
   * @param entityTrackers the entity types object
   * @param printer        the additional argument passed along
   * @param <S>            the argument type
   */
  public <S> void accept(EntityTypes<S> entityTrackers, S printer) {
    entityTrackers.visit(this, printer);
  }

  /**
   * Renders this entity with the given visitor.
   *
   * @param painter the visitor
   */
  public abstract void render(EntityVisitor painter);

  public EntityHost getPickInfo() {
    return null;
  }

  /**
   * Returns the type name of this entity.
   *
   * @return the type name
   */
  public abstract String getTypeName();

  @Override
  public String getDescription2() {
    return getTypeName();
  }

  /**
   * Lets subclasses mark the elevation as explicit after setting it from their own group codes.
   */
  protected void lockElevation() {
    this.elevationLocked = true;
  }

  void setElevationIfUnlocked(double elevation) {
    // Ignored once group 38, a Z value through setCodeValue, lockElevation or copyFrom has locked
    // the elevation.
    if (!elevationLocked) {
      this.elevation = elevation;
    }
  }

  @Override
  public void collect(Collection<Node> c) {
    super.collect(c);
    // Each entry carries the group codes it stems from, matching the codes handled by the on*
    // methods.
    c.add(ValueEntry.create("infLayer", getLayerName(), getLayer(), 8));
    c.add(ValueEntry.create("infLineType", lineType.getEntryName(), lineType, 6));
    c.add(ValueEntry.create("infColor", Colour.indexed(colorIndex), new int[]{62}));
    // Elevation and thickness are listed only when nonzero.
    if (elevation != 0) {
      c.add(ValueEntry.create("infElevation", elevation, new int[]{38}));
    }
    if (thickness != 0) {
      c.add(ValueEntry.create("infThickness", thickness, new int[]{39}));
    }
    c.add(ValueEntry.create("infTile", I18n.getString(paperSpace ? "valPaperSpace" : "valModelSpace"), new int[]{67}));
    if (getDocument().isNewFormat()) {
      c.add(ValueEntry.create("infVisibilityFlag", I18n.getString(invisible ? "valInvisible" : "valVisible"), new int[]{0x3c}));
      if (ltScale != 1.0) {
        c.add(ValueEntry.create("infLtScale", ltScale, new int[]{48}));
      }
      if (layoutTabName != null) {
        c.add(ValueEntry.create("infLayoutTabName", layoutTabName, new int[]{410}));
      }
      c.add(ValueEntry.create("infLineWeight", LineWeights.formatWeight(lineWeight), new int[]{0x172}));
    }
    if (getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_TRUE_COLOR)) {
      if (trueColor != 0x80000000) {
        c.add(ValueEntry.create("infTrueColor", new Color(trueColor), new int[]{420}));
      }
      if (colorName != null) {
        ObjectsSection refs = getDocument().getObjects();
        // The named colour is listed only when the document has an objects section; the entry
        // links to the DbColor found under that name.
        if (refs != null) {
          DbColor colorRef = refs.getColor(colorName);
          c.add(ValueEntry.create("infNamedColor", colorName, colorRef, 430));
        }
      }
      String transp;
      // Example: 0x0200007F has top byte 0x02 and shows "127", while 0x00000000 shows as by block.
      switch (transparency & 0xff000000) {
        case 0:
          transp = I18n.getString("valTransparencyByBlock");
          break;
        case 0x02000000:
          transp = Integer.toString(transparency & 0x000000ff);
          break;
        default:
          transp = I18n.getString("valTransparencyByLayer");
      }
      c.add(ValueEntry.create("infTransparency", transp, new int[]{440}));
      if (getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_MATERIALS)) {
        if (material != null) {
          c.add(ValueEntry.create("infMaterial", material.getName(), 347));
        }
        if (plotStyle != null) {
          c.add(ValueEntry.create("infPlotStyle", plotStyle, 390));
        }
        if (shadowMode != null) {
          String shadowMode;
          // Each known ShadowMode maps to a text key; any other constant is shown as ignoring
          // shadows.
          switch (this.shadowMode) {
            case CastsAndReceivesShadows:
              shadowMode = "valShadowCastAndReceive";
              break;
            case CastsShadows:
              shadowMode = "valShadowCast";
              break;
            case ReceivesShadows:
              shadowMode = "valShadowReceive";
              break;
            default:
              shadowMode = "valShadowIgnore";
          }
          c.add(ValueEntry.create("infShadowMode", I18n.getString(shadowMode), new int[]{284}));
        }
      }
    }
    if (!isWorldUp()) {
      c.add(ValueEntry.create("infUpwardDir", upwardDir, 210));
    }
    if (proxyGraphics != null) {
      if (showProxyContent) {
        try {
          // The decoded text is printed into a UTF-8 buffer, and empty proxy graphics produce no
          // entry. Any Throwable is logged and only this entry is dropped.
          ProxyReader pg = getProxyGraphics();
          if (pg != null && !pg.isEmpty()) {
            // proxy graphics available and not empty
            // -> print
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (final PrintStream ps = new PrintStream(bos, false, "utf-8")) {
              pg.print(ps);
            }
            // The size code matches the one written: 160 (0xa0) for targets with large proxy
            // sizes, else 92 (0x5c), with 310 for the data.
            c.add(ValueEntry.create("infProxyGraphics", new String(bos.toByteArray(), "utf-8"),
                new int[]{getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_LARGE_PROXY_SIZE) ? 0xa0 : 0x5c, 310}));
          }
        } catch (Throwable e) {
          Debug.error(e);
        }
      } else {
        c.add(ValueEntry.create("infProxyGraphics", Settings.toHexString(proxyGraphics),
            new int[]{getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_LARGE_PROXY_SIZE) ? 0xa0 : 0x5c, 310}));
      }
    }
  }

  @Override
  public void addChangeListener(ChangeListener cl) {
    // no-op
  }

  protected void writeEntityWithHandles(CountingWriter w, String typeName, List<GroupValue> unwrittenHandles) {
    // The extra groups are written only for R13 and later targets.
    writeEntityCore(w, typeName, false, unwrittenHandles);
  }

  protected void writeNamedEntity(CountingWriter w, boolean isAbstract) {
    // Uses the subclass marker as the type name; isAbstract adds groups 38 and 39 at the end.
    final String name = getSubclassMarker();
    assert name != null;
    writeEntityCore(w, name, isAbstract, null);
  }

  protected void writeEntityAs(CountingWriter w, String typeName) {
    writeEntityCore(w, typeName, false, null);
  }

  /**
   * Writes a DXF entity
   *
   * @param w the writer
   * @param typeName the entity type name
   * @param isAbstract <code>true</code> if elevation and thickness are written as well,
   * <code>false</code> otherwise
   * @param unwrittenHandles additional values to write, may be <code>null</code>
   */
  protected void writeEntityCore(CountingWriter w, String typeName, boolean isAbstract, List<GroupValue> unwrittenHandles) {
    // Only for R13 and later targets are the AcDbEntity marker, groups 48 and 60, proxy graphics,
    // unwrittenHandles and the closing type marker written.
    boolean absentHandles = w.getTarget().isR13OrLater();
    writeHeader(w);
    if (absentHandles) {
      writeSubclassMarker(w, "AcDbEntity");
    }
    // The *IfChanged writers skip values equal to the given default, so a model-space entity
    // writes no group 67.
    w.writeBooleanIfChanged(67, isPaperSpace(), false);
    if (w.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_LAYOUT_TABS)) {
      w.writeStringIfChanged(410, layoutTabName, null);
    }
    w.addString(8, getLayerName());
    w.writeStringIfChanged(6, lineType.getEntryName(), "ByLayer");
    if (w.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_MATERIALS)) {
      w.writeEntityRefOptional(347, material, false);
    }
    // The default comes from getDefaultColorIndex, which subclasses can override.
    w.writeIntIfChanged(62, getColorIndex(), getDefaultColorIndex());
    if (w.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_LAYOUT_TABS)) {
      w.writeIntIfChanged(0x172, lineWeight, -1);
    }
    if (absentHandles) {
      w.writeDoubleIfChanged(48, getLtScale(), 1.0);
      w.writeBooleanIfChanged(60, isInvisible(), false);
      if (proxyGraphics != null) {
        // The size comes before the data, as a long group 160 or an int group 92, matching onLong
        // and onInt.
        if (w.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_LARGE_PROXY_SIZE)) {
          w.addLong(0xa0, (long) proxyGraphics.length);
        } else {
          w.addInt(92, proxyGraphics.length);
        }
        w.addBytes(310, proxyGraphics);
      }
      if (unwrittenHandles != null) {
        for (GroupValue gv : unwrittenHandles) {
          gv.writeTo(w);
        }
      }
    }
    if (w.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_TRUE_COLOR)) {
      w.writeUnsignedIfChanged(420, getTrueColor(), 0x80000000);
      w.writeStringIfChanged(430, getColorName(), null);
      w.writeUnsignedIfChanged(440, transparency, 0x01000000);
    }
    if (w.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.WITH_MATERIALS)) {
      w.writeReferenceIfChanged(390, plotStyle, null);
      if (shadowMode != null) {
        // The shadow mode is written as the enum's ordinal.
        w.addShort(284, shadowMode.ordinal());
      }
    }
    if (absentHandles) {
      // The concrete type's marker follows all AcDbEntity groups, so elevation and thickness come
      // after it.
      writeSubclassMarker(w, typeName);
    }
    if (isAbstract) {
      w.writeDoubleIfChanged(38, getElevation(), 0.0);
      w.writeDoubleIfChanged(39, getThickness(), 0.0);
    }
  }

  protected short getDefaultColorIndex() {
    return 0x100;
  }


  protected void writeUpwardDir(CountingWriter w) {
    // Only an extrusion that is not world up is written, as a 210 point.
    if (!isWorldUp()) {
      w.writePoint3d(210, getUpwardDir());
    }
  }


  @Override
  public void setColorIndex(short colorIndex) {
    if (colorIndex < 0 && colorIndex > 0x100) {
      throw new IllegalArgumentException("Unallowed color index " + colorIndex);
    }
    if (colorIndex != this.colorIndex) {
      final Colour oldColor = getColor();
      this.colorIndex = colorIndex;
      final Colour newColor = getColor();
      if (!newColor.equals(oldColor)) {
        firePropertyChange("ac.color", oldColor, newColor);
      }
    }
  }

  /**
   * Sets a new layer for this entity.
   *
   * @param layer the new layer
   */
  public void setLayer(LayerRecord layer) {
    if (layer != this.layer) {
      LayerRecord oldLayer = this.layer;
      // The old record is detached before the switch, and the new one is attached after the event
      // fires.
      if (oldLayer != null) {
        detach(oldLayer);
      }
      this.layer = layer;
      firePropertyChange("AC.LAYER", oldLayer, layer);
      attach(layer);
    }
  }

  /**
   * Sets a new line type for this entity.
   *
   * @param lineType the new line type
   */
  @Override
  public void setLineType(LinetypeTableRecord lineType) {
    if (lineType != this.lineType) {
      LinetypeTableRecord oldLineType = this.lineType;
      if (oldLineType != null) {
        detach(oldLineType);
      }
      this.lineType = lineType;
      firePropertyChange("AC.LTYPE", oldLineType, lineType);
      attach(lineType);
    }
  }

  /**
   * Sets a new elevation for this entity.
   *
   * @param elevation the new elevation
   */
  public void setElevation(double elevation) {
    if (elevation != this.elevation) {
      double oldElevation = this.elevation;
      this.elevation = elevation;
      firePropertyChange("ac.entity.elevation", oldElevation, elevation);
    }
  }

  /**
   * Sets a new thickness for this entity.
   *
   * @param thickness the new thickness
   */
  public void setThickness(double thickness) {
    if (thickness != this.thickness) {
      double oldThickness = this.thickness;
      this.thickness = thickness;
      firePropertyChange("ac.entity.thickness", oldThickness, thickness);
    }
  }

  /**
   * Sets a new Linetype scale value for this entity.
   *
   * @param ltScale the new Linetype scale value
   */
  public void setLtScale(double ltScale) {
    if (ltScale != this.ltScale) {
      double oldLtScale = this.ltScale;
      this.ltScale = ltScale;
      firePropertyChange("ac.entity.ltscale", oldLtScale, ltScale);
    }
  }

  /**
   * Sets the invisible value.
   *
   * @param invisible <code>true</code> if this entity is invisible
   */
  public void setInvisible(boolean invisible) {
    if (invisible != this.invisible) {
      this.invisible = invisible;
      // The property is named for visibility, so the values are negated: hiding sends old true and
      // new false.
      firePropertyChange("ac.entity.visible", invisible, !invisible);
    }
  }

  /**
   * Sets the paper space flag.
   *
   * @param paperSpace <code>true</code> if this element was created in paper space
   */
  public void setPaperSpace(boolean paperSpace) {
    if (paperSpace != this.paperSpace) {
      this.paperSpace = paperSpace;
      firePropertyChange("ac.entity.tile", !paperSpace, paperSpace);
    }
  }

  /**
   * Sets the extrusion (upward direction).
   *
   * @param extrusion the extrusion.
   */
  public void setUpwardDir(Vec3 extrusion) {
    Point32 dir;
    // A null or zero-length extrusion resets to world up; others are normalized, so (0, 3, 0)
    // becomes (0, 1, 0). The event fires only if the result differs.
    if ((extrusion == null) || (extrusion.length() == 0)) {
      dir = new Point32(Vec3.UNIT_Z);
    } else {
      dir = new Point32(extrusion);
      dir.normalize();
    }
    if (!dir.equals(upwardDir)) {
      Vec3 old = upwardDir;
      this.upwardDir = dir;
      firePropertyChange("ac.entity.upward", old, dir);
    }
  }


  public ProxyReader getProxyGraphics() {
    // Each call creates a new ProxyReader over the stored array, or returns null when there are no
    // proxy graphics.
    return (proxyGraphics == null) ? null : new ProxyReader(this, proxyGraphics);
  }


  public void setProxyGraphics(byte[] proxyGraphics) {
    this.proxyGraphics = proxyGraphics;
  }


  public void drawTo(BoundingBox zoomTracker, Transform3D transform) {
    // External references are handled with ReferenceLoadMode.Ignore, as in
    // createMeshWithTransform.
    drawWithMode(zoomTracker, transform, ReferenceLoadMode.Ignore);
  }

  public abstract void drawWithMode(BoundingBox zoomTracker, Transform3D transform, ReferenceLoadMode xrefMode);

  public BoundingBoxImpl createMesh() {
    return createMeshWithTransform(Transform3D.IDENTITY);
  }

  public BoundingBoxImpl createMeshWithTransform(Transform3D transform) {
    return createMeshWithMode(transform, ReferenceLoadMode.Ignore);
  }

  public BoundingBoxImpl createMeshWithMode(Transform3D transform, ReferenceLoadMode xrefMode) {
    // The mesh is built by drawing into a fresh BoundingBoxImpl, which serves as the drawing
    // target.
    BoundingBoxImpl mesh = new BoundingBoxImpl();
    drawWithMode(mesh, transform, xrefMode);
    return mesh;
  }

  /**
   * Returns the child entities of this entity.
   *
   * @return the children, or <code>null</code> if this entity
   * has no child structure
   */
  public Collection<AcadEntity<?>> getChildren() {
    return null;
  }

  public EntityGroup<?> createChildrenNode() {
    // No node without children; otherwise each child is added to a group named by getChildNodeName
    // and sized to the child count.
    Collection<AcadEntity<?>> children = getChildren();
    if (children == null) {
      return null;
    }
    EntityGroup container = new DefaultEntityGroup<>(getDocument(), getChildNodeName(), children.size());
    for (AcadEntity<?> k : children) {
      container.add(k);
    }
    return container;
  }

  protected String getChildNodeName() {
    return null;
  }


  /**
   * @return the number of parts of this entity
   */
  public int getPartCount() {
    return 1;
  }

  public EntityType getEntityType() {
    return null;
  }


  /**
   * Checks the line type of this entity against its layer.
   *
   * @return the result of the check
   */
  public boolean isLayerCompatible() {
    return LinetypeTableRecord.isEffectiveByLayerOrBlock(lineType, layer);
  }

  public Transform3D getDefaultTransform() {
    return getTransformOrIdentity();
  }

  public boolean isExtrusionFlipped() {
    return false;
  }

  public short getLineWeight() {
    return lineWeight;
  }

  public void setLineWeight(short weight) {
    // A nonstandard weight is logged as an error but still stored.
    if (!LineWeights.isStandardWeight(weight)) {
      Debug.error("Not allowed line weight enum value: %0", weight);
    }
    if (weight != lineWeight) {
      short old = lineWeight;
      lineWeight = weight;
      firePropertyChange("AC.lineWeight", old, weight);
    }
  }

  public LayerRecord resolveLayer(LayerRecord parentLayer) {
    // The parent layer replaces this entity's layer when that layer is null or isZero() and a
    // parent is given. For example, own isZero layer with parent L gives L, and null with no
    // parent gives the document's default layer.
    LayerRecord result = (this.layer != null && !this.layer.isZero()) || parentLayer == null ? this.layer : parentLayer;
    return result != null ? result : getDocument().getDefaultLayer();
  }

  public LinetypeSource resolveLineType(LayerRecord diminishedLayer, LinetypeSource t2d) {
    return lineType.getEffectiveLinetype().resolve(this.layer.choose(diminishedLayer), t2d);
  }

  public void copyPropertiesFrom(AcadEntity<?> original) {
    // Layer and linetype records belong to one document, so another document is refused with
    // AcRuntimeException; each setter fires its usual event.
    if (original.getDocument() != getDocument()) {
      throw new AcRuntimeException("Cannot set properties from different model!");
    }
    setLayer(original.getLayer());
    setLineType(original.getLineType());
    setLtScale(original.getLtScale());
    setColor(original.getColor());
    setLineWeight(original.getLineWeight());
    setMaterial(original.getMaterial());
    setPlotStyle(original.getPlotStyle());
    setShadowMode(original.getShadowMode());
  }

  @Override
  public String getClassName() {
    return getTypeName();
  }

  @Override
  protected T newCopyIn(CopyContext cc, Document target) {
    // Inside a block, the copy must end up in the copied block and not at the top level of the
    // target document.
    if (block != null) {
      Handle mappedBlock = cc.getObject(block.getHandle());
      Block copy = mappedBlock != null ? (Block) mappedBlock.getObject() : null;
      if (copy == null) {
        // block has not been copied yet -> copy the block,
        // which also copies this element
        block.newCopyIn(cc, target);
        // Copying the block already copied this entity, so its copy is looked up through the
        // handle map instead of cloning again.
        return (T) cc.getObject(getHandle()).getObject();
      } else {
        // block has already been copied -> copy this element
        // and add it to the copied block
        AcadEntity ret = (AcadEntity) cloneFor(cc);
        copy.add(ret);
        return (T) ret;
      }
    }
    // A top-level entity is cloned and added straight to the target document.
    AcadEntity ret = (AcadEntity) cloneFor(cc);
    target.addEntity(ret);
    return (T) ret;
  }

  @Override
  protected void onActivate() {
    super.onActivate();
    Document document = getDocument();
    // Raises reference counts on layer and linetype; onDeactivate checks them with
    // checkReferenceBalance.
    layer.addReference();
    lineType.addReference();
    // Table listeners are registered only for documents read for writing; onDeactivate removes
    // them under the same condition.
    if (document.isReadForWriting()) {
      document.getTables().getLayerTable().addListener(new OwnerListenerA(this));
      document.getTables().getLtypeTable().addListener(new OwnerListenerB(this));
    }
  }

  @Override
  protected void onDeactivate() {
    if (getDocument().isReadForWriting()) {
      Document document = getDocument();
      document.getTables().getLayerTable().removeListenersOf((Object) this);
      document.getTables().getLtypeTable().removeListenersOf((Object) this);
    }
    if (lineType != null) {
      lineType.checkReferenceBalance();
    }
    if (layer != null) {
      layer.checkReferenceBalance();
    }
    super.onDeactivate();
  }

  protected boolean removeFromOwner() {
    if (block != null) {
      // Removes the entity from its block if it has one, else from the document, and returns that
      // removal's result.
      return block.removeEntity(this);
    }
    return getDocument().removeEntity(this);
  }

  @Override
  protected EnumFlags<PrivacyLeakFlags> getDefaultKeys() {
    return super.getDefaultKeys();
  }

  public AcadEntity<?> loadEntity(ReadContext impassionedReader, boolean loadDependent) {
    return this;
  }

  @Override
  public T newObject(Document targetDoc) {
    return create(targetDoc);
  }

}
