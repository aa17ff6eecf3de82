/*
 * Parses a proxy-graphics byte blob that belongs to an entity into drawing commands, then replays,
 * collects or prints them. The blob starts with a little-endian total size and a command count.
 * Each command then carries its own size and a numeric code, and the code picks a constructor from
 * a static table. That constructor reads its payload through the package-level read methods here.
 * Every read moves one shared cursor, and pad realigns that cursor to four bytes measured from the
 * start of the current command. Readers must therefore take fields in stream order.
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
import de.torrino.generics.Primitives;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public
class ProxyGraphics
{
    /**
     * Alignment unit used by pad; several variable-length fields (strings, color arrays) are
     * followed by padding up to the next multiple of this many bytes within a command.
     */
    private static final int PADDING = 4;
    private static final String DUMP_INDENT = "  ";
    private static final String ITEM_FORMAT = "%s%20s: %s\n";
    private static final String HEAD_FORMAT = "%s%s\n";
    /**
     * Offset just past the two header ints (total size and command count) where the first
     * command's size field begins.
     */
    private static final int COMMANDS_START_POSITION = 8;

    private static final int POP_CLIP_ID = 28;
    /**
     * Carries no payload, so one shared instance is returned for every occurrence of its code
     * instead of reading anything from the stream.
     */
    @NotNull
    private static final ProxyCommand POP_CLIP_COMMAND = new AbstractBasicProxyCommand()
    {
        @Override
        public
        int getID()
        {
            return POP_CLIP_ID;
        }

        @NotNull
        @Override
        public
        String getName()
        {
            return "Pop Clip";
        }

        @Override
        public
        void draw(@NotNull ProxyGraphicsDisplay display)
        {
            display.popClip();
        }

        @Override
        protected
        void dumpData(@NotNull PrintStream ps, @NotNull String indent)
        {
            // nothing to do here: no data
        }
    };
    private static final int POP_TRANSFORM_ID = 31;
    /**
     * Like the pop-clip command, this has no data and is shared between all occurrences.
     */
    @NotNull
    private static final ProxyCommand POP_TRANSFORM_COMMAND = new AbstractBasicProxyCommand()
    {
        @Override
        public
        int getID()
        {
            return POP_TRANSFORM_ID;
        }

        @NotNull
        @Override
        public
        String getName()
        {
            return "Pop Transform";
        }

        @Override
        public
        void draw(@NotNull ProxyGraphicsDisplay display)
        {
            display.popTransformation();
        }

        @Override
        protected
        void dumpData(@NotNull PrintStream ps, @NotNull String indent)
        {
            // nothing to do here: no data
        }
    };

    /**
     * Maps a command code to a constructor that takes this parser and reads the command's payload
     * from the current cursor. Codes with no entry are kept as UnknownProxyCommand with their raw
     * bytes.
     */
    @SuppressWarnings("all")
    private static final Map<Integer, Function1<ProxyCommand, ProxyGraphics>> COMMAND_FACTORY = new HashMap<>();

    static
    {
        COMMAND_FACTORY.put(1, (Function1<ProxyCommand, ProxyGraphics>) ExtentsCommand::new);
        COMMAND_FACTORY.put(CircleCommand.ID, (Function1<ProxyCommand, ProxyGraphics>) CircleCommand::new);
        COMMAND_FACTORY.put(3, (Function1<ProxyCommand, ProxyGraphics>) Circle3PointCommand::new);
        COMMAND_FACTORY.put(ArcCommand.ID, (Function1<ProxyCommand, ProxyGraphics>) ArcCommand::new);
        COMMAND_FACTORY.put(5, (Function1<ProxyCommand, ProxyGraphics>) Arc3PointCommandCommand::new);
        COMMAND_FACTORY.put(6, (Function1<ProxyCommand, ProxyGraphics>) PolylineCommand::new);
        COMMAND_FACTORY.put(7, (Function1<ProxyCommand, ProxyGraphics>) PolygonCommand::new);
        COMMAND_FACTORY.put(8, (Function1<ProxyCommand, ProxyGraphics>) MeshCommand::new);
        COMMAND_FACTORY.put(9, (Function1<ProxyCommand, ProxyGraphics>) ShellCommand::new);
        COMMAND_FACTORY.put(10, (Function1<ProxyCommand, ProxyGraphics>) TextCommand::new);
        COMMAND_FACTORY.put(11, (Function1<ProxyCommand, ProxyGraphics>) TextWithFontCommand::new);
        COMMAND_FACTORY.put(12, (Function1<ProxyCommand, ProxyGraphics>) XLineCommand::new);
        COMMAND_FACTORY.put(13, (Function1<ProxyCommand, ProxyGraphics>) RayCommand::new);
        COMMAND_FACTORY.put(14, (Function1<ProxyCommand, ProxyGraphics>) IndexedColorCommand::new);
        COMMAND_FACTORY.put(16, (Function1<ProxyCommand, ProxyGraphics>) LayerCommand::new);
        COMMAND_FACTORY.put(18, (Function1<ProxyCommand, ProxyGraphics>) LineTypeCommand::new);
        COMMAND_FACTORY.put(19, (Function1<ProxyCommand, ProxyGraphics>) MarkerCommand::new);
        COMMAND_FACTORY.put(20, (Function1<ProxyCommand, ProxyGraphics>) FillCommand::new);
        COMMAND_FACTORY.put(22, (Function1<ProxyCommand, ProxyGraphics>) ExtendedColorCommand::new);
        COMMAND_FACTORY.put(23, (Function1<ProxyCommand, ProxyGraphics>) LineWeightCommand::new);
        COMMAND_FACTORY.put(24, (Function1<ProxyCommand, ProxyGraphics>) LineTypeScaleCommand::new);
        COMMAND_FACTORY.put(25, (Function1<ProxyCommand, ProxyGraphics>) ThicknessCommand::new);
        COMMAND_FACTORY.put(26, (Function1<ProxyCommand, ProxyGraphics>) PlotStyleCommand::new);
        COMMAND_FACTORY.put(27, (Function1<ProxyCommand, ProxyGraphics>) PushClipCommand::new);
        COMMAND_FACTORY.put(POP_CLIP_ID, (Function1<ProxyCommand, ProxyGraphics>) g -> POP_CLIP_COMMAND);
        COMMAND_FACTORY.put(29, (Function1<ProxyCommand, ProxyGraphics>) PushTransformCommand::new);
        COMMAND_FACTORY.put(30, (Function1<ProxyCommand, ProxyGraphics>) PushScalingCommand::new);
        COMMAND_FACTORY.put(POP_TRANSFORM_ID, (Function1<ProxyCommand, ProxyGraphics>) g -> POP_TRANSFORM_COMMAND);
        COMMAND_FACTORY.put(32, (Function1<ProxyCommand, ProxyGraphics>) PolylineWithNormalCommand::new);
        COMMAND_FACTORY.put(33, (Function1<ProxyCommand, ProxyGraphics>) LwPolylineCommand::new);
        COMMAND_FACTORY.put(34, (Function1<ProxyCommand, ProxyGraphics>) MaterialCommand::new);
        COMMAND_FACTORY.put(35, (Function1<ProxyCommand, ProxyGraphics>) MapperCommand::new);
        COMMAND_FACTORY.put(36, (Function1<ProxyCommand, ProxyGraphics>) UnicodeTextCommand::new);
        COMMAND_FACTORY.put(38, (Function1<ProxyCommand, ProxyGraphics>) UnicodeTextWithFontCommand::new);
    }

    @NotNull
    private final AcEntity<?> entity;
    @NotNull
    private final byte[] data;

    /**
     * Declared total size from the first four bytes, or -1 when the blob is shorter than that.
     */
    private final int byteCount;
    /**
     * Number of commands declared in bytes 4 to 7. It is -1 when the blob is shorter than eight
     * bytes, which makes iteration run zero times.
     */
    private final int commandCount;

    /**
     * Cursor position where the command being parsed began; pad and the end-of-command check both
     * measure from here.
     */
    private int commandStart;
    /**
     * Read cursor shared by all read methods and by command constructors. Because it lives on the
     * instance, two iterations over the same object must not interleave.
     */
    private int pos;
    @NotNull
    private final Drawing drawing;
    /**
     * Fetched once at construction so readLayer and readLineType can resolve stream indices
     * without going back to the drawing.
     */
    @NotNull
    private final AcLayer[] layers;
    @NotNull
    private final AcLineType[] lineTypes;

    @NotNull
    private
    AcCodePage getCodePage()
    {
        return this.entity.getDrawing().getCodePage();
    }

    /**
     * Reading the header moves the cursor to 8, so it is reset to 0 at the end; iterateCommands
     * sets its own start position anyway.
     */
    public
    ProxyGraphics(@NotNull AcEntity<?> pEntity, @NotNull byte[] pData)
    {
        entity = pEntity;
        data = pData;

        if (pData.length >= 4)
        {
            byteCount = readInt();
            if (pData.length >= 8)
            {
                commandCount = readInt();
            }
            else
            {
                commandCount = -1;
            }
        }
        else
        {
            byteCount = -1;
            commandCount = -1;
        }

        drawing = pEntity.getDrawing();
        layers = drawing.getLayers();
        lineTypes = drawing.getLineTypes();
        pos = 0;
    }

    public
    boolean isEmpty()
    {
        // True for a declared count of zero and also for the -1 placed there when the header was
        // too short.
        return commandCount <= 0;
    }

    @NotNull
    public
    List<ProxyCommand> getCommands()
    {
        if (commandCount <= 0)
        {
            return Collections.emptyList();
        }
        // each command carries at least its size and its code (4 bytes each)
        final int maxCommands = Math.max(0, (data.length - COMMANDS_START_POSITION) / 8);
        List<ProxyCommand> result = new ArrayList<>(Math.min(commandCount, maxCommands));
        iterateCommands(result::add);
        return result;
    }

    /**
     * Parses commands one after another from offset 8 and hands each one to the action. Every call
     * restarts from the beginning, so draw, dump and getCommands each re-parse the whole blob.
     */
    public
    void iterateCommands(@NotNull Consumer<ProxyCommand> action)
    {
        pos = COMMANDS_START_POSITION;
        for (int i = 0; i < commandCount; i++)
        {
            this.commandStart = this.pos;
            int size = readInt();
            int code = readInt();
            // The size includes the 8 header bytes already read, so the next command begins at
            // commandStart + size.
            int next = this.commandStart + size;

            Function1<ProxyCommand, ProxyGraphics> commandConstructor = COMMAND_FACTORY.get(code);
            if (commandConstructor != null)
            {
                ProxyCommand cmd = commandConstructor.apply(this);
                // The action sees the command before the end position is checked, so a consumer
                // may already have used a command whose parse is then rejected below.
                action.accept(cmd);
                // After a known command, the cursor must sit exactly at the next command. If it
                // fell short, the remaining bytes are skipped; if it went past, the stream layout
                // is unreliable and parsing stops with an exception.
                if (this.pos != next)
                {
                    Debug.error("Incorrect reading of proxy command %0! End mismatch: %1 != %2", cmd, this.pos, next);
                    if (this.pos > next)
                    {
                        throw new AcInternalException(String.format("Proxy command %s has read too far!", cmd));
                    }
                    this.pos = next;
                }
            }
            else
            {
                Debug.warn("Unhandled proxy command type: %0", code);
                // Guards the copy below against a size smaller than the header or one that reaches
                // past the array.
                if (next < this.pos || next > this.data.length)
                {
                    throw new AcInternalException(String.format("Invalid size %d of proxy command type %d!", size, code));
                }
                // Payload length is size minus the 8 header bytes. Example: size 20 leaves 12
                // bytes for the unknown command.
                byte[] commandContent = new byte[next - this.pos];
                this.readBytes(commandContent);
                action.accept(new UnknownProxyCommand(code, commandContent));
            }
        }
    }

    public
    void draw(@NotNull ProxyGraphicsDisplay display)
    {
        iterateCommands(command -> command.draw(display));
    }

    public
    void dump(@NotNull PrintStream ps)
    {
        iterateCommands(cmd -> cmd.dump(ps, ""));
    }

    /**
     * Reads per-edge trait overrides. A flag word first says which traits follow, then each
     * flagged trait comes as one value per edge, in the fixed order colors, layers, line types,
     * markers, visibilities. The order must match the stream, or every later field is misread.
     */
    void readEdgeOverrides(@NotNull List<? extends SubEdge> edges)
    {
        EnumBitMask<TraitsFlags> flags = readTraitsFlags();
        if (flags.isSet(TraitsFlags.Colors))
        {
            for (SubEdge e : edges)
            {
                e.setOverrideColor(this.readIndexedColor());
            }
            // Colors are 2-byte shorts, so an odd edge count leaves the cursor two bytes off a
            // 4-byte boundary; pad restores alignment.
            pad();
        }
        if (flags.isSet(TraitsFlags.Layers))
        {
            for (SubEdge e : edges)
            {
                e.setOverrideLayer(this.readLayer());
            }
            // Layer indices are ints and keep alignment by themselves; pad is then a no-op,
            // because it changes nothing when already aligned.
            pad();
        }
        if (flags.isSet(TraitsFlags.LineTypes))
        {
            for (SubEdge e : edges)
            {
                e.setOverrideLineType(this.readLineType());
            }
            pad();
        }
        if (flags.isSet(TraitsFlags.Markers))
        {
            for (SubEdge e : edges)
            {
                e.setOverrideMarker(readInt());
            }
        }
        if (flags.isSet(TraitsFlags.Visibilities))
        {
            for (SubEdge e : edges)
            {
                e.setVisible(readBool());
            }
        }
    }

    /**
     * Same scheme as readEdgeOverrides, but faces carry normals and no line types. The stream
     * order here is colors, layers, markers, normals, visibilities.
     */
    void readFaceOverrides(@NotNull List<? extends SubFace> faces)
    {
        EnumBitMask<TraitsFlags> flags = readTraitsFlags();
        if (flags.isSet(TraitsFlags.Colors))
        {
            for (SubFace f : faces)
            {
                f.setOverrideColor(this.readIndexedColor());
            }
            pad();
        }
        if (flags.isSet(TraitsFlags.Layers))
        {
            for (SubFace f : faces)
            {
                f.setOverrideLayer(this.readLayer());
            }
            pad();
        }
        if (flags.isSet(TraitsFlags.Markers))
        {
            for (SubFace f : faces)
            {
                f.setOverrideMarker(readInt());
            }
        }
        if (flags.isSet(TraitsFlags.Normals))
        {
            for (SubFace f : faces)
            {
                f.setOverrideNormal(this.readVector3D());
            }
        }
        if (flags.isSet(TraitsFlags.Visibilities))
        {
            for (SubFace f : faces)
            {
                f.setVisible(readBool());
            }
        }
    }

    /**
     * Prints face overrides instead of storing them. It must consume exactly the bytes
     * readFaceOverrides would, in the same order and with the same padding, so the cursor ends
     * where a real read would.
     */
    private
    void dumpFaceOverrides(@NotNull PrintStream ps, @NotNull String indent, int count)
    {
        String subIndent = indent + DUMP_INDENT;

        EnumBitMask<TraitsFlags> flags = readTraitsFlags();
        ps.printf(ITEM_FORMAT, indent, "overridden traits", EnumBitMask.toFlags(flags, TraitsFlags.class));
        if (flags.isSet(TraitsFlags.Colors))
        {
            ps.printf(HEAD_FORMAT, indent, "Color Overrides");
            for (int i = 0; i < count; i++)
            {
                ps.printf(ITEM_FORMAT, subIndent, "face " + i, this.readIndexedColor());
            }
            pad();
        }
        if (flags.isSet(TraitsFlags.Layers))
        {
            ps.printf(HEAD_FORMAT, indent, "Layer Overrides");
            for (int i = 0; i < count; i++)
            {
                ps.printf(ITEM_FORMAT, subIndent, "face " + i, this.readLayer());
            }
            pad();
        }
        if (flags.isSet(TraitsFlags.Markers))
        {
            ps.printf(HEAD_FORMAT, indent, "Marker Overrides");
            for (int i = 0; i < count; i++)
            {
                ps.printf(ITEM_FORMAT, subIndent, "face " + i, readInt());
            }
        }
        if (flags.isSet(TraitsFlags.Normals))
        {
            ps.printf(HEAD_FORMAT, indent, "Normal Overrides");
            for (int i = 0; i < count; i++)
            {
                ps.printf(ITEM_FORMAT, subIndent, "face " + i, this.readVector3D());
            }
        }
        if (flags.isSet(TraitsFlags.Visibilities))
        {
            ps.printf(HEAD_FORMAT, indent, "Visibility Overrides");
            for (int i = 0; i < count; i++)
            {
                ps.printf(ITEM_FORMAT, subIndent, "face " + i, readBool());
            }
        }
    }

    /**
     * Applies per-vertex normal overrides and returns the orientation value only when its flag is
     * set; null means no orientation was stored and no bytes were consumed for it.
     */
    Double readVertexOverrides(@NotNull List<? extends SubVertex> vertices)
    {
        EnumBitMask<TraitsFlags> flags = readTraitsFlags();
        if (flags.isSet(TraitsFlags.Normals))
        {
            for (SubVertex v : vertices)
            {
                v.setOverrideNormal(this.readVector3D());
            }
        }
        return flags.isSet(TraitsFlags.Orientations) ? readDouble() : null;
    }

    /**
     * Printing counterpart of readVertexOverrides, consuming the same bytes in the same order.
     */
    private
    void dumpVertexOverrides(@NotNull PrintStream ps, @NotNull String indent, int count)
    {
        String subIndent = indent + DUMP_INDENT;

        EnumBitMask<TraitsFlags> flags = readTraitsFlags();
        ps.printf(ITEM_FORMAT, indent, "overridden traits", EnumBitMask.toFlags(flags, TraitsFlags.class));
        if (flags.isSet(TraitsFlags.Normals))
        {
            ps.printf(HEAD_FORMAT, indent, "Overridden Normals");
            for (int i = 0; i < count; i++)
            {
                ps.printf(ITEM_FORMAT, subIndent, "vertex " + i, this.readVector3D());
            }
        }
        if (flags.isSet(TraitsFlags.Orientations))
        {
            ps.printf(ITEM_FORMAT, indent, "overridden orientation", readDouble());
        }
    }

    @NotNull
    public
    Drawing getDrawing()
    {
        return this.drawing;
    }

    /**
     * Rounds the cursor up to a multiple of 4 measured from commandStart, not from the blob start.
     * Example: 14 bytes into a command gives rest 2, so the cursor moves 2 to offset 16.
     */
    void pad()
    {
        int start = pos - this.commandStart;
        int rest = start % PADDING;
        if (rest != 0)
        {
            pos += PADDING - rest;
        }
    }

    private
    boolean hasMoreData()
    {
        return pos < this.data.length;
    }

    /**
     * Copies exactly b.length bytes from the cursor; if fewer remain, System.arraycopy throws
     * IndexOutOfBoundsException.
     */
    void readBytes(@NotNull byte[] b)
    {
        System.arraycopy(this.data, pos, b, 0, b.length);
        pos += b.length;
    }

    int readUnsignedByte()
    {
        return data[pos++] & 0xFF;
    }

    /**
     * Little-endian: the lowest byte comes first. Example: bytes 10 00 00 00 give 16.
     */
    int readInt()
    {
        int result = Primitives.unsigned(data[pos])
                | (Primitives.unsigned(data[pos + 1]) << 8)
                | (Primitives.unsigned(data[pos + 2]) << 16)
                | (Primitives.unsigned(data[pos + 3]) << 24);
        pos += 4;
        return result;
    }

    long readLong()
    {
        // Masking with 0xFFL keeps sign extension of negative bytes from filling the upper bits
        // before the OR.
        long result = (data[pos]       & 0xFFL)
                | ((data[pos + 1] & 0xFFL) << 8)
                | ((data[pos + 2] & 0xFFL) << 16)
                | ((data[pos + 3] & 0xFFL) << 24)
                | ((data[pos + 4] & 0xFFL) << 32)
                | ((data[pos + 5] & 0xFFL) << 40)
                | ((data[pos + 6] & 0xFFL) << 48)
                | ((data[pos + 7] & 0xFFL) << 56)
                ;
        pos += 8;
        return result;
    }

    /**
     * Booleans occupy a full 4-byte int; any nonzero value counts as true.
     */
    boolean readBool()
    {
        return readInt() != 0;
    }

    /**
     * Two bytes, low byte first; used for indexed colors and 16-bit characters.
     */
    int readShort()
    {
        int result = Primitives.unsigned(data[pos])
                | (Primitives.unsigned(data[pos + 1]) << 8);
        pos += 2;
        return result;
    }

    double readDouble()
    {
        // Eight bytes, low int first. The lower half is masked because assigning a negative int to
        // a long sign-extends it, and those high bits would overwrite the upper half in the OR.
        // The upper half needs no mask, since the shift by 32 discards its sign bits.
        long lower = readInt();
        long higher = readInt();
        long value = (higher << 32) | (lower & 0xFFFFFFFFL);
        return Double.longBitsToDouble(value);
    }

    @NotNull
    IPoint2D readPoint2D()
    {
        return new ImmutablePoint2D(
                readDouble(),
                readDouble()
        );
    }

    @NotNull
    IPoint3D readPoint3D()
    {
        return new ImmutablePoint3D(
                readDouble(),
                readDouble(),
                readDouble()
        );
    }

    @NotNull
    IVector3D readVector3D()
    {
        return new ImmutableVector3D(
                readDouble(),
                readDouble(),
                readDouble()
        );
    }

    /**
     * Consumes 16 doubles, 128 bytes in all, passed to Transformation3D.create in stream order.
     */
    @NotNull
    Transformation3D readTransform()
    {
        return Transformation3D.create(
                readDouble(), readDouble(), readDouble(),
                readDouble(), readDouble(), readDouble(),
                readDouble(), readDouble(), readDouble(),
                readDouble(), readDouble(), readDouble(),
                readDouble(), readDouble(), readDouble(),
                readDouble());
    }

    @NotNull
    AcColor readIndexedColor()
    {
        int color = readShort();
        // The short cast keeps the 16-bit value in the form AcColor.fromIndex takes.
        return AcColor.fromIndex((short) color);

    }

    /**
     * A negative index means the entity's own layer, an in-range index selects from the drawing's
     * layer table, and any other value gives null.
     */
    @Nullable
    AcLayer readLayer()
    {
        int nr = readInt();
        if (nr < 0)
        {
            return entity.getLayer();
        }
        if (nr < layers.length)
        {
            return layers[nr];
        }
        return null;
    }

    @Nullable
    AcLineType readLineType()
    {
        int nr = readInt();
        // Special values are tried only when the index is outside the table: -1 is the drawing's
        // by-layer line type, -2 its by-block line type, and 32767 the entity's own. Any other
        // out-of-range value yields null.
        if ((nr < 0) || (nr >= lineTypes.length))
        {
            switch (nr)
            {
                case -1:
                    return drawing.getByLayerLineType();

                case 32767:
                    return this.entity.getLineType();

                case -2:
                    return drawing.getByBlockLineType();
            }
            return null;
        }

        return lineTypes[nr];
    }

    @NotNull
    AcColor readColor()
    {
        int col = readInt();
        // Unlike readIndexedColor, this reads a full int and fails hard when the value cannot be
        // resolved.
        AcColor result = AcColor.fromShortcut(col);
        if (result == null)
        {
            throw new AcInternalException(String.format("Cannot resolve color value 0x%08X!", col));
        }
        return result;
    }

    /**
     * Reads a zero-terminated single-byte string, then pads. Example: "AB" plus terminator
     * starting 8 bytes into a command leaves the cursor at 11, gives n = 2, and pad moves it to
     * 12. A missing terminator runs off the array end and raises ArrayIndexOutOfBoundsException.
     */
    @NotNull
    String readText(@NotNull AcCodePage code)
    {
        int start = pos;

        //noinspection StatementWithEmptyBody
        while (data[pos++] != 0)
        {
        }

        // Excludes the terminator, which the loop has already stepped over.
        int n = (pos - start - 1);
        pad();

        if (n == 0)
        {
            return "";
        }
        // Decodes with the given code page's mapper; the no-argument overload uses the entity's
        // drawing code page.
        return code.getMapper().bytesToUnicode(this.data, start, n);
    }

    @NotNull
    String readText()
    {
        return this.readText(this.entity.getDrawing().getCodePage());
    }

    /**
     * Same scanning and padding as readText, but returns the raw bytes undecoded; an empty string
     * yields the shared empty array.
     */
    @NotNull
    byte[] readTextBytes()
    {
        int start = pos;

        //noinspection StatementWithEmptyBody
        while (data[pos++] != 0)
        {
        }

        int n = (pos - start - 1);
        pad();

        if (n == 0)
        {
            return Empty.BYTE_ARRAY;
        }
        byte[] result = new byte[n];
        System.arraycopy(this.data, start, result, 0, n);
        return result;
    }

    /**
     * Reads 16-bit characters until a zero character, then pads. Example: "AB" plus terminator
     * takes 6 bytes from an aligned start, so pad adds 2.
     */
    @NotNull
    String readUnicodeText()
    {
        StringBuilder result = new StringBuilder(32);

        char c;

        while ((c = readUnicodeChar()) != 0)
        {
            result.append(c);
        }

        pad();
        return result.toString();
    }

    private
    char readUnicodeChar()
    {
        return (char) readShort();
    }

    @NotNull
    Angle readAngle()
    {
        // The stored double is taken as radians.
        return Angle.radians(readDouble());
    }

    @NotNull
    private
    EnumBitMask<TraitsFlags> readTraitsFlags()
    {
        // The raw int is turned into a flag set by TraitsFlags.fromInternal; readers test these
        // flags to decide which override arrays follow.
        return TraitsFlags.fromInternal(this.readInt());
    }

    /**
     * Checks, before any parsing, whether the array holds at least the total size declared in its
     * first four bytes. Example: declared 100 with 96 bytes present gives false. Null or fewer
     * than four bytes also give false.
     */
    public static
    boolean isCompleteData(@Nullable byte[] proxyGraphics)
    {
        if ((proxyGraphics == null) || (proxyGraphics.length < 4))
        {
            return false;
        }
        int size = Primitives.unsigned(proxyGraphics[0])
                | (Primitives.unsigned(proxyGraphics[1]) << 8)
                | (Primitives.unsigned(proxyGraphics[2]) << 16)
                | (Primitives.unsigned(proxyGraphics[3]) << 24);
        return proxyGraphics.length >= size;
    }
}
