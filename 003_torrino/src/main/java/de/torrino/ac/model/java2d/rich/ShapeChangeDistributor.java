/*
 * Passes one shape change on to every registered listener in insertion order. reduce lets a holder
 * replace the distributor with null, or with its single listener, when fewer than two listeners
 * remain.
 */
package de.torrino.ac.model.java2d.rich;

import de.torrino.annotation.NotNull;

import java.util.LinkedList;
import java.util.List;

class ShapeChangeDistributor implements ShapeChangeListener
{
	private final List<ShapeChangeListener> listeners = new LinkedList<ShapeChangeListener>();

	public ShapeChangeDistributor(ShapeChangeListener initialListener)
	{
		add(initialListener);
	}

	public void add(ShapeChangeListener listener)
	{
		listeners.add(listener);
	}

	public boolean remove(ShapeChangeListener listener)
	{
		return listeners.remove(listener);
	}

	public void shapeChanged(@NotNull RichShape source)
	{
		for (ShapeChangeListener listener : listeners)
		{
			listener.shapeChanged(source);
		}
	}

	public ShapeChangeListener reduce()
	{
		switch (listeners.size())
		{
			case 0:
				return null;
			case 1:
				return listeners.get(0);
			default:
				return this;
		}
	}
}
