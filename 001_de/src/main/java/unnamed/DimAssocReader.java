/*
 * Reads a dimension association: an owner reference, a flag word choosing which association points
 * are present, an enabled bit and an alignment, then osnap point records for each set flag. Flags
 * are visited in AssociativityFlag declaration order, and for each flag records repeat until one
 * has its trailing bit cleared. readAssocPoint reads the object references and optional geometry
 * data of one point set.
 */
package unnamed;

import de.torrino.ac.database.AssociativityFlag;
import de.torrino.ac.database.DimAlignment;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.ObjectSnapMode;
import de.torrino.ac.database.OsnapGeometry;
import de.torrino.ac.database.OsnapPointRef;
import de.torrino.ac.database.OsnapPointSet;

import java.io.IOException;

/**
 * Reader for dimension association.
 */
class DimAssocReader extends AbstractEntryCodec<de.torrino.ac.database.DimAssoc>
{
	@Override
	protected de.torrino.ac.database.DimAssoc create( de.torrino.ac.io.dwg.DwgFormatReader reader )
	{
		return reader.createDimAssoc();
	}

	@Override
	protected void readFields( de.torrino.ac.io.dwg.DwgFormatReader reader, DimAssoc dimAssoc ) throws IOException
	{
		final long handle = dimAssoc.getHandle().getValue();
		reader.debugLine("// Start of DIMASSOC data: "+reader.getStreamPosition());
		reader.resolveReference( handle, new DimAssocCallback( this, reader, dimAssoc ) );
        final EnumFlags<AssociativityFlag> associativities = AssociativityFlag.fromCode( reader.readSignedInt() );
        dimAssoc.setEnabled( reader.readBit() );
        dimAssoc.setAlignment( DimAlignment.fromCode( reader.readChar(), dimAssoc.getAlignment() ));
        // Iterating values() ties stream order to the enum's declaration order; reordering the
        // constants would misread files.
        for (AssociativityFlag pointFlag : AssociativityFlag.values())
        {
            if (!associativities.contains( pointFlag )) continue;
            OsnapPointRef point;
            // The trailing bit is stored inverted as hidden: a set bit means another record
            // follows for the same flag, a cleared bit ends the loop.
            do
            {
                point = dimAssoc.addAssociation(pointFlag);
                final String className = reader.readStringValue();
                assert "AcDbOsnapPointRef".equals(className);
                point.setMode( ObjectSnapMode.fromCode( reader.readChar(), ObjectSnapMode.None) );
                readAssocPoint(reader, dimAssoc, point.getMode(), point.getPoints());
                point.setScale(reader.readDouble());
                point.setPoint(reader.readPoint3d());
                // The secondary point set exists in the stream only for extended snap modes.
                if (point.getMode().isExtended())
                {
                    readAssocPoint(reader, dimAssoc, point.getMode(), point.getSecondary());
                }
                point.setHidden(!reader.readBit());
            } while (!point.isHidden());
        }
	}

    /**
     * Reads the object references of an associated point.
     * The given points may be {@code null}, in which case the data is only skipped.
     */
    private static void readAssocPoint(
            de.torrino.ac.io.dwg.DwgFormatReader reader,
            de.torrino.ac.database.DimAssoc dimAssoc,
            ObjectSnapMode mode,
            OsnapPointSet points)
            throws IOException
    {
        final long handle = dimAssoc.getHandle().getValue();
        // A count of zero or less resolves no references.
        short count = reader.readShort();
        for (int i=0; i<count; i++)
        {
            reader.resolveReference( handle, new AssocPointCallback(points) );
        }
        // With no references, the geometry block is absent for R2010+, pre-R2004 or mode None;
        // only R2004 up to R2010 with another mode still reads it.
        if (count == 0 && (reader.isR2010OrLater() || !reader.isR2004OrLater() || mode == ObjectSnapMode.None))
        {
            return;
        }

        short lastSnapType = reader.readShort();
        if (points != null) points.setKind(OsnapGeometry.fromIndex( lastSnapType, points.getKind()));

        int subdivisionIndex = reader.readSignedInt();
        if (points != null) points.setCount( subdivisionIndex );

        short transientInfoCount = reader.readShort();
        for (int i=0; i<transientInfoCount; i++)
        {
            String transientInfo = reader.readStringValue();
            if (points != null) points.getTags().add( transientInfo );
        }
    }

    @Override
    public String getDxfName()
	{
		return "DIMASSOC";
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbDimAssoc";
	}

}
