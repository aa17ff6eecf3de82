/*
 * Models a tolerance entity: a dimension-style reference, an insert point, a text made of rows and
 * cells, and an x-axis direction. Group codes fill these while reading, and visitTable writes them
 * back only for new-format documents. For drawing, splitLines cuts the text at newlines and "%%v"
 * separators, formatText joins the cleaned cells into a pipe-separated string for a TextRun, and
 * computeTransform places it using the x-axis, the upward direction and the insert point. The
 * dimension-style link is kept current by a DimStyleReferenceListener that onActivate registers on
 * the dim-style table and onDeactivate removes by this entity as key, or by a
 * DimStyleReferenceSetter during copying.
 */
package de.torrino.ac.database;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.ac.fonts.FontSource;

import unnamed.PointData;
import unnamed.Coords3D;
import unnamed.BoundingBox;
import unnamed.AffineTransform3D;
import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Vec3;
import unnamed.EnumFlags;
import unnamed.Transform3D;
import unnamed.Point32;
import unnamed.CountingWriter;
import unnamed.ReadContext;

/**
 * The tolerance entity.
 */
public class ToleranceEntity
        extends AcadEntity<ToleranceEntity>
        implements Drawable, TextSplitter
{
    /**
     * Package-visible so the listener and the setter can read and assign it directly.
     */
    DimStyle dimStyle; // accessed by DimStyleReferenceSetter and DimStyleReferenceListener
    private Vector3 insertPoint = new Vector3();
    private String text;
    /**
     * Defaults to the unit x-axis (1, 0, 0) until group 11/21/31 values arrive.
     */
    private Point32 xAxisDirection = new Point32(1D, 0D, 0D);

    // construction ============================================================

    public ToleranceEntity(final Document document)
    {
        super(document);
    }

    @Override
    protected void copyFrom(final DbObject<?> source2,
                            final CopyContext context)
    {
        super.copyFrom(source2, context);
        // The source must be a ToleranceEntity; the cast fails otherwise.
        final ToleranceEntity other = (ToleranceEntity) source2;
        // The style may be resolved later in the copy; the DimStyleReferenceSetter then writes the
        // result into this entity's field.
        dimStyle = resolveCopyOf(other.dimStyle, context,
                                 CreateMode.SharedCreate,
                                 new DimStyleReferenceSetter(this));
        // Points are copied into this entity's own objects with set, not shared with the source.
        insertPoint.set((PointData) other.insertPoint);
        text = other.text;
        xAxisDirection.set((PointData) other.xAxisDirection);
    }

    @Override
    protected ToleranceEntity newCopy(final Document document)
    {
        return new ToleranceEntity(document);
    }

    @Override
    protected boolean isSupported(final de.torrino.autocad.DrawingVersion context)
    {
        return false;
    }

    // setter for Parse ========================================================

    @Override
    public boolean onDouble(final short code,
                                  final double value,
                                  final ReadContext context)
    {
        switch (code)
        {
            case 10:
            case 20:
            case 30:
                // Codes 10, 20 and 30 each set one coordinate; Coords.axisOf chooses which from
                // the code.
                insertPoint.setCoordinate(Coords.axisOf(code), value);
                return true;

            case 11:
            case 21:
            case 31:
                xAxisDirection.setCoordinate(Coords.axisOf(code), value);
                return true;

            default:
                return super.onDouble(code, value, context);
        }
    }

    @Override
    public boolean onString(final short code,
                                  final String value,
                                  final ReadContext context)
    {
        switch (code)
        {
            case 1:
                text = value;
                return true;

            case 3:
                // The trimmed name is looked up in the document and assigned directly, so parsing
                // fires no property change and adds no reference as setDimStyle would.
                dimStyle = getDocument().getDimStyle(value.trim());
                return true;

            default:
                return super.onString(code, value, context);
        }
    }

    // Visitor pattern =========================================================

    @Override
    public <S> void accept(final EntityTypes<S> visitor,
                            final S state)
    {
        visitor.visit(this, state);
    }

    @Override
    public void render(final EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    // getter and setter =======================================================

    // listener setter method

    public void setDimStyle(final DimStyle dimStyle)
    {
        // Identity comparison: passing the same object again does nothing and fires no event.
        if (dimStyle != this.dimStyle)
        {
            final DimStyle oldValue = this.dimStyle;
            if (oldValue != null)
            {
                // The old style's references are checked before the field moves on; the new style
                // gets addReference after the assignment.
                oldValue.checkReferenceBalance();
            }
            this.dimStyle = dimStyle;
            if (dimStyle != null)
            {
                dimStyle.addReference();
            }
            firePropertyChange("AC.DIMSTYLE",
                               oldValue,
                               dimStyle);
        }
    }

    /**
     * Gibt den Einfügepunkt des Features zurück.
     *
     * @return der Einfügepunkt
     */
    public Point2 getInsertPoint()
    {
        // Returns a copy, so callers cannot change the stored point.
        return insertPoint.getCopy();
    }

    public void setInsertPoint(final Point2 insertPoint)
    {
        this.insertPoint.set((Coords3D) insertPoint);
    }

    /**
     * Gibt den Textblock des Features zurück.
     *
     * @return der Textblock
     */
    public String getText()
    {
        return text;
    }

    public void setText(final String text)
    {
        this.text = text;
    }

    public Point32 getXAxisDirection()
    {
        // A new Point32 each call, which lets computeTransform normalise it in place without
        // touching the field.
        return new Point32((Coords3D) xAxisDirection);
    }

    public void setXAxisDirection(final Vec3 xAxisDirection)
    {
        this.xAxisDirection.set((Coords3D) xAxisDirection);
    }

    // DxfEntity implementation ================================================

    @Override
    public String getSubclassMarker()
    {
        return "AcDbTolerance";
    }

    @Override
    public void visitTable(final CountingWriter writer)
    {
        // Older-format documents get no output at all for this entity.
        if (!getDocument().isNewFormat()) {
            return;
        }
        writeNamedEntity(writer, true);
        // Group 3 is skipped when no style is linked, so reading the output back leaves dimStyle
        // null.
        if (dimStyle != null)
        {
            writer.addString(3, dimStyle.getEntryName());
        }
        writer.writePoint(10, getInsertPoint());
        writer.addString(1, getText());
        writeUpwardDir(writer);
        writer.writePoint3d(11, getXAxisDirection());
        writeExtras(writer);
    }

    public DimStyleContext createLayout()
    {
        // Combines the linked style with this entity's extended data and the document's version;
        // getTextMetrics asks it for the text style.
        return new DimStyleOverrides(dimStyle, getExtendedData(),
                                      getDocument().getVersion());
    }

    @Override
    public void drawWithMode(final BoundingBox area,
                             final Transform3D xform,
                             final ReferenceLoadMode mode)
    {
        // The mode argument is not used; drawing goes through a fresh TextRun built from
        // formatText.
        createFont(null).draw(area, xform);
    }

    // internals

    @Override
    public void collect(final Collection<Node> children)
    {
        super.collect(children);
        // Shows an empty name when no style is linked but still passes the style object itself.
        children.add(ValueEntry.create("infTOLERANCEdimStyle",
                                       dimStyle != null
                                       ? dimStyle.getEntryName() : "",
                                       dimStyle, 3));
        children.add(ValueEntry.create("infTOLERANCEinsertPoint",
                                       insertPoint, 10));
        children.add(ValueEntry.create("infTOLERANCEtext", text, 1));
        children.add(ValueEntry.create("infTOLERANCExAxisDirection",
                                       xAxisDirection, 11));
    }

    // TextSplitter ============================================================

    @Override
    public TextRun createFont(final FontSource type)
    {
        return new TextRun(this, formatText(), type);
    }

    @Override
    public Glyph[] tokenize(final FontSource type)
    {
        return MTextLayout.layoutTableCells(this, type);
    }

    @Override
    public Transform3D measure(final Glyph[] tokens)
    {
        return computeTransform();
    }

    @Override
    public Collection<TextRecord> layoutShapes(final Glyph[] tokens)
    {
        return null;
    }

    public Transform3D computeTransform()
    {
        final Point32 textDir = getXAxisDirection();
        // Copied into a new Point32 so the in-place normalisation below cannot affect the entity's
        // upward direction.
        final Point32 bDir = new Point32(getUpwardDir());
        // The cross product is taken before normalising; only its direction matters since it is
        // normalised next. For a standard cross product, an upward (0, 0, 1) and x-axis (1, 0, 0)
        // give (0, 1, 0), the usual y-axis.
        final Point32 normalTransformDir = bDir.cross(textDir);
        final Point2 insertionPoint = getInsertPoint();

        textDir.normalizeInPlace();
        normalTransformDir.normalizeInPlace();
        bDir.normalizeInPlace();

        // Arguments are grouped by component: x of text direction, cross product, upward direction
        // and insert point, then the y values, then the z values.
        return new AffineTransform3D(textDir.x,
                                normalTransformDir.x, bDir.x,
                                insertionPoint.getX(),
                                textDir.y,
                                normalTransformDir.y, bDir.y,
                                insertionPoint.getY(),
                                textDir.z,
                                normalTransformDir.z, bDir.z,
                                insertionPoint.getZ());
    }

    @Override
    public Transform3D getDefaultTransform()
    {
        return Transform3D.IDENTITY;
    }

    public String formatText()
    {
        // Example: rows [["a","b"],["c"]] give "|a|b|\n|c|" with each cell passed through
        // stripFormatting using the document's code page; there is no newline after the last row.
        final StringBuilder buffer = new StringBuilder();
        final String[][] cells = splitLines();
        for (int row = 0; row < cells.length; row++)
        {
            buffer.append('|');
            for (int col = 0; col < cells[row].length; col++)
            {
                buffer.append(MTextLayout.stripFormatting(getDocument().getCodePage(),
                                                          cells[row][col]));
                buffer.append('|');
            }
            if (row < cells.length - 1)
            {
                buffer.append('\n');
            }
        }
        return buffer.toString();
    }

    @Override
    public TextStyle getTextMetrics()
    {
        return createLayout().getTextStyle(getDocument());
    }

    public String[][] splitLines()
    {
        // Rows and cells go into LinkedLists since their counts are only known at the end.
        final Collection<String[]> lines = new LinkedList<String[]>();
        final List<String> cells = new LinkedList<String>();
        final StringBuilder buffer = new StringBuilder();

        // The text must not be null, since its length is read directly.
        for (int i = 0, length = text.length(); i < length; i++)
        {
            final char c = text.charAt(i);
            switch (c) {
            case '\n':
                // A newline ends the current cell and row; rows without cells are dropped, so
                // consecutive newlines produce no empty rows.
                if (buffer.length() > 0)
                {
                    cells.add(buffer.toString());
                    buffer.setLength(0);
                }
                if (!cells.isEmpty())
                {
                    lines.add(
                        cells.toArray(new String[cells.size()]));
                }
                cells.clear();
                break;

            case '%':
                // "%%v" ends the current cell; the index jumps two more places so the loop's
                // increment steps past all three characters. An empty buffer adds no cell, so
                // "a%%v%%vb" gives just ["a","b"]; a single "%" stays as text.
                if (text.substring(i).startsWith("%%v"))
                {
                    if (buffer.length() > 0)
                    {
                        cells.add(buffer.toString());
                        buffer.setLength(0);
                    }
                    // skip the rest of the "%%v" cell separator
                    i += 2;
                } else
                {
                    buffer.append(c);
                }
                break;

            default:
                buffer.append(c);
            }
        }

        // After the loop the last cell and row are flushed the same way, because the text need not
        // end with a newline.
        if (buffer.length() > 0)
        {
            cells.add(buffer.toString());
            buffer.setLength(0);
        }
        if (!cells.isEmpty())
        {
            lines.add(cells.toArray(new String[cells.size()]));
        }
        // Example: "A%%vB\nC" gives [["A","B"],["C"]]; an empty text gives an empty array.
        return lines.toArray(new String[lines.size()][]);
    }

    // convenience =============================================================

    @Override
    public String getTypeName()
    {
        return "TOLERANCE";
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityTypes.TOLERANCE;
    }

    @Override
    protected void onActivate()
    {
        super.onActivate();
        // The listener is registered only when the document is read for writing, the same
        // condition onDeactivate checks before removing it.
        if (getDocument().isReadForWriting())
        {
            getDocument().getTables().getDimStyleTable()
                         .addListener(new DimStyleReferenceListener(this));
        }
    }

    @Override
    protected void onDeactivate()
    {
        if (getDocument().isReadForWriting())
        {
            // Removal works by key: the listener's getKey returns this entity.
            getDocument().getTables().getDimStyleTable().removeListenersOf(this);
        }
        super.onDeactivate();
    }

    @Override
    public Severity getPersistence()
    {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        // Adds Text to the default property keys.
        return getDefaultKeys().with(PrivacyLeakFlags.Text);
    }
}
