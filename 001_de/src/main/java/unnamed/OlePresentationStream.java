package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An OLE Presentation Stream.
 */
public class OlePresentationStream {
	static final Pattern streamNamePattern =
			Pattern.compile("^\u0002OlePres[0-9][0-9][0-9]$");
	static final Pattern storagePathPattern =
			Pattern.compile("^/\u0002OlePres[0-9][0-9][0-9]$");

	static final Predicate<String> nameFilter = new OlePresentationNameFilter();
	private final String name;
	private final ClipboardFormatName format;
	private final TargetDevice targetDevice;
	private final EnumFlags<ThumbnailKind> aspect;
	private final int lindex;
	private final EnumFlags<ThumbnailKind> adviseFlags;
	private final int width, height;
	private final byte[] data;
	private final List<TargetRecord> entries;

	/**
	 * Initializes an OLE Presentation Stream from the specified OLE compound file and name.
	 *
	 * @param file the OLE compound file from which to load from
	 * @param name the name of the OLE Presentation Stream to load
	 * @throws IOException if the stream is missing or malformed
	 */
	OlePresentationStream(CompoundFile file, String name) throws IOException {
		this.name = name;
		byte[] contents = file.readStream("/" + name);
		if (contents == null) {
			throw new IOException("No OLE  stream named " + name + " in compound " + "file!");
		}
		ByteBuffer buffer = ByteBuffer.wrap(contents).order(ByteOrder.LITTLE_ENDIAN);

		format = new ClipboardFormatName(buffer, false);

		int start = buffer.position();
		int targetSize = buffer.getInt();
		if (targetSize < 4) {
			throw new IOException("Illegal target device size!");
		} else if (targetSize > 4) {
			targetDevice = new TargetDevice(buffer);
			buffer.position(start + targetSize);
		} else {
			targetDevice = null;
		}

		aspect = ThumbnailKind.forCode(buffer.getInt());

		lindex = buffer.getInt();

		adviseFlags = ThumbnailKind.forCode(buffer.getInt());

		buffer.getInt();

		width = buffer.getInt();
		height = buffer.getInt();

		int size = buffer.getInt();
		if (size < 0 || size > buffer.remaining()) {
			throw new IOException("Illegal presentation data size!");
		}
		data = new byte[size];
		buffer.get(data);

		if (buffer.position() >= (buffer.limit() - 18)) {
			entries = Collections.emptyList();
			return;
		}
		// skip 18 reserved bytes
		buffer.position(buffer.position() + 18);

		int tocIdentifier = buffer.getInt();
		if (tocIdentifier != 0x494e414e) {
			entries = Collections.emptyList();
			return;
		}

		int entriesCount = buffer.getInt();

		if (entriesCount == 0) {
			entries = Collections.emptyList();
			return;
		}

		if (entriesCount < 0) {
			throw new IOException("Illegal TOC entry count!");
		}

		entries = new ArrayList<TargetRecord>(Math.min(entriesCount, buffer.remaining()));

		for (int i = 0; i < entriesCount; ++i) {
			entries.add(new TargetRecord(buffer));
		}
	}

	/**
	 * Obtains the name of the object's storage in the OLE compound document.
	 *
	 * @return the name of the OLE Presentation Stream
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Specifies the format of the clipboard data.
	 *
	 * @return the format of the clipboard data
	 */
	public ClipboardFormatName getFormat() {
		return format;
	}

	/**
	 * Specifies the representational aspect of the clipboard data.
	 *
	 * @return the representation aspect of the clipboard data
	 */
	public EnumFlags<ThumbnailKind> getAspect() {
		return aspect;
	}

	public double getAspectRatio() {
		return (double) height / width;
	}

	public EnumFlags<ThumbnailKind> getAdviseFlags() {
		return adviseFlags;
	}

	public ByteBuffer getDataBuffer() {
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asReadOnlyBuffer();
	}

	/**
	 * Generates a multi-line string of the fields within the record.
	 *
	 * @return multi-line string describing the fields
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("OlePresentationStream{\n");
		buf.append(String.format("%16s: %s\n", "Name", CompoundUtils.escapeControlChars(name)));
		buf.append(String.format("%16s: %s\n", "Format", format));
		buf.append(String.format("%16s: %s\n", "Target Device", targetDevice));
		buf.append(String.format("%16s: %s\n", "Aspect", aspect));
		buf.append(String.format("%16s: %s\n", "LIndex", lindex));
		buf.append(String.format("%16s: %s\n", "Advise Flags", adviseFlags));
		buf.append(String.format("%16s: %s\n", "Extents",
		                         String.format("%sx%s", width, height)));
		buf.append(String.format("%16s: %s\n", "Data Length", data.length));
		buf.append(String.format("%16s: %s\n", "# TOC Entries", entries.size()));
		int index = 0;
		for (TargetRecord tr : entries) {
			buf.append(String.format("%16s: %s\n", "  Entry " + index++, tr));
		}
		buf.append("}");
		return buf.toString();
	}
}
