/*
 * Text alignments carry explicit codes 1 to 3 rather than ordinals, with a matching horizontal
 * attachment and top attachment point. Decoding goes through a switch, so unknown codes such as 0
 * or 4 yield null, or the default when fromCodeOrDefault is used.
 */
package de.torrino.ac.database;

/**
 * The text alignment
 */
public enum TextAlignment {
    Left(1, HorizontalAttachment.Left, AttachmentPoint.TopLeft),
    Center(2, HorizontalAttachment.Center, AttachmentPoint.TopCenter),
    Right(3, HorizontalAttachment.Right, AttachmentPoint.TopRight);

    // ==================================================================================================================
    // members
    private final int code;
    private final HorizontalAttachment horizontalAlignment;
    private final AttachmentPoint attachment;

    TextAlignment(int code, HorizontalAttachment horizontalAlignment, AttachmentPoint attachment) {
        this.code = code;
        this.horizontalAlignment = horizontalAlignment;
        this.attachment = attachment;
    }

    public int getCode() {
        return code;
    }

    public AttachmentPoint getAttachment() {
        return attachment;
    }

    /**
     * New constants must be added to this switch, or their code returns null.
     */
    public static TextAlignment fromCode(int code) {
        switch (code) {
            case 1: return Left;
            case 2: return Center;
            case 3: return Right;
        }
        return null;
    }

    public static TextAlignment fromCodeOrDefault(int code, TextAlignment dflt) {
        TextAlignment align = fromCode(code);
        return align != null ? align : dflt;
    }
}
