package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.util.prefs.Preferences;

/**
* Die gespeicherte Gr\u00F6\u00DFe eines Fensters oder Dialogs.
*/
public class SizePreference extends KeyedPreference implements StoredPreference
{
    private Dimension size;

    public SizePreference(String key)
    {
        super(key);
    }

    @Override
    public void load(Preferences p)
    {
        // The key prefixes both entries. For example key main gives main-WIDTH and main-HEIGHT.
        String ui = getKey();
        // Only a positive width and height count as a stored size.
        int w = p.getInt(ui + "-WIDTH", 0);
        int h = p.getInt(ui + "-HEIGHT", 0);

        // setSize fires a change only when the loaded size differs from the current one.
        setSize(w > 0 && h > 0 ? new Dimension(w, h) : null);
    }

    @Override
    public void save(Preferences p)
    {
        String ui = getKey();

        // No size removes both entries, so a later load gives null.
        if (null == size)
        {
            p.remove(ui + "-WIDTH");
            p.remove(ui + "-HEIGHT");
        }
        else
        {
            p.putInt(ui + "-WIDTH", size.width);
            p.putInt(ui + "-HEIGHT", size.height);
        }
    }

    /**
    * Die gespeicherte Gr\u00F6\u00DFe einer Komponente zuweisen.
    *
    * @param c Komponente, deren Gr\u00F6\u00DFe angepasst wird.
    * @return <code>true</code>, falls eine Gr\u00F6\u00DFe gespeichert ist.
    */
    public boolean restoreSize(Component c)
    {
        boolean exists = (null != size);

        if (exists)
        {
            c.setSize(size.width, size.height);
        }

        return exists;
    }

    /**
    * Die aktuelle Gr\u00F6\u00DFe einer Komponente \u00FCbernehmen.
    *
    * @param c Komponente
    */
    public void saveSize(Component c)
    {
        setSize(c.getSize());
    }

    /**
    * Setze eine neue Gr\u00F6\u00DFe.
    *
    * @param d Die neue Gr\u00F6\u00DFe, oder <code>null</code>
    */
    public void setSize(Dimension d)
    {
        // Fires only on a real change. null after null, or an equal size, leaves everything
        // untouched.
        if (d == null ? size != null : !d.equals(size))
        {
            Dimension old = size;

            // A copy is kept, so later changes to the caller's object do not alter the preference.
            size = d == null ? null : new Dimension(d);

            // The event carries the caller's object as the new value, not the stored copy.
            firePropertyChange(getKey(), old, d);
        }
    }
}
