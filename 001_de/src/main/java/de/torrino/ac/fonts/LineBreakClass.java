/*
 * Lists line-break classes by two-letter code, each holding a fixed human-readable description.
 * Declaration order sets ordinal() and the order of values(), so inserting a constant shifts the
 * ordinal of every later one.
 */
package de.torrino.ac.fonts;

public enum LineBreakClass {
	/**
	 * Declared first, so its ordinal is 0.
	 */
	XX("Unknown"),

	// High Priority
	BK("Mandatory Break"),
	CR("Carriage Return"),
	LF("Line Feed"),
	CM("Attached Characters and Combining Marks"),
	NL("Next Line"),
	SG("Surrogates"),
	WJ("Word Joiner"),
	ZW("Zero Width Space"),
	GL("Non-Breaking ('Glue')"),

	// Break Opportunities
	CB("Contingent Break Opportunity"),
	SP("Space"),
	// Characters
	B2("Break Opportunity Before and After"),
	BA("Break Opportunity After"),
	BB("Break Opportunity Before"),
	HY("Hyphen"),
	CL("Closing Punctuation"),
	EX("Exclamation/Interrogation"),
	IN("Inseparable"),
	NS("Non Starter"),
	OP("Opening Punctuation"),
	QU("Ambiguous Quotation"),
	IS("Infix Separator (Numeric)"),
	NU("Numeric"),
	PO("Postfix (Numeric)"),
	PR("Prefix (Numeric)"),
	SY("Symbols Allowinng Breaks"),

	// Ordinary Characters
	AI("Ambiguous (Alphabetic or Ideographic"),
	AL("Ordinary Alphabetic and Symbole Characters"),
	H2("Hangul LV Syllable"),
	H3("Hangul LVT Syllable"),
	ID("Ideographic"),
	JL("Hangul L Jamo"),
	JV("Hangul V Jamo"),
	JT("Hangul T Jamo"),
	SA("Complex Context (South East Asian)"),
	HL("Hebrew Letter"),

	CJ("C??? Japanese?"),

	// Regional Indicator
	RI("Regional Indicator"),

	;

	/**
	 * Assigned once per constant by the constructor and public, so callers read it directly.
	 */
	public final String description;

	LineBreakClass(final String description) {
		this.description = description;
	}
}
