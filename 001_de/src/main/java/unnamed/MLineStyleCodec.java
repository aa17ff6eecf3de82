package unnamed;

import de.torrino.ac.database.MLineStyleFlag;
import de.torrino.ac.database.MlineElement;
import de.torrino.ac.database.MlineStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * Codec implementation for MLINESTYLE objects - multiline styles.
 */
class MLineStyleCodec extends AbstractEntryCodec<MlineStyle>
{
	@Override
	protected MlineStyle create(DwgFormatReader reader)
	{
		return new MlineStyle(reader.getDocument());
	}

	@Override
	protected void readFields(DwgFormatReader reader, MlineStyle mlineStyle) throws IOException
	{
		mlineStyle.setName(reader.readStringValue());
		mlineStyle.setDescription(reader.readStringValue());
		mlineStyle.setFlags(decodeCapFlags(reader.readShort()));
		mlineStyle.setFillColor(reader.readColorValue());
		mlineStyle.setStartAngle(Angle.fromRadians(reader.readDouble()));
		mlineStyle.setEndAngle(Angle.fromRadians(reader.readDouble()));
		// The element count is a raw char, so at most 255 elements.
		final char elementsCount = reader.readChar();
		for (int i = 0; i < elementsCount; i++) {
			// The element is added before its colour and line type are set; the line type arrives
			// only later.
			final MlineElement element = new MlineElement(reader.getDocument(), reader.readDouble());
			mlineStyle.addElement(element);
			element.setColor(reader.readColorValue());
			int index = ByteUtils.toUnsignedInt(reader.readShort());
			// the line type can only be looked up after the whole file is read
			reader.deferTask(new LineTypeIndexResolver(this, index, element, reader));
		}
	}

	@Override
	public String getDxfName()
	{
		return "MLINESTYLE";
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbMlineStyle";
	}

	/**
	 * Rearranges the stored bit layout of the style flags.
	 *
	 * @param flags flags as stored in the file
	 * @return decoded flag set
	 */
	private static EnumFlags<MLineStyleFlag> decodeCapFlags(int flags)
	{
		// Bits 0x110 stay put, 0x221 move up one place and 0x442 move down one; for example 0x002
		// becomes 0x001 and 0x001 becomes 0x002.
		return MLineStyleFlag.fromCode(
				  (flags & 0x110) | ((flags << 1) & 0x442) | ((flags >>> 1) & 0x221));
	}
}
