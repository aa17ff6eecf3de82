package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.ac.io.dwg.base.PositionableBitStream;
import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.io.IOException;
import java.util.Objects;

/**
 * Byte / Bit stream reader over a decompressed byte buffer for DWG 2004 file data.
 */
class DwgBitStreamReader2004 extends DwgBitStreamReader2000 {

    /**
     * Creates a new stream from the reader.
     *
     * @param inputStream the input stream
     * @param dwgVersion the DWG file version to be read by this instance
     * @throws IOException on I/O error during reading from {@code inputStream}
     */
    public DwgBitStreamReader2004(@NotNull PositionableInputStream inputStream, int dwgVersion) throws IOException {
        super(inputStream, dwgVersion);
    }

    protected DwgBitStreamReader2004(@NotNull PositionableBitStream bitStream) {
        // Wraps an existing bit stream, as used for partial readers.
        super(bitStream);
    }

    @Override
    public @NotNull AcColor readCmColor(@Nullable DwgBitStreamReader reader) throws IOException {
        // When no separate color reader is given, color data is read from this stream.
        return super.readTrueColor(Types.notNull(reader, this));
    }

    @Override
    public @NotNull AcColor readEntityColor() throws IOException {
        short color = readBitShort();
        // A value of zero stands for the BYBLOCK color, and no further fields follow.
        if (color == 0) {
            return AcColor.BYBLOCK_COLOR;
        }
        short index = (short) (color & 0x1ff);
        int rgb = Integer.MIN_VALUE;
        String name = null;
        // Flag 0x4000 marks a named color, but the name is set empty and not read from the stream.
        if ((color & 0x4000) != 0) {
            name = "";
        } else if ((color & 0x8000) != 0) {
            rgb = readBitLong();
            // drop an RGB value which only repeats the color index
            if ((rgb & 0xffffff) == 0 && (rgb & ~0xffffff) != 0) {
                if (Objects.equals(AcColor.fromShortcut(rgb), AcColor.fromIndex(index))) {
                    rgb = Integer.MIN_VALUE;
                }
            }
        }
        int alpha;
        // Flag 0x2000 means an alpha value follows. Otherwise 0x1000000 is passed as alpha.
        if ((color & 0x2000) != 0) {
            alpha = readBitLong();
        } else {
            alpha = 0x1000000;
        }
        return AcColor.getAcColor(index, rgb, alpha, name);
    }

    @Override
    public @NotNull DwgBitStreamReader getPartialReader(@NotNull DwgFilePosition startPosition, long bitLength) throws IOException {
        // The partial reader is of this class too, so it keeps the 2004 color decoding.
        return new DwgBitStreamReader2004(bitStream.partial(startPosition.getBitPosition(), bitLength));
    }

}
