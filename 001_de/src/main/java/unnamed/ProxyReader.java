/*
 * Walks a byte buffer of little-endian proxy graphics commands and turns each one into a
 * ProxyCommand. The buffer starts with two 4-byte ints, a length and a command count. readCommands
 * loops over that count: for each command it reads the length and type, hands this reader to the
 * factory registered for the type, and passes the result to a sink. Factories and proxy
 * constructors pull their payload through the package-private read methods, which all advance the
 * shared cursor, so they must read fields in stream order. alignPosition pads the cursor to 4-byte
 * boundaries measured from the start of the current command.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.CodePage;
import de.torrino.util.debug.Debug;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyReader
	{
	/**
	 * Shared instances; PopClipProxy holds no state, so one instance can serve every use.
	 */
	static final ProxyCommand POP_CLIP = new PopClipProxy();
	static final ProxyCommand POP_TRANSFORM = new PopTransformEntity();
	/**
	 * Maps a command type code to its factory. Codes missing from the map, such as 0x0F, are kept
	 * as raw bytes in an UnknownEntity.
	 */
	private static final Map<Integer, Converter<ProxyCommand, ProxyReader>> commandFactories;
	private final AcadEntity<?> document;
	private final byte[] data;

	private final int length;
	private final int size;
	/**
	 * Offset of the current command's length int; alignPosition and the end check both measure
	 * from here.
	 */
	private int commandStart;
	/**
	 * Read cursor into data; every read method advances it by the number of bytes it consumes.
	 */
	private int position;
	private final Document header;
	/**
	 * Layer and line type tables of the owning document, looked up by index in readLayer and
	 * readLineType.
	 */
	private final LayerRecord[] layers;
	private final LinetypeTableRecord[] lineTypes;

	static
		{
		commandFactories = new HashMap<>();
		commandFactories.put(0x01, new ExtentsEntityFactory());
		commandFactories.put(0x02, new CircleEntityFactory());
		commandFactories.put(0x03, new Circle3PointEntityFactory());
		commandFactories.put(0x04, new ArcEntityFactory());
		commandFactories.put(0x05, new Arc3PointEntityFactory());
		commandFactories.put(0x06, new PolylineProxyFactory());
		commandFactories.put(0x07, new PolygonProxyFactory());
		commandFactories.put(0x08, new MeshFactory());
		commandFactories.put(0x09, new ShellObjectFactory());
		commandFactories.put(0x0A, new TextEntityFactory());
		commandFactories.put(0x0B, new TextWithFontEntityFactory());
		commandFactories.put(0x0C, new XLineEntityFactory());
		commandFactories.put(0x0D, new RayEntityFactory());
		commandFactories.put(0x0E, new ColorEntityFactory());
		commandFactories.put(0x10, new LayerEntityFactory());
		commandFactories.put(0x12, new LineTypeEntityFactory());
		commandFactories.put(0x13, new MarkerFactory());
		commandFactories.put(0x14, new FillEntityFactory());
		commandFactories.put(0x16, new ExtendedColorEntityFactory());
		commandFactories.put(0x17, new LineWeightPropertyFactory());
		commandFactories.put(0x18, new LineTypeScaleEntityFactory());
		commandFactories.put(0x19, new ThicknessEntityFactory());
		commandFactories.put(0x1A, new PlotStyleProxyFactory());
		commandFactories.put(0x1B, new PushClipObjectFactory());
		commandFactories.put(0x1C, new PopClipProxyFactory());
		commandFactories.put(0x1D, new PushTransformObjectFactory());
		commandFactories.put(0x1E, new PushScalingObjectFactory());
		commandFactories.put(0x1F, new PopTransformEntityFactory());
		commandFactories.put(0x20, new PolylineWithNormalProxyFactory());
		commandFactories.put(0x21, new LwPolylineProxyFactory());
		commandFactories.put(0x22, new MaterialProxyFactory());
		commandFactories.put(0x23, new MapperProxyFactory());
		commandFactories.put(0x24, new UnicodeTextEntityFactory());
		commandFactories.put(0x26, new UnicodeTextWithFontEntityFactory());
		}

	public ProxyReader(final AcadEntity<?> document, final byte[] data)
		{
		this.document = document;
		this.data = data;
		// The header ints are read only when enough bytes exist. Shorter data leaves size at -1,
		// so isEmpty is true and readCommands runs no iterations.
		if (data.length >= 4)
			{
			length = readInt();
			if (data.length >= 8)
				{
				size = readInt();
				}
			else
				{
				size = -1;
				}
			}
		else // length is undefined (but since there is not enough data, it does not really matter...)
			{
			length = -1;
			size = -1;
			}
		header = document.getDocument();
		layers = header.getLayers();
		lineTypes = header.getLinetypes();
		// The header reads above moved the cursor; readCommands starts from offset 8 in any case.
		position = 0;
		}

	public boolean isEmpty()
		{
		// True for a zero or negative count, including the -1 set for data shorter than 8 bytes.
		return size <= 0;
		}

	public void readCommands(final ElementConsumer<ProxyCommand> sink)
		{
		// Skips the length and count ints. Each call restarts here, so the same reader can be
		// replayed by both accept and print.
		position = 8;
		for (int i = 0; i < size; i++)
			{
			commandStart = position;
			final int commandLength = readInt();
			final int commandType = readInt();
			// The command length includes its own 8-byte header. For example, a command at offset
			// 8 with length 20 ends at 28, leaving 12 payload bytes after the type.
			final int commandEnd = commandStart + commandLength;
			final Converter<ProxyCommand, ProxyReader> factory = commandFactories.get(commandType);
			if (factory != null)
				{
				final ProxyCommand command = factory.apply(this);

				// The sink receives the command before the end check below, so an overrun throws
				// only after the command has already been handed on.
				sink.accept(command);

				// An underread is logged and then skipped by jumping to commandEnd, which keeps
				// the next command in place. An overread has eaten into the next command, so it
				// aborts.
				if (position != commandEnd)
					{
					Debug.warn("Incorrect reading of proxy command %0! End mismatch: %1 != %2", command, position, commandEnd);
					if (position > commandEnd)
						{
						throw new AcRuntimeException(String.format("Proxy command %s has read too far!", command));
						}
					position = commandEnd;
					}
				}
			else
				{
				Debug.error("Unhandled proxy command type: %0", commandType);
				// Before copying, the length must be non-negative and the end must lie between the
				// cursor and the end of the buffer; otherwise the array size below could be
				// negative or run past data.
				if (commandLength < 0 || commandEnd < position || commandEnd > data.length)
					{
					throw new AcRuntimeException(String.format("Invalid length %s of proxy command type %s!", commandLength, commandType));
					}
				// Everything after the type int up to commandEnd is kept verbatim.
				final byte[] rawData = new byte[commandEnd - position];
				readBytes(rawData);
				sink.accept(new UnknownEntity(commandType, rawData));
				}
			}
		}

	public void accept(final EntityVisitor visitor)
		{
		// accept and print run the same decoding loop and differ only in the consumer that
		// receives each command.
		readCommands(new EntityWriterAction(this, visitor));
		}

	public void print(final PrintStream out)
		{
		readCommands(new EntityPrinterAction(this, out));
		}

	/**
	 * Edge attributes are a flag word followed by one block per set flag. Each block holds one
	 * value per edge in list order, and the block order here must match the stream.
	 */
	void assignAttributes(final List<? extends ShellEdgeBase> edges)
		{
		final EnumFlags<ViewFilterType> flags = readFlags();
		if (flags.contains(ViewFilterType.Colors))
			{
			for (final ShellEdgeBase edge : edges)
				{edge.setColorOverride(readColor());}
			// Colours are 2-byte shorts, so a block can end mid-word. For example, three edges
			// take 6 bytes and alignment adds 2.
			alignPosition();
			}
		if (flags.contains(ViewFilterType.Layers))
			{
			for (final ShellEdgeBase edge : edges)
				{edge.setLayerOverride(readLayer());}
			alignPosition();
			}
		if (flags.contains(ViewFilterType.LineTypes))
			{
			for (final ShellEdgeBase edge : edges)
				{edge.setLineTypeOverride(readLineType());}
			alignPosition();
			}
		// Markers and visibility flags are 4-byte ints, so these blocks need no padding.
		if (flags.contains(ViewFilterType.Markers))
			{
			for (final ShellEdgeBase edge : edges)
				{edge.setMarkerOverride(this.readInt());}
			}
		if (flags.contains(ViewFilterType.Visibilities))
			{
			for (final ShellEdgeBase edge : edges)
				{edge.setVisible(this.readBoolean());}
			}
		}

	/**
	 * Same layout as assignAttributes, but faces carry normals of three doubles each instead of
	 * line types.
	 */
	void assignFaceAttributes(final List<? extends ShellFaceBase> faces)
		{
		final EnumFlags<ViewFilterType> flags = readFlags();
		if (flags.contains(ViewFilterType.Colors))
			{
			for (final ShellFaceBase face : faces)
				{face.setColorOverride(readColor());}
			alignPosition();
			}
		if (flags.contains(ViewFilterType.Layers))
			{
			for (final ShellFaceBase face : faces)
				{face.setLayerOverride(readLayer());}
			alignPosition();
			}
		if (flags.contains(ViewFilterType.Markers))
			{
			for (final ShellFaceBase face : faces)
				{face.setMarkerOverride(this.readInt());}
			}
		if (flags.contains(ViewFilterType.Normals))
			{
			for (final ShellFaceBase face : faces)
				{face.setNormalOverride(readNormal());}
			}
		if (flags.contains(ViewFilterType.Visibilities))
			{
			for (final ShellFaceBase face : faces)
				{face.setVisible(this.readBoolean());}
			}
		}

	/**
	 * Reads the attributes for the vertices.
	 * @param vertices the vertices.
	 */
	Double assignVertexAttributes(List<? extends ShellVertexBase> vertices)
		{
		// Reads the vertex normals block first, if present, then returns the orientation double
		// when that flag is set, or null otherwise.
		final EnumFlags<ViewFilterType> flags = readFlags();
		if (flags.contains(ViewFilterType.Normals))
			{
			for (final ShellVertexBase vertex : vertices)
				{
				vertex.setNormalOverride(readNormal());
				}
			}
		if (flags.contains(ViewFilterType.Orientations))
			{
			return readDouble();
			}
		return null;
		}

	public Document getHeader()
		{
		return header;
		}

	void alignPosition()
		{
		// Padding is measured from commandStart, not from the start of the buffer. For example,
		// commandStart 8 and position 15 give an offset of 7, so the cursor moves by 1 to 16.
		final int i = (position - commandStart) % 4;
		if (i != 0)
			{
			position += 4 - i;
			}
		}

	void readBytes(final byte[] buffer)
		{
		// Compares against the remaining bytes rather than adding to position, so the sum cannot
		// overflow.
		if (position < 0 || buffer.length > data.length - position)
			{
			throw new AcRuntimeException(String.format("Cannot read %s bytes at position %s, only %s bytes available!",
			                                              buffer.length, position, data.length));
			}
		System.arraycopy(
				data, position,
				buffer, 0,
				buffer.length);
		position += buffer.length;
		}

	int readInt()
		{
		// Little-endian: the byte at position is the least significant.
		final int result = ByteUtils.toUnsignedInt(data[position])
				| (ByteUtils.toUnsignedInt(data[position + 1]) << 8)
				| (ByteUtils.toUnsignedInt(data[position + 2]) << 16)
				| (ByteUtils.toUnsignedInt(data[position + 3]) << 24);
		position += 4;
		return result;
		}

	long readLong()
		{
		// Little-endian 64-bit value. The top byte is shifted by 56, which pushes its sign
		// extension out, so the result equals masking it.
		final long result = (data[position] & 0xFFL)
				| ((data[position + 1] & 0xFFL) << 8)
				| ((data[position + 2] & 0xFFL) << 16)
				| ((data[position + 3] & 0xFFL) << 24)
				| ((data[position + 4] & 0xFFL) << 32)
				| ((data[position + 5] & 0xFFL) << 40)
				| ((data[position + 6] & 0xFFL) << 48)
				| (((long) data[position + 7]) << 56);
		position += 8;
		return result;
		}

	boolean readBoolean()
		{
		// A boolean takes a full 4-byte int, and any non-zero value counts as true.
		final int result = readInt();
		return result != 0;
		}

	int readShort()
		{
		// Unsigned little-endian 16-bit value in the range 0..65535.
		final int result = ByteUtils.toUnsignedInt(data[position])
				| (ByteUtils.toUnsignedInt(data[position + 1]) << 8);
		position += 2;
		return result;
		}

	double readDouble()
		{
		final int firstInt = readInt();
		final int secondInt = readInt();
		// The first int is the low word; masking it keeps its sign from filling the high bits.
		final long result = (((long) secondInt) << 32) | (firstInt & 0xFFFFFFFFL);
		return Double.longBitsToDouble(result);
		}

	ModelEvent readVector2()
		{
		// Java evaluates arguments left to right, so the coordinates follow stream order.
		return new Point22(readDouble(), readDouble());
		}

	Point2 readVector3()
		{
		return new Point3(readDouble(), readDouble(), readDouble());
		}

	Vec3 readNormal()
		{
		return new Vector3DMutable(readDouble(), readDouble(), readDouble());
		}

	Transform3D readMatrix()
		{
		// Sixteen doubles in stream order, passed as read to the AffineTransform3D constructor.
		return new AffineTransform3D(
				readDouble(), readDouble(), readDouble(), readDouble(),
				readDouble(), readDouble(), readDouble(), readDouble(),
				readDouble(), readDouble(), readDouble(), readDouble(),
				readDouble(), readDouble(), readDouble(), readDouble()
		);
		}

	Colour readColor()
		{
		// The cast turns values above 32767 into negative shorts before Colour.indexed sees them.
		return Colour.indexed((short) readShort());
		}

	LayerRecord readLayer()
		{
		final int layerIndex = readInt();
		// A negative index selects the entity's own layer, and an index past the end of the table
		// yields null.
		if (layerIndex < 0)
			{
			return document.getLayer();
			}
		if (layerIndex < layers.length)
			{
			return layers[layerIndex];
			}
		return null;
		}

	LinetypeTableRecord readLineType()
		{
		final int index = readInt();
		// Table indices are tried first. After that, -1, -2 and 0x7fff select the by-layer,
		// by-block and entity line types, and any other value gives null.
		if (index >= 0 && index < lineTypes.length)
			{
			return lineTypes[index];
			}
		switch (index)
			{
			case -1:
				return header.getByLayerLinetype();
			case -2:
				return header.getByBlockLinetype();
			case 0x7fff:
				return document.getLineType();
			}
		return null;
		}

	Colour readColorValue()
		{
		final int code = readInt();
		final Colour color = Colour.fromRaw(code);
		// Unlike readColor, a value that cannot be resolved throws instead of passing null on.
		if (color == null)
			{
			throw new AcRuntimeException(String.format("Cannot resolve color value 0x%08X!", code));
			}
		return color;
		}

	String readString(final CodePage codec)
		{
		int p = position;
		// Scans up to the zero byte; the cursor ends just past it.
		while (data[position++] != 0)
			{
			}
		// The length excludes the terminator. For example, two text bytes followed by a zero give
		// a length of 2.
		final int length = (position - p) - 1;
		// Padding is applied before decoding, which reads from the saved start p rather than from
		// the cursor.
		alignPosition();
		if (length == 0)
			{
			return "";
			}
		return codec.getDecoder().bytesToUnicode(data, p, length);
		}

	String readTextString()
		{
		// get the charset for use
		final CodePage codec = document.getDocument().getCodePage();
		// read bytes, until we find a 0-byte
		return readString(codec);
		}

	String readNullTerminatedString()
		{
		// Reads 2-byte characters until a zero unit, then pads the cursor to a 4-byte boundary.
		StringBuilder sb = new StringBuilder(32);
		char ch;
		while ((ch = readChar()) != 0)
			{
			sb.append(ch);
			}
		alignPosition();
		return sb.toString();
		}

	private char readChar()
		{
		return (char) readShort();
		}

	Angle readUnitValue()
		{
		// The stored double is taken as radians.
		return Angle.fromRadians(readDouble());
		}

	private EnumFlags<ViewFilterType> readFlags()
		{
		// The flag word is a 4-byte int, decoded into the set of attribute kinds present in the
		// blocks that follow.
		return ViewFilterType.fromCode(readInt());
		}
	}
