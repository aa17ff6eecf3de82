package de.torrino.ac.db;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.SoftValueHashMap;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * A color as used in AutoCAD. Colors exist in three flavors:
 *
 * <ul>
 *   <li><em>ACI</em> colors are indexed colors from the standard
 *   AutoCAD color palette.</li>
 *   <li><em>True colors</em> are RGB colors.</li>
 *   <li><em>Book colors</em> are named colors from a color book.</li>
 * </ul>
 *
 * Additionally, there are colors that get their value from entities,
 * blocks (block references) or layers.
 *
 * <h3>Color transparency</h3>
 * Regardless of the color type, colors carry a transparency, which is
 * either "by block", "by layer" or an explicit alpha value.
 */
public final class AcColor {

    static {
        // So it's easy to get our resources.
        I18n.addAppResourceBase("de.torrino.ac.db.AcDrawingResourceBundle");
    }

    /**
     * The acad version since which extended colors have been supported.
     */
    public static final AcVersion EXTENDED_COLOR_VERSION = AcVersion.VERSION_ACAD_2004;

    /**
     * Property name for the color.
     */
    public static final String PROPERTY_COLOR = "ac.color";

    /**
     * Mask for the shortcut mask in the color shortcut value.
     */
    public static final int SHORTCUT_TYPE_MASK = 0xff000000;

    // ================================================ BasicColor Definition =

    /**
     * Base interface definition for the "real" color classes.
     * These hold the real "RGB" colors.
     */
    protected interface BasicColor {
        default boolean isValid() {
            return true;
        }

        @NotNull ColorType getType();
        int getValue();
        short getBestColorIndex();
        int getShortcut();
        @Nullable String getColorName();
        int getRgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb);
    }
    /**
     * This placeholder reports the ByEntity type and shortcut but isValid() returns false, and
     * asking it for RGB throws. NO_COLOR wraps it.
     */
    private static final BasicColor INVALID_BASIC_COLOR = new BasicColor() {
        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public @NotNull ColorType getType() {
            return ColorType.ByEntity;
        }
        @Override
        public int getValue() {
            return 0;
        }
        @Override
        public short getBestColorIndex() {
            return 0;
        }

        @Override
        public int getShortcut() {
            return ColorType.ByEntity.code;
        }

        @Override
        public @Nullable String getColorName() {
            return null;
        }

        @Override
        public int getRgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb) {
            throw new InternalError("No RGB value for invalid color");
        }

        @Override
        public String toString() {
            return "<NO COLOR>";
        }
    };
    private static final BasicColor BASIC_BYBLOCK_COLOR = new BasicColor() {
        @Override
        public @NotNull ColorType getType() {
            return ColorType.ByBlock;
        }
        @Override
        public int getValue() {
            return 0;
        }
        @Override
        public short getBestColorIndex() {
            return 0;
        }

        @Override
        public int getShortcut() {
            return ColorType.ByBlock.code;
        }

        @Override
        public @Nullable String getColorName() {
            return null;
        }

        @Override
        public int getRgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb) {
            return blockRgb;
        }

        @Override
        public String toString() {
            return I18n.getString("colorByBlock");
        }
    };
    private static final BasicColor BASIC_BYLAYER_COLOR = new BasicColor() {
        @Override
        public @NotNull ColorType getType() {
            return ColorType.ByLayer;
        }
        @Override
        public int getValue() {
            // getValue and getBestColorIndex return 0x100 (256) here, matching the documented
            // ByLayer value even though the constant is named INDEX_BYBLOCK.
            return INDEX_BYBLOCK;
        }
        @Override
        public short getBestColorIndex() {
            return INDEX_BYBLOCK;
        }

        @Override
        public int getShortcut() {
            return ColorType.ByLayer.code;
        }

        @Override
        public @Nullable String getColorName() {
            return null;
        }

        @Override
        public int getRgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb) {
            return layerRgb;
        }

        @Override
        public String toString() {
            return I18n.getString("colorByLayer");
        }
    };
    private static final BasicColor BASIC_BYENTITY_COLOR = new BasicColor() {
        @Override
        public @NotNull ColorType getType() {
            return ColorType.ByEntity;
        }
        @Override
        public int getValue() {
            // getValue returns 257 here, which is the documented ByEntity value.
            return INDEX_BYLAYER;
        }
        @Override
        public short getBestColorIndex() {
            return INDEX_BYLAYER;
        }

        @Override
        public int getShortcut() {
            return ColorType.ByEntity.code;
        }

        @Override
        public @Nullable String getColorName() {
            return null;
        }

        @Override
        public int getRgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb) {
            // Like ByBlock, this resolves to the RGB passed in as the block value.
            return blockRgb;
        }

        @Override
        public String toString() {
            return I18n.getString("colorByEntity");
        }
    };
    private static final int INDEX_OPAQUE = 0xff;
    private static final int INDEX_BYBLOCK = 0x100;
    private static final int INDEX_BYLAYER = 0x101;
    private static final int TRANS_SIZE = 0x102;
    // BasicColors for indices 0 - 0xff - there are no colors for BYLAYER and BYBLOCK
    // so we don't create AcColors for them.
    private static final BasicColor[] INDEXED_COLORS = new BasicColor[0x100];
    private static final AcColor[][] TRANSPARENT_INDEXED_COLORS = new AcColor[0x100][]; // filled below
    private static final AcColor[] BYBLOCK_COLORS = new AcColor[TRANS_SIZE];
    private static final AcColor[] BYLAYER_COLORS = new AcColor[TRANS_SIZE];
    private static final AcColor[] BYENTITY_COLORS = new AcColor[TRANS_SIZE];
    private static final SoftValueHashMap<Long, AcColor> TRUE_COLORS = new SoftValueHashMap<>();
    private static final SoftValueHashMap<String, AcColor> NAMED_COLORS = new SoftValueHashMap<>();
    static {
        // Create the basic indexed colors and their variants with by-layer transparency.
        for (int i = 0; i < INDEXED_COLORS.length; i++) {
            INDEXED_COLORS[i] = new IndexedColor(i);
            TRANSPARENT_INDEXED_COLORS[i] = new AcColor[TRANS_SIZE];
            // The entries for by-layer transparency are created up front. All other transparency
            // slots are filled lazily by getAcColor.
            TRANSPARENT_INDEXED_COLORS[i][INDEX_BYLAYER] = new AcColor(INDEXED_COLORS[i], 0x01000000);
        }
    }
    private static final class IndexedColor implements BasicColor {
        private final int index;

        private IndexedColor(int index) {
            this.index = index;
        }

        @Override
        public @NotNull ColorType getType() {
            return ColorType.IndexedColor;
        }

        @Override
        public int getValue() {
            return index;
        }

        @Override
        public short getBestColorIndex() {
            return (short)index;
        }

        @Override
        public int getShortcut() {
            // The index is at most 0xff, so it fits below the type byte.
            return ColorType.IndexedColor.code | index;
        }

        @Override
        public @Nullable String getColorName() {
            return null;
        }

        @Override
        public int getRgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb) {
            return colorMap.getArgb(index);
        }

        @Override
        public String toString() {
            return I18n.format("colorByIndex", index);
        }
    } // end of class IndexedColor

    // ================================================== AcColor Definition =

    /**
     * Enumeration of color types.
     */
    public enum ColorType {
        /**
         * Indicates indexed colors (ACI).
         */
        IndexedColor(0xc3000000, true),
        /**
         * Indicates true colors.
         */
        TrueColor(0xc2000000, false),
        /**
         * Indicates color book colors.
         */
        ColorBookColor(0x00000000, false),
        /**
         * Indicates the color is by layer.
         */
        ByLayer(0xc0000000, true),
        /**
         * Indicates the color is by block.
         */
        ByBlock(0xc1000000, true),
        /**
         * Indicates the color is by entity for blocks.
         */
        ByEntity(0xc8000000, true);

        /**
         * An indexable containing all values.
         */
        public static final Indexable<ColorType> VALUES = Indexable.viewArray(values()).frozen();

        private final static Map<Integer, ColorType> TYPE_BY_CODE = new HashMap<>();
        static {
            for (ColorType type : VALUES) {
                TYPE_BY_CODE.put(type.code, type);
            }
        }

        public final int code;
        public final boolean aci;

        ColorType(int code, boolean aci) {
            this.code = code;
            this.aci = aci;
        }

        /**
         * Translates an AutoCAD color code to a {@link ColorType ColorType}.
         * @param code the AutoCAD color code. Must be one of the valid <em>32 bit</em> codes.
         * @return the color type.
         */
        public static @Nullable ColorType colorCodeToColor(int code) {
            // Only the top byte is used for the lookup. ColorBookColor has code 0, so any shortcut
            // with a zero top byte maps to it.
            return TYPE_BY_CODE.get(code & SHORTCUT_TYPE_MASK);
        }
    }

    @NotNull
    private final BasicColor basicColor;
    private final int transparency;

    /**
     * Creates an AutoCAD color.
     * @param basicColor    the basic color that holds the real RGB color.
     * @param transparency  the transparency ARGB value.
     */
    protected AcColor(@NotNull BasicColor basicColor, int transparency) {
        this.basicColor = basicColor;
        this.transparency = transparency;
    }

    /**
     * Checks if this is a valid color. If a color is invalid, that means
     * that the color should be inherited from the parent.
     * @return {@code true} if the color has a definite value.
     */
    public boolean isValid() {
        return basicColor.isValid();
    }

    public @NotNull ColorType getType() {
        return basicColor.getType();
    }

    /**
     * Returns whether this is an ACI color.
     * @return {@code true} if this is not a "TrueColor" or "ColorBook Color".
     */
    public boolean isACI() {
        return basicColor.getType().aci;
    }

    /**
     * Returns the value of this color.
     * For indexed colors, this is the color number.
     * For true colors, this is the ARGB value (without transparency).
     * For colorbook colors, this is the ARGB value of the book's rgb value.
     * For "ByBlock", "ByLayer" and "ByEntity", this is {@code 0}, {@code 256} and {@code 257}, respectively.
     * @return  the value.
     *
     * @see #getType()
     */
    public int getValue() {
        return basicColor.getValue();
    }

    /**
     * Returns the best matching ACI color index.
     * This is different from the color value for the following cases:
     * <ul>
     *     <li>For "true colors", the index of the best matching ACI color.</li>
     *     <li>For colorbook colors, the index of the best matching ACI color.</li>
     * </ul>
     * @return  the best matching ACI color index.
     * @see #getShortcut()
     */
    public short getBestMatchingColorIndex() {
        return basicColor.getBestColorIndex();
    }

    /**
     * Returns a {@code int} shortcut value that describes this color.
     *
     * <p>For indexed colors, the shortcut is the type code combined with the ACI,
     * for true colors it is the type code combined with the 24 bit RGB value.
     * Colorbook colors return {@code 0}.
     *
     * @return the shortcut value for this color.
     * @see #SHORTCUT_TYPE_MASK
     */
    public int getShortcut() {
        return basicColor.getShortcut();
    }

    /**
     * Returns the transparency value.
     * The upper byte tells whether the transparency is by block, by layer
     * or an explicit value.
     * @return the transparency value.
     */
    public int getTransparency() {
        return transparency;
    }

    /**
     * Returns the color book name of this color.
     * Only colorbook colors have a color name
     * other than {@code null}.
     * @return  {@code null} for non-color book colors, the colorbook name
     * for others.
     */
    public @Nullable String getColorName() {
        return basicColor.getColorName();
    }

    /**
     * Calculates the effective color for drawing entities.
     * @param layerColor    the actual layer color (never {@code null}).
     * @param blockColor    the actual block color (never {@code null}).
     * @return the effective color depending on the type.
     *
     * @see #getEffectiveColor(AcColor, AcColor)
     * @see #getEffectiveSubEntityColor(AcColor, AcColor, AcColor)
     */
    public @NotNull AcColor getEffectiveColor(@NotNull AcColor layerColor,
                                              @NotNull AcColor blockColor) {
        // Even after block resolution the result may still be ByLayer, so a second pass
        // substitutes the layer color.
        AcColor e = getEffectiveColor(blockColor);
        return e.getType() == ColorType.ByLayer ? layerColor : e;
    }

    /**
     * Calculates the effective color for drawing entities if there is no actual layer.
     * @param blockColor    the actual block color (never {@code null}).
     * @return the effective color depending on the type.
     *
     * @see #getEffectiveColor(AcColor, AcColor)
     * @see #getEffectiveSubEntityColor(AcColor, AcColor, AcColor)
     */
    public @NotNull AcColor getEffectiveColor(@NotNull AcColor blockColor) {
        return getEffectiveSubEntityColor(null, blockColor, blockColor);
    }

    /**
     * Calculates the effective color for a possible subentity.
     * @param layerColor    the layer color (optional, only needed if {@link ColorType#ByLayer} can be used).
     * @param blockColor    the block color (always necessary).
     * @param entityColor   the entity color (always necessary).
     * @return the effective color depending on the type.
     *
     * @see #getEffectiveColor(AcColor, AcColor)
     */
    public @NotNull AcColor getEffectiveSubEntityColor(@Nullable AcColor layerColor,
                                                       @NotNull AcColor blockColor,
                                                       @NotNull AcColor entityColor) {
        AcColor ret;
        switch(getType()) {
            case IndexedColor:
            case TrueColor:
            case ColorBookColor:
                ret = this;
                break;
            case ByLayer:
                // Without a layer color, ByLayer stays unresolved and is returned as is.
                ret = layerColor != null ? layerColor : this;
                break;
            case ByBlock:
                ret = blockColor;
                break;
            case ByEntity:
                ret = entityColor;
                break;
            default:
                throw new AcInternalException("Unknown color type: " + getType());
        }
        // now, we can have a byLayer here, too! So...
        if (ret.getType() == ColorType.ByLayer && layerColor != null) {
            ret = layerColor;
        }
        return ret;
    }

    /**
     * Retrieves the ARGB color of this color considering the colormap and the current layerColor and blockColor.
     * The returned ARGB will "fit" in the way it is used on the canvas, i.e. an opaque layer will show an opaque
     * color and a transparent layer will show a transparent color.
     * @param colorMap      the colormap of the environment.
     * @param layerColor    the color of the layer.
     * @param blockColor    the color of the entity or block (clean from layer considerations).
     * @return  the ARGB value fitted to the underlying layer.
     */
    public int getArgb(@NotNull AcColorMap colorMap,
                            @NotNull AcColor layerColor, @NotNull AcColor blockColor) {
        // The layer is resolved first, because a block color that is by layer needs the layer RGB.
        int layerRgb = layerColor.getArgb(colorMap);
        int blockRgb = blockColor.getArgb(colorMap, layerRgb);
        return getArgb(colorMap, layerRgb, blockRgb);
    }

    /**
     * Retrieves the ARGB color of this color considering the colormap and the current layerColor and blockColor.
     * The returned ARGB will "fit" in the way it is used on the canvas, i.e. an opaque layer will show an opaque
     * color and a transparent layer will show a transparent color.
     * @param colorMap      the colormap of the environment.
     * @param layerRgb      the RGB color of the layer.
     * @param blockRgb      the RGB color of the entity or block (clean from layer considerations).
     * @return  the ARGB value fitted to the underlying layer.
     */
    public int getArgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb) {
        // The alpha is stripped from the basic RGB and then replaced according to the kind of
        // transparency.
        int rgb = getRgb(colorMap, layerRgb, blockRgb) & 0x00ffffff;
        // The dispatch here must match transToIndex and toString; all three read the top byte the
        // same way.
        switch(transparency & SHORTCUT_TYPE_MASK) {
            case 0:
                // by block transparency
                return (blockRgb & 0xff000000) | rgb;
            case 0x02000000:
                // a real transparency value
                return transparency << 24 | rgb;
            default:
                // by layer transparency
                return (layerRgb & 0xff000000) | rgb;
        }
    }

    /**
     * Retrieves the ARGB color of this color considering the colormap and the current layer color.
     * The returned ARGB will "fit" in the way it is used on the canvas, i.e. an opaque layer will show an opaque
     * color and a transparent layer will show a transparent color.
     * @param colorMap    the colormap of the environment.
     * @param layerRgb  the RGB color of the layer.
     * @return  the ARGB value fitted to the underlying layer.
     */
    public int getArgb(@NotNull AcColorMap colorMap, int layerRgb) {
        // Color index 7 of the map stands in for the block color when none is given.
        return getArgb(colorMap, layerRgb, colorMap.getArgb(7));
    }

    /**
     * Retrieves the ARGB color of this color considering the colormap.
     * The returned ARGB will "fit" in the way it is used on the canvas, i.e. an opaque layer will show an opaque
     * color and a transparent layer will show a transparent color.
     * @param colorMap  the colormap of the environment.
     * @return  the ARGB value without considering a layer
     */
    public int getArgb(@NotNull AcColorMap colorMap) {
        // With no layer or block, both inherited values fall back to color 7 of the map.
        int layerRgb = colorMap.getArgb(7);
        return getArgb(colorMap, layerRgb, layerRgb);
    }

    /**
     * Retrieves the "bare" RGB value of this color. This does not consider the transparency.
     * @param colorMap   the colormap of the environment.
     * @param layerRgb the RGB color of the layer.
     * @param blockRgb the RGB color of the entity or block (clean from layer considerations).
     * @return  the "real rgb value" without alpha.
     */
    protected int getRgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb) {
        return basicColor.getRgb(colorMap, layerRgb, blockRgb);
    }

    /**
     * Creates a copy of this color with a different transparency.
     * @param transparency the transparency ARGB value.
     * @return a new AcColor instance when the transparency differs, {@code this} otherwise.
     */
    public @NotNull AcColor withTransparency(int transparency) {
        // Returns this when the transparency is unchanged, which keeps the cached instances in
        // use.
        return transparency == this.transparency ? this : new AcColor(basicColor, transparency);
    }

    // ================================================== Static Methods =
    static @NotNull AcColor getAcColorFromProperties(@NotNull ColoredObject coloredObject) {
        return getAcColor(coloredObject.getColorIndex(),
                coloredObject.getTrueColor(),
                coloredObject.getTransparency(),
                coloredObject.getColorName());
    }

    static void setAcColorToProperties(@NotNull ColoredObject coloredObject, @NotNull AcColor color) {
        switch (color.getType()) {
            case IndexedColor:
                coloredObject.setColorIndex((short) color.getValue());
                // Integer.MIN_VALUE marks "no true color" for getAcColorFromProperties, so it
                // sends reading back to the index or special paths.
                coloredObject.setTrueColor(Integer.MIN_VALUE);
                coloredObject.setColorName(null);
                coloredObject.setTransparency(color.getTransparency());
                break;

            case TrueColor:
                // The true-color and colorbook cases store index 0x100. On reading back, that
                // index is replaced by the best match, and the stored RGB together with the name
                // decides the type.
                coloredObject.setColorIndex((short) AcColor.INDEX_BYBLOCK);
                coloredObject.setTrueColor(color.getValue() & 0x00ffffff);
                coloredObject.setColorName(null);
                coloredObject.setTransparency(color.getTransparency());
                break;

            case ColorBookColor:
                coloredObject.setColorIndex((short)AcColor.INDEX_BYBLOCK);
                coloredObject.setTrueColor(color.getValue() & 0x00ffffff);
                coloredObject.setColorName(color.getColorName());
                coloredObject.setTransparency(color.getTransparency());
                break;
            case ByLayer:
                // Index 0x100 with no true color reads back as ByLayer.
                coloredObject.setColorIndex((short) AcColor.INDEX_BYBLOCK);
                coloredObject.setTrueColor(Integer.MIN_VALUE);
                coloredObject.setColorName(null);
                coloredObject.setTransparency(color.getTransparency());
                break;

            case ByBlock:
                coloredObject.setColorIndex((short) 0);
                coloredObject.setTrueColor(Integer.MIN_VALUE);
                coloredObject.setColorName(null);
                coloredObject.setTransparency(color.getTransparency());
                break;
            case ByEntity:
                // Index 0x101 with no true color reads back as ByEntity.
                coloredObject.setColorIndex((short) AcColor.INDEX_BYLAYER);
                coloredObject.setTrueColor(Integer.MIN_VALUE);
                coloredObject.setColorName(null);
                coloredObject.setTransparency(color.getTransparency());
                break;
            default:
                Debug.warn("Unexpandable color: %0", color);
                break;
        }
    }

    /**
     * Creates a simple color based on the {@code colorIndex}.
     * The default transparency is {@code 0x01000000} ("by layer").
     * @param colorIndex    the indexed color.
     * @return the new color.
     */
    public static @NotNull AcColor getAcColor(short colorIndex) {
        return getAcColor(colorIndex, Integer.MIN_VALUE, 0x01000000, null);
    }

    /**
     * Creates a color from an index.
     * The default transparency is {@code 0x01000000} ("by layer").
     * @param index the indexed color.
     * @return the new color.
     */
    public static @NotNull AcColor fromIndex(short index) {
        return getAcColor(index, Integer.MIN_VALUE, 0x01000000, null);
    }

    /**
     * Creates a color from an ARGB value.
     * The alpha channel becomes an explicit transparency value.
     * @param argbColor the argb color value.
     * @return the new color.
     * @deprecated Use {@link #fromArgbColor(int)} instead.
     */
    @Deprecated
    public static @NotNull AcColor getArgbColor(int argbColor) {
        return fromArgbColor(argbColor);
    }

    /**
     * Creates a color from an ARGB value.
     * The alpha channel becomes an explicit transparency value.
     * @param argbColor the argb color value.
     * @return the new color.
     */
    public static @NotNull AcColor fromArgbColor(int argbColor) {
        // ACI 0 lets the true-color path replace it by the closest palette match as the best
        // index. The alpha byte becomes an explicit
        // transparency, for example 0x80FF0000 becomes transparency 0x02000080.
        return getAcColor((short)0,
                argbColor & 0xffffff,
                0x02000000 | ((argbColor >> 24) & 0xff),
                null);
    }

    /**
     * Creates an opaque color from an RGB value.
     * @param rgbColor the rgb color value.
     * @return the new color.
     */
    public static @NotNull AcColor fromRgbColor(int rgbColor) {
        return fromArgbColor(0xff000000 | rgbColor);
    }

    /**
     * Creates a namedColor.
     * @param name      the colorbook name.
     * @param argbColor the colorbook color value.
     * @return a colorbook color.
     */
    public static @NotNull AcColor getNamedColor(@NotNull String name, int argbColor) {
        // The same packing as fromArgbColor, but because a name is given the result is cached as a
        // colorbook color.
        return getAcColor((short) 0,
                argbColor & 0xffffff,
                0x02000000 | ((argbColor >> 24) & 0xff),
                name);
    }

    /**
     * Creates a color based on all parameters.
     * IMPORTANT: If {@code colorName} is not null, {@code trueColor} must not be Integer.MIN_VALUE.
     * @param colorIndex    the AutoCAD color index.
     * @param trueColor     the true color value (including alpha).
     * @param transparency  the transparency color value.
     * @param colorName     the colorbook name.
     * @return the new AcColor.
     */
    public static @NotNull AcColor getAcColor(short colorIndex, int trueColor, int transparency, @Nullable String colorName) {
        if (colorName != null) {
            // An ACI from 1 to 255 is kept as the best index; 0, by-block/by-layer codes and
            // negative values are replaced by the closest classic palette match.
            short aci = colorIndex > 0 && colorIndex < 0x100 ? colorIndex : AcIndexedColors.CLASSIC_COLORS.getBestMatchingColorIndex(trueColor);
            // The key is the name, then the ACI, then the transparency, each joined by a
            // separator.
            String key = colorName + ':' + aci + ':' + transparency;
            // Lookup and insertion run under one lock, so concurrent callers get the same cached
            // instance. The soft-value map can drop entries, so identity is stable only while a
            // reference is held.
            synchronized (NAMED_COLORS) {
                AcColor color = NAMED_COLORS.get(key);
                if (color == null) {
                    color = new AcColor(new BasicColor() {
                        @Override
                        public @NotNull ColorType getType() {
                            return ColorType.ColorBookColor;
                        }
                        @Override
                        public int getValue() {
                            return trueColor;
                        }
                        @Override
                        public short getBestColorIndex() {
                            return aci;
                        }

                        @Override
                        public int getShortcut() {
                            return 0; // a colorbook color cannot be represented faithfully with a shortcut
                        }

                        @Override
                        public @Nullable String getColorName() {
                            return colorName;
                        }
                        @Override
                        public int getRgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb) {
                            return trueColor;
                        }
                        @Override
                        public String toString() {
                            return I18n.format("colorNamed", colorName, String.format("#%06x", trueColor));
                        }
                    }, transparency);
                    NAMED_COLORS.put(key, color);
                }
                return color;
            }
        } else if (trueColor != Integer.MIN_VALUE) {
            // a real true color
            short aci = colorIndex > 0 && colorIndex < 0x100 ? colorIndex : AcIndexedColors.CLASSIC_COLORS.getBestMatchingColorIndex(trueColor);
            // cache key:
            // bits 0-23:  RGB value
            // bits 24-31: ACI value
            // bits 32-63: transparency value
            Long key = ((long)transparency << 32) | ((long)aci << 24) | (trueColor & 0x00ffffffL);
            synchronized (TRUE_COLORS) {
                AcColor color = TRUE_COLORS.get(key);
                if (color == null) {
                    color = new AcColor(new BasicColor() {
                        @Override
                        public @NotNull ColorType getType() {
                            return ColorType.TrueColor;
                        }
                        @Override
                        public int getValue() {
                            return trueColor;
                        }
                        @Override
                        public short getBestColorIndex() {
                            return aci;
                        }

                        @Override
                        public int getShortcut() {
                            return ColorType.TrueColor.code | (trueColor & 0x00ffffff);
                        }

                        @Override
                        public @Nullable String getColorName() {
                            return null;
                        }
                        @Override
                        public int getRgb(@NotNull AcColorMap colorMap, int layerRgb, int blockRgb) {
                            return trueColor;
                        }
                        @Override
                        public String toString() {
                            return I18n.format("colorRgb", String.format("#%06x", trueColor));
                        }
                    }, transparency);
                    TRUE_COLORS.put(key, color);
                }
                return color;
            }
        } else {
            // Maps a transparency word to a slot in the per-type cache arrays. Explicit values use
            // slots 0..0xff (their alpha byte), by-block uses slot 0x100 and by-layer uses slot
            // 0x101, hence arrays of size 0x102.
            int transIndex = transToIndex(transparency);
            // In this path the numbers are shifted: index 0x100 yields ByLayer, 0 yields ByBlock
            // and 0x101 yields ByEntity. setAcColorToProperties writes the same numbers back, so
            // both places must stay in step.
            if (colorIndex == INDEX_BYBLOCK) {
                synchronized (BYLAYER_COLORS) {
                    return getOrCreateColor(BYLAYER_COLORS, BASIC_BYLAYER_COLOR, transparency, transIndex);
                }
            } else if (colorIndex == 0) {
                synchronized (BYBLOCK_COLORS) {
                    return getOrCreateColor(BYBLOCK_COLORS, BASIC_BYBLOCK_COLOR, transparency, transIndex);
                }
            } else if (colorIndex == INDEX_BYLAYER) {
                synchronized (BYENTITY_COLORS) {
                    return getOrCreateColor(BYENTITY_COLORS, BASIC_BYENTITY_COLOR, transparency, transIndex);
                }
            } else {
                // Masking to the low byte keeps the array access in range for any other short. For
                // example, 0x1FF and -1 both map to index 0xff.
                int acIndex = (int) colorIndex & 0xff;
                synchronized (TRANSPARENT_INDEXED_COLORS) {
                    AcColor color = TRANSPARENT_INDEXED_COLORS[acIndex][transIndex];
                    if (color == null) {
                        color = new AcColor(INDEXED_COLORS[acIndex], transparency);
                        TRANSPARENT_INDEXED_COLORS[acIndex][transIndex] = color;
                    }
                    return color;
                }
            }
        }
    }
    private static AcColor getOrCreateColor(@NotNull AcColor[] array, @NotNull BasicColor basicColor, int transparency, int transIndex) {
        AcColor color = array[transIndex];
        if (color == null) {
            color = new AcColor(basicColor, transparency);
            array[transIndex] = color;
        }
        return color;
    }
    /**
     * Only the top byte selects the kind: 0x00 is by block, 0x02 is explicit, anything else counts
     * as by layer. For explicit values only the low byte is kept, so 0x02000040 and 0x02FF0040
     * share slot 0x40.
     */
    private static int transToIndex(int transparency) {
        switch(transparency & SHORTCUT_TYPE_MASK) {
            case 0x00000000:
                return INDEX_BYBLOCK;
            case 0x02000000:
                return transparency & 0xff;
            default:
                return INDEX_BYLAYER;
        }
    }

    /**
     * Creates an AutoCAD color.
     * This method uses the information in {@code colorShortcut} to assign
     * the appropriate values of {@link #getType() type}, {@link #getValue() value},
     * {@link #getColorName() color name} to the returned AcColor.
     *
     * <p>If for some reason there's no way we can restore the color, we return
     * {@code defaultColor}.
     *
     * @param colorShortcut the AutoCAD color code.
     * @param defaultColor the default color used in unknown cases.
     * @return the new AutoCAD color.
     */
    public static @NotNull AcColor fromShortcut(int colorShortcut, @NotNull AcColor defaultColor) {
        AcColor ret = fromShortcut(colorShortcut);
        return ret != null ? ret : defaultColor;
    }

    /**
     * Creates an AutoCAD color.
     * This method uses the information in {@code colorShortcut} to assign
     * the appropriate values of {@link #getType() type}, {@link #getValue() value},
     * {@link #getColorName() color name} to the returned AcColor.
     *
     * <p>If for some reason there's no way we can restore the color, we return
     * {@code null}.
     *
     * @param colorShortcut the AutoCAD color code.
     * @return the new AutoCAD color, or {@code null} if it couldn't be determined.
     */
    public static @Nullable AcColor fromShortcut(int colorShortcut) {
        // Only the top byte selects the shortcut kind. The lower 24 bits carry the payload for
        // true and indexed colors.
        int shortcutType = colorShortcut & SHORTCUT_TYPE_MASK;
        if (shortcutType == ColorType.ByEntity.code) {
            // special case ByEntity
            return NO_COLOR;
        } else if (shortcutType == ColorType.TrueColor.code) {
            // true colors carry their RGB value in the lower 24 bits
            return AcColor.fromArgbColor(0xff000000 | colorShortcut);
        } else if (shortcutType == ColorType.IndexedColor.code) {
            // indexed colors carry their index in the lower 16 bits
            short index = (short) (colorShortcut & 0xffff);
            return AcColor.getAcColor(index);
        } else if (shortcutType == ColorType.ByBlock.code) {
            // ByBlock
            return BYBLOCK_COLOR;
        } else if (shortcutType == ColorType.ByLayer.code) {
            // ByLayer
            return BYLAYER_COLOR;
        } else if (shortcutType != 0 && shortcutType != SHORTCUT_TYPE_MASK) {
            Debug.error("Cannot resolve color shortcut: %0", Integer.toHexString(colorShortcut));
            return null;
        } else {
            Debug.warn("Cannot resolve color shortcut from %0, assuming true color", String.format("0x%08x", colorShortcut));
            // Treated as an opaque true color. For example, 0x00123456 becomes RGB #123456 with
            // alpha 0xff.
            return AcColor.fromArgbColor(0xff000000 | colorShortcut);
        }
    }

    /**
     * Retrieves a singleton instance of a "byBlock" color with the default transparency.
     * @return a "byBlock" color.
     */
    public static @NotNull AcColor getByBlockColor() {
        // Uses the by-layer transparency word 0x01000000 as the default.
        return getByBlockColor(0x01000000); // byLayer transparency
    }

    /**
     * Retrieves an instance of a "byBlock" color for the given transparency.
     * @return a "byBlock" color.
     */
    public static @NotNull AcColor getByBlockColor(int transparency) {
        return getAcColor((short) 0, Integer.MIN_VALUE, transparency, null);
    }

    /**
     * Retrieves a singleton instance of a "byLayer" color with the default transparency.
     * @return a "byLayer" color.
     */
    public static @NotNull AcColor getByLayerColor() {
        return getByLayerColor(0x01000000); // byLayer transparency
    }

    /**
     * Retrieves an instance of a "byLayer" color for the given transparency.
     * @return a "byLayer" color.
     */
    public static @NotNull AcColor getByLayerColor(int transparency) {
        // Index 0x100 selects ByLayer in getAcColor's special-index branch.
        return getAcColor((short) INDEX_BYBLOCK, Integer.MIN_VALUE, transparency, null);
    }

    /**
     * NO_COLOR is built directly rather than taken from any cache, and fromShortcut returns it for
     * ByEntity shortcuts. It has an explicit transparency word with alpha byte 0.
     */
    public static final AcColor NO_COLOR = new AcColor(INVALID_BASIC_COLOR, 0x02000000);
    /**
     * These constants are declared after the static cache initializer, so the caches and
     * INDEXED_COLORS are filled before getAcColor is called here.
     */
    public static final AcColor DEFAULT_COLOR = getAcColor((short) 7);

    public static final AcColor ACI_RED = getAcColor((short) 1);
    public static final AcColor ACI_YELLOW = getAcColor((short) 2);
    public static final AcColor ACI_GREEN = getAcColor((short) 3);
    public static final AcColor ACI_CYAN = getAcColor((short) 4);
    public static final AcColor ACI_MAGENTA = getAcColor((short) 6);
    public static final AcColor ACI_BLUE = getAcColor((short) 5);
    public static final AcColor BYBLOCK_COLOR = getAcColor((short) 0);
    public static final AcColor BYLAYER_COLOR = getAcColor((short) AcColor.INDEX_BYBLOCK);
    public static final AcColor BYENTITY_COLOR = getAcColor((short) AcColor.INDEX_BYLAYER);

    /**
     * Extracts the alpha byte from an argb color.
     * @param argb the color argb.
     * @return the alpha byte.
     */
    public static int getAlpha(int argb) {
        return (argb >> 24) & 0xff;
    }

    /**
     * Extracts the red byte from an argb color.
     * @param argb the color argb.
     * @return the red byte.
     */
    public static int getRed(int argb) {
        return (argb >> 16) & 0xff;
    }

    /**
     * Extracts the green byte from an argb color.
     * @param argb the color argb.
     * @return the green byte.
     */
    public static int getGreen(int argb) {
        return (argb >> 8) & 0xff;
    }

    /**
     * Extracts the blue byte from an argb color.
     * @param argb the color argb.
     * @return the blue byte.
     */
    public static int getBlue(int argb) {
        return argb & 0xff;
    }

    //=======================================================================

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AcColor)) {
            return false;
        }
        AcColor other = (AcColor) o;
        // Transparency, type, value and name decide equality; the best ACI does not. So true
        // colors cached under different ACI keys can still be equal.
        if (this.transparency != other.transparency) {
            return false;
        }
        if (this.getType() != other.getType()) {
            return false;
        }
        if (this.getValue() != other.getValue()) {
            return false;
        }
        String name1 = this.getColorName();
        String name2 = other.getColorName();
        return name1 == null ? name2 == null : name1.equals(name2);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so the two stay consistent.
        int ret = transparency;
        ret = 47 * ret + getType().hashCode();
        ret = 47 * ret + getValue();
        String name = getColorName();
        if (name != null) {
            ret = 47 * ret + name.hashCode();
        }
        return ret;
    }

    /**
     * Returns a human-readable description of this {@code AcColor}
     * instance.
     * @return a description of this color.
     */
    @Override
    public String toString() {
        String trans;
        switch(transparency & SHORTCUT_TYPE_MASK) {
            case 0x00000000:
                trans = "BYBLOCK";
                break;
            case 0x02000000:
                // Shows only the alpha byte of an explicit transparency, as two hex digits.
                trans = String.format("%02X", transparency & 0xff);
                break;
            default:
                trans = "BYLAYER";
        }
        return basicColor.toString() + " [" + trans + ']';
    }

}
