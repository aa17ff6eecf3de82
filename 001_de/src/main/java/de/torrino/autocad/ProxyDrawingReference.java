/*
 * Wraps another DrawingReference. Every query, listener call and lock call goes to the delegate,
 * except getDocument, which returns the document given here, and toString, which adds " (Proxy)".
 * So getResult and getDocument can return different documents. When the delegate is itself a
 * proxy, applyEvent keeps forwarding, so the innermost reference receives the outermost proxy.
 */
package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;

import java.util.concurrent.Future;

/**
 * Drawing reference which delegates to another one, but reports its own document.
 */
class ProxyDrawingReference extends DrawingReference {
    private final DrawingReference delegate;
    private final Document document;

    ProxyDrawingReference(DrawingReference delegate, Document document) {
        this.delegate = delegate;
        this.document = document;
        // Runs after both fields are set, so anything the delegate does with the new proxy already
        // sees delegate and document in place.
        delegate.applyEvent(this);
    }

    @Override
    void applyEvent(ProxyDrawingReference p) {
        // Forwards p unchanged, which lets a chain of proxies pass the same proxy down to the
        // innermost reference.
        delegate.applyEvent(p);
    }

    @Override
    void acquireLoadLock(boolean started) {
        delegate.acquireLoadLock(started);
    }

    @Override
    void releaseLoadLock(boolean completed) {
        delegate.releaseLoadLock(completed);
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public boolean hasListeners() {
        return delegate.hasListeners();
    }

    @Override
    public boolean hasObservers() {
        return delegate.hasObservers();
    }

    @Override
    public boolean addListener(LoadListener listener) {
        return delegate.addListener(listener);
    }

    @Override
    public LoadState getState() {
        return delegate.getState();
    }

    @Override
    public Document getDocument() {
        // The only query answered from this proxy's own state.
        return document;
    }

    @Override
    public String getPath() {
        return delegate.getPath();
    }

    @Override
    public String getRealPath() {
        return delegate.getRealPath();
    }

    @Override
    public Future<Document> getFuture() {
        return delegate.getFuture();
    }

    @Override
    public Document getResult() {
        return delegate.getResult();
    }

    @Override
    public Throwable getError() {
        return delegate.getError();
    }

    @Override
    void start(DocumentLoader loader, LoadContext options, DocumentSource session) {
        // Starting also goes to the delegate, so the proxy adds no loading behaviour of its own.
        delegate.start(loader, options, session);
    }

    @Override
    public String toString() {
        return delegate.toString() + " (Proxy)";
    }
}
