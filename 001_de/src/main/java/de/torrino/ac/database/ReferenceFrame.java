/*
 * Reference frames whose stored code is their ordinal, except that a frame bound to a minimum
 * drawing version falls back to a default code for older targets.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

import unnamed.EnumUtils;

/**
 * Reference frames.
 */
public enum ReferenceFrame {
	LatestPoint,
	Absolute,
	Polar,
	Geographic(DrawingVersion.GEOGRAPHIC, 2);

	private final int defaultCode;
	private final DrawingVersion reference;

	ReferenceFrame(final DrawingVersion reference, final int defaultCode) {
		this.defaultCode = defaultCode;
		this.reference = reference;
	}

	ReferenceFrame() {
		this.defaultCode = 0;
		this.reference = null;
	}

	/**
	 * Geographic gives 3 when the target is at least DrawingVersion.GEOGRAPHIC and 2 otherwise;
	 * frames without a version always give their ordinal.
	 */
	short codeFor(final DrawingVersion reference) {
		if (matches(reference))
			return (short)ordinal();
		else
			return (short)defaultCode;
	}

	public boolean matches(final DrawingVersion reference) {
		return this.reference == null || reference.isAtLeast(this.reference);
	}

	private static final ReferenceFrame[] VALUES = values();

	/**
	 * Decodes by ordinal, with def as the fallback.
	 */
	public static ReferenceFrame fromCode(short code, ReferenceFrame def) {
		return EnumUtils.getByOrdinalOr(VALUES, code, def);
	}
}
