/*
 * Decodes bzip2 data by checking the four-byte header itself and handing the rest to a decoder
 * class loaded by reflection, if that class can be loaded. The first two header bytes are read
 * directly from the source stream. The source is then buffered so the third and fourth bytes can
 * be checked and pushed back. The decoder therefore receives the stream positioned at 'h'. read
 * and close only delegate to that decoder.
 */
package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * A special input stream to access BZIP2 files.
 */
public class BZip2InputStream extends InputStream {
  private static final byte MAGIC1     = 'B';
  private static final byte MAGIC2     = 'Z';
  private static final byte MAGIC3     = 'h';
  private static final byte MAGIC4_MIN = '0';
  private static final byte MAGIC4_MAX = '9';

  /**
   * Holds the decoder class, or null when loading it failed; each constructor checks this before
   * reading anything.
   */
  private static Class<?> JAKARTA_BZIP2_CLASSES;

  static {
    try {
      JAKARTA_BZIP2_CLASSES = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
    } catch (Throwable th) {
      JAKARTA_BZIP2_CLASSES = null;
    }
  }

  @NotNull
  private final InputStream wrappedJakartaStream;

  /**
   * Creates a new instance.
   *
   * @param sourceStream that stream to decode
   */
  public BZip2InputStream(@NotNull InputStream sourceStream) throws IOException {
    if (JAKARTA_BZIP2_CLASSES == null) {
      throw new IOException("Jakarta bzip2 classes not available!");
    }
    // These two bytes are consumed from the unbuffered source and are never passed on to the
    // decoder.
    int c0 = sourceStream.read();
    int c1 = sourceStream.read();
    if (c0 != MAGIC1 || c1 != MAGIC2) {
      throw new IOException("Not in bzip2 format!");
    }
    sourceStream = new BufferedInputStream(sourceStream);
    // Buffering makes mark/reset available, and a limit of 2 covers exactly the two bytes checked
    // next.
    sourceStream.mark(2);
    c0 = sourceStream.read();
    c1 = sourceStream.read();
    // For example "BZh9" passes, while "BZhA" or "BZx9" fails.
    if (c0 != MAGIC3 || (c1 < MAGIC4_MIN || c1 > MAGIC4_MAX)) {
      throw new IOException("Not in bzip2 format!");
    }
    // Pushes 'h' and the digit back, so the decoder starts reading at them.
    sourceStream.reset();
    try {
      wrappedJakartaStream = (InputStream) JAKARTA_BZIP2_CLASSES.getConstructor(InputStream.class).newInstance(sourceStream);
    } catch (Exception ex) {
      Debug.error(ex);
      // Cleared only when the class itself is unusable, so that later constructions fail at once
      // with the "not available" message.
      if (!(ex instanceof InvocationTargetException)) {
        JAKARTA_BZIP2_CLASSES = null;
      }
      throw new IOException(
          "Problems accessing constructor!\n" + ex
      );
    }
  }

  @Override
  public int read() throws IOException {
    return wrappedJakartaStream.read();
  }

  @Override
  public void close() throws IOException {
    wrappedJakartaStream.close();
  }
}
