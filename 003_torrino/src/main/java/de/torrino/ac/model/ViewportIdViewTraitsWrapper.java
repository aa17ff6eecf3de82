package de.torrino.ac.model;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A simple wrapper for changing the current viewport context preserving other traits.
 *
 */
public class ViewportIdViewTraitsWrapper extends BasicViewTraitsWrapper
{

    /** Viewport id returned by {@link #getProperty(String, Object) getProperty} for the
     *  {@link ViewTraits#PROPERTY_VIEWPORT} key.
     * @see ViewTraits#PROPERTY_VIEWPORT  */
    @NotNull
    private final String viewportId;

    /**
     * Wrap the traits with a viewportId string.
     *
     * @param traits        ViewTraits to wrap.
     * @param viewportId    The value for the key {@link ViewTraits#PROPERTY_VIEWPORT}.
     */
    public ViewportIdViewTraitsWrapper(
            @NotNull final ViewTraits traits,
            @NotNull final String viewportId
    )
    {
        super(traits);
        // For example, pass VIEWPORT_PAPER_SPACE while drawing paper space.
        this.viewportId = viewportId;
    }


    /**
     * Return the viewport id.
     *
     * @return The viewport id.
     * @see #getProperty(String, Object)
     */
    @NotNull
    public String getViewportId()
    {
        return viewportId;
    }


    /**
     * Returns the viewport id for the key {@link ViewTraits#PROPERTY_VIEWPORT}
     * and delegates any other key to the super implementation.
     *
     * @param key             {@inheritDoc}
     * @param defaultValue    {@inheritDoc}
     * @return <code>{@link #getViewportId()}</code> for the viewport key, otherwise the super implementation's value
     * @see ViewTraits#PROPERTY_VIEWPORT
     */
    @Override
    @Nullable
    public Object getProperty(
            @NotNull final String key,
            @Nullable final Object defaultValue)
    {
        // The viewport key is always answered from this wrapper and defaultValue is ignored. With
        // nested wrappers the outermost viewport id wins.
        if (PROPERTY_VIEWPORT.equals(key))
        {
            return viewportId;
        }
        // Every other key, including PROPERTY_MONOCHROME, is answered by the superclass.
        return super.getProperty(key, defaultValue);
    }

}
