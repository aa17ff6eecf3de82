package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.SimpleBounds2D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.generics.Enums;
import de.torrino.util.SimpleBitFlag;

import java.util.List;

/**
 * The settings of a view.
 * This interface contains the attributes that views and viewports share.
 */
public interface ViewDescription
{
    /**
     * A viewfinder's fictional image width: 36mm.
     */
    double FILM_IMAGE_WIDTH = 36.0;
    /**
     * A viewfinder's fictional image height: 24mm.
     */
    double FILM_IMAGE_HEIGHT = 24.0;

    /**
     * The default focal length: 50mm.
     */
    double DEFAULT_FOCAL_LENGTH = 50.0;

    /**
     * The default viewport center point: (0.5, 0.5, 0.0).
     */
    @SuppressWarnings("ConstantNamingConvention")
    @NotNull IPoint3D DEFAULT_VIEWPORT_CENTER = new ImmutablePoint3D(0.5, 0.5, 0.0);
    /**
     * The default viewport width: 1.0 (fills the screen).
     */
    double DEFAULT_VIEWPORT_WIDTH = 1.0;
    /**
     * The default viewport height: 1.0 (fills the screen).
     */
    double DEFAULT_VIEWPORT_HEIGHT = 1.0;

    /**
     * Returns the viewport center.
     *
     * @return A non-{@code null} instance of {@code IPoint3D}.
     */
    @NotNull IPoint3D getViewportCenter();

    /**
     * Returns the viewport width.
     *
     * @return The viewport width.
     */
    double getViewportWidth();

    /**
     * Returns the viewport height.
     *
     * @return The viewport height.
     */
    double getViewportHeight();

    /**
     * Returns the view center.
     *
     * @return the view center, never {@code null}.
     */
    @NotNull IPoint2D getViewCenter();

    /**
     * Returns the view direction vector.
     *
     * @return the view direction vector, never {@code null}.
     */
    @NotNull IVector3D getViewDirection();

    /**
     * Returns the view target.
     *
     * @return the view target, never {@code null}.
     */
    @NotNull IPoint3D getViewTarget();

    /**
     * Returns the focal length.
     *
     * @return the focal length.
     */
    double getFocalLength();

    /**
     * Returns the relative front clipping distance.
     *
     * @return the front clipping distance.
     */
    double getFrontClipDistance();

    /**
     * Returns the relative back clipping distance.
     *
     * @return the back clipping distance.
     */
    double getBackClipDistance();

    /**
     * Returns the view width.
     *
     * @return the view width.
     */
    double getViewWidth();

    /**
     * Returns the view height.
     *
     * @return the view height.
     */
    double getViewHeight();

    /**
     * Returns the twist angle.
     *
     * @return the twist angle, never {@code null}.
     */
    @NotNull Angle getViewTwistAngle();

    /**
     * Returns the plot rotation angle.
     *
     * @return the plot rotation angle, never {@code null}.
     */
    @NotNull Angle getPlotRotationAngle();

    /**
     * Returns the status flags.
     *
     * @return The status flags, never {@code null}.
     */
    @NotNull EnumBitMask<StatusFlags> getStatusFlags();

    /**
     * Returns the handle of the clipping boundary of this view.
     *
     * @return The handle of the clipping boundary, or {@code null}.
     */
    @Nullable AcHandle getClippingBoundaryHandle();

    /**
     * Returns the render mode.
     *
     * @return The render mode, never {@code null}.
     */
    @NotNull RenderMode getRenderMode();

    /**
     * Returns the flag if the paper is the target of the display.
     *
     * @return if the paper is the target of the display (if it is a paper-space viewport).
     */
    boolean isTargetPaper();

    /**
     * Returns the frozen layers. By default no layer is frozen in this view.
     *
     * @return The frozen layers.
     */
    default @NotNull Countable<AcLayer> getFrozenLayers() {
        return Countable.empty();
    }

    /**
     * Returns the runtime identifier of this view description, never null.
     */
    @NotNull String getRuntimeId();

    /**
     * Contains the bit values that make up the status mask for viewports.
     */
    enum StatusFlags implements BitFlag, SimpleI18nTagProvider
    {
        /**
         * Set if the view is a perspective view.
         * Grouped with the other View Mode flags; i.e. used with VIEW_MODE_MASK.
         */
        Perspective(0, "valVIEWPORT_STATUS_FLAG_PERSPECTIVE"),

        /**
         * Set if front clipping is on.
         * Grouped with the other View Mode flags; i.e. used with VIEW_MODE_MASK.
         */
        FrontClipping(1, "valVIEWPORT_STATUS_FLAG_FRONTCLIPPING"),

        /**
         * Set if back clipping is on.
         * Grouped with the other View Mode flags; i.e. used with VIEW_MODE_MASK.
         */
        BackClipping(2, "valVIEWPORT_STATUS_FLAG_BACKCLIPPING"),

        /**
         * Set if the UCS follows the current view direction.
         * Grouped with the other View Mode flags; i.e. used with VIEW_MODE_MASK.
         */
        UcsFollows(3, "valVIEWPORT_STATUS_FLAG_UCS_FOLLOW"),

        /**
         * Front clipping is not set to the eyepoint.
         * Grouped with the other View Mode flags; i.e. used with VIEW_MODE_MASK.
         */
        FrontClipNotAtEye(4, "valVIEWPORT_STATUS_FLAG_FRONTCLIP_NOT_AT_EYE"),

        /**
         * The UCS icon visibility status.
         */
        UcsIconVisible(5, "valVIEWPORT_STATUS_FLAG_UCS_ICON_VISIBLE"),

        /**
         * The UCS icon at origin status.
         */
        UcsIconAtOrigin(6, "valVIEWPORT_STATUS_FLAG_UCS_ICON_AT_ORIGIN"),

        /**
         * Fast zoom flag.
         */
        FastZoom(7, "valVIEWPORT_STATUS_FLAG_FAST_ZOOM"),

        /**
         * True if the snap mode is on.
         */
        SnapMode(8, "valVIEWPORT_STATUS_FLAG_SNAP_MODE"),

        /**
         * True if the grid is currently on.
         */
        GridMode(9, "valVIEWPORT_STATUS_FLAG_GRID_MODE"),

        /**
         * True if the snap is in isometric mode.
         */
        IsometricSnapStyle(10, "valVIEWPORT_STATUS_FLAG_ISOMETRIC_SNAP_STYLE"),

        /**
         * True if hide plot mode is on.
         */
        HidePlotMode(11, "valVIEWPORT_STATUS_FLAG_HIDE_PLOT_MODE"),

        /**
         * True if this is the kIsoPairTop isometric plane.
         */
        KIsoPairTop(12, "valVIEWPORT_STATUS_FLAG_KISO_PAIR_TOP"),

        /**
         * True if this is the kIsoPairRight isometric plane.
         */
        KIsoPairRight(13, "valVIEWPORT_STATUS_FLAG_KISO_PAIR_RIGHT"),

        /**
         * True if zoom locking is on.
         */
        ZoomLocking(14, "valVIEWPORT_STATUS_FLAG_ZOOM_LOCKING"),

        /**
         * Current always flag.
         */
        CurrentAlways(15, "valVIEWPORT_STATUS_FLAG_CURRENTLY_ALWAYS"),

        /**
         * Set if clipping is non-rectangular.
         */
        NonRectangularClipping(16, "valVIEWPORT_STATUS_FLAG_NONRECT_CLIPPING"),

        /**
         * Set if the viewport is turned off.
         */
        ViewportTurnedOff(17, "valVIEWPORT_STATUS_FLAG_VIEWPORT_TURNED_OFF"),

        /**
         * Display grid beyond LIMITS.
         */
        DisplayGridOutsideLimits(18, "valVIEWPORT_STATUS_FLAG_GRID_OUTSIDE_LIMITS"),

        /**
         * Allow adaptive grid display.
         */
        AdpativeGridDisplay(19, "valVIEWPORT_STATUS_FLAG_ADAPTIVE_GRID_DISPLAY"),

        /**
         * Allow sub-division grid spacing.
         */
        GridSubdivision(20, "valVIEWPORT_STATUS_FLAG_GRID_SUBDIVISION");

        /**
         * Single-bit flag that the BitFlag methods delegate to.
         */
        @NotNull private final BitFlag flag;
        @NotNull private final String i18nTag;

        /**
         * The bit is a bit index (0 to 20 here), not a mask value. It is given explicitly so the
         * stored layout does not depend on declaration order.
         */
        StatusFlags(final int bit, final @NotNull String i18nTag)
        {
            this.flag = SimpleBitFlag.get(bit);
            this.i18nTag = i18nTag;
        }

        /**
         * Tag used to look up the localized name of this flag.
         */
        public @NotNull String getI18nTag()
        {
            return this.i18nTag;
        }

        /**
         * True if this flag's bit is set in the given mask.
         */
        @Override
        public boolean isSetIn(final @NotNull BitMask mask)
        {
            return flag.isSetIn(mask);
        }

        /**
         * Returns the mask produced by setting this flag's bit in the given one.
         */
        @Override
        public @NotNull BitMask setIn(final @NotNull BitMask mask)
        {
            return flag.setIn(mask);
        }

        /**
         * Returns the mask produced by clearing this flag's bit in the given one.
         */
        @Override
        public @NotNull BitMask clearIn(final @NotNull BitMask mask)
        {
            return flag.clearIn(mask);
        }

        /**
         * Convenience value with an empty set of status flags.
         */
        public static final EnumBitMask<StatusFlags> NONE = EnumBitMask.NONE32.cast(StatusFlags.class);

        /**
         * Convenience value with all status flags set.
         */
        public static final EnumBitMask<StatusFlags> ALL = EnumBitMask.get32(values());

        /**
         * Convenience value with the flags that make up the "view mode".
         */
        public static final List<StatusFlags> VIEW_MODE_FLAGS = Types.asList(Perspective, FrontClipping, BackClipping, UcsFollows, FrontClipNotAtEye);

        /**
         * Convenience value with all the flags that make up the "view mode".
         */
        public static final EnumBitMask<StatusFlags> VIEW_MODE_MASK = EnumBitMask.combine(VIEW_MODE_FLAGS);

        /**
         * Wraps the raw value as a 32-bit mask by bit index. For example, internal value 5 (bits 0
         * and 2) has Perspective and BackClipping set.
         */
        public static EnumBitMask<StatusFlags> fromInternal(final int internalValue)
        {
            return EnumBitMask.<StatusFlags>get32(internalValue, StatusFlags.class);
        }
    }

    /**
     * An enum for the render mode.
     */
    enum RenderMode
    {
        /**
         * fromInternal maps by ordinal, so the declaration order is the internal value:
         * Optimized2D is 0 and GouraudShadedWireframe is 6. Reordering or inserting constants
         * changes how stored values decode.
         */
        Optimized2D("valVIEWPORT_RENDER_MODE_2D_OPTIMIZED"),
        Wireframe("valVIEWPORT_RENDER_MODE_WIREFRAME"),
        HiddenLine("valVIEWPORT_RENDER_MODE_HIDDEN_LINE"),
        FlatShaded("valVIEWPORT_RENDER_MODE_FLAT_SHADED"),
        GouraudShaded("valVIEWPORT_RENDER_MODE_GOURAUD_SHADED"),
        FlatShadedWireframe("valVIEWPORT_RENDER_MODE_FLAT_SHADED_WIREFRAME"),
        GouraudShadedWireframe("valVIEWPORT_RENDER_MODE_GOURAUD_SHADED_WIREFRAME");

        /**
         * Key passed to I18n to get the localized description.
         */
        @NotNull private final String i18nTag;

        RenderMode(final @NotNull String i18nTag)
        {
            this.i18nTag = i18nTag;
        }


        /**
         * Returns a localized descriptive string representing this render mode.
         *
         * @return the localized descriptive string representing this {@code RenderMode}.
         */
        public @NotNull String getLocalizedDescription()
        {
            // The text depends on the current locale, so do not store it in place of the tag.
            return I18n.getString(this.i18nTag);
        }

        /**
         * Returns the i18n tag for the localized descriptive string representing this render mode.
         *
         * @return the i18n tag for the localized descriptive string representing this {@code RenderMode}.
         */
        public @NotNull String getI18nTag()
        {
            return this.i18nTag;
        }

        /**
         * Cached because values() builds a new array on every call, and fromInternal may run once
         * per record.
         */
        private static final RenderMode[] VALUES = values();

        /**
         * Returns the corresponding {@code RenderMode} instance for the given internal value.
         *
         * @param internalValue The internal value to get the {@code RenderMode} for.
         *
         * @return The {@code RenderMode} instance for the given internal value,
         *         {@link #Optimized2D} for unknown values.
         */
        public static RenderMode fromInternal(final int internalValue)
        {
            // Values outside 0 to 6, negative ones included, fall back to Optimized2D, so this
            // never returns null.
            return Enums.getEnumFromOrdinal(VALUES, internalValue, Optimized2D);
        }
    }

    /**
     * Returns the viewport rectangle spanned around the viewport center; the center's Z coordinate
     * is ignored. For example, the defaults (center 0.5, 0.5, width and height 1.0) give the
     * bounds 0,0 to 1,1.
     */
    default @NotNull Bounds2D getViewportExtent()
    {
        final IPoint3D viewportCenter = this.getViewportCenter();
        final double halfWidth = 0.5 * this.getViewportWidth();
        final double halfHeight = 0.5 * this.getViewportHeight();
        // Arguments are min X, min Y, max X, max Y.
        return new SimpleBounds2D(viewportCenter.getX() - halfWidth, viewportCenter.getY() - halfHeight, viewportCenter.getX() + halfWidth, viewportCenter.getY() + halfHeight);
    }
}
