package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.Collection;
import java.util.Collections;

/**
 * Helper for AutoCAD versions.
 */
@SuppressWarnings ("UnusedDeclaration")
public final class AcVersion implements Comparable<AcVersion> {

	/**
	 * The internal version number of the pre-history.
	 */
	public final static AcVersion VERSION_PREHISTORIC;

	/**
	 * The AutoCAD release "R5" internal version number.
	 */
	public final static AcVersion VERSION_ACAD_R5;

	/**
	 * The AutoCAD release "R6" internal version number.
	 */
	public final static AcVersion VERSION_ACAD_R6;

	/**
	 * The AutoCAD release "R7" internal version number.
	 */
	public final static AcVersion VERSION_ACAD_R7;

	/**
	 * The AutoCAD release "R8" internal version number.
	 */
	public final static AcVersion VERSION_ACAD_R8;

	/**
	 * The AutoCAD release "R9" internal version number.
	 */
	public final static AcVersion VERSION_ACAD_R9;

	/**
	 * The AutoCAD release "R10" internal version number.
	 */
	public final static AcVersion VERSION_ACAD_R10;

	/**
	 * The AutoCAD release "R11" internal version number as well as the (redundant) "R12" version number.
	 */
	@SuppressWarnings ("JavaDoc")
	public final static AcVersion VERSION_ACAD_R11, VERSION_ACAD_R12;

	/**
	 * The AutoCAD release "R13" internal version number.
	 */
	public final static AcVersion VERSION_ACAD_R13;

	/**
	 * The AutoCAD release "R14beta" internal version number.
	 */
	public final static AcVersion VERSION_ACAD_R14_BETA;

	/**
	 * The AutoCAD release "R14" internal version number.
	 */
	public final static AcVersion VERSION_ACAD_R14;

	/**
	 * The AutoCAD release "2000/2000i/2002" internal version numbers.
	 */
	@SuppressWarnings ("JavaDoc")
	public final static AcVersion VERSION_ACAD_2000, VERSION_ACAD_2000i, VERSION_ACAD_2002;

	/**
	 * The AutoCAD release "2004/2005/2006" internal version numbers.
	 */
	@SuppressWarnings ("JavaDoc")
	public final static AcVersion VERSION_ACAD_2004, VERSION_ACAD_2005, VERSION_ACAD_2006;

	/**
	 * The AutoCAD release "2007/2008/2009" internal version numbers.
	 */
	@SuppressWarnings ("JavaDoc")
	public final static AcVersion VERSION_ACAD_2007, VERSION_ACAD_2008, VERSION_ACAD_2009;

	/**
	 * The AutoCAD release "2010/2011/2012" internal version numbers.
	 */
	@SuppressWarnings ("JavaDoc")
	public final static AcVersion VERSION_ACAD_2010, VERSION_ACAD_2011, VERSION_ACAD_2012;

	/**
	 * The AutoCAD release "2013/2014/2015/2016/2017" internal version numbers.
	 */
	@SuppressWarnings ("JavaDoc")
	public final static AcVersion VERSION_ACAD_2013, VERSION_ACAD_2014, VERSION_ACAD_2015, VERSION_ACAD_2016, VERSION_ACAD_2017;

	/**
	 * The AutoCAD release "2018/2019" internal version numbers.
	 */
	@SuppressWarnings ("JavaDoc")
	public final static AcVersion VERSION_ACAD_2018, VERSION_ACAD_2019;

	/**
	 * The start version for unicode escape sequences (such as <code>\U+nnnn</code>).
	 */
	public static final AcVersion UNICODE_ESCAPE_START_VERSION;

	/**
	 * The start version for UTF-8 support.
	 */
	@SuppressWarnings ("JavaDoc")
	public static final AcVersion UTF_8_VERSION;

	/**
	 * The "magic" number for R12 version.
	 */
	public static final int MAGICAL_R12_VERSION_NUMBER = 1009;

	/**
	 * The numerical representation of AutoCAD versions (DWG header, DXF $ACADVER and others).
	 */
	private static final AcVersion[] VERSIONS;

	static {
		// The prehistoric version is not in VERSIONS, so neither getVersion method ever returns
		// it.
		VERSION_PREHISTORIC = new AcVersion("Prehistoric", 0);
		// The minor number acts as two decimal places, so this is version number 1.50 and toString
		// "AC1.50".
		VERSION_ACAD_R5 = new AcVersion("R5", 1, 50);
		VERSION_ACAD_R6 = new AcVersion("R6", 2, 10);
		VERSION_ACAD_R7 = new AcVersion("R7", 1002);
		VERSION_ACAD_R8 = new AcVersion("R8", 1003);
		VERSION_ACAD_R9 = new AcVersion("R9", 1004);
		VERSION_ACAD_R10 = new AcVersion("R10", 1006);
		// Alias constants below share one instance, so == and equals agree for them.
		VERSION_ACAD_R11 = new AcVersion("R11/R12", MAGICAL_R12_VERSION_NUMBER);
		VERSION_ACAD_R12 = VERSION_ACAD_R11;
		VERSION_ACAD_R13 = new AcVersion("R13", 1012);
		VERSION_ACAD_R14_BETA = new AcVersion("R14beta", 1013);
		VERSION_ACAD_R14 = new AcVersion("R14", 1014);
		VERSION_ACAD_2000 = new AcVersion("2000/2000i/2002", 1015);
		VERSION_ACAD_2000i = VERSION_ACAD_2000;
		VERSION_ACAD_2002 = VERSION_ACAD_2000;
		VERSION_ACAD_2004 = new AcVersion("2004/2005/2006", 1018);
		VERSION_ACAD_2005 = VERSION_ACAD_2004;
		VERSION_ACAD_2006 = VERSION_ACAD_2004;
		VERSION_ACAD_2007 = new AcVersion("2007/2008/2009", 1021);
		VERSION_ACAD_2008 = VERSION_ACAD_2007;
		VERSION_ACAD_2009 = VERSION_ACAD_2007;
		VERSION_ACAD_2010 = new AcVersion("2010/2011/2012", 1024);
		VERSION_ACAD_2011 = VERSION_ACAD_2010;
		VERSION_ACAD_2012 = VERSION_ACAD_2010;
		VERSION_ACAD_2013 = new AcVersion("2013/2014/2015/2016/2017", 1027);
		VERSION_ACAD_2014 = VERSION_ACAD_2013;
		VERSION_ACAD_2015 = VERSION_ACAD_2013;
		VERSION_ACAD_2016 = VERSION_ACAD_2013;
		VERSION_ACAD_2017 = VERSION_ACAD_2013;
		VERSION_ACAD_2018 = new AcVersion("2018/2019", 1032);
		VERSION_ACAD_2019 = VERSION_ACAD_2018;
		UNICODE_ESCAPE_START_VERSION = VERSION_ACAD_2000;
		UTF_8_VERSION = VERSION_ACAD_2007;
		// Must stay sorted in ascending order: getVersion(String) returns the first entry that is
		// at least the parsed value, and getMostRecentSupportedVersion takes the last entry.
		// Aliases appear several times.
		VERSIONS = new AcVersion[]{
				VERSION_ACAD_R5, VERSION_ACAD_R6, VERSION_ACAD_R7, VERSION_ACAD_R8, VERSION_ACAD_R9, VERSION_ACAD_R10,
				VERSION_ACAD_R11, VERSION_ACAD_R12, VERSION_ACAD_R13, VERSION_ACAD_R14_BETA, VERSION_ACAD_R14,
				VERSION_ACAD_2000, VERSION_ACAD_2000i, VERSION_ACAD_2002, VERSION_ACAD_2004, VERSION_ACAD_2005,
				VERSION_ACAD_2006, VERSION_ACAD_2007, VERSION_ACAD_2008, VERSION_ACAD_2009, VERSION_ACAD_2010,
				VERSION_ACAD_2011, VERSION_ACAD_2012, VERSION_ACAD_2013, VERSION_ACAD_2014, VERSION_ACAD_2015,
				VERSION_ACAD_2016, VERSION_ACAD_2017, VERSION_ACAD_2018, VERSION_ACAD_2019
		};
	}

// --- object part ----------------------------------------------------------

	/**
	 * The major version number. This value is used for the comparison between different versions of AutoCAD.
	 */
	private final int majorVersionNumber;

	/**
	 * The minor version number. This value is used for the comparison between different versions of AutoCAD.
	 */
	private final int minorVersionNumber;

	/**
	 * The AutoCAD release name.
	 */
	@NotNull
	private final String autocadRelease;

	/**
	 * Flag if this version is newer as the most recent system's supported version.
	 */
	private final boolean tooNew;

	/**
	 * Create new AcVersion object.
	 *
	 * @param autocadRelease     the AutoCAD release name.
	 * @param majorVersionNumber the major version number.
	 */
	private AcVersion(@NotNull final String autocadRelease, final int majorVersionNumber) {
		this(autocadRelease, majorVersionNumber, 0);
	}

	/**
	 * Create new AcVersion object.
	 *
	 * @param autocadRelease     the AutoCAD release name.
	 * @param majorVersionNumber the major version number.
	 * @param minorVersionNumber the minor version number.
	 */
	private AcVersion(@NotNull final String autocadRelease, final int majorVersionNumber, final int minorVersionNumber) {
		this(false, autocadRelease, majorVersionNumber, minorVersionNumber);
	}

	/**
	 * Create new AcVersion object.
	 *
	 * @param tooNew             flag for more recent AutoCAD release not known to this system's AcVersion.
	 * @param autocadRelease     the AutoCAD release name.
	 * @param majorVersionNumber the major version number.
	 * @param minorVersionNumber the minor version number.
	 */
	private AcVersion(final boolean tooNew, @NotNull final String autocadRelease, final int majorVersionNumber, final int minorVersionNumber) {
		super();
		this.tooNew = tooNew;
		this.autocadRelease = autocadRelease;
		this.majorVersionNumber = majorVersionNumber;
		this.minorVersionNumber = minorVersionNumber;
	}

	/**
	 * Get string representation.
	 *
	 * @return the string representation based on version numbers.
	 */
	@Override
	public String toString() {
		// A minor number of zero is omitted, e.g. "AC1024", while R6 gives "AC2.10".
		if (minorVersionNumber != 0) {
			return "AC" + majorVersionNumber + "." + minorVersionNumber;
		} else {
			return "AC" + majorVersionNumber;
		}
	}

	/**
	 * Compare versions.
	 *
	 * @param obj the other AcVersion object.
	 * @return true for same versions, false else.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcVersion)) {
			return false;
		}
		final AcVersion other = (AcVersion) obj;
		// Only the numbers count; the release name and tooNew are ignored.
		return majorVersionNumber == other.majorVersionNumber
				&& minorVersionNumber == other.minorVersionNumber;
	}

	/**
	 * Calculate hash code based on the value for "major version number" and "minor version number".
	 *
	 * @return the hash code.
	 */
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal versions hash equally.
		return 29 * majorVersionNumber + minorVersionNumber;
	}

	/**
	 * Compare two AcVersion objects.
	 *
	 * @param other the other AcVersion object.
	 * @return a negative value for this object being older, 0 for same versions and a positive value for other being older.
	 */
	@Override
	public int compareTo(@NotNull final AcVersion other) {
		if (this == other) {
			return 0;
		}
		if (majorVersionNumber == other.majorVersionNumber) {
			// Plain subtraction is safe here because version numbers are small: at most four
			// digits from parsing.
			return minorVersionNumber - other.minorVersionNumber;
		} else {
			return majorVersionNumber - other.majorVersionNumber;
		}
	}

	/**
	 * Get information if the current object is equal or newer than a given one.
	 *
	 * @param compareAgainst the other AcVersion object.
	 * @return true if the current object is equal or newer as the other one.
	 */
	public boolean isSameOrNewer(@NotNull final AcVersion compareAgainst) {
		return ((majorVersionNumber > compareAgainst.majorVersionNumber)
				|| ((majorVersionNumber == compareAgainst.majorVersionNumber) && (minorVersionNumber >= compareAgainst.minorVersionNumber)));
	}

	/**
	 * Get information if the current object is newer than a given one.
	 *
	 * @param compareAgainst the other AcVersion object.
	 * @return true if the current object is newer as the other one.
	 */
	public boolean isNewer(@NotNull final AcVersion compareAgainst) {
		return ((majorVersionNumber > compareAgainst.majorVersionNumber)
				|| ((majorVersionNumber == compareAgainst.majorVersionNumber) && (minorVersionNumber > compareAgainst.minorVersionNumber)));
	}

	/**
	 * Check, if this version is in a given interval.
	 *
	 * @param minVersion lower bound (included).
	 * @param maxVersion upper bound (included).
	 * @return true if this version is sameOrNewer than minimum version and not newer than maximum version.
	 */
	public boolean isInInterval(@NotNull final AcVersion minVersion, @NotNull final AcVersion maxVersion) {
		return isSameOrNewer(minVersion) && !isNewer(maxVersion);
	}

	/**
	 * Get the version as double value, e.g. 1024.0 for AC1024.
	 *
	 * @return the version.
	 */
	public double getVersionNumber() {
		return majorVersionNumber + (minorVersionNumber / 100.0);
	}

	/**
	 * Check, if this version is R13 or newer.
	 *
	 * @return true for R13 or newer, false else.
	 */
	public boolean isR13orNewer() {
		// True for every number above 1009, so R14beta counts as R13 or newer, and R5 and R6
		// (major 1 and 2) do not.
		return majorVersionNumber > MAGICAL_R12_VERSION_NUMBER;
	}

	/**
	 * Get the autocad release name, e.g. "2007/2008/2009".
	 *
	 * @return the AutoCAD release name.
	 */
	@NotNull
	public String getAutocadRelease() {
		return autocadRelease;
	}

	/**
	 * Check, if this version is known to this system's AcVersion as "too new".
	 *
	 * @return true, if this version is unknown here, false else.
	 */
	public boolean isTooNew() {
		return tooNew;
	}

	/**
	 * Get the AcVersion for a given string.
	 *
	 * @param versionString the version string, such as <code>AC1024</code>.
	 * @return the version object.
	 */
	@SuppressWarnings ("UnusedCatchParameter")
	@Nullable
	public static AcVersion getVersion(@Nullable final String versionString) {
		// Only the form "AC" plus exactly four characters is accepted; null, other lengths or
		// other prefixes give null.
		if ((versionString != null) && (versionString.length() == 6) && versionString.startsWith("AC")) {

			try {
				// The four characters are parsed as a double, so "AC2.10" gives 2.1 and maps to
				// R6.
				final double versionAsDouble = Double.parseDouble(versionString.substring(2));

				for (final AcVersion version : VERSIONS) {
					// Rounds up to the next known version, e.g. "AC1010" gives R13 (1012), because
					// no entry lies between 1009 and 1012.
					if (versionAsDouble <= version.getVersionNumber()) {
						return version;
					}
				}

				String release;
				// Past the last known entry, a new "too new" object is built from the integer part
				// only, with minor 0.
				final int majorVersionPart = (int) versionAsDouble;
				if (majorVersionPart < 1100) {
					// E.g. "AC1033" is named "AutoCAD 2019?" (1033 - 1014 = 19); from 1100 on the
					// name is just "?".
					release = "AutoCAD 20" + (majorVersionPart - 1014) + "?";
				} else {
					release = "?";
				}

				return new AcVersion(true, release, (int) versionAsDouble, 0);
			} catch (NumberFormatException e) {
				// not a valid version number
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get all supported versions for this release of the library.
	 *
	 * @return the collection of supported versions.
	 */
	@NotNull
	public static Collection<AcVersion> getSupportedVersions() {
		// The alias entries repeat, so this collection holds the same instance several times.
		return Collections.unmodifiableCollection(Types.asList(VERSIONS));
	}

	/**
	 * Get the most recent AcVersion supported by this release of the library.
	 *
	 * @return the most recent AcVersion supported by this release of the library.
	 */
	@NotNull
	public static AcVersion getMostRecentSupportedVersion() {
		return VERSIONS[VERSIONS.length - 1];
	}

    // Needs an exact match on the major number only, so 2 gives R6, and unknown numbers give null
    // instead of a too-new object.
    @Nullable
    public static AcVersion getVersion(int versionNumber) {
		for (final AcVersion version : VERSIONS) {
			if (version.majorVersionNumber == versionNumber) {
				return version;
			}
		}
        return null;
    }
}
