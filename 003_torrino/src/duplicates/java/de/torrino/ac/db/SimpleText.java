/*
 * Declares the read-only view shared by text-like drawing objects: position, content, size,
 * angles, style, color, alignment and mirroring, plus string keys for their property names. Three
 * nested enums turn stored integers into typed values. MirrorFlags turns a flag word into a bit
 * mask of mirror directions. VerticalAdjust and HorizontalAdjust map an integer to an alignment by
 * declaration position and supply an I18n tag and its localized text.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Enums;
import de.torrino.util.SimpleBitFlag;

/**
 * Methods common to text and attribute.
 */
public interface SimpleText {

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
     * Unlike the insertion point this may return null, so callers must check it before use.
     */
    @Nullable
    IPoint3D getAdjust();

    @NotNull
    AcColor getDrawColor();

    @NotNull
    Transformation3D getArbitraryAxisTransformationOrUnity();

    /**
     * Each constant wraps a single-bit flag given by bit position: Horizontal is bit 1 (mask value
     * 2) and Vertical is bit 2 (mask value 4), which is why fromInternal maps 2, 4 and 6 to these
     * constants; bit 0 has no constant.
     */
    enum MirrorFlags implements BitFlag {
        Horizontal(1),
        Vertical(2);

        /**
         * The shared empty 16-bit mask, cast to carry the MirrorFlags type.
         */
        public static final EnumBitMask<MirrorFlags> NONE =
                EnumBitMask.NONE16.<MirrorFlags>cast(MirrorFlags.class);
        public static final EnumBitMask<MirrorFlags> HORIZONTAL =
                EnumBitMask.<MirrorFlags>get16(Horizontal);
        public static final EnumBitMask<MirrorFlags> VERTICAL =
                EnumBitMask.<MirrorFlags>get16(Vertical);
        /**
         * Built from values(), so it holds every constant, that is, both mirror directions.
         */
        public static final EnumBitMask<MirrorFlags> BOTH =
                EnumBitMask.<MirrorFlags>get16(MirrorFlags.values());

        private final BitFlag flag;

        MirrorFlags(final int value) {
            this.flag = SimpleBitFlag.get(value);
        }

        /**
         * The three BitFlag methods delegate to the wrapped flag, so a MirrorFlags constant acts
         * on a mask exactly like the plain bit it wraps.
         */
        @Override
        public boolean isSetIn(@NotNull final BitMask mask) {
            return this.flag.isSetIn(mask);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull final BitMask mask) {
            return this.flag.setIn(mask);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull final BitMask mask) {
            return this.flag.clearIn(mask);
        }

        @NotNull
        public static EnumBitMask<MirrorFlags> fromInternal(final int value) {
            // The four common flag words return the prebuilt shared masks; any other value, for
            // example 3 with the unnamed bit 0 set, is built from the raw bits by get16.
            switch (value) {
                case 0: return NONE;
                case 2: return HORIZONTAL;
                case 4: return VERTICAL;
                case 6: return BOTH;
                default: return EnumBitMask.<MirrorFlags>get16(value, MirrorFlags.class);
            }
        }
    }

    /**
     * Vertical adjustment.
     */
    enum VerticalAdjust {
        Baseline("valTEXT_V_BASE"),
        Bottom("valTEXT_V_BOTTOM"),
        Center("valTEXT_V_CENTER"),
        Top("valTEXT_V_TOP");

        @NotNull
        private final String i18nTag;

        VerticalAdjust(@NotNull final String tag) {
            this.i18nTag = tag;
        }

        /**
         * Gets the I18n tag for this adjustment.
         */
        @NotNull
        public String getI18nTag() {
            return this.i18nTag;
        }

        /**
         * Gets the localized description for this adjustment.
         */
        @NotNull
        public String getLocalizedDescription() {
            return I18n.getString(this.i18nTag);
        }

        /**
         * Cached because values() returns a fresh array copy on each call; the lookup uses this
         * declaration order, so reordering the constants changes which integer maps to which
         * alignment.
         */
        @NotNull
        private static final VerticalAdjust[] VALUES = values();

        /**
         * Gets the vertical adjust from an internal value.
         * @param internal         the internal value.
         * @return                  the corresponding enum value.
         */
        @NotNull
        public static VerticalAdjust fromInternal(final int internal) {
            // By position 0 gives Baseline and 3 gives Top; Baseline is also the fallback passed
            // for values the helper cannot map.
            return Enums.getEnumFromOrdinal(VALUES, internal, Baseline);
        }
    }

    /**
     * Horizontal adjustment.
     */
    enum HorizontalAdjust {
        Left("valTEXT_H_LEFT"),
        Center("valTEXT_H_CENTER"),
        Right("valTEXT_H_RIGHT"),
        Adjusted("valTEXT_H_ADJUST"),
        Middle("valTEXT_H_MID"),
        Fitted("valTEXT_H_FITTED");

        @NotNull
        private final String i18nTag;

        HorizontalAdjust(@NotNull final String tag) {
            this.i18nTag = tag;
        }

        /**
         * Gets the I18n tag for this adjustment.
         */
        @NotNull
        public String getI18nTag() {
            return this.i18nTag;
        }

        /**
         * Gets the localized description for this adjustment.
         */
        @NotNull
        public String getLocalizedDescription() {
            return I18n.getString(this.i18nTag);
        }

        /**
         * Same caching as in VerticalAdjust: by declaration order 0 maps to Left and 5 to Fitted.
         */
        @NotNull
        private static final HorizontalAdjust[] VALUES = values();

        /**
         * Gets the horizontal adjust from an internal value.
         * @param internal         the internal value.
         * @return                  the corresponding enum value.
         */
        @NotNull
        public static HorizontalAdjust fromInternal(final int internal) {
            // Left is the fallback passed for integers that do not map to a constant.
            return Enums.getEnumFromOrdinal(VALUES, internal, Left);
        }
    }
}
