package de.torrino.generics;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Wrapper around a listener that protects it from holding strong references.
 */
public class WeakPropertyChangeListener implements PropertyChangeListener {

	private WeakReference<PropertyChangeListener> listenerRef;

	/**
	 * Creates the listener with the given value.
	 * @param lsnr a real listener to protect.
	 */
	public WeakPropertyChangeListener(final PropertyChangeListener lsnr) {
		// Only a weak reference is kept, so the wrapped listener can be garbage-collected while
		// this wrapper stays registered.
		listenerRef = new WeakReference<PropertyChangeListener>(lsnr);
	}

	/**
	 * {@inheritDoc}
	 */
	public void propertyChange(final PropertyChangeEvent evt) {
		PropertyChangeListener listener = getListener();
		// Once the listener is collected, events are dropped silently.
		if (listener != null) {
			listener.propertyChange(evt);
		}
	}

	private PropertyChangeListener getListener() {
		PropertyChangeListener result = listenerRef != null ? listenerRef.get() : null;
		if (result == null) {
			// The cleared reference is released, and later calls skip get().
			listenerRef = null;
		}
		return result;
	}
}
