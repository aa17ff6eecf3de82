package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * {@link FileFormatChecker} for ZIP archives. The file entries are the wrapped streams.
 */
class ZipFileChecker extends MagicNumberChecker {

  public ZipFileChecker() {
    // ZIP local file header signature, which begins an archive's first entry.
    super('P', 'K', 0x03, 0x04);
  }

  @Nullable
  @Override
  public Result check(@NotNull InputStream stream, long totalSize) {
    return isMatch(stream) ? new ZipResult(stream) : null;
  }

  private static class ZipResult extends SimpleResult {
    @NotNull
    private final ZipInputStream zipStream;

    ZipResult(@NotNull InputStream basicStream) {
      // The archive size is not needed. Sizes come from the entries.
      super(FileFormat.Zip, basicStream, -1);
      // Entries are read through the checked stream itself, so iterating consumes it.
      this.zipStream = new ZipInputStream(basicStream);
    }

    @Override
    public boolean hasWrappedStreams() {
      return true;
    }

    /**
     * The entries are read one after the other from the same stream, so each entry stream is only
     * valid until the next entry is requested. Closing an entry stream only closes the entry.
     * A ZIP variant which can't be read raises an {@link UnsupportedZipFormatError}.
     */
    @NotNull
    @Override
    public Iterator<FileFormatChecker.StreamInfo> wrappedStreams() {
      return new Iterator<FileFormatChecker.StreamInfo>() {
        @Nullable
        private ZipEntry next;

        @Override
        public boolean hasNext() {
          try {
            // Loops to skip directory entries. next keeps a found entry, so repeated hasNext calls
            // don't advance the stream.
            while (this.next == null) {
              this.next = zipStream.getNextEntry();
              if (this.next == null) {
                return false;
              }
              if (this.next.isDirectory()) {
                this.next = null;
              }
            }
            return true;
          } catch (ZipException ex) {
            // An Iterator can't throw checked exceptions. Format problems become
            // UnsupportedZipFormatError, other I/O failures UncheckedIOException.
            throw new UnsupportedZipFormatError(ex);
          } catch (IOException ex) {
            throw new UncheckedIOException(ex);
          }
        }

        @Override
        public FileFormatChecker.StreamInfo next() {
          if (!hasNext()) {
            throw new NoSuchElementException();
          }
          // Clearing next makes the following hasNext read the next entry, which ends this entry's
          // stream.
          final ZipEntry entry = this.next;
          this.next = null;
          // Buffered so checkers can mark and reset the entry. The size is -1 when the header does
          // not hold it.
          return new FileFormatChecker.StreamInfo(new BufferedInputStream(new EntryStream(zipStream)),
                                                  entry.getSize(), entry.getName());
        }
      };
    }
  }

  /**
   * Stream of the current entry of a ZIP stream.
   */
  private static class EntryStream extends FilterInputStream {
    /**
     * Format errors can also appear while entry data is read, so reads convert them like hasNext
     * does.
     */
    EntryStream(@NotNull ZipInputStream zipStream) {
      super(zipStream);
    }

    @Override
    public int read() throws IOException {
      try {
        return super.read();
      } catch (ZipException ex) {
        throw new UnsupportedZipFormatError(ex);
      }
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
      try {
        return super.read(b, off, len);
      } catch (ZipException ex) {
        throw new UnsupportedZipFormatError(ex);
      }
    }

    /**
     * Closes only the current entry. The archive stream stays open for the following entries.
     */
    @Override
    public void close() throws IOException {
      ((ZipInputStream) this.in).closeEntry();
    }
  }
}
