/*
 * Holds a tolerance entity made of an insertion point, an x-axis direction, a text string and an
 * optional dimension style. The two setGroup overloads fill these from DXF groups, and write emits
 * them again, but only for R13-or-newer drawings. getCells splits the text into rows at newlines
 * and into cells at the %%v separator, and getSimplifiedText frames those cells with pipes for
 * getProtoTexts, which also yields the bounds. getInsertionTransformation builds the placement
 * frame that translate uses. While the entity is active in a changeable model, a listener on the
 * dimension-style table keeps the style reference current.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public class AcTolerance extends AcEntity<AcTolerance>
        implements ComplexTextEntity, ProtoTextProvider {

    //<editor-fold defaultstate="collapsed" desc="statics">
    public static final String ENTITY_TYPE = "TOLERANCE";
    public static final String AUTOCAD_CLASS_NAME = "AcDbTolerance";

    /**
     * Marks the end of one cell and the start of the next within a row; getCells drops it and
     * never emits an empty cell because of it.
     */
    public static final String CELL_SEPARATOR = "%%v";
    //</editor-fold>

    private AcDimStyle dimensionStyle;
    /**
     * Changed in place by setInsertionPoint, translate and groups 10/20/30, so the field keeps the
     * same instance for the entity's whole life.
     */
    private Point3D insertionPoint = new Point3D();
    /**
     * Stays null until group 1 or setText supplies it; getCells reads its length directly, so all
     * text layout needs it to be set first.
     */
    private String text;
    /**
     * Starts as the world x axis and need not be unit length, because getInsertionTransformation
     * normalizes the vector it gets from the getter.
     */
    private Vector3D xAxisDirection = new Vector3D(1, 0, 0);

    /**
     * Creates a tolerance entity in the given drawing.
     *
     * @param drawing the drawing
     */
    public AcTolerance(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        AcTolerance src = (AcTolerance) source;

        // The callback assigns the same field as the return value, so the clone ends up in the
        // field whichever way the context hands it over.
        dimensionStyle = getDeepCloneOf(src.dimensionStyle, context, CloneContext.CloneCreation.SharedCreate, d -> dimensionStyle = d);
        // Coordinates are set into this object's own point and vector instead of sharing the
        // source's instances.
        insertionPoint.setFrom(src.insertionPoint);
        text = src.text;
        xAxisDirection.setFrom(src.xAxisDirection);
    }

    @Override
    @NotNull
    protected AcTolerance create(@NotNull Drawing drawing) {
        return new AcTolerance(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull final DxfReadState out) {
        // Groups 10/20/30 are the insertion point's x, y and z, and 11/21/31 are the x-axis
        // direction's components; every other numeric group goes to the base class.
        switch (groupCode) {
            case 10:
            case 20:
            case 30:
                setCoordinate(insertionPoint, groupCode, value);
                return true;
            case 11:
            case 21:
            case 31:
                xAxisDirection.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            default:
                return super.setGroup(groupCode, value, out);
        }
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String s, @NotNull final DxfReadState out) {
        switch (groupCode) {
            case 1:
                text = s;
                return true;
            case 3:
                // The style name is trimmed and looked up in the drawing, and the field is
                // assigned directly, without setDimensionStyle's reference counting or change
                // event.
                dimensionStyle = getDrawing().getDimensionStyle(s.trim());
                return true;
        }
        return super.setGroup(groupCode, s, out);
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S data) {
        converter.convert(this, data);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Nullable
    public AcDimStyle getDimensionStyle() {
        return dimensionStyle;
    }

    public void setDimensionStyle(@Nullable AcDimStyle dimensionStyle) {
        // Work happens only for a different instance: the old style is unreferenced, the new one
        // is referenced and AC.DIMSTYLE fires with both values; either side may be null.
        if (dimensionStyle != this.dimensionStyle) {
            final AcDimStyle oldStyle = this.dimensionStyle;
            if (oldStyle != null)
                oldStyle.unReference();
            this.dimensionStyle = dimensionStyle;
            if (dimensionStyle != null)
                dimensionStyle.reference();
            firePropertyChange("AC.DIMSTYLE", oldStyle, dimensionStyle);
        }
    }

    @NotNull
    public IPoint3D getInsertionPoint() {
        return copy(insertionPoint);
    }

    public void setInsertionPoint(@NotNull IPoint3D insertionPoint) {
        this.insertionPoint.setFrom(insertionPoint);
    }

    public String getText() {
        return text;
    }

    public void setText(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public Vector3D getXAxisDirection() {
        return copy(xAxisDirection);
    }

    public void setXAxisDirection(@NotNull IVector3D xAxisDirection) {
        this.xAxisDirection.setFrom(xAxisDirection);
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        // Drawings older than R13 get nothing written for this entity.
        if (!getDrawing().isR13orNewer()) return;
        writePreamble(out, true);
        // Without a style, group 3 is left out; the remaining groups follow in the order 10, 1,
        // upward direction, 11, then extended data.
        if (dimensionStyle != null)
            out.write(3, dimensionStyle.getName());
        out.write(10, getInsertionPoint());
        out.write(1, getText());
        writeUpward(out);
        out.write(11, getXAxisDirection());
        writeEEDAndUnknownEmbeddedObjects(out);
    }

    @NotNull
    public ExtendedDimStyleSettings getDimStyleSettings() {
        // Combines the possibly null style with overrides taken from the entity's extended data
        // for the drawing's version.
        return new DimStyleOverride(dimensionStyle, getEED(), getDrawing().getVersion());
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling, boolean withEntityTransform) {
        // Bounds come only from the laid-out text; rayBoundsHandling and withEntityTransform are
        // not used.
        FormattedProtoTexts protoTexts = getProtoTexts(null);
        protoTexts.addBounds(bounds, transformation);
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> target) {
        super.collectProperties(target);

        // Each property carries its DXF group code; a missing style shows up as an empty name.
        target.accept(ObjectPropertyInfo.get("infTOLERANCEdimStyle", dimensionStyle != null ? dimensionStyle.getName() : "", dimensionStyle, 3));
        target.accept(ObjectPropertyInfo.get("infTOLERANCEinsertPoint", insertionPoint, 10));
        target.accept(ObjectPropertyInfo.get("infTOLERANCEtext", text, new int[]{1}));
        target.accept(ObjectPropertyInfo.get("infTOLERANCExAxisDirection", xAxisDirection, 11));
    }

    @Override
    @NotNull
    public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener dependencyListener) {
        // Layout starts from the pipe-framed simplified text, not from the raw text with
        // separators.
        return new FormattedProtoTexts(this, getSimplifiedText(), dependencyListener);
    }

    @Override
    @Nullable
    public ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener dependencyListener) {
        return TextLayouter.getProtoTextChunks(this, dependencyListener);
    }

    @Override
    @NotNull
    public Transformation3D getInsertionTransformation(@NotNull ProtoText[] toDraw) {
        // The chunks are ignored because placement depends only on the entity's own frame.
        return getInsertionTransformation();
    }

    @Override
    @Nullable
    public Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] ignore) {
        return null;
    }

    /**
     * Builds a frame whose z axis is the upward direction, whose x axis is the stored direction
     * and whose y axis is z × x.
     */
    public Transformation3D getInsertionTransformation() {
        final Vector3D xDir = getXAxisDirection();
        final Vector3D zDir = new Vector3D(getUpwardDirection());
        // Taking the cross product before normalizing is harmless, since only the direction is
        // kept: z=(0,0,1) and x=(2,0,0) give (0,2,0), which becomes (0,1,0).
        final Vector3D yDir = zDir.cross(xDir);
        final IPoint3D p = getInsertionPoint();
        xDir.normalize();
        yDir.normalize();
        zDir.normalize();
        // The first three columns are the normalized local axes and the last column is the
        // insertion point as the translation.
        return new Matrix4X3(
                xDir.x, yDir.x, zDir.x, p.getX(),
                xDir.y, yDir.y, zDir.y, p.getY(),
                xDir.z, yDir.z, zDir.z, p.getZ()
        );
    }

    @Override
    @NotNull
    public Transformation3D getBasicInsertionTransformation() {
        return Transformation3D.IDENTITY;
    }

    @Override
    @NotNull
    public String getSimplifiedText() {
        // Each row becomes a leading '|' followed by each cell's plain text and a '|', with
        // newlines only between rows; cells [[A,B],[C]] give "|A|B|\n|C|".
        final StringBuilder txt = new StringBuilder();

        String[][] cells = getCells();
        for (int row = 0; row < cells.length; ++row) {
            txt.append('|');
            for (int col = 0; col < cells[row].length; ++col) {
                // Each cell is simplified as MText using the drawing's code page.
                txt.append(TextLayouter.getSimplifiedTextFromMText(getDrawing().getCodePage(), cells[row][col]));
                txt.append('|');
            }
            if (row < cells.length - 1) txt.append('\n');
        }
        return txt.toString();
    }

    @Override
    @NotNull
    public String getBasicText() {
        // Returns the raw text, with its %%v separators still in place.
        return getText();
    }

    @Override
    @NotNull
    public AcTextStyle getBasicStyle() {
        // The text style comes from the effective dimension style settings, overrides included.
        return getDimStyleSettings().getTextStyle(getDrawing());
    }

    /**
     * Scans the text once, gathering characters into a cell and closing the cell at %%v and the
     * row at a newline. Empty cells and rows are dropped, so rows can differ in length:
     * "A%%vB\n%%vC" gives [[A,B],[C]], and empty text gives an empty array.
     */
    public String[][] getCells() {
        final Collection<String[]> result = new LinkedList<>();

        final List<String> row = new LinkedList<>();
        final StringBuilder cell = new StringBuilder();
        String src = text;
        final int len = src.length();
        for (int i = 0; i < len; ++i) {
            final char c = src.charAt(i);
            switch (c) {
                case '%':
                    // A '%' that does not begin the whole separator stays as literal text.
                    if (src.substring(i).startsWith(CELL_SEPARATOR)) {
                        // flush the cell
                        if (cell.length() > 0) {
                            row.add(cell.toString());
                            cell.setLength(0);
                        }
                        // Skips the two remaining separator characters; the loop's ++i then moves
                        // past the last one.
                        i += CELL_SEPARATOR.length() - 1;
                    }
                    else
                        cell.append(c);
                    break;
                case '\n':
                    // flush the cell:
                    if (cell.length() > 0) {
                        row.add(cell.toString());
                        cell.setLength(0);
                    }
                    // flush the row:
                    if (!row.isEmpty())
                        result.add(row.toArray(Empty.STRING_ARRAY));
                    row.clear();
                    break;
                default:
                    cell.append(c);
                    break;
            }
        }
        // flush the cell:
        if (cell.length() > 0) {
            row.add(cell.toString());
            cell.setLength(0);
        }
        // flush the row:
        if (!row.isEmpty())
            result.add(row.toArray(Empty.STRING_ARRAY));
        return result.toArray(Empty.STRING_ARRAY_2D);
    }


    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_TOLERANCE;
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // getLocalTranslation may replace the offset using the insertion frame; a null result
        // leaves dx, dy and dz as given, and only the insertion point moves.
        final Vector3D ld = getLocalTranslation(getInsertionTransformation(), dx, dy, dz);
        if (ld != null) {
            dx = ld.x;
            dy = ld.y;
            dz = ld.z;
        }
        insertionPoint.add(dx, dy, dz);
    }

    @Override
    protected void onActivation() {
        super.onActivation();

        // Only changeable models register the style-table listener.
        if (isChangeableModel()) {
            getDrawing().getTables().getTableDIMSTYLE().addObjectCollectionListener(new AcObjectCollectionListener<AcDimStyle>() {
                @Override
                public void objectAdded(@NotNull AcObjectSet<? extends AcDimStyle> source, @NotNull AcDimStyle object) {
                }

                @Override
                public void objectRemoved(@NotNull AcObjectSet<? extends AcDimStyle> source, @NotNull AcDimStyle object) {
                    // Removing the referenced style clears it through setDimensionStyle, which
                    // releases the reference and fires the change event.
                    if (object == dimensionStyle) setDimensionStyle(null);
                }

                @Override
                public void objectReplaced(@NotNull AcObjectSet<? extends AcDimStyle> source, @NotNull AcDimStyle oldObject, @NotNull AcDimStyle newObject) {
                    // A replaced style is swapped for its successor through the same setter.
                    if (oldObject == dimensionStyle) setDimensionStyle(newObject);
                }

                @NotNull
                @Override
                public Object getMarker() {
                    // The marker is this entity, which lets onDeactivation remove exactly this
                    // listener.
                    return AcTolerance.this;
                }
            });
        }
    }

    @Override
    protected void onDeactivation() {
        // The listener is removed before the base deactivation runs, the reverse of activation,
        // which adds it after the base step.
        if (isChangeableModel()) {
            getDrawing().getTables().getTableDIMSTYLE().removeObjectCollectionListenerByMarker(this);
        }

        super.onDeactivation();
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Adds the Text flag to the base flags because the entity carries free text.
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.Text);
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.Text);
    }
}
