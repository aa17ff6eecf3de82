/*
 * Holds the shared state of raster image entities: where the image sits in space, its per-pixel u
 * and v step vectors, its size in pixels, display flags, brightness, contrast and fade, an
 * optional clip boundary, and links to an image definition and a reactor object. DXF groups are
 * read one at a time through the setGroup overloads and written back by write in a matching order.
 * Handle references are resolved later through the read state. All setters except setClassVersion
 * fire a property change only when the value actually changes. The insertion transformation, the
 * bounds and the clip shape are all derived from insertPoint, uVector, vVector and imageSize, and
 * subclasses decide whether the clip needs a vertical flip.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.PolygonShape;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.ac.FlexibleImage;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Base class for image-type entities
 */
public abstract class AcImageBase<T extends AcImageBase<T>> extends AcEntity<T> {
  // region ------------------------------------------------------------------------------------------------------------
  // region Constants

  /**
   * Property id for image definition
   */
  public static final String PROPERTY_IMAGEDEF = "ac.image.imageDef";
  public static final String PROPERTY_IMAGEDEF_REACTOR = "ac.image.imageDefReactor";

  /**
   * Ids for the geometry and display setters below. Each is fired with the old and the new value,
   * where the old value is an immutable snapshot or the previous reference.
   */
  public static final String PROPERTY_INSERTION_POINT = "IMAGE.insertPoint";
  public static final String PROPERTY_U_VECTOR = "IMAGE.uVector";
  public static final String PROPERTY_V_VECTOR = "IMAGE.vVector";
  public static final String PROPERTY_IMAGE_SIZE = "IMAGE.imageSize";
  public static final String PROPERTY_DISPLAY_PROPERTIES = "IMAGE.displayProperties";
  public static final String PROPERTY_CLIPPING_STATE = "IMAGE.clippingState";
  public static final String PROPERTY_BRIGHTNESS = "IMAGE.brightness";
  public static final String PROPERTY_CONTRAST = "IMAGE.contrast";
  public static final String PROPERTY_FADE = "IMAGE.fade";
  public static final String PROPERTY_CLIPPING_BOUNDARY_TYPE = "IMAGE.clippingBoundaryType";
  public static final String PROPERTY_CLIPPING_BOUNDARY = "IMAGE.clippingBoundary";
  public static final String PROPERTY_CLIP_OUTSIDE = "IMAGE.clipOutside";


  /**
   * Display property flags
   */
  public enum DisplayPropertyFlags implements BitFlag {
    /**
     * Bit positions 0 to 3 inside a 16-bit mask; these positions fix how group 70 values map to
     * flags when read and written.
     */
    ShowImage(0),
    ShowNotAligned(1),
    UseClippingBoundary(2),
    UseTransparency(3);

    /**
     * Each constant delegates its mask tests and changes to a SimpleBitFlag for its bit, so the
     * enum does no bit arithmetic of its own.
     */
    private final BitFlag flag;

    DisplayPropertyFlags(final int bit) {
      this.flag = SimpleBitFlag.get(bit);
    }

    /**
     * NONE is the shared empty 16-bit mask viewed as a mask of these flags. ALL has every constant
     * set and is what a new image starts with.
     */
    public static final EnumBitMask<DisplayPropertyFlags> NONE = 
        EnumBitMask.NONE16.cast(DisplayPropertyFlags.class);
    public static final EnumBitMask<DisplayPropertyFlags> ALL = EnumBitMask.get16(values());

    /**
     * Tests and changes go through the underlying flag, so they accept any BitMask, not only masks
     * typed to this enum.
     */
    public boolean isSetIn(@NotNull BitMask mask) {
      return flag.isSetIn(mask);
    }

    @NotNull
    public BitMask setIn(@NotNull BitMask mask) {
      return flag.setIn(mask);
    }

    @NotNull
    public BitMask clearIn(@NotNull BitMask mask) {
      return flag.clearIn(mask);
    }

    /**
     * Turns a raw group 70 value into a typed mask, as setGroup does while reading.
     */
    @NotNull
    public static EnumBitMask<DisplayPropertyFlags> fromInternal(int internalValue) {
      return EnumBitMask.get16(internalValue, DisplayPropertyFlags.class);
    }
  }

  /**
   * Kind of boundary stored in clippingBoundary. getClipShape expects exactly two corner points
   * for Rectangular and more than two vertices for Polygonal.
   */
  public enum ClippingBoundaryType {
    /**
     * Rectangular
     */
    Rectangular(1),
    /**
     * Polygonal
     */
    Polygonal(2);

    private final int value;

    ClippingBoundaryType(final int value) {
      this.value = value;
    }

    /**
     * Value written as group 71; fromInternal is its inverse for 1 and 2.
     */
    public int getInternalValue() {
      return value;
    }

    /**
     * Any code other than 1 or 2 is logged as an error and read as Polygonal, so reading continues
     * with a usable type instead of an exception.
     */
    @NotNull
    public static ClippingBoundaryType fromInternal(final int code) {
      switch (code) {
        case 1:
          return Rectangular;
        case 2:
          return Polygonal;
        default:
          Debug.error("Unknown value for clipping boundary type: %0", code);
          return Polygonal;
      }
    }
  }

  /**
   * Offset to get to the "center" of a pixel.
   * For example, pixel [16, 54] is at centerPoint [16.5, 54.5]
   */
  public static final IVector2D HALF_PIXEL_OFFSET = new ImmutableVector2D(0.5, 0.5);
  /**
   * Pixel size assumed by getBasicInsertionTransformation when no image definition is linked. With
   * it, each scale factor reduces to vector length times image size.
   */
  public static final IVector2D DEFAULT_PIXEL_SIZE = new ImmutableVector2D(1, 1);

  // endregion
 
  /**
   * The insertion point of the image
   * (Point in WCS where origin point of image is inserted.
   * (Image always drawn orthogonal to ECS.)
   */
  @NotNull
  protected final Point3D insertPoint = new Point3D();

  /**
   * U-Vector of a single pixel (points to the right of the image)
   */
  @NotNull
  protected final Vector3D uVector = new Vector3D(1, 0, 0);

  /**
   * V-Vector of a single pixel
   */
  @NotNull
  protected final Vector3D vVector = new Vector3D(0, 1, 0);

  /**
   * Width/Height of the image (in pixels)
   */
  @NotNull
  protected final Vector2D imageSize = new Vector2D();

  /**
   * Class version
   */
  protected int classVersion;

  /**
   * Hard reference to the image definition
   */
  protected AcImageDef imageDef;

  /**
   * Display properties
   */
  @NotNull
  protected EnumBitMask<DisplayPropertyFlags> displayProperties;

  /**
   * Clipping state
   */
  protected boolean clippingState;

  /**
   * Brightness - between 0 and 100 (preset to 50)
   */
  protected short brightness = 50;

  /**
   * Contrast - between 0 and 100 (preset to 50)
   */
  protected short contrast = 50;

  /**
   * Fade - between 0 and 100 (preset to 0)
   */
  protected short fade = 0;

  /**
   * Reference to the image reactor (or <code>null</code>)
   */
  protected AcObject<?> imageDefReactor;

  /**
   * Clipping boundary type
   */
  @NotNull
  protected ClippingBoundaryType clippingBoundaryType;

  /**
   * Clipping boundary points (in pixel 'centerPoint' system with origin at bottom left)
   */
  protected List<Point2D> clippingBoundary = new LinkedList<>();

  /**
   * True if image is clipped outside, false otherwise.
   */
  protected boolean clipOutside;


  /**
   * Constructor
   */
  public AcImageBase(@NotNull final Drawing drawing) {
    // A new image has all display flags set, a rectangular clip type, clippingState false and an
    // empty boundary list, so no clip applies until these are changed.
    super(drawing);
    this.displayProperties = DisplayPropertyFlags.ALL;
    this.clippingBoundaryType = ClippingBoundaryType.Rectangular;
  }

  // endregion 

  // region ------------------------------------------------------------------------------------------------------------
  // region Cloning & Copying

  @Override
  protected void deepCopyFrom(@NotNull final AcHandledObject<?> source,
      @NotNull final CloneContext context) {
    // Copies every image field from the source after the inherited state. Points and vectors are
    // copied into this object's own instances, and boundary points are cloned one by one, so the
    // two images share no mutable geometry.
    super.deepCopyFrom(source, context);

    final AcImageBase<?> sourceImage = (AcImageBase<?>)source;
    this.insertPoint.setFrom(sourceImage.insertPoint);
    this.uVector.setFrom(sourceImage.uVector);
    this.vVector.setFrom(sourceImage.vVector);
    this.imageSize.setFrom(sourceImage.imageSize);
    this.clippingBoundary = Types.map(sourceImage.clippingBoundary, Point2D.CLONER);
    this.clippingState = sourceImage.clippingState;
    this.fade = sourceImage.fade;
    this.classVersion = sourceImage.classVersion;
    this.clipOutside = sourceImage.clipOutside;
    // The definition is obtained as a shared clone through the context. The callback also writes
    // the clone into the field when the context hands it over.
    this.imageDef = getDeepCloneOf(sourceImage.imageDef, context, CloneContext.CloneCreation.SharedCreate,
        clone -> this.imageDef = clone);
    this.contrast = sourceImage.contrast;
    this.brightness = sourceImage.brightness;
    this.clippingBoundaryType = sourceImage.clippingBoundaryType;
    // The reactor is not copied directly. A listener on its handle sets imageDefReactor to the
    // separately created clone, so until the context creates that clone the field keeps its
    // current value.
    if (sourceImage.imageDefReactor != null) {
      context.addCloneListener(sourceImage.imageDefReactor.getHandle(), CloneContext.CloneCreation.SeparateCreate, 
          (handle1, handle2) -> this.imageDefReactor = handle2.getObjectAs(AcObject.class));
    }
    this.displayProperties = sourceImage.displayProperties;
  }

  @Override
  protected void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
    // Adds the image definition and the reactor to the references collected by the superclass.
    super.collectReferences(collector);
    collector.add(imageDef);
    collector.add(imageDefReactor);
  }

  // endregion
 
  // region ------------------------------------------------------------------------------------------------------------
  // region Getter/Setter

  @Override
  @NotNull
  public String getApplicationName(@NotNull final AcVersion acVersion) {
    // The same name is returned for every file version.
    return "ISM";
  }

  /**
   * Returns the live point, not a copy, so later changes through setInsertPoint or translate are
   * visible to the caller.
   */
  public IPoint3D getInsertPoint() {
    return insertPoint;
  }

  /**
   * The old value is snapshotted into an immutable point before the field is overwritten in place;
   * without the snapshot, the event would report the new coordinates as old. No event fires when
   * the points compare equal.
   */
  public void setInsertPoint(@NotNull final IPoint3D p) {
    if (!TrafoUtil.equals(p, this.insertPoint)) {
      final IPoint3D old = new ImmutablePoint3D(this.insertPoint);
      this.insertPoint.setFrom(p);
      firePropertyChange(PROPERTY_INSERTION_POINT, old, p);
    }
  }

  @NotNull 
  public IVector3D getUVector() {
    return uVector;
  }

  /**
   * Same pattern as setInsertPoint: immutable snapshot, in-place copy, and an event only on
   * change. setVVector and setImageSize work the same way.
   */
  public void setUVector(@NotNull final IVector3D v) {
    if (!TrafoUtil.equals(v, this.uVector)) {
      final IVector3D old = new ImmutableVector3D(this.uVector);
      this.uVector.setFrom(v);
      firePropertyChange(PROPERTY_U_VECTOR, old, v);
    }
  }

  @NotNull
  public IVector3D getVVector() {
    return vVector;
  }

  public void setVVector(@NotNull final IVector3D v) {
    if (!TrafoUtil.equals(v, this.vVector)) {
      final IVector3D old = new ImmutableVector3D(this.vVector);
      this.vVector.setFrom(v);
      firePropertyChange(PROPERTY_V_VECTOR, old, v);
    }
  }

  @NotNull
  public IVector2D getImageSize() {
    return imageSize;
  }

  /**
   * imageSize is counted in pixels. It feeds the scale factors of getBasicInsertionTransformation,
   * the corners in addBounds and the clip rectangle test in getClipShape.
   */
  public void setImageSize(@NotNull final IVector2D v) {
    if (!TrafoUtil.equals(v, this.imageSize)) {
      final IVector2D old = new ImmutableVector2D(this.imageSize);
      this.imageSize.setFrom(v);
      firePropertyChange(PROPERTY_IMAGE_SIZE, old, v);
    }
  }

  public int getClassVersion() {
    return classVersion;
  }

  /**
   * Unlike the other setters, this one fires no property change event.
   */
  public void setClassVersion(final int v) {
    this.classVersion = v;
  }

  public AcImageDef getImageDef() {
    return imageDef;
  }

  /**
   * Uses identity comparison, so a different but equal definition still counts as a change. While
   * the entity is active, the new definition ensures its image dictionary entry before listeners
   * are told, matching what onActivation does when an inactive entity becomes active.
   */
  public void setImageDef(@Nullable final AcImageDef imageDef) {
    if (imageDef != this.imageDef) {
      final AcImageDef old = this.imageDef;
      this.imageDef = imageDef;
      if (isActive() && imageDef != null) {
        imageDef.ensureAppearanceInImageDict();
      }
      firePropertyChange(PROPERTY_IMAGEDEF, old, imageDef);
    }
  }

  @NotNull
  public EnumBitMask<DisplayPropertyFlags> getDisplayProperties() {
    return displayProperties;
  }

  public void setDisplayProperties(@NotNull final EnumBitMask<DisplayPropertyFlags> displayProperties) {
    // Masks are compared with equals, so passing an equal mask fires no event.
    if (!displayProperties.equals(this.displayProperties)) {
      final EnumBitMask<DisplayPropertyFlags> old = this.displayProperties;
      this.displayProperties = displayProperties;
      firePropertyChange(PROPERTY_DISPLAY_PROPERTIES, old, displayProperties);
    }
  }

  public boolean isClipping() {
    return clippingState;
  }

  public void setClipping(final boolean clipping) {
    if (clipping != this.clippingState) {
      this.clippingState = clipping;
      // The event fires only on a change, so the old value is simply the negation of the new one.
      firePropertyChange(PROPERTY_CLIPPING_STATE, Boolean.valueOf(!clipping), Boolean.valueOf(clipping));
    }
  }

  public short getBrightness() {
    return brightness;
  }

  /**
   * The range check runs before the comparison, so out-of-range values throw even when nothing
   * would change. Values that pass fit in a short, so the cast loses nothing. setContrast and
   * setFade follow the same rule.
   */
  public void setBrightness(final int brightness) {
    if (brightness < 0 || brightness > 100) {
      throw new IllegalArgumentException("brightness needs to be between 0 and 100!");
    }
    if (brightness != this.brightness) {
      final short old = this.brightness;
      this.brightness = (short)brightness;
      firePropertyChange(PROPERTY_BRIGHTNESS, Short.valueOf(old), Short.valueOf(this.brightness));
    }
  }

  public short getContrast() {
    return contrast;
  }

  public void setContrast(final int contrast) {
    if (contrast < 0 || contrast > 100) {
      throw new IllegalArgumentException("contrast needs to be between 0 and 100!");
    }
    if (contrast != this.contrast) {
      final short old = this.contrast;
      this.contrast = (short)contrast;
      firePropertyChange(PROPERTY_CONTRAST, Short.valueOf(old), Short.valueOf(this.contrast));
    }
  }

  public short getFade() {
    return fade;
  }

  public void setFade(final int fade) {
    if (fade < 0 || fade > 100) {
      throw new IllegalArgumentException("fadet needs to be between 0 and 100!");
    }
    if (fade != this.fade) {
      final short old = this.fade;
      this.fade = (short)fade;
      firePropertyChange(PROPERTY_FADE, Short.valueOf(old), Short.valueOf(this.fade));
    }
  }

  public AcObject<?> getImageDefReactor() {
    return imageDefReactor;
  }

  /**
   * Keeps extension object registration in step with activation. While active, the old reactor is
   * unregistered and the new one registered. While inactive, neither happens, and onActivation
   * registers the reactor later.
   */
  public void setImageDefReactor(@Nullable final AcObject<?> imageDefReactor) {
    if (imageDefReactor != this.imageDefReactor) {
      final AcObject<?> old = this.imageDefReactor;
      this.imageDefReactor = imageDefReactor;
      if (isActive()) {
        if (old != null) {
          unregisterExtensionObject(old);
        }
        if (imageDefReactor != null) {
          registerExtensionObject(imageDefReactor);
        }
      }
      firePropertyChange(PROPERTY_IMAGEDEF_REACTOR, old, imageDefReactor);
    }
  }

  @NotNull
  public ClippingBoundaryType getClippingBoundaryType() {
    return clippingBoundaryType;
  }

  public void setClippingBoundaryType(@NotNull final ClippingBoundaryType clippingBoundaryType) {
    if (clippingBoundaryType != this.clippingBoundaryType) {
      final ClippingBoundaryType old = this.clippingBoundaryType;
      this.clippingBoundaryType = clippingBoundaryType;
      firePropertyChange(PROPERTY_CLIPPING_BOUNDARY_TYPE, old, clippingBoundaryType);
    }
  }

  /**
   * Returns fresh point copies in a new ArrayList, so callers can change the result without
   * touching the stored boundary.
   */
  public List<Point2D> getClippingBoundary() {
    return Types.map(new ArrayList<>(clippingBoundary.size()), clippingBoundary, Point2D.CLONER);
  }

  /**
   * Points are compared before anything is copied. The old value is an unmodifiable view of the
   * previous list, which stays unchanged because the field is replaced with a new list of cloned
   * points rather than cleared. The event carries the caller's iterable as the new value, not the
   * stored copy.
   */
  public void setClippingBoundary(@NotNull final Iterable<? extends IPoint2D> points) {
    if (!Types.areEqual(points, this.clippingBoundary)) {
      final List<Point2D> old = Collections.unmodifiableList(this.clippingBoundary);
      this.clippingBoundary = Types.map(points, Point2D.CLONER); 
      firePropertyChange(PROPERTY_CLIPPING_BOUNDARY, old, points);
    }
  }

  public boolean isClipOutside() {
    return clipOutside;
  }

  public void setClipOutside(final boolean clipOutside) {
    if (clipOutside != this.clipOutside) {
      this.clipOutside = clipOutside;
      firePropertyChange(PROPERTY_CLIP_OUTSIDE, Boolean.valueOf(!clipOutside), Boolean.valueOf(clipOutside));
    }
  }

  public abstract boolean clearBackground();

  // endregion 
 
  // region ------------------------------------------------------------------------------------------------------------
  // region Group parsing & writing 

  @Override
  public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
    // Reads double-valued groups. Codes 10/20/30 go into insertPoint through setCoordinate,
    // 11/21/31 and 12/22/32 into the pixel vectors, and 13/23 into imageSize, each by the axis
    // CoordHelper derives from the code. Values are stored directly, without change events.
    // Unhandled codes go to the superclass.
    switch (groupCode) {
      case 10:
      case 20:
      case 30:
        setCoordinate(this.insertPoint, groupCode, value);
        return true;
      case 11:
      case 21:
      case 31:
        this.uVector.set(CoordHelper.coordinateForGroup(groupCode), value);
        return true;
      case 12:
      case 22:
      case 32:
        this.vVector.set(CoordHelper.coordinateForGroup(groupCode), value);
        return true;
      case 13:
      case 23:
        this.imageSize.set(CoordHelper.coordinateForGroup(groupCode), value);
        return true;
      // Boundary points arrive in pairs: 14 appends a point with its x and a zero y, and the
      // following 24 sets y of the last point. For example, 14 = 9.5 then 24 = 19.5 gives (9.5,
      // 19.5). A 24 therefore requires at least one earlier 14.
      case 14:
        this.clippingBoundary.add(new Point2D(value, 0));
        return true;
      case 24:
        this.clippingBoundary.get(this.clippingBoundary.size() - 1).y = value;
        return true;
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state) {
    // Short-valued groups: 70 is the display flag mask and 71 the boundary type; for 280 and 291,
    // any nonzero value means true. Brightness, contrast and fade are stored as read, without the
    // 0 to 100 check that the setters apply and without events.
    switch (groupCode) {
      case 70:
        this.displayProperties = DisplayPropertyFlags.fromInternal(value);
        return true;
      case 71:
        this.clippingBoundaryType = ClippingBoundaryType.fromInternal(value);
        return true;
      case 281:
        this.brightness = value;
        return true;
      case 282:
        this.contrast = value;
        return true;
      case 283:
        this.fade = value;
        return true;
      case 280:
        this.clippingState = value != 0;
        return true;
      case 291:
        this.clipOutside = value != 0;
        return true;
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(final short groupCode, @NotNull final String text,
      @NotNull final DxfReadState state) {
    switch (groupCode) {
      case 340: {
        // A zero handle means no reference and leaves the field as it is. Otherwise the assignment
        // is deferred to the read state, which calls the resolver with the object for that handle.
        final Long handle = AcHandle.parseHandle(text);
        if (handle != 0) {
          state.addHandleResolver(handle, handle1 -> this.imageDef = handle1.getObjectAs(AcImageDef.class));
        }
        return true;
      }
      // Same deferred resolution for the reactor, which may be any AcObject.
      case 360: {
        final Long handle = AcHandle.parseHandle(text);
        if (handle != 0) {
          state.addHandleResolver(handle, handle1 -> this.imageDefReactor = handle1.getObjectAs(AcObject.class));
        }
        return true;
      }
    }
    return super.setGroup(groupCode, text, state);
  }

  @Override
  public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state) {
    switch (groupCode) {
      // Group 91 carries the boundary point count, but reading does not use it as a count; the
      // 14/24 pairs build the list. If no point has been read yet, the list is replaced with an
      // empty ArrayList, which gives constant-time get for the later 24 groups and for
      // getClipShape.
      case 90:
        this.classVersion = value;
        return true;
      case 91:
        if (this.clippingBoundary.isEmpty()) {
          this.clippingBoundary = new ArrayList<>();
        }
        return true;
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    // Nothing is written for drawings older than R13. The group order matches what the setGroup
    // overloads accept, with 91 giving the point count before the group 14 boundary points and 291
    // written last.
    if (getDrawing().isR13orNewer()) {
      writePreamble(writer, true);
      writer.writeInt32(90, this.classVersion);
      writer.write(10, this.insertPoint);
      writer.write(11, this.uVector);
      writer.write(12, this.vVector);
      writer.write(13, this.imageSize);
      writer.writeHandle(340, this.imageDef, false);
      writer.write(70, this.displayProperties);
      writer.writeInt16(280, this.clippingState ? 1 : 0);
      writer.writeInt16(281, this.brightness);
      writer.writeInt16(282, this.contrast);
      writer.writeInt16(283, this.fade);
      writer.writeHandle(360, this.imageDefReactor, false);
      writer.writeInt16(71, this.clippingBoundaryType.getInternalValue());
      writer.writeInt32(91, this.clippingBoundary.size());
      for (final Point2D point2D : this.clippingBoundary) {
        writer.write(14, point2D);
      }
      writer.write(291, this.clipOutside);
    }
  }

  // endregion
 
  // region ------------------------------------------------------------------------------------------------------------
  // region Informational 

  @Override
  public void collectProperties(@NotNull final Consumer<PropertyInfo> propertyCollector) {
    // Lists the image fields for display, each tagged with the group codes it comes from. Handles
    // are listed only when the definition or reactor exists. Display flags become one text joined
    // with "|": for example, ShowImage plus UseTransparency gives their two localized texts
    // separated by "|", and an empty mask gives the NONE text.
    super.collectProperties(propertyCollector);
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEclassVersion", Integer.valueOf(this.classVersion), new int[]{90}));
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEinsertPoint", this.insertPoint, 10));
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEuVector", this.uVector, 11));
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEvVector", this.vVector, 12));
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEimageSize", this.imageSize, 13));
    if (this.imageDef != null) {
      propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEimageDefHandle", this.imageDef.getHandle(), 340));
    }
    final StringBuilder sb = new StringBuilder();
    if (this.displayProperties.isSet(DisplayPropertyFlags.ShowImage)) {
      sb.append(I18n.getString("valIMAGE_DISP_PROP_SHOW_IMAGE"));
    }
    if (this.displayProperties.isSet(DisplayPropertyFlags.ShowNotAligned)) {
      if (sb.length() > 0) {
        sb.append("|");
      }
      sb.append(I18n.getString("valIMAGE_DISP_PROP_SHOW_NOT_ALIGNED"));
    }
    if (this.displayProperties.isSet(DisplayPropertyFlags.UseClippingBoundary)) {
      if (sb.length() > 0) {
        sb.append("|");
      }
      sb.append(I18n.getString("valIMAGE_DISP_PROP_USE_CLIPPING"));
    }
    if (this.displayProperties.isSet(DisplayPropertyFlags.UseTransparency)) {
      if (sb.length() > 0) {
        sb.append("|");
      }
      sb.append(I18n.getString("valIMAGE_DISP_PROP_USE_TRANSPARENCY"));
    }
    if (sb.length() == 0) {
      sb.append(I18n.getString("valIMAGE_DISP_PROP_NONE"));
    }
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEdisplayProps", sb.toString(), new int[]{70}));
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEclippingState", this.clippingState, 280));
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEbrightness", Short.valueOf(this.brightness), new int[]{281}));
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEcontrast", Short.valueOf(this.contrast), new int[]{282}));
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEfade", Short.valueOf(this.fade), new int[]{283}));
    if (this.imageDefReactor != null) {
      propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEimageDefReactor", this.imageDefReactor.getHandle(), 360));
    }
    String clippingBoundaryType;
    // Shows the boundary type as localized text rather than its internal value.
    switch (this.clippingBoundaryType) {
      case Rectangular:
        clippingBoundaryType = I18n.getString("valIMAGE_CLIPPING_BOUNDS_RECT");
        break;
      case Polygonal:
        clippingBoundaryType = I18n.getString("valIMAGE_CLIPPING_BOUNDS_POLY");
        break;
      default:
        clippingBoundaryType = I18n.getString("valUNKNOWN");
        break;
    }
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEclippingBoundaryType", clippingBoundaryType, new int[]{71}));
    // The point count is reported first, then each boundary point under group 14.
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEnrBoundaryPoints", Integer.valueOf(this.clippingBoundary.size()), new int[]{91}));
    for (final Point2D point2D : this.clippingBoundary) {
      propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEclippingBoundaryPoint", point2D, 14));
    }
    propertyCollector.accept(ObjectPropertyInfo.get("infIMAGEclipOutside", clipOutside, 291));
  }

  // endregion 
 
  // region ------------------------------------------------------------------------------------------------------------
  // region AcEntity API

  @Override
  @NotNull
  public Transformation3D getBasicInsertionTransformation() {
    // Builds the map from image space to world space. Its columns are the unit u and v directions,
    // the normalized upward direction and the insertion point, combined with a scaling by xFactor
    // and yFactor along the image axes. Example: |u| = 0.5, imageSize.x = 200 and no definition
    // (pixel size 1) give xFactor = 0.5 * 200 / 1 = 100.
    final IVector2D pixelSize = imageDef != null ? imageDef.getImageSizePixel() : DEFAULT_PIXEL_SIZE;
    final IVector3D u = getUVector();
    final IVector3D v = getVVector();
    final IVector3D up = getUpwardDirection().getNormalized();
    final IPoint3D insertion = getInsertPoint();
    final double xFactor = u.length() * imageSize.getX() / pixelSize.getX();
    final double yFactor = v.length() * imageSize.getY() / pixelSize.getY();
    final IVector3D unitU = u.getNormalized();
    final IVector3D unitV = v.getNormalized();
    return new Matrix4X3(
        unitU.getX(), unitV.getX(), up.getX(), insertion.getX(),
        unitU.getY(), unitV.getY(), up.getY(), insertion.getY(),
        unitU.getZ(), unitV.getZ(), up.getZ(), insertion.getZ())
            .mult(Matrix3X3.createScaling(xFactor, yFactor, 1));
  }

  @Override
  public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D modelTrafo,
      @NotNull final RayBoundsHandling rayBoundsHandling, final boolean ignoreInvisible) {
    // Without a boundary or a definition, the four corners of the full image are used, each mapped
    // through modelTrafo. Example: insertPoint at the origin, u (0.5, 0, 0), v (0, 0.5, 0) and
    // size 200 by 100 give corners (0,0), (100,0), (0,50) and (100,50). Otherwise only the
    // boundary points are mapped, through the model and insertion transformations combined, so the
    // bounds follow the clip rather than the whole picture.
    if (clippingBoundary.isEmpty() || imageDef == null) {
      final Vector3D u = uVector.mult(this.imageSize.x);
      final Vector3D v = vVector.mult(this.imageSize.y);
      final IPoint3D[] corners = {
          insertPoint,                            // bottom left
          insertPoint.plus((IVector3D)u),         // bottom right
          insertPoint.plus((IVector3D)v),         // top left
          insertPoint.plus((IVector3D)u).plus(v)  // top right
      };
      for (final IPoint3D c : corners) {
        bounds.add(modelTrafo.mult(c));
      }
    } else {
      final Transformation3D combinedTransformation = modelTrafo.mult(getBasicInsertionTransformation());
      for (final Point2D point2D : clippingBoundary) {
        bounds.add(combinedTransformation.mult(point2D));
      }
    }
  }

  /**
   * Moves only the insertion point; the pixel vectors are directions and stay unchanged. No
   * property change event fires.
   */
  @Override
  public void translate(final double x, final double y, final double z) throws AcException {
    this.insertPoint.add(x, y, z);
  }

  // endregion 

  // region ------------------------------------------------------------------------------------------------------------
  // region Protected methods
  
  @Override
  protected void onActivation() {
    // On activation, the definition ensures its image dictionary entry and the reactor is
    // registered as an extension object. This mirrors what setImageDef and setImageDefReactor do
    // for an entity that is already active.
    super.onActivation();
    if (this.imageDef != null) {
      this.imageDef.ensureAppearanceInImageDict();
    }
    if (imageDefReactor != null) {
      registerExtensionObject(imageDefReactor);
    }
  }

  @Override
  protected void onDeactivation() {
    // Unregisters the reactor before the superclass deactivates, the reverse of the order in
    // onActivation.
    if (this.imageDefReactor != null) {
      unregisterExtensionObject(imageDefReactor);
    }
    super.onDeactivation();
  }

  /**
   * Get a shape expressing the clip shape of this object
   * @return the clip or <code>null</code>.
   */
  @Nullable
  public Shape getClipShape() {
    // A clip applies only when clippingState is on and the UseClippingBoundary flag is set. Points
    // are flipped using imageHeight = round(imageSize.y) - 1. Example for a 100 by 80 image:
    // boundary (9.5, 19.5) and (49.5, 59.5) become p1 (10, 20) and p2 (50, 60), imageHeight is 79,
    // and the rectangle starts at x 10, y min(59, 19) = 19, with size 40 by 40.
    Shape result = null;
    if (this.clippingState && this.displayProperties.isSet(DisplayPropertyFlags.UseClippingBoundary)) {
      final int imageHeight = (int)Math.round(imageSize.y) - 1;
      if (this.clippingBoundaryType == ClippingBoundaryType.Rectangular) {
        if (this.clippingBoundary.size() == 2) {
          final IPoint2D p1 = this.clippingBoundary.get(0).plus(AcImageBase.HALF_PIXEL_OFFSET);
          final IPoint2D p2 = this.clippingBoundary.get(1).plus(AcImageBase.HALF_PIXEL_OFFSET);
          // if the clipping boundary is "all" we can just return null
          if (p1.getX() == 0 && p1.getY() == 0 && p2.getX() == this.imageSize.x && p2.getY() == this.imageSize.y) {
            return null;
          }
          result = new Rectangle2D.Double(
              Math.min(p1.getX(), p2.getX()),
              Math.min(imageHeight - p1.getY(), imageHeight - p2.getY()),
              Math.abs(p2.getX() - p1.getX()),
              Math.abs(p1.getY() - p2.getY())
          );
        }
        else {
          // A rectangular type with any point count other than two logs a warning and yields no
          // clip.
          Debug.warn("Rect clip bounds with %0 points", this.clippingBoundary.size());
        }
      } else if (this.clippingBoundaryType == ClippingBoundaryType.Polygonal && this.clippingBoundary.size() > 2) {
        // A polygon needs more than two points, and each vertex is flipped by imageHeight like the
        // rectangle corners. A polygonal type with two or fewer points reaches the branch below
        // and yields no clip.
        final PolygonShape polygonShape = GeometryTool.createPolygon(this.clippingBoundary.size());
        for (final Point2D point2D : this.clippingBoundary) {
          polygonShape.addVertex(point2D.x, imageHeight - point2D.y);
        }
        result = polygonShape;
      } else {
        Debug.error("Unknown clipping boundary type: %0", this.clippingBoundaryType);
      }
    }
    if (result != null) {
      // The finished shape is shifted by half a pixel. When the subclass asks for correction, the
      // shape is first flipped with the y-upward transformation of FlexibleImage, because a
      // transform concatenated after the translation is applied to the shape before it.
      final AffineTransform correctionTransformation = AffineTransform.getTranslateInstance(0.5, 0.5);
      if (needsCorrection()) {
        final AffineTransform flip = new Matrix3X2(FlexibleImage.getYUpwardTransformation(this.imageSize.y)).toAffineTransform();
        correctionTransformation.concatenate(flip);
      }
      result = correctionTransformation.createTransformedShape(result);
      if (!this.clipOutside) {
        return result;
      }
      // With clipOutside, the visible region is the image border minus the clip, built as an Area.
      final Area area = new Area(getImageBorderShape());
      area.subtract(new Area(result));
      return area;
    }
    return null;
  }

  /**
   * Check if clipping needs correction
   * @return <code>true</code> if the clip shape has to be flipped vertically
   */
  protected abstract boolean needsCorrection();

  /**
   * Get the transformation to transform the "internal" clip shape into the image coordinate system
   * @return the transformation
   */
  public Transformation2D getImageToEntityTransformation() {
    // Uses the same FlexibleImage y-upward transformation, based on imageSize.y, that getClipShape
    // applies when needsCorrection is true.
    return FlexibleImage.getYUpwardTransformation(this.imageSize.y);
  }

  /**
   * Get the image border shape
   * @return the shape
   */
  @NotNull
  public Rectangle2D getImageBorderShape() {
    // Covers the whole image in pixel units with its origin at zero. getClipShape subtracts the
    // clip from it when clipOutside is set.
    return new Rectangle2D.Double(0, 0, imageSize.x, imageSize.y);
  }

  /**
   * Every image reports Substantial, whatever its state.
   */
  @Override
  @NotNull
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Substantial;
  }

  // endregion 

  // region Privacy Leaks

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    // Both privacy leak queries return only the basic flags of the entity, with nothing
    // image-specific added.
    return getBasicPrivacyLeakFlagsDwg();
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlagsDxf();
  }

  // endregion
 
}
