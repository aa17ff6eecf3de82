package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.geom.Angle;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Anything that can be handled as simple text
 * (TEXTs, ATTRIBs, part of MTEXTs)
 */
public interface SimpleText
{
    /**
     * These keys name text properties; they are part of the interface and should stay stable for
     * code that looks them up.
     */
    String PROPERTY_POSITION = "TEXT.position";
    String PROPERTY_ADJUST_POINT = "TEXT.adjust";
    String PROPERTY_TEXT = "TEXT.text";
    String PROPERTY_HEIGHT = "TEXT.height";
    String PROPERTY_ASPECT = "TEXT.aspect";
    String PROPERTY_ANGLE = "TEXT.angle";
    String PROPERTY_SLANT_ANGLE = "TEXT.slantAngle";
    String PROPERTY_MIRROR = "TEXT.mirror";
    String PROPERTY_HORIZONTAL_ADJUST = "TEXT.hAdjust";
    String PROPERTY_VERTICAL_ADJUST = "TEXT.vAdjust";

    @NotNull
    IPoint3D getInsertionPoint();

    double getTextHeight();

    @NotNull
    String getDisplayText();

    @NotNull
    Drawing getDrawing();
    @NotNull
    Angle getRotation();
    double getAspectRatio();
    @NotNull
    Angle getSlantAngle();

    @NotNull
    AcTextStyle getTextStyle();

    @NotNull
    EnumBitMask<MirrorFlags> getMirror();

    @NotNull
    HorizontalAdjust getHAdjust();

    @NotNull
    VerticalAdjust getVAdjust();

    /**
     * Null is allowed, since only some adjustments use a separate adjust point.
     */
    @Nullable
    IPoint3D getAdjust();

    @NotNull
    AcColor getDrawColor();

    @NotNull
    Transformation3D getArbitraryAxisTransformationOrUnity();


    /**
     * Vertical alignment of the text.
     */
    enum VerticalAdjust
    {
        /**
         * Ordinal order is the DXF vertical adjust value, with 0 as Baseline through 3 as Top; do
         * not reorder.
         */
        Baseline(                             "valTEXT_V_BASE"),
        Bottom(                               "valTEXT_V_BOTTOM"),
        Center(                               "valTEXT_V_CENTER"),
        Top(                                  "valTEXT_V_TOP");

        @NotNull
        private final String i18nTag;

        VerticalAdjust(@NotNull final String i18nTag)
        {
            this.i18nTag = i18nTag;
        }

        @NotNull
        public String getI18nTag()
        {
            return this.i18nTag;
        }

        @NotNull
        public String getLocalizedDescription()
        {
            return I18n.getString(this.i18nTag);
        }

        private static final VerticalAdjust[] VALUES = values();

        /**
         * Returns the {@code VerticalAdjust} corresponding to the internal dxf vertical adjust constant.
         *
         * @param dxfVAdjust the dxf vertical adjust constant
         *
         * @return adjustment
         */
        @NotNull
        public static VerticalAdjust fromInternal(final int dxfVAdjust)
        {
            // Values outside 0 to 3 fall back to Baseline.
            return Enums.getEnumFromOrdinal(VALUES, dxfVAdjust, Baseline);
        }

    }

    /**
     * Horizontal alignment of the text.
     */
    enum HorizontalAdjust
    {
        /**
         * Ordinal order is the DXF horizontal adjust value, with 0 as Left through 5 as Fitted; do
         * not reorder.
         */
        Left(                                 "valTEXT_H_LEFT"),
        Center(                               "valTEXT_H_CENTER"),
        Right(                                "valTEXT_H_RIGHT"),
        Adjusted(                             "valTEXT_H_ADJUST"),
        Middle(                               "valTEXT_H_MID"),
        Fitted(                               "valTEXT_H_FITTED");

        @NotNull
        private final String i18nTag;

        HorizontalAdjust(@NotNull final String i18nTag)
        {
            this.i18nTag = i18nTag;
        }

        @NotNull
        public String getI18nTag()
        {
            return this.i18nTag;
        }

        @NotNull
        public String getLocalizedDescription()
        {
            return I18n.getString(this.i18nTag);
        }

        private static final HorizontalAdjust[] VALUES = values();

        /**
         * Returns the {@code HorizontalAdjust} corresponding to the internal dxf horizontal adjust constant.
         *
         * @param dxfHAdjust the dxf constant
         *
         * @return adjustment
         */
        @NotNull
        public static HorizontalAdjust fromInternal(final int dxfHAdjust)
        {
            // Values outside 0 to 5 fall back to Left.
            return Enums.getEnumFromOrdinal(VALUES, dxfHAdjust, Left);
        }

    }

    /**
     * Textual mirror flags, converted from dxf flags.
     */
    enum MirrorFlags implements BitFlag
    {
        /**
         * Horizontal mirror (dxf flag 2).
         */
        Horizontal(2>>1),
        /**
         * Vertical mirror (dxf flag 4).
         */
        Vertical(4>>1);

        private final BitFlag flag;

        MirrorFlags(final int mask)
        {
            this.flag = SimpleBitFlag.get(mask);
        }

        /**
         * Checks this bit flag in the mask.
         * @param mask the mask to check
         * @return {@code true} if this flag is contained
         */
        @Override
        public boolean isSetIn(@NotNull final BitMask mask)
        {
            return this.flag.isSetIn(mask);
        }

        /**
         * Sets this bit flag in the mask.
         * @param mask the mask to set
         * @return the new, possibly changed mask
         */
        @Override
        @NotNull
        public BitMask setIn(@NotNull final BitMask mask)
        {
            return this.flag.setIn(mask);
        }

        /**
         * Clears this bit flag in the mask.
         * @param mask the mask to clear
         * @return the new, possibly changed mask
         */
        @Override
        @NotNull
        public BitMask clearIn(@NotNull final BitMask mask)
        {
            return this.flag.clearIn(mask);
        }

        /**
         * Prebuilt masks for the common cases let fromInternal return shared instances.
         */
        public static final EnumBitMask<MirrorFlags> NONE = EnumBitMask.NONE16.cast(MirrorFlags.class);
        public static final EnumBitMask<MirrorFlags> HORIZONTAL = EnumBitMask.get16(Horizontal);
        public static final EnumBitMask<MirrorFlags> VERTICAL = EnumBitMask.get16(Vertical);
        public static final EnumBitMask<MirrorFlags> BOTH = EnumBitMask.get16(values());

        /**
         * Translates an internal dxf representation of the mirror flags to textual mirror flags.
         * @param internal mirror flags from dxf
         * @return converted flags
         */
        @NotNull
        public static EnumBitMask<MirrorFlags> fromInternal(final int internal)
        {
            // The cases are matched on the raw DXF values, e.g. 0x6 gives BOTH because it is 2
            // plus 4.
            switch (internal)
            {
                case 0x0:
                    return NONE;
                case 0x2:
                    return HORIZONTAL;
                case 0x4:
                    return VERTICAL;
                case 0x6:
                    return BOTH;
                default:
                    // Other values are passed through unshifted, so they do not follow the 2>>1
                    // and 4>>1 mapping used by the named cases.
                    return EnumBitMask.get16(internal, MirrorFlags.class);
            }
        }
    }

    /**
     * Computes the text insertion transformation of the {@link #getInsertionPoint()}
     * point and all its extras.
     *
     * @param texts the text lines
     * @return the resulting transformation
     */
    @NotNull
    default Transformation3D getInsertionTransformation(@NotNull final ProtoText[] texts)
    {
        return TextLayouter.getInsertionTransformation(this, texts);
    }

}
