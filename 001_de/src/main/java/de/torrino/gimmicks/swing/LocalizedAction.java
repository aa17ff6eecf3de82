/*
 * Builds a state action from a single action key, from which its icons and its label and tooltip
 * resource keys are derived, and refreshes the label and tooltip text whenever a locale is set.
 * The constructor loads the icons. initProperties then stores them, registers a
 * LocalizableListener with I18n and applies the default locale. setLocale turns the stored
 * resource keys into LABEL_TEXT and TOOLTIP_TEXT, which listening toggle buttons pick up through
 * property events. When I18nAction.debugKeys is set, tooltips also show the action key in
 * brackets.
 */
package de.torrino.gimmicks.swing;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.Icon;

import de.torrino.i18n.I18n;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Localizable;
import unnamed.FontSizer;

/**
 * Localized action.
 *
 * @see de.torrino.i18n.Localizable
 */
public abstract class LocalizedAction extends AbstractStateAction implements Localizable
{

    /**
     * Last locale passed to setLocale.
     */
    private Locale locale;

    /**
     * Keys and icons are stored before setLocale runs, because setLocale reads LABEL_RESOURCE_KEY
     * and TOOLTIP_RESOURCE_KEY back from the values map.
     */
    private void initProperties(final String resLabel, final String resTip, final Icon activeIcon, final Icon inactiveIcon, final Icon disabledIcon)
    {
      setProperty("LABEL_RESOURCE_KEY", resLabel);
      setProperty("TOOLTIP_RESOURCE_KEY", resTip);
      setProperty("ACTIVE_ICON", activeIcon);
      setProperty("INACTIVE_ICON", inactiveIcon);
      setProperty("DISABLED_ICON", disabledIcon);
      I18n.addLocaleListener(new LocalizableListener(this));
      setLocale(I18n.getDefaultLocale());
    }


    /**
     * Creates a new <code>LocalizedAction</code>.
     *
     * @param actionKey common action key base for resources like icons, labels
     *                  and tooltip text
     */
    public LocalizedAction(final String actionKey)
    {
      // Unlike the two lookups below, this one is not caught, so its failure aborts construction.
      final Icon activeIcon = FontSizer.loadIcon(I18n.getResourceString(actionKey + "-ICON[ACTION]"));
      Icon disIcon = null;
      // Falls back to the active icon when no separate inactive icon resource exists; the disabled
      // icon then stays null.
      Icon inactiveIcon = activeIcon;
      try
      {
        inactiveIcon = FontSizer.loadIcon(I18n.getResourceString(actionKey + "-ICON-INACT[ACTION]"));
      }
      catch (final MissingResourceException ignored)
      {
      }
      try
      {
        disIcon = FontSizer.loadIcon(I18n.getResourceString(actionKey + "-ICON-DIS[ACTION]"));
      }
      catch (final MissingResourceException ignored)
      {
      }

      // Example: action key "save" yields the resource keys "save-NAME[ACTION]" and
      // "save-TTT[ACTION]".
      initProperties(actionKey + "-NAME[ACTION]", actionKey + "-TTT[ACTION]",
          activeIcon,
          inactiveIcon,
          disIcon
      );
    }

    /** {@inheritDoc} */
    @Override
    public void setLocale(final Locale locale)
    {
      this.locale = locale;
      {
        // Without a label key, LABEL_TEXT is left untouched.
        final Object resourceKey = getValue("LABEL_RESOURCE_KEY");
        if (resourceKey != null)
        {
          setProperty("LABEL_TEXT", I18n.getString(resourceKey.toString(), locale));
        }
      }
      final Object tooltipResourceKey = getValue("TOOLTIP_RESOURCE_KEY");
      if (I18nAction.debugKeys)
      {
        if (tooltipResourceKey == null)
        {
          // Referenziere von der Tooltip-Resourcekey auf
          // den Labelkey, sofern einer definiert wurde
          final Object resourceKey = getValue("LABEL_RESOURCE_KEY");
          if (resourceKey != null)
          {
            // Es gibt einen Labelkey ("PARENT-NAME[ACTION]")
            String parentKey = resourceKey.toString();
            // Example: label key "save-NAME[ACTION]" gives the tooltip "[save]".
            if (parentKey.endsWith("-NAME[ACTION]"))
              parentKey = parentKey.substring(0, parentKey.length() - "-NAME[ACTION]".length());
            setProperty("TOOLTIP_TEXT", String.format("[%s]", parentKey));
          }
        }
        else
        {
          // Generiere "Text [PARENT]"
          final String key = tooltipResourceKey.toString();
          // Example: key "save-TTT[ACTION]" whose text is Save file gives "Save file [save]".
          final String orgText = I18n.getString(key, locale);
          String parentKey = key;
          if (parentKey.endsWith("-TTT[ACTION]"))
            parentKey = parentKey.substring(0, parentKey.length() - "-TTT[ACTION]".length());
          setProperty("TOOLTIP_TEXT", String.format("%s [%s]", orgText, parentKey));
        }
      }
      else if (tooltipResourceKey != null)
        setProperty("TOOLTIP_TEXT", I18n.getString(tooltipResourceKey.toString(), locale));
    }

    /** {@inheritDoc} */
    @Override
    public Locale getLocale()
    {
      return locale;
    }

}
