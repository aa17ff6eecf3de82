package de.torrino.ac;

import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.concurrent.Future;

/**
 * This class represents an external reference to some {@link Drawing}.
 */
public abstract class XRef {
    /**
     * Registers a given proxy to this xref.
     * @param proxy a new proxy
     * @see #unregisterProxy
     */
    abstract void registerProxy(@NotNull ProxyXRef proxy);

    /**
     * Unregisters a given proxy from this xref.
     * @param proxy the proxy to remove
     * @see #registerProxy
     */
    abstract void unregisterProxy(@NotNull ProxyXRef proxy);

    /**
     * Counts one more use of this xref; the flag tells which kind of use is counted.
     */
    abstract void increaseReferences(boolean isDirect);

    abstract void decreaseReferences(boolean isDirect);

    @NotNull
    public abstract String getName();

    /**
     * @return <code>true</code> if this file reference is referenced
     */
    public abstract boolean isReferenced();

    /**
     * @return <code>true</code> if this file is referenced as overlay
     */
    public abstract boolean isUsedAsOverlay();

    /**
     * @return <code>true</code> if this file is referenced directly
     */
    public abstract boolean isUsedDirectly();

    /**
     * Adds an XRef load state listener
     *
     * @param listener the listener
     * @return <code>true</code> if the listener was added for the first time
     * @see #removeLoadStateChangeListener
     */
    public abstract boolean addLoadStateChangeListener(@NotNull LoadStateChangeListener listener);

    /**
     * Removes an XRef load state listener
     *
     * @param listener the listener
     * @see #addLoadStateChangeListener
     */
    public abstract void removeLoadStateChangeListener(@NotNull LoadStateChangeListener listener);

    /**
     * Gets the load state
     *
     * @return the current load state
     */
    @NotNull
    public abstract LoadState getLoadState();

    /**
     * The drawing that holds this reference; a proxy reports its own parent here.
     */
    @NotNull
    public abstract Drawing getParentDrawing();

    /**
     * Answers the path to the referenced drawing as stored in the referencing drawing.
     * If you are interested in the resolved path, use {@link #getRealPath()}.
     *
     * @return the path as stored in the drawing
     */
    @NotNull
    public abstract String getReferencedPath();

    /**
     * Answers the real path to a referenced, loaded drawing.
     *
     * @return the (possibly resolved) path
     */
    @NotNull
    public abstract String getRealPath();

    /**
     * @return the future of the external drawing, useful to wait for the external drawing or to check
     * the current loading state
     */
    @NotNull
    public abstract Future<Drawing> getFutureExternalDrawing();

    /**
     * @return the external drawing
     */
    @NotNull
    public abstract Drawing getExternalDrawing();

    /**
     * @return the error which happened during loading
     */
    @NotNull
    public abstract Throwable getLoadError();

    /**
     * Resolves the external reference and triggers reading the drawing
     *
     * @param acFileLoader a FileLoader to do the resolve and load work
     * @param settings     loading settings
     * @param errorHandler {@link ReadErrorHandler} for error handling
     */
    abstract void resolve(@NotNull AcDrawingLoader acFileLoader, @NotNull AcSettings settings, @Nullable ReadErrorHandler errorHandler);

    /**
     * The load state of an external reference.
     */
    public enum LoadState {
        /**
         * Start state before any resolving began.
         */
        Unknown(false, false, false, false),
        Resolving(false, false, false, false),
        /**
         * Final state in which the file could not be found, so neither path nor drawing exists.
         */
        Unavailable(true, false, false, false),
        Loading(false, true, false, false),
        /**
         * Final state with a path and a load error, but no drawing.
         */
        Error(true, true, false, true),
        /**
         * The only state in which getExternalDrawing has a drawing to return.
         */
        Loaded(true, true, true, false);

        private final boolean finalState;
        private final boolean havingPath;
        private final boolean havingDrawing;
        private final boolean havingError;

        /**
         * The parameters isLoaded and isError fill the havingDrawing and havingError fields.
         */
        LoadState(final boolean finalState, final boolean havingPath, final boolean isLoaded, final boolean isError) {
            this.finalState = finalState;
            this.havingPath = havingPath;
            this.havingDrawing = isLoaded;
            this.havingError = isError;
        }

        /**
         * @return <code>true</code> if this is a final state
         */
        public boolean isFinalState() {
            return finalState;
        }

        /**
         * @return <code>true</code> if in this state a reference path is available
         */
        public boolean isHavingPath() {
            return havingPath;
        }

        /**
         * @return <code>true</code> if in this state the external drawing is available
         */
        public boolean isHavingDrawing() {
            return havingDrawing;
        }

        /**
         * @return <code>true</code> if in this state an error explaining the load failure is available
         */
        public boolean isHavingError() {
            return havingError;
        }
    }

    /**
     * A {@link LoadStateChangeListener} is informed about changes of the load state.
     */
    public interface LoadStateChangeListener {
        /**
         * The load state <u>has changed</u>
         *
         * @param xRef     the external reference
         * @param oldState old state
         * @param newState new state
         */
        void loadStateChanged(@NotNull XRef xRef, @NotNull LoadState oldState, @NotNull LoadState newState);
    }
}
