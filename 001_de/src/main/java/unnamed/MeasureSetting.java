/*
 * Keeps one optional Measure under the preference key. load parses it, save writes it or removes
 * it, and setValue notifies listeners only when the value really changes.
 */
package unnamed;

import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Measure;
import de.torrino.util.measure.MeasureParseException;

import java.util.Locale;
import java.util.prefs.Preferences;

/**
* Die Klassen für Messvoreinstellungen.
*/
public class MeasureSetting extends KeyedPreference implements MeasurePreference
{
    private Measure measure;

    public MeasureSetting(String key)
    {
        super(key);
    }

    @Override
    public void load(Preferences p)
    {
        // load sets the field directly, so unlike setValue it fires no property change.
        String s = p.get(getKey(), null);

        if (null == s)
        {
            measure = null;
        }
        else
        {
            try
            {
                // Using Locale.US for both parse and format keeps the stored text the same under
                // any default locale, so a saved value reads back unchanged.
                measure = Measure.parse(s, Locale.US);
            }
            catch (MeasureParseException e)
            {
                // Text that cannot be parsed is logged and treated as if no value were stored.
                Debug.d(e);
                measure = null;
            }
        }
    }

    @Override
    public void save(Preferences p)
    {
        if (null == measure)
        {
            // Removing the key makes a later load yield null again.
            p.remove(getKey());
        }
        else
        {
            p.put(getKey(), measure.format(Locale.US));
        }
    }

    @Override
    public Measure getValue()
    {
        return measure;
    }

    /**
    * Setze eine neue Messeinstellung
    *
    * @param m Die neue Messeinstellung
    */
    @Override
    public void setValue(Measure m)
    {
        // Setting null when the value is already null, or setting an equal measure, fires no
        // event.
        if (null == m)
        {
            if (null != measure)
            {
                Measure old = measure;

                measure = null;

                firePropertyChange(getKey(), old, null);
            }
        }
        else if (!m.equals(measure))
        {
            Measure old = measure;

            measure = m;

            firePropertyChange(getKey(), old, m);
        }
    }
}
