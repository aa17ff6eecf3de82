/*
 * Abstract handle to a referenced drawing. Package-private hooks start loading with a loader,
 * default context and source, apply proxy events, and take or release a load lock. Public getters
 * expose the name, paths, document, state, error, future and result, and listeners can be
 * registered.
 */
package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;

import java.util.concurrent.Future;

/**
 * Named reference to a drawing together with its current {@link LoadState}.
 */
public abstract class DrawingReference {
	abstract void start(DocumentLoader parameters, LoadContext defaultContext, DocumentSource defaultSource);

	abstract void applyEvent(ProxyDrawingReference event);

	abstract void releaseLoadLock(boolean on);

	abstract void acquireLoadLock(boolean on);

	public abstract String getName();

	public abstract String getPath();

	public abstract String getRealPath();

	public abstract Document getDocument();

	public abstract LoadState getState();

	public abstract Throwable getError();

	public abstract Future<Document> getFuture();

	public abstract Document getResult();

	public abstract boolean hasListeners();

	public abstract boolean hasObservers();

	public abstract boolean addListener(LoadListener listener);
}
