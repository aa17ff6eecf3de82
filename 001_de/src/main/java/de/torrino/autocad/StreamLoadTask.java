/*
 * Reads an external drawing from an archive entry's stream. It runs as the body of the FutureTask
 * that DrawingLoader builds, and reports Loading, then the result or the failure, to the owning
 * loader.
 */
package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;

import java.io.InputStream;
import java.util.concurrent.Callable;

import unnamed.ResourceLocation;

/**
 * Task which loads the drawing of a {@link DrawingLoader} from an archive entry's stream
 * and reports the result or the error to the loader.
 */
class StreamLoadTask implements Callable {
  final DocumentLoader options;
  final InputStream stream;
  final ResourceLocation entry;
  final LoadContext context;
  final DocumentSource settings;
  final DrawingLoader owner;

  StreamLoadTask(DrawingLoader owner, final DocumentLoader options, final InputStream stream,
      final ResourceLocation entry,
      final LoadContext context, final DocumentSource settings) {
    this.owner = owner;
    this.options = options;
    this.stream = stream;
    this.entry = entry;
    this.context = context;
    this.settings = settings;
  }
  
  public Document loadDrawing() throws Exception {
    try {
      owner.setState(LoadState.Loading);
      // createStreamTask sets owner.realPath to the entry's name before this task is made, so it
      // is not null here.
      return owner.setLoadedDrawing(DrawingReader.read(options, stream, entry, context,
          owner.drawingSource.nested(owner.realPath), settings, owner.drawingSource));
    } catch (final Throwable t) {
      owner.setLoadError(t);
      // The error is stored first so listeners see Error. It is then rethrown so the FutureTask's
      // get fails with it too.
      throw t;
    }
  }

  @Override
  public Object call() throws Exception {
    return loadDrawing();
  }
}
