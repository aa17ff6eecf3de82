/*
 * Keeps an action's settings, including its active and enabled flags, in a string-keyed map and
 * reports stored changes to property-change listeners. Activation and enabling first consult an
 * optional StateManager, which may refuse them. Once a flag changes, the fired event lets the
 * manager and any toolbar buttons react. The constructor seeds both flags, so isActive and
 * isEnabled can unbox without a null check. Subclasses store other values through setProperty,
 * which refuses the two flag keys.
 */
package de.torrino.gimmicks.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Abstract implementation of a {@link State}.
 *
 * @see State
 */
public abstract class AbstractStateAction implements State
{
    /**
     * Delivers events for keys stored in values; listeners may register for all keys or for a
     * single key.
     */
    protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Backing store for getValue; after construction ACTIVATION and ENABLE hold Boolean values.
     */
    protected final Map<String, Object> values = new HashMap<String, Object>();
    /**
     * Null until a manager registers this state; while null, activation and enabling are never
     * vetoed.
     */
    protected StateManager stateManager;

    /**
     * Create a new <code>AbstractStateAction</code> for this state.
     */
    public AbstractStateAction()
    {
      // Seeds the flags as inactive and enabled, so the Boolean casts in isActive and isEnabled
      // always find a value.
      putAndFire("ACTIVATION", Boolean.FALSE);
      putAndFire("ENABLE", Boolean.TRUE);
    }

    /** {@inheritDoc} */
    @Override
    public void setStateManager(final StateManager stateManager)
    {
      this.stateManager = stateManager;
    }

    /** {@inheritDoc} */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
      changeSupport.addPropertyChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addKeyedPropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
    {
      changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
      changeSupport.removePropertyChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public boolean activate()
    {
      // An already active state returns true without firing again. Otherwise a manager, if
      // present, must report this state as enabled: a disabled state returns false with nothing
      // changed, and isEnabledState throws if the manager does not list this state.
      if (!isActive())
      {
        if (stateManager != null)
        {
          if (!stateManager.isEnabledState(this)) return false;
        }
        // The ACTIVATION event lets a listening StateManager make this the active state and
        // deactivate the previous one.
        putAndFire("ACTIVATION", Boolean.TRUE);
      }
      return true;
    }

    /**
     * Activates this state.
     *
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event)
    {
      activate();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isActive()
    {
      return ((Boolean) values.get("ACTIVATION")).booleanValue();
    }

    /** {@inheritDoc} */
    @Override
    public void deactivate()
    {
      // Fires only on a real change, so deactivating an inactive state sends no event.
      if (isActive()) putAndFire("ACTIVATION", Boolean.FALSE);
    }

    /** {@inheritDoc} */
    public boolean isExclusive()
    {
      return false;
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(final boolean b)
    {
      // The no-change check comes before the manager's veto; with a manager present, disabling is
      // allowed only while some other registered state is enabled.
      if (isEnabled() != b && (stateManager == null || stateManager.canSetEnabled(this, b)))
        putAndFire("ENABLE", b ? Boolean.TRUE : Boolean.FALSE);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEnabled()
    {
      return ((Boolean) values.get("ENABLE")).booleanValue();
    }

    /** {@inheritDoc} */
    @Override
    public Object getValue(final String key)
    {
      return values.get(key);
    }

    /**
     * Sets the <code>Value</code> associated with the specified key
     * and sends a <code>PropertyChange</code> event to all listeners.
     *
     * @param key   the <code>String</code> that identifies the stored object
     * @param value the object to store using this key
     * @see javax.swing.Action#getValue
     */
    @Override
    public void putValue(final String key, final Object value)
    {
      // Fires whenever the stored reference differs, even for an equal but distinct object;
      // storing the very same reference is silent.
      final Object oldValue = getValue(key);
      // Unlike setProperty, no key is rejected here.
      if (oldValue != value || oldValue != null && !oldValue.equals(value))
      {
        values.put(key, value);
        changeSupport.firePropertyChange(key, oldValue, value);
      }
    }

    /**
     * Stores a non-flag value and fires only when it is not equal to the old one; for example,
     * storing the string "a" over an equal "a" fires nothing. Throws for ACTIVATION and ENABLE, so
     * subclasses must change those through activate, deactivate and setEnabled.
     */
    protected void setProperty(final String key, final Object value)
    {
      final Object oldValue = getValue(key);
      if ("ACTIVATION".equals(key) || "ENABLE".equals(key))
      {
        throw new RuntimeException("Don't set property " + key + " via setProperty(). Use dedicated method instead.");
      }
      if (oldValue != value && (value == null || oldValue == null || !value.equals(oldValue)))
      {
        values.put(key, value);
        changeSupport.firePropertyChange(key, oldValue, value);
      }
    }

    /**
     * Stores and fires with no equality check of its own; PropertyChangeSupport still drops events
     * whose old and new values are equal and non-null.
     */
    private void putAndFire(final String key, final Object value)
    {
      final Object oldValue = getValue(key);
      values.put(key, value);
      changeSupport.firePropertyChange(key, oldValue, value);
    }

    /** {@inheritDoc} */
    public void showPopup(final Component comp, final int x, final int y)
    {
    }

    /** {@inheritDoc} */
    public JComponent[] createToolBarComponents(final JToolBar toolBar)
    {
      // Each call builds a new StateToggleButton bound to this state, so one state may drive
      // several buttons.
      final StateToggleButton button = new StateToggleButton(this);
      toolBar.add(button);
      return new JComponent[]{button};
    }

    /** {@inheritDoc} */
    public JComponent[] createToolBarComponents(final JToolBar toolBar, final int position)
    {
      final StateToggleButton button = new StateToggleButton(this);
      // Uses Container.add with null constraints to insert at the given index.
      toolBar.add(button, null, position);
      return new JComponent[]{button};
    }

    /** {@inheritDoc} */
    public void reset()
    {
    }

}
