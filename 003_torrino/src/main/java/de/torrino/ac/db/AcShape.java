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
 * A DXF SHAPE entity.
 */
@SuppressWarnings("WeakerAccess")
public class AcShape extends AcEntity<AcShape> {
    /**
     * The entity type.
     */
    public static final String ENTITY_TYPE = "SHAPE";
    /**
     * The DXF class name (only used in DWG).
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbShape";

    /**
     * The property identifier for the inserting position.
     */
    public static final String PROPERTY_POSITION = "AC.SHAPE.position";
    /**
     * The property identifier for the size.
     */
    public static final String PROPERTY_SIZE = "AC.SHAPE.size";
    /**
     * The property identifier for the shape name.
     */
    public static final String PROPERTY_SHAPE_NAME = "AC.SHAPE.shapeName";
    /**
     * The property identifier for the rotation angle.
     */
    public static final String PROPERTY_ROTATION_ANGLE = "AC.SHAPE.rotationAngle";
    /**
     * The property identifier for the slant angle.
     */
    public static final String PROPERTY_SLANT_ANGLE = "AC.SHAPE.slantAngle";
    /**
     * The property identifier for the aspect ratio.
     */
    public static final String PROPERTY_ASPECT_RATIO = "AC.SHAPE.aspectRatio";

    /**
     * The insertion point of the SHAPE.
     */
    @NotNull
    private final Point3D position = new Point3D();
    /**
     * The size multiplicator of the SHAPE.
     */
    private double size;
    /**
     * The name of the SHAPE.
     */
    @NotNull
    private String shapeName;
    /**
     * The index of the SHAPE (in its font).
     * Not stored, -1 if unknown.
     */
    private int shapeIndex = -1;
    /**
     * The rotation angle of the SHAPE.
     */
    @NotNull
    private Angle rotationAngle = Angle.ZERO_DEGREES;
    /**
     * The aspect ratio of the SHAPE.
     */
    private double aspectRatio = 1;
    /**
     * The slant angle of the SHAPE.
     */
    private Angle slantAngle = Angle.ZERO_DEGREES;

    /**
     * The text style
     */
    @NotNull
    private AcTextStyle shapeStyle;

    /**
     * Create a new, empty SHAPE.
     * <p>This is needed because we implement {@code AcHandledObject}.</p>
     *
     * @param drawing the drawing of the shape
     */
    AcShape(@NotNull Drawing drawing) {
        // The empty name and the default text style satisfy the non-null fields until DXF reading
        // fills them. shapeIndex stays -1.
        super(drawing);
        shapeName = "";
        shapeStyle = drawing.getDefaultTextStyle();
    }

    /**
     * Construct a SHAPE with all the necessary parameter but the position.
     *
     * @param name           the name of the new shape
     * @param style    the {@link AcTextStyle} with font.
     */
    public AcShape(@NotNull AcTextStyle style, @NotNull String name) {
        super(style.getDrawing());
        // The style is checked before any field is set, so a non-shape style never yields a
        // half-built SHAPE.
        if (!style.isShapeStyle()) {
            throw new AcInternalException("Shape STYLE needs STYLE_SHAPE flag set!");
        }
        shapeStyle = style;
        shapeName = name;
        // The index is only derived when the style's font is SHX. Otherwise it stays -1.
        updateShapeIndex();
    }

    /**
     * Construct a SHAPE with all the necessary parameter but the position.
     *
     * @param shapeIndex the index of the shape.
     * @param style      the {@link AcTextStyle} with font.
     */
    public AcShape(@NotNull AcTextStyle style, int shapeIndex) {
        super(style.getDrawing());
        if (!style.isShapeStyle()) {
            throw new AcInternalException("Shape STYLE needs STYLE_SHAPE flag set!");
        }
        shapeStyle = style;
        this.shapeIndex = shapeIndex;
        shapeName = "";
        // The name is only derived when the style's font is SHX. Otherwise it stays empty.
        updateShapeName();
    }

    // **********************
    // * CLONING
    // **********************

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        AcShape sourceShape = (AcShape) source;
        // position is final and mutable, so it is copied by value instead of sharing the source's
        // point.
        this.position.setFrom(sourceShape.position);
        this.size = sourceShape.size;
        this.shapeName = sourceShape.shapeName;
        this.shapeIndex = sourceShape.shapeIndex;
        this.rotationAngle = sourceShape.rotationAngle;
        this.aspectRatio = sourceShape.aspectRatio;
        this.slantAngle = sourceShape.slantAngle;

        // The style goes through the clone context with the target drawing's default text style as
        // the first argument. The callback may assign shapeStyle later, so it writes the field
        // directly.
        this.shapeStyle = sourceShape.shapeStyle.getDeepClone(context.getTargetDrawing().getDefaultTextStyle(), context, CloneContext.CloneCreation.SharedCreate, s -> this.shapeStyle = s);
    }

    @Override
    @NotNull
    protected AcShape create(@NotNull Drawing drawing) {
        return new AcShape(drawing);
    }

    // **********************
    // * PROPERTIES
    // **********************

    /**
     * Gets the insertion point of this SHAPE.
     *
     * @return the insertion point
     */
    @NotNull
    public IPoint3D getPosition() {
        return position;
    }

    /**
     * Sets the insertion point of this SHAPE.
     *
     * @param point the insertion point
     */
    public void setPosition(@NotNull IPoint3D point) {
        if (!TrafoUtil.equals(point, this.position)) {
            // The old position is snapshotted because position is mutated in place. Passing the
            // field itself would give listeners the new value as the old one.
            ImmutablePoint3D oldPos = new ImmutablePoint3D(this.position);
            this.position.setFrom(point);
            firePropertyChange(PROPERTY_POSITION, oldPos, point);
        }
    }

    /**
     * Gets the scale factor of this SHAPE
     *
     * @return the size scale factor
     */
    public double getSize() {
        return size;
    }

    /**
     * Sets the scale factor of this SHAPE
     *
     * @param size the size scale factor
     */
    public void setSize(double size) {
        // Doubles are compared with !=, so setting NaN fires an event every time.
        if (size != this.size) {
            double oldSize = this.size;
            this.size = size;
            firePropertyChange(PROPERTY_SIZE, oldSize, size);
        }
    }

    /**
     * Gets the shape name
     *
     * @return the shape name
     */
    @NotNull
    public String getShapeName() {
        return shapeName;
    }

    /**
     * Sets the shape name
     *
     * @param shapeName the new shape name
     */
    public void setShapeName(@NotNull String shapeName) {
        if (!shapeName.equals(this.shapeName)) {
            String oldShapeName = this.shapeName;
            this.shapeName = shapeName;
            // The index is updated before the event so listeners see name and index in agreement.
            updateShapeIndex();
            firePropertyChange(PROPERTY_SHAPE_NAME, oldShapeName, shapeName);
        }
    }

    /**
     * Gets the rotation angle of this SHAPE.
     *
     * @return the rotation angle
     */
    @NotNull
    public Angle getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Sets the rotation angle of this SHAPE.
     *
     * @param angle the rotation angle
     */
    public void setRotationAngle(@NotNull Angle angle) {
        if (!angle.equals(this.rotationAngle)) {
            Angle oldAngle = this.rotationAngle;
            this.rotationAngle = angle;
            firePropertyChange(PROPERTY_ROTATION_ANGLE, oldAngle, angle);
        }
    }

    /**
     * Gets the aspect ratio of this SHAPE.
     *
     * @return the aspect ratio for this SHAPE
     */
    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Sets the aspect ratio of this SHAPE.
     *
     * @param aspectRatio the aspect ratio for this SHAPE
     */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio != this.aspectRatio) {
            double oldAspectRatio = this.aspectRatio;
            this.aspectRatio = aspectRatio;
            firePropertyChange(PROPERTY_ASPECT_RATIO, oldAspectRatio, aspectRatio);
        }
    }

    /**
     * Gets the slant angle of this SHAPE.
     *
     * @return the slant angle
     */
    @NotNull
    public Angle getSlantAngle() {
        return slantAngle;
    }

    /**
     * Sets the slant angle of this SHAPE.
     *
     * @param angle the slant angle
     */
    public void setSlantAngle(@NotNull Angle angle) {
        if (!angle.equals(this.slantAngle)) {
            Angle oldAngle = this.slantAngle;
            this.slantAngle = angle;
            firePropertyChange(PROPERTY_SLANT_ANGLE, oldAngle, angle);
        }
    }

    /**
     * Gets the text style.
     *
     * @return the text style
     */
    @NotNull
    public AcTextStyle getShapeStyle() {
        return shapeStyle;
    }

    /**
     * Sets the new shape style.
     *
     * @param shapeStyle the new shape style.
     */
    public void setShapeStyle(@NotNull AcTextStyle shapeStyle) {
        if (shapeStyle != this.shapeStyle) {
            AcTextStyle oldStyle = this.shapeStyle;
            this.shapeStyle = shapeStyle;
            // A known index takes precedence when the style changes: the name is recomputed from
            // the index. Without an index, the index is derived from the name.
            if (shapeIndex >= 0)
                updateShapeName();
            else
                updateShapeIndex();
            // This event uses the literal "AC.STYLE" rather than one of the PROPERTY_ constants.
            firePropertyChange("AC.STYLE", oldStyle, shapeStyle);
        }
    }

    /**
     * Sets the shape index. This also changes the shape name properly.
     * @param shapeIndex the shape position.
     */
    public void setShapeIndex(int shapeIndex) {
        // Unlike the other setters, no property change event is fired here.
        if (shapeIndex != this.shapeIndex) {
            this.shapeIndex = shapeIndex;
            updateShapeName();
        }
    }

    // ********************************
    // * Helper.
    // ********************************

    /**
     * Gets the Shape with the given index or name from the text style's font.
     * @return the shape, or {@code null} if it cannot be found.
     */
    @Nullable
    public Shape getSymbol() {
        // The index is preferred over the name. With no index and an empty name, there is nothing
        // to look up, so null is returned.
        if (shapeIndex >= 0) {
            return getSymbol(shapeStyle, shapeIndex);
        } else {
            if (shapeName.isEmpty()) {
                return null;
            } else {
                return getSymbol(shapeStyle, shapeName);
            }
        }
    }

    @Nullable
    private static Shape getSymbol(@NotNull AcTextStyle style, @NotNull String name) {
        // Both lookup helpers return null after logging when the font cannot be loaded, is not
        // SHX, or lacks the shape. The style's vertical flag picks the orientation.
        AcFont font = style.getStandardFont();
        if (font == null) {
            Debug.warn("Couldn't load shape font %0", style.getFontName());
            return null;
        }
        if (!(font instanceof ShxFile)) {
            Debug.error("Shape font is not SHX!");
            return null;
        }

        ShxFile fontFile = (ShxFile) font;
        ShxShape shape = fontFile.getShape(name);
        if (shape == null) {
            Debug.error("Shape %0 is not found in SHX file %1", name, fontFile.getFontName());
            return null;
        }
        return shape.toCharShape().getShape(style.isVertical());
    }

    @Nullable
    private static Shape getSymbol(@NotNull AcTextStyle style, int index) {
        AcFont font = style.getStandardFont();
        if (font == null) {
            Debug.warn("Couldn't load shape font %0", style.getFontName());
            return null;
        }
        if (!(font instanceof ShxFile)) {
            Debug.error("Shape font is not SHX!");
            return null;
        }

        ShxFile fontFile = (ShxFile) font;
        ShxShape shape = fontFile.getShape(index);
        if (shape == null) {
            Debug.error("Shape %0 is not found in SHX file %1", index, fontFile.getFontName());
            return null;
        }
        return shape.toCharShape().getShape(style.isVertical());
    }

    /**
     * Gets the combined transformation to insert this shape, i.e. the combination of the arbitrary axis
     * transformation and {@link #getBasicSymbolInsertionTransformation()}.
     */
    @NotNull
    public Transformation3D getSymbolInsertionTransformation() {
        // The arbitrary axis transformation is the outermost factor, so the symbol is built in its
        // own normal system and only then mapped out of it.
        return getArbitraryAxisTransformationOrUnity().mult(getBasicSymbolInsertionTransformation());
    }

    /**
     * Gets the transformation to insert this shape independent of the arbitrary axis transformation
     * in its own normal system.
     */
    public Transformation3D getBasicSymbolInsertionTransformation() {
        double horizontalScale = size * aspectRatio;
        // size is applied to slant angle so we get a horizontal shift that increases for bigger size
        double horizontalShift = size * slantAngle.tan();

        // create transformations
        Matrix3X3 transformMatrix = new Matrix3X3(horizontalScale, horizontalShift, 0.0, 0.0, size, 0.0, 0.0, 0.0, size);
        // The matrix is applied first, then the Z rotation, then the translation to position.
        // Changing this order would scale or shear the rotated or translated result.
        return TrafoUtil.createTranslation3D(position)
                .mult(TrafoUtil.createZRotation3D(rotationAngle))
                .mult(transformMatrix);
    }

    // ********************************
    // * Reader / Writer
    // ********************************

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 10:
            case 20:
            case 30:
                // Codes 10, 20 and 30 select x, y and z of the position.
                position.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 40:
                size = value;
                return true;
            case 41:
                aspectRatio = value;
                return true;
            case 50:
                // DXF stores both angles in degrees.
                rotationAngle = Angle.degrees(value);
                return true;
            case 51:
                slantAngle = Angle.degrees(value);
                return true;
            default:
                return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 2:
                // Reading the name does not touch shapeIndex, which stays -1. After a read,
                // getSymbol therefore looks the shape up by name.
                shapeName = value;
                return true;
            default:
                return super.setGroup(groupCode, value, readState);
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        // check if we need to find a style for the shape name.
        // We iterate over all shape styles and take the first one that has the shape.
        if (!shapeName.isEmpty()) {
            // Each style table element is a list, and only its last entry is checked. The first
            // shape style whose font contains the name wins. If none matches, shapeStyle keeps its
            // previous value, the drawing's default text style for a freshly read SHAPE. Every
            // style without the shape logs an error on the way.
            for (List<AcTextStyle> styles : getDrawing().getStyleTable().elements()) {
                AcTextStyle style = styles.get(styles.size() - 1);
                if (!style.isShapeStyle())
                    continue;
                if (getSymbol(style, shapeName) != null) {
                    shapeStyle = style;
                    break;
                }
            }
        }
        return super.finishRead(readState);
    }

    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /**
     * Get the grouped EntityTypeEnum.
     *
     * @return {@code AcConverter.ENTITY_TYPE_SHAPE}
     */
    @Override
    @Nullable
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_SHAPE;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBehaviour, boolean accurate) {
        Shape symbol = getSymbol();
        if (symbol != null) {
            // Only approximate bounds are used, whatever the accurate flag says. Nothing is added
            // when the symbol cannot be found.
            FlatShape3D shape = new FlatShape3D<>(GeometryTool.toGeneralShape(symbol), this.getSymbolInsertionTransformation(), false);
            bounds.add(shape.getTransformed(trafo).getApproximateBounds());
            // With a thickness, a second copy shifted along the upward direction by the thickness
            // is added, so both faces are covered.
            if (getThickness() != 0) {
                bounds.add(shape.getTransformed(trafo.mult(TrafoUtil.createTranslation3D(getUpwardDirection().mult(getThickness())))).getApproximateBounds());
            }
        }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // When a local translation is returned, it replaces the given deltas. Otherwise they are
        // used as passed.
        Vector3D myTrans = getLocalTranslation(dx, dy, dz);
        if (myTrans != null) {
            dx = myTrans.x;
            dy = myTrans.y;
            dz = myTrans.z;
        }
        // Going through setPosition fires the position property change.
        setPosition(position.plus(new ImmutableVector3D(dx, dy, dz)));
    }

    /**
     * SHAPE needs no class register, so it returns {@code false}.
     *
     * @param version the AutoCAD version
     * @return {@code false}
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Update the name of this shape depending on the style and the index
     */
    private void updateShapeName() {
        if (shapeIndex >= 0) {
            AcFont font = shapeStyle.getStandardFont();
            if (font instanceof ShxFile) {
                ShxShape shape = ((ShxFile) font).getShape(shapeIndex);
                if (shape != null) {
                    shapeName = shape.getDescription();
                }
            }
        }
    }

    /**
     * Update the index of this shape depending on the style and the name.
     */
    private void updateShapeIndex() {
        if (!shapeName.isEmpty()) {
            AcFont font = shapeStyle.getStandardFont();
            if (font instanceof ShxFile) {
                ShxShape shape = ((ShxFile) font).getShape(shapeName);
                shapeIndex = shape != null ? shape.getIndex() : -1;
            }
        }
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {
        super.prepareWrite(writePreparator);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        writePreamble(dxfWriter, true);
        dxfWriter.write(10, position);
        dxfWriter.writeFloat(40, size);
        dxfWriter.write(2, shapeName);
        // Rotation, aspect ratio and slant are passed together with their defaults 0, 1 and 0.
        dxfWriter.write(50, rotationAngle, 0.0);
        dxfWriter.writeFloat(41, aspectRatio, 1.0);
        dxfWriter.write(51, slantAngle, 0.0);
        writeUpward(dxfWriter);
        writeEEDAndUnknownEmbeddedObjects(dxfWriter);
    }

    // ********************************
    // * debugging
    // ********************************

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> pis) {
        super.collectProperties(pis);
        pis.accept(ObjectPropertyInfo.get("infSHAPEpos", position, 10));
        pis.accept(ObjectPropertyInfo.get("infSHAPEsize", size, 40));
        pis.accept(ObjectPropertyInfo.get("infSHAPEname", shapeName, 2));
        pis.accept(ObjectPropertyInfo.get("infSHAPErotation", rotationAngle, 50));
        pis.accept(ObjectPropertyInfo.get("infSHAPEaspectRatio", aspectRatio, 41));
        pis.accept(ObjectPropertyInfo.get("infSHAPEslantAngle", slantAngle, 51));
        pis.accept(ObjectPropertyInfo.get("infSHAPEstyle", shapeStyle, shapeStyle));
        // This calls getSymbol, which may load the font and log errors.
        pis.accept(ObjectPropertyInfo.get("infSHAPEloaded", getSymbol() != null));
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> acConverter, S parameter) {
        acConverter.convert(this, parameter);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Get the severity of a missing shape file.
     *
     * @return {@code MissingSeverity.Substantial}
     */
    @NotNull
    @Override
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
