package de.torrino.ac.db;

import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;

/**
 * Data collected during pretty formatting of a text object.
 * These are:
 * <ul>
 *     <li>the formatted {@link ProtoText proto texts}</li>
 *     <li>a simplified version of the text. Attributes and special things are mostly left out.</li>
 *     <li>an insertion transformation.</li>
 * </ul>
 */
public class FormattedProtoTexts {

    /**
     * The provider is asked again for the transformation and background, always with the chunks
     * stored here.
     */
    @NotNull
    private final ProtoTextProvider textEntity;
    @NotNull
    private final String simplifiedText;
    @Nullable
    private final ProtoText[] protoTexts;

    /**
     * Create a {@link FormattedProtoTexts} with data.
     * This is the "normal" way to create them.
     * @param textEntity the entity that triggered this call
     * @param simplifiedText the simplified text
     * @param fontLoadListener a font load listener, may be {@code null}
     */
    public FormattedProtoTexts(@NotNull ProtoTextProvider textEntity, @NotNull String simplifiedText, @Nullable AcFontLoadListener fontLoadListener) {
        this.textEntity = textEntity;
        this.simplifiedText = simplifiedText;
        // The chunks are produced at construction time, so later changes to the entity are not
        // reflected here.
        protoTexts = textEntity.getProtoTextChunks(fontLoadListener);
    }

    /**
     * Used only for the invalid state: an empty simplified text and no chunks.
     */
    private FormattedProtoTexts(@NotNull ProtoTextProvider textEntity) {
        this.textEntity = textEntity;
        this.simplifiedText = "";
        this.protoTexts = null;
    }

    @NotNull
    static FormattedProtoTexts createInvalid(@NotNull ProtoTextProvider textEntity) {
        return new FormattedProtoTexts(textEntity);
    }

    /**
     * @return {@code true} if this object contains usable data
     */
    public boolean isValid() {
        // An empty chunk array counts as invalid just like a missing one.
        return (protoTexts != null) && (protoTexts.length > 0);
    }

    /**
     * @return the proto text chunks, possibly {@code null}
     */
    @Nullable
    public ProtoText[] getProtoTextChunks() {
        return protoTexts;
    }

    /**
     * @return the simplified text
     */
    @NotNull
    public String getSimplifiedText() {
        return simplifiedText;
    }

    /**
     * @return the insertion and formatting transformation for proto text conversions.
     */
    @NotNull
    public Transformation3D getInsertionTransformation() {
        // Without chunks there is nothing to place, so the identity transformation is used instead
        // of asking the entity.
        return (protoTexts == null) ? Transformation3D.IDENTITY : textEntity.getInsertionTransformation(protoTexts);
    }

    /**
     * @return all available background information. This may be {@code null}.
     */
    @Nullable
    public Collection<ProtoTextProvider.BackgroundInfo> getBackground() {
        // Null signals "no data", which is distinct from an empty collection the entity might
        // return.
        if (protoTexts == null) {
            return null;
        } else {
            return textEntity.getBackground(protoTexts);
        }
    }

    /**
     * Add the bounds to an existing bounds object.
     * @param bounds the bounds to expand
     * @param currentTransform the current transformation to use
     */
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D currentTransform) {
        // An invalid object leaves the bounds untouched.
        if (protoTexts == null) {
            return;
        }
        // The insertion transformation is applied first and the current transformation afterwards,
        // which is the order of multiplication here.
        final Transformation3D textTransform = currentTransform.mult(getInsertionTransformation());
        for (final ProtoText protoText : protoTexts) {
            // Whitespace is ignored, so trailing blanks do not widen the bounds.
            protoText.addBounds(bounds, textTransform, ProtoText.WHITESPACE_IGNORE);
        }
    }
}
