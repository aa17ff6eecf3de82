package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Interface to inspect an input stream and check for a file format.
 */
public interface FileFormatChecker {

  /**
   * Sentinel for an unknown size. The checkers also compare against the literal -1.
   */
  long UNKNOWN_SIZE = -1L;

  /**
   * Check for the implemented file format, e.g. for header or magic numbers a.s.f.
   * The given <code>inStream</code> must support <code>mark</code> and <code>reset</code>,
   * otherwise these calls fail (i.e. the stream has to be buffered before).
   * The stream is reset after checking.
   *
   * @param stream stream to check
   * @param totalSize length of the original data (use -1 if unknown)
   * @return a {@link Result} instance if the data matches the format, otherwise <code>null</code>
   */
  @Nullable
  Result check(@NotNull InputStream stream, long totalSize);

  /**
   * Result of checking a file format through {@link FileFormatChecker} implmentations.
   */
  interface Result {
    /**
     * The format of the checked stream.
     *
     * @return a {@link FileFormat} enumeration value.
     */
    @NotNull
    FileFormat getFormat();

    /**
     * @return the "basic" stream used to determine the format (the source)
     */
    @NotNull
    InputStream getBasicStream();

    /**
     * Check if the stream of container file formats has more wrapped streams, e.g. contained in
     * archives or compressed streams.
     *
     * @return <code>true</code> if this format supports wrapped streams.
     * This is the case for some container file formats.
     */
    boolean hasWrappedStreams();

    /**
     * Get the iterator for wrapped streams contained within (this) Result.
     *
     * @return an iterator over internal streams
     * @throws IOException if there are problems with the source stream
     * @see #hasWrappedStreams()
     */
    @NotNull
    Iterator<StreamInfo> wrappedStreams() throws IOException;
  }

  /**
   * Additional stream info.
   */
  class StreamInfo {
    /**
     * Never below -1, and -1 means unknown.
     */
    private final long size;
    @NotNull
    private final InputStream inputStream;
    /**
     * null when the container gives no name for the entry.
     */
    @Nullable
    private final String name;

    /**
     * Any negative size is stored as -1, so callers only need to test for -1.
     */
    public StreamInfo(@NotNull InputStream inStream, long size, @Nullable String name) {
      this.size = size < 0 ? -1 : size;
      // The stream is stored as given. It is neither wrapped nor buffered here.
      this.inputStream = inStream;
      this.name = name;
    }

    /**
     * Name defaults to null.
     */
    public StreamInfo(@NotNull InputStream inStream, long size) {
      this(inStream, size, null);
    }

    /**
     * Size defaults to unknown and name to null.
     */
    public StreamInfo(@NotNull InputStream inStream) {
      this(inStream, UNKNOWN_SIZE);
    }

    /**
     * Size of the data in {@link #getInputStream()}.
     *
     * @return number of bytes, or <code>-1</code> if unknown
     */
    public long getSize() {
      return this.size;
    }

    /**
     * The associated stream containing the decompressed data.
     * Never <code>null</code>.
     *
     * @return the associated stream
     */
    @NotNull
    public InputStream getInputStream() {
      // Same instance as passed to the constructor.
      return this.inputStream;
    }

    /**
     * Optional name associated to contained stream.
     * This is often <i>filename</i> used to identify the nested stream.
     *
     * @return the name or <code>null</code> if no name is available.
     */
    @Nullable
    public String getName() {
      return this.name;
    }
  }
}
