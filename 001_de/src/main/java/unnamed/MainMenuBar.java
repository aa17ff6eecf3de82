package unnamed;

import java.util.Locale;

import javax.swing.JMenuBar;

/**
 * The menu bar of the main window, using the given locale.
 */
public class MainMenuBar extends JMenuBar
{
    public MainMenuBar(Locale locale)
    {
        super();
        // Set on the bar so that child menus without a locale of their own inherit it through
        // Component.getLocale.
        setLocale(locale);
    }
}
