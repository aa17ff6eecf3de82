/*
 * Tracks how handles from a source map to their clones in a target drawing while cloning, and
 * defers work that depends on clones not yet made. registerClone records a mapping and fires any
 * listeners waiting on that original. addCloneListener either clones at once, answers from the
 * map, or queues the listener together with a creation mode. createMissingClones keeps cloning the
 * first queued handle whose mode is not DontCreate until none is left, then runs the
 * finished-cloning listeners, and close() calls it so that pending work completes.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DefaultCloneContext implements CloneContext {
  @NotNull
  private final Drawing targetDrawing;
  /**
   * Set only when a resolver is passed to the constructor. When it is null, close() leaves the
   * drawing's resolver untouched.
   */
  private final NameClashResolver oldNameClashResolver;
  /**
   * Maps each original handle to the handle of its clone. A later registerClone for the same
   * original replaces the entry.
   */
  private final Map<AcHandle, AcHandle> registeredClones = new HashMap<AcHandle, AcHandle>();
  /**
   * Holds pending listeners keyed by original handle, each entry with the latest creation mode
   * other than DontCreate. Because it is a TreeMap, getFirstRequiredHandle scans keys in the
   * natural order of AcHandle.
   */
  private final Map<AcHandle, OrderedPair<CloneCreation, Collection<CloneListener>>> cloneListeners
    = new TreeMap<AcHandle, OrderedPair<CloneCreation, Collection<CloneListener>>>();
  /**
   * Kept in insertion order, and callFinishedCloning runs the listeners in that order.
   */
  private final List<OrderedPair<AcHandle, FinishedCloningListener>> finishedCloningListeners
    = new LinkedList<OrderedPair<AcHandle, FinishedCloningListener>>();

  public DefaultCloneContext(@NotNull Drawing targetDrawing) {
    this(targetDrawing, null);
  }

  public DefaultCloneContext(@NotNull Drawing targetDrawing, @Nullable NameClashResolver oldNameClashResolver) {
    this.targetDrawing = targetDrawing;
    // When a resolver is given, it is installed on the target drawing at once and kept for
    // close().
    if (oldNameClashResolver != null) {
      this.oldNameClashResolver = oldNameClashResolver;
      targetDrawing.setNameClashResolver(oldNameClashResolver);
    } else {
      this.oldNameClashResolver = null;
    }
  }

  @Override
  @NotNull
  public Drawing getTargetDrawing() {
    return targetDrawing;
  }
  @Override
  @Nullable
  public AcHandle getRegisteredCloneHandle(@NotNull AcHandle original) {
    return registeredClones.get(original);
  }
  @Override
  @SuppressWarnings({"unchecked"})
  @Nullable
  public <T extends AcHandledObject<?>> T getRegisteredClone(@NotNull T original) {
    // Returns null when no clone is registered for the original's handle. The cast to T is
    // unchecked, so a clone of another type fails only where the caller uses it.
    final AcHandle handle = registeredClones.get(original.getHandle());
    if (handle != null) {
      return (T) handle.getObject();
    }
    return null;
  }

  @Override
  public void registerClone(@NotNull AcHandle original, @NotNull AcHandle clone) {
    if (registeredClones.containsKey(original)) {
      // original already has a registered clone: create pending clones before overwriting it
      createMissingClones();
    }
    registeredClones.put(original, clone);
    // Removing the entry makes these listeners fire only once and stops createMissingClones from
    // picking this handle again.
    final OrderedPair<CloneCreation, Collection<CloneListener>> listeners = cloneListeners.remove(original);
    if (listeners != null) {
      for (CloneListener listener : listeners.second) {
        listener.createdClone(original, clone);
      }
    }
  }

  @Override
  @NotNull
  public AcBlock cloneBlock(@NotNull AcBlock block) {
    return block.getDeepClone(this);
  }

  @Override
  public void addCloneListener(@NotNull AcHandle sourceHandle, @NotNull CloneCreation creationMode, @NotNull CloneListener listener) {
    // SeparateCreate always makes a fresh deep clone for this one listener, bypassing both the
    // registry and the queue.
    if (creationMode == CloneCreation.SeparateCreate) {
      listener.createdClone(sourceHandle, sourceHandle.getObject().createDeepClone(this).getHandle());
      return;
    }
    AcHandle targetHandle = registeredClones.get(sourceHandle);
    if (targetHandle != null) {
      listener.createdClone(sourceHandle, targetHandle);
      return;
    }
    // For example, a first request with DontCreate queues the listener without forcing a clone. A
    // later request with another mode upgrades the entry, but a later DontCreate never downgrades
    // it.
    OrderedPair<CloneCreation, Collection<CloneListener>> mapValue = cloneListeners.get(sourceHandle);
    if (mapValue == null) {
      mapValue = OrderedPair.create(creationMode, (Collection<CloneListener>) new LinkedList<CloneListener>());
      cloneListeners.put(sourceHandle, mapValue);
    } else if (creationMode != CloneCreation.DontCreate) {
      mapValue.first = creationMode;
    }
    mapValue.second.add(listener);
  }

  @Override
  public void addFinishedCloningListener(@NotNull AcHandle sourceHandle, @NotNull FinishedCloningListener listener) {
    finishedCloningListeners.add(OrderedPair.create(sourceHandle, listener));
  }

  @Override
  public void createMissingClones() {
    final Set<AcHandle> clonedHandles = new HashSet<AcHandle>();
    // The map is queried again on each pass because it can change while a clone is being created.
    for(AcHandle sourceHandle = getFirstRequiredHandle(cloneListeners); sourceHandle != null; sourceHandle = getFirstRequiredHandle(cloneListeners)) {
      // Seeing the same handle twice means cloning it left its entry required, and without this
      // check the loop would never end.
      if (clonedHandles.contains(sourceHandle)) {
        throw new RuntimeException(String.format("Implementation error: sanity check is failing for handle %s!", sourceHandle));
      }
      clonedHandles.add(sourceHandle);
      sourceHandle.getObject().createAndRegisterDeepClone(this, targetDrawing);
    }
    // Finished-cloning listeners run only once no required handle is left.
    callFinishedCloning();
  }

  private void callFinishedCloning() {
    // Copies the list and clears it first, so listeners added during the callbacks wait for the
    // next run instead of changing the list being iterated.
    final List<OrderedPair<AcHandle, FinishedCloningListener>> listeners
      = new ArrayList<OrderedPair<AcHandle, FinishedCloningListener>>(finishedCloningListeners);
    finishedCloningListeners.clear();
    for (OrderedPair<AcHandle, FinishedCloningListener> listenerPair : listeners) {
      final AcHandle clonedHandle = getRegisteredCloneHandle(listenerPair.first);
      // Every source handle must have a registered clone by now; otherwise this throws.
      if (clonedHandle == null) {
        throw new RuntimeException(String.format("Trying to call finishCloning() for uncloned handle %s", listenerPair.first));
      }
      listenerPair.second.finishedCloning(listenerPair.first, clonedHandle, this);
    }
  }

  /**
   * Returns null once every remaining entry is DontCreate, which ends the loop and leaves those
   * entries queued.
   */
  private static AcHandle getFirstRequiredHandle(Map<AcHandle, OrderedPair<CloneCreation, Collection<CloneListener>>> listeners) {
    for (Map.Entry<AcHandle, OrderedPair<CloneCreation, Collection<CloneListener>>> entry : listeners.entrySet()) {
      if (entry.getValue().first != CloneCreation.DontCreate) {
        return entry.getKey();
      }
    }
    return null;
  }

  @Override
  public boolean isTryingToKeepHandleValues() {
    // This context always reports false.
    return false;
  }

  @Override
  public void close() {
    // Clones everything still required before the resolver is installed again.
    createMissingClones();
    if (oldNameClashResolver != null) {
      targetDrawing.setNameClashResolver(oldNameClashResolver);
    }
  }
}
