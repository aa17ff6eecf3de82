package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FileFormat;
import de.torrino.util.io.FileFormatChecker;
import de.torrino.util.io.ReadException;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import unnamed.MatchMode;
import unnamed.ResourceFactory;
import unnamed.ResourceLocation;
import unnamed.Scope;

/**
 * The viewer's drawing loader. It reads DWG files with the DWG importer
 * (de.torrino.ac.io.dwg.DwgImporter) and everything else as DXF (text or binary). Zip, gzip and
 * bzip2 archives are unpacked here, as the library's loader does, since the DXF reader takes its
 * stream as it is.
 */
public class DefaultLoader extends BaseLoader {
	/**
	 * The loader the viewer uses.
	 */
	public static final DefaultLoader loader = new DefaultLoader();

	/**
	 * The DWG importer is looked up by name, so DXF files can be read whether or not it is
	 * present; without it, DWG files are refused.
	 */
	private static final DocumentLoader dwgLoader = findDwgLoader();

	private static DocumentLoader findDwgLoader() {
		try {
			// Needs a public no-argument constructor. A class that loads but is not a
			// DocumentLoader ends in the catch, the same as a missing one.
			return (DocumentLoader) Class.forName("de.torrino.ac.io.dwg.DwgImporter").getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
			// LinkageError is caught as well, so a DWG module that cannot link leaves only DWG
			// unreadable and DXF still works.
			Debug.warn("No DWG reader: %0", e);
			return null;
		}
	}

	@Override
	public Document load(String physicalPath, LoadContext parameters, Messages log, DocumentSource access, Document host)
			throws ReadException, AppException, IOException {
		final ResourceLocation location = parameters.getLocator().open(physicalPath, MatchMode.Strict, Scope.Everywhere);
		// try-with-resources closes the stream even when loading throws.
		try (InputStream in = location.openStream()) {
			return load(in, location, parameters, log, access, host);
		}
	}

	@Override
	public Document load(InputStream source, ResourceLocation physicalPath, LoadContext parameters, Messages log,
	                     DocumentSource access, Document host) throws ReadException, AppException, IOException {
		// The archive checks and the DWG signature test both mark and reset the stream, so a
		// stream without mark support is wrapped in a buffer first.
		final InputStream in = source.markSupported() ? source : new BufferedInputStream(source);
		final FileFormatChecker.Result archive = findArchive(in);
		if (archive != null) {
			// An archive without a drawing entry is an error, not an empty document.
			final Document document = loadEntry(archive, physicalPath, parameters, log, access, host);
			if (document == null)
				throw new AppException("err!noDrawing", archive.getFormat());
			return document;
		}
		// When there is no location, -1 is passed, the same value the Document constructor uses
		// without a source file.
		return loadDrawing(in, physicalPath != null ? physicalPath.getLength() : -1, physicalPath, parameters, log, access,
		                   host);
	}

	/**
	 * Only the archive formats are tested here: the full inspection would also take the byte order
	 * mark off a plain DXF file, which the DXF reader reports. The stream is left at its start
	 * unless it is an archive.
	 */
	private static FileFormatChecker.Result findArchive(InputStream in) {
		// The order is fixed at bzip2, gzip, zip, and the first format that matches wins.
		for (FileFormat format : new FileFormat[] {FileFormat.BZip2, FileFormat.GZip, FileFormat.Zip}) {
			// The outer stream's length is not known here, so every check runs with UNKNOWN_SIZE.
			final FileFormatChecker.Result result = format.check(in, FileFormatChecker.UNKNOWN_SIZE);
			if (result != null)
				return result;
		}
		return null;
	}

	/**
	 * Reads the first entry of an archive (also of one nested in it) that holds a DXF or DWG
	 * drawing; gives {@code null} if there is none.
	 */
	private Document loadEntry(FileFormatChecker.Result archive, ResourceLocation physicalPath, LoadContext parameters,
	                           Messages log, DocumentSource access, Document host)
			throws ReadException, AppException, IOException {
		// Entries are taken in archive order, so with two drawings the first one found is loaded.
		for (Iterator<FileFormatChecker.StreamInfo> it = archive.wrappedStreams(); it.hasNext(); ) {
			final FileFormatChecker.StreamInfo entry = it.next();
			// Entries whose format is not recognized are skipped instead of failing the load.
			final FileFormatChecker.Result content = FileFormat.inspect(entry.getInputStream(), entry.getSize());
			if (content == null)
				continue;
			switch (content.getFormat()) {
				case BZip2:
				case GZip:
				case Zip:
					// A nested archive without a drawing gives null, and the search then goes on
					// with the next entry.
					final Document document = loadEntry(content, physicalPath, parameters, log, access, host);
					if (document != null)
						return document;
					break;
				case TextDxf:
				case BinaryDxf:
				case Dwg:
					// Returns at the first drawing entry; later entries are never looked at.
					return loadDrawing(content.getBasicStream(), entry.getSize(), physicalPath, parameters, log, access, host);
				default:
					break;
			}
		}
		return null;
	}

	private Document loadDrawing(InputStream in, long size, ResourceLocation physicalPath, LoadContext parameters,
	                             Messages log, DocumentSource access, Document host)
			throws ReadException, AppException, IOException {
		// The signature test decides, not the format found by inspection, so DWG bytes in any
		// drawing entry go to the DWG importer.
		if (isDwg(in)) {
			// Without the importer, DWG content is refused under the same message key as an
			// archive without a drawing.
			if (dwgLoader == null)
				throw new AppException("err!noDrawing", "DWG");
			return dwgLoader.load(in, physicalPath, parameters, log, access, host);
		}
		// Everything that does not start like a DWG file is read as DXF by the Document
		// constructor.
		return new Document(host, in, size, log, physicalPath, parameters);
	}

	@Override
	public BufferedImage loadImage(String physicalPath, ResourceFactory provider) throws ReadException, IOException {
		final ResourceLocation location = provider.open(physicalPath, MatchMode.Strict, Scope.Everywhere);
		try (InputStream in = location.openStream()) {
			return loadImage(in);
		}
	}

	/**
	 * Only DWG files carry a preview image; for other files this gives {@code null}.
	 */
	@Override
	public BufferedImage loadImage(InputStream is) throws ReadException, IOException {
		final InputStream in = is.markSupported() ? is : new BufferedInputStream(is);
		// Without the DWG importer no preview is given, even for a DWG file.
		return isDwg(in) && dwgLoader != null ? dwgLoader.loadImage(in) : null;
	}

	/**
	 * A DWG file starts with its version code, "AC" and a digit (e.g. "AC1015"). The stream is
	 * reset to its start.
	 */
	private static boolean isDwg(InputStream in) throws IOException {
		final byte[] start = new byte[3];
		// The mark limit equals the number of bytes read below, so the reset stays valid.
		in.mark(start.length);
		int count = 0;
		int n;
		// A read may return fewer bytes than asked, so this loops until 3 bytes are in or the
		// stream ends. A file shorter than 3 bytes is never taken for DWG.
		while (count < start.length && (n = in.read(start, count, start.length - count)) > 0)
			count += n;
		// The reset comes before the test, so the caller always gets the stream back at its start.
		in.reset();
		return count == start.length && start[0] == 'A' && start[1] == 'C' && Character.isDigit(start[2]);
	}
}
