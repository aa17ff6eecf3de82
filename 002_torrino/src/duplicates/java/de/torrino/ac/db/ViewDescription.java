/*
 * Describes a view or viewport through read-only accessors: viewport placement and size, camera
 * target, direction and focal length, clipping distances, twist, render mode and a word of status
 * bits. Only the viewport extent and the frozen-layer list have default implementations, and the
 * extent is computed from the center, width and height accessors. The nested enums turn raw stored
 * integers into typed status flags and render modes and supply i18n tags for display.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Enums;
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
import de.torrino.util.SimpleBitFlag;

import java.util.List;

/**
 * Description of a view or viewport.
 */
public interface ViewDescription
{
    /**
     * Camera-style defaults: a focal length of 50 with a film image of 36 by 24.
     */
    double DEFAULT_FOCAL_LENGTH = 50;
    double FILM_IMAGE_WIDTH = 36;
    double FILM_IMAGE_HEIGHT = 24;

    /**
     * The default viewport spans the unit square, with center (0.5, 0.5) and width and height 1.
     */
    IPoint3D DEFAULT_VIEWPORT_CENTER = new ImmutablePoint3D(0.5, 0.5, 0);
    double DEFAULT_VIEWPORT_WIDTH = 1;
    double DEFAULT_VIEWPORT_HEIGHT = 1;

    @NotNull IPoint3D getViewportCenter();
    double getViewportWidth();
    double getViewportHeight();
    @NotNull IPoint2D getViewCenter();
    @NotNull IVector3D getViewDirection();
    @NotNull IPoint3D getViewTarget();
    double getFocalLength();
    double getFrontClipDistance();
    double getBackClipDistance();
    double getViewWidth();
    double getViewHeight();
    @NotNull Angle getViewTwistAngle();
    @NotNull Angle getPlotRotationAngle();
    @NotNull EnumBitMask<StatusFlags> getStatusFlags();
    @Nullable AcHandle getClippingBoundaryHandle();
    @NotNull RenderMode getRenderMode();
    boolean isTargetPaper();

    default @NotNull Countable<AcLayer> getFrozenLayers()
    {
        // Returns no frozen layers unless an implementation overrides this.
        return Countable.empty();
    }

    @NotNull String getRuntimeId();

    default @NotNull Bounds2D getViewportExtent()
    {
        // Half the width and half the height are taken off and added to the center, and the
        // center's z is ignored. The defaults give a lower-left corner of (0, 0) and an
        // upper-right corner of (1, 1).
        IPoint3D vpc = getViewportCenter();
        double w2 = 0.5 * getViewportWidth();
        double h2 = 0.5 * getViewportHeight();

        return new SimpleBounds2D(vpc.getX() - w2, vpc.getY() - h2, vpc.getX() + w2, vpc.getY() + h2);
    }

    enum StatusFlags implements BitFlag, SimpleI18nTagProvider
    {
        /**
         * The second argument is the bit position, not the mask; the trailing comments show the
         * mask each position yields.
         */
        Perspective("valVIEWPORT_STATUS_FLAG_PERSPECTIVE", 0), // 0x00000001
        FrontClipping("valVIEWPORT_STATUS_FLAG_FRONTCLIPPING", 1), // 0x00000002
        BackClipping("valVIEWPORT_STATUS_FLAG_BACKCLIPPING", 2), // 0x00000004
        UcsFollows("valVIEWPORT_STATUS_FLAG_UCS_FOLLOW", 3), // 0x00000008
        FrontClipNotAtEye("valVIEWPORT_STATUS_FLAG_FRONTCLIP_NOT_AT_EYE", 4), // 0x00000010
        UcsIconVisible("valVIEWPORT_STATUS_FLAG_UCS_ICON_VISIBLE", 5), // 0x00000020
        UcsIconAtOrigin("valVIEWPORT_STATUS_FLAG_UCS_ICON_AT_ORIGIN", 6), // 0x00000040
        FastZoom("valVIEWPORT_STATUS_FLAG_FAST_ZOOM", 7), // 0x00000080
        SnapMode("valVIEWPORT_STATUS_FLAG_SNAP_MODE", 8), // 0x00000100
        GridMode("valVIEWPORT_STATUS_FLAG_GRID_MODE", 9), // 0x00000200
        IsometricSnapStyle("valVIEWPORT_STATUS_FLAG_ISOMETRIC_SNAP_STYLE", 10), // 0x00000400
        HidePlotMode("valVIEWPORT_STATUS_FLAG_HIDE_PLOT_MODE", 11), // 0x00000800
        KIsoPairTop("valVIEWPORT_STATUS_FLAG_KISO_PAIR_TOP", 12), // 0x00001000
        KIsoPairRight("valVIEWPORT_STATUS_FLAG_KISO_PAIR_RIGHT", 13), // 0x00002000
        ZoomLocking("valVIEWPORT_STATUS_FLAG_ZOOM_LOCKING", 14), // 0x00004000
        CurrentAlways("valVIEWPORT_STATUS_FLAG_CURRENTLY_ALWAYS", 15), // 0x00008000
        NonRectangularClipping("valVIEWPORT_STATUS_FLAG_NONRECT_CLIPPING", 16), // 0x00010000
        ViewportTurnedOff("valVIEWPORT_STATUS_FLAG_VIEWPORT_TURNED_OFF", 17), // 0x00020000
        DisplayGridOutsideLimits("valVIEWPORT_STATUS_FLAG_GRID_OUTSIDE_LIMITS", 18), // 0x00040000
        AdpativeGridDisplay("valVIEWPORT_STATUS_FLAG_ADAPTIVE_GRID_DISPLAY", 19), // 0x00080000
        GridSubdivision("valVIEWPORT_STATUS_FLAG_GRID_SUBDIVISION", 20), // 0x00100000
        ;

        private final @NotNull BitFlag flag;
        private final @NotNull String i18nTag;

        StatusFlags(@NotNull String i18nTag, int mask)
        {
            // Each flag hands its bit test, set and clear to this single-bit flag.
            this.flag = SimpleBitFlag.get(mask);
            this.i18nTag = i18nTag;
        }

        @Override
        public @NotNull String getI18nTag()
        {
            return i18nTag;
        }

        @Override
        public boolean isSetIn(@NotNull BitMask mask)
        {
            return flag.isSetIn(mask);
        }

        @Override
        public @NotNull BitMask setIn(@NotNull BitMask mask)
        {
            return flag.setIn(mask);
        }

        @Override
        public @NotNull BitMask clearIn(@NotNull BitMask mask)
        {
            return flag.clearIn(mask);
        }

        public static final EnumBitMask<StatusFlags> NONE = EnumBitMask.NONE32.cast(StatusFlags.class);
        /**
         * ALL is built from every constant, bits 0 to 20.
         */
        public static final EnumBitMask<StatusFlags> ALL = EnumBitMask.get32(values());
        /**
         * View mode consists of the first five flags, bits 0 to 4, combined into one mask below.
         */
        public static final List<StatusFlags> VIEW_MODE_FLAGS = Types.asList(Perspective, FrontClipping, BackClipping,
                UcsFollows, FrontClipNotAtEye);
        public static final EnumBitMask<StatusFlags> VIEW_MODE_MASK = EnumBitMask.combine(VIEW_MODE_FLAGS);

        public static EnumBitMask<StatusFlags> fromInternal(int internalValue)
        {
            // Wraps a raw 32-bit status word as a typed flag mask.
            return EnumBitMask.get32(internalValue, StatusFlags.class);
        }
    }

    enum RenderMode
    {
        /**
         * The constant order is the stored numbering, from 0 for Optimized2D to 6 for
         * GouraudShadedWireframe.
         */
        Optimized2D("valVIEWPORT_RENDER_MODE_2D_OPTIMIZED"),
        Wireframe("valVIEWPORT_RENDER_MODE_WIREFRAME"),
        HiddenLine("valVIEWPORT_RENDER_MODE_HIDDEN_LINE"),
        FlatShaded("valVIEWPORT_RENDER_MODE_FLAT_SHADED"),
        GouraudShaded("valVIEWPORT_RENDER_MODE_GOURAUD_SHADED"),
        FlatShadedWireframe("valVIEWPORT_RENDER_MODE_FLAT_SHADED_WIREFRAME"),
        GouraudShadedWireframe("valVIEWPORT_RENDER_MODE_GOURAUD_SHADED_WIREFRAME"),
        ;

        private static final RenderMode VALUES[] = values();

        private final @NotNull String i18nTag;
        RenderMode(@NotNull String i18nTag)
        {
            this.i18nTag = i18nTag;
        }

        public @NotNull String getLocalizedDescription()
        {
            // Resolves the tag through I18n on each call instead of keeping the text.
            return I18n.getString(i18nTag);
        }

        public @NotNull String getI18nTag()
        {
            return i18nTag;
        }

        public static @NotNull RenderMode fromInternal(int internalValue)
        {
            // Uses Optimized2D as the fallback passed to the ordinal lookup.
            return Enums.getEnumFromOrdinal(VALUES, internalValue, Optimized2D);
        }

    }
}
