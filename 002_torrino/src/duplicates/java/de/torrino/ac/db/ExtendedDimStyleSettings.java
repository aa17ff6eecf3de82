package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Helper class to access the style settings of some dimension.
 * Extends the {@link DimStyleSettings} interface with convenience methods.
 */
public class ExtendedDimStyleSettings implements DimStyleSettings {

    /**
     * May be null, in which case every lookup yields nothing and every set is dropped silently.
     */
    private final DimStyleSettings wrapped;

    public ExtendedDimStyleSettings(@Nullable final DimStyleSettings wrapped) {
        super();
        this.wrapped = wrapped;
    }

    // Methods of DimStyleSettings

    @Nullable
    @Override
    public DxfGroup getGroup(final int code) {
        return wrapped != null ? wrapped.getGroup(code) : null;
    }

    @Nullable
    @Override
    public DxfGroup getGroup(@NotNull final String name) {
        return wrapped != null ? wrapped.getGroup(name) : null;
    }

    @Override
    public void setGroup(@NotNull final String name, @NotNull final DxfGroup aGroup) {
        if (wrapped != null) wrapped.setGroup(name, aGroup);
    }

    @Override
    public <T extends AcHandledObject<T> & NamedObject> void setGroup(@NotNull String name, final short code, @Nullable final T object) {
        if (wrapped != null) wrapped.setGroup(name, code, object);
    }

    // Added methods

    public boolean hasGroup(final int code) {
        return getGroup(code) != null;
    }

    public boolean hasGroup(@NotNull final String name) {
        return getGroup(name) != null;
    }

    public double getDoubleValue(@NotNull final String name, final double defaultValue) throws ClassCastException {
        return getDoubleValue(getGroup(name), defaultValue);
    }

    public double getDoubleValue(final int code, final double defaultValue) throws ClassCastException {
        return getDoubleValue(getGroup(code), defaultValue);
    }

    public double getDoubleValue(@NotNull final String name) throws ClassCastException {
        return getDoubleValue(getGroup(name), 0);
    }

    public double getDoubleValue(final int code) throws ClassCastException {
        return getDoubleValue(getGroup(code), 0);
    }

    /**
     * A group whose content is not a Double throws ClassCastException; a group with null content
     * falls back to the default.
     */
    private static double getDoubleValue(@Nullable final DxfGroup aGroup,
                                         final double defaultValue)  throws ClassCastException {
        if (aGroup != null) {
            final Double value = (Double)aGroup.getContent();
            if (value != null) return value;
        }
        return defaultValue;
    }

    /**
     * Access the short value of the given group name, or the default.
     */
    public short getShortValue(@NotNull final String name, final short defaultValue) throws ClassCastException {
        return getShortValue(getGroup(name), defaultValue);
    }

    /**
     * Access the short value of the given code, or the default.
     */
    public short getShortValue(final int code, final short defaultValue) throws ClassCastException {
        return getShortValue(getGroup(code), defaultValue);
    }

    /**
     * Access the short value of the given group name, or 0.
     */
    public short getShortValue(@NotNull final String name) throws ClassCastException {
        return getShortValue(getGroup(name), (short)0);
    }

    /**
     * Access the short value of the given code, or 0.
     */
    public short getShortValue(final int code) throws ClassCastException {
        return getShortValue(getGroup(code), (short)0);
    }

    /**
     * Any Number is accepted and narrowed with shortValue, so an int content of 70000 becomes
     * 4464.
     */
    private static short getShortValue(@Nullable final DxfGroup aGroup, final short defaultValue) throws ClassCastException {
        if (aGroup != null) {
            final Object value = aGroup.getContent();
            if (value != null) return ((Number) value).shortValue();
        }
        return defaultValue;
    }

    /**
     * Access the string value of the given group name, or the default.
     */
    public String getStringValue(@NotNull final String name, @Nullable final String defaultValue) {
        return getStringValue(getGroup(name), defaultValue);
    }

    /**
     * Access the string value of the given code, or the default.
     */
    @Nullable
    public String getStringValue(final int code, @Nullable final String defaultValue) {
        return getStringValue(getGroup(code), defaultValue);
    }

    /**
     * Access the string value of the given group name, or <code>null</code>.
     */
    @Nullable
    public String getStringValue(final String name) {
        return getStringValue(getGroup(name), null);
    }

    /**
     * Access the string value of the given code, or <code>null</code>.
     */
    @Nullable
    public String getStringValue(final int code) {
        return getStringValue(getGroup(code), null);
    }

    /**
     * A present group never yields the default, even if its content string is null or empty.
     */
    @Nullable
    private static String getStringValue(@Nullable final DxfGroup aGroup, @Nullable final String defaultValue) {
        if (aGroup != null) {
            return aGroup.getContentAsString();
        } else {
            return defaultValue;
        }
    }

    /**
     * Access the arrow head block for drawing leaders.
     * This can either be a user block, or one of the predefined
     * blocks.
     */
    @Nullable
    public AcBlock getLeaderArrowHeadBlock(@NotNull final Drawing drawing) {
        // From the 2000 version on, DIMLDRBLK holds a handle, while older drawings name the block
        // through DIMBLK.
        if (drawing.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            // If DIMLDRBLK is missing, a null string reaches parseHandle; the result only counts
            // when the drawing knows that handle.
            final AcHandle handle = drawing.getHandle(AcHandle.parseHandle(getStringValue("DIMLDRBLK")));
            if (handle == null) return null;
            return AcBlock.asBlock(handle);
        } else {
            final String blockName = getStringValue("DIMBLK");
            return blockName != null ? drawing.getBlock(blockName) : null;
        }
    }

    /**
     * Access the text height.
     * This is either the internal value from <code>DIMTXT</code>, or the height from
     * the associated text style. In addition, the overall dimension scale
     * <code>DIMSCALE</code> is applied.
     * @param drawing The {@link Drawing}.
     * @return The height.
     */
    public double getTextHeight(@NotNull final Drawing drawing) {
        // The style is the one from DIMTXSTY, resolved as in getTextStyle.
        final AcTextStyle style = getTextStyle(drawing);

        double textHeight = getDoubleValue("DIMTXT");
        if (style != null) {
            // The style may replace DIMTXT with its own height; DIMTXT is passed along as the
            // fallback.
            textHeight = style.getTextHeight(textHeight);
        }
        // A missing DIMSCALE means a scale of 1, so with DIMTXT 2.5 and no scale the height is
        // 2.5.
        final double dimScale = getDoubleValue("DIMSCALE", 1);

        return textHeight * dimScale;
    }

    @SuppressWarnings("javadoc")
    @NotNull
    public AcTextStyle getTextStyle(@NotNull final Drawing drawing) {
        // DIMTXTSTY may hold a style name or a handle, so the name is tried first and then the
        // handle.
        final DxfGroup group = getGroup("DIMTXSTY");
        if (group != null) {
            final String s = group.getContentAsString();
            final AcTextStyle textStyle = drawing.getTextStyle(s);
            if (textStyle != null) return textStyle;

            final long handleValue = AcHandle.parseHandle(s);
            // A handle value of 0 is taken as unparsable and skips the handle lookup.
            if (handleValue != 0L) {
                final AcHandle handle = drawing.getHandle(handleValue);
                if (handle != null) {
                    final AcTextStyle textStyle1 = handle.getObjectAs(AcTextStyle.class);
                    if (textStyle1 != null) return textStyle1;
                }
            }
        }

        // Never returns null: anything not resolved ends at the drawing default style.
        return drawing.getDefaultTextStyle();
    }
}
