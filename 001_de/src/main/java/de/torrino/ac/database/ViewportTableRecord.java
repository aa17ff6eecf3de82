/*
 * Holds one VPORT symbol table record: window corners, view center, snap and grid settings, view
 * direction and target, camera distances and angles, display flags, optional frustum points, two
 * Ucs references and optional extension data. Values come in through the group-code handlers
 * onDouble, onShort, onString and onInt, through setters, or through copyFrom, and they go out
 * through visitTable under the same codes, with newer codes written only for newer drawing
 * versions. onStart has to run before the handlers for extension data to take part: it creates the
 * ExtensionData only when the reader accepts R2007, and each handler's default branch offers
 * unclaimed codes to it first. References whose objects are not read yet are parked with
 * reader.awaitObject and filled in later by ViewportRefResolverA or ViewportRefResolverB.
 */
package de.torrino.ac.database;

import java.util.Collection;

import unnamed.Angle;
import unnamed.AwtPoint2D;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Point32;
import unnamed.ReadContext;
import unnamed.ShapeData;
import unnamed.Vector2D;
import unnamed.Vec3;
import unnamed.Vector3;

/**
 * A viewport table record.
 */
public class ViewportTableRecord extends SymbolTableRecord<ViewportTableRecord> implements Binding
{
   /**
    * The point and vector fields start as fresh default instances so that the onDouble handlers
    * can set one coordinate at a time without a null check.
    */
   private AwtPoint2D lowerLeft = new AwtPoint2D();
   private AwtPoint2D upperRight = new AwtPoint2D();
   private AwtPoint2D centerPoint = new AwtPoint2D();
   private AwtPoint2D snapBase = new AwtPoint2D();
   private Vector2D snapSpacing = new Vector2D();
   private Vector2D gridSpacing = new Vector2D();
   private Point32 direction = new Point32();
   private Vector3 target = new Vector3();
   private double viewHeight;
   private double aspectRatio;
   /**
    * 50 stays in place when no code 42 is read.
    */
   private double lensLength = 50;
   private double frontClipDist;
   private double backClipDist;
   private Angle viewMode = Angle.ZERO_DEGREES;
   private Angle twist = Angle.ZERO_DEGREES;
   private EnumFlags<ViewFlag> renderMode = ViewFlag.none;
   private short circleSides;
   private boolean snapOn = true;
   private EnumFlags<VisibilityMode> statusBits;
   private boolean ucsIconOn;
   private boolean fastZoom;
   private DrawingMode shadeMode;
   private LeaderSide ucsIconPosition;
   private RenderMode renderModeFlag = RenderMode.Optimized2D;
   private boolean gridOn;
   /**
    * The three frustum fields stay null until one of their group codes arrives or a setter gets a
    * non-null value. visitTable writes a frustum point only when it is not null.
    */
   private Vector3 frustumA;
   private Point32 frustumB;
   private Point32 frustumC;
   private OrthoType visualStyle = OrthoType.None;
   private double viewZoom;
   /**
    * Package-private so that the resolver and setter classes can assign the two references
    * directly.
    */
   Ucs visualStyleRefA;
   Ucs visualStyleRefB;
   /**
    * Null unless onStart saw a reader that accepts R2007, or copyFrom found extension data in its
    * source. When it is null, the handlers fall back to the superclass only.
    */
   private ExtensionData extension;

   /**
    * Creates a new empty viewport.
    * @param document the document
    */
   protected ViewportTableRecord(de.torrino.autocad.Document document)
   {
      // Delegates with the empty string as name, so the defaults below apply here too.
      this("", document);
   }


   /**
    * Creates a new empty viewport with given name.
    *
    * @param name the name
    * @param document the document
    */
   protected ViewportTableRecord(String name, de.torrino.autocad.Document document)
   {
      // These defaults apply before any group code is read. If a file omits the code, for example
      // 72, the record keeps 1000 circle sides.
      super(name, document);
      shadeMode = DrawingMode.Standard;
      ucsIconPosition = LeaderSide.Left;
      circleSides = 1000;
      statusBits = VisibilityMode.VISIBLE_AT_ORIGIN;
      fastZoom = true;
   }

   @Override
   protected void copyFrom(DbObject<?> original, CopyContext context)
   {
      // The superclass copy runs first. Points and vectors are rebuilt with their constructors so
      // that later setCoordinate calls on one record do not touch the other. Angles, flag sets and
      // enum values are assigned as they are.
      super.copyFrom(original, context);
      // The cast fails with ClassCastException if the source is not a ViewportTableRecord.
      ViewportTableRecord src = (ViewportTableRecord) original;

      this.lowerLeft = new AwtPoint2D(src.lowerLeft);
      this.upperRight = new AwtPoint2D(src.upperRight);
      this.centerPoint = new AwtPoint2D(src.centerPoint);
      this.snapBase = new AwtPoint2D(src.snapBase);
      this.snapSpacing = new Vector2D(src.snapSpacing);
      this.gridSpacing = new Vector2D(src.gridSpacing);
      this.direction = new Point32(src.direction);
      this.target = new Vector3(src.target);
      this.viewHeight = src.viewHeight;
      this.aspectRatio = src.aspectRatio;
      this.lensLength = src.lensLength;
      this.frontClipDist = src.frontClipDist;
      this.backClipDist = src.backClipDist;
      this.viewMode = src.viewMode;
      this.twist = src.twist;
      this.renderMode = src.renderMode;
      this.circleSides = src.circleSides;
      this.snapOn = src.snapOn;
      this.statusBits = src.statusBits;
      this.ucsIconOn = src.ucsIconOn;
      this.fastZoom = src.fastZoom;
      this.shadeMode = src.shadeMode;
      this.ucsIconPosition = src.ucsIconPosition;
      this.renderModeFlag = src.renderModeFlag;
      this.gridOn = src.gridOn;
      // A null frustum point in the source stays null in the copy, so the copy writes no codes for
      // it either.
      this.frustumA = src.frustumA != null ? new Vector3(src.frustumA) : null;
      this.frustumB = src.frustumB != null ? new Point32(src.frustumB) : null;
      this.frustumC = src.frustumC != null ? new Point32(src.frustumC) : null;
      this.visualStyle = src.visualStyle;
      this.viewZoom = src.viewZoom;
      // Each reference goes through resolveCopyOf in SharedCreate mode, along with a setter that
      // writes into this record. The method's return value is also assigned here.
      this.visualStyleRefA = resolveCopyOf(src.visualStyleRefA, context,
            CreateMode.SharedCreate,
            new ViewportRefSetterA(this));
      this.visualStyleRefB = resolveCopyOf(src.visualStyleRefB, context,
            CreateMode.SharedCreate,
            new ViewportRefSetterB(this));
      // Extension data is copied only when the source has some. Otherwise this record keeps
      // whatever it already held, which is null for instances made by createCopy.
      if (src.extension != null)
      {
         this.extension = new ExtensionData(src.extension, context);
      }
   }

   public ViewportTableRecord createEmpty(de.torrino.autocad.Document document)
   {
      return null;
   }

   /**
    * Creates a copy instance (only) of this class.
    * @param document the document
    * @return the new copy instance, without any copied resources
    */
   protected ViewportTableRecord createCopy(de.torrino.autocad.Document document)
   {
      // Returns a record built with the one-argument constructor, so it has an empty name and the
      // default field values; copyFrom fills in the rest.
      return new ViewportTableRecord(document);
   }

   @Override
   public boolean onStart(ReadContext reader)
   {
      // Runs before the values are read. It decides once per read whether extension data is
      // collected, and it always returns true.
      if (reader.acceptsTarget(de.torrino.autocad.DrawingVersion.R2007))
      {
         extension = new ExtensionData();
      }
      return true;
   }

   @Override
   public boolean onDouble(short code, double value, ReadContext reader)
   {
      switch (code)
      {
         case 10:
         case 20:
            // Coords.axisOf picks the coordinate from the group code, so codes 10 and 20 each set
            // one coordinate of lowerLeft, and the order in which they arrive does not matter. The
            // later pairs work the same way.
            lowerLeft.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 11:
         case 21:
            upperRight.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 12:
         case 22:
            centerPoint.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 13:
         case 23:
            snapBase.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 14:
         case 24:
            snapSpacing.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 15:
         case 25:
            gridSpacing.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 16:
         case 26:
         case 36:
            // Direction and target take three codes each, one per coordinate, for example 16, 26
            // and 36.
            direction.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 17:
         case 27:
         case 37:
            target.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 40:
            viewHeight = value;
            return true;
         case 41:
            aspectRatio = value;
            return true;
         case 42:
            lensLength = value;
            return true;
         case 43:
            frontClipDist = value;
            return true;
         case 44:
            backClipDist = value;
            return true;
         case 50:
            // Codes 50 and 51 are read as degrees and kept as Angle objects.
            viewMode = Angle.fromDegrees(value);
            return true;
         case 51:
            twist = Angle.fromDegrees(value);
            return true;
         case 110:
         case 120:
         case 130:
            // Whichever of 110, 120 or 130 comes first creates the vector, and the rest fill in
            // its other coordinates. A missing code leaves that coordinate at the default of a new
            // Vector3.
            if (frustumA == null)
            {
               frustumA = new Vector3();
            }
            frustumA.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 111:
         case 121:
         case 131:
            if (frustumB == null)
            {
               frustumB = new Point32();
            }
            frustumB.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 112:
         case 122:
         case 132:
            if (frustumC == null)
            {
               frustumC = new Point32();
            }
            frustumC.setCoordinate(Coords.axisOf(code), value);
            return true;
         case 146:
            viewZoom = value;
            return true;
         default:
            // Unclaimed codes go to the extension first and reach the superclass only when the
            // extension returns false. Without an extension they go straight to the superclass.
            if (extension == null)
            {
               return super.onDouble(code, value, reader);
            }
            else
            {
               return extension.onDouble(code, value, reader)
                  || super.onDouble(code, value, reader);
            }
      }
   }

   @Override
   public boolean onString(short code, String text, ReadContext reader)
   {
      switch (code)
      {
         case 345:
         {
            // A handle that parses to 0 means no reference. The code is then consumed and leaves
            // visualStyleRefA unchanged.
            Long handle = Handle.parse(text);
            if (handle != 0L)
            {
               // An object that is already known is assigned at once. Otherwise a resolver is
               // registered, so visualStyleRefA stays unset until that resolver runs.
               Handle h = reader.findObject(handle);
               if (h != null)
               {
                  visualStyleRefA = h.getObject(Ucs.class);
               }
               else
               {
                  reader.awaitObject(handle, new ViewportRefResolverA(this));
               }
            }
            return true;
         }
         case 346:
         {
            Long handle = Handle.parse(text);
            if (handle != 0L)
            {
               Handle h = reader.findObject(handle);
               if (h != null)
               {
                  visualStyleRefB = h.getObject(Ucs.class);
               }
               else
               {
                  reader.awaitObject(handle, new ViewportRefResolverB(this));
               }
            }
            return true;
         }
         default:
            if (extension == null)
            {
               return super.onString(code, text, reader);
            }
            else
            {
               return extension.onString(code, text, reader)
                  || super.onString(code, text, reader);
            }
      }
   }

   @Override
   public boolean onShort(short code, short value, ReadContext reader)
   {
      switch (code)
      {
         case 65:
            // Any nonzero short counts as true, for example 2 gives true and 0 gives false. Codes
            // 73, 75 and 76 below work the same way.
            gridOn = value != 0;
            return true;
         case 71:
            renderMode = ViewFlag.fromValue(value);
            return true;
         case 72:
            circleSides = value;
            return true;
         case 73:
            snapOn = 0 != value;
            return true;
         case 74:
            // The whole short is taken as a VisibilityMode flag set, without masking.
            statusBits = EnumFlags.fromShort(value, VisibilityMode.class);
            return true;
         case 75:
            ucsIconOn = value != 0;
            return true;
         case 76:
            fastZoom = value != 0;
            return true;
         case 77:
            shadeMode = DrawingMode.fromIndex(value);
            return true;
         case 78:
            ucsIconPosition = LeaderSide.fromCode(value);
            return true;
         case 79:
            visualStyle = OrthoType.fromIndex(value);
            return true;
         case 281:
            renderModeFlag = RenderMode.fromIndex(value);
            return true;
         default:
            if (extension == null)
            {
               return super.onShort(code, value, reader);
            }
            else
            {
               return extension.onShort(code, value, reader)
                  || super.onShort(code, value, reader);
            }
      }
   }

   /**
    * No int group code is handled here: each one goes to the extension first, if there is one, and
    * otherwise to the superclass.
    */
   @Override
   public boolean onInt(short code, int value, ReadContext reader)
   {
      if (extension == null)
      {
         return super.onInt(code, value, reader);
      }
      else
      {
         return extension.onInt(code, value, reader)
            || super.onInt(code, value, reader);
      }
   }

   @Override
   public void visitEntity(unnamed.ChangeListener listener)
   {
      // The extension is visited only when it exists and the drawing version is at least R2007,
      // the same test visitTable uses.
      super.visitEntity(listener);
      if (extension != null
            && getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.R2007))
      {
         extension.visitEntity(listener);
      }
   }

   @Override
   public void visitTable(CountingWriter writer)
   {
      // The write order follows the group codes; codes 10 to 78 are written for every drawing
      // version.
      writeHeader(writer);
      writer.writePoint(10, lowerLeft);
      writer.writePoint(11, upperRight);
      writer.writePoint(12, centerPoint);
      writer.writePoint(13, snapBase);
      writer.writePoint(14, snapSpacing);
      writer.writePoint(15, gridSpacing);
      writer.writePoint3d(16, direction);
      writer.writePoint3d(17, target);
      writer.addDouble(40, viewHeight);
      writer.addDouble(41, aspectRatio);
      writer.addDouble(42, lensLength);
      writer.addDouble(43, frontClipDist);
      writer.addDouble(44, backClipDist);
      writer.writeValue(50, viewMode);
      writer.writeValue(51, twist);
      // Only the view mode bits (ViewFlag.defaultSet) are written.
      writer.writeEnumBitmask(71, renderMode.intersect(ViewFlag.defaultSet));
      writer.addShort(72, circleSides);
      writer.addBoolean(73, snapOn);
      writer.writeEnumBitmask(74, statusBits);
      writer.addBoolean(75, ucsIconOn);
      writer.addBoolean(76, fastZoom);
      writer.addShort(77, shadeMode.ordinal());
      writer.addShort(78, ucsIconPosition.ordinal());
      // For versions before R2000 none of the codes from 281 to 146 are written, including the
      // frustum points and both references.
      if (getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.R2000))
      {
         writer.addShort(281, renderModeFlag.ordinal());
         writer.writeBooleanIfChanged(65, gridOn, false);
         if (frustumA != null)
         {
            writer.writePoint3d(110, frustumA);
         }
         if (frustumB != null)
         {
            writer.writePoint3d(111, frustumB);
         }
         if (frustumC != null)
         {
            writer.writePoint3d(112, frustumC);
         }
         // The two references are written through writeEntityRefOptional with false as the third
         // argument.
         writer.writeEntityRefOptional(345, visualStyleRefA, false);
         writer.writeEntityRefOptional(346, visualStyleRefB, false);
         writer.addShort(79, visualStyle.ordinal());
         writer.addDouble(146, viewZoom);
      }
      // The extension is written only when it exists and the drawing version is at least R2007.
      // The extras are written last.
      if (extension != null
            && getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.R2007))
      {
         extension.visitTable(writer);
      }
      writeExtras(writer);
   }

   public void setLowerLeft(ModelEvent point)
   {
      this.lowerLeft = new AwtPoint2D(point);
   }

   public void setUpperRight(ModelEvent point)
   {
      this.upperRight = new AwtPoint2D(point);
   }

   @Override
   public Point3 getCenter()
   {
      // Takes the midpoint of the two window corners with z set to 0. For example, corners (0, 0)
      // and (2, 1) give (1, 0.5, 0).
      return new Point3(0.5 * (lowerLeft.x + upperRight.x),
            0.5 * (lowerLeft.y + upperRight.y),
            0.0);
   }

   @Override
   public double getWidth()
   {
      // Absolute difference, so swapped corners still give a positive width. For example, x values
      // 3 and 1 give 2.
      return Math.abs(upperRight.x - lowerLeft.x);
   }

   @Override
   public double getHeight()
   {
      return Math.abs(upperRight.y - lowerLeft.y);
   }

   @Override
   public ModelEvent getViewCenter()
   {
      // Returns the stored point itself, so a caller that changes it changes this record.
      // getViewDirection and getViewTarget below do the same.
      return centerPoint;
   }

   public void setCenterPoint(ModelEvent point)
   {
      this.centerPoint = new AwtPoint2D(point);
   }

   public void setSnapBase(ModelEvent point)
   {
      this.snapBase = new AwtPoint2D(point);
   }

   public void setSnapSpacing(ShapeData data)
   {
      this.snapSpacing = new Vector2D(data);
   }

   public void setGridSpacing(ShapeData data)
   {
      this.gridSpacing = new unnamed.Vector2D(data);
   }

   @Override
   public Vec3 getViewDirection()
   {
      return direction;
   }

   public void setDirection(Vec3 vector)
   {
      this.direction = new Point32(vector);
   }

   @Override
   public Point2 getViewTarget()
   {
      return target;
   }

   public void setTarget(Point2 point)
   {
      this.target = new Vector3(point);
   }

   @Override
   public double getViewWidth()
   {
      // The result is the stored height times the aspect ratio, e.g. 10 × 1.5 = 15. The plain
      // stored value comes from getViewHeight.
      return getViewHeight() * getAspectRatio();
   }

   @Override
   public double getViewHeight()
   {
      return this.viewHeight;
   }

   public void setViewHeight(double viewHeight)
   {
      this.viewHeight = viewHeight;
   }

   public double getAspectRatio()
   {
      return aspectRatio;
   }

   public void setAspectRatio(double aspectRatio)
   {
      this.aspectRatio = aspectRatio;
   }

   @Override
   public double getFocalLength()
   {
      return lensLength;
   }

   public void setLensLength(double lensLength)
   {
      this.lensLength = lensLength;
   }

   @Override
   public double getFrontClipDistance()
   {
      return frontClipDist;
   }

   public void setFrontClipDist(double frontClipDist)
   {
      this.frontClipDist = frontClipDist;
   }

   @Override
   public double getBackClipDistance()
   {
      return backClipDist;
   }

   public void setBackClipDist(double backClipDist)
   {
      this.backClipDist = backClipDist;
   }

   public void setViewMode(Angle viewMode)
   {
      this.viewMode = viewMode;
   }

   @Override
   public Angle getViewTwistAngle()
   {
      return twist;
   }

   public void setTwist(Angle twist)
   {
      // The twist is replaced only when the new angle differs, and no change event fires. A null
      // argument is stored, because the equals call is made on the old value.
      if (!this.twist.equals(twist))
      {
         Angle oldTwist = this.twist;
         this.twist = twist;
      }
   }

   public void setRenderMode(EnumFlags<ViewFlag> renderMode)
   {
      this.renderMode = renderMode;
   }

   public void setCircleSides(short circleSides)
   {
      this.circleSides = circleSides;
   }

   public void setSnapOn(boolean snapOn)
   {
      this.snapOn = snapOn;
   }

   public void setStatusBits(EnumFlags<VisibilityMode> statusBits)
   {
      this.statusBits = statusBits;
   }

   public void setUcsIconOn(boolean ucsIconOn)
   {
      this.ucsIconOn = ucsIconOn;
   }

   public void setFastZoom(boolean fastZoom)
   {
      this.fastZoom = fastZoom;
   }

   public void setShadeMode(DrawingMode shadeMode)
   {
      this.shadeMode = shadeMode;
   }

   public void setUcsIconPosition(LeaderSide ucsIconPosition)
   {
      this.ucsIconPosition = ucsIconPosition;
   }

   public void setRenderModeFlag(RenderMode renderModeFlag)
   {
      this.renderModeFlag = renderModeFlag;
   }

   public void setGridOn(boolean gridOn)
   {
      this.gridOn = gridOn;
   }

   public void setFrustumA(Point3 point)
   {
      // A null argument clears the frustum point, so visitTable then skips its group code. A
      // non-null one is stored as a new instance.
      this.frustumA = point != null ? new Vector3(point) : null;
   }

   public void setFrustumB(Vec3 vector)
   {
      this.frustumB = vector != null ? new Point32(vector) : null;
   }

   public void setFrustumC(Vec3 vector)
   {
      this.frustumC = vector != null ? new Point32(vector) : null;
   }

   public void setVisualStyle(OrthoType visualStyle)
   {
      this.visualStyle = visualStyle;
   }

   public void setVisualStyleRefA(Ucs visualStyleRefA)
   {
      this.visualStyleRefA = visualStyleRefA;
   }

   public void setVisualStyleRefB(Ucs visualStyleRefB)
   {
      this.visualStyleRefB = visualStyleRefB;
   }

   @Override
   public EnumFlags<ViewFlag> getViewMode()
   {
      return renderMode;
   }

   @Override
   public boolean isDisplayable()
   {
      return false;
   }

   @Override
   public Collection<LayerRecord> getFrozenLayers()
   {
      return null;
   }

   @Override
   public String getTypeName()
   {
      return "VPORT";
   }

   @Override
   public String getSubclassMarker()
   {
      return "AcDbViewportTableRecord";
   }

   @Override
   public void accept(TableRecordVisitor visitor)
   {
      visitor.visit(this);
   }

   @Override
   public boolean visit(TableRecordVisitor visitor)
   {
      return visitor.tryVisit(this);
   }

   @Override
   public ClashMode getClashMode()
   {
      // AllowedClash when the vport table already has an entry under this record's name, otherwise
      // NoClash.
      return checkName(getEntryName()) ? ClashMode.AllowedClash : ClashMode.NoClash;
   }

   @Override
   public boolean checkName(String name)
   {
      // Looks the name up in the document's vport table. Because the record's own name is checked
      // through getClashMode, an entry for this record itself counts as a clash.
      return getDocument().getTables().getVportTable().hasEntry(name);
   }

   @Override
   public void collect(Collection collection)
   {
      super.collect(collection);
      collection.add(ValueEntry.create("infVPORTlowerLeft", lowerLeft, 10));
      collection.add(ValueEntry.create("infVPORTupperRight", upperRight, 11));
      collection.add(ValueEntry.create("infVIEWcenterPoint", centerPoint, 12));
      collection.add(ValueEntry.create("infVIEWdirection", direction, 16));
      collection.add(ValueEntry.create("infVIEWtarget", target, 17));
      // The width has no group code. It is computed as viewHeight × aspectRatio, for example 10 ×
      // 1.5 = 15.
      collection.add(ValueEntry.create("infVIEWPORTwidth", viewHeight * aspectRatio));
      collection.add(ValueEntry.create("infVIEWPORTheight", viewHeight, 40));
      collection.add(ValueEntry.create("infVPORTaspectRatio", aspectRatio, 41));
      collection.add(ValueEntry.create("infVIEWfrontClipDist", frontClipDist, 43));
      collection.add(ValueEntry.create("infVIEWbackClipDist", backClipDist, 44));
      collection.add(ValueEntry.create("infVIEWtwist", twist, 50));
      final EnumFlags<ViewFlag> v = getViewMode();
      // Shows every bit of the code 71 flags. Unlike visitTable, it does not limit them to
      // ViewFlag.defaultSet first.
      collection.add(ValueEntry.create("infVIEWPORTstatusBits", v, new EnumBitMaskPropertyInfoProvider<>(ViewFlag.values(), v), 71));
      // The render mode is listed by its ordinal under code 281, the same number visitTable
      // writes.
      collection.add(ValueEntry.create("infVIEWPORTrenderMode", renderModeFlag.ordinal(), 281));
   }

   @Override
   public Severity getPersistence()
   {
      return Severity.Substantial;
   }

   @Override
   public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
   {
      return getDefaultKeys();
   }

   @Override
   protected ViewportTableRecord newCopy(de.torrino.autocad.Document document)
   {
      // Returns the result of createCopy, which subclasses can override to return their own type.
      return createCopy(document);
   }

   @Override
   public ViewportTableRecord newObject(de.torrino.autocad.Document document)
   {
      return createEmpty(document);
   }
}
