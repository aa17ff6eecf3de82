/*
 * Collects the non-blank Unicode strings from one object's string stream in an R2007-or-newer
 * drawing. It attaches them to a read-error report as extra information, shown as a list, as
 * newline-joined text or in a scrollable text area. The private constructor finds the "has string
 * stream" flag at the last bit of the object's main data, at ObjectInfo.startPosition plus
 * getSizeInBits() minus one. It then walks backwards over 16-bit size words to get the stream
 * length and start, and always restores the reader position afterwards. extractTo is the only way
 * to build an instance; it appends the result to a list and logs any failure instead of throwing.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExtraStringStreamInfo implements ReadErrorHandler.ExtraInfo {
	public static final String TAG = "ExtraStringStreamInfo";
	public static final String I18N_TAG = TAG + ".description";

	private final List<String> strings = new LinkedList<>();

	private ExtraStringStreamInfo(@NotNull DwgReader reader, @NotNull ObjectInfo info) throws IOException {
		if (!reader.isR2007AndNewer()) throw new AcInternalException("Not in correct version interval!");

		// Save current position
		final DwgFilePosition originalPosition = reader.getPosition();

		// Calculate position of the "has string stream"-bit
		DwgFilePosition sizeFlagPosition = info.startPosition.withBitOffset(info.getSizeInBits()-1);
		// The finally block puts the reader back where it was, so the caller's own reading goes on
		// undisturbed even if reading here throws.
		try {
			reader.setPosition(sizeFlagPosition);
			if (reader.readBool()) {
				// The first size word sits in the 16 bits directly before the flag bit; further
				// words, if any, lie 16 bits further back each time.
				DwgFilePosition readSizePosition = sizeFlagPosition.withBitOffset(-16);
				reader.setPosition(readSizePosition);
				long sizeofstringstream = Primitives.unsigned(reader.readRawShort());
				// A set high bit means the size continues in the next earlier word, and only the
				// low 15 bits count. For example, with R2010 or newer, 0x8005 followed by 0x0002
				// gives 5 + (2 << 15) = 65541 bits.
				if ((sizeofstringstream & 0x8000) != 0) {
					readSizePosition = readSizePosition.withBitOffset(-16);
					reader.setPosition(readSizePosition);
					final int secondShort = Primitives.unsigned(reader.readRawShort());
					if (reader.isR2010AndNewer()) {
						// From R2010 on, up to four words add 15 bits each at shifts 0, 15, 30 and
						// 45, and each word's high bit flags one more word. A set flag on the
						// fourth word throws.
						sizeofstringstream = (sizeofstringstream & 0x7fff) + ((secondShort & 0x7fff) << 15);
						if ((secondShort & 0x8000) != 0) {
							readSizePosition = readSizePosition.withBitOffset(-16);
							reader.setPosition(readSizePosition);
							final int thirdShort = Primitives.unsigned(reader.readRawShort());
							sizeofstringstream = sizeofstringstream + ((thirdShort & 0x7fff) << 30);
							if ((thirdShort & 0x8000) != 0) {
								readSizePosition = readSizePosition.withBitOffset(-16);
								reader.setPosition(readSizePosition);
								final int fourthShort = Primitives.unsigned(reader.readRawShort());
								// The cast to long is needed because an int shifted by 45 in Java
								// shifts by only 13 (45 & 31).
								sizeofstringstream = sizeofstringstream + ((long)(fourthShort & 0x7fff) << 45);
								if ((fourthShort & 0x8000) != 0) throw new AcInternalException("Illegal String size!");
							}
						}
					} else sizeofstringstream = (sizeofstringstream & 0x7fff) + (secondShort << 15);
				}
				// We read the strings. Position is directly at the beginning of the bitstream.
				DwgFilePosition startStringPosition = readSizePosition.withBitOffset(-sizeofstringstream);
				// The strings sit directly before the size words, so the stream starts at the last
				// size position minus the stream size in bits.
				reader.setPosition(startStringPosition);
				DwgFilePosition endStringPosition = startStringPosition.withBitOffset(sizeofstringstream);
				// Read the strings
				while (reader.getPosition().compareTo(endStringPosition) < 0) {
					// Reading stops once the position reaches the end of the stream.
					String s = reader.readUnicodeText(true);
					// Blank or whitespace-only strings are dropped, so getData may return an empty
					// list.
					if (!s.trim().isEmpty()) strings.add(s);
				}
			}
		} finally {
			reader.setPosition(originalPosition);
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
		// Callers get a read-only view and cannot change the collected strings.
		return Collections.unmodifiableList(strings);
	}

	@Override
	@NotNull
	public String getDataAsString() {
		return Types.join("\n", strings);
	}

	@Override
	@NotNull
	public JComponent createDataDisplay() {
		return new JScrollPane(new JTextArea(getDataAsString()));
	}

	public static void extractTo(@NotNull final List<ReadErrorHandler.ExtraInfo> list, @NotNull final DwgReader reader, @NotNull final ObjectInfo info) {
		try {
			// A Throwable is caught here, including the version-check exception and IOException,
			// so the list is left unchanged when reading fails.
			list.add(new ExtraStringStreamInfo(reader, info));
		} catch (Throwable e) {
			Debug.error(e);
		}
	}

}
