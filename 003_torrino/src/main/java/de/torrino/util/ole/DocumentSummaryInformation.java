package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wrapper for the contents of a document summary information
 * stream (most likely <code>/&#x5;DocumentSummaryInformation</code>).
 */
public class DocumentSummaryInformation extends PropertySetStream
{
	public static final String NAME = "\u0005DocumentSummaryInformation";
	public static final String PATH = '/' + NAME;

	public static final int PIDDSI_CATEGORY     = 2;
	public static final int PIDDSI_PRESFORMAT   = 3;
	public static final int PIDDSI_BYTECOUNT    = 4;
	public static final int PIDDSI_LINECOUNT    = 5;
	public static final int PIDDSI_PARCOUNT     = 6;
	public static final int PIDDSI_SLIDECOUNT   = 7;
	public static final int PIDDSI_NOTECOUNT    = 8;
	public static final int PIDDSI_HIDDENCOUNT  = 9;
	public static final int PIDDSI_MMCLIPCOUNT  = 10;
	public static final int PIDDSI_SCALE        = 11;
	public static final int PIDDSI_HEADINGPAIR  = 12;
	public static final int PIDDSI_DOCPARTS     = 13;
	public static final int PIDDSI_MANAGER      = 14;
	public static final int PIDDSI_COMPANY      = 15;
	public static final int PIDDSI_LINKSDIRTY   = 16;


	public DocumentSummaryInformation(@NotNull final ByteBuffer data) throws IOException
	{
		super(data);
	}
}
