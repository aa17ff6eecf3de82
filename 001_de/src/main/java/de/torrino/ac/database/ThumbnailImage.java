/*
 * Reads and writes the thumbnail-image section of a drawing file. readSection takes an optional
 * group 90 with the declared byte count and then joins the bytes of every group 310 into one
 * growing buffer until ENDSEC; other code-0 groups abort with an AppException and other codes are
 * logged and skipped. clearState trims the buffer to the bytes actually read, and visitTable
 * writes the section back only when a buffer exists.
 */
package de.torrino.ac.database;

import de.torrino.autocad.AppException;
import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import unnamed.CountingWriter;
import unnamed.DxfReader;
import unnamed.GroupValue;
import unnamed.Settings;

public class ThumbnailImage
        extends Section
{
    /**
     * Read once when the class loads, from the setting "dxf.thumbnail.debug", defaulting to false.
     */
    private static final boolean thumbnailDebug
            = Settings.getBoolean("dxf.thumbnail.debug", false);

    /**
     * Buffer capacity can exceed the bytes read: only the first dataLength bytes are valid until
     * clearState trims it.
     */
    private byte[] imageData;
    private int dataLength = 0;
    /**
     * A value of -1 means no valid group 90 has been seen; readSection accepts one only while this
     * is negative.
     */
    private int declaredLength = -1;

    // construction ============================================================

    ThumbnailImage(final Document document)
    {
        super(document, "THUMBNAILIMAGE");
    }

    @Override
    void clearState()
    {
        super.clearState();
        // A declared length with no data still yields an empty array, so visitTable will write the
        // section with length 0.
        if (imageData == null && declaredLength >= 0)
        {
            imageData = new byte[0];
        }
        // Trimming makes imageData.length equal the bytes read, which visitTable writes as the
        // group 90 value.
        if (imageData != null && dataLength < imageData.length)
        {
            final byte[] temp = new byte[dataLength];
            System.arraycopy(imageData, 0, temp, 0, dataLength);
            imageData = temp;
        }
    }

    // parsing =================================================================

    @Override
    void readSection(final DxfReader reader) throws AppException
    {
        // Keeps reading groups until group 0 with "ENDSEC" returns; the only other exit is the
        // exception for any other code-0 value.
        do
        {
            final GroupValue group = reader.readObject();
            switch (group.getGroupCode())
            {
                case 0:
                    if ("ENDSEC".equals(group.valueString()))
                    {
                        return;
                    }
                    throw new AppException(
                            "err!InThumbNailImage",
                            group.valueString(),
                            reader.getLineNumber());

                case 90:
                    // Group 90 counts only before any image bytes and only once; later or repeated
                    // ones are logged and ignored, and a negative value is logged and leaves
                    // declaredLength at -1.
                    if (imageData == null && declaredLength < 0)
                    {
                        final int length = reader.readInt();
                        if (length >= 0)
                        {
                            declaredLength = length;
                        }
                        else
                        {
                            Debug.d("Invalid length in group 90 " //NON-NLS
                                            + "in THUMBNAILIMAGE line %0!",
                                    String.valueOf(reader.getLineNumber()));
                        }
                    }
                    else
                    {
                        Debug.d("Group 90 appearing too late " //NON-NLS
                                        + "in THUMBNAILIMAGE line %0!",
                                String.valueOf(reader.getLineNumber()));
                    }
                    break;

                case 310:
                    final byte[] data = reader.readBytes();
                    if (imageData == null)
                    {
                        if (declaredLength < 0)
                        {
                            Debug.d("Missing group 90 " //NON-NLS
                                            + "in THUMBNAILIMAGE line %0!",
                                    String.valueOf(reader.getLineNumber()));
                        }
                        // The first chunk sizes the buffer at twice its own length; the declared
                        // length is not used for sizing.
                        imageData = new byte[data.length * 2];
                    }
                    // Growth to twice the larger of the current capacity and the chunk. Example:
                    // chunks of 4 bytes give capacity 8 after the first, the second fits (8
                    // bytes), and the third needs 12, so capacity becomes 16.
                    if (dataLength + data.length > imageData.length)
                    {
                        Debug.d("Byte array too short "
                                        + "in THUMBNAILIMAGE line %0!",
                                String.valueOf(reader.getLineNumber()));
                        final byte[] d2 = new byte[2 * Math.max(
                                imageData.length, data.length)];
                        // Only the dataLength valid bytes are copied into the larger buffer.
                        System.arraycopy(imageData, 0, d2, 0, dataLength);
                        imageData = d2;
                    }
                    System.arraycopy(data, 0,
                                     imageData, dataLength, data.length);
                    dataLength += data.length;
                    break;

                default:
                    // Unknown codes are only logged; the loop goes on with the next group.
                    Debug.d("Unexpected group with code %0 " //NON-NLS
                                    + "in THUMBNAILIMAGE line %1",
                            String.valueOf(group.getGroupCode()),
                            String.valueOf(reader.getLineNumber()));
            }
        }
        while (true);
    }

    // writing =================================================================

    @Override
    public void visitTable(final CountingWriter writer)
    {
        // No buffer means no thumbnail was read, so nothing at all is written, not even the
        // header.
        if (imageData != null)
        {
            writeHeader(writer);
            writer.addInt(90, imageData.length);
            writer.addBytes(310, imageData);
            writeFooter(writer);
        }
    }
}
