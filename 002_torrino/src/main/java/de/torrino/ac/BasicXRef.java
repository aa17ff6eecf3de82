/*
 * Holds one reference from a parent drawing to an external drawing: a reference count, the current
 * load state with its listeners, and the resolution and background loading of the referenced file.
 * An instance built with an already loaded drawing starts as Loaded with a ready future, while one
 * built from a path starts as Unknown and waits for resolve. resolve moves to Resolving and
 * searches the local file system, then the remote realm, for the path or a name variant. It then
 * either marks the reference Unavailable or stores a FutureTask and submits it to the background
 * executor. That task moves the state to Loading and then to Loaded or Error, storing the drawing
 * or the error; mutable state is guarded by this object's monitor, and each state change notifies
 * listeners while holding it.
 */
package de.torrino.ac;

import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.ThreadSafeCounter;
import de.torrino.util.EnumBitMask;
import de.torrino.util.concurrent.PresentFuture;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.LocationOpener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

final class BasicXRef extends XRef {
    /**
     * Matches a path that starts with a drive letter and a colon; during remote resolution
     * "C:/plans/site.dwg" loses its first two characters and becomes "/plans/site.dwg".
     */
    private final Pattern DOS_DRIVE_LETTER = Pattern.compile ( "^[A-Za-z]:.*" );

    @NotNull
    private final String name;

    @NotNull
    private final String referencedPath;

    /**
     * Path actually used for loading, recorded when a loader is built or by the loaded-drawing
     * constructor; until then getRealPath throws.
     */
    @Nullable
    private String realPath;

    @NotNull
    private final Drawing parentDrawing;

    /**
     * Counts the calls to increaseReferences minus those to decreaseReferences; isReferenced is
     * true while it is non-zero.
     */
    @NotNull
    private final Counter refCounter = new ThreadSafeCounter ();

    @NotNull
    private EnumBitMask < XRefLoadFlags > usageFlags = XRefLoadFlags.NONE;

    @NotNull
    private final Counter overlayUseCounter = new ThreadSafeCounter ();

    @NotNull
    private final Counter directlyUseCounter = new ThreadSafeCounter ();

    /**
     * Changed only through setLoadState, so listeners are told of each transition.
     */
    @NotNull
    private LoadState loadState;

    /**
     * Set by the loaded-drawing constructor or by resolve once a file was found; while it is null,
     * getFutureExternalDrawing throws IllegalStateException.
     */
    private Future < Drawing > futureExternalDrawing;

    /**
     * Set once loading succeeds; getExternalDrawing throws while it is null.
     */
    @Nullable
    private Drawing externalDrawing;

    /**
     * Set when loading fails; getLoadError throws while it is null.
     */
    @Nullable
    private Throwable loadError;

    /**
     * Listeners waiting for state changes; cleared once a final state is reached, after which no
     * new ones are accepted.
     */
    @NotNull
    private final List<LoadStateChangeListener> loadStateChangeListeners =
            Types.synchronizedList ( new LinkedList < LoadStateChangeListener > () );

    // This list acts as a keep alive structure - if this parent does live, the list of proxies will live too.
    @NotNull
    private final List<ProxyXRef> proxies =
            Types.synchronizedList ( new LinkedList <ProxyXRef> () );


    /**
     * For a drawing that is already loaded. The state is set to Loaded and the drawing is stored
     * directly.
     */
    BasicXRef (
            @NotNull final Drawing parentDrawing,
            @NotNull final Drawing externalDrawing,
            @NotNull final String name,
            @NotNull final String referencedPath,
            final boolean overlay ) {
        this.loadState = LoadState.Loaded;

        // Inherit BackgroundExecutor
        externalDrawing.setRoot ( parentDrawing.getRoot() );

        this.parentDrawing = parentDrawing;
        // Wraps the present drawing so that getFutureExternalDrawing behaves as it does for a
        // drawing loaded in the background.
        this.futureExternalDrawing = new PresentFuture < Drawing > ( externalDrawing );
        this.externalDrawing = externalDrawing;

        this.name = name;
        // With nothing to resolve, the referenced path also serves as the real path.
        this.realPath = referencedPath;
        this.referencedPath = referencedPath;

        // Initialise with one reference
        increaseReferences ( overlay );
    } // BasicXRef

    /**
     * Creates an unresolved reference in state Unknown with no reference counted; realPath and the
     * future stay null until resolve finds a file.
     */
    BasicXRef (
            @NotNull final Drawing parentDrawing,
            @NotNull final String name,
            @NotNull final String referencedPath ) {
        this.parentDrawing = parentDrawing;
        this.loadState = LoadState.Unknown;

        this.name = name;
        this.referencedPath = referencedPath;
    } // BasicXRef

    @Override
    void registerProxy ( @NotNull ProxyXRef proxyXRef ) {
        this.proxies.add ( proxyXRef );
    }

    @Override
    void unregisterProxy ( @NotNull ProxyXRef proxyXRef ) {
        this.proxies.remove ( proxyXRef );
    }

    @Override
    void increaseReferences ( final boolean overlay ) {
        // The overlay flag does not affect the count.
        this.refCounter.add1 ();
    } // increaseReferences

    @Override
    void decreaseReferences ( final boolean overlay ) {
        this.refCounter.subtract1 ();
    } // decreaseReferences

    @NotNull
    @Override
    public String getName () {
        return this.name;
    } // getName

    @Override
    public boolean isReferenced () {
        return this.refCounter.getValue () != 0;
    } // isReferenced

    @Override
    public boolean isUsedAsOverlay () {
        return this.overlayUseCounter.getValue () != 0;
    } // isUsedAsOverlay

    @Override
    public boolean isUsedDirectly () {
        return this.directlyUseCounter.getValue () != 0;
    } // isUsedDirectly

    /**
     * Notifies from an array copy taken under the monitor, passing the old and the new state, so
     * listeners that remove themselves do not disturb the loop; reaching a final state then drops
     * all listeners.
     */
    private synchronized void setLoadState ( @NotNull final LoadState loadState ) {
        final LoadState oldLoadState = this.loadState;
        this.loadState = loadState;
        final LoadStateChangeListener[] listeners =
                this.loadStateChangeListeners.toArray ( new LoadStateChangeListener[0] );
        for ( final LoadStateChangeListener listener : listeners ) {
            listener.loadStateChanged ( this, oldLoadState, loadState );
        }
        if ( this.loadState.isFinalState () ) {
            // Change of load state complete, clear listeners
            this.loadStateChangeListeners.clear ();
        }
    } // setLoadState

    /**
     * Returns true without registering when the state is already final, so the caller must read
     * the state itself, and false once the listener is added. The check and the add both happen
     * under the monitor, so no final transition can slip between them.
     */
    @Override
    public boolean addLoadStateChangeListener ( @NotNull final LoadStateChangeListener listener ) {
        synchronized ( this ) {
            if ( this.loadState.isFinalState () ) {
                // State is already final
                return true;
            } else {
                this.loadStateChangeListeners.add ( listener );
                return false;
            }
        }
    } // addLoadStateChangeListener

    @Override
    public void removeLoadStateChangeListener ( @NotNull final LoadStateChangeListener listener ) {
        this.loadStateChangeListeners.remove ( listener );
    } // removeLoadStateChangeListener

    @Override
    @NotNull
    public synchronized LoadState getLoadState () {
        return this.loadState;
    } // getLoadState

    @Override
    @NotNull
    public Drawing getParentDrawing () {
        return this.parentDrawing;
    } // getParentDrawing

    @Override
    @NotNull
    public String getReferencedPath () {
        return this.referencedPath;
    } // getReferencedPath

    @Override
    @NotNull
    public synchronized String getRealPath () {
        if ( this.realPath == null ) {
            throw new IllegalStateException ( "Real path not available for load state " + this.loadState );
        }
        return this.realPath;
    } // getRealPath

    /**
     * Called from the loader task; stores the drawing and moves to Loaded, returning the drawing
     * so it becomes the future's value.
     */
    private synchronized Drawing setExternalDrawing ( @NotNull final Drawing externalDrawing ) {
        this.externalDrawing = externalDrawing;
        setLoadState ( LoadState.Loaded );
        return externalDrawing;
    } // setExternalDrawing

    /**
     * Stores the failure and moves to Error, so listeners and getLoadError can see it.
     */
    private synchronized void setLoadError ( @NotNull final Throwable thr ) {
        this.loadError = thr;
        setLoadState ( LoadState.Error );
    } // setLoadError

    /**
     * Records the local path and builds, but does not start, a task that loads it with a
     * sub-reporter of the parent drawing keyed by that path. A failure is stored as the load error
     * and rethrown, so the FutureTask completes exceptionally and get throws an
     * ExecutionException.
     */
    private synchronized FutureTask<Drawing> getLoader (
            @NotNull final String realPath,
            @NotNull final AcSettings settings,
            @NotNull final AcDrawingLoader drawingLoader,
            @Nullable final ReadErrorHandler readErrorHandler ) {

        // Remember the real path!
        this.realPath = realPath;

        // Create future to load the external drawing
        return new FutureTask <Drawing> ( () -> {
            try {
                setLoadState ( LoadState.Loading );
                return setExternalDrawing ( AcadUtil.loadCycle (
                        drawingLoader,
                        realPath,
                        settings,
                        this.parentDrawing.getSubReporter ( realPath ),
                        readErrorHandler,
                        this.parentDrawing ) );
            } catch ( Throwable thr ) {
                setLoadError ( thr );
                throw thr;
            }
        } );
    } // getLoader


    /**
     * Variant for a location opened through the LocationOpener, with realPath set to the location
     * id. The stream is opened here, so an IOException reaches the caller before any task exists,
     * and the task closes it in finally whether loading succeeds or fails.
     */
    private synchronized FutureTask<Drawing> getLoader (
            @NotNull final LocationInfo info,
            @NotNull final AcSettings settings,
            @NotNull final AcDrawingLoader drawingLoader,
            @Nullable final ReadErrorHandler readErrorHandler ) throws IOException {

        // Remember the real path!
        this.realPath = info.getLocationId();

        final InputStream inputStream = info.openLocation ();

        // Create future to load the external drawing
        return new FutureTask <Drawing> ( () -> {
            try {
                setLoadState ( LoadState.Loading );
                return setExternalDrawing ( AcadUtil.loadCycle (
                        drawingLoader,
                        inputStream,
                        info,
                        settings,
                        this.parentDrawing.getSubReporter ( this.realPath ),
                        readErrorHandler,
                        this.parentDrawing ) );
            } catch ( Throwable thr ) {
                setLoadError ( thr );
                throw thr;
            } finally {
                inputStream.close ();
            }
        } );
    } // getLoader

    @Override
    @NotNull
    public synchronized Future<Drawing> getFutureExternalDrawing () {
        if (  this.futureExternalDrawing == null ) {
            throw new IllegalStateException ( "External drawing not available for load state " + this.loadState );
        }
        return this.futureExternalDrawing;
    } // getFutureExternalDrawing

    @Override
    @NotNull
    public synchronized Drawing getExternalDrawing() {
        if (  this.externalDrawing == null ) {
            throw new IllegalStateException ( "External drawing not available for load state " + this.loadState );
        }
        return this.externalDrawing;
    } // getExternalDrawing

    @Override
    @NotNull
    public synchronized Throwable getLoadError() {
        if (  this.loadError == null ) {
            throw new IllegalStateException ( "Load error not available for load state " + this.loadState );
        }
        return this.loadError;
    } // getLoadError


    /**
     * Takes effect only from Unknown, and the Resolving state blocks repeated calls while the
     * search runs. The local search comes first, and the remote search runs only if no loader was
     * found and the realm is remote. Because this method and the task's state changes share the
     * monitor, a task on another thread cannot move to Loading before resolve has returned.
     */
    @Override
    synchronized void resolve (
            @NotNull final AcDrawingLoader drawingLoader,
            @NotNull final AcSettings settings,
            @Nullable final ReadErrorHandler readErrorHandler ) {

        // We can only resolve if we have Unknown as a state
        // It also prevents that resolve will be called again while already loading
        if ( this.loadState != LoadState.Unknown ) {
            return;
        }
        setLoadState ( LoadState.Resolving );



        // Now we can switch to the appropriate strategy
        final LocationOpener locationOpener = settings.getLocationOpener ();
        final LocationOpener.Realm realm = this.parentDrawing.getRealm ();

        FutureTask<Drawing> loader = null;
        // When the platform separator is not a backslash, backslashes are replaced by it, so
        // "xref\site.dwg" becomes "xref/site.dwg".
        if ( realm.isLocal () ) {
            // We need to make this work on Unix also with DOS paths
            final File file = new File ( File.separatorChar == '\\'
                    ? this.referencedPath
                    : this.referencedPath.replace ( '\\', File.separatorChar ) );
            // An absolute path is used as is only if it exists; otherwise the same path is looked
            // up below the parent drawing's folder.
            if ( file.isAbsolute () && file.exists () ) {
                // Absolute path
                loader = getLoader ( file.getPath (), settings, drawingLoader, readErrorHandler );
            } else {
                // Relative to drawing
                final String drawingFilename = this.parentDrawing.getFilename ();
                // Without a parent filename nothing can be relative, so the reference ends
                // Unavailable here, with no remote attempt.
                if ( null == drawingFilename ) {
                    // Parent drawing has no filename
                    setLoadState ( LoadState.Unavailable );
                    return;
                }
                try {
                    final File drawingFile = new File ( drawingFilename );
                    // If the parent drawing file does not exist locally, nothing is found here,
                    // and the remote search may still run.
                    if ( drawingFile.exists () ) {
                        final File parentFile = drawingFile.getParentFile ();
                        final File relativeFile = new File ( parentFile, file.getPath () );
                        if ( relativeFile.exists () ) {
                            loader = getLoader ( relativeFile.getPath (), settings, drawingLoader, readErrorHandler );
                        } else if ( parentFile != null && parentFile.exists () ) {
                            // Look for name variants with both drawing extensions in the drawing's folder,
                            // the referenced extension first
                            int nLastPathSeparatorIndex = referencedPath.lastIndexOf( '\\' );
                            // Takes the name after the last backslash of the original path and
                            // strips a ".dwg" or ".dxf" ending case-insensitively.
                            // "..\xref\Site.DWG" gives "Site" with .dwg tried before .dxf; a name
                            // with any other extension, or none, keeps its full name and tries
                            // .dwg first.
                            String refdName = nLastPathSeparatorIndex >= 0 ?
                                    referencedPath.substring(nLastPathSeparatorIndex +1) :
                                    referencedPath;
                            String[] refdOrderedExtensions;
                            String refdNameLowerCase = refdName.toLowerCase();
                            if (refdNameLowerCase.endsWith( ".dwg" )) {
                                refdName = refdName.substring(0, refdName.length() - 4);
                                refdOrderedExtensions = new String[]{ ".dwg", ".dxf" };
                            } else if (refdNameLowerCase.endsWith( ".dxf" )) {
                                refdName = refdName.substring(0, refdName.length() - 4);
                                refdOrderedExtensions = new String[]{ ".dxf", ".dwg" };
                            } else {
                                refdOrderedExtensions = new String[]{ ".dwg", ".dxf" };
                            }
                            // The first existing variant wins, so the referenced extension is
                            // preferred.
                            for (String extensionEntry : refdOrderedExtensions) {
                                // Drawing.getPossibleNames supplies candidate names for each
                                // extension; all of them are checked, but only the first that
                                // exists gets a loader.
                                for ( String currentPossibleName : Drawing.getPossibleNames (
                                        refdName,
                                        extensionEntry,
                                        File.separator,
                                        locationOpener ) ) {
                                    File possibleFile = new File( parentFile, currentPossibleName );
                                    if ( null == loader && possibleFile.exists() ) {
                                        loader = getLoader ( possibleFile.getPath(), settings, drawingLoader, readErrorHandler );
                                    }
                                }
                            }
                        }
                    }
                } catch ( SecurityException exc ) {
                    // No access to filesystem - we will try remote loading
                }
            }
        }

        // Remote search, reached when the local search found nothing or the realm is not local.
        if ( null == loader && realm.isRemote () ) {
            // Relative to drawing
            final String drawingFilename = this.parentDrawing.getFilename ();
            if ( null == drawingFilename ) {
                // Parent drawing has no filename
                setLoadState ( LoadState.Unavailable );
                return;
            }
            // A slash at index 0, or no slash at all, leaves no usable folder, so the reference
            // ends Unavailable below; a parent "base/dir/plan.dwg" gives the folder "base/dir/".
            final int idxLastSlash = drawingFilename.lastIndexOf ( '/' );
            if ( idxLastSlash > 0 ) {
                // First create the drawing location (as URL), then add the relative location part
                // to make the location of the external reference
                final String protocolRelativeDrawingUrl = drawingFilename.substring ( 0, idxLastSlash + 1 );

                // Add relative path part - strip DOS drive letters
                String protocolRelativePart = this.referencedPath.replace ( '\\', '/' );
                // Dropping a drive letter leaves a leading slash, so such a path skips the direct
                // attempt and only name variants next to the parent are tried; "C:\plans\site.dwg"
                // ends up searched as variants of "site".
                if ( DOS_DRIVE_LETTER.matcher ( protocolRelativePart ).matches () ) {
                    protocolRelativePart = protocolRelativePart.substring ( 2 );
                }
                // A relative path is opened directly below the parent's folder, ignoring case:
                // "xref\site.dwg" opens "base/dir/xref/site.dwg".
                if ( ! protocolRelativePart.startsWith ( "/" ) ) {
                    try {
                        loader = getLoader (
                                locationOpener.open (
                                        protocolRelativeDrawingUrl + protocolRelativePart,
                                        LocationOpener.CaseSettings.NameCaseInsensitive,
                                        realm ),
                                settings, drawingLoader, readErrorHandler );
                    } catch ( IOException exc ) {
                        // A failed open is only logged, and the variant search below still runs.
                        Debug.warn ( exc );
                    }
                }
                if ( null == loader ) {
                    // Look for name variants with both drawing extensions relative to the drawing's location,
                    // the referenced extension first
                    int nLastPathSeparatorIndex = protocolRelativePart.lastIndexOf( '/' );
                    // Variants are built from the last path segment and tried in the parent's own
                    // folder, not in any subfolder named by the reference.
                    String refdName = nLastPathSeparatorIndex >= 0 ?
                            protocolRelativePart.substring(nLastPathSeparatorIndex +1) :
                            protocolRelativePart;
                    String[] refdOrderedExtensions;
                    String refdNameLowerCase = refdName.toLowerCase();
                    if (refdNameLowerCase.endsWith( ".dwg" )) {
                        refdName = refdName.substring(0, refdName.length() - 4);
                        refdOrderedExtensions = new String[]{ ".dwg", ".dxf" };
                    } else if (refdNameLowerCase.endsWith( ".dxf" )) {
                        refdName = refdName.substring(0, refdName.length() - 4);
                        refdOrderedExtensions = new String[]{ ".dxf", ".dwg" };
                    } else {
                        refdOrderedExtensions = new String[]{ ".dwg", ".dxf" };
                    }
                    for (String extensionEntry : refdOrderedExtensions) {
                        for ( String currentPossibleName : Drawing.getPossibleNames (
                                refdName,
                                extensionEntry,
                                File.separator,
                                locationOpener ) ) {
                            // The first variant that opens wins.
                            if ( null != loader ) {
                                // The break leaves only the inner loop; the outer loop continues,
                                // but each further inner loop breaks at once.
                                break;
                            }
                            try {
                                // Variants are matched case-sensitively here, whereas the direct
                                // attempt above ignores case.
                                loader = getLoader (
                                        locationOpener.open (
                                                protocolRelativeDrawingUrl + currentPossibleName,
                                                LocationOpener.CaseSettings.Strict,
                                                realm ),
                                        settings, drawingLoader, readErrorHandler );
                            } catch ( IOException exc ) {
                                // A candidate that cannot be opened is logged, and the next one is
                                // tried.
                                Debug.warn ( exc );
                            }
                        }
                    }
                }
            }
        }
        // Every search failed, including the case where the realm is neither local nor remote
        // enough to find the file.
        if ( null == loader ) {
            setLoadState ( LoadState.Unavailable );
            return;
        }

        // Okay, found it - start loading in the background
        this.futureExternalDrawing = loader;
        // The future is stored before submission, so getFutureExternalDrawing works as soon as
        // resolve returns; the task runs at the drawing load priority under the parent root's life
        // cycle.
        settings.getBackgroundExecutor ().executeWithLifeCycle ( settings.getDrawingLoadPriority (), this.parentDrawing.getRoot (), loader );
    } // resolve

    @Override
    public String toString () {
        // Shows the path as written in the parent drawing, not the resolved real path.
        return this.referencedPath;
    } // toString
} // class BasicXRef
