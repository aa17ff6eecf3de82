/*
 * Maps the nine MText attachment codes to a horizontal and a vertical anchor each, and turns those
 * anchors into placement offsets. horizontalOffset scales a width by the HorizontalAttachment
 * factor. verticalOffset takes the Y of the point that VerticalAlignment picks from an outline.
 * Both results are negated, so they shift the text back from its anchor.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import unnamed.EnumUtils;
import unnamed.Box2D;

/**
 * MText attachment point enumeration.
 */
public enum AttachmentPoint {
    TopLeft(1,"valATTACH_TOP_LEFT", HorizontalAttachment.Left, VerticalAlignment.Top),
    TopCenter(2, "valATTACH_TOP_CENTER", HorizontalAttachment.Center, VerticalAlignment.Top),
    TopRight(3, "valATTACH_TOP_RIGHT", HorizontalAttachment.Right, VerticalAlignment.Top),
    MiddleLeft(4, "valATTACH_MIDDLE_LEFT", HorizontalAttachment.Left, VerticalAlignment.Middle),
    MiddleCenter(5, "valATTACH_MIDDLE_CENTER", HorizontalAttachment.Center, VerticalAlignment.Middle),
    MiddleRight(6, "valATTACH_MIDDLE_RIGHT", HorizontalAttachment.Right, VerticalAlignment.Middle),
    BottomLeft(7, "valATTACH_BOTTOM_LEFT", HorizontalAttachment.Left, VerticalAlignment.Bottom),
    BottomCenter(8, "valATTACH_BOTTOM_CENTER", HorizontalAttachment.Center, VerticalAlignment.Bottom),
    BottomRight(9, "valATTACH_BOTTOM_RIGHT", HorizontalAttachment.Right, VerticalAlignment.Bottom),
    ;

    /**
     * Kept as a short because ColumnInfo writes it out through addShort under group 70.
     */
    private final short code;
    private final String key;
    private final HorizontalAttachment horizontalAlignment;
    private final VerticalAlignment verticalAlignment;

    AttachmentPoint(int code, String key, HorizontalAttachment horizontalAlignment, VerticalAlignment verticalAlignment) {
        this.code = (short)code;
        this.key = key;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    public short getCode() {
        return code;
    }

    public String getDisplayName() {
        return I18n.getString(key);
    }

    public ParagraphAlignment getHorizontalAlignment() {
        return horizontalAlignment.getAnchor();
    }

    /**
     * Example: Center has factor 0.5, so width 10 gives -5; Left gives 0 and Right gives -10.
     */
    public double horizontalOffset(double width) {
        return -horizontalAlignment.getFactor() * width;
    }

    public double verticalOffset(Box2D outline) {
        return -(verticalAlignment.select(outline).getY());
    }

    private static final AttachmentPoint[] values = values();

    /**
     * Codes run from 1 to 9 and map to ordinal code - 1, so the constant order must match the code
     * order. Any other code is passed to EnumUtils with defaultValue as the fallback.
     */
    public static AttachmentPoint fromCode(int code, AttachmentPoint defaultValue) {
        return EnumUtils.getByOrdinalOr(values, code - 1, defaultValue);
    }
}
