package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import unnamed.ResourceLocation;
import unnamed.Collections2;
import unnamed.Counter;
import unnamed.Cursor2;
import unnamed.EnumFlags;
import unnamed.ResourceFactory;
import unnamed.MatchMode;
import unnamed.Scope;

/**
 * Reference to an external drawing which resolves the drawing's location and loads it.
 */
final class DrawingLoader extends DrawingReference {

  /** Matches paths starting with a drive letter (e.g. {@code c:}). */
  private final Pattern drivePathPattern = Pattern.compile("^[A-Za-z]:.*");

  // -------- instance variables --------

  /** Counter used by {@link #acquireLoadLock(boolean)} and {@link #releaseLoadLock(boolean)}. */
  private final Cursor2 loadLock = new Counter();

  /** Counter checked by {@link #hasListeners()}. */
  private final Cursor2 listenerLock = new Counter();

  /** Counter checked by {@link #hasObservers()}. */
  private final Cursor2 observerLock = new Counter();

  /**
   * Drawing that holds this reference; its source path anchors relative lookups and its format and
   * search options drive resolution.
   */
  final Document drawingSource;
  private final String key;
  private final String path;
  /**
   * Held but never read by the code in this class.
   */
  private EnumFlags<LoadFlag> priority = LoadFlag.allOptions;

  /**
   * Set only by the task factories, and read by StreamLoadTask to choose the format, so it must be
   * assigned before the task runs.
   */
  String realPath;
  private LoadState state;
  private Future<Document> future;
  private Document loadedDrawing;
  private Throwable loadError;

  /** Listeners informed about state changes. */
  private final List<LoadListener> stateListeners =
      Collections2.synchronizedList(new LinkedList<LoadListener>());

  /** Observers kept in hard references so they are not lost. */
  private final List<ProxyDrawingReference> observers =
      Collections2.synchronizedList(new LinkedList<ProxyDrawingReference>());

  // -------- constructors --------

  /** Creates a new, unresolved, reference. */
  DrawingLoader(
      final Document drawingSource, final String key, final String path) {
    this.drawingSource = drawingSource;
    this.state  = LoadState.Unknown;
    this.key    = key;
    this.path   = path;
  }

  // -------- other methods --------

  /** Adds a custom <var>observer</var> that is kept in a hard reference to not be lost. */
  @Override
  void applyEvent(final ProxyDrawingReference observer) {
    this.observers.add(observer);
  }

  @Override
  void acquireLoadLock(boolean readOnly) {
    loadLock.incrementAndGet();
  }

  @Override
  void releaseLoadLock(boolean readOnly) {
    loadLock.decrementAndGet();
  }

  /** Returns the name of the drawing that this reference points to. */
  @Override
  public String getName() { return key; }

  /** Checks, whether there are registered listeners that want to get notified. */
  @Override
  public boolean hasListeners() { return listenerLock.getCurrentValue() != 0; }

  /** Checks, whether there are registered observers that take care of this reference. */
  @Override
  public boolean hasObservers() { return observerLock.getCurrentValue() != 0; }

  /** Sets the reference to the new <var>state</var>. */
  synchronized void setState(LoadState newState) {
    // save current (old) state
    final LoadState oldState = this.state;
    // set new state
    this.state = newState;

    // Runs while holding this object's monitor, so a listener that blocks on another thread
    // needing this reference can deadlock.
    for (LoadListener listener : stateListeners) {
      // send notification
      listener.onStateChanged(this, oldState, newState);
    }

    // clear list of listeners; the "state change" event of the final state is the last one to be fired
    if (this.state.isSettled()) {
      // Listeners added after this point are refused by addStateListener, so none is left waiting
      // for an event that cannot come.
      stateListeners.clear();
    }
  }

  /**
   * Appends a <var>listener</var> to the list of registered listeners.
   * The <var>listener</var> will get informed about state changes for this instance.
   * <p/>
   * In case this reference is {@linkplain LoadState#isSettled() final} already,
   * the <var>listener</var> is not registered.
   *
   * @param   listener  listener to register
   *
   * @return  {@code true} in case this reference is {@linkplain LoadState#isSettled() final} already;
   *          i.e. the <var>listener</var> will not be informed about future state changes.
   */
  @Override
  public boolean addListener(LoadListener listener) {
    // Checking the state and adding the listener under the same lock as setState means a listener
    // can never slip in after the final event has fired.
    synchronized (this) {
      if (state.isSettled()) return true;
      stateListeners.add(listener);
      return false;
    }
  }

  /** Returns the current load state of this reference. */
  @Override
  public synchronized LoadState getState() { return this.state; }

  /** Returns the drawing that contains this reference. */
  @Override
  public Document getDocument() {
    return drawingSource;
  }

  /**
   * Returns the path of the drawing as given in the reference.
   *
   * @see #getType()
   */
  @Override
  public String getPath() {
    return path;
  }

  /**
   * Returns the "fully resolved" path of the drawing.
   * This is the path where the drawing will be loaded from.
   *
   * @see #getPath()
   *
   * @throws IllegalStateException in case the real path is not known
   */
  @Override
  public synchronized String getRealPath() {
    if (realPath != null) return realPath;

    // A realPath exists only after a task was created, so this throws while the state is Unknown
    // or Resolving, and also when it is Unavailable.
    throw new IllegalStateException("Real path not available for load state " + state);
  }

  /**
   * Finishes the load {@linkplain #getFuture() future} by setting the <var>drawing</var>.
   * To be invoked from within the {@linkplain #future future's} task.
   */
  synchronized Document setLoadedDrawing(final Document drawing) {
    this.loadedDrawing = drawing;
    // The state changes after the drawing is stored, so a listener that sees Loaded can call
    // getResult without getting an exception.
    setState(LoadState.Loaded);
    return drawing;
  }

  /**
   * Finishes the load {@linkplain #getFuture() future} by setting a Throwable that occurred during loading.
   * To be invoked from within the {@linkplain #future future's} task.
   */
  synchronized void setLoadError(Throwable t) {
    // Stored before the Error state is set, so a listener reacting to Error can read the error.
    this.loadError = t;
    setState(LoadState.Error);
  }

  private synchronized FutureTask<Document> createPathTask(
      final String realPath, final LoadContext context, final DocumentLoader options, DocumentSource settings) {
    // Assigned before the task exists, so getType works as soon as a future is available.
    this.realPath = realPath; // 1. save real path
    return new FutureTask<Document>(new PathLoadTask(this, options, realPath, context, settings)); // 2. make future
  }

  private synchronized FutureTask<Document> createStreamTask(
      final ResourceLocation entry, final LoadContext context, final DocumentLoader options, DocumentSource settings) throws IOException {
    this.realPath = entry.getName(); // 1. set real path
    // The stream is opened here, eagerly, and handed to the task. The task does not open it again,
    // so the stream stays open even if the task never runs.
    InputStream inputStream = entry.openStream(); // 2. open stream
    return new FutureTask<Document>(new StreamLoadTask(this, options, inputStream, entry, context, settings)); // 3. make future
  }

  /**
   * Returns the {@linkplain java.util.concurrent.Future future} of the task that loads the drawing.
   *
   * @see #getResult()
   *
   * @throws IllegalStateException in case the future is not known yet
   */
  @Override
  public synchronized Future<Document> getFuture() {
    if (future != null) return future;

    throw new IllegalStateException("External drawing not available for load state " + state);
  }

  /**
   * Returns the {@linkplain Document drawing} that has been {@linkplain LoadState#Loaded loaded}.
   *
   * @see #getFuture()
   * @see #setLoadedDrawing(Document)
   *
   * @throws IllegalStateException in case the drawing was not {@linkplain LoadState#Loaded loaded} yet
   */
  @Override
  public synchronized Document getResult() {
    if (loadedDrawing != null) return loadedDrawing;

    throw new IllegalStateException("External drawing not available for load state " + state);
  }

  /**
   * Returns the error that occurred while loading.
   *
   * @see #getFuture()
   * @see #setLoadError(Throwable)
   *
   * @throws IllegalStateException in case there was no error
   */
  @Override
  public synchronized Throwable getError() {
    if (loadError != null) return loadError;

    throw new IllegalStateException("Load error not available for load state " + state);
  }

  /**
   * If the reference is {@linkplain LoadState#Unknown unknown}, try to resolve the referenced drawing
   * and register its load task at the {@linkplain LoadContext#getScheduler() scheduler} of the supplied <var>context</var>.
   * In any other state this method does nothing.
   *
   * @param options     user options for loading
   * @param context     the context where the load task is registered
   * @param settings    settings handed to the load task
   */
  @Override
  synchronized void start(
      final DocumentLoader options, final LoadContext context,
      final DocumentSource settings) {

    // Only the first call does any work. Later calls, including ones made during or after a failed
    // resolution, leave the state unchanged.
    if (state != LoadState.Unknown) return; // do not resolve twice!

    setState(LoadState.Resolving);

    final ResourceFactory entrySource = context.getLocator();
    final Scope searchOptions = drawingSource.getSourceLocation();
    FutureTask<Document> task = null;
    // Runs only once and serves as a breakable block: every exit either breaks with a task or
    // returns after marking the reference Unavailable.
    while (true) {
      // try to find local file in absolute path
      if (searchOptions.isLocal()) {
        // convert path to system format
        String pathString = File.separatorChar == '\\' ? this.path : path.replace('\\', File.separatorChar);
        final File file = new File(pathString);
        if (file.isAbsolute() && file.exists()) {
          task = createPathTask(file.getPath(), context, options, settings);
          break;
        } else {
          // resolve path relative to the source drawing
          String sourcePath = drawingSource.getFileName();
          // Returns Unavailable without trying the archive lookup, even when relative lookups are
          // allowed.
          if (sourcePath == null) {
            // sorry, cannot resolve file path without known (source) file path
            setState(LoadState.Unavailable);
            return;
          }
          try {
            final File sourceFile = new File(sourcePath);
            if (sourceFile.exists()) {
              final File sourceDir = sourceFile.getParentFile();
              // A relative path is joined to the directory of the source drawing. An absolute path
              // that did not exist falls through here as well.
              final File combined = new File(sourceDir, file.getPath());
              if (combined.exists()) {
                task = createPathTask(combined.getPath(), context, options, settings);
                break;
              } else if (sourceDir.exists()) {
                // try resolving file names in the source directory
                int pos = path.lastIndexOf('\\');
                String text = (pos >= 0) ? path.substring(pos + 1) : path;
                String[] names;
                String textCopy = text.toLowerCase();
                // The extension is compared in lower case, so "X.DWG" also matches. The given
                // format is tried first and the other format second.
                if (textCopy.endsWith(".dwg")) {
                  text = text.substring(0, text.length() - 4);
                  names = new String[]{".dwg", ".dxf"};
                } else if (textCopy.endsWith(".dxf")) {
                  text = text.substring(0, text.length() - 4);
                  names = new String[]{".dxf", ".dwg"};
                } else {
                  names = new String[]{".dwg", ".dxf"};
                }
                for (final String ext : names) {
                  for (final String fileName : Document.candidateNames(text, ext, File.separator, entrySource)) {
                    final File resolved = new File(sourceDir, fileName);
                    if (task == null && resolved.exists()) {
                      // The first existing candidate wins, so the given format is preferred.
                      // Later matches are skipped.
                      task = createPathTask(resolved.getPath(), context, options, settings);
                    }
                  }
                }
              }
            }
          } catch (SecurityException ignored) {
          }
        }
      }

      //  Try to find entry in archive
      if (task == null && searchOptions.isRemote()) {
        int pos;
        String lastText;
        String[] names;
        final String sourcePath = drawingSource.getFileName();
        if (sourcePath == null) {
          // sorry, cannot resolve file path without known (source) file path
          setState(LoadState.Unavailable);
          return;
        }

        // try using given path relative to source
        pos = sourcePath.lastIndexOf('/');
        // A slash at index 0 or no slash at all skips the whole archive lookup, which leaves task
        // null and the reference Unavailable.
        if (pos > 0) {
          final String dirPath = sourcePath.substring(0, pos + 1);
          String text = path.replace('\\', '/');

          // try using the path as is
          if (drivePathPattern.matcher(text).matches())
            text = text.substring(2); // accomodate filepaths with drive (e.g. c:)
          if (!text.startsWith("/")) {
            try {
              ResourceLocation entry = entrySource.open(dirPath + text, MatchMode.NameCaseInsensitive, searchOptions);
              // The stream opened here is only used as a probe and is closed again.
              // createStreamTask opens another one.
              entry.openStream().close(); // immediately touch data - fail immediately in case of access/archive file errors
              task = createStreamTask(entry, context, options, settings);
              break;
            } catch (IOException e) {
              Debug.error(e);
            }
          }

          // try resolving names using convention and format heuristics
          pos = text.lastIndexOf('/');
          lastText = (pos >= 0) ? text.substring(pos + 1) : text;
          if (lastText.toLowerCase().endsWith(".dwg")) {
            lastText = lastText.substring(0, lastText.length() - 4);
            names = new String[]{".dwg", ".dxf"};
          } else if (lastText.toLowerCase().endsWith(".dxf")) {
            lastText = lastText.substring(0, lastText.length() - 4);
            names = new String[]{".dxf", ".dwg"};
          } else {
            names = new String[]{".dwg", ".dxf"};
          }
          for (final String ext : names) {
            for (final String name : Document.candidateNames(lastText, ext, File.separator, entrySource)) {
              // The first name that opens wins, so the given format is preferred.
              if (task != null)
                break;
              try {
                ResourceLocation entry = entrySource.open(dirPath + name, MatchMode.Strict, searchOptions);
                entry.openStream().close(); // immediately touch data - fail immediately in case of access/archive file errors
                task = createStreamTask(entry, context, options, settings);
              } catch (IOException e) {
                Debug.error(e);
              }
            }
          }
        }
      }

      // this drawing is not available
      if (task == null) {
        setState(LoadState.Unavailable);
        return;
      }
      break;
    }

    // remember the future
    this.future = task;

    // now, register a load task that allows for loading the drawing (if so triggered)
    context.getExecutor().post(context.getDrawingLoadPriority(), drawingSource.getRoot(), task);
  }

  @Override
  public String toString() {
    return path;
  }
}
