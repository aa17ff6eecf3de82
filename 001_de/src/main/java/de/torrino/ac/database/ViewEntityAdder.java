package de.torrino.ac.database;

// Adds a copied layer to the frozen layers of a viewport
class ViewEntityAdder
    implements ObjectReceiver<LayerRecord>
{
    final Viewport target;

    ViewEntityAdder( Viewport target )
    {
        this.target = target;
    }

    @Override
    public void receive( LayerRecord layer )
    {
        target.frozenLayers.add( layer );
    }
}
