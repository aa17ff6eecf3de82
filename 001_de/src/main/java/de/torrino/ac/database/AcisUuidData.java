package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.UUID;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.AcRuntimeException;

import unnamed.ChangeListener;
import unnamed.EmptyArrays;
import unnamed.CountingWriter;
import unnamed.DataType;
import unnamed.NamedItem;
import unnamed.PrematureEndException;
import unnamed.SatException;
import unnamed.SatLoader;

/**
 * ACIS data held by reference: a flag (group 290) and a GUID (group 2). The SAT bytes live in the
 * owner's ACDSDATA record under "ASM_Data". The line-based setters of AcisData throw here.
 */
class AcisUuidData implements AcisData
{
	final ModelerGeometry owner;
	/**
	 * Written as group 290 and copied by bindSession; nothing in this class sets it from input.
	 */
	private boolean flag;
	private String uuid;

	AcisUuidData(final ModelerGeometry owner)
	{
		super();
		this.owner = owner;
		// bindSession keeps this initial value unchanged and gives every other value a fresh
		// random GUID.
		uuid = "{00000000-0000-0000-0000-000000000000}";
	}

	@Override
	public void setUuid(final String fontName)
	{
		uuid = fontName;
	}

	/**
	 * Set the "acis_code_version" system variable.
	 * Not available in this version!
	 * This method issues a warning via {@link Debug#d} and does nothing else.
	 *
	 * @param acisCodeVersion new acis code version, ignored
	 */
	@Override
	public void setAcisCodeVersion(final short acisCodeVersion)
	{
		// Only logs; the value is dropped.
		Debug.d("setAcisCodeVersion() unsupported in versions %0 and newer!", DrawingVersion.R2000);
	}

	@Override
	public void setSatData(final SatLoader sat)
	{
		// Always throws, so setSatText also throws after its string has been parsed.
		throw new CadRuntimeException("Not yet implemented!");
	}

	/**
	 * Looks up the owner's ACDSDATA record by handle, then its ASM_Data byte item. A missing step,
	 * or bytes that fail to load, ends in PrematureEndException.
	 */
	@Override
	public SatLoader getSatData() throws PrematureEndException
	{
		// get the ACIS data from ACDSDATA by the region's handle
		final AcDsDataSection dataSection = owner.getDocument().getAcdsData();
		if (dataSection != null)
		{
			// The record is found by the owner's handle, which matches the "AcDbDs::ID" item of
			// the record.
			final AcdsRecord recPtr = dataSection.getRecord(owner.getHandle());
			if (recPtr != null)
			{
				// lookup named item "ASM_Data"
				final NamedItem itemPtr = recPtr.getItem("ASM_Data");
				if (itemPtr != null && itemPtr.getItem().getType() == DataType.ByteArray)
				{
					try
					{
						// convert raw bytes into SAT data
						return SatLoader.fromBytes((byte[])itemPtr.getItem().getValue());
					}
					catch (Exception e)
					{
						// A load failure is logged and falls through to the exception below.
						Debug.d(e);
					}
				}
			}
		}

		// Also reached when "ASM_Data" exists but is not a byte array.
		throw new PrematureEndException();
	}

	@Override
	public String[] getSatLines()
	{
		final String factors = getSatText();
		// Without SAT text the result is an empty array rather than null.
		return factors == null ? EmptyArrays.EMPTY_STRINGS : ModelerGeometry.emptyPattern.split(factors);
	}

	@Override
	public void setSatText(final String bigFontName) throws SatException
	{
		// The string is parsed first, so a malformed text gives a SatException before setSatData
		// throws.
		setSatData(SatLoader.fromString(bigFontName));
	}

	/**
	 * A SatException from getStyle is logged and yields null.
	 */
	private String getSatText()
	{
		SatLoader style = null;
		try
		{
			style = getSatData();
		}
		catch (SatException e)
		{
			Debug.d(e);
		}
		// Every SatException is absorbed here, so callers see only null for missing or unreadable
		// data.
		return style == null ? null : style.toSatString(false);
	}

	@Override
	public void addLine(final String typeface)
	{
		// Line-based SAT input is rejected by this variant; the data comes only from ACDSDATA.
		throw new AcRuntimeException("err!ForbiddenVersion");
	}

	@Override
	public void appendToLastLine(final String path)
	{
		throw new AcRuntimeException("err!ForbiddenVersion");
	}

	@Override
	public void finishReading()
	{
		// nothing to do here...
	}

	@Override
	public void visitEntity(ChangeListener listener)
	{
		// Nothing to do here...
	}

	@Override
	public void visitTable(CountingWriter writer)
	{
		// Written as code 290 for the flag, then code 2 for the uuid.
		writer.addBoolean(290, flag);
		writer.addString(2, uuid);
	}

	@Override
	public void collect(final Collection<Node> collection)
	{
		collection.add(ValueEntry.create("infREGIONflag", flag, 290));
		collection.add(ValueEntry.create("infREGIONuuid", uuid, new int[] { 2 }));
		// SAT text is listed only when it can be loaded, tagged with codes 1 and 3.
		final String satText = getSatText();
		if (satText != null)
			collection.add(ValueEntry.create("infREGIONsatText", satText, new int[] { 1, 3 }));
	}

    private String newGuid()
    {
        // UUID.toString gives 36 characters, so the braced result is 38.
        return String.format("{%s}", UUID.randomUUID());
    }

    /**
     * Create a copy of this instance for the given copy context.
     * A non-null GUID is replaced by a new one, and the ACDSDATA record of the owner is copied.
     *
     * @param k the copy context
     *
     * @return the new instance
     *
     */
	@Override
	public AcisData bindSession(final CopyContext k)
	{
		// The copy keeps the same owner as this instance.
		AcisUuidData that = new AcisUuidData(owner);
		// Only the flag and the uuid are carried over. The SAT bytes stay in ACDSDATA and are
		// copied with the record below.
		that.flag = flag;
        // Copies never share a non-default uuid with their source.
        that.uuid = "{00000000-0000-0000-0000-000000000000}".equals(uuid) ? "{00000000-0000-0000-0000-000000000000}" : newGuid();

		final AcDsDataSection data = owner.getDocument().getAcdsData();
		if (data != null)
		{
			// Same lookup as getSatData: the owner's record by the owner's handle.
			final AcdsRecord acDsParent = data.getRecord(owner.getHandle());
			if (acDsParent != null)
			{
				// The new record is built from the owner's record and k and added to the same
				// section. Nothing is added when the section or the record is absent.
				data.addRecord(new AcdsRecord(acDsParent, k));
			}
		}

		return that;
	}
}
