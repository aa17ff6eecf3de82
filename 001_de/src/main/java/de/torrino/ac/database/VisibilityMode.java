package de.torrino.ac.database;

import unnamed.BitSetOperations;
import unnamed.BitField;
import unnamed.EnumFlags;
import unnamed.CodecRegistry;

/**
 * Visibility modes
 */
public enum VisibilityMode implements BitSetOperations
{

    /**
     * Visible flag.
     */
    Visible( 0 ),

    /**
     * At origin flag.
     */
    AtOrigin( 1 )
    ;

    public static final EnumFlags<VisibilityMode> NONE;
    public static final EnumFlags<VisibilityMode> VISIBLE;
    public static final EnumFlags<VisibilityMode> VISIBLE_AT_ORIGIN;

    private final BitSetOperations flags;

    static {
        // Runs after the constants exist; VISIBLE_AT_ORIGIN builds on VISIBLE, so these lines must
        // keep their order.
        NONE = EnumFlags.EMPTY_16.cast( VisibilityMode.class );
        VISIBLE = NONE.with( VisibilityMode.Visible );
        VISIBLE_AT_ORIGIN = VISIBLE.with( VisibilityMode.AtOrigin );
    }

    VisibilityMode( int bitPos )
    {
        // Each constant delegates its bit operations to a field built from its own bit position: 0
        // for Visible, 1 for AtOrigin.
        this.flags = CodecRegistry.of( bitPos );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSubsetOf( BitField src )
    {
        return flags.isSubsetOf( src );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BitField and( BitField op2 )
    {
        return flags.and( op2 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BitField or( BitField op2 )
    {
        return flags.or( op2 );
    }

    /**
     * Construct a set of visibility flags from a document integer
     *
     * @param value the integer from the document
     * @return the derived flags.
     */
    @SuppressWarnings( "MagicConstant" )
    public static EnumFlags<VisibilityMode> of( int value )
    {
        // The document value is decoded as a 16-bit flag set, matching the 16-bit empty set behind
        // NONE.
        return EnumFlags.fromShort( value, VisibilityMode.class );
    }
}
