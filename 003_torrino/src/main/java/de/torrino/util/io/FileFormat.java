package de.torrino.util.io;

import de.torrino.ac.io.dxf.MagicConstants;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple enumeration of file formats.
 *
 */
public enum FileFormat implements FileFormatChecker, MagicConstants {
  /**
   * Declaration order matters: inspect() tries the formats in this order and the first non-null
   * result wins.
   */
  BZip2(
      new MagicNumberChecker('B', 'Z', 'h') {
        @Nullable
        @Override
        public Result check(@NotNull InputStream stream, long totalSize) {
          if (isMatch(stream)) {
            try {
              // On success the stream stays advanced past the bzip2 header and is not reset.
              return new BZip2StreamResult(stream);
            } catch (IOException ex) {
              Debug.warn(ex);
            }
          }
          return null;
        }
      }
  ),
  GZip(
      new MagicNumberChecker(0x1f, 0x8b) {
        @Nullable
        @Override
        public Result check(@NotNull InputStream stream, long totalSize) {
          if (isMatch(stream)) {
            try {
              return new GZipStreamResult(stream);
            } catch (IOException ex) {
              // A failure is logged and treated as no match, so the remaining formats are still
              // tried.
              Debug.error(ex);
            }
          }
          return null;
        }
      }
  ),
  Zip(
      new ZipFileChecker()
  ),
  TextDxf(
      new DxfChecker()
  ),
  BinaryDxf(
      new SimpleMagicNumberChecker(MAGIC_BINARY_DXF)
  ),
  Shx_1_0(
      new SimpleMagicNumberChecker(MAGIC_SHX_1_0)
  ),
  Shx_1_1(
      new SimpleMagicNumberChecker(MAGIC_SHX_1_1)
  ),
  ShxBigfont_1_0(
      new SimpleMagicNumberChecker(MAGIC_SHX_BIGFONT_1_0)
  ),
  ShxUnicode_1_0(
      new SimpleMagicNumberChecker(MAGIC_SHX_UNICODE_1_0)
  ),
  Dwg(
      new DwgChecker()
  ),
  Dwf(
      new DwfChecker()
  ),
  Sab(
      new SabChecker()
  ),
  Sat(
      new SatChecker()
  )
  ;

  /**
   * Cached so that inspect() does not clone the values array on every call.
   */
  private static final FileFormat[] VALUES = values();

  @NotNull
  private final FileFormatChecker checker;

  FileFormat(@NotNull FileFormatChecker checker) {
    this.checker = checker;
    // The checker is created before its constant exists, so the back reference to the format is
    // set here.
    if (checker instanceof SimpleMagicNumberChecker) {
      ((SimpleMagicNumberChecker)checker).setFormat(this);
    }
  }

  @Override
  @Nullable
  public Result check(@NotNull InputStream stream, long totalSize) {
    return this.checker.check(stream, totalSize);
  }

  /**
   * Return the file format of the contents in a stream.
   * Available streams to test inputs are obtained from {@link #values()}.
   * Also the lengths of the original data is helpful if not only a stream is known.
   *
   * @param stream the stream to inspect
   * @param totalSize length of the original data (use -1 if unknown)
   * @return a {@link FileFormat} if the file format could be determined, <code>null</code> otherwise
   */
  @Nullable
  public static FileFormat get(@NotNull InputStream stream, long totalSize) {
    Result result = inspect(stream, totalSize);
    return result == null ? null : result.getFormat();
  }

  /**
   * Get the file format of a file.
   *
   * @param file the file to test
   * @return a {@link FileFormat} if the file format could be determined, <code>null</code> otherwise
   */
  @Nullable
  public static FileFormat get(@NotNull File file) {
    // The file length serves as totalSize, so size-based checks can reject short files early.
    try (InputStream stream = new FileInputStream(file)) {
      return FileFormat.get(stream, file.length());
    } catch (IOException ex) {
      Debug.error(ex);
      return null;
    }
  }

  /**
   * Inspect a stream for a specific file format.
   *
   * @param stream the stream to inspect
   * @param totalSize length of the original data (use -1 if unknown)
   * @return a {@link Result} if the file format could be determined, <code>null</code> otherwise
   */
  @Nullable
  public static Result inspect(@NotNull InputStream stream, long totalSize) {
    // Checkers rely on mark/reset. A wrapped stream means the returned Result refers to the
    // buffer, not to the caller's stream.
    if (!stream.markSupported()) {
      stream = new BufferedInputStream(stream);
    }
    for (FileFormat ff : VALUES) {
      // Each checker is expected to leave the stream at the marked position for the next one.
      Result result = ff.check(stream, totalSize);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  private static void checkTree(@NotNull File fm) {
    if (fm.isDirectory()) {
      File[] files = fm.listFiles();
      // listFiles() gives null on an I/O error. Only the assertion guards this.
      assert files != null;
      for (File f : files) {
        checkTree(f);
      }
    } else {
      FileFormat ff = get(fm);
      // The format name is right-aligned in 16 columns, or "<UNKNOWN>" when nothing matched.
      System.out.printf("%16s: %s\n", ff == null ? "<UNKNOWN>" : ff, fm);
    }
  }

  public static void main(String[] args) {
    for (String fn : args) {
      checkTree(new File(fn));
    }
  }
}
