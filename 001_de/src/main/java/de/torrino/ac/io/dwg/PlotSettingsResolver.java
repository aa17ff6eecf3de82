/*
 * Resolves a handle to PlotSettings and hands the lookup result, without a null check, to the
 * header section's setPlotStyle.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.PlotSettings;

import unnamed.ObjectResolver;

class PlotSettingsResolver implements ObjectResolver
{
  final DwgFormatReader    reader;
  final HeaderSection style;

  PlotSettingsResolver(final DwgFormatReader reader, final HeaderSection style)
  {
    this.reader = reader;
    this.style = style;
  }

    @Override
    public void resolve(final Handle ref)
    {
        final PlotSettings pl = ref.getObject(PlotSettings.class);
        style.setPlotStyle(pl);
    }
}
