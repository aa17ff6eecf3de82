/*
 * Holds optional formatting overrides for a table cell: text style, scale, alignment, indent,
 * rotation, wrap, and a margin, border width and visibility for each edge, each null until set. A
 * reader feeds group codes through the on* callbacks, which fill the fields and per-edge entries.
 * visitTable writes the set values back to a CountingWriter. copy returns a clone whose per-edge
 * entries are duplicated. The Has* predicates in the package test these getters for null.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.EnumMap;
import java.util.Map;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.GroupHandler;
import unnamed.ObjectVisitor;
import unnamed.ReadContext;

/**
 * The format of a particular cell
 */
public class CellFormat implements Cloneable, GroupHandler, ObjectVisitor {
    /**
     * Scalar settings are boxed so that null can mean "not overridden"; visitTable skips every
     * null one except wrap, which it hands to writeBooleanIfPresent.
     */
    private TextStyle style;
    private Double scale;
    private AttachmentPoint alignment;
    private Short indent;
    private Short rotation;
    /**
     * Created lazily by ensureSides and keyed by edge; it stays null until a side setter runs, and
     * the getters treat a null map and a missing entry alike as unset.
     */
    private Map<CellEdge, SideProperties> sideProperties;
    private Boolean wrap;

    private void ensureSides() {
        if (sideProperties == null) {
            sideProperties = new EnumMap<CellEdge, SideProperties>(CellEdge.class);
        }
    }

    private SideProperties findSide(CellEdge edge) {
        return sideProperties == null ? null : sideProperties.get(edge);
    }

    /**
     * Every side setter goes through here, so setting even a null value creates an entry; for
     * example setSideMargin(Top, null) leaves a Top entry whose three fields are all null.
     */
    private SideProperties getOrCreateSide(CellEdge edge) {
        ensureSides();
        SideProperties result = sideProperties.get(edge);
        if (result == null) {
            result = new SideProperties();
            sideProperties.put(edge, result);
        }
        return result;
    }

    /**
     * Derives the override flag set by handing this format to CellOverride.fromOverrides.
     */
    public EnumFlags<CellOverride> getAttributes() {
        return CellOverride.fromOverrides(this);
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public Double getScale() {
        return scale;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }

    public AttachmentPoint getAlignment() {
        return alignment;
    }

    public void setAlignment(AttachmentPoint alignment) {
        this.alignment = alignment;
    }

    public Short getIndent() {
        return indent;
    }

    public void setIndent(Short indent) {
        this.indent = indent;
    }

    public Short getRotation() {
        return rotation;
    }

    public void setRotation(Short rotation) {
        this.rotation = rotation;
    }

    public Short getSideMargin(CellEdge edge) {
        SideProperties result = findSide(edge);
        return result == null ? null : result.margin;
    }

    public void setSideMargin(CellEdge edge, Short value) {
        getOrCreateSide(edge).margin = value;
    }

    public Short getSideBorderWidth(CellEdge edge) {
        SideProperties result = findSide(edge);
        return result == null ? null : result.borderWidth;
    }

    public void setSideBorderWidth(CellEdge edge, Short borderWidth) {
        getOrCreateSide(edge).borderWidth = borderWidth;
    }

    public Boolean getSideVisible(CellEdge edge) {
        SideProperties result = findSide(edge);
        return result == null ? null : result.visible;
    }

    public void setSideVisible(CellEdge edge, Boolean visible) {
        getOrCreateSide(edge).visible = visible;
    }

    public Boolean getWrap() {
        return wrap;
    }

    public void setWrap(Boolean wrap) {
        this.wrap = wrap;
    }

    /**
     * The on* callbacks return true when they consume a group code and false to leave it
     * unhandled; 140 is the only code read as a double.
     */
    @Override
    public boolean onDouble(short code, double value, ReadContext r) {
        switch (code) {
            case 140:
                scale = value;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onShort(short code, short value, ReadContext r) {
        // Side codes run Right, Bottom, Left, Top with the third slot skipped: margins at 65, 66,
        // 68, 69, border widths at 275, 276, 278, 279 and visibility at 285, 286, 288, 289; for
        // example code 286 with value 0 sets Bottom visible to false and creates the Bottom entry
        // if needed.
        switch (code) {
            case 63:
                rotation = value;
                return true;
            case 64:
                indent = value;
                return true;
            case 65:
                setSideMargin(CellEdge.Right, value);
                return true;
            case 66:
                setSideMargin(CellEdge.Bottom, value);
                return true;
            case 68:
                setSideMargin(CellEdge.Left, value);
                return true;
            case 69:
                setSideMargin(CellEdge.Top, value);
                return true;
            case 170:
                // MiddleCenter is passed to fromCode as the fallback, so the field is set even for
                // a code fromCode does not recognise.
                alignment = AttachmentPoint.fromCode(value, AttachmentPoint.MiddleCenter);
                return true;
            // Returning true marks the code as handled even though its value is dropped.
            case 177:     // ignored
                return true;
            case 275:
                setSideBorderWidth(CellEdge.Right, value);
                return true;
            case 276:
                setSideBorderWidth(CellEdge.Bottom, value);
                return true;
            case 278:
                setSideBorderWidth(CellEdge.Left, value);
                return true;
            case 279:
                setSideBorderWidth(CellEdge.Top, value);
                return true;
            case 283:
                // Any nonzero value counts as true, so 1 and -1 both turn wrap on.
                wrap = (value != 0);
                return true;
            case 285:
                setSideVisible(CellEdge.Right, value != 0);
                return true;
            case 286:
                setSideVisible(CellEdge.Bottom, value != 0);
                return true;
            case 288:
                setSideVisible(CellEdge.Left, value != 0);
                return true;
            case 289:
                setSideVisible(CellEdge.Top, value != 0);
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onInt(short code, int value, ReadContext r) {
        switch (code) {
            case 91: // ignored
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onLong(short code, long value, ReadContext r) {
        return false;
    }

    @Override
    public boolean onString(short code, String value, ReadContext r) {
        switch (code) {
            case 7:
                // An empty name leaves the current style as it was; a non-empty one is resolved
                // through the text styles of the document being read.
                if (!value.isEmpty()) {
                    style = r.getDocument().findTextStyle(value);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext r) {
        return false;
    }

    @Override
    public boolean onEnd(ReadContext r) {
        return true;
    }

    @Override
    public void visitEntity(ChangeListener handler) {
    }

    /**
     * Writes in a fixed order: style name (7), scale (140), alignment ordinal (170), indent (64),
     * rotation (63), then all margins, all border widths, wrap (283) and all visibilities; each
     * edge group walks CellEdge in declaration order and takes its codes from the edge.
     */
    @Override
    public void visitTable(CountingWriter v) {
        if (style != null) {
            v.addString(7, style.getEntryName());
        }
        if (scale != null) {
            v.writeDoubleIfPresent(140, scale);
        }
        if (alignment != null) {
            v.addShort(170, alignment.ordinal());
        }
        if (indent != null) {
            v.writeShortIfPresent(64, indent);
        }
        if (rotation != null) {
            v.writeShortIfPresent(63, rotation);
        }
        for (CellEdge edge : CellEdge.values()) {
            Short margin = getSideMargin(edge);
            if (margin != null) {
                v.writeShortIfPresent(edge.getCode(), margin);
            }
        }
        for (CellEdge edge : CellEdge.values()) {
            Short borderWidth = getSideBorderWidth(edge);
            if (borderWidth != null) {
                v.writeShortIfPresent(edge.getAltCode(), borderWidth);
            }
        }
        v.writeBooleanIfPresent(283, wrap);
        for (CellEdge edge : CellEdge.values()) {
            Boolean visible = getSideVisible(edge);
            if (visible != null) {
                v.writeBooleanIfPresent(edge.getExtraCode(), visible);
            }
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone shares every field reference; the map and its SideProperties are rebuilt
        // here so that edge edits on the copy do not reach the original, while style and the boxed
        // values stay shared.
        CellFormat result = (CellFormat) super.clone();
        if (sideProperties != null) {
            result.sideProperties = new EnumMap<CellEdge, SideProperties>(CellEdge.class);
            for (Map.Entry<CellEdge, SideProperties> entry : sideProperties.entrySet()) {
                SideProperties source = entry.getValue();
                SideProperties side = new SideProperties();
                side.margin = source.margin;
                side.borderWidth = source.borderWidth;
                side.visible = source.visible;
                result.sideProperties.put(entry.getKey(), side);
            }
        }
        return result;
    }

    /**
     * Hides the checked exception: if clone throws, the exception is logged via Debug.d and this
     * same instance is returned instead of a copy.
     */
    public CellFormat copy() {
        try {
            return (CellFormat) clone();
        } catch (CloneNotSupportedException e) {
            Debug.d(e);
            return this;
        }
    }
}
