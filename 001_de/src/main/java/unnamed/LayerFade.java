/*
 * Tracks one layer's visibility fade and blends its colors toward or away from the view's
 * background. The view advances it each frame. Progress comes from elapsed time over the view's
 * animation duration and is recomputed for every cached color. getColor blends a mapped color on
 * first request and caches it by ARGB, so later lookups reuse it until the next advance rewrites
 * the entries.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

class LayerFade {

    private final Flag layer;
    private final LayerVisibility layerState;
    /**
     * DocumentView passes the layer's previous visibility here, and its resolve returns this value
     * while the fade exists.
     */
    final LayerVisibility targetState;
    /** Elapsed animation time. */
    private int elapsed = 0;
    /** The current fading progress. */
    private float progress;
    final DocumentView view;
    /**
     * Cache the painting colors for the layer.
     * Key is ARGB.
     */
    private final Map<Integer, Color> colorCache = new HashMap<Integer, Color>();

    public LayerFade(DocumentView view, Flag layer, LayerVisibility next) {
        this.view = view;
        layerState = layer.getVisibility();
        this.layer = layer;
        targetState = next;
        updateColors();
    }

    public LayerFade(DocumentView view, Flag layer, LayerVisibility next, int elapsed) {
        this.view = view;
        layerState = layer.getVisibility();
        this.layer = layer;
        targetState = next;
        // Carries time over from a replaced fade when a layer toggles again mid-animation.
        this.elapsed = elapsed;
        updateColors();
    }

    /**
     * Recompute the colors.
     */
    private void updateColors() {
        // Direction follows the layer's current state: with duration 500 and elapsed 125, an
        // active layer gets 0.25, an inactive one 0.75.
        if (layerState.isActive()) {
            // from 0 to 1
            progress = ((float)Math.min(elapsed, view.animationDuration)) / view.animationDuration;
        } else {
            // from 1 to 0
            progress = (view.animationDuration - Math.min(elapsed, view.animationDuration)) / (float)view.animationDuration;
        }
        Color background = view.getResource();
        float bgFactor = 1 - progress;
        // Empty on construction, so the constructors only set progress here.
        for (Map.Entry<Integer, Color> entry: colorCache.entrySet()) {
            int rgb = entry.getKey();
            // Each channel mixes color and background, e.g. red 200 over background red 0 at
            // progress 0.25 gives 50.
            entry.setValue(new Color((int)(Colour.getRed(rgb) * progress + background.getRed() * bgFactor),
                                     (int)(Colour.getGreen(rgb) * progress + background.getGreen() * bgFactor),
                                     (int)(Colour.getBlue(rgb) * progress + background.getBlue() * bgFactor),
                                           Colour.getFlagsByte(rgb)));
        }
    }

    public int getElapsed() {
        return elapsed;
    }

    public boolean advance(long dt) {
        elapsed += dt;
        // On reaching the duration the colors are not refreshed; the caller removes the fade
        // instead.
        if (elapsed >= view.animationDuration) {
            // ended
            return true;
        }
        updateColors();
        return false;
    }

    public Color getColor(Colour coloring) {
        Color result = view.mapColor(coloring);
        Integer alpha = (result.getAlpha() << 24) | result.getRGB();
        Color color = colorCache.get(alpha);
        if (color == null) {
            Color background = view.getResource();
            float bgFactor = 1 - progress;
            color = new Color((int)(result.getRed() * progress + background.getRed() * bgFactor),
                              (int)(result.getGreen() * progress + background.getGreen() * bgFactor),
                              (int)(result.getBlue() * progress + background.getBlue() * bgFactor),
                              result.getAlpha());
            colorCache.put(alpha, color);
        }
        return color;
    }

    public Flag getLayer() {
        return layer;
    }
}
