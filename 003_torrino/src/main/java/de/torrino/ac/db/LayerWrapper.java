package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.beans.PropertyChangeSupport;

/**
 * An abstract layer wrapper.  This is an abstract layer which encapsulates a
 * "real" layer.  All methods are automatically forwarded, so deriving classes
 * may select the methods they are interested in.
 */
public abstract class LayerWrapper implements Layer {
	/**
	 * Every Layer method delegates here, so a subclass overrides only what it changes and inherits
	 * the rest unchanged.
	 */
	@NotNull private final Layer wrappedLayer;

	/**
	 * Instances of this class wrap a layer.
	 * @param layer the layer to wrap
	 */
	protected LayerWrapper(@NotNull Layer layer) {
		// The layer is kept as given; nothing is checked or copied.
		this.wrappedLayer = layer;
	}

	/**
	 * Get name.
	 * @return the name
	 */
	@Override
	@NotNull
	public String getName() {
		return wrappedLayer.getName();
	}

	/**
	 * Get the localized name.
	 * @return the localized name.
	 */
	@Override
	@NotNull
	public String getDisplayName() {
		return wrappedLayer.getDisplayName();
	}

	/**
	 * Get visibility.
	 * @return the current visibility
	 */
	@Override
	@NotNull
	public Visibility getVisibility() {
		return wrappedLayer.getVisibility();
	}

	/**
	 * Get initial visibility.
	 * @return the initial visibility
	 */
	@Override
	@NotNull
	public Visibility getInitialVisibility() {
		return wrappedLayer.getInitialVisibility();
	}

	/**
	 * Set visibility.
	 * @param newVisibility the new visibility
	 */
	@Override
	public void setVisibility(@NotNull Visibility newVisibility) {
		wrappedLayer.setVisibility(newVisibility);
	}

	/**
	 * Determine if any entity (or dependent symbol) is referenced on this layer.
	 * @return <code>true</code> if at least one object would be on this layer if visible,
	 * thawed and accessible.
	 */
	@Override
	public boolean isReferenced() {
		return wrappedLayer.isReferenced();
	}

	@Nullable
	@Override
	public PropertyChangeSupport getPropertyChangeSupport() {
		// The wrapped layer's support is returned, so listeners added through the wrapper end up
		// on the wrapped layer.
		return wrappedLayer.getPropertyChangeSupport();
	}

	/**
	 * Get the color of the wrapped layer.
	 * @return the ACAD color
	 */
	@Override
	@NotNull
	public AcColor getAcColor() {
		return wrappedLayer.getAcColor();
	}

	@Override
	public boolean isDefaultLayer() {
		return wrappedLayer.isDefaultLayer();
	}

	@Override
	public boolean isDefPointsLayer() {
		return wrappedLayer.isDefPointsLayer();
	}
}
