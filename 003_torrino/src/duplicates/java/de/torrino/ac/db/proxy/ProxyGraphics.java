/*
 * Decodes a proxy entity's binary graphics stream into ProxyCommand objects and replays them for
 * drawing or dumping. The buffer starts with two little-endian ints, a byte count and a command
 * count. Commands follow from offset 8, and each has its own byte count and type id.
 * iterateCommands moves one shared read cursor, pos, through the buffer and passes this object to
 * each command's constructor, which pulls its fields through the package-private read methods.
 * Those methods, pad() and the override readers all rely on pos and commandStart as the loop sets
 * them, so iterations must not overlap or nest.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.function.Function1;
import de.torrino.generics.function.Procedure1;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Primitives;
import de.torrino.util.debug.Debug;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container and functionality to parse a proxy entity data.
 */
public class ProxyGraphics
{
    /**
     * Fields inside a command are aligned to 4 bytes, counted from the command start; pad() uses
     * this unit, and each header value is a 4-byte int.
     */
    private static final int PADDING = 4;

    private static final String DUMP_INDENT = "  ";
    private static final String ITEM_FORMAT = "%s%20s: %s\n";
    private static final String HEAD_FORMAT = "%s%s\n";

    /**
     * Commands begin right after the two header ints (byte count and command count), at offset 8.
     */
    private static final int COMMANDS_START_POSITION = 2 * PADDING;

    private static final int POP_CLIP_ID = 28;
    /**
     * Pop commands carry no payload, so one shared instance serves every occurrence and the
     * factory returns it without reading anything.
     */
    private static final ProxyCommand POP_CLIP_COMMAND = new AbstractBasicProxyCommand()
    {
        @Override
        public int getID() {
            return POP_CLIP_ID;
        }

        @Override
        @NotNull
        public String getName() {
            return "Pop Clip";
        }

        @Override
        public void draw(@NotNull ProxyGraphicsDisplay display) {
            display.popClip();
        }

        @Override
        protected void dumpData(@NotNull PrintStream stream, @NotNull String indent) {
            // nothing
        }
    };

    private static final int POP_TRANSFORM_ID = 31;
    /**
     * Like the pop-clip command, this has no payload and is shared by all occurrences.
     */
    private static final ProxyCommand POP_TRANSFORM_COMMAND = new AbstractBasicProxyCommand()
    {
        @Override
        public int getID() {
            return POP_TRANSFORM_ID;
        }

        @Override
        @NotNull
        public String getName() {
            return "Pop Transform";
        }

        @Override
        public void draw(@NotNull ProxyGraphicsDisplay display) {
            display.popTransformation();
        }

        @Override
        protected void dumpData(@NotNull PrintStream stream, @NotNull String indent) {
            // nothing
        }
    };

    /**
     * Maps a command type id to a constructor that reads that command's payload from the current
     * cursor. Ids with no entry here, such as 15, 17, 21 and 37, are handled by the
     * UnknownProxyCommand branch of iterateCommands.
     */
    private static final Map<Integer, Function1<ProxyCommand, ProxyGraphics>> COMMAND_FACTORY = new HashMap<Integer, Function1<ProxyCommand, ProxyGraphics>>();

    static
    {
        COMMAND_FACTORY.put(1, ExtentsCommand::new);
        COMMAND_FACTORY.put(CircleCommand.ID, CircleCommand::new);
        COMMAND_FACTORY.put(3, Circle3PointCommand::new);
        COMMAND_FACTORY.put(ArcCommand.ID, ArcCommand::new);
        COMMAND_FACTORY.put(5, Arc3PointCommandCommand::new);
        COMMAND_FACTORY.put(PolylineCommand.ID, PolylineCommand::new);
        COMMAND_FACTORY.put(PolygonCommand.ID, PolygonCommand::new);
        COMMAND_FACTORY.put(8, MeshCommand::new);
        COMMAND_FACTORY.put(9, ShellCommand::new);
        COMMAND_FACTORY.put(10, TextCommand::new);
        COMMAND_FACTORY.put(11, TextWithFontCommand::new);
        COMMAND_FACTORY.put(12, XLineCommand::new);
        COMMAND_FACTORY.put(13, RayCommand::new);
        COMMAND_FACTORY.put(14, IndexedColorCommand::new);
        COMMAND_FACTORY.put(16, LayerCommand::new);
        COMMAND_FACTORY.put(18, LineTypeCommand::new);
        COMMAND_FACTORY.put(19, MarkerCommand::new);
        COMMAND_FACTORY.put(20, FillCommand::new);
        COMMAND_FACTORY.put(22, ExtendedColorCommand::new);
        COMMAND_FACTORY.put(23, LineWeightCommand::new);
        COMMAND_FACTORY.put(24, LineTypeScaleCommand::new);
        COMMAND_FACTORY.put(25, ThicknessCommand::new);
        COMMAND_FACTORY.put(PlotStyleCommand.ID, PlotStyleCommand::new);
        COMMAND_FACTORY.put(27, PushClipCommand::new);
        // The lambda ignores its ProxyGraphics argument because a pop command has no data to read.
        COMMAND_FACTORY.put(POP_CLIP_ID, arg -> POP_CLIP_COMMAND);
        COMMAND_FACTORY.put(29, PushTransformCommand::new);
        COMMAND_FACTORY.put(30, PushScalingCommand::new);
        COMMAND_FACTORY.put(POP_TRANSFORM_ID, arg -> POP_TRANSFORM_COMMAND);
        COMMAND_FACTORY.put(PolylineWithNormalCommand.ID, PolylineWithNormalCommand::new);
        COMMAND_FACTORY.put(33, LwPolylineCommand::new);
        COMMAND_FACTORY.put(34, MaterialCommand::new);
        COMMAND_FACTORY.put(35, MapperCommand::new);
        COMMAND_FACTORY.put(36, UnicodeTextCommand::new);
        COMMAND_FACTORY.put(38, UnicodeTextWithFontCommand::new);
    }

    @NotNull
    private final AcEntity<?> entity;
    @NotNull
    private final byte[] data;
    /**
     * The number of bytes in the proxy data. This may be shorter than the data byte array.
     */
    private final int byteCount;
    /**
     * The number of commands in the proxy data
     */
    private final int commandCount;

    @NotNull
    private final Drawing drawing;
    @NotNull
    private final AcLayer[] layers;
    @NotNull
    private final AcLineType[] lineTypes;
    /**
     * The position of the current read operation
     */
    private int pos;

    /**
     * The start index of the currently executed command
     */
    private int commandStart;

    /**
     * Reads the two header ints through readInt, which advances pos. A buffer under 4 bytes gives
     * -1 for both counts, and one under 8 bytes gives a command count of -1, so isEmpty reports
     * true and no command is parsed.
     */
    public ProxyGraphics(@NotNull AcEntity<?> entity, @NotNull byte[] data)
    {
        this.entity = entity;
        this.data = data;
        if (data.length >= PADDING)
        {
            byteCount = readInt();
            if (data.length >= 2 * PADDING) {
                commandCount = readInt();
            } else {
                commandCount = -1;
            }
        } else {
            byteCount = -1;
            commandCount = -1;
        }
        this.drawing = entity.getDrawing();
        this.layers = this.drawing.getLayers();
        this.lineTypes = this.drawing.getLineTypes();
        // readInt has moved the cursor past the header; it is put back to the buffer start here,
        // and iterateCommands sets its own start position anyway.
        pos = 0;
    }

    @NotNull
    private AcCodePage getCodePage() {
        return entity.getDrawing().getCodePage();
    }

    public boolean isEmpty() {
        // A zero count and the -1 from a short buffer both count as empty.
        return commandCount <= 0;
    }

    @NotNull
    public List<ProxyCommand> getCommands() {
        // The list capacity is capped at data.length / 8 because each command needs at least its
        // 8-byte header, so a huge declared count cannot force a huge allocation; for example, 100
        // bytes with a count of 1000 gives a capacity of 12.
        if (commandCount <= 0) {
            return Collections.emptyList();
        }
        // each command starts with its byte count and its index
        List<ProxyCommand> commands = new ArrayList<ProxyCommand>(Math.min(commandCount, data.length / (2 * PADDING)));
        iterateCommands(commands::add);
        return commands;
    }

    /**
     * Parses commands one at a time from offset 8 and passes each to procedure as soon as it is
     * built. A command's byte count includes its own 8-byte header, so commandEnd = commandStart +
     * byteCount. Every command reads straight from the shared cursor, so procedure must not start
     * another iteration on this object.
     */
    public void iterateCommands(@NotNull Procedure1<ProxyCommand> procedure) {
        pos = COMMANDS_START_POSITION;
        for (int i = 0; i < commandCount; ++i) {
            // commandStart is the anchor pad() aligns against while this command is read.
            commandStart = pos;
            int byteCount = readInt();
            int cmdIndex = readInt();
            int commandEnd = commandStart + byteCount;
            Function1<ProxyCommand, ProxyGraphics> factory = COMMAND_FACTORY.get(cmdIndex);
            if (factory != null) {
                // The constructor consumes its payload from pos, so the cursor position afterwards
                // shows how much it read.
                ProxyCommand command = factory.apply(this);
                procedure.apply(command);
                // The procedure has already received the command when this check runs. An
                // over-reading command is therefore delivered before the exception stops the loop.
                // An under-read is only logged, and the cursor jumps to commandEnd so the next
                // header is read from the right place.
                if (pos != commandEnd) {
                    Debug.error("Incorrect reading of proxy command %0! End mismatch: %1 != %2", command, pos, commandEnd);
                    if (pos > commandEnd) {
                        throw new AcInternalException(String.format("Proxy command %s has read too far!", command));
                    }
                    pos = commandEnd;
                }
            } else {
                Debug.warn("Unhandled proxy command type: %0", cmdIndex);
                // Rejects a byte count smaller than the header, or one reaching past the buffer,
                // before allocating; for example, byteCount 4 puts commandEnd below pos, which is
                // already commandStart + 8.
                if (commandEnd < pos || commandEnd > data.length) {
                    throw new AcInternalException(String.format("Proxy command type %d has invalid byte count %d!", cmdIndex, byteCount));
                }
                // The unread payload is kept as raw bytes, so the procedure still receives one
                // item per command in the stream.
                byte[] unknownData = new byte[commandEnd - pos];
                readBytes(unknownData);
                procedure.apply(new UnknownProxyCommand(cmdIndex, unknownData));
            }
        }
    }

    public void draw(@NotNull ProxyGraphicsDisplay display) {
        // Each command is drawn right after it is parsed, so display calls follow stream order,
        // including the matching push and pop commands.
        iterateCommands(command -> command.draw(display));
    }

    public void dump(@NotNull PrintStream stream) {
        // Top-level commands are dumped with an empty indent.
        iterateCommands(command -> command.dump(stream, ""));
    }

    /**
     * Reads one flag word, then one value per edge for each set flag, in the fixed order colors,
     * layers, line types, markers, visibilities. The stream stores no count here, so the list size
     * must equal the edge count the stream was written with.
     */
    void readEdgeOverrides(@NotNull List<? extends SubEdge> edges) {
        final EnumBitMask<TraitsFlags> hasOverriddenTraits = readTraitsFlags();
        if (hasOverriddenTraits.isSet(TraitsFlags.Colors)) {
            for (SubEdge edge : edges) {
                AcColor color = readIndexedColor();
                edge.setOverrideColor(color);
            }
            // Colors are 2-byte shorts, so an odd edge count leaves the cursor off alignment; for
            // example, 3 edges take 6 bytes and pad skips 2.
            pad();
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Layers)) {
            for (SubEdge edge : edges) {
                AcLayer layer = readLayer();
                edge.setOverrideLayer(layer);
            }
            pad();
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.LineTypes)) {
            for (SubEdge edge : edges) {
                AcLineType lineType = readLineType();
                edge.setOverrideLineType(lineType);
            }
            pad();
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Markers)) {
            for (SubEdge edge : edges) {
                // Markers and visibilities are 4-byte ints, so they keep alignment without a pad.
                int style = readInt();
                edge.setOverrideMarker(style);
            }
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Visibilities)) {
            for (SubEdge edge : edges) {
                boolean visible = readBool();
                edge.setVisible(visible);
            }
        }
    }

    /**
     * Uses the same flag-word scheme as edge overrides, with its own order: colors, layers,
     * markers, normals (three doubles each), visibilities. Faces have no line-type section.
     */
    void readFaceOverrides(@NotNull List<? extends SubFace> faces) {
        final EnumBitMask<TraitsFlags> hasOverriddenTraits = readTraitsFlags();
        if (hasOverriddenTraits.isSet(TraitsFlags.Colors)) {
            for (SubFace face : faces) {
                AcColor color = readIndexedColor();
                face.setOverrideColor(color);
            }
            pad();
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Layers)) {
            for (SubFace face : faces) {
                AcLayer layer = readLayer();
                face.setOverrideLayer(layer);
            }
            pad();
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Markers)) {
            for (SubFace face : faces) {
                int style = readInt();
                face.setOverrideMarker(style);
            }
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Normals)) {
            for (SubFace face : faces) {
                IVector3D normal = readVector3D();
                face.setOverrideNormal(normal);
            }
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Visibilities)) {
            for (SubFace face : faces) {
                boolean visible = readBool();
                face.setVisible(visible);
            }
        }
    }

    /**
     * Prints face overrides while consuming exactly the bytes readFaceOverrides consumes, in the
     * same order and with the same pads, so a layout change must be made in both.
     */
    private void dumpFaceOverrides(@NotNull PrintStream stream, @NotNull String indent, int count) {
        String indent2 = indent + DUMP_INDENT;
        final EnumBitMask<TraitsFlags> hasOverriddenTraits = readTraitsFlags();
        stream.printf(ITEM_FORMAT, indent, "overridden traits", EnumBitMask.toFlags(hasOverriddenTraits, TraitsFlags.class));
        if (hasOverriddenTraits.isSet(TraitsFlags.Colors)) {
            stream.printf(HEAD_FORMAT, indent, "Color Overrides");
            for (int i = 0; i < count; ++i) {
                AcColor color = readIndexedColor();
                stream.printf(ITEM_FORMAT, indent2, "face " + i, color);
            }
            pad();
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Layers)) {
            stream.printf(HEAD_FORMAT, indent, "Layer Overrides");
            for (int i = 0; i < count; ++i) {
                AcLayer layer = readLayer();
                stream.printf(ITEM_FORMAT, indent2, "face " + i, layer);
            }
            pad();
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Markers)) {
            stream.printf(HEAD_FORMAT, indent, "Marker Overrides");
            for (int i = 0; i < count; ++i) {
                int style = readInt();
                stream.printf(ITEM_FORMAT, indent2, "face " + i, style);
            }
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Normals)) {
            stream.printf(HEAD_FORMAT, indent, "Normal Overrides");
            for (int i = 0; i < count; ++i) {
                IVector3D normal = readVector3D();
                stream.printf(ITEM_FORMAT, indent2, "face " + i, normal);
            }
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Visibilities)) {
            stream.printf(HEAD_FORMAT, indent, "Visibility Overrides");
            for (int i = 0; i < count; ++i) {
                boolean visible = readBool();
                stream.printf(ITEM_FORMAT, indent2, "face " + i, visible);
            }
        }
    }

    /**
     * Reads optional per-vertex normals and then one orientation value that applies to the whole
     * vertex set; returns null when the orientation flag is clear.
     */
    Double readVertexOverrides(@NotNull List<? extends SubVertex> vertices) {
        Double orientation = null;
        final EnumBitMask<TraitsFlags> hasOverriddenTraits = readTraitsFlags();
        if (hasOverriddenTraits.isSet(TraitsFlags.Normals)) {
            for (SubVertex vertex : vertices) {
                IVector3D normal = readVector3D();
                vertex.setOverrideNormal(normal);
            }
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Orientations)) {
            orientation = readDouble();
        }
        return orientation;
    }

    /**
     * Mirrors readVertexOverrides byte for byte so the cursor ends in the same place after
     * dumping.
     */
    private void dumpVertexOverrides(@NotNull PrintStream stream, @NotNull String indent, int count) {
        String indent2 = indent + DUMP_INDENT;
        final EnumBitMask<TraitsFlags> hasOverriddenTraits = readTraitsFlags();
        stream.printf(ITEM_FORMAT, indent, "overridden traits", EnumBitMask.toFlags(hasOverriddenTraits, TraitsFlags.class));
        if (hasOverriddenTraits.isSet(TraitsFlags.Normals)) {
            stream.printf(HEAD_FORMAT, indent, "Overridden Normals");
            for (int i = 0; i < count; ++i) {
                IVector3D normal = readVector3D();
                stream.printf(ITEM_FORMAT, indent2, "vertex " + i, normal);
            }
        }
        if (hasOverriddenTraits.isSet(TraitsFlags.Orientations)) {
            stream.printf(ITEM_FORMAT, indent, "overridden orientation", readDouble());
        }
    }

    @NotNull
    public Drawing getDrawing() {
        return drawing;
    }

    /**
     * Moves pos to the next multiple of 4 counted from commandStart, not from the buffer start;
     * for example, commandStart 8 and pos 19 give 11 bytes passed and a remainder of 3, so pos
     * becomes 20. It is called after variable-length fields such as strings and 2-byte color
     * arrays.
     */
    void pad() {
        int passed = pos - commandStart;
        int rest = passed % PADDING;
        if (rest != 0) {
            pos += PADDING - rest;
        }
    }

    private boolean hasMoreData() {
        return pos < data.length;
    }

    /**
     * Fills the whole array from the cursor and advances by its length, without padding.
     */
    void readBytes(@NotNull byte[] buf) {
        System.arraycopy(data, pos, buf, 0, buf.length);
        pos += buf.length;
    }

    int readUnsignedByte() {
        // The mask maps Java's signed byte to 0..255.
        return data[pos++] & 0xFF;
    }

    int readInt() {
        // Little-endian: the byte at pos is least significant, so 01 00 00 00 reads as 1 and 00 01
        // 00 00 as 256.
        int value =   Primitives.unsigned(data[pos])
                    | Primitives.unsigned(data[pos+1]) <<  8
                    | Primitives.unsigned(data[pos+2]) << 16
                    | Primitives.unsigned(data[pos+3]) << 24;
        pos += 4;
        return value;
    }

    /**
     * Reads a 64-bit integer.
     * @return the integer read.
     */
    long readLong() {
        // Uses the same little-endian order over eight bytes; masking with 0xFFL widens each byte
        // to a long without sign extension before the shift.
        long value =     (data[pos]  &0xFFL)
                      | (data[pos+1] &0xFFL) << 8
                      | (data[pos+2] &0xFFL) << 16
                      | (data[pos+3] &0xFFL) << 24
                      | (data[pos+4] &0xFFL) << 32
                      | (data[pos+5] &0xFFL) << 40
                      | (data[pos+6] &0xFFL) << 48
                      | (data[pos+7] &0xFFL) << 56;
        pos += 8;
        return value;
    }

    boolean readBool() {
        // A boolean takes a full 4-byte int, and any non-zero value is true.
        return readInt() != 0;
    }

    /**
     * Reads a 16-bit integer.
     * @return the unsigned integer read.
     */
    int readShort() {
        // Combines two bytes low byte first; the result is returned in an int and is not padded.
        int value =   Primitives.unsigned(data[pos])
                    | Primitives.unsigned(data[pos+1]) << 8;
        pos += 2;
        return value;
    }

    double readDouble() {
        // The masks keep a negative readInt from filling the upper 32 bits when widened to long;
        // the low word comes first in the stream.
        long low = readInt() & 0xFFFFFFFFL;
        long high = readInt() & 0xFFFFFFFFL;
        return Double.longBitsToDouble(low | (high << 32));
    }

    @NotNull
    IPoint2D readPoint2D() {
        double x = readDouble();
        double y = readDouble();
        return new ImmutablePoint2D(x, y);
    }

    @NotNull
    IPoint3D readPoint3D() {
        double x = readDouble();
        double y = readDouble();
        double z = readDouble();
        return new ImmutablePoint3D(x, y, z);
    }

    @NotNull
    IVector3D readVector3D() {
        double x = readDouble();
        double y = readDouble();
        double z = readDouble();
        return new ImmutableVector3D(x, y, z);
    }

    /**
     * Reads 16 doubles (128 bytes) in row order into a 4x4 matrix.
     */
    @NotNull
    Transformation3D readTransform() {
        // row 1
        double m00 = readDouble();
        double m01 = readDouble();
        double m02 = readDouble();
        double m03 = readDouble();
        // row 2
        double m10 = readDouble();
        double m11 = readDouble();
        double m12 = readDouble();
        double m13 = readDouble();
        // row 3
        double m20 = readDouble();
        double m21 = readDouble();
        double m22 = readDouble();
        double m23 = readDouble();
        // row 4
        double m30 = readDouble();
        double m31 = readDouble();
        double m32 = readDouble();
        double m33 = readDouble();
        return new Matrix4X4(m00, m01, m02, m03,
                m10, m11, m12, m13,
                m20, m21, m22, m23,
                m30, m31, m32, m33);
    }

    @NotNull
    AcColor readIndexedColor() {
        // The cast turns values above 32767 negative, for example 0xFFFF into -1, before
        // AcColor.fromIndex sees them.
        return AcColor.fromIndex((short)readShort());
    }

    @Nullable
    AcLayer readLayer() {
        // A negative index selects the entity's own layer, and an index past the drawing's layer
        // table yields null.
        int index = readInt();
        if (index < 0) {
            // use the entity layer
            return entity.getLayer();
        }
        if (index < layers.length) {
            return layers[index];
        }
        return null;
    }

    @Nullable
    AcLineType readLineType() {
        // A valid table index wins. Otherwise -2 maps to the drawing's by-block line type, -1 to
        // by-layer, 32767 to the entity's own line type, and anything else to null.
        int index = readInt();
        if (index >= 0 && index < lineTypes.length) {
            return lineTypes[index];
        }
        switch (index) {
            case -2:
                return drawing.getByBlockLineType();
            case -1:
                return drawing.getByLayerLineType();
            case 32767:
                return entity.getLineType();
            default:
                return null;
        }
    }

    @NotNull
    AcColor readColor() {
        // The int is a color shortcut value; an unresolvable value aborts parsing with an
        // exception instead of returning null.
        int value = readInt();
        AcColor color = AcColor.fromShortcut(value);
        if (color == null) {
            throw new AcInternalException(String.format("Cannot resolve color value 0x%08X!", value));
        }
        return color;
    }

    @NotNull
    String readText(@NotNull AcCodePage codePage) {
        int start = pos;
        while (data[pos++] != 0) {
            // nothing
        }
        // we also counted the delimiter
        int len = pos - start - 1;
        pad();
        // An empty string skips the mapper call.
        if (len == 0) {
            return "";
        }
        return codePage.getMapper().bytesToUnicode(data, start, len);
    }

    @NotNull
    String readText() {
        return readText(entity.getDrawing().getCodePage());
    }

    @NotNull
    byte[] readTextBytes() {
        int start = pos;
        while (data[pos++] != 0) {
            // nothing
        }
        // we also counted the delimiter
        int len = pos - start - 1;
        pad();
        if (len == 0) {
            return Empty.BYTE_ARRAY;
        }
        byte[] result = new byte[len];
        System.arraycopy(data, start, result, 0, len);
        return result;
    }

    @NotNull
    String readUnicodeText() {
        StringBuilder sb = new StringBuilder(32);
        char ch;
        while ((ch = readUnicodeChar()) != 0) {
            sb.append(ch);
        }
        pad();
        return sb.toString();
    }

    private char readUnicodeChar() {
        return (char) readShort();
    }

    @NotNull
    Angle readAngle() {
        // The stored double is taken as radians.
        return Angle.radians(readDouble());
    }

    @NotNull
    private EnumBitMask<TraitsFlags> readTraitsFlags() {
        return TraitsFlags.fromInternal(readInt());
    }

    /**
     * Reads the declared byte count from the first four bytes, little-endian, without touching any
     * cursor, and accepts the buffer when it is at least that long. A longer buffer also passes,
     * which matches the note on byteCount that the array may exceed the data.
     */
    public static boolean isCompleteData(@Nullable byte[] data) {
        // we need at least one integer
        if (data == null || data.length < 4) {
            return false;
        }
        int byteCount =   Primitives.unsigned(data[0])
                        | Primitives.unsigned(data[1]) << 8
                        | Primitives.unsigned(data[2]) << 16
                        | Primitives.unsigned(data[3]) << 24;
        return data.length >= byteCount;
    }
}
