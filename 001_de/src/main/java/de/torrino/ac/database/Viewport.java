/*
 * Holds the state of a paper space viewport entity and moves it between DXF group codes, in-memory
 * copies, a property listing and output. Reading starts with onStart, which creates extension data
 * when the target is R2007. The onDouble, onShort, onString and onInt handlers then fill fields by
 * group code and offer any unknown code to the extension data first and the superclass second.
 * onEnd then calls loadAcadData, which, for drawings older than VIEWPORT_DATA, fills the view
 * fields from an MVIEW list stored in the ACAD extended data. visitEntity rebinds the frozen
 * layers to the document's current layer records. visitTable writes either the full code set or,
 * for the old format, a minimal set plus an MVIEW list that writeAcadData rebuilds.
 */
package de.torrino.ac.database;

import de.torrino.autocad.AppException;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import unnamed.BoundingBox;
import unnamed.AwtPoint2D;
import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Vector2D;
import unnamed.Vector3;
import unnamed.EnumFlags;
import unnamed.Transform3D;
import unnamed.Vector2D;
import unnamed.Point32;
import unnamed.ModelEvent;
import unnamed.ReadContext;
import unnamed.Vec3;
import unnamed.CountingWriter;
import unnamed.ChangeListener;
import unnamed.EedEntryList;
import unnamed.NamedGroup;
import unnamed.EedNode;
import unnamed.EedFactory;
import unnamed.EedContainer;
import unnamed.EedListGroup;

/**
 * A viewport for a paper space layout.
 * Contains data about the viewport.
 */
public class Viewport extends AcadEntity<Viewport> implements Binding {

   //
   // aCad data: instance variables
   //

   /**
    * Center point.
    * <p />
    * Code: 10, 20, 30
    */
   private Vector3 center = new Vector3();
   /**
    * Viewport width.
    * <p />
    * Code: 40
    */
   private double width;
   /**
    * Viewport height.
    * <p />
    * Code: 41
    */
   private double height;

   /**
    * Viewport status field.
    * Possible values are
    * <dl>
    *    <dt><code>-1</code></dt><dd>VP is invisible.</dd>
    *    <dt><code>0 (zero)</code></dt><dd>VP is off.</dd>
    *    <dt><code>1, 2, 3, ...</code></dt><dd>VP is on.</dd>
    * </dl>
    * <p />
    * Code: 68
    */
   private short status = 1;
   /**
    * Viewport id.
    * <p />
    * Code: 69
    */
   private short viewportId;

   /**
    * Reading fills viewCenter from codes 12/22, snapBase from 13/23, snapSpacing from 14/24 and
    * gridSpacing from 15/25, one axis per code. Old-format drawings also get them from the MVIEW
    * list. The constructor starts all four at fresh zero objects, so the per-axis setters in
    * onDouble always have a target.
    */
   private AwtPoint2D viewCenter;
   private AwtPoint2D snapBase;
   private Vector2D snapSpacing;
   private Vector2D gridSpacing;

   /**
    * Reading fills viewDirection from codes 16/26/36 and viewTarget from 17/27/37. The direction
    * starts as (0, 0, 1), and loadAcadData falls back to that value when the stored direction
    * cannot be normalized.
    */
   private Point32 viewDirection;
   private Vector3 viewTarget;

   /**
    * Read from codes 42 to 45 and written back under the same codes. focalLength starts at 50, and
    * the other three start at zero.
    */
   private double focalLength;
   private double frontClipZ;
   private double backClipZ;
   private double viewHeight;

   /**
    * Both angles start at zero degrees. DXF codes 50 and 51 carry them in degrees, while the MVIEW
    * list stores and reads them in radians.
    */
   private unnamed.Angle snapAngle = unnamed.Angle.ZERO_DEGREES;
   private unnamed.Angle viewTwistAngle = unnamed.Angle.ZERO_DEGREES;

   /**
    * Code 72 in DXF, and slot 15 of the MVIEW list in old-format drawings.
    */
   private short circleZoomPercent;

   /**
    * A null value means there are no frozen layers. visitEntity turns an empty list into null, so
    * writers and collect only need a null check.
    */
   List<LayerRecord> frozenLayers;

   /** Viewport status flag bits. */
   private EnumFlags<ViewFlag> statusBits = ViewFlag.none;

   /**
    * Clipping boundary. This entry is only written if the viewport uses
    * non-rectangular clipping.
    */
   Handle clippingBoundaryHandle;

   /**
    * Name of the plot style sheet attached to this viewport.
    */
   private String plotStyleSheet;

   /**
    * Render mode used by this viewport.
    */
   private RenderMode renderMode;

   /** whether a paper space viewport uses its own coordinate system. */
   private boolean ownUcs;

   /**
    * Code 74. Reading turns any nonzero short into true.
    */
   private boolean ucsAtOrigin;

   /**
    * These three stay null until their first code (110/120/130, 111/121/131 or 112/122/132)
    * arrives, because onDouble creates them lazily. copyFrom and the setters keep null as null.
    */
   private Vector3 ucsOrigin;
   private Point32 ucsXAxis;
   private Point32 ucsYAxis;

   /**
    * Resolved from handles 345 and 346 when the object is already known. Otherwise they are filled
    * later through the setter objects that onString registers with the read context.
    */
   Ucs namedUcsHandle;
   Ucs orthographicUcsHandle;
   private OrthoType orthographicUcsType;

   /**
    * Code 146 on input and output, shown under the "elevation" property key.
    */
   private double elevation2;

   /**
    * Code 170. visitTable writes it only for drawing versions at SHADE_PLOT or later.
    */
   private ShadeMode shadePlotMode;

   /**
    * Extension data.
    * Only created if the extension target is accepted.
    */
   private ExtensionData extensionData;

   /**
    * Standard constructor for an empty viewport.
    */
   public Viewport(Document document) {
      // The defaults below matter to readers that omit codes. The view looks down the Z axis,
      // focal length is 50, render mode is Optimized2D, shade plot is AsDisplayed and there is no
      // orthographic UCS. The status field stays at its declared default of 1.
      super(document);
      this.center = new Vector3();
      this.viewCenter = new AwtPoint2D();
      this.snapBase = new AwtPoint2D();
      this.snapSpacing = new Vector2D();
      this.gridSpacing = new Vector2D();
      this.viewDirection = new Point32(0, 0, 1);
      this.viewTarget = new Vector3();
      this.focalLength = 50;
      this.renderMode = RenderMode.Optimized2D;
      this.shadePlotMode = ShadeMode.AsDisplayed;
      this.orthographicUcsType = OrthoType.None;
   }

   @Override
   protected void copyFrom(DbObject<?> source, CopyContext context) {
      // The superclass copies its own state first. The value objects below are then built as new
      // instances, so edits to the copy do not move the source's points. Angles, statusBits and
      // the clipping handle are assigned as the same references.
      super.copyFrom(source, context);
      Viewport s = (Viewport)source;

      this.center = new Vector3(s.center);
      this.width = s.width;
      this.height = s.height;
      this.status = s.status;
      this.viewportId = s.viewportId;
      this.viewCenter = new AwtPoint2D(s.viewCenter);
      this.snapBase = new AwtPoint2D(s.snapBase);
      this.snapSpacing = new Vector2D(s.snapSpacing);
      this.gridSpacing = new Vector2D(s.gridSpacing);
      this.viewDirection = new Point32(s.viewDirection);
      this.viewTarget = new Vector3(s.viewTarget);
      this.focalLength = s.focalLength;
      this.frontClipZ = s.frontClipZ;
      this.backClipZ = s.backClipZ;
      this.viewHeight = s.viewHeight;
      this.snapAngle = s.snapAngle;
      this.viewTwistAngle = s.viewTwistAngle;
      this.circleZoomPercent = s.circleZoomPercent;

      if (s.frozenLayers != null) {
         // Each frozen layer goes through resolveCopyOf with SharedCreate and a ViewEntityAdder. A
         // layer that resolves to null is dropped, so the copy's list can be shorter than the
         // source's, or empty.
         this.frozenLayers = new ArrayList<>(s.frozenLayers.size());
         ViewEntityAdder adder = new ViewEntityAdder(this);
         for (LayerRecord layer : s.frozenLayers) {
            LayerRecord r = resolveCopyOf(layer, context, CreateMode.SharedCreate, adder);
            if (r != null)
               this.frozenLayers.add(r);
         }
      }

      this.statusBits = s.statusBits;
      this.clippingBoundaryHandle = s.clippingBoundaryHandle;
      this.plotStyleSheet = s.plotStyleSheet;
      this.renderMode = s.renderMode;
      this.ownUcs = s.ownUcs;
      this.ucsAtOrigin = s.ucsAtOrigin;
      // UCS points that were never read remain null in the copy, which keeps writePoint3dIfChanged
      // and collect behaving as they do for the source.
      this.ucsOrigin = s.ucsOrigin != null ? new Vector3(s.ucsOrigin) : null;
      this.ucsXAxis = s.ucsXAxis != null ? new Point32(s.ucsXAxis) : null;
      this.ucsYAxis = s.ucsYAxis != null ? new Point32(s.ucsYAxis) : null;
      // Each UCS reference is resolved in the target copy context with its own setter object, just
      // like the frozen layers.
      this.namedUcsHandle = resolveCopyOf(s.namedUcsHandle, context, CreateMode.SharedCreate,
                                          new ViewFirstRefSetterB(this));
      this.orthographicUcsHandle = resolveCopyOf(s.orthographicUcsHandle, context, CreateMode.SharedCreate,
                                                 new ViewSecondRefSetterB(this));
      this.orthographicUcsType = s.orthographicUcsType;
      this.shadePlotMode = s.shadePlotMode;

      this.elevation2 = s.elevation2;

      // Extension data is copied only when the source had some, so a source without it produces a
      // copy without it.
      if (s.extensionData != null) {
         this.extensionData = new ExtensionData(s.extensionData, context);
      }
   }

   @Override
   protected Viewport newCopy(Document document) {
      return new Viewport(document);
   }

   @Override
   protected boolean isSupported(de.torrino.autocad.DrawingVersion version) {
      // Returns false for every drawing version passed in.
      return false;
   }

   @Override
   public boolean onStart(ReadContext context) {
      // Creating extension data here is what turns on the extension routing in the default
      // branches of every on* handler.
      if (context.acceptsTarget(de.torrino.autocad.DrawingVersion.R2007)) {
         this.extensionData = new ExtensionData();
      }
      return true;
   }

   @Override
   public boolean onDouble(short type, double value, ReadContext context) {
      switch (type) {
      // Codes that differ by 10 address X, Y and Z of one point. setCodeValue and Coords.axisOf
      // choose the component from the code, so codes 10, 20 and 30 all land in center.
      case 10: case 20: case 30:
         setCodeValue(this.center, type, value);
         return true;
      case 12: case 22:
         this.viewCenter.setCoordinate(Coords.axisOf(type), value);
         return true;
      case 13: case 23:
         this.snapBase.setCoordinate(Coords.axisOf(type), value);
         return true;
      case 14: case 24:
         this.snapSpacing.setCoordinate(Coords.axisOf(type), value);
         return true;
      case 15: case 25:
         this.gridSpacing.setCoordinate(Coords.axisOf(type), value);
         return true;
      case 16: case 26: case 36:
         this.viewDirection.setCoordinate(Coords.axisOf(type), value);
         return true;
      case 17: case 27: case 37:
         setCodeValue(this.viewTarget, type, value);
         return true;
      case 40:
         this.width = value;
         return true;
      case 41:
         this.height = value;
         return true;
      case 42:
         this.focalLength = value;
         return true;
      case 43:
         this.frontClipZ = value;
         return true;
      case 44:
         this.backClipZ = value;
         return true;
      case 45:
         this.viewHeight = value;
         return true;
      case 50:
         // DXF stores both angles in degrees. For example, a code 50 value of 90 becomes a
         // quarter-turn snap angle.
         this.snapAngle = unnamed.Angle.fromDegrees(value);
         return true;
      case 51:
         this.viewTwistAngle = unnamed.Angle.fromDegrees(value);
         return true;
      case 110: case 120: case 130:
         // The UCS origin is created on the first of its three codes. If none of codes 110/120/130
         // appears, it stays null and is later written only if changed.
         if (this.ucsOrigin == null)
            this.ucsOrigin = new Vector3();
         setCodeValue(this.ucsOrigin, type, value);
         return true;
      case 111: case 121: case 131:
         if (this.ucsXAxis == null)
            this.ucsXAxis = new Point32();
         this.ucsXAxis.setCoordinate(Coords.axisOf(type), value);
         return true;
      case 112: case 122: case 132:
         if (this.ucsYAxis == null)
            this.ucsYAxis = new Point32();
         this.ucsYAxis.setCoordinate(Coords.axisOf(type), value);
         return true;
      case 146:
         this.elevation2 = value;
         return true;
      default:
         // Unknown codes go to the extension data first when it exists. The superclass gets a code
         // only if the extension data returns false, so a code both could take is kept by the
         // extension data.
         return this.extensionData == null
                ? super.onDouble(type, value, context)
                : this.extensionData.onDouble(type, value, context) || super.onDouble(type, value, context);
      }
   }

   @Override
   public boolean onShort(short type, short value, ReadContext context) {
      switch (type) {
      case 68:
         this.status = value;
         return true;
      case 69:
         this.viewportId = value;
         return true;
      case 71:
         // Any nonzero value counts as true, so 1 and 255 both turn on the viewport's own UCS.
         this.ownUcs = value != 0;
         return true;
      case 72:
         this.circleZoomPercent = value;
         return true;
      case 74:
         this.ucsAtOrigin = value != 0;
         return true;
      case 79:
         // Ortho type and shade mode are stored as enums built from the raw short with fromIndex.
         this.orthographicUcsType = OrthoType.fromIndex(value);
         return true;
      case 170:
         this.shadePlotMode = ShadeMode.fromIndex(value);
         return true;
      default:
         return this.extensionData == null
                ? super.onShort(type, value, context)
                : this.extensionData.onShort(type, value, context) || super.onShort(type, value, context);
      }
   }

   @Override
   public boolean onString(short type, String value, ReadContext context) {
      switch (type) {
      case 1:
         this.plotStyleSheet = value;
         return true;
      // Every code 331 ensures the list exists, even when the handle is 0 or does not resolve to a
      // LayerRecord. Such entries are skipped, so the list can stay empty until visitEntity resets it
      // to null.
      case 331: {
         if (this.frozenLayers == null)
            this.frozenLayers = new LinkedList<>();
         // Handle 0 is treated as "no reference", and such entries add nothing to the list.
         Long h = Handle.parse(value);
         if (h != 0) {
            Handle ref = context.findObject(h);
            if (ref != null) {
               LayerRecord l = ref.getObject(LayerRecord.class);
               if (l != null)
                  this.frozenLayers.add(l);
            }
         }
         return true;
      }
      case 340: {
         // A clipping boundary already in the context is stored at once. Otherwise awaitObject
         // registers a ViewOwnerRefSetterB so the field can be filled once the object is read.
         Long h = Handle.parse(value);
         if (h != 0) {
            Handle ref = context.findObject(h);
            if (ref != null)
               this.clippingBoundaryHandle = ref;
            else
               context.awaitObject(h, new ViewOwnerRefSetterB(this));
         }
         return true;
      }
      case 345: {
         // Same lookup as code 340, except that the found handle is narrowed to a Ucs with
         // getObject. A forward reference is deferred with a ViewCameraRefLoaderB.
         Long h = Handle.parse(value);
         if (h != 0) {
            Handle ref = context.findObject(h);
            if (ref != null)
               this.namedUcsHandle = ref.getObject(Ucs.class);
            else
               context.awaitObject(h, new ViewCameraRefLoaderB(this));
         }
         return true;
      }
      case 346: {
         // Same as code 345 for the orthographic UCS. A forward reference is deferred with a
         // ViewBackgroundRefLoaderB.
         Long h = Handle.parse(value);
         if (h != 0) {
            Handle ref = context.findObject(h);
            if (ref != null)
               this.orthographicUcsHandle = ref.getObject(Ucs.class);
            else
               context.awaitObject(h, new ViewBackgroundRefLoaderB(this));
         }
         return true;
      }
      default:
         return this.extensionData == null
                ? super.onString(type, value, context)
                : this.extensionData.onString(type, value, context) || super.onString(type, value, context);
      }
   }

   @Override
   public boolean onInt(short type, int value, ReadContext context) {
      switch (type) {
      case 90:
         // Code 90 replaces the whole flag set. loadAcadData later adjusts single bits of the same
         // set for old-format drawings.
         this.statusBits = ViewFlag.fromValue(value);
         return true;
      case 281:
         this.renderMode = RenderMode.fromIndex(value);
         return true;
      default:
         return this.extensionData == null
                ? super.onInt(type, value, context)
                : this.extensionData.onInt(type, value, context) || super.onInt(type, value, context);
      }
   }

   @Override
   public <S> void accept(EntityTypes<S> types, S data) {
      types.visit(this, data);
   }

   @Override
   public void render(EntityVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public Point3 getCenter() {
      return new Point3(this.center);
   }

   public void setCenter(Point3 center) {
      this.center = new Vector3(center);
   }

   @Override
   public double getWidth() {
      return this.width;
   }

   public void setWidth(double width) {
      this.width = width;
   }

   @Override
   public double getHeight() {
      return this.height;
   }

   public void setHeight(double height) {
      this.height = height;
   }

   public short getId() {
      return this.viewportId;
   }

   public short getStatus() {
      return this.status;
   }

   @Override
   public ModelEvent getViewCenter() {
      // Returns the stored object itself rather than a new one, unlike getCenter.
      return this.viewCenter;
   }

   public void setViewCenter(Point2 viewCenter) {
      this.viewCenter = new AwtPoint2D(viewCenter);
   }

   public void setSnapBase(Point2 snapBase) {
      this.snapBase = new AwtPoint2D(snapBase);
   }

   public void setSnapSpacing(Vector2D snapSpacing) {
      this.snapSpacing = new Vector2D(snapSpacing);
   }

   public void setGridSpacing(Vector2D gridSpacing) {
      this.gridSpacing = new Vector2D(gridSpacing);
   }

   @Override
   public Vec3 getViewDirection() {
      return this.viewDirection;
   }

   public void setViewDirection(Vector3 viewDirection) {
      this.viewDirection = new Point32(viewDirection);
   }

   @Override
   public Point2 getViewTarget() {
      return this.viewTarget;
   }

   public void setViewTarget(Point3 viewTarget) {
      this.viewTarget = new Vector3(viewTarget);
   }

   @Override
   public double getFocalLength() {
      return this.focalLength;
   }

   public void setFocalLength(double focalLength) {
      this.focalLength = focalLength;
   }

   @Override
   public double getFrontClipDistance() {
      return this.frontClipZ;
   }

   public void setFrontClipZ(double frontClipZ) {
      this.frontClipZ = frontClipZ;
   }

   @Override
   public double getBackClipDistance() {
      return this.backClipZ;
   }

   public void setBackClipZ(double backClipZ) {
      this.backClipZ = backClipZ;
   }

   @Override
   public double getViewWidth() {
      // Derives the view width from the view height and the viewport's aspect ratio. For example,
      // a view height of 10 with width 8 and height 4 gives 10 * 8 / 4 = 20. With a height of
      // zero, double division yields an infinite or NaN result.
      return getViewHeight() * getWidth() / getHeight();
   }

   @Override
   public double getViewHeight() {
      return this.viewHeight;
   }

   public void setViewHeight(double viewHeight) {
      this.viewHeight = viewHeight;
   }

   public void setSnapAngle(unnamed.Angle snapAngle) {
      this.snapAngle = snapAngle;
   }

   @Override
   public unnamed.Angle getViewTwistAngle() {
      return this.viewTwistAngle;
   }

   public void setViewTwistAngle(unnamed.Angle viewTwistAngle) {
      this.viewTwistAngle = viewTwistAngle;
   }

   public void setCircleZoomPercent(short circleZoomPercent) {
      this.circleZoomPercent = circleZoomPercent;
   }

   @Override
   public Collection<LayerRecord> getFrozenLayers() {
      // Callers get null when no layers are frozen. Otherwise they get a read-only view of the
      // live list, so later changes to the list show through it.
      return this.frozenLayers == null ? null : Collections.unmodifiableCollection(this.frozenLayers);
   }

   public void addFrozenLayer(LayerRecord frozenLayer) {
      // The layer is registered as a reactor entity before it is added. The list is created on
      // first use, so a viewport that never freezes a layer keeps null.
      addReactorEntity(frozenLayer);
      if (this.frozenLayers == null)
         this.frozenLayers = new LinkedList<>();
      this.frozenLayers.add(frozenLayer);
   }

   @Override
   public EnumFlags<ViewFlag> getViewMode() {
      return this.statusBits;
   }

   public void setStatusBits(EnumFlags<ViewFlag> statusBits) {
      this.statusBits = statusBits;
   }

   public void setClippingBoundaryHandle(Handle clippingBoundaryHandle) {
      this.clippingBoundaryHandle = clippingBoundaryHandle;
   }

   public void setPlotStyleSheet(String plotStyleSheet) {
      this.plotStyleSheet = plotStyleSheet;
   }

   public void setRenderMode(RenderMode renderMode) {
      this.renderMode = renderMode;
   }

   public void setOwnUcs(boolean ownUcs) {
      this.ownUcs = ownUcs;
   }

   public void setUcsAtOrigin(boolean ucsAtOrigin) {
      this.ucsAtOrigin = ucsAtOrigin;
   }

   public void setUcsOrigin(Point3 ucsOrigin) {
      this.ucsOrigin = ucsOrigin != null ? new Vector3(ucsOrigin) : null;
   }

   public void setUcsXAxis(Vector3 ucsXAxis) {
      this.ucsXAxis = ucsXAxis != null ? new Point32(ucsXAxis) : null;
   }

   public void setUcsYAxis(Vector3 ucsYAxis) {
      this.ucsYAxis = ucsYAxis != null ? new Point32(ucsYAxis) : null;
   }

   public void setNamedUcsHandle(Ucs namedUcsHandle) {
      this.namedUcsHandle = namedUcsHandle;
   }

   public void setOrthographicUcsHandle(Ucs orthographicUcsHandle) {
      this.orthographicUcsHandle = orthographicUcsHandle;
   }

   public void setOrthoType(OrthoType orthoType) {
      this.orthographicUcsType = orthoType;
   }

   public void setElevation2(double elevation) {
      this.elevation2 = elevation;
   }

   public ExtensionData getExtensionData() {
      // Creates the extension data on demand for R2007 or later. For older versions it returns
      // null when nothing was read.
      if (this.extensionData == null && getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.R2007))
         this.extensionData = new ExtensionData();
      return this.extensionData;
   }

   public void setShadePlotMode(ShadeMode shadePlotMode) {
      this.shadePlotMode = shadePlotMode;
   }

   @Override
   public boolean isDisplayable() {
      // Only the viewport with id 1 counts as displayable. isActiveViewport uses this when the
      // layout lookup is not possible.
      return this.viewportId == 1;
   }

   @Override
   public String getSubclassMarker() {
      return "AcDbViewport";
   }

   /**
    * Replaces each frozen layer with the layer the document now holds under the same name, so
    * references made during reading point to the final layer objects. An empty list is reset to
    * null, so "no frozen layers" has a single representation. This runs before super.visitEntity.
    */
   @Override
   public void visitEntity(ChangeListener listener) {
      if (this.frozenLayers != null) {
         ListIterator<LayerRecord> it = this.frozenLayers.listIterator();
         while (it.hasNext()) {
            LayerRecord layer = it.next();
            LayerRecord act = getDocument().findLayerEntry(layer.getEntryName());
            if (layer != act)
               it.set(act);
         }
         if (this.frozenLayers.isEmpty())
            this.frozenLayers = null;
      }
      super.visitEntity(listener);
      if (this.extensionData != null && getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.R2007))
         this.extensionData.visitEntity(listener);
   }

   //
   // Dxf output
   //

   @Override
   public void visitTable(CountingWriter writer) {
      // writeNamedEntity runs before the new-format check, so both formats share the common entity
      // prefix.
      writeNamedEntity(writer, true);

      if (getDocument().isNewFormat()) {

         // write VIEWPORT specific group codes
         writer.writePoint3d(10, this.center);
         // The new format writes every field under its DXF code, in the order below.
         writer.addDouble(40, this.width);
         writer.addDouble(41, this.height);
         writer.addShort(68, this.status);
         writer.addShort(69, this.viewportId);
         writer.writePoint(12, this.viewCenter);
         writer.writePoint(13, this.snapBase);
         writer.writePoint(14, this.snapSpacing);
         writer.writePoint(15, this.gridSpacing);
         writer.writePoint3d(16, this.viewDirection);
         writer.writePoint3d(17, this.viewTarget);
         writer.addDouble(42, this.focalLength);
         writer.addDouble(43, this.frontClipZ);
         writer.addDouble(44, this.backClipZ);
         writer.addDouble(45, this.viewHeight);
         writer.writeValue(50, this.snapAngle);
         writer.writeValue(51, this.viewTwistAngle);
         writer.addShort(72, this.circleZoomPercent);
         // One code 331 reference is written per frozen layer. Nothing is written when the list is
         // null.
         if (this.frozenLayers != null) {
            for (LayerRecord layer : this.frozenLayers)
               writer.writeReference(331, layer.getHandle());
         }
         writer.writeEnumBitmask(90, this.statusBits);
         // Code 340 is written only when the NonRectangularClipping bit is set, even if a clipping
         // handle is stored.
         if (this.statusBits.contains(ViewFlag.NonRectangularClipping)) {
            writer.writeReference(340, this.clippingBoundaryHandle);
         }
         writer.addString(1, this.plotStyleSheet);
         // Enums are written by ordinal, so 281 and 79 rely on the enum declaration order matching
         // the index that fromIndex reads.
         writer.addShort(281, this.renderMode.ordinal());
         writer.addBoolean(71, this.ownUcs);
         writer.addBoolean(74, this.ucsAtOrigin);
         // The UCS points and references are written through the "if changed" and "optional"
         // writers, so a null UCS point or reference does not produce the full code group.
         writer.writePoint3dIfChanged(110, this.ucsOrigin, null);
         writer.writePoint3dIfChanged(111, this.ucsXAxis, null);
         writer.writePoint3dIfChanged(112, this.ucsYAxis, null);
         writer.writeEntityRefOptional(345, this.namedUcsHandle, false);
         writer.writeEntityRefOptional(346, this.orthographicUcsHandle, false);
         writer.addShort(79, this.orthographicUcsType.ordinal());
         writer.addDouble(146, this.elevation2);
      }
      else {
         // For the old format, the MVIEW list in the ACAD extended data is rebuilt before the
         // extended data is inspected.
         writeAcadData();

         EedEntryList extensionData = getExtendedData();
         // Throws UnsupportedOperationException when there is no extended data or no ACAD group.
         if (extensionData == null || extensionData.findByAppId("ACAD") == null)
            throw new UnsupportedOperationException("AcViewport conversion from R13+ to R12 is not yet implemented!");

         // create a minimalistic set of properties for version R12
         writer.addShort(68, this.status);
         writer.writePoint3d(10, this.center);
         writer.addDouble(40, this.width);
         writer.addDouble(41, this.height);
         writer.addShort(69, this.viewportId);
      }

      // These trailers are written for both formats, each gated by its own version check.
      if (getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.SHADE_PLOT))
         writer.addShort(170, this.shadePlotMode.ordinal());

      if (this.extensionData != null && getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.R2007))
         this.extensionData.visitTable(writer);

      writeUpwardDir(writer);

      writeExtras(writer);
   }

   public boolean isActiveViewport() {
      // For R13 or later, the owning block's record is used, or the "*Paper_Space" record when
      // there is no block. The viewport is active only if that record's layout points back to this
      // object.
      if (getVersion().isR13OrLater()) {
         Block block = getBlock();
         BlockTableRecord space = block == null
                                ? getDocument().getBlockRecord("*Paper_Space")
                                : block.getBlockRecord();
         // A found record without a layout returns false here and does not fall back to the id
         // check. Only a missing record, or a pre-R13 version, reaches isDisplayable.
         if (space != null) {
            Layout layout = space.getLayout();
            return layout != null && layout.getViewport() == this;
         }
      }
      return isDisplayable();
   }

   @Override
   public void drawWithMode(BoundingBox r, Transform3D m, ReferenceLoadMode referenceMode) {
      // Does nothing, as there is nothing to draw for a viewport
   }

   @Override
   public void collect(Collection<Node> target) {
      super.collect(target);

      target.add(
            ValueEntry.create("infVIEWPORTcenterPoint", this.center, 10));
      target.add(ValueEntry.create("infVIEWPORTwidth", this.width, 40));
      target.add(ValueEntry.create("infVIEWPORTheight", this.height, 41));

      // Status is listed only for pre-R13 versions. -1 shows the invisible text, 0 the off text,
      // and any other value the on text with the number, so 3 gives the on text with "3".
      if (! getVersion().isR13OrLater()) {
         String val;
         if (this.status == -1)
            val = I18n.getString("valViewportStatusInvisible");
         else if (this.status == 0)
            val = I18n.getString("valViewportStatusOff");
         else
            val = I18n.format("valViewportStatusOn", Integer.toString(this.status));

         target.add(ValueEntry.create("infVIEWPORTstatus", val, 68));
      }
      target.add(ValueEntry.create("infVIEWPORTid", this.viewportId, 69));

      target.add(ValueEntry.create("infVIEWPORTviewCenter", this.viewCenter, 12));
      target.add(ValueEntry.create("infVIEWPORTsnapBase", this.snapBase, 13));
      target.add(ValueEntry.create("infVIEWPORTsnapSpacing", this.snapSpacing, 14));
      target.add(ValueEntry.create("infVIEWPORTgridSpacing", this.gridSpacing, 15));

      target.add(ValueEntry.create("infVIEWPORTviewDirection", this.viewDirection, 16));
      target.add(ValueEntry.create("infVIEWPORTviewTarget", this.viewTarget, 17));

      target.add(ValueEntry.create("infVIEWPORTfocalLength", this.focalLength, 42));
      target.add(ValueEntry.create("infVIEWPORTfrontClipZ", this.frontClipZ, 43));
      target.add(ValueEntry.create("infVIEWPORTbackClipZ", this.backClipZ, 44));
      target.add(ValueEntry.create("infVIEWPORTviewHeight", this.viewHeight, 45));
      target.add(ValueEntry.create("infVIEWPORTsnapAngle", this.snapAngle, 50));
      target.add(ValueEntry.create("infVIEWPORTviewTwistAngle", this.viewTwistAngle, 51));
      target.add(ValueEntry.create("infVIEWPORTcircleZoomPercentage", this.circleZoomPercent, 72));

      // Frozen layers are joined with ", " in list order. With none, an empty string is still
      // listed under code 331.
      StringBuilder sb = new StringBuilder();
      if (this.frozenLayers != null) {
         for (LayerRecord layer : this.frozenLayers) {
            if (sb.length() > 0)
               sb.append(", ");
            sb.append(layer);
         }
      }
      target.add(ValueEntry.create("infVIEWPORTfrozenLayers", sb.toString(), 331));

      target.add(ValueEntry.create("infVIEWPORTstatusBits", this.statusBits,
                                   new EnumBitMaskPropertyInfoProvider<>(ViewFlag.values(), this.statusBits), 90));
      target.add(ValueEntry.create("infVIEWPORTclippingBoundaryHandle", this.clippingBoundaryHandle, 340));
      target.add(ValueEntry.create("infVIEWPORTplotstyleSheet", this.plotStyleSheet, 1));
      target.add(ValueEntry.create("infVIEWPORTrenderMode", this.renderMode.ordinal(), 281));

      target.add(ValueEntry.create("infVIEWPORTownUCS", this.ownUcs, 71));
      // The UCS-at-origin flag and the three UCS points are listed only when the viewport uses its
      // own UCS.
      if (this.ownUcs) {
         target.add(ValueEntry.create("infVIEWPORTucsAtOrigin", this.ucsAtOrigin, 74));
         target.add(ValueEntry.create("infVIEWPORTucsOrigin", this.ucsOrigin, 110));
         target.add(ValueEntry.create("infVIEWPORTucsXAxis", this.ucsXAxis, 111));
         target.add(ValueEntry.create("infVIEWPORTucsYAxis", this.ucsYAxis, 112));
      }

      if (this.namedUcsHandle != null)
         target.add(ValueEntry.create("infVIEWPORTnamedUcsHandle", this.namedUcsHandle.getHandle(), 345));
      if (this.orthographicUcsHandle != null)
         target.add(ValueEntry.create("infVIEWPORTorthographicUcsHandle", this.orthographicUcsHandle.getHandle(), 346));

      String orthoUcsType;
      // Each ortho type maps to a resource key. Any enum value without a case shows the
      // "valUNKNOWN" text.
      switch (this.orthographicUcsType) {
      case None: orthoUcsType = "valVIEWPORT_UCS_ORTHO_TYPE_NONE"; break;
      case Top: orthoUcsType = "valVIEWPORT_UCS_ORTHO_TYPE_TOP"; break;
      case Bottom: orthoUcsType = "valVIEWPORT_UCS_ORTHO_TYPE_BOTTOM"; break;
      case Front: orthoUcsType = "valVIEWPORT_UCS_ORTHO_TYPE_FRONT"; break;
      case Back: orthoUcsType = "valVIEWPORT_UCS_ORTHO_TYPE_BACK"; break;
      case Left: orthoUcsType = "valVIEWPORT_UCS_ORTHO_TYPE_LEFT"; break;
      case Right: orthoUcsType = "valVIEWPORT_UCS_ORTHO_TYPE_RIGHT"; break;
      default: orthoUcsType = "valUNKNOWN";
      }

      target.add(ValueEntry.create("infVIEWPORTorthographicUcsType", I18n.getString(orthoUcsType), 79));
      target.add(ValueEntry.create("infVIEWPORTelevation", this.elevation2, 146));

      if (this.extensionData != null)
         this.extensionData.collect(target);
   }

   @Override
   public EntityType getEntityType() {
      return EntityTypes.VIEWPORT;
   }

   @Override
   public String getTypeName() {
      return "VIEWPORT";
   }

   @Override
   public boolean onEnd(ReadContext context) {
      // loadAcadData runs only when the superclass accepts the end of the entity. Its result
      // becomes the result of onEnd.
      if (super.onEnd(context))
         return loadAcadData();
      else
         return false;
   }

   boolean loadAcadData() {
      // Versions at or after VIEWPORT_DATA carry the viewport data as plain codes, so there is
      // nothing to load from the extended data.
      if (getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.VIEWPORT_DATA))
         return true;

      try {
         // Expects the ACAD group to hold exactly two children: an app-name string "MVIEW" under
         // code 1000, then a list whose first entry is the version under code 1070. Any other
         // shape returns false.
         EedEntryList ed = getExtendedData();
         if (ed == null)
            return false;
         NamedGroup acad = ed.findByAppId("ACAD");
         if (acad == null)
            return false;
         EedNode[] nodes = acad.getChildren();
         if (nodes.length != 2)
            return false;
         if (!"MVIEW".equals(nodes[0].getString(1000)))
            return false;
         EedNode[] mview = nodes[1].getChildren();
         if (mview == null || mview.length < 1)
            return false;
         EedNode node = mview[0];
         int version = node.getShort(1070);
         // Only version 16 is handled. Any other version is logged and rejected.
         if (version != 16) {
            Debug.d("Unknown VIEWPORT version: " + nodes[0]);
            return false;
         }
         // The list must have at least 31 entries, matching the slots read below.
         if (mview.length != 31 && mview.length < 31)
            return false;

         // else, process version 16

         this.viewTarget = EedFactory.getVector3(mview, 1);
         this.viewDirection = EedFactory.getPoint32(mview, 4);

         // fall back to the default view direction
         if (!this.viewDirection.normalizeInPlace())
            this.viewDirection = new Point32(0, 0, 1);

         this.viewTwistAngle = unnamed.Angle.fromRadians(EedFactory.getDouble(mview, 7));
         this.viewHeight = EedFactory.getDouble(mview, 8);
         this.viewCenter = EedFactory.getPoint2D(mview, 9);
         this.focalLength = EedFactory.getDouble(mview, 11);
         this.frontClipZ = EedFactory.getDouble(mview, 12);
         this.backClipZ = EedFactory.getDouble(mview, 13);

         // Slot 14 sets the whole flag set. Slots 18 to 21 and 29 then overwrite single bits, so
         // these bool entries win over the bits in slot 14.
         this.statusBits = ViewFlag.fromValue(EedFactory.getUnsignedShort(mview, 14));
         this.circleZoomPercent = EedFactory.getShort(mview, 15);

         this.renderMode = RenderMode.fromIndex(EedFactory.getUnsignedShort(mview, 16));

         this.ownUcs = EedFactory.getBool(mview, 17);
         this.statusBits = this.statusBits.set(ViewFlag.SnapMode, EedFactory.getBool(mview, 18));
         this.statusBits = this.statusBits.set(ViewFlag.GridMode, EedFactory.getBool(mview, 19));
         this.statusBits = this.statusBits.set(ViewFlag.IsometricSnapStyle, EedFactory.getBool(mview, 20));

         short viewMode = EedFactory.getShort(mview, 21);
         // Bit 0 of slot 21 sets KIsoPairTop and bit 1 sets KIsoPairRight. A value of 3 sets both,
         // and 2 sets only KIsoPairRight.
         this.statusBits = this.statusBits.set(ViewFlag.KIsoPairTop, (viewMode & 0x1) != 0);
         this.statusBits = this.statusBits.set(ViewFlag.KIsoPairRight, (viewMode & 0x2) != 0);

         this.snapAngle = unnamed.Angle.fromRadians(EedFactory.getDouble(mview, 22));
         this.snapBase = EedFactory.getPoint2D(mview, 23);

         this.snapSpacing = EedFactory.getPair2D(mview, 25);
         this.gridSpacing = EedFactory.getPair2D(mview, 27);

         this.statusBits = this.statusBits.set(ViewFlag.HidePlotMode, EedFactory.getBool(mview, 29));

         if (mview.length >= 31) {   // 31 elements for version 16, but this should always be true
            // Slot 30 holds one child per frozen layer, each named under code 1003 and looked up
            // by name in the document. An empty or missing list leaves frozenLayers as it was.
            EedNode[] lay = mview[30].getChildren();
            if (lay != null && lay.length > 0) {
               this.frozenLayers = new ArrayList<>(lay.length);
               for (EedNode layer : lay) {
                  String name = layer.getString(1003);
                  LayerRecord rec = getDocument().findLayerEntry(name);
                  this.frozenLayers.add(rec);
               }
            }
         }
      }
      catch (AppException ex) {
         // A read error from the extended data is reported as a document warning, and onEnd then
         // reports failure.
         getDocument().warn(ex.getMessage());
         return false;
      }
      return true;
   }

   private void writeAcadData() {
      EedEntryList ed = getExtendedData();
      // An existing ACAD group is cleared, not replaced, so repeated writes do not pile up MVIEW
      // entries. A missing group is created and added.
      NamedGroup acad = ed.findByAppId("ACAD");
      if (acad == null) {
         acad = new NamedGroup("ACAD");
         ed.add(acad);
      }
      else
         acad.clear();
      acad.addChild(EedFactory.createAppName("MVIEW"));
      EedContainer mview = new EedListGroup();
      acad.addChild(mview);
      // Entries are added in the same order that loadAcadData reads the slots. Both sides use
      // radians for angles and the same bit layout for slot 21, so the two must change together.
      EedFactory.addShortEntry(mview, 16);     // version
      EedFactory.addPoint3D(mview, this.viewTarget);
      EedFactory.addPoint3D(mview, this.viewDirection);
      EedFactory.addDoubleEntry(mview, this.viewTwistAngle.getRadians());
      EedFactory.addDoubleEntry(mview, this.viewHeight);
      EedFactory.addPoint2D(mview, this.viewCenter);
      EedFactory.addDoubleEntry(mview, this.focalLength);
      EedFactory.addDoubleEntry(mview, this.frontClipZ);
      EedFactory.addDoubleEntry(mview, this.backClipZ);
      EedFactory.addShortEntry(mview, this.statusBits.getBits().toInt());
      EedFactory.addShortEntry(mview, this.circleZoomPercent);
      EedFactory.addShortEntry(mview, this.renderMode.ordinal());
      EedFactory.addBoolEntry(mview, this.ownUcs);
      EedFactory.addBoolEntry(mview, this.statusBits.contains(ViewFlag.SnapMode));
      EedFactory.addBoolEntry(mview, this.statusBits.contains(ViewFlag.GridMode));
      EedFactory.addBoolEntry(mview, this.statusBits.contains(ViewFlag.IsometricSnapStyle));

      int viewMode = 0;
      if (this.statusBits.contains(ViewFlag.KIsoPairTop))
         viewMode |= 1;
      if (this.statusBits.contains(ViewFlag.KIsoPairRight))
         viewMode |= 2;
      EedFactory.addShortEntry(mview, viewMode);

      EedFactory.addDoubleEntry(mview, this.snapAngle.getRadians());
      EedFactory.addPoint2D(mview, this.snapBase);
      EedFactory.addPoint2D(mview, this.snapSpacing);
      EedFactory.addPoint2D(mview, this.gridSpacing);
      EedFactory.addBoolEntry(mview, this.statusBits.contains(ViewFlag.HidePlotMode));
      // The layer list group is always added, even when empty, so the list keeps its final slot
      // for readers that require 31 entries.
      EedListGroup lay = new EedListGroup();
      mview.addChild(lay);
      if (this.frozenLayers != null) {
         for (LayerRecord layer : this.frozenLayers)
            EedFactory.addLayerRef(lay, layer);
      }
   }

   @Override
   public Severity getPersistence() {
      return Severity.Substantial;
   }

   @Override
   public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
      // Adds Name to the default property keys.
      return getDefaultKeys().with(PrivacyLeakFlags.Name);
   }

}
