/*
 * Coordinates registered states by listening to each state's ACTIVATION and ENABLE events. When a
 * state fires activation, setActiveState deactivates the previous one. While no registered state
 * is exclusive, the first added state is activated, and disabling the active state moves
 * activation to another enabled state. States call back into isEnabledState and canSetEnabled
 * before activating or disabling themselves.
 */
package de.torrino.gimmicks.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A manager for a set of {@link State}s.
 * Only one state may be active at a time or no state.
 * A state must be registered with a StateManager.
 */
public class StateManager implements PropertyChangeListener
{
    private final List<State> states    = new LinkedList<State>();
    private       State       activeState;
    private       boolean     hasExclusiveState = false;
    private boolean ignoringChanges;

    public void addState(final State state)
    {
      // The manager is registered and the state listed before activate below, because activate
      // calls isEnabledState, which throws for unlisted states.
      state.setStateManager(this);
      states.add(state);
      state.addPropertyChangeListener(this);
      // Example: adding non-exclusive A and then B to an empty manager activates A; B becomes
      // active only if it already was, which deactivates A.
      if (state.isExclusive() || activeState != null)
      {
        if (state.isActive()) setActiveState(state);
      }
      else
      {
        state.activate();
        activeState = state;
      }
      // Once any exclusive state has been added, null becomes a valid active state and disabling
      // no longer forces another state active.
      hasExclusiveState |= state.isExclusive();
    }

    /**
     * Sets the active state.
     *
     * @param state the active state.
     */
    void setActiveState(final State state)
    {
      if (activeState != state)
      {
        // Null passes this check only after an exclusive state has been added; an unregistered
        // non-null state always throws.
        if (!states.contains(state) && (state != null || !hasExclusiveState))
        {
          throw new RuntimeException("Trying to activate unregistered state");
        }
        // Deactivating the old state re-enters propertyChange; with an exclusive state present,
        // that nested call briefly sets activeState to null before the next line overwrites it.
        if (activeState != null) activeState.deactivate();
        activeState = state;
      }
    }

  public List<State> getStates()
  {
    return Collections.unmodifiableList(states);
  }

  public State getActiveState()
  {
    return activeState;
  }

  boolean isEnabledState(final AbstractStateAction action)
  {
    if (states.contains(action)) return action.isEnabled();
    else throw new RuntimeException("Trying to access unregistered state");
  }

  boolean canSetEnabled(final AbstractStateAction action, final boolean newEnabled)
  {
    // Enabling is always allowed; disabling needs some other enabled state, so the last enabled
    // state cannot be disabled.
    return (newEnabled || findOtherEnabledState(action) != null);
  }

  protected State findOtherEnabledState(final AbstractStateAction actionException)
  {
    for (State s : states)
    {
      if (s != actionException && s.isEnabled()) return s;
    }
    return null;
  }

  @Override
  public void propertyChange(final PropertyChangeEvent propertyChangeEvent)
  {
    if (ignoringChanges) return;
    final AbstractStateAction action = (AbstractStateAction) propertyChangeEvent.getSource();
    if ("ACTIVATION".equals(propertyChangeEvent.getPropertyName()))
    {
      final Boolean newVal = (Boolean) propertyChangeEvent.getNewValue();
      if (newVal)
      {
          setActiveState(action);
      }
      else
      {
        if (hasExclusiveState && action == activeState) setActiveState(null);
      }
    }
    else if ("ENABLE".equals(propertyChangeEvent.getPropertyName()))
    {
      final boolean newEnabled = (Boolean) propertyChangeEvent.getNewValue();
      // Activation moves elsewhere only when the active state is disabled and no exclusive state
      // is registered; the first other enabled state in registration order becomes active.
      if (newEnabled || activeState != action || hasExclusiveState) return;
      findOtherEnabledState(action).activate(); // may throw NPE, but should not occur.
    }
  }

}
