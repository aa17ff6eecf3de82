/*
 * Maps paragraph alignments to the single letters 'c', 'l', 'r', 'j' and 'd' and back, through a
 * table filled once when the enum initializes. fromCode returns null for any other letter, which
 * ParagraphFormat logs instead of changing the alignment.
 */
package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

/**
* Denotes the alignment of a paragraph.
*/
public enum ParagraphAlignment
{

    Center('c'),
    Left('l'),
    Right('r'),
    Block('j'),
    Distributed('d')

    ;

    ParagraphAlignment(final char code)
    {
        this.code = code;
    }


    private final char code;


    public char getCode()
    {
        return code;
    }


    private static final Map<Character, ParagraphAlignment> BY_CODE = new HashMap<Character, ParagraphAlignment>();
    static
    {
        for (final ParagraphAlignment pa : values())
        {
            BY_CODE.put(pa.getCode(), pa);
        }
    }


    public static ParagraphAlignment fromCode(final char code)
    {
        return BY_CODE.get(code);
    }

}
