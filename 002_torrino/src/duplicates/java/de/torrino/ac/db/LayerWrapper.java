/*
 * Passes every Layer call through to another layer, so an abstract subclass only overrides the
 * calls it wants to change and inherits the rest unchanged.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.beans.PropertyChangeSupport;

/**
 * Layer which forwards all calls to a wrapped layer.
 */
public abstract class LayerWrapper implements Layer {
	/**
	 * Set once in the constructor and read by every forwarding method, so the wrapper holds no
	 * layer state of its own.
	 */
	@NotNull
	private final Layer wrappedLayer;

	protected LayerWrapper(@NotNull Layer wrappedLayer) {
		this.wrappedLayer = wrappedLayer;
	}

	@NotNull
	@Override
	public String getName() {
		return wrappedLayer.getName();
	}

	@NotNull
	@Override
	public String getDisplayName() {
		return wrappedLayer.getDisplayName();
	}

	@NotNull
	@Override
	public Visibility getVisibility() {
		return wrappedLayer.getVisibility();
	}

	@NotNull
	@Override
	public Visibility getInitialVisibility() {
		return wrappedLayer.getInitialVisibility();
	}

	@Override
	public void setVisibility(@NotNull Visibility newVisibility) {
		// Writes through to the wrapped layer, so anyone else holding that layer sees the new
		// visibility too.
		wrappedLayer.setVisibility(newVisibility);
	}

	@Override
	public boolean isReferenced() {
		return wrappedLayer.isReferenced();
	}

	@Nullable
	@Override
	public PropertyChangeSupport getPropertyChangeSupport() {
		return wrappedLayer.getPropertyChangeSupport();
	}

	@NotNull
	@Override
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
