package de.torrino.ac.database;

/**
 * The types of colour values which are supported in conjunction with DXF/DWG.
 */
public enum ColorType
{
    /**
     * Each non-zero code fills only the top byte, leaving the low 24 bits for the value it is
     * combined with.
     */
    IndexedColor        ( 0xC3000000, true  ),
    TrueColor           ( 0xC2000000, false ),
    ColorBookColor      (          0, false ),

    ByLayer             ( 0xC0000000, true  ),
    ByBlock             ( 0xC1000000, true  ),
    ByEntity            ( 0xC8000000, true  );

    public final int code;
    public final boolean special;

    ColorType( int code, boolean special )
    {
        this.code = code;
        this.special = special;
    }
}
