/*
 * Reads dimension style values by name from an optional StyleOverrides and gives fallbacks when
 * the value or the wrapped overrides is missing. The three StyleOverrides methods only pass calls
 * through. The typed readers turn the returned GroupValue into a double, short or string. The
 * Document-aware methods use those values to find the dimension block and the text style, and to
 * compute the scaled text height.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;

import unnamed.GroupValue;

/**
 * DimStyleContext class
 */
public class DimStyleContext implements StyleOverrides
{
    /**
     * May be null; getters then return null or their default, and setStyle does nothing.
     */
    private final StyleOverrides overrides;

    public DimStyleContext(StyleOverrides overrides)
    {
        this.overrides = overrides;
    }

    @Override
    public GroupValue getStyle(int index)
    {
        return overrides != null ? overrides.getStyle(index) : null;
    }

    @Override
    public GroupValue getStyleByName(String name)
    {
        return overrides != null ? overrides.getStyleByName(name) : null;
    }

    @Override
    public void setStyle(String name, GroupValue h)
    {
        if (overrides != null)
        {
            overrides.setStyle(name, h);
        }
    }

    public double getDouble(String name, double defaultValue)
    {
        return readDouble(getStyleByName(name), defaultValue);
    }

    public double getDouble(String name)
    {
        // A missing style gives 0.0.
        return readDouble(getStyleByName(name), 0.0);
    }

    private static double readDouble(GroupValue group, double defaultValue)
    {
        if (group != null)
        {
            // The group value must be a Double; any other type fails this cast.
            final Double value = (Double) group.getValue();
            if (value != null)
            {
                return value.doubleValue();
            }
        }
        return defaultValue;
    }

    public short getShort(String name)
    {
        return readShort(getStyleByName(name), (short) 0);
    }

    private static short readShort(GroupValue group, short defaultValue)
    {
        short result = defaultValue;
        if (group != null)
        {
            final Object value = group.getValue();
            if (value != null)
            {
                // Any Number is accepted and narrowed to short, so an Integer 70000 becomes 4464
                // (70000 - 65536).
                result = ((Number)value).shortValue();
            }
        }
        return result;
    }

    public String getString(String name)
    {
        return readString(getStyleByName(name), null);
    }

    private static String readString(GroupValue group, String defaultValue)
    {
        if (group != null)
        {
            // Uses valueString rather than getValue, so the text form comes back whatever the
            // value's type.
            return group.valueString();
        }
        return defaultValue;
    }

    public Block getDimBlock(Document drawing)
    {
        // From the LEADER_BLOCK version on, the block is found through the handle text in
        // DIMLDRBLK. Earlier versions look it up by the name in DIMBLK.
        if (drawing.getVersion().isAtLeast(DrawingVersion.LEADER_BLOCK))
        {
            final Handle c = drawing.getObject(Handle.parse(getString("DIMLDRBLK")));
            if (c == null)
            {
                return null;
            }
            return Block.findBlock(c);
        }
        else
        {
            final String blockName = getString("DIMBLK");
            return blockName != null ? drawing.getBlock(blockName) : null;
        }
    }

    public double getTextHeight(Document drawing)
    {
        // The style is resolved only when DIMTXSTY is set. Otherwise getTextStyle would return the
        // standard style, and its height could replace DIMTXT.
        final TextStyle textStyle = getStyleByName("DIMTXSTY") != null ? getTextStyle(drawing) : null;
        double baseTextHeight = getDouble("DIMTXT");
        if (textStyle != null)
        {
            baseTextHeight = textStyle.heightOr(baseTextHeight);
        }
        // With DIMTXT 2.5 and DIMSCALE 4 the result is 10.0. A missing DIMSCALE keeps factor 1.0,
        // and a missing DIMTXT gives 0.0.
        return baseTextHeight * getDouble("DIMSCALE", 1.0);
    }

    public TextStyle getTextStyle(Document drawing)
    {
        final GroupValue gv = getStyleByName("DIMTXSTY");
        if (gv != null)
        {
            final String s = gv.valueString();
            // Lookup order: first by name, then the same text parsed as a handle, and last the
            // drawing's standard style.
            final TextStyle byName = drawing.findTextStyle(s);
            if (byName != null)
            {
                return byName;
            }
            final long handle = Handle.parse(s);
            // A parse result of 0 skips the handle lookup.
            if (handle != 0)
            {
                final Handle c = drawing.getObject(handle);
                if (c != null)
                {
                    final TextStyle byHandle = c.getObject(TextStyle.class);
                    if (byHandle != null)
                    {
                        return byHandle;
                    }
                }
            }
        }
        // Reached when DIMTXSTY is unset or neither lookup yields a TextStyle.
        return drawing.getStandardStyle();
    }
}
