/*
 * Wraps a shared XRef so that it can appear under another parent drawing. Every query, listener
 * call, reference count and resolve request goes to the wrapped xref, except getParentDrawing,
 * which returns the drawing given at construction. Construction registers the proxy with the
 * wrapped xref. Load state, listeners and reference counts therefore live in one place and are
 * seen alike through every proxy of the same xref.
 */
package de.torrino.ac;

import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.concurrent.Future;

/**
 * A {@link XRef} proxy which delegates to a basic xref but has its own parent drawing.
 */
@SuppressWarnings("WeakerAccess")
class ProxyXRef extends XRef {
    @NotNull
    private final XRef basicXRef;
    @NotNull
    private final Drawing parentDrawing;

    ProxyXRef(@NotNull final XRef basicXRef, @NotNull final Drawing parentDrawing) {
        this.basicXRef = basicXRef;
        this.parentDrawing = parentDrawing;
        // The proxy registers itself before the constructor returns; undoing this is left to
        // callers through unregisterProxy.
        basicXRef.registerProxy(this);
    }

    @Override
    void registerProxy(@NotNull final ProxyXRef proxy) {
        // Forwarding means a proxy built on this proxy ends up registered with the wrapped xref,
        // not with this object.
        basicXRef.registerProxy(proxy);
    }

    @Override
    void unregisterProxy(@NotNull final ProxyXRef proxy) {
        basicXRef.unregisterProxy(proxy);

    }

    @Override
    void increaseReferences(final boolean asOverlay) {
        // The proxy keeps no count of its own, so an increment made here shows up in isReferenced
        // of every proxy sharing the wrapped xref.
        basicXRef.increaseReferences(asOverlay);
    }

    @Override
    void decreaseReferences(final boolean asOverlay) {
        basicXRef.decreaseReferences(asOverlay);
    }

    @Override
    @NotNull
    public String getName() {
        return basicXRef.getName();
    }

    @Override
    public boolean isReferenced() {
        return basicXRef.isReferenced();
    }

    @Override
    public boolean isUsedAsOverlay() {
        return basicXRef.isUsedAsOverlay();
    }

    @Override
    public boolean isUsedDirectly() {
        return basicXRef.isUsedDirectly();
    }

    @Override
    public boolean addLoadStateChangeListener(@NotNull final LoadStateChangeListener listener) {
        return basicXRef.addLoadStateChangeListener(listener);
    }

    @Override
    public void removeLoadStateChangeListener(@NotNull final LoadStateChangeListener listener) {
        // Removal goes to the same wrapped xref, so it also removes a listener that was added
        // through a different proxy of that xref.
        basicXRef.removeLoadStateChangeListener(listener);
    }

    @Override
    @NotNull
    public LoadState getLoadState() {
        return basicXRef.getLoadState();
    }

    @Override
    @NotNull
    public Drawing getParentDrawing() {
        // This is the one value not forwarded, so one xref can report a different parent drawing
        // through each proxy.
        return parentDrawing;
    }

    @Override
    @NotNull
    public String getReferencedPath() {
        return basicXRef.getReferencedPath();
    }

    @Override
    @NotNull
    public String getRealPath() {
        return basicXRef.getRealPath();
    }

    @Override
    @NotNull
    public Future<Drawing> getFutureExternalDrawing() {
        return basicXRef.getFutureExternalDrawing();
    }

    @Override
    @NotNull
    public Drawing getExternalDrawing() {
        return basicXRef.getExternalDrawing();
    }

    @Override
    @NotNull
    public Throwable getLoadError() {
        return basicXRef.getLoadError();
    }

    @Override
    void resolve(@NotNull final AcDrawingLoader drawingLoader, @NotNull final AcSettings acSettings, @Nullable final ReadErrorHandler readErrorHandler) {
        // The load state belongs to the wrapped xref, so resolving through one proxy changes
        // getLoadState for all its proxies.
        basicXRef.resolve(drawingLoader, acSettings, readErrorHandler);
    }

    @Override
    public String toString() {
        return basicXRef.toString() + " (Proxy)";
    }
}
