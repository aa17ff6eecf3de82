package unnamed;

import de.torrino.ac.database.AssocPointType;
import de.torrino.ac.database.DimAlignment;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.OsnapMode;
import de.torrino.ac.database.OsnapPointRef;
import de.torrino.ac.database.SnapType;

import java.io.IOException;

/**
 * Reader for dimension association.
 */
class DimAssocReader extends NonEntityReader<de.torrino.ac.database.DimAssoc>
{
	@Override
	protected de.torrino.ac.database.DimAssoc createObject( de.torrino.ac.io.dwg.DwgReader reader )
	{
		return reader.createDimAssoc();
	}

	@Override
	protected void readObjectData( de.torrino.ac.io.dwg.DwgReader reader, DimAssoc dimAssoc ) throws IOException
	{
		final long handle = dimAssoc.getHandle().getValue();
		reader.trace("// Start of DIMASSOC data: "+reader.getPosition());
		reader.readReference( handle, new DimAssocCallback( this, reader, dimAssoc ) );
        final EnumFlags associativities = AssocPointType.fromCode( reader.readBitLong() );
        dimAssoc.setEnabled( reader.readBit() );
        dimAssoc.setAlignment( DimAlignment.fromCode( reader.readRawChar(), dimAssoc.getAlignment() ));
        for (de.torrino.ac.database.AssocPointType pointFlag : AssocPointType.values())
        {
            if (!associativities.contains( pointFlag )) continue;
            OsnapPointRef point;
            do
            {
                point = dimAssoc.getPointRef(pointFlag);
                final String className = reader.readText();
                assert "AcDbOsnapPointRef".equals(className);
                point.setMode( OsnapMode.fromCode( reader.readRawChar(), OsnapMode.None) );
                readAssocPoint(reader, dimAssoc, point.getMode(), point.getMainObject());
                point.setScale(reader.readBitDouble());
                point.setPoint(reader.readPoint3D());
                if (point.getMode().hasIntersection())
                {
                    readAssocPoint(reader, dimAssoc, point.getMode(), point.getIntersectionObject());
                }
                point.setHidden(!reader.readBit());
            } while (!point.isLast());
        }
	}

    /**
     * Reads the object references of an associated point.
     * The given points may be {@code null}, in which case the data is only skipped.
     */
    private static void readAssocPoint(
            de.torrino.ac.io.dwg.DwgReader reader,
            de.torrino.ac.database.DimAssoc dimAssoc,
            OsnapMode mode,
            de.torrino.ac.database.OsnapObjectRef points)
            throws IOException
    {
        final long handle = dimAssoc.getHandle().getValue();
        short count = reader.readBitShort();
        for (int i=0; i<count; i++)
        {
            reader.readReference( handle, new AssocPointCallback(points) );
        }
        if (count == 0 && (reader.isR2010OrLater() || !reader.isR2004OrLater() || mode == OsnapMode.None))
        {
            return;
        }

        short lastSnapType = reader.readBitShort();
        if (points != null) points.setSnapType(SnapType.fromIndex( lastSnapType, points.getSnapType()));

        int subdivisionIndex = reader.readBitLong();
        if (points != null) points.setCount( subdivisionIndex );

        short transientInfoCount = reader.readBitShort();
        for (int i=0; i<transientInfoCount; i++)
        {
            String transientInfo = reader.readText();
            if (points != null) points.getTransientInfos().add( transientInfo );
        }
    }

    @Override
    public String getTypeName()
	{
		return "DIMASSOC";
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbDimAssoc";
	}

}
