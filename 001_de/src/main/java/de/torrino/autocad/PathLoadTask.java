package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;

import java.util.concurrent.Callable;

/**
 * Task which loads the drawing of a {@link DrawingLoader} from a file path
 * and reports the result or the error to the loader.
 */
class PathLoadTask implements Callable {
  final DocumentLoader options;
  final String path;
  final LoadContext context;
  final DocumentSource settings;
  final DrawingLoader owner;

  PathLoadTask(DrawingLoader owner, final DocumentLoader options, final String path,
      final LoadContext context, final DocumentSource settings) {
    this.owner = owner;
    this.options = options;
    this.path = path;
    this.context = context;
    this.settings = settings;
  }

  /**
   * Goes through Loading and then Loaded, or Error if anything is thrown; the throwable is
   * rethrown so the FutureTask fails too.
   */
  public Document loadDrawing() throws Exception {
    try {
      owner.setState(LoadState.Loading);
      // Format is chosen from the resolved file path.
      return owner.setLoadedDrawing(DrawingReader.read(options, path, context,
          owner.drawingSource.nested(path), settings, owner.drawingSource));
    } catch (final Throwable t) {
      owner.setLoadError(t);
      // Any Throwable is passed on unchanged, including Errors, after the owner has recorded it.
      throw t;
    }
  }

  @Override
  public Object call() throws Exception {
    return loadDrawing();
  }
}
