/*
 * Supplies Brazilian Portuguese values for four keys. Any other key falls back through the parent
 * bundles to the English base.
 */
package de.torrino.ac.view.swing;

import java.util.ListResourceBundle;

public class SwingBasicResourceBundle_pt_BR extends ListResourceBundle
	{
	static final Object[][] contents =
		{
		{ "lbLayers-NAME[ACTION]", "Camadas:" },

		{ "lbInvert-NAME[ACTION]", "Inverter" },
		{ "lbSelectAll-NAME[ACTION]", "Todos" },

		{ "headWarning", "ADVERTÊNCIA: " },
        };

    @Override
    public Object[][] getContents() { return contents; }
	}
