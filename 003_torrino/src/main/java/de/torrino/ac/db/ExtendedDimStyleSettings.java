/*
 * Adds typed, defaulting accessors on top of a DimStyleSettings, which may be null, and resolves
 * the dimension style's text style, text height and leader arrow block against a drawing. Group
 * reads and writes pass straight to the wrapped settings. Each typed getter looks a group up by
 * tag or code and then hands it to one private static converter that applies the default when the
 * group is missing. The drawing-based methods combine these getters with the drawing's tables and
 * handles.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A {@link DimStyleSettings} with some methods added.
 */
public class ExtendedDimStyleSettings implements DimStyleSettings
{
    /**
     * May be null; every read then yields null or the default, and every write is ignored.
     */
    private final DimStyleSettings wrapped;

    @SuppressWarnings("WeakerAccess")
    public ExtendedDimStyleSettings(@Nullable DimStyleSettings wrapped)
    {
        this.wrapped = wrapped;
    }

    @Nullable
    @Override
    public DxfGroup getGroup(int groupCode)
    {
        return wrapped != null ? wrapped.getGroup(groupCode) : null;
    }

    @Nullable
    @Override
    public DxfGroup getGroup(@NotNull String tag)
    {
        return wrapped != null ? wrapped.getGroup(tag) : null;
    }

    @Override
    public void setGroup(@NotNull String tag, @NotNull DxfGroup dxfGroup)
    {
        if (wrapped != null)
        {
            wrapped.setGroup(tag, dxfGroup);
        }
    }

    @Override
    public <T extends AcHandledObject<T> & NamedObject> void setGroup(@NotNull String name, final short code, @Nullable final T object)
    {
        if (wrapped != null)
        {
            wrapped.setGroup(name, code, object);
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public boolean hasGroup(int groupCode)
    {
        // True only when the wrapped settings hold a group for this code.
        return getGroup(groupCode) != null;
    }

    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    public boolean hasGroup(@NotNull String tag)
    {
        return getGroup(tag) != null;
    }

    @SuppressWarnings("SameParameterValue")
    public double getDoubleValue(@NotNull String tag, double defaultValue) throws ClassCastException
    {
        return getDoubleValue(getGroup(tag), defaultValue);
    }

    @SuppressWarnings("unused")
    public double getDoubleValue(int groupCode, double defaultValue) throws ClassCastException
    {
        return getDoubleValue(getGroup(groupCode), defaultValue);
    }

    public double getDoubleValue(@NotNull String tag) throws ClassCastException
    {
        return getDoubleValue(getGroup(tag), 0.0D);
    }

    @SuppressWarnings("unused")
    public double getDoubleValue(int groupCode) throws ClassCastException
    {
        return getDoubleValue(getGroup(groupCode), 0.0D);
    }

    private static double getDoubleValue(@Nullable DxfGroup group, double defaultValue) throws ClassCastException
    {
        if (group != null)
        {
            // Requires Double content; any other type, such as an Integer, throws the declared
            // ClassCastException, while null content yields the default.
            Double value = (Double) group.getContent();
            if (value != null)
            {
                return value;
            }
        }
        return defaultValue;
    }

    @SuppressWarnings("SameParameterValue")
    public short getShortValue(@NotNull String tag, short defaultValue) throws ClassCastException
    {
        return getShortValue(getGroup(tag), defaultValue);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public short getShortValue(int groupCode, short defaultValue) throws ClassCastException
    {
        return getShortValue(getGroup(groupCode), defaultValue);
    }

    public short getShortValue(@NotNull String tag) throws ClassCastException
    {
        return getShortValue(getGroup(tag), (short) 0);
    }

    @SuppressWarnings("WeakerAccess")
    public short getShortValue(int groupCode) throws ClassCastException
    {
        return getShortValue(getGroup(groupCode), (short) 0);
    }

    private static short getShortValue(@Nullable DxfGroup group, short defaultValue) throws ClassCastException
    {
        if (group != null)
        {
            Object value = group.getContent();
            if (value != null)
            {
                // Accepts any Number and narrows it to its low 16 bits, so a stored 70000 becomes
                // 4464.
                return ((Number) value).shortValue();
            }
        }
        return defaultValue;
    }

    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    public String getStringValue(@NotNull String tag, @Nullable String defaultValue)
    {
        return getStringValue(getGroup(tag), defaultValue);
    }

    @SuppressWarnings("unused")
    @Nullable
    public String getStringValue(int groupCode, @Nullable String defaultValue)
    {
        return getStringValue(getGroup(groupCode), defaultValue);
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public String getStringValue(String tag)
    {
        return getStringValue(getGroup(tag), null);
    }

    @Nullable
    public String getStringValue(int groupCode)
    {
        return getStringValue(getGroup(groupCode), null);
    }

    @Nullable
    private static String getStringValue(@Nullable DxfGroup group, @Nullable String defaultValue)
    {
        if (group != null)
        {
            // When the group exists its string form is returned as is, even if null; the default
            // applies only when the group is missing.
            return group.getContentAsString();
        }
        return defaultValue;
    }

    @Nullable
    public AcBlock getLeaderArrowHeadBlock(@NotNull Drawing drawing)
    {
        // From AutoCAD 2000 on the leader arrow is stored as a handle in DIMLDRBLK; older versions
        // store a block name in DIMBLK.
        if (drawing.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000))
        {
            final AcHandle handle = drawing.getHandle(AcHandle.parseHandle(getStringValue("DIMLDRBLK")));
            return handle != null ? AcBlock.asBlock(handle) : null;
        }
        else
        {
            final String blockName = getStringValue("DIMBLK");
            return blockName != null ? drawing.getBlock(blockName) : null;
        }
    }

    /**
     * Gets the text height.
     * @param drawing the drawing, needed for the text style.
     * @return the text height
     */
    @SuppressWarnings("WeakerAccess")
    public double getTextHeight(@NotNull Drawing drawing)
    {
        // The style is the one from DIMTXSTY, resolved as in getTextStyle.
        AcTextStyle textStyle = getTextStyle(drawing);
        // DIMTXT defaults to 0 when absent.
        double result = getDoubleValue("DIMTXT");
        if (textStyle != null)
        {
            // The style receives the dimension height and returns the height to use.
            result = textStyle.getTextHeight(result);
        }
        // Scaled by DIMSCALE, default 1; e.g. DIMTXT 2.5 kept by the style and DIMSCALE 4 give 10.
        return result * getDoubleValue("DIMSCALE", 1.0);
    }

    /**
     * Gets the text style.
     * @param drawing the drawing, needed for the text style.
     * @return the text style
     */
    @NotNull
    public AcTextStyle getTextStyle(@NotNull Drawing drawing)
    {
        // DIMTXSTY is tried first as a style name, then as a handle, before falling back to the
        // drawing default.
        DxfGroup g = getGroup("DIMTXSTY");
        if (g != null)
        {
            String name = g.getContentAsString();
            AcTextStyle style = drawing.getTextStyle(name);
            if (style != null)
            {
                return style;
            }
            // A parsed handle of 0 is not looked up.
            long handle = AcHandle.parseHandle(name);
            if (handle != 0)
            {
                AcHandle h = drawing.getHandle(handle);
                if (h != null)
                {
                    style = h.getObjectAs(AcTextStyle.class);
                    if (style != null)
                    {
                        return style;
                    }
                }
            }
        }
        return drawing.getDefaultTextStyle();
    }
}
