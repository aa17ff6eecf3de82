/*
 * Recovers the text strings stored in a DWG object's string stream (R2007 and newer) and offers
 * them as extra information for a read error. The strings can be read as a list, as one
 * newline-joined string or in a scrollable Swing text area. The static extractTo is the entry
 * point: it builds the instance and adds it to the caller's list. It logs any failure instead of
 * passing it on.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.generics.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Helper class for extracting string stream information from an object stream
 */
public class ExtraStringStreamInfo implements ReadErrorHandler.ExtraInfo {
    public static final String TAG = "ExtraStringStreamInfo";
    public static final String I18N_TAG = "ExtraStringStreamInfo.description";


    /**
     * Holds the non-blank strings in stream order. The list stays empty when the flag bit says
     * there is no string stream.
     */
    private final List<String> strings = new LinkedList<>();

    /**
     * Creates an instance by reading strings from the<br>
     * <strong>String stream</strong>
     *
     * @param reader  the DwgReader to get the data from (has to be for
     *                DWG file versions R2007 and newer)
     * @param objInfo the object info describing the current region
     */
    private ExtraStringStreamInfo(@NotNull DwgReader reader, @NotNull ObjectInfo objInfo) throws IOException {
        // Older files have no string stream. The exception thrown here ends up in extractTo's
        // catch block.
        if (!reader.isR2007AndNewer()) throw new AcInternalException("Not in correct version interval!");

        DwgFilePosition restorePos = reader.getPosition();
        // The presence flag is the last bit of the object data, so objInfo's bit size must already
        // be set before this is called.
        DwgFilePosition posAfterStartBytesAndStrings = objInfo.startPosition.withBitOffset(objInfo.getSizeInBits() - 1);
        try {
            // Now that we have the initial position, let's see if there really is a string stream
            reader.setPosition(posAfterStartBytesAndStrings);
            if (reader.readBool()) {
                // The size fields are read backwards: each 16-bit word lies just before the
                // previous one. curPosition always ends up at the lowest word that was read.
                DwgFilePosition curPosition = posAfterStartBytesAndStrings.withBitOffset(-16);
                reader.setPosition(curPosition);
                long size = Primitives.unsigned(reader.readRawShort());
                // A set top bit means another, higher size word follows further back. Only the low
                // 15 bits of each word count toward the size.
                if ((size & 0x8000) != 0) {
                    curPosition = curPosition.withBitOffset(-16);
                    reader.setPosition(curPosition);
                    int hibyte = Primitives.unsigned(reader.readRawShort());
                    if (reader.isR2010AndNewer()) {
                        // Example: words 0x8005 then 0x0002 give 5 + (2 << 15) = 65541 bits.
                        size = (size & 0x7fff) + ((hibyte & 0x7fff) << 15);
                        if ((hibyte & 0x8000) != 0) {
                            curPosition = curPosition.withBitOffset(-16);
                            reader.setPosition(curPosition);
                            int highbyte = Primitives.unsigned(reader.readRawShort());
                            // In R2010 and newer, each further word adds its low 15 bits 15 places
                            // higher, up to four words in all. A fourth word with its top bit set
                            // is rejected.
                            size += (highbyte & 0x7fff) << 30;
                            if ((highbyte & 0x8000) != 0) {
                                curPosition = curPosition.withBitOffset(-16);
                                reader.setPosition(curPosition);
                                int hiByte = Primitives.unsigned(reader.readRawShort());
                                size += (hiByte & 0x7fffL) << 45;
                                if ((hiByte & 0x8000) != 0) {
                                    throw new AcInternalException("Illegal String size!");
                                }
                            }
                        }
                    } else {
                        // In versions before R2010, the second word is added in full 16 bits, and
                        // no third word is checked.
                        size = (size & 0x7fff) + (hibyte << 15);
                    }
                }
                // Setup position and read strings
                DwgFilePosition stringsTargetPos = curPosition.withBitOffset(-size);
                reader.setPosition(stringsTargetPos);

                DwgFilePosition endPosition = stringsTargetPos.withBitOffset(size);

                String text;
                while (reader.getPosition().compareTo(endPosition) < 0) {
                    text = reader.readUnicodeText(true);
                    // Empty and whitespace-only strings are skipped, but they are still read so
                    // that the position moves on.
                    if (!text.trim().isEmpty()) {
                        strings.add(text);
                    }
                }
            }
        } finally {
            // The caller's position is restored on both success and failure, so the main object
            // read continues unaffected.
            reader.setPosition(restorePos);
        }
    }

    @Override
    @NotNull
    public String getTag() {
        return TAG;
    }

    @Override
    @NotNull
    public String getLocalizedDescription() {
        return I18n.getString(I18N_TAG);
    }

    @Override
    @NotNull
    public List<String> getData() {
        // Callers get a read-only view, not the backing list.
        return Collections.unmodifiableList(strings);
    }

    @Override
    @NotNull
    public String getDataAsString() {
        return Types.join("\n", strings); // hard-coded Unix line end
    }

    @Override
    @NotNull
    public JComponent createDataDisplay() {
        // Each call builds a new component holding the joined text.
        return new JScrollPane(new JTextArea(getDataAsString()));
    }

    public static void extractTo(@NotNull List<ReadErrorHandler.ExtraInfo> extras, @NotNull DwgReader reader, @NotNull ObjectInfo objectInfo) {
        try {
            extras.add(new ExtraStringStreamInfo(reader, objectInfo));
        } catch (Throwable t) {
            Debug.error(t);
        }
    }
}
