/*
 * Wraps a DocumentView for printing. Colours become black when monochrome is set and otherwise
 * come from a shared white ColorCache, and the background resource is always white. Layer
 * visibility is looked up first in a name-keyed override map built once in the constructor, then
 * falls back to the backend. Line widths, markers, printer creation, windows and properties pass
 * straight to the backend. asResolver returns this object, so callers that resolve layers through
 * it see the overrides.
 */
package de.torrino.ac.view.standard.print;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.LayerVisibilityResolver;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.Measure;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import unnamed.ColorCache;
import unnamed.ColorListener;
import unnamed.DocumentView;
import unnamed.DocumentWindow;
import unnamed.DrawingView;
import unnamed.MarkPolicy;
import unnamed.ViewHost;

/**
 * View host used for printing which delegates to a backend view,
 * optionally prints in black only and may override layer visibilities.
 */
@SuppressWarnings("WeakerAccess")
public class StyledPrintView implements ViewHost
{
    private static final ColorCache colorCache = ColorCache.getWhite();
    private final DocumentView delegate;
    private final boolean monochrome;
    /**
     * Null when the constructor got a null overrides array; resolve then always defers to the
     * backend.
     */
    private Map<String,LayerVisibility> styleOverrides;

    public StyledPrintView(DocumentView backend, boolean monochrome, LayerRecord[] overrides)
    {
        this.delegate = backend;
        this.monochrome = monochrome;
        if (overrides != null) {
            styleOverrides = new HashMap<String, LayerVisibility>();
            // Walking backwards puts the earliest entry for a duplicated layer name last, so it
            // wins: for [A→off, A→on] the map ends with A→off.
            for (int i = overrides.length - 1; i >= 0; i--) {
                styleOverrides.put(overrides[i].getName(), overrides[i].getVisibility());
            }
        }
    }

    @Override
    public Color colorFor(Colour colour, LayerRecord context)
    {
        // The context layer is ignored; monochrome turns every colour black whatever its value.
        if (monochrome) {
            return Color.black;
        }
        else {
            return colorCache.toColor(colour);
        }
    }

    @Override
    public double lineWidthFor(short w, Measure unit)
    {
        return delegate.lineWidthFor(w, unit);
    }

    @Override
    public MarkPolicy getMarker()
    {
        return delegate.getMarker();
    }

    @Override
    public Color getResource()
    {
        return Color.white;
    }

    @Override
    public void setPrintOptions(ColorListener l)
    {
    }

    @Override
    public void revalidate()
    {
        delegate.revalidate();
    }

    @Override
    public double getSkipTextHeight()
    {
        return 0;
    }

    @Override
    public PrintPage createPrinter(Rectangle2D area, boolean fitToViewport)
    {
        return delegate.createPrinter(area, fitToViewport);
    }

    @Override
    public PrintPage createScaledPrinter(Rectangle2D area, double scale, boolean fitToViewport)
    {
        return delegate.createScaledPrinter(area, scale, fitToViewport);
    }

    @Override
    public DocumentWindow getWindow()
    {
        return delegate.getWindow();
    }

    @Override
    public DrawingView getNavigator()
    {
        return delegate.getNavigator();
    }

    @Override
    public LayerVisibility resolve(Flag context)
    {
        // Overrides match by the flag's name only; a name absent from the map, or mapped to a null
        // visibility, falls through to the backend.
        if (styleOverrides != null) {
            LayerVisibility override = styleOverrides.get(context.getName());
            if (override != null) {
                return override;
            }
        }
        return delegate.resolve(context);
    }

    @Override
    public Object getProperty(String key, Object def)
    {
        return delegate.getProperty(key, def);
    }

    @Override
    public boolean getFlag(String key, boolean def)
    {
        return delegate.getFlag(key, def);
    }

    @Override
    public LayerVisibilityResolver asResolver()
    {
        return this;
    }
}
