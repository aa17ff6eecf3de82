package unnamed;

import java.beans.PropertyChangeListener;

/**
* Eine allgemeine Datenquelle, an die man {@link PropertyChangeListener}s anmelden kann.
*/
public interface PropertyChangeSource
{
    /**
     * Registers a listener that is told about property changes of this source.
     */
    public void addPropertyChangeListener(PropertyChangeListener aListener);
}
