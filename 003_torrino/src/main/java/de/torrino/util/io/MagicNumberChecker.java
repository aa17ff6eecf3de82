package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of {@link FileFormatChecker}s which recognize a format by the first bytes of a stream.
 */
public abstract class MagicNumberChecker implements FileFormatChecker {
  @NotNull
  private final byte[] magic;

  /**
   * @param magic the leading bytes, each given as a value from 0 to 255
   */
  protected MagicNumberChecker(int... magic) {
    this.magic = new byte[magic.length];
    for (int i = 0; i < magic.length; ++i) {
      // The cast keeps the low eight bits, so 200 is stored as -56 and compared as 200 again.
      // Values outside 0 to 255 wrap, e.g. 256 becomes 0.
      this.magic[i] = (byte) magic[i];
    }
  }

  /**
   * @param magic the leading bytes
   */
  protected MagicNumberChecker(@NotNull byte[] magic) {
    // Copied, so later changes to the caller's array do not alter the check.
    this.magic = magic.clone();
  }

  /**
   * Check whether the stream starts with the magic bytes.
   * The stream has to support mark and reset, it is reset afterwards.
   *
   * @param stream the stream to check
   * @return <code>true</code> if the stream starts with the magic bytes
   */
  protected boolean isMatch(@NotNull InputStream stream) {
    // A read limit of the magic length suffices, since at most that many bytes are read before the
    // reset.
    stream.mark(this.magic.length);
    try {
      for (byte b : this.magic) {
        // Masking compares the byte as 0 to 255, the range read returns. A stream shorter than the
        // magic gives -1, which never matches.
        if (stream.read() != (b & 0xff)) {
          return false;
        }
      }
      return true;
    } catch (IOException ex) {
      Debug.trace(ex);
      return false;
    } finally {
      try {
        // In finally, so the stream is back at its start on every exit, also after a partial
        // match. An empty magic matches any stream.
        stream.reset();
      } catch (IOException ex) {
        Debug.error(ex);
      }
    }
  }
}
