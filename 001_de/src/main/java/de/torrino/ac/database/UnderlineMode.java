package de.torrino.ac.database;

/**
 * Package-private; reached only through UnderlinePosition.getUnderline.
 */
enum UnderlineMode {
    /** The text is not underlined */
    None,
    /** the last line in a multiline text block is underlined */
    BottomLine,
    /** The first line of a multiline text block is underlined */
    TopLine,
    /** All lines in a multiline text block are underlined */
    AllLines,
}
