/*
 * Tab alignment kinds, each tied to the letter that introduces it in a ParagraphFormat string;
 * fromCode maps a letter back to its kind and returns null for any other letter.
 */
package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

enum TabType
{

    Left('t'),
    Centered('c'),
    Right('r'),
    Decimal('D'),

    ;

    TabType(final char code)
    {
        this.code = code;
    }


    private final char code;


    public char getCode()
    {
        return code;
    }


    private static final Map<Character, TabType> BY_CODE = new HashMap<Character, TabType>();
    static
    {
        for (final TabType pa : values())
        {
            BY_CODE.put(pa.getCode(), pa);
        }
    }


    public static TabType fromCode(final char code)
    {
        return BY_CODE.get(code);
    }

}
