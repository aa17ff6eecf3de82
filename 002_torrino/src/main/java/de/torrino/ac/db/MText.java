package de.torrino.ac.db;

import de.torrino.ac.db.context.MTextContextData;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

/**
 * MText - multiline text.
 *
 */
public interface MText extends ComplexTextEntity, ProtoTextProvider, MultiLine {
	/**
	 * Returns the width of the reference rectangle, as set by the user while in-place editing.
	 *
	 * @return The reference rectangle width.
	 */
	double getReferenceRectangleWidth();

	/**
	 * Returns the effective reference rectangle width.
	 * A width not larger than one-tenth of the nominal text height is treated as 0.
	 *
	 * @return The effective reference rectangle width or 0 if no effective rectangle is assumed.
	 */
	default double getEffectiveReferenceRectangleWidth() {
		// Widths of at most a tenth of the nominal height count as no rectangle, e.g. height 2.5
		// with width 0.25 yields 0.
		double width = getReferenceRectangleWidth();
		// Negative widths also end up as 0 here.
		return width*10 <= getNominalHeight() ? 0.0 : width;
	}

	/**
	 * Returns the height of the text frame set by the user, if any.
	 *
	 * @return The height of a frame around the text.
	 * Does not provide any information about the text position.
	 */
	double getReferenceRectangleHeight();

	@NotNull
	AcMText.Attachment getAttachmentPosition();

	@NotNull
	AcMText.FlowDirection getFlowDirection();

	@NotNull
	AcColor getDrawColor();

	/**
	 * Gets the text string with all control codes next to each another.
	 * @return An non-null string.
	 */
	@NotNull
	String getExtendedText();

	/**
	 * Gets the text's insertion point in OCS.
	 * This is not necessarily the lower left corner, since this depends on the attachment position.
	 * @return The insertion point, a non-null value.
	 */
	@NotNull
	IPoint3D getInsertionPoint();

	@NotNull
	IVector3D getXAxisDirection();

	/**
	 * Lays out this text into proto text chunks.
	 *
	 * @param listener The listener to be informed about font loading, may be {@code null}.
	 * @return The proto text chunks, or {@code null}.
	 */
	@Nullable
	@Override
	default ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener listener) {
		// Layout is delegated, so implementations share one layout routine unless they override
		// this.
		return TextLayouter.getProtoTextChunks(this, listener);
	}

	@Nullable
	MTextContextData.ColumnInfo getColumnInfo();
}
