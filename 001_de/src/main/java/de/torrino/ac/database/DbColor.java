/*
 * A named colour object carrying an index (group 62), an RGB colour (group 420) and a book name
 * (group 430). While reading, onShort, onInt and onString take these codes and pass every other
 * code to the superclass. visitTable writes the three values between the header and the extras.
 * setColorIndex and setColor fire a property change only when the value really changes, while the
 * book name and an index read from file are stored silently. Its name is checked against
 * "ACAD_COLOR" for clashes, and copies made into another document are registered in that
 * document's colour table.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;

import java.util.Collection;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

public class DbColor extends NamedObject<DbColor>
{
    /**
     * The index value which defines the color.
     */
    private short colorIndex;

    /**
     * The color value which defines the color.
     */
    private Colour color = Colour.white;

    /**
     * The book name for the color.
     */
    private String bookName = "";     // NON-NLS

    /* package */ DbColor( Document g )
    {
        super( g );
    }

    @Override
    protected void copyFrom( DbObject e, CopyContext k )
    {
        super.copyFrom( e, k );
        DbColor other = (DbColor) e;
        colorIndex = other.colorIndex;
        color = other.color;
        bookName = other.bookName;
    }

    @Override
    public DbColor newObject( Document g )
    {
        // Returns the colour with this object's name from the given document's named colours.
        return g.getNamedColor( getName() );
    }

    @Override
    protected DbColor newCopy( Document g )
    {
        return null;
    }

    @Override
    protected boolean isSupported( DrawingVersion version )
    {
        return version.isR13OrLater();
    }

    public void setColorIndex( int colorIndex )
    {
        // Out-of-range values throw before anything changes, so 0 or 256 leave the previous index
        // in place.
        if ((colorIndex < 1) || (colorIndex > 255))
        {
            throw new IllegalArgumentException( "Color index may only have values between 1 and 255!" ); // NON-NLS
        }
        short old = this.colorIndex;
        this.colorIndex = (short) colorIndex;
        // The comparison is made after the cast, so setting 7 when 7 is already stored fires no
        // event.
        if (old != this.colorIndex)
        {
            firePropertyChange( "DBCOLOR.associatedColorIndex", old, this.colorIndex );
        }
    }


    public Colour getColor()
    {
        return color;
    }

    public void setColor( Colour color )
    {
        // Uses equals, so an equal Colour keeps the old instance and fires nothing. A null
        // argument throws NullPointerException.
        if (!color.equals( this.color ))
        {
            Colour oldColor = this.color;
            this.color = color;
            firePropertyChange( "DBCOLOR.color", oldColor, color );
        }
    }

    public void setBookName( String bookName )
    {
        this.bookName = bookName;
    }

    @Override
    public boolean onString( short groupCode, String value, ReadContext s )
    {
        switch( groupCode )
        {
            case 430: bookName = value; return true;
        }
        return super.onString( groupCode, value, s );
    }

    @Override
    public boolean onShort( short groupCode, short value, ReadContext s )
    {
        switch( groupCode )
        {
            // Assigned directly rather than through setColorIndex, so values read from file skip
            // the 1 to 255 check and fire no event.
            case 62: colorIndex = value; return true;
        }
        return super.onShort( groupCode, value, s );
    }

    @Override
    public boolean onInt( short groupCode, int value, ReadContext s )
    {
        switch( groupCode )
        {
            case 420:
                // Goes through setColor, so a differing value read from file does fire a change
                // event. White is the default handed to fromOrDefault.
                setColor( Colour.fromOrDefault( value, Colour.white ) );
                return true;
        }
        return super.onInt( groupCode, value, s );
    }

    @Override
    public String getTypeName()
    {
        return "DBCOLOR";   // NON-NLS
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbColor"; // NON-NLS
    }

    @Override
    public void visitTable( CountingWriter v )
    {
        writeHeader( v );

        // Older targets receive only the header and extras; the index, colour and book name are
        // left out.
        if (v.getTarget().isAtLeast( DrawingVersion.DBCOLOR_VERSION ))
        {
            v.addShort( 62, colorIndex );
            v.addInt( 420, color.getEncodedValue() );
            v.addString( 430, bookName );
        }

        writeExtras( v );
    }

    @Override
    public void collect( Collection information )
    {
        super.collect( information );
        information.add( ValueEntry.create( "infDBCOLORname", getName() ) );
        // An empty book name is left out of the information list.
        if (!bookName.isEmpty())
        {
            information.add( ValueEntry.create( "infDBCOLORbookName", bookName ) );
        }
        information.add( ValueEntry.create( "infDBCOLORrgbValue", color, new int[] { 420 } ) );
        information.add( ValueEntry.create( "infDBCOLORaci", Colour.indexedAlt( colorIndex ), new int[] { 62 } ) );
    }

    @Override
    public ClashMode getClashMode()
    {
        // A name that is already in use is a forbidden clash.
        return checkName( getName() ) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
    }

    @Override
    public boolean checkName( String name )
    {
        return isNameUsed( getDocument(), "ACAD_COLOR", name );
    }

    @Override
    public void accept( Visitor visitor )
    {
        visitor.visit( this );
    }

    @Override
    protected DbColor newCopyIn( CopyContext k, Document g )
    {
        // A copy is added to the target's colour table only if it is not yet activated, and only
        // if the target document has an objects section.
        DbColor copy = cloneFor( k );
        if (!copy.isActivated())
        {
            ObjectsSection objects = g.getObjects();
            if (objects != null)
            {
                objects.getColorTable().add( copy );
            }
        }
        return copy;
    }

    @Override
    /* package */ void onXDictChanged( Dictionary group, String name )
    {
        super.onXDictChanged( group, name );
        // Dictionary.putEntry calls this with the entry key, so the colour takes the name it is
        // stored under.
        setName( name );
    }

    @Override
    public Severity getPersistence()
    {
        return Severity.Venial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        return getDefaultKeys().with( PrivacyLeakFlags.Name );
    }
}
