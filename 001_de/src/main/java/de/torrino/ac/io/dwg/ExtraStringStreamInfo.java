/*
 * Reads the optional string data stored at the end of an R2007-or-later object chunk and shows its
 * non-blank strings as a report entry, with a label, a description, the strings joined by newlines
 * as the tooltip, and a scrollable text view. The constructor seeks to the chunk's last bit, which
 * flags whether string data exists. If it does, the constructor steps backwards in 16-bit parts to
 * build the data size in bits, seeks to the start of the data and reads strings up to the end of
 * the data. The reader's position is restored afterwards. addTo builds an entry and logs any
 * failure instead of adding one.
 */
package de.torrino.ac.io.dwg;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.database.ReportAction;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import unnamed.ChunkRecord;
import unnamed.Collections2;
import unnamed.ByteUtils;

/**
 * Class to read the string stream, if present.
 */
public class ExtraStringStreamInfo implements ReportAction {

    private final List<String> strings = new LinkedList<>();

    /**
     * Constructs a new instance.
     * @param reader the reader to read with.
     * @param chunk the chunk record to start reading from
     * @throws EOFException if reading over the end of the stream
     * @throws CadRuntimeException if the reader is not in the correct version interval
     */
    public ExtraStringStreamInfo(final DwgFormatReader reader, final ChunkRecord chunk) throws EOFException {
        if (!reader.isR2007OrLater()) {
            throw new CadRuntimeException("Not in correct version interval!");
        }
        final BitPosition startPos = reader.getStreamPosition();
        // The presence flag is the chunk's last bit, for example headerPos at bit 1000 with a bit
        // size of 200 puts it at bit 1199.
        BitPosition endPos = chunk.headerPos.plusBits(chunk.getBitSize() - 1);

        try {
            reader.seekTo(endPos);
            if (reader.readBit()) {
                // Data present.
                // The size is stored backwards in 16-bit parts, the high bit of each part flags a further part.
                endPos = endPos.plusBits(-16);
                reader.seekTo(endPos);
                // The low 15 bits hold the size, and bit 0x8000 means that a further 16-bit part
                // comes directly before this one.
                long stringSize = ByteUtils.toUnsignedInt(reader.readRawShort());
                if ((stringSize & 0x8000l) != 0l) {
                    endPos = endPos.plusBits(-16);
                    reader.seekTo(endPos);
                    int hiSize = ByteUtils.toUnsignedInt(reader.readRawShort());
                    if (reader.isR2010OrLater()) {
                        // From R2010 on, each further part adds 15 higher bits: a low part of
                        // 0x8005 and a high part of 0x0002 give 5 + (2 << 15) = 65541.
                        stringSize = (stringSize & 0x7fffl) + ((hiSize & 0x7fff) << 15);
                        if ((hiSize & 0x8000) != 0) {
                            endPos = endPos.plusBits(-16);
                            reader.seekTo(endPos);
                            hiSize = ByteUtils.toUnsignedInt(reader.readRawShort());
                            stringSize += (hiSize & 0x7fff) << 30;
                            if ((hiSize & 0x8000) != 0) {
                                endPos = endPos.plusBits(-16);
                                reader.seekTo(endPos);
                                hiSize = ByteUtils.toUnsignedInt(reader.readRawShort());
                                // The cast to long is needed because a shift of an int by 45 is
                                // taken modulo 32.
                                stringSize += ((long) hiSize & 0x7fff) << 45;

                                if ((hiSize & 0x8000) != 0) {
                                    throw new CadRuntimeException("Illegal String size!");
                                }
                            }
                        }
                    } else {
                        // Before R2010 the second part is added whole, shifted by 15, and its high
                        // bit is not masked.
                        stringSize = (stringSize & 0x7fffl) + (hiSize << 15);
                    }
                }
                // The strings end where the size parts begin, so they start stringSize bits before
                // endPos, and endPos is then set back to that same boundary.
                BitPosition pos = endPos.plusBits(-stringSize);
                reader.seekTo(pos);
                endPos = pos.plusBits(stringSize);
                // now read strings until the end
                while (reader.getStreamPosition().compareBits(endPos) < 0) {
                    final String s = reader.readOptionalString(true);
                    // Empty and whitespace-only strings are left out.
                    if (!s.trim().isEmpty()) {
                        strings.add(s);
                    }
                }
            }
        } finally {
            // Runs even when reading fails, so the caller can go on reading from where it stood
            // before.
            reader.seekTo(startPos);
        }
    }

    @Override
    public String getLabel() {
        return "ExtraStringStreamInfo";
    }

    @Override
    public String getDescription() {
        return I18n.getString("ExtraStringStreamInfo.description");
    }

    @Override
    public String getTooltip() {
        return Collections2.join("\n", strings);
    }

    @Override
    public JComponent getComponent() {
        return new JScrollPane(new JTextArea(getTooltip()));
    }


    public static void addTo(final List<ReportAction> list, final DwgFormatReader reader, final ChunkRecord chunk) {
        try {
            list.add(new ExtraStringStreamInfo(reader, chunk));
        } catch (Throwable e) {
            // Any failure, including the version check, is only logged, and the list then stays
            // without this entry.
            Debug.d(e);
        }
    }

}
