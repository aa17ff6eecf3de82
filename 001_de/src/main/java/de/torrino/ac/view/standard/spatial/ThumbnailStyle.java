package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import java.awt.Color;

import unnamed.BlockScope;

/**
 * Drawing style for thumbnails which treats every layer
 * as on and thawed.
 * <p/>
 *
 */
class ThumbnailStyle extends BlockScope
{
    final ViewThumbnail renderer;

    ThumbnailStyle(ViewThumbnail viewThumbnail, Color bg)
    {
        super(bg);
        this.renderer = viewThumbnail;
    }

    @Override
    public LayerVisibility resolve(Flag ignoredFlag)
    {
        // Ignores the flag, so layers that are off or frozen still appear in thumbnails.
        return LayerVisibility.OnThawed;
    }
}
