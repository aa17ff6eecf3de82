package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;

import unnamed.EnumFlags;

/**
 * When a drawing load reaches Loaded, dispatches the loaded document again with the stored loader,
 * options and session. It does so only if the load has observers and the flags include
 * LoadXRefsRecursively, or it has listeners and the flags include LoadOverlaysRecursively.
 */
class XRefLoadListener implements LoadListener {
    final Document document;
    final EnumFlags flags;
    final DocumentLoader loader;
    final LoadContext options;
    final DocumentSource session;

    XRefLoadListener(
            Document document,
            EnumFlags flags,
            DocumentLoader loader,
            LoadContext options,
            DocumentSource session)
    {
        this.document = document;
        this.flags = flags;
        this.loader = loader;
        this.options = options;
        this.session = session;
    }

    @Override
    public void onStateChanged(DrawingReference load, LoadState oldState, LoadState newState)
    {
        // Any other new state returns at once, so each call dispatches at most once, on a
        // transition into Loaded.
        if (newState != LoadState.Loaded)
            return;

        if ((load.hasObservers() && flags.contains(LoadFlag.LoadXRefsRecursively)) ||
            (load.hasListeners() && flags.contains(LoadFlag.LoadOverlaysRecursively)))
        {
            load.getResult().dispatchWith(loader, options, session);
        }
    }
}
