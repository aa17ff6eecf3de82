package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.AbstractPoint2;
import unnamed.AffineTransform2D;
import unnamed.AffineTransform3D;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox;
import unnamed.ClipUtils;
import unnamed.Collections2;
import unnamed.Color2;
import unnamed.Contour;
import unnamed.Coords2D;
import unnamed.Coords3D;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.PointData;
import unnamed.Point2;
import unnamed.ModelEvent;
import unnamed.Point3;
import unnamed.Point32;
import unnamed.Position2;
import unnamed.ReadContext;
import unnamed.ShapeData;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.Vector2D;
import unnamed.Vector3;
import unnamed.Vector3DMutable;

/**
 * A base class with common base functions for images that have a size and rectangular bounds
 *
 * @param <T> the entity type
 */
public abstract class ImageBase<T extends ImageBase<T>> extends AcadEntity<T> {
    /**
     * Offset of half a pixel which is added to the clipping boundary points.
     */
    public static final ShapeData CENTER = new Position2(0.5d, 0.5d);

    /**
     * Image size used when there is no image definition.
     */
    public static final ShapeData UNIT_SIZE = new Position2(1d, 1d);

    /**
     * Insertion point (in WCS)
     */
    protected final Vector3 insertPoint = new Vector3();
    /**
     * U-vector of the image
     */
    protected final Point32 uVector = new Point32(1, 0, 0);
    /**
     * V-vector of the image
     */
    protected final Point32 vVector = new Point32(0, 1, 0);
    /**
     * Size of image in pixels
     */
    protected final Vector2D imageSize = new Vector2D();
    /**
     * the class version
     */
    protected int classVersion;

    /**
     * The image definition
     */
    protected RasterImageDef imageDef;
    /**
     * Flags for display properties
     */
    protected EnumFlags<DisplayProperty> displayProps;
    /**
     * State of clipping
     */
    protected boolean clippingState;
    /**
     * The brightness value for the image
     */
    protected short brightness = 50;
    /**
     * The contrast value for the image
     */
    protected short contrast = 50;
    /**
     * The fade value for the image
     */
    protected short fade = 0;
    /**
     * Reactor for the image definition
     */
    protected ImageDefReactor imageDefReactor;
    /**
     * Clipping boundary type (rectangular or polygonal)
     */
    protected ClipBoundaryType clippingBoundaryType;
    /**
     * Clipping boundary for the image (2D)
     */
    protected List<AwtPoint2D> clippingBoundary = new LinkedList<>();
    /**
     * whether to display the inside or the outside of the clipping bounds
     */
    protected boolean clipOutside;

    public ImageBase(de.torrino.autocad.Document g) {
        super(g);

        // Defaults: all display properties are set and the boundary is rectangular.
        displayProps = DisplayProperty.ALL_VALUES;
        clippingBoundaryType = ClipBoundaryType.Rectangular;
    }

    @Override
    protected void copyFrom(DbObject<?> e, CopyContext k) {
        super.copyFrom(e, k);

        ImageBase<?> other = (ImageBase<?>) e;
        insertPoint.set((PointData) other.insertPoint);
        uVector.set((PointData) other.uVector);
        vVector.set((PointData) other.vVector);
        imageSize.set((AbstractPoint2) other.imageSize);
        // The boundary gets a list built through transform rather than sharing the source's list
        // reference.
        clippingBoundary = Collections2.transform(other.clippingBoundary, AwtPoint2D.FROM_COORDS2D_CONVERTER);
        clippingState = other.clippingState;
        fade = other.fade;

        classVersion = other.classVersion;
        clipOutside = other.clipOutside;
        // The setters write the field directly, so the copied references skip
        // setImageDef/setImageDefReactor and their registration and change events.
        imageDef = resolveCopyOf(other.imageDef, k, CreateMode.SharedCreate, new ImageDefSetter(this));

        contrast = other.contrast;
        brightness = other.brightness;
        clippingBoundaryType = other.clippingBoundaryType;
        imageDefReactor = resolveCopyOf(other.imageDefReactor, k, CreateMode.SeparateCreate, new ImageReactorSetter(this));
        displayProps = other.displayProps;
    }

    @Override
    public String typeName(de.torrino.autocad.DrawingVersion type) {
        return "ISM";
    }

    /**
     * @return Insertion point (in WCS)
     */
    public Point2 getInsertPoint() {
        // The internal object is returned, so changing it through this reference skips fireChange.
        return insertPoint;
    }

    /**
     * Insertion point (in WCS) of image
     *
     * @param insertPoint an insertion point in WCS
     */
    public void setInsertPoint(Point2 insertPoint) {
        // A snapshot is taken first because the field is changed in place; without it, listeners
        // would get the new value as the old one.
        if (!Transforms.equals3D(insertPoint, this.insertPoint)) {
            Point3 oldPt = new Point3(this.insertPoint);
            this.insertPoint.set((Coords3D) insertPoint);
            firePropertyChange("IMAGE.insertPoint", oldPt, insertPoint);
        }
    }

    /**
     * @return U-vector of the image
     */
    public Vec3 getUVector() {
        return uVector;
    }

    /**
     * Set the U-vector of the image.
     *
     * @param uVector the u-vector of the image
     */
    public void setUVector(Vec3 uVector) {
        if (!Transforms.equals3D((Coords3D) uVector, (Coords3D) this.uVector)) {
            // The old value is copied because uVector is changed in place.
            Vector3DMutable oldVec = new Vector3DMutable(this.uVector);
            this.uVector.set((Coords3D) uVector);
            firePropertyChange("IMAGE.uVector", oldVec, uVector);
        }
    }

    /**
     * @return V-vector of the image
     */
    public Vec3 getVVector() {
        return vVector;
    }

    /**
     * Set the V-vector of the image.
     *
     * @param vVector the v-vector of the image
     */
    public void setVVector(Vec3 vVector) {
        if (!Transforms.equals3D((Coords3D) vVector, (Coords3D) this.vVector)) {
            // The old value is copied because vVector is changed in place.
            Vector3DMutable oldVec = new Vector3DMutable(this.vVector);
            this.vVector.set((Coords3D) vVector);
            firePropertyChange("IMAGE.vVector", oldVec, vVector);
        }
    }

    /**
     * @return the size of the image in pixel
     */
    public ShapeData getImageSize() {
        return imageSize;
    }

    /**
     * Set the image size
     *
     * @param imageSize the image size (in pixel)
     */
    public void setImageSize(ShapeData imageSize) {
        if (!Transforms.equals2D(imageSize, this.imageSize)) {
            // The old value is copied because imageSize is changed in place.
            Position2 oldVal = new Position2(this.imageSize);
            this.imageSize.set((Coords2D) imageSize);
            firePropertyChange("IMAGE.imageSize", oldVal, imageSize);
        }
    }

    /**
     * Set the class version
     *
     * @param classVersion the class version
     */
    public void setClassVersion(int classVersion) {
        this.classVersion = classVersion;
    }

    /**
     * @return the class version
     */
    public int getClassVersion() {
        return classVersion;
    }

    /**
     * @return the image definition
     */
    public RasterImageDef getImageDef() {
        return imageDef;
    }

    /**
     * Set the image definition.
     *
     * @param imageDef the image definition
     */
    public void setImageDef(RasterImageDef imageDef) {
        // Identity comparison, so an equal but distinct definition still counts as a change. While
        // inactive, onActivate does the registration.
        if (imageDef != this.imageDef) {
            RasterImageDef oldVal = this.imageDef;
            this.imageDef = imageDef;
            if (isActivated() && imageDef != null) {
                imageDef.registerInImageDict();
            }
            firePropertyChange("ac.image.imageDef", oldVal, imageDef);
        }
    }

    /**
     * Set the display properties for the image.
     *
     * @param displayProps the display properties for the image
     */
    public void setDisplayProperties(EnumFlags<DisplayProperty> displayProps) {
        if (!displayProps.equals(this.displayProps)) {
            EnumFlags<DisplayProperty> old = this.displayProps;
            this.displayProps = displayProps;
            firePropertyChange("IMAGE.displayProperties", old, displayProps);
        }
    }

    /**
     * @return the clipping state of the image
     */
    public boolean isClipped() {
        return clippingState;
    }

    /**
     * Set the clipping state for the image.
     *
     * @param clippingState the clipping status of the image
     */
    public void setClippingState(boolean clippingState) {
        if (clippingState != this.clippingState) {
            this.clippingState = clippingState;
            // The field only changes when it flips, so the old value is always the negation of the
            // new one.
            firePropertyChange("IMAGE.clippingState", !clippingState, clippingState);
        }
    }

    /**
     * Set the brightness for the master image.
     *
     * @param value a value between 0 and 100
     * @throws IllegalArgumentException if value is outside range 0..100
     */
    public void setBrightness(int value) {
        // The range is checked before the equality test, so an out-of-range value throws even when
        // nothing would change. 0..100 always fits the short cast.
        if (value < 0 || value > 100) {
            throw new IllegalArgumentException("brightness needs to be between 0 and 100!");
        }
        if (value != this.brightness) {
            short old = this.brightness;
            this.brightness = (short) value;
            firePropertyChange("IMAGE.brightness", old, this.brightness);
        }
    }

    /**
     * Set the contrast for the master image.
     *
     * @param value a value between 0 and 100
     * @throws IllegalArgumentException if value is outside range 0..100
     */
    public void setContrast(int value) {
        // The range is checked before the equality test. 0..100 always fits the short cast.
        if (value < 0 || value > 100) {
            throw new IllegalArgumentException("contrast needs to be between 0 and 100!");
        }
        if (value != this.contrast) {
            short old = this.contrast;
            this.contrast = (short) value;
            firePropertyChange("IMAGE.contrast", old, this.contrast);
        }
    }

    /**
     * Set the fade for the master image.
     *
     * @param value a value between 0 and 100
     * @throws IllegalArgumentException if value is outside range 0..100
     */
    public void setFade(int value) {
        // The range is checked before the equality test. 0..100 always fits the short cast.
        if (value < 0 || value > 100) {
            throw new IllegalArgumentException("fadet needs to be between 0 and 100!");
        }
        if (value != this.fade) {
            short old = this.fade;
            this.fade = (short) value;
            firePropertyChange("IMAGE.fade", old, this.fade);
        }
    }

    /**
     * Set the reactor for the image definition.
     *
     * @param imageDefReactor the reactor for the image definition
     */
    public void setImageDefReactor(ImageDefReactor imageDefReactor) {
        if (imageDefReactor != this.imageDefReactor) {
            ImageDefReactor oldVal = this.imageDefReactor;
            this.imageDefReactor = imageDefReactor;
            // While inactive, the reactor is only stored, and onActivate adds it later.
            if (isActivated()) {
                if (oldVal != null) {
                    removeReactor(oldVal.getHandle());
                }
                if (imageDefReactor != null) {
                    addReactor(imageDefReactor.getHandle());
                }
            }
            firePropertyChange("ac.image.imageDefReactor", oldVal, imageDefReactor);
        }
    }

    /**
     * set the clipping boundary type for the image.
     *
     * @param clippingBoundaryType the clipping boundary type
     */
    public void setClippingBoundaryType(ClipBoundaryType clippingBoundaryType) {
        if (clippingBoundaryType != this.clippingBoundaryType) {
            ClipBoundaryType oldVal = this.clippingBoundaryType;
            this.clippingBoundaryType = clippingBoundaryType;
            firePropertyChange("IMAGE.clippingBoundaryType", oldVal, clippingBoundaryType);
        }
    }

    /**
     * Set the clipping boundary for the image
     *
     * @param clippingBoundary for the image
     */
    public void setClippingBoundary(Iterable<? extends ModelEvent> clippingBoundary) {
        if (!Collections2.contentEquals(clippingBoundary, this.clippingBoundary)) {
            // The list is replaced, not changed, so this wrapper keeps the old content.
            List<AwtPoint2D> oldVal = Collections.unmodifiableList(this.clippingBoundary);
            this.clippingBoundary = Collections2.transform(clippingBoundary, AwtPoint2D.FROM_COORDS2D_CONVERTER);
            // The event carries the caller's iterable, not the stored copy.
            firePropertyChange("IMAGE.clippingBoundary", oldVal, clippingBoundary);
        }
    }

    /**
     * set whether to display the inside or the outside of the clipping bounds
     *
     * @param clipOutside true = outside, false = inside
     */
    public void setClipOutside(boolean clipOutside) {
        if (clipOutside != this.clipOutside) {
            this.clipOutside = clipOutside;
            firePropertyChange("IMAGE.clipOutside", !clipOutside, clipOutside);
        }
    }

    public abstract boolean isSelectable2();

    /**
     * Doubles:
     * 10/20/30 --> insertion point
     * 11/21/31 --> u-vector
     * 12/22/32 --> v-vector
     * 13/23 --> image size
     * 14/24 --> clipping boundary point
     *
     * @param code  the code of the field
     * @param value the value of the field (double)
     * @param ctx   the read context
     */
    @Override
    public boolean onDouble(short code, double value, ReadContext ctx) {
        switch (code) {
            case 10:
            case 20:
            case 30:
                setCodeValue(insertPoint, code, value);
                return true;
            case 11:
            case 21:
            case 31:
                uVector.setCoordinate(Coords.axisOf(code), value);
                return true;
            case 12:
            case 22:
            case 32:
                vVector.setCoordinate(Coords.axisOf(code), value);
                return true;
            case 13:
            case 23:
                imageSize.setCoordinate(Coords.axisOf(code), value);
                return true;
            case 14: {
                // a new boundary point starts with its x coordinate
                clippingBoundary.add(new AwtPoint2D(value, 0.0));
                return true;
            }
            case 24:
                // Sets y on the last point added by code 14. On an empty list, get(-1) throws
                // IndexOutOfBoundsException, so a 24 must always follow its 14.
                clippingBoundary.get(clippingBoundary.size() - 1).y = value;
                return true;
            default:
                return super.onDouble(code, value, ctx);
        }
    }

    /**
     * Alle Shorts:
     * 70 --> DisplayProperties
     * 71 --> clippingBoundaryType
     * 281 --> brightness
     * 282 --> contrast
     * 283 --> fade
     * 280 --> clippingState
     * 291 --> BOOL für clippingbounds outside
     *
     * @param code  the code of the field
     * @param value the value of the field (short)
     */
    @Override
    public boolean onShort(short code, short value, ReadContext ctx) {
        switch (code) {
            case 71:
                // Values read here are set directly, with no range check and no change event.
                this.clippingBoundaryType = ClipBoundaryType.fromValue(value);
                return true;
            case 70:
                this.displayProps = DisplayProperty.fromInt(value);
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
                // Any nonzero value means true.
                this.clippingState = (value != 0);
                return true;
            case 291:
                this.clipOutside = (value != 0);
                return true;
            default:
                return super.onShort(code, value, ctx);
        }
    }

    /**
     * Handles:
     * 340 --> Image
     * 360 --> Image Reactor
     *
     * @param code  the code of the field (340 or 360 expected)
     * @param value part of the object's internal name (handle)
     * @param ctx   the read context
     */
    @Override
    public boolean onString(short code, String value, ReadContext ctx) {
        switch (code) {
            case 340: {
                Long hand = Handle.parse(value);
                // A zero handle means no reference and is skipped. Otherwise the field is set
                // later by the loader when the context resolves the handle.
                if (hand.longValue() != 0L) {
                    ctx.awaitObject(hand, new ImageDefLoader(this));
                }
                return true;
            }
            case 360: {
                Long hand = Handle.parse(value);
                if (hand.longValue() != 0L) {
                    ctx.awaitObject(hand, new ImageReactorLoader(this));
                }
                return true;
            }
            default:
                return super.onString(code, value, ctx);
        }
    }

    /**
     * Ints:
     * 90 --> classversion
     * 91 --> number of clipping boundary points
     */
    @Override
    public boolean onInt(short code, int value, ReadContext ctx) {
        switch (code) {
            case 90:
                this.classVersion = value;
                return true;
            case 91:
                // The count itself is never stored; the size always comes from the points read.
                // Only an empty list is replaced, so points already added through code 14 are
                // kept.
                if (this.clippingBoundary.isEmpty()) {
                    // ignore it if there are elements in the list; this would indicate that the list has been filled
                    // in setDoubleValue().
                    this.clippingBoundary = new ArrayList<>();
                }

                return true;
            default:
                return super.onInt(code, value, ctx);
        }
    }

    @Override
    public void visitTable(CountingWriter v) {
        // In the old format nothing is written.
        if (getDocument().isNewFormat()) {
            writeNamedEntity(v, true);
            v.addInt(90, this.classVersion);
            v.writePoint3d(10, this.insertPoint);
            v.writePoint3d(11, this.uVector);
            v.writePoint3d(12, this.vVector);
            v.writePoint(13, this.imageSize);
            v.writeEntityRefOptional(340, this.imageDef, false);

            v.writeEnumBitmask(70, this.displayProps);

            v.addShort(280, this.clippingState ? 1 : 0);
            v.addShort(281, this.brightness);
            v.addShort(282, this.contrast);
            v.addShort(283, this.fade);
            v.writeEntityRefOptional(360, this.imageDefReactor, false);
            v.addShort(71, this.clippingBoundaryType.getValue());
            // The count comes before the points, and the points are read back as 14/24 pairs.
            v.addInt(91, clippingBoundary.size());
            for (AwtPoint2D pt : this.clippingBoundary) {
                v.writePoint(14, pt);
            }
            v.addBoolean(291, clipOutside);
        }
    }

    @Override
    public void collect(Collection<Node> list) {
        super.collect(list);

        list.add(ValueEntry.create("infIMAGEclassVersion", classVersion, 90));
        list.add(ValueEntry.create("infIMAGEinsertPoint", insertPoint, 10));
        list.add(ValueEntry.create("infIMAGEuVector", uVector, 11));
        list.add(ValueEntry.create("infIMAGEvVector", vVector, 12));
        list.add(ValueEntry.create("infIMAGEimageSize", imageSize, 13));

        if (imageDef != null) {
            list.add(ValueEntry.create("infIMAGEimageDefHandle", imageDef.getHandle(), 340));
        }
        StringBuilder b = new StringBuilder();
        // Labels are joined with "|" in a fixed order. With no flag set, the "none" text is used.
        if (displayProps.contains(DisplayProperty.ShowImage)) {
            b.append(de.torrino.i18n.I18n.getString("valIMAGE_DISP_PROP_SHOW_IMAGE"));
        }
        if (displayProps.contains(DisplayProperty.ShowNotAligned)) {
            if (b.length() > 0) {
                b.append("|");
            }
            b.append(de.torrino.i18n.I18n.getString("valIMAGE_DISP_PROP_SHOW_NOT_ALIGNED"));
        }
        if (displayProps.contains(DisplayProperty.UseClippingBoundary)) {
            if (b.length() > 0) {
                b.append("|");
            }
            b.append(de.torrino.i18n.I18n.getString("valIMAGE_DISP_PROP_USE_CLIPPING"));
        }
        if (displayProps.contains(DisplayProperty.UseTransparency)) {
            if (b.length() > 0) {
                b.append("|");
            }
            b.append(de.torrino.i18n.I18n.getString("valIMAGE_DISP_PROP_USE_TRANSPARENCY"));
        }
        if (b.length() == 0) {
            b.append(de.torrino.i18n.I18n.getString("valIMAGE_DISP_PROP_NONE"));
        }
        list.add(ValueEntry.create("infIMAGEdisplayProps", b.toString(), 70));

        list.add(ValueEntry.create("infIMAGEclippingState", clippingState, 280));
        list.add(ValueEntry.create("infIMAGEbrightness", brightness, 281));
        list.add(ValueEntry.create("infIMAGEcontrast", contrast, 282));
        list.add(ValueEntry.create("infIMAGEfade", fade, 283));

        if (imageDefReactor != null) {
            list.add(ValueEntry.create("infIMAGEimageDefReactor", imageDefReactor.getHandle(), 360));
        }

        String bt;
        switch (clippingBoundaryType) {
            case Rectangular:
                bt = de.torrino.i18n.I18n.getString("valIMAGE_CLIPPING_BOUNDS_RECT");
                break;
            case Polygonal:
                bt = de.torrino.i18n.I18n.getString("valIMAGE_CLIPPING_BOUNDS_POLY");
                break;
            default:
                bt = de.torrino.i18n.I18n.getString("valUNKNOWN");
                break;
        }
        list.add(ValueEntry.create("infIMAGEclippingBoundaryType", bt, 71));
        list.add(ValueEntry.create("infIMAGEnrBoundaryPoints", clippingBoundary.size(), 91));
        for (AwtPoint2D pt : clippingBoundary) {
            list.add(ValueEntry.create("infIMAGEclippingBoundaryPoint", pt, 14));
        }
        list.add(ValueEntry.create("infIMAGEclipOutside", clipOutside, 291));
    }

    @Override
    public Transform3D getDefaultTransform() {
        ShapeData imageSize2d;

        if (imageDef != null) {
            imageSize2d = imageDef.getImageSize();
        } else {
            imageSize2d = UNIT_SIZE;
        }

        Vec3 u = getUVector();
        Vec3 v = getVVector();
        Vec3 upward = getUpwardDir().normalize();

        Point2 insertPt = getInsertPoint();

        // size of pixel, in world units
        double usx = u.length() * imageSize.getX() / imageSize2d.getX();
        double vsy = v.length() * imageSize.getY() / imageSize2d.getY();

        // normalize u + v vector
        u = u.normalize();
        v = v.normalize();

        // The columns are unit u, unit v and the normalized upward direction, and the insertion
        // point is the translation. The pixel scale is kept out of this matrix and applied in the
        // next step.
        AffineTransform3D m = new AffineTransform3D(
                u.getX(), v.getX(), upward.getX(), insertPt.getX(),
                u.getY(), v.getY(), upward.getY(), insertPt.getY(),
                u.getZ(), v.getZ(), upward.getZ(), insertPt.getZ());

        // z is scaled by 1, so only u and v carry the pixel size.
        return m.multiply(AffineTransform3D.createScale(usx, vsy, 1d));
    }

    /**
     * Get the clipping shape of the image in pixel coordinates.
     *
     * @return the clipping shape, or {@code null} if the image is not clipped
     */
    public Shape getClipShape() {
        Shape clipShape = null;

        // A clip is built only when the clipping state is on and UseClippingBoundary is set.
        // Otherwise the result is null.
        if (clippingState && displayProps.contains(DisplayProperty.UseClippingBoundary)) {
            // Used to flip y as height - y. Example: imageSize.y 480 gives height 479, so y 0 maps
            // to 479.
            int height = (int) Math.round(imageSize.y) - 1;

            if (clippingBoundaryType == ClipBoundaryType.Rectangular) {
                if (clippingBoundary.size() == 2) {
                    // Both corners are shifted by CENTER (half a pixel) before they are compared
                    // with the full image rectangle.
                    ModelEvent p0 = clippingBoundary.get(0).plus(CENTER);
                    ModelEvent p1 = clippingBoundary.get(1).plus(CENTER);
                    if (p0.getX() == 0d && p0.getY() == 0d && p1.getX() == imageSize.x && p1.getY() == imageSize.y) {
                        // boundary covers the whole image
                        return null;
                    }
                    // min and abs accept the two corners in either order.
                    clipShape = new Rectangle2D.Double(
                            Math.min(p0.getX(), p1.getX()), Math.min(height - p0.getY(), height - p1.getY()), Math.abs(p1.getX() - p0.getX()), Math.abs(p0.getY() - p1.getY()));
                }
                // Traced for every rectangular boundary. With a point count other than 2, no shape
                // is built and null is returned.
                Debug.trace("Rect clip bounds with %0 points", clippingBoundary.size());
            } else if (clippingBoundaryType == ClipBoundaryType.Polygonal && clippingBoundary.size() > 2) {
                Contour polyShape = ClipUtils.createClosable(clippingBoundary.size());
                for (AwtPoint2D pt : clippingBoundary) {
                    polyShape.addCoordinates(pt.x, height - pt.y);
                }
                clipShape = polyShape;
            } else {
                Debug.warn("Unknown clipping boundary type: %0", clippingBoundaryType);
            }
        }

        if (clipShape != null) {
            // A half-pixel translation is applied to the finished shape, on top of the CENTER
            // offset.
            AffineTransform m = AffineTransform.getTranslateInstance(0.5d, 0.5d);

            // isRotated flips the shape vertically within the image height.
            if (isRotated()) {
                m.concatenate(new AffineTransform2D(Color2.flipTransform(imageSize.y)).toAffineTransform());
            }

            clipShape = m.createTransformedShape(clipShape);
            if (!clipOutside) {
                return clipShape;
            } else {
                // For outside clipping, the visible area is the image bounds minus the clip shape.
                Area area = new Area(getBounds());
                Area sub = new Area(clipShape);
                area.subtract(sub);

                return area;
            }
        }

        return null;
    }

    /**
     * @return whether the clip shape has to be flipped vertically within the image
     */
    protected abstract boolean isRotated();

    /**
     * @return the bounds of the image in pixel coordinates
     * @see #getClipShape()
     */
    public Rectangle2D getBounds() {
        // Pixel coordinates starting at the origin. This is also the base area for outside
        // clipping.
        return new Rectangle2D.Double(0d, 0d, imageSize.x, imageSize.y);
    }

    @Override
    public void drawWithMode(BoundingBox bb, Transform3D mode, de.torrino.autocad.ReferenceLoadMode lm) {
        // With a boundary and a definition, only the boundary points go through the default
        // transform. Otherwise the four corners of the parallelogram spanned from the insertion
        // point are used.
        if (!clippingBoundary.isEmpty() && imageDef != null) {
            Transform3D m2 = mode.multiply(getDefaultTransform());
            for (AwtPoint2D pt : clippingBoundary) {
                bb.addVertex(m2.transform(pt));
            }
        } else {
            Point32 u = uVector.scale4(imageSize.x);
            Point32 v = vVector.scale4(imageSize.y);
            Point2[] corners = new Point2[]{
                    insertPoint,
                    insertPoint.plus((Vec3) u),
                    insertPoint.plus((Vec3) v),
                    insertPoint.plus((Vec3) u).plus(v),};
            for (Point2 point : corners) {
                bb.addVertex(mode.transform(point));
            }
        }
    }

    /**
     * register the image definition and add the reactor, when there is one
     */
    @Override
    protected void onActivate() {
        super.onActivate();

        // Mirrors the registration that setImageDef and setImageDefReactor skip while inactive.
        if (imageDef != null) {
            imageDef.registerInImageDict();
        }
        if (imageDefReactor != null) {
            addReactor(imageDefReactor.getHandle());
        }
    }

    @Override
    protected void onDeactivate() {
        // The reactor is removed before the superclass deactivates, which is the reverse of
        // onActivate.
        if (imageDefReactor != null) {
            removeReactor(imageDefReactor.getHandle());
        }

        super.onDeactivate();
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }
}
