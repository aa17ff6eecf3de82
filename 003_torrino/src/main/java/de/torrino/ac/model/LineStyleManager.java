package de.torrino.ac.model;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.LineStyle;
import de.torrino.ac.db.LineStyleProvider;
import de.torrino.annotation.NotNull;
import de.torrino.util.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * LINETYPE Provider.
 */
public class LineStyleManager implements LineStyleProvider
{
    // C L A S S  F I E L D S

    /**
     * Default for using line types.
     */
    public static final boolean DEFAULT_USE_LTYPE = true;

    /**
     * Whether line types are used, configurable by parameter "ltype.use".
     */
    public static final boolean USE_LTYPE = Utility.getBooleanParameter("ltype.use", DEFAULT_USE_LTYPE);


    // I N S T A N C E   F I E L D S

    /**
     * The Linetype HashMap.
     */
    private final Map<String, LineStyle> lineStyleHash;


    /**
     * C'tor.
     *
     * @param drawing Drawing with information about the scale and globally defined LINETYPEs.
     */
    public LineStyleManager(
            @NotNull final Drawing drawing
    )
    {
        final AcLineType[] lineTypes = drawing.getLineTypes();
        final double scale           = drawing.getGlobalLtScale();

        // With no line types, every lookup ends at this single entry, so any type name yields a
        // null style.
        if (lineTypes == null)
        {
            // only a continuous entry without style
            lineStyleHash = new HashMap<>(11);
            lineStyleHash.put("Continuous", null);
        }
        else
        {
            lineStyleHash = new HashMap<>(lineTypes.length);

            // keys are upper case line type names
            for (final AcLineType type : lineTypes)
            {
                // Keys are upper-cased so that getLineStyle(String) matches names
                // case-insensitively. Names differing only in case collapse, and the last one
                // wins. The global line type scale is baked into each style.
                lineStyleHash.put(type.getName().toUpperCase(), new LineStyle(type, scale));
            }
        }
    }


    /**
     * Get line style by type name.
     *
     * @param lineType      Type name, may be null.
     * @param lineStyle     Style used for "ByBlock" or missing type, may be null.
     * @param layer         Layer used if type is "ByLayer"
     * @return  LineStyle if found, otherwise the "Continuous" line style (which may be null)
     */
    @Override
    public LineStyle getLineStyle(
            final String lineType,
            final LineStyle lineStyle,
            @NotNull final AcLayer layer
    )
    {
        // USE_LTYPE is read once when the class loads, so changing the parameter later has no
        // effect.
        if (USE_LTYPE)
        {
            // A missing type is treated like "ByBlock": the style handed in by the caller is used,
            // or the Continuous fallback if there is none.
            if (lineType == null || "ByBlock".equalsIgnoreCase(lineType))
            {
                if (lineStyle == null)
                {
                    return getLineStyle("Continuous");
                }
                else
                {
                    return lineStyle;
                }
            }
            if ("ByLayer".equalsIgnoreCase(lineType))
            {
                // "ByLayer" resolves through the layer's own line type name. That name goes
                // straight to the name lookup and is not checked for ByBlock or ByLayer again.
                return getLineStyle(layer.getLineType().getName());
            }
            return getLineStyle(lineType);
        }
        else
        {
            return getLineStyle("Continuous");
        }
    }


    /**
     * Get line style by name.
     *
     * @param name  lineStyle name
     * @return  LineStyle for name, fallback is "Continuous" LineStyle
     */
    private LineStyle getLineStyle(
            String name
    )
    {
        // When line types are switched off, this forces the fallback name whatever the caller
        // passes.
        if (!USE_LTYPE) name = "Continuous";

        // Upper-casing matches the keys built in the constructor.
        LineStyle lineStyle = lineStyleHash.get(name.toUpperCase());
        if (lineStyle == null)
        {
            // An unknown name falls back to this entry, which may itself be null.
            lineStyle = lineStyleHash.get("Continuous");
        }
        return lineStyle;
    }


    /**
     * This method tests if an entity with an indefinite line style ("ByLayer" or "ByBlock")
     * may have different line styles depending on the actual layer / block they are part of.
     *
     * @param lineType      The possibly indefinite line type.
     * @return  <code>true</code> if line types are used and the line type is "ByBlock" or "ByLayer"
     */
    public static boolean isVariableLineStyle(
            final String lineType
    )
    {
        // Unlike getLineStyle, this check is case-sensitive, so "BYLAYER" is not reported as
        // variable.
        return USE_LTYPE && ("ByBlock".equals(lineType) || "ByLayer".equals(lineType));
    }
}
