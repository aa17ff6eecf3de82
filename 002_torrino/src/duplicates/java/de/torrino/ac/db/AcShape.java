/*
 * Represents a DXF SHAPE entity: one glyph from the SHX font of a shape-flagged text style, placed
 * by position, size, rotation, aspect ratio and slant. The glyph is named either by shapeName or
 * by shapeIndex; the constructors and setters keep the two in step through updateShapeName and
 * updateShapeIndex, which change anything only when the style's standard font is an ShxFile
 * holding that glyph. DXF reading fills the fields from their group codes, then finishRead picks a
 * style whose font knows the name, and write emits the same codes. getSymbol resolves the outline,
 * and addBounds places it with getSymbolInsertionTransformation.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.ac.io.shx.ShxFile;
import de.torrino.ac.io.shx.ShxShape;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.FlatShape3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.List;
import java.util.function.Consumer;

/**
 * Representation of a shape in an AutoCAD drawing.
 */
public class AcShape extends AcEntity<AcShape> {
    public static final String ENTITY_TYPE = "SHAPE";
    public static final String AUTOCAD_CLASS_NAME = "AcDbShape";

    // Property events
    public static final String PROPERTY_POSITION = "AC.SHAPE.position";
    public static final String PROPERTY_SIZE = "AC.SHAPE.size";
    public static final String PROPERTY_SHAPE_NAME = "AC.SHAPE.shapeName";
    public static final String PROPERTY_ROTATION_ANGLE = "AC.SHAPE.rotationAngle";
    public static final String PROPERTY_SLANT_ANGLE = "AC.SHAPE.slantAngle";
    public static final String PROPERTY_ASPECT_RATIO = "AC.SHAPE.aspectRatio";

    // Properties
    @NotNull
    private final Point3D position = new Point3D();

    /**
     * Glyph scale from group 40; it is the y and z scale of the insertion matrix and is also a
     * factor of the x scale and of the shear term.
     */
    private double size;

    /**
     * Empty when no name is known; updateShapeIndex then does nothing, and getSymbol returns null
     * unless shapeIndex is set.
     */
    @NotNull
    private String shapeName;

    /**
     * -1 means no index is known; a value of 0 or more takes precedence over the name in getSymbol
     * and in setShapeStyle.
     */
    private int shapeIndex = -1;

    @NotNull
    private Angle rotationAngle = Angle.ZERO_DEGREES;

    /**
     * 1.0 makes the glyph width scale equal to size; other values stretch only the x direction.
     */
    private double aspectRatio = 1.0;

    /**
     * Shear angle; its tangent is used in the insertion matrix, so zero means no shear.
     */
    private Angle slantAngle = Angle.ZERO_DEGREES;

    /**
     * Source of the SHX font; the public constructors require a style with the shape flag set.
     */
    @NotNull
    private AcTextStyle shapeStyle;

    /**
     * Create an empty shape using the drawing's default text style.
     *
     * @param gh the drawing
     */
    @SuppressWarnings("WeakerAccess")
    AcShape(@NotNull Drawing gh) {
        super(gh);
        // Empty name and index -1 leave the glyph unresolved until DXF groups or a deep copy fill
        // the fields.
        this.shapeName = "";
        // The default text style is not checked for the shape flag; after DXF reading, finishRead
        // may replace it with a style that resolves the name.
        this.shapeStyle = gh.getDefaultTextStyle();
    }


    public AcShape(@NotNull AcTextStyle style, @NotNull String shapeName) {
        super(style.getDrawing());
        // Both public constructors reject a non-shape style before any field is assigned.
        if (!style.isShapeStyle()) {
            throw new AcInternalException("Shape STYLE needs STYLE_SHAPE flag set!");
        }
        this.shapeStyle = style;
        this.shapeName = shapeName;
        // Looks up the index from the name; if the font is not SHX or lacks the name, the index
        // stays -1 and getSymbol resolves by name.
        updateShapeIndex();
    }

    public AcShape(@NotNull AcTextStyle style, int shapeIndex) {
        super(style.getDrawing());
        if (!style.isShapeStyle()) {
            throw new AcInternalException("Shape STYLE needs STYLE_SHAPE flag set!");
        }
        this.shapeStyle = style;
        this.shapeIndex = shapeIndex;
        this.shapeName = "";
        // Fills the name from the SHX glyph description; if the glyph is not found, the name stays
        // empty and the index alone identifies the glyph.
        updateShapeName();
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);

        final AcShape from = (AcShape) source;
        position.setFrom(from.position);
        size = from.size;
        shapeName = from.shapeName;
        shapeIndex = from.shapeIndex;
        rotationAngle = from.rotationAngle;
        aspectRatio = from.aspectRatio;
        slantAngle = from.slantAngle;
        // The style is obtained through the clone context, with the target drawing's default text
        // style as a further argument; the consumer lets the context assign shapeStyle itself.
        shapeStyle = from.shapeStyle.getDeepClone(cloneContext.getTargetDrawing().getDefaultTextStyle(), cloneContext, CloneContext.CloneCreation.SharedCreate, style -> shapeStyle = style);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        // Reports the style so it is collected together with the references the superclass
        // reports.
        collector.add(shapeStyle);
    }

    @Override
    @NotNull
    protected AcShape create(@NotNull Drawing gh) {
        return new AcShape(gh);
    }


    /**
     * Returns the internal mutable point, not a copy; changes should go through setPosition so
     * that a property change event is fired.
     */
    @NotNull
    public IPoint3D getPosition() {
        return position;
    }

    /**
     * Set a new position.
     *
     * @param newPosition the new position
     * @see #getPosition()
     */
    public void setPosition(@NotNull final IPoint3D newPosition) {
        // Equal positions return early, so no event is fired for a no-op.
        if (!TrafoUtil.equals(newPosition, position)) {
            // The snapshot is needed because position is updated in place; without it the event's
            // old value would already show the new coordinates.
            final ImmutablePoint3D oldPosition = new ImmutablePoint3D(position);
            position.setFrom(newPosition);
            firePropertyChange(PROPERTY_POSITION, oldPosition, newPosition);
        }
    }

    public double getSize() {
        return size;
    }

    public void setSize(double newSize) {
        // Exact double comparison; since NaN never equals itself, setting NaN fires an event on
        // every call.
        if (newSize != size) {
            final double oldSize = size;
            size = newSize;
            firePropertyChange(PROPERTY_SIZE, oldSize, newSize);
        }
    }

    @NotNull
    public String getShapeName() {
        return shapeName;
    }

    /**
     * Set the shape name.
     * Note that, if the shape name is set to something different, the shape index is updated to match it.
     *
     * @param newShapeName the new shape name
     * @see #setShapeIndex(int)
     */
    public void setShapeName(@NotNull String newShapeName) {
        if (!newShapeName.equals(shapeName)) {
            final String oldShapeName = shapeName;
            this.shapeName = newShapeName;
            // The index is updated before the event, so listeners already see the index that
            // matches the new name.
            updateShapeIndex();
            firePropertyChange(PROPERTY_SHAPE_NAME, oldShapeName, newShapeName);
        }
    }

    @NotNull
    public Angle getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(@NotNull Angle newRotationAngle) {
        if (!newRotationAngle.equals(rotationAngle)) {
            final Angle oldRotationAngle = this.rotationAngle;
            this.rotationAngle = newRotationAngle;
            firePropertyChange(PROPERTY_ROTATION_ANGLE, oldRotationAngle, newRotationAngle);
        }
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double newAspectRatio) {
        if (newAspectRatio != aspectRatio) {
            final double oldAspectRatio = this.aspectRatio;
            aspectRatio = newAspectRatio;
            firePropertyChange(PROPERTY_ASPECT_RATIO, oldAspectRatio, newAspectRatio);
        }
    }

    @NotNull
    public Angle getSlantAngle() {
        return slantAngle;
    }

    /**
     * Set the slant angle.
     *
     * @param newSlantAngle the new angle
     */
    public void setSlantAngle(@NotNull Angle newSlantAngle) {
        if (!newSlantAngle.equals(slantAngle)) {
            final Angle oldSlantAngle = this.slantAngle;
            this.slantAngle = newSlantAngle;
            firePropertyChange(PROPERTY_SLANT_ANGLE, oldSlantAngle, newSlantAngle);
        }
    }

    @NotNull
    public AcTextStyle getShapeStyle() {
        return shapeStyle;
    }

    /**
     * Set a new shape style.
     *
     * The shape name or the shape index will be resolved again.
     *
     * @param newShapeStyle the shape style
     */
    public void setShapeStyle(@NotNull AcTextStyle newShapeStyle) {
        // Reference comparison: an equal but distinct style object still counts as a change.
        if (newShapeStyle != shapeStyle) {
            final AcTextStyle oldShapeStyle = shapeStyle;
            this.shapeStyle = newShapeStyle;
            // Whichever identifier is already known is kept: a non-negative index re-derives the
            // name from the new font, otherwise the name re-derives the index.
            if (shapeIndex >= 0) {
                updateShapeName();
            } else {
                updateShapeIndex();
            }
            // The event name is a literal and not one of the PROPERTY_ constants above.
            firePropertyChange("AC.STYLE", oldShapeStyle, newShapeStyle);
        }
    }

    /**
     * Set a new shape index.
     *
     * Setting the shape index will reset the shape name to match the shape index (if any).
     * @param newShapeIndex the new shape index
     */
    public void setShapeIndex(int newShapeIndex) {
        if (newShapeIndex != shapeIndex) {
            this.shapeIndex = newShapeIndex;
            // A negative new index leaves the name unchanged, because updateShapeName returns at
            // once.
            updateShapeName();
        }
    }

    /**
     * Get the shape.
     *
     * @return the shape.
     * May return <tt>null</tt> if it cannot be resolved.
     */
    @Nullable
    public Shape getSymbol() {
        // Index lookup wins whenever it is 0 or more; an empty name with no index returns null
        // without logging.
        if (shapeIndex >= 0) {
            return getSymbol(shapeStyle, shapeIndex);
        } else if (shapeName.isEmpty()) {
            return null;
        } else {
            return getSymbol(shapeStyle, shapeName);
        }
    }

    /**
     * Get a resolved shape. Internal method.
     *
     * @param style     the text style this shape uses
     * @param shapeName the shape name
     * @return the shape.
     * May return <tt>null</tt> if it cannot be resolved.
     */
    @Nullable
    private static Shape getSymbol(@NotNull final AcTextStyle style, @NotNull final String shapeName) {
        // Get shape font
        final AcFont font = style.getStandardFont();
        // A missing font is only a warning, while a non-SHX font or an unknown glyph below is
        // logged as an error; all three cases return null.
        if (font == null) {
            Debug.warn("Couldn't load shape font %0", style.getFontName());
            return null;
        }
        if (!(font instanceof ShxFile)) {
            Debug.error("Shape font is not SHX!");
            return null;
        }

        // Get shape
        final ShxFile shxFile = (ShxFile) font;
        final ShxShape symbol = shxFile.getShape(shapeName);
        if (symbol == null) {
            Debug.error("Shape %0 is not found in SHX file %1", shapeName, shxFile.getFontName());
            return null;
        }

        // Convert to Shape
        return symbol.toCharShape().getShape(style.isVertical());
    }

    /**
     * Get a resolved shape. Internal method.
     *
     * @param style      the text style
     * @param shapeIndex the shape index
     * @return the shape.
     * May return <tt>null</tt> if it cannot be resolved.
     */
    @Nullable
    private static Shape getSymbol(@NotNull AcTextStyle style, int shapeIndex) {
        // Get shape font
        AcFont font = style.getStandardFont();
        if (font == null) {
            Debug.warn("Couldn't load shape font %0", style.getFontName());
            return null;
        }
        if (!(font instanceof ShxFile)) {
            Debug.error("Shape font is not SHX!");
            return null;
        }

        // Get shape
        final ShxFile shxFile = (ShxFile) font;
        final ShxShape symbol = shxFile.getShape(shapeIndex);
        if (symbol == null) {
            Debug.error("Shape %0 is not found in SHX file %1", shapeIndex, shxFile.getFontName());
            return null;
        }

        // Convert to Shape
        return symbol.toCharShape().getShape(style.isVertical());
    }

    /**
     * The arbitrary-axis transform is multiplied on the left, so it is applied after the basic
     * placement.
     */
    @NotNull
    public Transformation3D getSymbolInsertionTransformation() {
        // Apply the arbitrary axis transformation to the basic insertion
        return getArbitraryAxisTransformationOrUnity().mult(getBasicSymbolInsertionTransformation());
    }

    /**
     * Translation times Z rotation times a matrix that scales x by size*aspectRatio and y and z by
     * size, with size*tan(slant) as the shear term; with size 2, aspect 0.5 and slant 45° the
     * diagonal is 1, 2, 2 and the shear term is 2.
     */
    public Transformation3D getBasicSymbolInsertionTransformation() {
        // Compose rotation and position
        return TrafoUtil.createTranslation3D(position).mult(TrafoUtil.createZRotation3D(rotationAngle)).mult(
                // scale by size along two ways due to aspectRatio and slantedness
                new Matrix3X3(size * aspectRatio, size * slantAngle.tan(), 0, 0, size, 0, 0, 0, size));
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        switch (groupCode) {
        case 10:
        case 20:
        case 30:
            // CoordHelper maps group codes 10, 20 and 30 to the x, y and z coordinates.
            position.set(CoordHelper.coordinateForGroup(groupCode), value);
            return true;
        case 40:
            size = value;
            return true;
        case 41:
            aspectRatio = value;
            return true;
        case 50:
            // DXF stores these angles in degrees; fields are assigned directly while reading, so
            // no property events fire.
            rotationAngle = Angle.degrees(value);
            return true;
        case 51:
            slantAngle = Angle.degrees(value);
            return true;
        default:
            // Codes not handled here are passed on to the superclass.
            return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        switch (groupCode) {
        case 2:
            // Only the name is read; the index stays -1, so the glyph is later resolved by name.
            shapeName = value;
            return true;
        default:
            return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        // Resolving needs a name; without one, the style set at construction stays.
        if (!shapeName.isEmpty()) {
            // Find shape style
            final AcTable<AcTextStyle> table = getDrawing().getStyleTable();
            for (List<AcTextStyle> styleList : table.elements()) {
                // Each table entry holds a list of styles; only its last style is tested.
                AcTextStyle style = styleList.get(styleList.size() - 1);
                if (style.isShapeStyle()) {
                    // The first shape style whose SHX font knows the name wins; styles that lack
                    // it log an error through getSymbol, and if none matches the default style
                    // stays.
                    if (getSymbol(style, shapeName) != null) {
                        shapeStyle = style;
                        break;
                    }
                }
            }
        }
        return super.finishRead(readState);
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    @Nullable
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_SHAPE;
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds,
                          @NotNull Transformation3D trafo3D,
                          @NotNull RayBoundsHandling rayBoundsHandling,
                          boolean skipInvisibleEntities) {
        // An unresolvable glyph adds nothing to the bounds.
        final Shape shape = getSymbol();
        if (shape != null) {
            // The base shape does not have Z component, so we assume it on XY plane and transform it
            final FlatShape3D shape3D = new FlatShape3D<>(GeometryTool.toGeneralShape(shape), getSymbolInsertionTransformation(), false);
            bounds.add(shape3D.getTransformed(trafo3D).getApproximateBounds());
            if (getThickness() != 0) {
                // Also include the shape shifted by the thickness
                final Transformation3D thicknessWrap = trafo3D.mult(TrafoUtil.createTranslation3D(getUpwardDirection().mult(getThickness())));
                bounds.add(shape3D.getTransformed(thicknessWrap).getApproximateBounds());
            }
        }
    }

    @Override
    public void translate(double deltaX, double deltaY, double deltaZ) throws AcException {
        // Use the local translation vector, if there is one.
        final Vector3D adaption = getLocalTranslation(deltaX, deltaY, deltaZ);
        if (adaption != null) {
            deltaX = adaption.x;
            deltaY = adaption.y;
            deltaZ = adaption.z;
        }
        // Going through setPosition fires the position change event.
        setPosition(position.plus(new ImmutableVector3D(deltaX, deltaY, deltaZ)));
    }


    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    private void updateShapeName() {
        // Each failure case leaves the name untouched: a negative index, a font that is not an
        // ShxFile (null included) or an index missing from the font.
        if (shapeIndex < 0) {
            return;
        }
        final AcFont font = shapeStyle.getStandardFont();
        if (font instanceof ShxFile) {
            final ShxShape symbol = ((ShxFile) font).getShape(shapeIndex);
            if (symbol != null) {
                this.shapeName = symbol.getDescription();
            }
        }
    }

    private void updateShapeIndex() {
        // Mirrors updateShapeName: an empty name, a non-SHX font or an unknown name leaves the
        // index untouched.
        if (shapeName.isEmpty()) {
            return;
        }
        final AcFont font = shapeStyle.getStandardFont();
        if (font instanceof ShxFile) {
            final ShxShape symbol = ((ShxFile) font).getShape(shapeName);
            if (symbol != null) {
                this.shapeIndex = symbol.getIndex();
            }
        }
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {
        super.prepareWrite(writePreparator);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer, true);
        // Only the name identifies the glyph in output; the index is not written, so a file read
        // back resolves the glyph by name.
        writer.write(10, position);
        writer.writeFloat(40, size);
        writer.write(2, shapeName);
        // The third argument is passed as the default value for rotation, aspect ratio and slant.
        writer.write(50, rotationAngle, 0.0);
        writer.writeFloat(41, aspectRatio, 1.0);
        writer.write(51, slantAngle, 0.0);
        writeUpward(writer);
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> acceptor) {
        super.collectProperties(acceptor);
        acceptor.accept(ObjectPropertyInfo.get("infSHAPEpos", position, 10));
        // Each entry pairs a property with the DXF group code it is read from and written to.
        acceptor.accept(ObjectPropertyInfo.get("infSHAPEsize", Double.valueOf(size), new int[]{40}));
        acceptor.accept(ObjectPropertyInfo.get("infSHAPEname", shapeName, new int[]{2}));
        acceptor.accept(ObjectPropertyInfo.get("infSHAPErotation", rotationAngle, new int[]{50}));
        acceptor.accept(ObjectPropertyInfo.get("infSHAPEaspectRatio", Double.valueOf(aspectRatio), new int[]{41}));
        acceptor.accept(ObjectPropertyInfo.get("infSHAPEslantAngle", slantAngle, new int[]{51}));
        acceptor.accept(ObjectPropertyInfo.get("infSHAPEstyle", shapeStyle, shapeStyle));
        // Resolving the glyph here can load the font and log errors whenever properties are
        // collected.
        acceptor.accept(ObjectPropertyInfo.get("infSHAPEloaded", getSymbol() != null));
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S state) {
        converter.convert(this, state);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }
}
