/*
 * Records which handle in the target drawing clones each original handle, and lets callers wait
 * for clones that don't exist yet. registerClone stores a pair and at once fires, then drops, the
 * listeners waiting on that source. addCloneListener calls back at once if the clone exists and
 * queues the listener otherwise. createMissingClones, also run by close, deep-clones every source
 * still awaited until none is left. It then calls the finished-cloning listeners in the order they
 * were added.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LazyCloneContext implements CloneContext {
	@NotNull
	private final Drawing targetDrawing;
	
	/**
	 * Maps source handle to clone handle; registering the same source again overwrites the earlier
	 * clone.
	 */
	private final Map<AcHandle, AcHandle> cloneMap = new HashMap<AcHandle, AcHandle>();
	private final Map<AcHandle, Collection<CloneListener>> cloneListeners = new HashMap<AcHandle, Collection<CloneListener>>();
	private final List<OrderedPair<AcHandle, FinishedCloningListener>> finishedCloningListeners = new LinkedList<OrderedPair<AcHandle, FinishedCloningListener>>();

	public LazyCloneContext(@NotNull Drawing targetDrawing) {
		this.targetDrawing = targetDrawing;
	}

	@Override
	@NotNull
	public Drawing getTargetDrawing() {
		return targetDrawing;
	}

	@Override
	@Nullable
	public AcHandle getRegisteredCloneHandle(@NotNull AcHandle handle) {
		return cloneMap.get(handle);
	}

	@Nullable
	@Override
	public <T extends AcHandledObject<?>> T getRegisteredClone(@NotNull T original) {
		AcHandle cloneHandle = getRegisteredCloneHandle(original.getHandle());
		// The cast through getClass gives the clone back with the same static type as the
		// original.
		@SuppressWarnings("unchecked") final Class<T> type = (Class<T>) original.getClass();
		return cloneHandle != null ? cloneHandle.getObjectAs(type) : null;
	}

	@Override
	public void registerClone(@NotNull AcHandle src, @NotNull AcHandle clone) {
		cloneMap.put(src, clone);
		// Removing the entry means each waiting listener fires only once, and it marks the source
		// as no longer awaited for createMissingClones.
		Collection<CloneListener> listeners = cloneListeners.remove(src);
		if (listeners != null) {
			for (CloneListener cloneListener : listeners) {
				cloneListener.createdClone(src, clone);
			}
		}
	}

	@NotNull
	@Override
	public AcBlock cloneBlock(@NotNull AcBlock block) {
		AcBlock registeredClone = getRegisteredClone(block);
		if (registeredClone == null) {
			registeredClone = block.createDeepClone(this);
		}
		return registeredClone;
	}

	@Override
	public void addCloneListener(@NotNull AcHandle handle, @NotNull CloneCreation requiredState, @NotNull CloneListener cloneListener) {
		AcHandle registeredCloneHandle = getRegisteredCloneHandle(handle);
		if (registeredCloneHandle != null) {
			cloneListener.createdClone(handle, registeredCloneHandle);
		} else {
			Collection<CloneListener> listeners = cloneListeners.get(handle);
			if (listeners == null) {
				listeners = new LinkedList<CloneListener>();
				cloneListeners.put(handle, listeners);
			}
			listeners.add(cloneListener);
		}
	}

	@Override
	public void addFinishedCloningListener(@NotNull AcHandle handle, @NotNull FinishedCloningListener cloningListener) {
		finishedCloningListeners.add(OrderedPair.create(handle, cloningListener));
	}

	@Override
	public void createMissingClones() {
		Set<AcHandle> createdClones = new HashSet<AcHandle>();
		while (!cloneListeners.isEmpty()) {
			// Any remaining key is taken. The loop ends only because cloning a key registers it,
			// which removes the key's entry. If a key comes round again, the set stops the loop
			// with an exception instead of looping forever.
			AcHandle key = cloneListeners.keySet().iterator().next();
			if (createdClones.contains(key)) {
				throw new AcInternalException(String.format("Sanity check failed for creation of missing clone %s (%s)!", key, key.getObject()));
			}
			createdClones.add(key);
			key.getObject().createAndRegisterDeepClone(this);
		}
		// Runs only after every awaited clone exists; a handle that was never cloned throws here.
		for (OrderedPair<AcHandle, FinishedCloningListener> listener : finishedCloningListeners) {
			AcHandle clone = cloneMap.get(listener.first);
			if (clone == null) {
				throw new AcInternalException(String.format("Internal Cloning Failure! No clone for handle %s!", listener.first));
			}
			listener.second.finishedCloning(listener.first, clone, this);
		}
	}

	@Override
	public void close() {
		createMissingClones();
	}

	@Override
	public boolean isTryingToKeepHandleValues() {
		return true;
	}
}
