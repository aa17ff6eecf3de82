package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;

import java.util.Collection;
import java.util.Objects;

/**
 * An enumeration for AutoCAD versions.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class AcVersion implements Comparable<AcVersion>
{
  /** This version number assigned to AutoCAD R12. */
  public static final int MAGICAL_R12_VERSION_NUMBER = 1009;

  // The DWG_VERSION_* codes are ordinals that rise with the file format, so getNewerFromDwgVersion
  // can compare them with >=.
  public static final short DWG_VERSION_MC0_0 = 0;
  public static final short DWG_VERSION_AC1_2 = 1;
  public static final short DWG_VERSION_AC1_40 = 2;
  public static final short DWG_VERSION_AC1_50 = 3;
  public static final short DWG_VERSION_AC2_10 = 4;
  public static final short DWG_VERSION_AC2_20 = 5;
  public static final short DWG_VERSION_AC2_21 = 6;
  public static final short DWG_VERSION_AC2_22 = 7;
  public static final short DWG_VERSION_1001 = 8;
  public static final short DWG_VERSION_1002 = 9; // r7
  public static final short DWG_VERSION_1003 = 10; // r8
  public static final short DWG_VERSION_1004 = 11; // r9
  public static final short DWG_VERSION_1005 = 12;
  public static final short DWG_VERSION_1006 = 13; // r10
  public static final short DWG_VERSION_1007 = 14;
  public static final short DWG_VERSION_1008 = 15;
  public static final short DWG_VERSION_1009 = 16; // R11/R12
  public static final short DWG_VERSION_1010 = 17;
  public static final short DWG_VERSION_1011 = 18;
  public static final short DWG_VERSION_1012 = 19; // r13
  public static final short DWG_VERSION_1013 = 20; // r14
  public static final short DWG_VERSION_1014 = 21; // r14
  public static final short DWG_VERSION_1500 = 22;
  public static final short DWG_VERSION_1015 = 23; // 2000
  public static final short DWG_VERSION_1800A = 24;
  public static final short DWG_VERSION_1018 = 25; // 2004
  public static final short DWG_VERSION_2100A = 26;
  public static final short DWG_VERSION_1021 = 27; // 2007
  public static final short DWG_VERSION_2400A = 28;
  public static final short DWG_VERSION_1024 = 29; // 2010
  public static final short DWG_VERSION_2700A = 30;
  public static final short DWG_VERSION_1027 = 31; // 2013
  public static final short DWG_VERSION_3200A = 32;
  public static final short DWG_VERSION_1032 = 33; // 2018

  // Kept just below DWG_VERSION_FUTURE so the two stay distinct. getNewerFromDwgVersion skips a
  // version carrying this code even though it would pass the >= test.
  public static final short DWG_VERSION_UNKNOWN = Short.MAX_VALUE - 1; // Something != Short.MAX_VALUE, but still "weird large"
  public static final short DWG_VERSION_FUTURE = Short.MAX_VALUE;

  // Not listed in VERSIONS, so none of the lookups below can return it.
  public static final AcVersion VERSION_PREHISTORIC = new AcVersion("Prehistoric", 0, DWG_VERSION_MC0_0);
  public static final AcVersion VERSION_ACAD_R5 = new AcVersion("R5", 1, 50, DWG_VERSION_AC1_50);
  public static final AcVersion VERSION_ACAD_R6 = new AcVersion("R6", 2, 10, DWG_VERSION_AC2_10);
  public static final AcVersion VERSION_ACAD_R7 = new AcVersion("R7", 1002, DWG_VERSION_1002);
  public static final AcVersion VERSION_ACAD_R8 = new AcVersion("R8", 1003, DWG_VERSION_1003);
  public static final AcVersion VERSION_ACAD_R9 = new AcVersion("R9", 1004, DWG_VERSION_1004);
  public static final AcVersion VERSION_ACAD_R10 = new AcVersion("R10", 1006, DWG_VERSION_1006);

  // R11 and R12 share major number 1009 and so share this one instance.
  public static final AcVersion VERSION_ACAD_R11 = new AcVersion("R11/R12", MAGICAL_R12_VERSION_NUMBER, DWG_VERSION_1009);
  // An alias, not a copy, so VERSION_ACAD_R11 == VERSION_ACAD_R12 holds by reference.
  public static final AcVersion VERSION_ACAD_R12 = VERSION_ACAD_R11; // Yes, that really is correct.
  public static final AcVersion VERSION_ACAD_R13 = new AcVersion("R13", 1012, DWG_VERSION_1012);
  public static final AcVersion VERSION_ACAD_R14_BETA = new AcVersion("R14beta", 1013, DWG_VERSION_1013);
  public static final AcVersion VERSION_ACAD_R14 = new AcVersion("R14", 1014, DWG_VERSION_1014);
  // Same major number as VERSION_ACAD_R14, but minor 6 orders it after R14. toString gives
  // "AC1014.6" and getVersionNumber gives 1014.06.
  public static final AcVersion VERSION_ACAD_R14_MAINT_6 = new AcVersion("R14", 1014, 6, DWG_VERSION_1500);

  public static final AcVersion VERSION_ACAD_2000 = new AcVersion("2000/2000i/2002", 1015, DWG_VERSION_1015);
  public static final AcVersion VERSION_ACAD_2000i = VERSION_ACAD_2000;
  public static final AcVersion VERSION_ACAD_2002 = VERSION_ACAD_2000;
  public static final AcVersion VERSION_ACAD_2004 = new AcVersion("2004/2005/2006", 1018, DWG_VERSION_1018);
  public static final AcVersion VERSION_ACAD_2005 = VERSION_ACAD_2004;
  public static final AcVersion VERSION_ACAD_2006 = VERSION_ACAD_2004;
  public static final AcVersion VERSION_ACAD_2007 = new AcVersion("2007/2008/2009", 1021, DWG_VERSION_1021);
  public static final AcVersion VERSION_ACAD_2008 = VERSION_ACAD_2007;
  public static final AcVersion VERSION_ACAD_2009 = VERSION_ACAD_2007;
  public static final AcVersion VERSION_ACAD_2010 = new AcVersion("2010/2011/2012", 1024, DWG_VERSION_1024);
  public static final AcVersion VERSION_ACAD_2011 = VERSION_ACAD_2010;
  public static final AcVersion VERSION_ACAD_2012 = VERSION_ACAD_2010;
  public static final AcVersion VERSION_ACAD_2013 = new AcVersion("2013/2014/2015/2016/2017", 1027, DWG_VERSION_1027);
  public static final AcVersion VERSION_ACAD_2014 = VERSION_ACAD_2013;
  public static final AcVersion VERSION_ACAD_2015 = VERSION_ACAD_2013;
  public static final AcVersion VERSION_ACAD_2016 = VERSION_ACAD_2013;
  public static final AcVersion VERSION_ACAD_2017 = VERSION_ACAD_2013;
  public static final AcVersion VERSION_ACAD_2018 = new AcVersion("2018-2024", 1032, DWG_VERSION_1032);
  public static final AcVersion VERSION_ACAD_2019 = VERSION_ACAD_2018;
  public static final AcVersion VERSION_ACAD_2020 = VERSION_ACAD_2018;
  public static final AcVersion VERSION_ACAD_2021 = VERSION_ACAD_2018;
  public static final AcVersion VERSION_ACAD_2022 = VERSION_ACAD_2018;
  public static final AcVersion VERSION_ACAD_2023 = VERSION_ACAD_2018;
  public static final AcVersion VERSION_ACAD_2024 = VERSION_ACAD_2018;
  public static final AcVersion VERSION_ACAD_2025 = VERSION_ACAD_2018;


//--- (internal) Members: ------------------------------------------------------

  private final int majorVersionNumber;
  private final int minorVersionNumber;
  @NotNull
  private final String autocadRelease;
  private final short dwgVersion;
  private final boolean tooNew;

  // An alias of VERSION_ACAD_2000, so it compares equal to 2000i and 2002 as well.
  public static final AcVersion UNICODE_ESCAPE_START_VERSION = VERSION_ACAD_2000;
  public static final AcVersion UTF_8_VERSION = VERSION_ACAD_2007;

 // Must stay sorted by ascending version number. getVersion(String) returns the first entry whose
 // number is at least the parsed one. getMostRecentSupportedVersion reads the last entry. Repeated
 // aliases are the same instance, so for lookups the first occurrence always wins.
 public static final Indexable<AcVersion> VERSIONS = Indexable.viewArray(new AcVersion[]{
  VERSION_ACAD_R5,
  VERSION_ACAD_R6,
  VERSION_ACAD_R7,
  VERSION_ACAD_R8,
  VERSION_ACAD_R9,
  VERSION_ACAD_R10,
  VERSION_ACAD_R11,   //  == VERSION_ACAD_R12,
  VERSION_ACAD_R12,   // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_R13,
  VERSION_ACAD_R14_BETA,
  VERSION_ACAD_R14,
  VERSION_ACAD_2000,  //  == VERSION_ACAD_2000i == VERSION_ACAD_2002,
  VERSION_ACAD_2000i, // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2002,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2004,  //  == VERSION_ACAD_2005 == VERSION_ACAD_2006,
  VERSION_ACAD_2005,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2006,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2007,  //  == VERSION_ACAD_2008 == VERSION_ACAD_2009,
  VERSION_ACAD_2008,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2009,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2010,  //  == VERSION_ACAD_2011 == VERSION_ACAD_2012,
  VERSION_ACAD_2011,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2012,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2013,  //  == VERSION_ACAD_2014 == ... == VERSION_ACAD_2017,
  VERSION_ACAD_2014,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2015,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2016,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2017,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2018,  //  == VERSION_ACAD_2019 == ... == VERSION_ACAD_2025,
  VERSION_ACAD_2019,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2020,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2021,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2022,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2023,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2024,  // doppelt, gibt's bei AutoCAD nicht wirklich
  VERSION_ACAD_2025  // doppelt, gibt's bei AutoCAD nicht wirklich
});

//--- Constructor: --------------------------------------------------------------

  private AcVersion(@NotNull String autocadRelease, int majorVersionNumber, short dwgVersion)
  {
    // A missing minor number defaults to 0, which toString omits.
    this(autocadRelease, majorVersionNumber, 0, dwgVersion);
  }

  private AcVersion(@NotNull String autocadRelease, int majorVersionNumber, int minorVersionNumber, short dwgVersion)
  {
    // Every version built through the public-facing constants is marked as not too new.
    this(false, autocadRelease, majorVersionNumber, minorVersionNumber, dwgVersion);
  }

  // tooNew is only passed as true by the fallback in getVersion(String).
  private AcVersion(boolean tooNew, @NotNull String autocadRelease, final int majorVersionNumber, final int minorVersionNumber, short dwgVersion)
  {
    this.tooNew = tooNew;
    this.autocadRelease = autocadRelease;
    this.majorVersionNumber = majorVersionNumber;
    this.minorVersionNumber = minorVersionNumber;
    this.dwgVersion = dwgVersion;
  }

  /**
   * Returns the name of this version.
   * @return the name of this version
   */
  @Override
  public String toString()
  {
    // The release name and DWG code play no part here. For example, VERSION_ACAD_2000 prints
    // "AC1015".
    if (minorVersionNumber != 0) {
      return "AC" + majorVersionNumber + "." + minorVersionNumber;
    }
    else {
      return "AC" + majorVersionNumber;
    }
  }

  /**
   * Returns true if this version object is equals to the other object.
   * @param o another object
   * @return true if the other object is equals to this version object
   */
  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (!(o instanceof AcVersion)) return false;
    final AcVersion version = (AcVersion) o;
    // Identity rests on major and minor only, matching hashCode and compareTo. Release name, DWG
    // code and tooNew are ignored, so a tooNew version with the same numbers equals a listed one.
    return majorVersionNumber == version.majorVersionNumber && minorVersionNumber == version.minorVersionNumber;
  }

  /**
   * Returns the hash code value for this version object.
   * @return the hash code value for this version object
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(majorVersionNumber, minorVersionNumber);
  }

  /**
   * Compares this version to <code>other</code>
   * like {@link Comparable#compareTo} specifies.
   * @param other other version instance
   * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
   */
  @Override
  public int compareTo(@NotNull final AcVersion other)
  {
    // Version numbers are small, so the subtractions below cannot overflow.
    if (this == other) return 0;

    if (this.majorVersionNumber == other.majorVersionNumber)
      return this.minorVersionNumber - other.minorVersionNumber;

    return this.majorVersionNumber - other.majorVersionNumber;
  }

  /**
   * Returns <code>true</code> if this version is
   * the same as or newer than <code>min</code>
   * @param min minimal version
   * @return <code>true</code> if this version is
   *  the same as or newer than <code>min</code>
   */
  public boolean isSameOrNewer(@NotNull final AcVersion min)
  {
    // Same ordering as compareTo, with the major number first and the minor number as the
    // tie-breaker.
    return ((this.majorVersionNumber > min.majorVersionNumber)
            || ((this.majorVersionNumber == min.majorVersionNumber)
                && (this.minorVersionNumber >= min.minorVersionNumber)));
  }

  /**
   * Returns <code>true</code> if this version is newer than <code>min</code>
   * @param min minimal version
   * @return <code>true</code> if this version is newer than <code>min</code>
   */
  public boolean isNewer(@NotNull final AcVersion min)
  {
    return ((this.majorVersionNumber > min.majorVersionNumber)
            || ((this.majorVersionNumber == min.majorVersionNumber)
                && (this.minorVersionNumber > min.minorVersionNumber)));
  }

  /**
   * Returns <code>true</code> if this version is same or newer than <code>min</code>
   * and the same version or older than <code>max</code>.
   * @param min minimal version
   * @param max maximum version
   * @return <code>true</code> if this version is same or newer than <code>min</code>
   *  and the same version or older than <code>max</code>
   */
  public boolean isInInterval(@NotNull final AcVersion min, @NotNull final AcVersion max)
  {
    // Both bounds are inclusive, so isInInterval(v, v) is true for v itself.
    return this.isSameOrNewer(min) && !this.isNewer(max);
  }

  /**
   * Returns the version number.
   * @return the version number
   */
  public double getVersionNumber()
  {
    // Example: 1014 and 6 give 1014.06. This keeps the order of compareTo only while the minor
    // number stays below 100.
    return majorVersionNumber + minorVersionNumber / 100.0;
  }

  /**
   * Returns the major version number of an AutoCAD DWG version.
   * @return the major version number of an AutoCAD DWG version
   */
  public int getMajorVersionNumber()
  {
    return majorVersionNumber;
  }

  /**
   * Returns the minor version number of an AutoCAD DWG version.
   * @return the minor version number of an AutoCAD DWG version
   */
  public int getMinorVersionNumber()
  {
    return minorVersionNumber;
  }

  /**
   * Returns true if this version is R13 or newer.
   * @return true if this version is R13 or newer
   */
  public boolean isR13orNewer()
  {
    // R11/R12 own 1009 itself, so only strictly larger majors count. For example, R13 at 1012
    // does, and R11 does not.
    return this.majorVersionNumber > MAGICAL_R12_VERSION_NUMBER;
  }

  /**
   * Returns the name of the AutoCAD release.
   * @return the name of the AutoCAD release
   */
  @NotNull
  public String getAutocadRelease()
  {
    return autocadRelease;
  }

  /**
   * Returns true if this version number has been returned from an DWG
   * file from a version which is newer than this implementation.
   * @return true if this version number has been returned from an DWG
   * file from a version which is newer than this implementation
   */
  public boolean isTooNew()
  {
    return tooNew;
  }

  /**
   * Returns a version with given string.
   * @param sVersion version string
   * @return version or null
   */
  @Nullable
  public static AcVersion getVersion(@Nullable String sVersion)
  {
    // Only strings of exactly six characters are accepted, such as "AC1015". Anything else,
    // including null, gives null.
    if ((sVersion == null) || (sVersion.length() != 6))
      return null;
    if (!sVersion.startsWith("AC"))
      return null;
    try {
      // For example, "AC1015" parses to 1015.0 and "AC1.50" to 1.5.
      double versionNumber = Double.parseDouble(sVersion.substring(2));
      // Rounds up to the next known version. For example, "AC1001" is below R7's 1002, so it
      // yields VERSION_ACAD_R7, and "AC1.40" yields VERSION_ACAD_R5.
      for (AcVersion version : VERSIONS) {
        if (versionNumber <= version.getVersionNumber()) {
          return version;
        }
      }
      String res;
      // Reached only when the number exceeds every listed version. Example: "AC1040" gives 1040 -
      // 1014 = 26, so the release reads "AutoCAD 2026?". From 1100 up the release name is just
      // "?".
      int major = (int) versionNumber;
      if (major < 1100)
        res = "AutoCAD 20" + (major-1014) + "?";
      else
        res = "?";
      // Any fraction is dropped from the major number, the minor number is 0, and the DWG code is
      // DWG_VERSION_FUTURE. Such a version is never added to VERSIONS.
      return new AcVersion(true, res, (int) versionNumber, 0, DWG_VERSION_FUTURE);
    }
    catch (NumberFormatException ignored) {
      return null;
    }
  }

  /**
   * Returns an unmodifiable view of the supported AutoCAD versions.
   * @return a collection of all supported AutoCAD versions.
   */
  @NotNull
  public static Collection<AcVersion> getSupportedVersions()
  {
    return VERSIONS.asCollection();
  }

  /**
   * Returns the most recent (newest) supported AutoCAD version.
   * @return the most recent (newest) supported AutoCAD version.
   */
  @NotNull
  public static AcVersion getMostRecentSupportedVersion()
  {
    return VERSIONS.gyt(-1);
  }

  @Nullable
  public static AcVersion getVersion(int majorVersionNumber)
  {
    // Matches the major number exactly, with no rounding. For 1014 the first match in VERSIONS is
    // VERSION_ACAD_R14. A major number not in the list gives null.
    for (final AcVersion version : VERSIONS) {
      if (version.majorVersionNumber == majorVersionNumber) {
        return version;
      }
    }
    return null;
  }

  public short getDwgVersion()
  {
    return dwgVersion;
  }

  /**
   * Gets the AcVersion for dwgVersion (false positives possible).
   * for example, 23 for AcVersion.VERSION_ACAD_2000. Returns null,
   * if none had been found.
   *
   * @param dwgVersionNumber The dwgVersion
   * @return the AcVersion
   */
  @Nullable
  public static AcVersion getFromDwgVersion(int dwgVersionNumber)
  {
    // Returns the first entry in list order. Aliases share one instance, so a code maps to at most
    // one distinct version here.
    return VERSIONS.firstMatch(v -> v.dwgVersion == dwgVersionNumber);
  }

//--- newer: --------------------------------------------------------------------

  /**
   * Gets the first known AcVersion with a dwgVersion >= the given dwgVersion.
   *
   * @param dwgVersionNumber The dwgVersion number
   * @return The first matching AcVersion (false positives possible), or <code>null</code>
   */
  @Nullable
  public static AcVersion getNewerFromDwgVersion(int dwgVersionNumber)
  {
    // Relies on both the ascending order of VERSIONS and the rising DWG codes, so the first hit is
    // the oldest match. A code beyond every listed entry gives null.
    return VERSIONS.firstMatch(v -> v.dwgVersion>=dwgVersionNumber && v.dwgVersion!=DWG_VERSION_UNKNOWN);
  }

}
