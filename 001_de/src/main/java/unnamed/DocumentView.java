package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A layered view which fades layers in and out when their visibility changes.
 */
public abstract class DocumentView extends LayeredView {

    /** The default animation time used between changes. */
    public static final long configuredAnimationDuration = Settings.getLong("dxf.view.layer.animation.duration", 500);
    /**
     * Color mapping.
     */
    private ColorCache colorMapper;
    /** Background color. */
    private Color backgroundColor;
    /** Listeners for background color changes. */
    private final List<ColorListener> colorListeners = new LinkedList<>();
    /** Fallback color. */
    private Color fallbackColor = new Color(255, 0, 255);
    /** The time of the last painted frame. */
    private long elapsedTime = Integer.MAX_VALUE;
    /** The animation duration for displaying changed layers. */
    long animationDuration = configuredAnimationDuration;
    /** The options of this view. */
    private ViewFactory options;
    /** The mark policy of this view. */
    private MarkPolicy displayMode = MarkPolicy.DEFAULT_POLICY;
    /** The listeners registered at the {@link #options}. */
    private final PropertyChangeListener[] optionListeners = new PropertyChangeListener[7];
    /** The fading state for each enabled / disabled layer. */
    private final Map<Flag, LayerFade> fades = new HashMap<>();

    /**
     * Create a new document view.
     * @param layers the initial source of layers, {@code null} is accepted
     * @param editor the view options, {@code null} is accepted
     */
    public DocumentView(LayerRegistry layers, ViewFactory editor) {
        // Options are applied before the option listeners are registered. The listeners are kept
        // in optionListeners in fixed slots 0 to 6.
        super(layers);
        this.options = editor;
        if (editor != null) {
            // This also builds the colour mapper, which mapColor needs.
            setBackgroundColor(editor.getBackgroundColor());
            setSkipDrawSize(editor.getSkipDrawSize());
            setSkipTextHeight(editor.getSkipTextHeight());
            setAnimationDuration(editor.getMaxAnimationTime());
            if (editor.isUsingLineWeight()) {
                // convert % to factor
                setReferenceValue(editor.getModelLineWeightFactor() * 0.01);
            }
            editor.addListener("View_BackgroundColor", optionListeners[0] = new BackgroundColorListener(this), true);
            editor.addListener("View_SkipDrawSize", optionListeners[1] = new SkipDrawSizeListener(this), true);
            editor.addListener("View_SkipTextHeight", optionListeners[2] = new SkipTextHeightListener(this), true);
            editor.addListener("View_InvertWheel", optionListeners[3] = new InvertWheelListener(this), true);
            editor.addListener("View_UsingLineWeight", optionListeners[4] = new LineWeightListener(this, editor), true);
            editor.addListener("View_ModelLineWeightFactor", optionListeners[5] = new ModelLineWeightListener(this, editor), true);
            editor.addListener("View_MaxAnimationTime", optionListeners[6] = new MaxAnimationTimeListener(this), true);
        }
    }

    @Override
    public Color colorFor(Colour coloring, LayerRecord layer) {
        // lookup fading colors
        if (!fades.isEmpty()) {
            // A running fade overrides the normal colour mapping for its layer.
            LayerFade c = fades.get(layer);
            if (c != null) return c.getColor(coloring);
        }
        return mapColor(coloring);
    }

    public Color mapColor(Colour coloring) {
        // colorMapper only exists after a non-null background colour has been set.
        if (colorMapper == null) return fallbackColor;
        return colorMapper.toColor(coloring);
    }

    @Override
    public MarkPolicy getMarker() {
        return displayMode;
    }

    /** Return the options of this view. */
    public ViewFactory getOptions() {
        return options;
    }

    @Override
    public abstract Component getViewComponent();

    /**
     * Specify the background color of this view.
     * Color listeners are informed about the change.
     * @param color the new background color, {@code null} is ignored
     */
    public void setBackgroundColor(Color color) {
        if (color != null && !color.equals(backgroundColor)) {
            // Brightness above 0.5 counts as a light background. This flag goes to the colour
            // listeners.
            final boolean invert = Settings.brightness(color) > 0.5f;
            backgroundColor = color;
            // The mapper is rebuilt before listeners are notified, so they already see colours for
            // the new background.
            colorMapper = ColorCache.fromColor(backgroundColor);
            fireBackgroundChanged(color, invert); // distribute the event
            revalidate();
        }
    }

    /**
     * Same brightness test as in setBackgroundColor; it needs a background colour to be set.
     */
    public boolean getReduceMode() {
        return (Settings.brightness(backgroundColor) > 0.5f);
    }

    @Override
    public Color getResource() {
        return backgroundColor;
    }

    @Override
    public void setPrintOptions(ColorListener listener) {
        // A listener is registered only once.
        if (!colorListeners.contains(listener)) {
            colorListeners.add(listener);
        }
    }

    private void fireBackgroundChanged(Color bc, boolean asInversion) {
        for (ColorListener listener : colorListeners) {
            listener.onBackgroundChanged(this, bc, asInversion);
        }
    }

    @Override
    public void layerPropertyChanged(LayerRegistry src, Flag layer, LayerVisibility old) {
        // only animate if the last frame was fast enough compared to the animation duration
        if (Math.max(elapsedTime, 20) * 5L < animationDuration) {
            // With the default 500 ms, fades start only if the last frame took under 100 ms.
            // Frames faster than 20 ms count as 20. Until the first frame, elapsedTime is
            // Integer.MAX_VALUE, so nothing animates.
            startFade(layer, old);
        }
        revalidate();
    }

    /**
     * Start handling a layer enable/disable event.
     * @param layer the layer to fade
     * @param old the old layer settings to fade away
     */
    private void startFade(Flag layer, LayerVisibility old) {
        LayerVisibility current = layer.getVisibility();
        if (current.isVisible() == old.isVisible()) {
            return; // other attributes changed, no effect
        }
        LayerFade trivial = fades.get(layer);
        // A fade restarted on a layer keeps the elapsed time of the running one instead of
        // starting from zero.
        if (trivial != null) {
            trivial = new LayerFade(this, layer, old, trivial.getElapsed());
        } else {
            trivial = new LayerFade(this, layer, old);
        }
        // There is at most one fade per layer.
        fades.put(layer, trivial);
    }

    public void beginPaint(RenderableView painterValue) {
    }

    public void paintFrame(RenderableView canvas, long timeElapsed) {
        elapsedTime = timeElapsed;

        if (!fades.isEmpty()) {
            // The step is the frame time plus at least 5: 2 ms gives 7, 30 ms gives 60.
            long dt = timeElapsed + Math.max(5, timeElapsed);
            // Iterates over a copy because finished fades are removed from the map during the
            // loop.
            for (LayerFade fade : new ArrayList<LayerFade>(fades.values())) {
                if (fade.advance(dt)) {
                    fades.remove(fade.getLayer());
                }
            }
            // Redraws keep being requested as long as fades are running.
            revalidate();
        }
    }

    @Override
    public LayerVisibility resolve(Flag layer) {
        LayerFade fade = fades.get(layer);
        // While a fade runs, the visibility from before the change is reported, so drawing still
        // sees the old visibility until the fade ends.
        return fade != null ? fade.targetState : super.resolve(layer);
    }

    /**
     * Update the threshold time for animation.
     * @param newTime the new time, negative values are taken as 0
     */
    public void setAnimationDuration(long newTime) {
        // Negative durations become 0. With 0, no fade can start, since layerPropertyChanged needs
        // a duration above 100.
        if (newTime < 0) newTime = 0;
        this.animationDuration = newTime;
    }
}
