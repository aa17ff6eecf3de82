package de.torrino.ac.database;

/**
 * Rebinds a holder's plot style when its handle is remapped.
 */
class PlotStyleUpdater implements HandleRemapListener {

    final PlotStyleHolder holder;

    PlotStyleUpdater(PlotStyleHolder holder)
    {this.holder = holder;}

    @Override
    public void remap(Handle old, Handle replacement)
    {holder.plotStyle = replacement.as(PlotStyle.class);}
}
