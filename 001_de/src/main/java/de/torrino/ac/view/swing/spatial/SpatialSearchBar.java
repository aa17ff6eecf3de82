package de.torrino.ac.view.swing.spatial;

import de.torrino.ac.view.standard.spatial.SpatialViewState;
import de.torrino.ac.view.swing.TextSearchBar;

public class SpatialSearchBar extends TextSearchBar {
    /**
     * The target keeps this bar so that it can read the badge size and match colours.
     */
    public SpatialSearchBar(SpatialViewState view) {
        // Registers a SpatialSearchTarget bound to this canvas and the given view state.
        attachHost(new SpatialSearchTarget(this, view));
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
