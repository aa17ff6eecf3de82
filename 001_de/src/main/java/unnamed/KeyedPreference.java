package unnamed;

import de.torrino.generics.WeakPropertyChangeListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.WeakHashMap;

/**
* Basis einer Voreinstellung, die unter einem festen Schl\u00FCssel gespeichert wird und
* ihre \u00C4nderungen an angemeldete {@link PropertyChangeListener}s meldet.
*/
public abstract class KeyedPreference
{
    private final String key;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * The weak wrapper of each weakly added listener, so that it can be removed again.
     */
    private final Map<PropertyChangeListener, PropertyChangeListener> weakListeners =
        new WeakHashMap<PropertyChangeListener, PropertyChangeListener>();

    protected KeyedPreference(String key)
    {
        this.key = key;
    }

    /**
    * Der Schl\u00FCssel, unter dem die Voreinstellung gespeichert wird.
    */
    public String getKey()
    {
        return key;
    }

    /**
     * This is a strong registration that keeps the listener alive as long as this preference. It
     * is not tracked in weakListeners.
     */
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Registers the listener through a weak reference, so this preference does not keep it alive.
     */
    public synchronized void addWeakListener(PropertyChangeListener l)
    {
        // Adding the same listener twice registers only one wrapper, so the listener is notified
        // once per change.
        if (!weakListeners.containsKey(l))
        {
            PropertyChangeListener wrapper = new WeakPropertyChangeListener(l);
            weakListeners.put(l, wrapper);
            changeSupport.addPropertyChangeListener(wrapper);
        }
    }

    public synchronized void removeWeakListener(PropertyChangeListener l)
    {
        // Removing a listener that was never added weakly does nothing.
        PropertyChangeListener wrapper = weakListeners.remove(l);
        if (wrapper != null)
        {
            changeSupport.removePropertyChangeListener(wrapper);
        }
    }

    /**
     * Tells all listeners about a change. Equal non-null old and new values fire nothing.
     */
    protected void firePropertyChange(String property, Object oldValue, Object newValue)
    {
        changeSupport.firePropertyChange(property, oldValue, newValue);
    }
}
