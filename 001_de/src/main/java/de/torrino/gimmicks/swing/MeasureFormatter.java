/*
 * Formatter for JFormattedTextField that parses text into a Length using the default locale and
 * formats values with toString. Null input in either direction raises a ParseException.
 */
package de.torrino.gimmicks.swing;

import de.torrino.i18n.I18n;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.MeasureParseException;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

public class MeasureFormatter extends DefaultFormatter {
	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null) {
			throw new ParseException("Invalid text!", 0);
		}
        try {
            return Length.parse(text, I18n.getDefaultLocale());
        } catch (MeasureParseException e) {
            // The measure error is wrapped at offset 0 and kept as the cause, because
            // stringToValue may only throw ParseException.
            ParseException pe = new ParseException("Invalid length!", 0);
            pe.initCause(e);
            throw pe;
        }
    }
 
	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			throw new ParseException("Null value not allowed!", 0);
		}
		return value.toString();
	}

	/**
	 * Typed variant of {@link #clone()}.
	 */
	public MeasureFormatter copy() throws CloneNotSupportedException {
        return (MeasureFormatter) super.clone();
    }
    
	@Override
	public Object clone() throws CloneNotSupportedException {
		// copy uses super.clone directly, so clone and copy do not recurse into each other.
		return copy();
	}
}
