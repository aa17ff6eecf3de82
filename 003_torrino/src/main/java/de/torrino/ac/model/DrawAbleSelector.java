package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Drawed oder markieren?
 *
 */
public interface DrawAbleSelector
{
    /**
     * ARGB value with alpha 0xff, so fully opaque.
     */
    public final static MarkStateEnum STATE_MARKED_VISIBLE = new MarkStateEnum("MARKED_VISIBLE", AcColor.fromArgbColor(0xffff00ff));
    /**
     * ARGB value with alpha 0, so fully transparent.
     */
    public final static MarkStateEnum STATE_MARKED_INVISIBLE = new MarkStateEnum("MARKED_INVISIBLE", AcColor.fromArgbColor(0x00000000));
    /**
     * Unmarked carries no color.
     */
    public final static MarkStateEnum STATE_UNMARKED = new MarkStateEnum("UNMARKED", null);

    /**
     * Reports every object as unmarked.
     */
    public final static DrawAbleSelector DUMMY = new DrawAbleSelector()
    {
        public @NotNull MarkStateEnum getState(final @NotNull DrawAble<?> drawAble, final @NotNull AcLayer drawAbleLayer, final @Nullable AcEntity<?> acEntity)
        {
            return STATE_UNMARKED;
        }
    };
    /**
     * Get the mark state of a {@link DrawAble}.
     *
     * @param drawAble            the object to be displayed
     * @param drawAbleEffectLayer the layer where this object is on
     * @param simplifiedDrawAble  the entity, if any
     * @return the object's state to display
     */
    public @NotNull MarkStateEnum getState(@NotNull DrawAble<?> drawAble,
                                           @NotNull AcLayer drawAbleEffectLayer,
                                           @Nullable AcEntity<?> simplifiedDrawAble);
}
