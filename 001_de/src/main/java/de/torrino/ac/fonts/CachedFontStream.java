package de.torrino.ac.fonts;

import de.torrino.util.debug.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.EmptyArrays;
import unnamed.ResourceLocation;

/**
 * Wraps a font input with a cache mechanism.
 */
class CachedFontStream {
	/**
	 * The cache location is a directory; the cached file is named after the entry's display name.
	 */
	private final ResourceLocation entry;
	private final File cacheFile;
	private byte[] data;

	/**
	 * Creates a font source with cache capabilities.
	 * @param src the location of the font
	 * @param dir the directory where font files should be cached, or <code>null</code>
	 */
	public CachedFontStream(final ResourceLocation src, final File dir) {
		entry = src;
		cacheFile = dir;
	}

	/**
	 * Opens an input stream for a font. This either reads from the local cache
	 * or from the given font source.
	 * 
	 * @return a font's input stream, or <code>null</code>
	 * @throws IOException if the font source cannot be opened
	 */
	public InputStream openStream() throws IOException {
		// Reads at most once per instance. A null data means not read or reading abandoned; an
		// empty array means a font without data.
		if (cacheFile != null && this.data == null) {
			boolean localCache = false;
			final File cacheFile = getCacheFile();
			try {
				final InputStream src;
				// A missing cache file means reading from the source and writing the cache
				// afterwards. An empty cache file means no data, and null is returned.
				if (!cacheFile.exists()) {
					// Font not yet in the cache
					src = entry.openStream();
					localCache = true;
				} else if (cacheFile.length() != 0) {
					src = new FileInputStream(cacheFile);
				} else /*(cacheFile.length() == 0)*/ {
					// An empty cache file marks a font without data
					this.data = EmptyArrays.EMPTY_BYTES;
					return null;
				}
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					final byte[] data = new byte[64 * 1024];
					// Give up after too many empty reads
					int usable = 6;
					for (int read; ; /*EMPTY*/) {
						if ((read = src.read(data)) >= 0) {
							if (read > 0) {
								baos.write(data, 0, read);
							} else if (--usable == 0) {
								baos = null;
								break;
							}
						} else {
							break;
						}
					}
					this.data = baos != null ? baos.toByteArray() : null;
					// An abandoned read leaves data null, so writeCache stores nothing.
					if (localCache) {
						writeCache();
					}
				} finally {
					try {
						src.close();
					} catch (IOException x) {
						Debug.error(x);
					}
				}
			} catch (IOException e) {
				// I/O errors are only logged. With data still null, the source is opened directly
				// below.
				Debug.warn(e);
			}
		}
		// If nothing was read, the source is opened. Cached bytes come back as a memory stream,
		// and empty data gives null.
		return this.data == null ? entry.openStream() :
				this.data.length > 0 ? new ByteArrayInputStream(this.data) : null;
	}

	private void writeCache() {
		if (this.data != null && cacheFile != null) {
			if (FontResourceLoader.ensureDirectory(cacheFile)) {
				final File cacheFile = getCacheFile();
				try {
					final OutputStream os = new FileOutputStream(cacheFile);
					os.write(this.data);
					os.close();
				} catch (IOException e) {
					// A partly written file is removed so it is not taken as cached data later.
					cacheFile.delete();
					Debug.warn(e);
				}
			}
		}
	}

	private File getCacheFile() {
		return new File(cacheFile, entry.getDisplayName());
	}
}
