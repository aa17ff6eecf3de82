package de.torrino.ac.database;

// Adds a copied layer to the frozen layers of a viewport
class ViewEntityAdder
    implements CopyCallback<LayerRecord>
{
    final Viewport target;

    ViewEntityAdder( Viewport target )
    {
        this.target = target;
    }

    @Override
    public void copied( LayerRecord layer )
    {
        target.frozenLayers.add( layer );
    }
}
