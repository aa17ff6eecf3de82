/*
 * Groups three settings for an HTTP proxy (whether it is used, its host and its port) and mirrors
 * them into the JVM system properties proxySet, http.proxyHost and http.proxyPort. At construction
 * it seeds the settings from those properties when proxySet is true. It then listens to all three
 * settings, so any later change rewrites or clears the properties. The three settings are added as
 * children of this tabbed group.
 */
package de.torrino.util.settings.swing;

import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

public class ProxySettings extends TabbedSettings implements PropertyChangeListener
{
	// -------------------------------------------------------------------------
	//
	//		Zustandsvariable
	//
	// -------------------------------------------------------------------------

	private final BooleanSetting	usedSetting;
	private final DefaultStringSetting hostSetting;
	private final IntSetting	portSetting;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

	/**
	 * Erzeugt eine ProxySettings-Gruppe
	 * @param key
	 * @param prefKey
	 */
	public ProxySettings(String key, String prefKey)
	{
	    super(prefKey, false);
	    // Child keys and preference keys are built from the given ones with -USED, -HOST and -PORT
	    // suffixes; for example, key PROXY gives PROXY-HOST.
	    usedSetting = new BooleanSetting(key+"-USED", prefKey+"-USED", false);
	    hostSetting = new DefaultStringSetting(key+"-HOST", prefKey+"-HOST");
	    // The port defaults to 80 and is bounded to the range 1 through 65535.
	    portSetting = new IntSetting(key+"-PORT", prefKey+"-PORT", 80, 1, 65535);
	    String proxySetProperty = null;
	    String hostProperty = null;
	    String portProperty = null;
	    try
	    {
			// Reading system properties may throw SecurityException under a security manager.
			proxySetProperty = System.getProperty("proxySet");
			hostProperty = System.getProperty("http.proxyHost");
			portProperty = System.getProperty("http.proxyPort");
	    }
	    catch(SecurityException ex)
	    {
	    	Debug.c(ex);
	    	// With proxySet null, seeding is skipped and the defaults stay.
	    	proxySetProperty = null;
	    }
	    // Boolean.valueOf is true only for "true", ignoring case, so a value such as "yes" leaves
	    // the defaults.
	    if (proxySetProperty != null && Boolean.valueOf(proxySetProperty))
	    {
	        usedSetting.setValue(true);
	        hostSetting.setValue(hostProperty);
	        if (portProperty != null)
	        {
				// A port property that is not a number throws NumberFormatException out of the
				// constructor.
				portSetting.setIntValue(Integer.parseInt(portProperty));
	        }
	    }

	    // Listeners are added after seeding, so seeding does not write the properties back.
	    usedSetting.addPropertyChangeListener(this);
	    hostSetting.addPropertyChangeListener(this);
	    portSetting.addPropertyChangeListener(this);

		addChild(usedSetting);
		addChild(hostSetting);
		addChild(portSetting);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
        // Every event, whichever setting sent it, rewrites all three properties from the current
        // values.
        if (usedSetting.getValue().booleanValue())
	    {
	        System.setProperty("proxySet", "true");
	        String host = hostSetting.getValue2();
	        // A null host is written as an empty string, because System.setProperty rejects null
	        // values.
	        System.setProperty("http.proxyHost", host != null ? host : "");
	        System.setProperty("http.proxyPort", Integer.toString(portSetting.getValue().intValue()));
	    }
	    else
	    {
	        // Removing keys from the live Properties object and setting it back drops all three
	        // properties.
	        Properties properties = System.getProperties();
	        properties.remove("http.proxyHost");
	        properties.remove("http.proxyPort");
	        properties.remove("proxySet");
	        System.setProperties(properties);
	    }
	}
}
