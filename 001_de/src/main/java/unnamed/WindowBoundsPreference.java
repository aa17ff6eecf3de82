package unnamed;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.Preferences;

/**
* Die Position eines Dokumenfensters
*/
public class WindowBoundsPreference extends KeyedPreference implements StoredPreference
{
    private Rectangle bounds;

    /**
    * Konstruktor, ohne Fensterposition
    */
    public WindowBoundsPreference(String key)
    {
        super(key);
    }


    @Override
    public void load(Preferences p)
    {
        String ui = getKey();
        // Width and height default to 0, so bounds count as stored only when both are positive.
        // Otherwise the bounds are cleared.
        int w = p.getInt(ui + "-WIDTH", 0);
        int h = p.getInt(ui + "-HEIGHT", 0);

        if (w > 0 && h > 0)
        {
            // The position is read only after the size check. Zero is accepted as a position.
            int x = p.getInt(ui + "-X", 0);
            int y = p.getInt(ui + "-Y", 0);

            setBounds(new Rectangle(x, y, w, h));
        }
        else
        {
            setBounds((Rectangle)null);
        }
    }

    @Override
    public void save(Preferences p)
    {
        String ui = getKey();

        // All four keys are removed together, so a later load finds no size and clears the bounds.
        if (null == bounds)
        {
            p.remove(ui + "-X");
            p.remove(ui + "-Y");
            p.remove(ui + "-WIDTH");
            p.remove(ui + "-HEIGHT");
        }
        else
        {
            p.putInt(ui + "-X", bounds.x);
            p.putInt(ui + "-Y", bounds.y);
            p.putInt(ui + "-WIDTH", bounds.width);
            p.putInt(ui + "-HEIGHT", bounds.height);
        }
    }

    /**
    * Der aktuellen Fenstergröße zuweisen
    *
    * @param window Fenster, dessen Größe angepasst wird.
    * @return <code>true</code>, falls eine Größe gesetzt ist.
    */
    public boolean applyBounds(Window window)
    {
        boolean exists = (null != bounds);

        if (exists)
        {
            window.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        return exists;
    }

    /**
    * Die Ausmaße eines Dokumentenfensters übernehmen und speichern.
    *
    * @param p  Speicherablageort
    * @param aWindow Dokumentenfenster
    */
    public void saveWindowBounds(Preferences p, Window aWindow)
    {
        // Unlike captureBounds, this assigns the field directly without firing a change event,
        // then writes to the store at once.
        bounds = aWindow.getBounds();

        save(p);
    }

    /**
    * Setze eine neue Fensterposition
    *
    * @param r Die neue Fensterposition
    */
    public void setBounds(Rectangle r)
    {
        if (null == r)
        {
            if (null != this.bounds)
            {
                Rectangle old = this.bounds;

                this.bounds = null;

                firePropertyChange(getKey(), old, r);
            }
        }
        else if (!r.equals(this.bounds))
        {
            Rectangle old = this.bounds;

            // A copy is stored, so later changes to the caller's rectangle do not alter this
            // preference. The event still carries the caller's object.
            this.bounds = new Rectangle(r);

            firePropertyChange(getKey(), old, r);
        }
    }

    /**
    * Fensterposition aus einem Fenster herausziehen.
    *
    * @param w Das Fenster
    */
    public void captureBounds(Window w)
    {
        setBounds(w.getBounds());
    }
}
