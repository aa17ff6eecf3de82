/*
 * Holds one layout's settings: its plot settings, limits, extents, insertion base, UCS origin and
 * axes, flags and tab order, plus references to a paper space block, viewport, named and base UCS
 * and shade plot. Reading arrives as per-code callbacks; codes inside the AcDbPlotSettings section
 * go to the embedded plot settings, the rest fill fields, and handle references not yet loaded are
 * deferred to small handler classes that later assign the package-private reference fields.
 * visitTable writes the same data back in a fixed order, and copyFrom duplicates it through a copy
 * context. The Binding methods derive a center and size from the plot area chosen by the plot
 * type, and most setters fire a property change only when the value really differs.
 */
package de.torrino.ac.database;

import java.util.Collection;
import java.util.Comparator;

import unnamed.AbstractPoint2;
import unnamed.ChangeListener;
import unnamed.Coords2D;
import unnamed.Coords3D;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.PointData;
import unnamed.AwtPoint2D;
import unnamed.Point2;
import unnamed.Point22;
import unnamed.Point3;
import unnamed.Point32;
import unnamed.ReadContext;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.Vector3;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.Angle;
import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Document;

/**
 * A layout object as used for paper space.
 *
 */

@SuppressWarnings({"JavaDoc"})
public class Layout extends NamedObject<Layout> implements Binding
{
  // Every proxy capability flag is permitted for layouts.
  static final EnumFlags<ProxyCapability> ALLOWED_KINDS = ProxyCapability.ALL_FLAGS;
  // Sort order for layout tabs: a layout named exactly Model comes first, the rest follow by
  // ascending tab order.
  public static final Comparator<Layout> ORDER = new LayoutComparator();

  // Receives every group code read inside the AcDbPlotSettings section and is written as its own
  // section before the layout data; not final because copyFrom replaces it with a clone.
  private PlotSettingsData plotSettings;
  // Starts as defaultFlags, which has only CurrentPsLtScale set; group code 70 replaces the whole
  // set rather than merging bits.
  private EnumFlags<LayoutFlags> flags;
  // Sort key for ORDER; kept as a short, so setTabOrder narrows its int argument.
  private short tabOrder;
  // Limits are two-dimensional, defaulting to the box from (0,0) to (12,9); only group codes 10/20
  // and 11/21 set them.
  private final AwtPoint2D minLimits = new AwtPoint2D();
  private final AwtPoint2D maxLimits = new AwtPoint2D(12.0,9.0);
  // The point fields are final and updated in place, so setters and copyFrom overwrite their
  // coordinates instead of swapping objects.
  private final Vector3 insertionBase = new Vector3();
  // When both extent corners stay at the origin, getExtents reports an empty box.
  private final Vector3 minExtent = new Vector3();
  private final Vector3 maxExtent = new Vector3();
  private double elevation;
  private final Vector3 ucsOrigin = new Vector3();
  // The UCS axes default to the unit X and Y directions.
  private final Point32 ucsXAxis = new Point32(Point32.UNIT_X);
  private final Point32 ucsYAxis = new Point32(Point32.UNIT_Y);
  // Read through OrthoType.fromIndex and written as the ordinal, so both depend on the same enum
  // order.
  private OrthoType orthoType;
  // These reference fields are package-private so the handler and setter helper classes can assign
  // them after deferred reading or copying.
  BlockTableRecord paperSpaceBlock;
  DbObject<?> viewport;
  Ucs namedUcs;
  Ucs baseUcs;
  EntityBase<?> shadePlot;

  // Minimal constructor used by newInstanceIn for blank copy targets; it sets no name and no paper
  // space block.
  Layout(Document database)
  {
    super(database);
    plotSettings = new PlotSettingsData(database);
    flags = LayoutFlags.defaultFlags;
    orthoType = OrthoType.None;
  }

  /**
   * Creates an instance of {@code Layout} with the specified layout name and
   * with an optional paper space block reference.
   * @param layoutName the name of the layout
   * @param database the database instance
   * @param paperSpaceBlock the paper space block reference (or {@code null})
   */
  Layout(String layoutName,
                Document database,
                BlockTableRecord paperSpaceBlock)
  {
    super(layoutName, database);
    this.plotSettings = new PlotSettingsData(database);
    this.paperSpaceBlock = paperSpaceBlock;
    // A non-null block is linked back to this layout so each side knows the other.
    if (paperSpaceBlock != null)
      paperSpaceBlock.setLayout(this);
    this.flags = LayoutFlags.defaultFlags;
    this.orthoType = OrthoType.None;
  }

  // Copies every value field from the source layout and remaps each object reference through the
  // copy context.
  @Override
  protected void copyFrom(DbObject<?> l,
                          CopyContext context)
  {
    super.copyFrom(l, context);
    final Layout source = (Layout) l;
    // The plot settings are cloned rather than shared with the source layout.
    this.plotSettings = (PlotSettingsData) source.plotSettings.clone();
    this.flags = source.flags;
    this.tabOrder = source.tabOrder;
    // Points go into this layout's own final instances via set, so no point object is shared with
    // the source.
    this.minLimits.set((AbstractPoint2) source.minLimits);
    this.maxLimits.set((AbstractPoint2) source.maxLimits);
    this.insertionBase.set((PointData) source.insertionBase);
    this.minExtent.set((PointData) source.minExtent);
    this.maxExtent.set((PointData) source.maxExtent);
    this.elevation = source.getElevation();
    this.ucsOrigin.set((PointData) source.ucsOrigin);
    this.ucsXAxis.set((PointData) source.ucsXAxis);
    this.ucsYAxis.set((PointData) source.ucsYAxis);
    this.orthoType = source.orthoType;
    // Each reference is mapped through the context in SharedCreate mode, with a setter helper
    // passed along that can store the mapped object on this layout.
    this.paperSpaceBlock = resolveCopyOf(source.paperSpaceBlock, context, CreateMode.SharedCreate, new PaperSpaceSetter(this));
    // Viewport and shade plot call resolveCopy on the source object itself, so a null source is
    // tested first and yields null.
    this.viewport = source.viewport == null ? null : source.viewport.resolveCopy(context, CreateMode.SharedCreate, new ViewportSetter(this));
    this.namedUcs = resolveCopyOf(source.namedUcs, context, CreateMode.SharedCreate, new NamedUcsSetter(this));
    this.baseUcs = resolveCopyOf(source.baseUcs, context, CreateMode.SharedCreate, new BaseUcsSetter(this));
    this.shadePlot = source.shadePlot == null ? null : source.shadePlot.resolveCopy(context, CreateMode.SharedCreate, new ShadePlotSetter(this));
  }

  public Layout create(Document targetDatabase)
  {
    return null;
  }

  // Creates an empty layout in the given document; newCopy uses it as the target that copyFrom
  // then fills.
  protected Layout newInstanceIn(Document database)
  {
    return new Layout(database);
  }

  // True only for versions that are R13 or later and also older than LEGACY_LAYOUT; both
  // conditions must hold.
  @Override
  protected boolean isSupported(DrawingVersion feature)
  {
    return feature.isR13OrLater() &&
      !feature.isAtLeast(DrawingVersion.LEGACY_LAYOUT);
  }

  @Override
  public String getTypeName()
  {
    return "LAYOUT";
  }

  @Override
  public String getSubclassMarker()
  {
    return "AcDbLayout";
  }

  // Exact, case-sensitive match on the entry name, the same test LayoutComparator uses to put the
  // model layout first.
  public boolean isModel()
  {
    return "Model".equals(getEntryName());
  }

  @Override
  public boolean onString(final short code,
                          final String value,
                          final ReadContext context)
  {
    // plot settings data is forwarded, except for subclass markers (code 100)
    if (code != 100 && context.isSectionNamed("AcDbPlotSettings"))
      return plotSettings.onString(code, value, context);

    // Within the layout section code 1 renames the layout, and codes 330, 331, 345, 346 and 333
    // carry handle references that all follow the same pattern below.
    if (context.isSectionNamed("AcDbLayout"))
    {
      switch (code)
      {
        case 1:
          setName(value);
          return true;

          // access to paper space block
        case 330:
        {
          // A zero handle means no link and leaves the field unchanged; an object already read is
          // assigned at once, otherwise a handler is registered that assigns the field when that
          // handle is read later.
          final Long id = Handle.parse(value);
          if (id != 0L)
          {
            final Handle coords = context.findObject(id);
            if (coords != null)
              paperSpaceBlock = coords.getObject(BlockTableRecord.class);
              // not yet read?
            else
              context.awaitObject(id, new PaperSpaceHandler(this));
          }
          return true;
        }

        // access to viewport
        case 331:
        {
          final Long id = Handle.parse(value);
          if (id != 0L)
          {
            final Handle coords = context.findObject(id);
            // Stored untyped because the viewport may be a Viewport or a ViewportTableRecord;
            // getPlotArea tests for both.
            if (coords != null)
              viewport = coords.getObject();
              // not yet read?
            else
              context.awaitObject(id, new ViewportHandler(this));
          }
          return true;
        }

        // access to named UCS
        case 345:
        {
          final Long id = Handle.parse(value);
          if (id != 0L)
          {
            final Handle coords = context.findObject(id);
            if (coords != null)
              namedUcs = coords.getObject(Ucs.class);
              // not yet read?
            else
              context.awaitObject(id, new NamedUcsHandler(this));
          }
          return true;
        }

        // access to base UCS
        case 346:
        {
          final Long id = Handle.parse(value);
          if (id != 0L)
          {
            final Handle coords = context.findObject(id);
            if (coords != null)
              baseUcs = coords.getObject(Ucs.class);
              // not yet read?
            else
              context.awaitObject(id, new BaseUcsHandler(this));
          }
          return true;
        }

        // access to shade plot
        case 333:
        {
          final Long id = Handle.parse(value);
          if (id != 0L)
          {
            final Handle coords = context.findObject(id);
            if (coords != null)
              shadePlot = coords.getObject(EntityBase.class);
              // not yet read?
            else
              context.awaitObject(id, new ShadePlotHandler(this));
          }
          return true;
        }
      }
    }
    // Any other code, and any code outside these two sections, goes to the superclass.
    return super.onString(code, value, context);
  }

  @Override
  public boolean onDouble(final short code,
                          final double value,
                          final ReadContext context)
  {
    // forward data to PlotSettings parser if necessary
    if (context.isSectionNamed("AcDbPlotSettings"))
      return plotSettings.onDouble(code, value, context);
    // Unlike onString, these codes are matched without checking for the AcDbLayout section, so
    // they apply in any section other than the plot settings.
    switch (code)
    {

      case 12:
      case 22:
      case 32:
        // Coords.axisOf maps the group code to the axis to set, letting the codes of one group
        // fill one point.
        insertionBase.setCoordinate(Coords.axisOf(code), value);
        return true;

      case 13:
      case 23:
      case 33:
        ucsOrigin.setCoordinate(Coords.axisOf(code), value);
        return true;

      case 14:
      case 24:
      case 34:
        minExtent.setCoordinate(Coords.axisOf(code), value);
        return true;

      case 15:
      case 25:
      case 35:
        maxExtent.setCoordinate(Coords.axisOf(code), value);
        return true;

      case 16:
      case 26:
      case 36:
        ucsXAxis.setCoordinate(Coords.axisOf(code), value);
        return true;

      case 17:
      case 27:
      case 37:
        ucsYAxis.setCoordinate(Coords.axisOf(code), value);
        return true;

      case 146:
        elevation = value;
        return true;

      // Limits accept only two codes each, since they are 2D points.
      case 10:
      case 20:
        minLimits.setCoordinate(Coords.axisOf(code), value);
        return true;

      case 11:
      case 21:
        maxLimits.setCoordinate(Coords.axisOf(code), value);
        return true;

    }
    return super.onDouble(code, value, context);
  }

  @Override
  public boolean onShort(final short code,
                         final short value,
                         final ReadContext context)
  {
    // forward data to PlotSettings parser if necessary
    if (context.isSectionNamed("AcDbPlotSettings"))
      return plotSettings.onShort(code, value, context);

    switch (code)
    {

      // Each short code replaces its field outright: 76 the ortho type, 70 the whole flag set, 71
      // the tab order.
      case 76:
        orthoType = OrthoType.fromIndex(value);
        return true;

      case 70:
        flags = LayoutFlags.fromBits( value );
        return true;

      case 71:
        tabOrder = value;
        return true;

    }
    return super.onShort(code, value, context);
  }

  @Override
  public boolean onInt(final short code,
                       final int value,
                       final ReadContext context)
  {
    // forward data to PlotSettings parser if necessary
    if (context.isSectionNamed("AcDbPlotSettings"))
      return plotSettings.onInt(code, value, context);
    // Integer codes are never handled by the layout itself; only the plot settings section
    // consumes them here, and byte codes below work the same way.
    return super.onInt(code, value, context);
  }

  @Override
  public boolean onBytes(final short code,
                         final byte[] bytes,
                         final ReadContext context)
  {
    // forward data to PlotSettings parser if necessary
    if (context.isSectionNamed("AcDbPlotSettings"))
      return plotSettings.onBytes(code, bytes, context);
    return super.onBytes(code, bytes, context);
  }

  /**
   * Called when parsing of this instance has been finished.
   *
   * @param context the post loading context in which callbacks may
   *                be registered to be called after all objects have been
   *                read.
   */
  @Override
  public void visitEntity(final ChangeListener context)
  {
    // Only the plot settings take part; the layout's own references were either set while reading
    // or registered as deferred handlers then.
    plotSettings.visitEntity(context);
  }

  @Override
  public void visitTable(final CountingWriter out)
  {
    // Writes the common object data, then a plot settings section with an empty code 1 name, then
    // the layout section; the codes mirror those the on* callbacks accept, so a written layout
    // reads back the same way.
    write(out, false);
    writeSubclassMarker(out, "AcDbPlotSettings");
    out.addString(1, "");
    plotSettings.visitTable(out);
    writeSubclassMarker(out, "AcDbLayout");
    out.addString(1, getEntryName());
    out.writeEnumBitmask(70, flags);
    out.addShort(71, tabOrder);
    out.writePoint(10, minLimits); 
    out.writePoint(11, maxLimits);
    out.writePoint3d(12, insertionBase);
    out.writePoint3dIfChanged(14, minExtent, null);
    out.writePoint3dIfChanged(15, maxExtent, null);
    out.addDouble(146, elevation);
    out.writePoint3dIfChanged(13, ucsOrigin, null);
    out.writePoint3dIfChanged(16, ucsXAxis, null);
    out.writePoint3dIfChanged(17, ucsYAxis, null);
    // Written as the ordinal so OrthoType.fromIndex restores it on reading.
    out.addShort(76, orthoType.ordinal());

    // The paper space block is always written, while the viewport and UCS links use the optional
    // form.
    out.writeEntityRef(330, paperSpaceBlock);
    out.writeEntityRefOptional(331, viewport, false);
    out.writeEntityRefOptional(345, namedUcs, false);
    out.writeEntityRefOptional(346, baseUcs, false);

    // The shade plot link is written only for target versions at least SHADE_PLOT.
    if (out.getTarget().isAtLeast(DrawingVersion.SHADE_PLOT))
      out.writeEntityRef(333, shadePlot);

    writeExtras(out);
  }

  public PlotSettingsData getPlotSettings()
  {
    return plotSettings;
  }

  public void setFlags(final EnumFlags<LayoutFlags> plotLayoutFlags)
  {
    // An event fires only on a real change; equals is called on the argument, so it must not be
    // null.
    if (!plotLayoutFlags.equals(flags))
    {
      EnumFlags<LayoutFlags> oldValue = this.flags;
      flags = plotLayoutFlags;
      firePropertyChange("AC.LAYOUT.flags", oldValue, plotLayoutFlags);
    }
  }

  public short getTabOrder()
  {
    return tabOrder;
  }

  public void setTabOrder(final int newOrder)
  {
    // The int is compared before the narrowing cast, so values outside the short range wrap: 70000
    // is stored as 4464 and the event reports 4464.
    if (newOrder != tabOrder)
    {
      final short oldValue = tabOrder;
      tabOrder = (short) newOrder;
      firePropertyChange("AC.LAYOUT.tabOrder",
        oldValue,
        tabOrder);
    }
  }

  public void setMinLimits(final ModelEvent newPoint)
  {
    // Only x and y are compared; the old point is copied before set overwrites the field's
    // instance, so listeners see the previous coordinates, and the argument must be a Coords2D for
    // the cast.
    if (!Transforms.equals2D(newPoint, minLimits))
    {
      final ModelEvent oldValue = minLimits.getCopy();
      minLimits.set((Coords2D) newPoint);
      firePropertyChange("AC.LAYOUT.minLimits",
        oldValue,
        newPoint);
    }
  }

  public void setMaxLimits(final ModelEvent newPoint)
  {
    if (!Transforms.equals2D(newPoint, maxLimits))
    {
      final Point22 oldValue = new Point22(maxLimits);
      maxLimits.set((Coords2D) newPoint);
      firePropertyChange("AC.LAYOUT.maxLimits",
        oldValue,
        newPoint);
    }
  }

  public void setInsertionBase(final Point2 newPoint)
  {
    // Compared in 3D; the argument must be a Coords3D for the cast to succeed, and the extent
    // setters below follow the same rule.
    if (!Transforms.equals3D(newPoint, insertionBase))
    {
      final Point3 oldValue = new Point3(insertionBase);
      insertionBase.set((Coords3D) newPoint);
      firePropertyChange("AC.LAYOUT.insertionBase",
        oldValue,
        newPoint);
    }
  }

  public void setMinExtent(final Point2 newPoint)
  {
    if (!Transforms.equals3D(newPoint, minExtent))
    {
      final Point3 oldValue = new Point3(minExtent);
      minExtent.set((Coords3D) newPoint);
      firePropertyChange("AC.LAYOUT.minExtent",
        oldValue,
        newPoint);
    }
  }

  public void setMaxExtent(final Point2 newPoint)
  {
    if (!Transforms.equals3D(newPoint, maxExtent))
    {
      final Point3 oldValue = new Point3(maxExtent);
      maxExtent.set((Coords3D) newPoint);
      firePropertyChange("AC.LAYOUT.maxExtent",
        oldValue,
        newPoint);
    }
  }

  public Clip getExtents()
  {
    // Both corners at the origin are taken to mean unset extents and give the empty box; any other
    // pair spans the box of the two points.
    if (Transforms.equals3D(minExtent, Point2.ORIGIN) &&
        Transforms.equals3D(maxExtent, Point2.ORIGIN))
      return BoundingBoxImpl.EMPTY;
    final BoundingBoxImpl result = new BoundingBoxImpl();
    result.add(minExtent);
    result.add(maxExtent);
    return result;

  }

  /**
   * The box of the two limit points; empty when both are at the origin (unset).
   */
  public Clip getLimits()
  {
    if (Transforms.equals2D(minLimits, ModelEvent.ORIGIN) &&
        Transforms.equals2D(maxLimits, ModelEvent.ORIGIN))
      return BoundingBoxImpl.EMPTY;
    final BoundingBoxImpl result = new BoundingBoxImpl();
    result.add(minLimits);
    result.add(maxLimits);
    return result;
  }

  public Clip getPlotArea()
  {
    // Chooses the area by the plot settings' plot type; a missing viewport or named view yields
    // Clip.EMPTY.
    switch (plotSettings.getPlotType()) {
      case Screen:
      {
        if (viewport == null)
          return Clip.EMPTY;
        // A Viewport is preferred, a ViewportTableRecord is tried next, and any other object gives
        // an empty area.
        Binding viewportObject = viewport.asType(Viewport.class);
        if (viewportObject == null)
          viewportObject = viewport.asType(ViewportTableRecord.class);
        if (viewportObject == null)
          return Clip.EMPTY;
        return boundsOf(viewportObject);
      }
      case Extents:
        return getExtents();
      case Layout:
      {
        BoundingBoxImpl result = new BoundingBoxImpl();
        result.add(Point2.ORIGIN);
        // The box runs from the origin to the paper size, with width and height swapped for
        // quarter turns: a 297 by 210 sheet turned a quarter gives (0,0) to (210,297).
        switch (plotSettings.getPlotRotation())
        {
          case None:
          case Half:
            result.add(new Point22(plotSettings.getPaperWidth(),
              plotSettings.getPaperHeight()));
            break;

          case QuarterCounterClockWise:
          case QuarterClockWise:
            result.add(new Point22(plotSettings.getPaperHeight(),
              plotSettings.getPaperWidth()));
            break;
        }
        return result;
      }
      case Limits:
      {
        // Unlike getLimits, both limit points are added even when they sit at the origin.
        BoundingBoxImpl result = new BoundingBoxImpl();
        result.add(minLimits);
        result.add(maxLimits);
        return result;
      }
      case View:
        // The named view is looked up in the document by the plot view name.
        ViewTableRecord viewTableEntry = getDocument().
          getView(plotSettings.getPlotViewName());
        if (viewTableEntry == null)
          return Clip.EMPTY;
        return boundsOf(viewTableEntry);
      case Window:
      {
        BoundingBoxImpl result = new BoundingBoxImpl();
        // Window corners lie at z = 0.
        result.add(plotSettings.getWindowLowerLeftX(), plotSettings.getWindowLowerLeftY(), 0.0);
        result.add(plotSettings.getWindowUpperRightX(), plotSettings.getWindowUpperRightY(), 0.0);
        return result;
      }
      default:
        return Clip.EMPTY;
    }
  }

  public static Clip boundsOf(Binding rec)
  {
    // Builds the box around the binding's center, half its width and height each way: center
    // (10,5), width 4, height 2 give (8,4) to (12,6).
    BoundingBoxImpl result = new BoundingBoxImpl();
    final Point32 dist = new Point32(0.5 * rec.getWidth(),
      0.5 * rec.getHeight(), 0.0);
    result.add(rec.getCenter().plus(dist));
    result.add(rec.getCenter().minus(dist));
    return result;
  }

  public double getElevation()
  {
    return elevation;
  }

  public void setElevation(double newElevation)
  {
    // Compared with !=, so NaN never equals the current value and setting NaN fires an event on
    // every call.
    if (newElevation != elevation)
    {
      final double oldValue = elevation;
      elevation = newElevation;
      firePropertyChange("AC.LAYOUT.elevation",
        oldValue,
        newElevation);
    }
  }

  public void setUcsOrigin(Point2 newPoint)
  {
    // The UCS and ortho setters assign directly and fire no property change event, unlike the
    // setters above.
    ucsOrigin.set((Coords3D) newPoint);
  }

  public void setUcsXAxis(Vec3 newAxis)
  {
    ucsXAxis.set((Coords3D) newAxis);
  }

  public void setUcsYAxis(Vec3 newAxis)
  {
    ucsYAxis.set((Coords3D) newAxis);
  }

  public void setOrthoType(OrthoType type)
  {
    this.orthoType = type;
  }

  public BlockTableRecord getPaperSpaceBlock()
  {
    return paperSpaceBlock;
  }

  public void setPaperSpaceBlock(BlockTableRecord paperSpaceArea)
  {
    // Identity comparison; unlike the constructor, the new block is not linked back to this layout
    // via setLayout.
    if (paperSpaceArea != paperSpaceBlock)
    {
      final BlockTableRecord oldValue = paperSpaceBlock;
      paperSpaceBlock = paperSpaceArea;
      firePropertyChange("AC.BLOCK_RECORD",
        oldValue,
        paperSpaceArea);
    }
  }

  public Binding getEffectiveViewport()
  {
    // Returns null without a viewport. A stored Viewport is returned only if the paper space block
    // holds at least one Viewport entity and the stored one is displayable; a missing block record
    // gives null, a record without a block gives this layout. A stored Binding of another type is
    // returned as is, and every other case falls back to this layout.
    if (viewport == null)
      return null;
    final Viewport w = viewport.asType(Viewport.class);
    if (w != null)
    {
      if (paperSpaceBlock == null)
        return null;
      final Block paperSpace = paperSpaceBlock.getBlock();
      if (paperSpace != null)
      {
        for (final AcadEntity aPaperSpace : paperSpace.getEntityContainer().getItems())
        {
          if (aPaperSpace instanceof Viewport)
          {
            if (w.isDisplayable())
              return w;
          }
        }
      }
    }
    else if (viewport instanceof Binding)
      return (Binding) viewport;
    return this;
  }

  public DbObject<?> getViewport()
  {
    return viewport;
  }

  /**
   * Set this layout's viewport.
   */
  public void setViewport(final Viewport v)
  {
    // Both typed overloads route to applyViewport, so only a Viewport or a ViewportTableRecord can
    // be set this way.
    applyViewport(v);
  }

  public void setViewport(final ViewportTableRecord v)
  {
    applyViewport(v);
  }

  private void applyViewport(final DbObject<?> v)
  {
    // Identity comparison; an event fires only when a different object is stored.
    if (v != viewport)
    {
      final DbObject<?> oldValue = viewport;
      viewport = v;
      firePropertyChange("AC.LAYOUT.viewport",
        oldValue,
        v);
    }
  }

  public void setNamedUcs(Ucs namedUcs)
  {
    this.namedUcs = namedUcs;
  }

  public void setBaseUcs(Ucs baseUcs)
  {
    this.baseUcs = baseUcs;
  }

  @Override
  public void collect(Collection<Node> info)
  {
    // Adds one display entry per field with its group code, references only when set, and finally
    // the plot settings entries.
    super.collect(info);
    info.add(ValueEntry.create("infLAYOUTname",
                                               getEntryName(),       new int[]{1}));
    info.add(ValueEntry.create("infLAYOUTflags",
                                               flags,            new int[]{70}));
    info.add(ValueEntry.create("infLAYOUTtabOrder",
                                               tabOrder,         new int[]{71}));
    info.add(ValueEntry.create("infLAYOUTminLimits",
                                               minLimits,        10));
    info.add(ValueEntry.create("infLAYOUTmaxLimits",
                                               maxLimits,        11));
    info.add(ValueEntry.create("infLAYOUTinsertionBase",
                                               insertionBase,    12));
    info.add(ValueEntry.create("infLAYOUTminExtent",
                                               minExtent,        14));
    info.add(ValueEntry.create("infLAYOUTmaxExtent",
                                               maxExtent,        15));
    info.add(ValueEntry.create("infLAYOUTelevation",
                                               elevation,        new int[]{146}));
    info.add(ValueEntry.create("infLAYOUTucsOrigin",
                                               ucsOrigin,        13));
    info.add(ValueEntry.create("infLAYOUTucsXAxis",
                                               ucsXAxis,         16));
    info.add(ValueEntry.create("infLAYOUTucsYAxis",
                                               ucsYAxis,         17));
    info.add(ValueEntry.create("infLAYOUTucsOrthoType",
                                               orthoType,        new int[]{76}));
    if (paperSpaceBlock != null)
      info.add(ValueEntry.create("infLAYOUTpaperSpaceBlockHandle",
                                                 paperSpaceBlock.getHandle(),        330));
    if (viewport != null)
      info.add(ValueEntry.create("infLAYOUTviewportHandle",
                                                 viewport.getHandle(),        331));
    if (namedUcs != null)
      info.add(ValueEntry.create("infLAYOUTnamedUcsHandle",
                                                 namedUcs.getHandle(),        345));
    if (baseUcs != null)
      info.add(ValueEntry.create("infLAYOUTbaseUcsHandle",
                                                 baseUcs.getHandle(),        346));
    if (shadePlot != null)
      info.add(ValueEntry.create("infLAYOUTshadePlotHandle",
                                                 shadePlot.getHandle(),        333));
    plotSettings.collect(info);
  }

  // Binding implementation

  @Override
  public Point2 getCenter()
  {
    // The center and size methods each recompute the plot area on every call.
    final Clip area = getPlotArea();
    // Without a valid plot area the result is ZERO.
    return area.isValid() ? area.getCenter() : Point2.ORIGIN;
  }

  @Override
  public double getWidth()
  {
    final Clip area = getPlotArea();
    // Without a valid plot area the width is NaN, and the same holds for the height.
    return area.isValid() ? area.getMax().getX() - area.getMin().getX() : Double.NaN;
  }

  @Override
  public double getHeight()
  {
    final Clip area = getPlotArea();
    // The Layout plot type with an unrotated 297 by 210 sheet gives width 297 and height 210.
    return area.isValid() ? area.getMax().getY() - area.getMin().getY() : Double.NaN;
  }

  @Override
  public ModelEvent getViewCenter()
  {
    // Copies the center into a new 2D point.
    return new AwtPoint2D(getCenter());

  }

  // Fixed view values: looking down negative Z at the origin, focal length 50, no clipping
  // distances and no twist.
  @Override
  public Vec3 getViewDirection()
  {
    return Vec3.NEG_UNIT_Z;
  }

  @Override
  public Point2 getViewTarget()
  {
    return Point2.ORIGIN;
  }

  @Override
  public double getFocalLength()
  {
    return 50.0;
  }

  @Override
  public double getFrontClipDistance()
  {
    return 0.0;
  }

  @Override
  public double getBackClipDistance()
  {
    return 0.0;
  }

  @Override
  public double getViewWidth()
  {
    // View size is the plot area size, NaN when the area is invalid.
    return getWidth();
  }

  @Override
  public double getViewHeight()
  {
    return getHeight();
  }

  @Override
  public Angle getViewTwistAngle()
  {
    return Angle.ZERO_DEGREES;
  }

  @Override
  public EnumFlags<ViewFlag> getViewMode()
  {
    return ViewFlag.none;
  }

  @Override
  public boolean isDisplayable()
  {
    final Binding effViewport = getEffectiveViewport();
    // True with no effective viewport or when the layout itself is the effective one, which avoids
    // calling back into this method; otherwise the viewport decides.
    return effViewport == null || effViewport == this ||
      effViewport.isDisplayable();
  }

  @Override
  public Collection<LayerRecord> getFrozenLayers()
  {
    return null;
  }

  @Override
  public ClashMode getClashMode()
  {
    // ForbiddenClash whenever the document finds a layout under this layout's current name.
    return checkName(getEntryName()) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
  }

  @Override
  public boolean checkName(String qualifiedName)
  {
    return getDocument().getLayout(qualifiedName) != null;
  }

  @Override
  protected void onActivate()
  {
    super.onActivate();
    // After superclass activation the layout registers itself in its document's layout collection.
    this.getDocument().getLayouts().add(this);
  }

  @Override
  public void accept(Visitor v)
  {
    v.visit(this);
  }

  @Override
  protected Layout newCopyIn(CopyContext context, Document target)
  {
    Layout result = cloneFor(context);
    // A clone that is already activated is skipped, since onActivate adds an activated layout to
    // its document's layouts itself.
    if (!result.isActivated())
      target.getLayouts().add(result);
    return result;
  }

  @Override
  public Severity getPersistence()
  {
    return Severity.Substantial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
  {
    // Default keys extended with Name and Path.
    return getDefaultKeys().
      withAll(new PrivacyLeakFlags[]{PrivacyLeakFlags.Name, PrivacyLeakFlags.Path});
  }

  @Override
  protected Layout newCopy(Document cloneInto)
  {
    // A blank instance; copyFrom fills in the data.
    return newInstanceIn(cloneInto);
  }

  /**
   * Return a transformed copy of this object, inserted into the same document.
   * This implementation delegates to method <code>create</code>.
   *
   * @param document the document into which the copy should be inserted
   * @return the copy with the concrete type of the current object
   */
  @Override
  public Layout newObject(Document document)
  {
    return create(document);
  }
}
