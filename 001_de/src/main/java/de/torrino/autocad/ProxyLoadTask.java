package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;

import java.util.concurrent.Future;

/**
 * Drawing reference which delegates to another one, but reports its own document.
 */
class ProxyLoadTask extends DrawingReference {
    private final DrawingReference delegate;
    private final Document document;

    /**
     * Registering with the delegate here means the delegate knows about the proxy from the moment
     * it is built.
     */
    ProxyLoadTask(DrawingReference delegate, Document document) {
        this.delegate = delegate;
        this.document = document;
        delegate.attachProxy(this);
    }

    @Override
    void attachProxy(ProxyLoadTask p) {
        // Further proxies are attached to the delegate, not to this proxy, so nested proxies all
        // attach to one real reference.
        delegate.attachProxy(p);
    }

    @Override
    void setStarted(boolean started) {
        delegate.setStarted(started);
    }

    @Override
    void setCompleted(boolean completed) {
        delegate.setCompleted(completed);
    }

    @Override
    public String getFileName() {
        return delegate.getFileName();
    }

    @Override
    public boolean hasOverlays() {
        return delegate.hasOverlays();
    }

    @Override
    public boolean hasXRefs() {
        return delegate.hasXRefs();
    }

    @Override
    public boolean addLoadListener(LoadListener listener) {
        return delegate.addLoadListener(listener);
    }

    @Override
    public LoadState getState() {
        return delegate.getState();
    }

    @Override
    public Document getDocument() {
        // The only method that does not delegate: it returns the proxy's own document.
        // getLoadedDocument still returns the delegate's result.
        return document;
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public String getCacheKey() {
        return delegate.getCacheKey();
    }

    @Override
    public Future<Document> getFuture() {
        return delegate.getFuture();
    }

    @Override
    public Document getLoadedDocument() {
        return delegate.getLoadedDocument();
    }

    @Override
    public Throwable getError() {
        return delegate.getError();
    }

    @Override
    void startLoad(DrawingSettings loader, LoadContext options, DocumentSource session) {
        delegate.startLoad(loader, options, session);
    }

    @Override
    public String toString() {
        return delegate.toString() + " (Proxy)";
    }
}
