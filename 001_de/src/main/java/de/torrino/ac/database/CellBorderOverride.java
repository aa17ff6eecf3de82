/*
 * Lists the eighteen border overrides of a table cell style, one for each pairing of row kind
 * (title, header, data) with border side, each tied to a fixed bit. Bit-set tests and combinations
 * delegate to a per-constant flag set built by CodecRegistry. The apply and clear methods pass the
 * constant's row kind and side on to TableStyleOverrides, so callers pick a border with one
 * constant instead of two coordinates. The static filterType and fullMask are typed flag sets over
 * this enum, and of turns a raw int bit field into one.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;
import unnamed.TableStyleOverrides;

public enum CellBorderOverride implements BitSetOperations {
	/**
	 * Bits run in blocks of six per row kind, with the sides in BorderSide order, so bit = 6 *
	 * block + side index; for example OverrideDataVerticalLeft is 6 * 2 + 3 = 15.
	 */
	OverrideTitleHorizontalTop      (0, CellRowKind.Title, BorderSide.HorizontalTop),
	OverrideTitleHorizontalInternal (1, CellRowKind.Title, BorderSide.HorizontalInternal),
	OverrideTitleHorizontalBottom   (2, CellRowKind.Title, BorderSide.HorizontalBottom),
	OverrideTitleVerticalLeft       (3, CellRowKind.Title, BorderSide.VerticalLeft),
	OverrideTitleVerticalInternal   (4, CellRowKind.Title, BorderSide.VerticalInternal),
	OverrideTitleVerticalRight      (5, CellRowKind.Title, BorderSide.VerticalRight),

	OverrideHeaderHorizontalTop      (6, CellRowKind.Header, BorderSide.HorizontalTop),
	OverrideHeaderHorizontalInternal (7, CellRowKind.Header, BorderSide.HorizontalInternal),
	OverrideHeaderHorizontalBottom   (8, CellRowKind.Header, BorderSide.HorizontalBottom),
	OverrideHeaderVerticalLeft       (9, CellRowKind.Header, BorderSide.VerticalLeft),
	OverrideHeaderVerticalInternal  (10, CellRowKind.Header, BorderSide.VerticalInternal),
	OverrideHeaderVerticalRight     (11, CellRowKind.Header, BorderSide.VerticalRight),

	OverrideDataHorizontalTop       (12, CellRowKind.Data, BorderSide.HorizontalTop),
	OverrideDataHorizontalInternal  (13, CellRowKind.Data, BorderSide.HorizontalInternal),
	OverrideDataHorizontalBottom    (14, CellRowKind.Data, BorderSide.HorizontalBottom),
	OverrideDataVerticalLeft        (15, CellRowKind.Data, BorderSide.VerticalLeft),
	OverrideDataVerticalInternal    (16, CellRowKind.Data, BorderSide.VerticalInternal),
	OverrideDataVerticalRight       (17, CellRowKind.Data, BorderSide.VerticalRight),

	;
	private final BitSetOperations flagSet;
	private final CellRowKind section;
	private final BorderSide side;

	/**
	 * Each constant keeps its own single-bit flag set plus the row kind and side that the apply
	 * and clear methods forward.
	 */
	CellBorderOverride(final int fixedBit, final CellRowKind section, final BorderSide side) {
		this.flagSet = CodecRegistry.of(fixedBit);
		this.section = section;
		this.side = side;
	}

	static {
		// The static blank finals declared further down are assigned here, and this block runs
		// only after every constant has been constructed.
		filterType = EnumFlags.EMPTY_32.cast(CellBorderOverride.class);
		fullMask = EnumFlags.fromInt(Integer.valueOf(262143 /* 0x0003FFFF */), CellBorderOverride.class);
	}

	/**
	 * Tests and combinations act only on this constant's own bit.
	 */
	@Override
	public boolean isSubsetOf(final BitField mask) {
		return flagSet.isSubsetOf(mask);
	}

	@Override
	public BitField and(final BitField other) {
		return flagSet.and(other);
	}

	@Override
	public BitField or(final BitField other) {
		return flagSet.or(other);
	}

	/**
	 * Both apply methods route the value to the section and side of this constant, so one call
	 * touches exactly one border line.
	 */
	public void applyShort(final TableStyleOverrides cellStyle, final Short value) {
		cellStyle.applyShort(section, side, value);
	}

	public void applyBoolean(final TableStyleOverrides cellStyle, final Boolean value) {
		cellStyle.applyBoolean(section, side, value);
	}

	/**
	 * Hands the value to setBorderLineWeight for this constant's row kind and side.
	 */
	public void clearShort(final TableStyleOverrides cellStyle, final Short aShort) {
		cellStyle.setBorderLineWeight(section, side, aShort);
	}

	/** Filter type. */
	public static final EnumFlags<CellBorderOverride> filterType;

	/** Full mask. */
	public static final EnumFlags<CellBorderOverride> fullMask;

	/** Converts the value of the specified int bit field to a EnumFlags. */
	public static EnumFlags<CellBorderOverride> of(final int bitField) {
		// Wraps the int and converts it through the same fromInt path used to build fullMask.
		return EnumFlags.fromInt(Integer.valueOf(bitField), CellBorderOverride.class);
	}
}
