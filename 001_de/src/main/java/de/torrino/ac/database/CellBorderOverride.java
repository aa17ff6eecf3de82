package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * One bit for each row type and border side: 6 sides for each of Title, Header and Data, giving
 * bits 0 to 17. Bit = row index * 6 + side index, for example Header/VerticalLeft = 1 * 6 + 3 = 9.
 */
public enum CellBorderOverride implements BitSetOperations {
	OverrideTitleHorizontalTop      (0, RowType.Title, BorderSide.HorizontalTop),
	OverrideTitleHorizontalInternal (1, RowType.Title, BorderSide.HorizontalInternal),
	OverrideTitleHorizontalBottom   (2, RowType.Title, BorderSide.HorizontalBottom),
	OverrideTitleVerticalLeft       (3, RowType.Title, BorderSide.VerticalLeft),
	OverrideTitleVerticalInternal   (4, RowType.Title, BorderSide.VerticalInternal),
	OverrideTitleVerticalRight      (5, RowType.Title, BorderSide.VerticalRight),

	OverrideHeaderHorizontalTop      (6, RowType.Header, BorderSide.HorizontalTop),
	OverrideHeaderHorizontalInternal (7, RowType.Header, BorderSide.HorizontalInternal),
	OverrideHeaderHorizontalBottom   (8, RowType.Header, BorderSide.HorizontalBottom),
	OverrideHeaderVerticalLeft       (9, RowType.Header, BorderSide.VerticalLeft),
	OverrideHeaderVerticalInternal  (10, RowType.Header, BorderSide.VerticalInternal),
	OverrideHeaderVerticalRight     (11, RowType.Header, BorderSide.VerticalRight),

	OverrideDataHorizontalTop       (12, RowType.Data, BorderSide.HorizontalTop),
	OverrideDataHorizontalInternal  (13, RowType.Data, BorderSide.HorizontalInternal),
	OverrideDataHorizontalBottom    (14, RowType.Data, BorderSide.HorizontalBottom),
	OverrideDataVerticalLeft        (15, RowType.Data, BorderSide.VerticalLeft),
	OverrideDataVerticalInternal    (16, RowType.Data, BorderSide.VerticalInternal),
	OverrideDataVerticalRight       (17, RowType.Data, BorderSide.VerticalRight),

	;
	private final BitSetOperations flagSet;
	private final RowType section;
	private final BorderSide side;

	CellBorderOverride(final int fixedBit, final RowType section, final BorderSide side) {
		// Each constant has exactly one bit, so the set operations act on that one bit alone.
		this.flagSet = CodecRegistry.singleBit(fixedBit);
		this.section = section;
		this.side = side;
	}

	static {
		// Built in a static block after the constants exist; the constants can't read these fields
		// while they are being created.
		filterType = EnumFlags.FACTORY.create(CellBorderOverride.class);
		// 0x3FFF covers the 18 bits 0 to 17, one for each constant. Adding a constant means
		// widening this mask.
		fullMask = EnumFlags.fromBits(Integer.valueOf(262143 /* 0x0003FFFF */), CellBorderOverride.class);
	}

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

	public void applyShort(final CellStyle cellStyle, final Short value) {
		cellStyle.applyShort(section, side, value);
	}

	public void applyBoolean(final CellStyle cellStyle, final Boolean value) {
		cellStyle.applyBoolean(section, side, value);
	}

	public void clearShort(final CellStyle cellStyle, final Short aShort) {
		cellStyle.clearShort(section, side, aShort);
	}

	/** Filter type. */
	public static final EnumFlags<CellBorderOverride> filterType;

	/** Full mask. */
	public static final EnumFlags<CellBorderOverride> fullMask;

	/** Converts the value of the specified int bit field to a EnumFlags. */
	public static EnumFlags<CellBorderOverride> of(final int bitField) {
		// Bits outside the 18 known ones have no matching constant.
		return EnumFlags.fromBits(Integer.valueOf(bitField), CellBorderOverride.class);
	}
}
