package de.torrino.ac.fonts;

/**
 * Interface with common settings needed by font loading and management.
 *
 */
public interface AcFontConstants {
	String DVFT_FONT_FILE_EXT = ".dvft";
	String SHX_FONT_FILE_EXT = ".shx";
	/**
	 * Default names carry their extension; extractFontName turns "txt.shx" into "TXT".
	 */
	String DEFAULT_FONT = "txt.shx";
	String DEFAULT_BIGFONT = "arial.ttf";
	
	// Special characters
	char SC_PLUSMINUS = 0xB1; // 177 = PLUS-MINUS
	char SC_EMPTY_SET = '\u2205';
	char SC_DIAMETER = '\u2300';
	char SC_SMALL_LETTER_O_WITH_STROKE = 0xF8; // 248
	char SC_LARGE_LETTER_O_WITH_STROKE = 0xD8; // 216
	char SC_DEGREE = '\u00B0';
	
	/**
	 * These flags are distinct bits, so both fit in one byte as 3.
	 */
	byte UNDERLINE = 1;
	byte OVERLINE = 2;
	/**
	 * Vertical position of the underline relative to the text height.
	 */
	@SuppressWarnings("unused")
	float UNDERLINE_Y = - .20f;
	
	/**
	 * Vertical position of the overline relative to the text height.
	 */
	float OVERLINE_Y =  1.1f;
	


}
