package de.torrino.autocad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The file format version of a drawing (DXF or DWG), from AutoCAD 2.0 up to the newest known
 * release. Versions are ordered by release; a file from a release newer than the known ones is
 * kept as a future version that orders after all of them.
 * <p>
 * Besides the releases, this class names the first release that has a given feature, so that
 * readers and writers can test {@code version.isAtLeast(FEATURE)}.
 */
public final class DrawingVersion implements Comparable<DrawingVersion> {
	/***********************************************************************************************
	 ** Releases **********************************************************************************
	 **********************************************************************************************/

	private static final List<DrawingVersion> releases = new ArrayList<>();

	/**
	 * Declaration order is release order. Each constructor takes its order from the list size, so
	 * R2_0 gets 0 and R2018 gets 15. The list must stay declared above these constants, or it is
	 * still null when they are built.
	 */
	public static final DrawingVersion R2_0 = new DrawingVersion("R2.0", "AC1.50", 0);
	public static final DrawingVersion R2_5 = new DrawingVersion("R2.5", "AC1002", 1002);
	public static final DrawingVersion R2_6 = new DrawingVersion("R2.6", "AC1003", 1003);
	public static final DrawingVersion R9 = new DrawingVersion("R9", "AC1004", 1004);
	public static final DrawingVersion R10 = new DrawingVersion("R10", "AC1006", 1006);
	/** R11 and R12 share the file code AC1009; a file with that code is read as R12. */
	public static final DrawingVersion R11 = new DrawingVersion("R11", "AC1009", 1009);
	/**
	 * Declared after R11 so that both lookups by code 1009 settle on R12.
	 */
	public static final DrawingVersion R12 = new DrawingVersion("R12", "AC1009", 1009);
	public static final DrawingVersion R13 = new DrawingVersion("R13", "AC1012", 1012);
	/** The late R13 format (R14 beta). */
	public static final DrawingVersion R13b = new DrawingVersion("R13b", "AC1013", 1013);
	public static final DrawingVersion R14 = new DrawingVersion("R14", "AC1014", 1014);
	public static final DrawingVersion R2000 = new DrawingVersion("2000", "AC1015", 1015);
	public static final DrawingVersion R2004 = new DrawingVersion("2004", "AC1018", 1018);
	public static final DrawingVersion R2007 = new DrawingVersion("2007", "AC1021", 1021);
	public static final DrawingVersion R2010 = new DrawingVersion("2010", "AC1024", 1024);
	public static final DrawingVersion R2013 = new DrawingVersion("2013", "AC1027", 1027);
	public static final DrawingVersion R2018 = new DrawingVersion("2018", "AC1032", 1032);

	/***********************************************************************************************
	 ** Steps of the dimension style table (DIMALT came with 2.6, DIMTOFL with R10, ...) **********
	 **********************************************************************************************/

	public static final DrawingVersion V5 = R2_6;
	/**
	 * These aliases reuse existing instances and add nothing to the release list.
	 */
	public static final DrawingVersion V7 = R10;
	public static final DrawingVersion V8 = R11;
	public static final DrawingVersion V10 = R13;
	public static final DrawingVersion V13 = R2000;
	public static final DrawingVersion V19 = R2007;
	public static final DrawingVersion V22 = R2010;

	/***********************************************************************************************
	 ** Defaults **********************************************************************************
	 **********************************************************************************************/

	/** The oldest version, the lower bound of every property. */
	public static final DrawingVersion BASE = R2_0;
	/** Version of a new drawing, and of a drawing without a header. */
	public static final DrawingVersion DEFAULT = R12;
	/** Version of a new drawing created with the newer format. */
	public static final DrawingVersion LATEST = R14;
	/** Version of drawings built from fonts. */
	public static final DrawingVersion STANDARD = R2000;

	/***********************************************************************************************
	 ** First release with a feature **************************************************************
	 **********************************************************************************************/

	public static final DrawingVersion HANDLING_ADDED = R10;
	public static final DrawingVersion MAX_VIEWPORTS_ADDED = R12;
	public static final DrawingVersion HANDLING_ENABLED = R13;
	public static final DrawingVersion ANY = R13;
	public static final DrawingVersion ELLIPSE = R13;
	public static final DrawingVersion INDEX = R13;
	public static final DrawingVersion ENTITY_ACCESS = R13;
	public static final DrawingVersion LEGACY_EXTRUSION = R13;
	public static final DrawingVersion SKIP_MTEXT_REPAIR = R13;
	public static final DrawingVersion SUPPORTS_WIDTH = R13;
	public static final DrawingVersion HAS_PROXY_SIZE = R13;
	public static final DrawingVersion BLOCK_RECORD = R13;
	public static final DrawingVersion HOOK_LINE = R14;
	public static final DrawingVersion SEDONIA = R14;
	public static final DrawingVersion OWNER = R14;
	public static final DrawingVersion MAINTENANCE_VERSION_ADDED = R2000;
	public static final DrawingVersion MTEXT = R2000;
	/** Texts use the \U+ escapes from here on (library UNICODE_ESCAPE_START_VERSION). */
	public static final DrawingVersion ENHANCED_TEXT = R2000;
	public static final DrawingVersion HAS_LINE_WEIGHT = R2000;
	public static final DrawingVersion HANDLE_ARROW_BLOCKS = R2000;
	public static final DrawingVersion LEADER_BLOCK = R2000;
	public static final DrawingVersion EXTENDED_UCS_VERSION = R2000;
	public static final DrawingVersion WITH_LAYOUT_TABS = R2000;
	public static final DrawingVersion DIMSTYLE_TABLE = R2000;
	public static final DrawingVersion VIEWPORT_DATA = R2000;
	public static final DrawingVersion PLOT_SETTINGS = R2000;
	public static final DrawingVersion EXTRA_HANDLE_VERSION = R2000;
	public static final DrawingVersion CASE_SENSITIVE = R2000;
	public static final DrawingVersion MODERN = R2000;
	public static final DrawingVersion CLIP_FRAME_ADDED = R2004;
	public static final DrawingVersion MIN_GRADIENT_VERSION = R2004;
	public static final DrawingVersion WITH_TRUE_COLOR = R2004;
	public static final DrawingVersion DBCOLOR_VERSION = R2004;
	public static final DrawingVersion TABLE_SUPPORT = R2004;
	public static final DrawingVersion ShadePlot = R2004;
	public static final DrawingVersion SHADE_PLOT = R2004;
	public static final DrawingVersion BACKGROUND_FILL = R2004;
	public static final DrawingVersion RECHECK_FIELD_VALUE = R2004;
	public static final DrawingVersion Field = R2004;
	public static final DrawingVersion MAINTENANCE_VERSION_50 = R2007;
	public static final DrawingVersion VERSION_2007 = R2007;
	/** Texts are plain UTF-8 from here on (library UTF_8_VERSION). */
	public static final DrawingVersion PLAIN_TEXT = R2007;
	public static final DrawingVersion HAS_MATERIAL = R2007;
	public static final DrawingVersion MATERIAL_ENTITY = R2007;
	public static final DrawingVersion WITH_MATERIALS = R2007;
	public static final DrawingVersion MATERIALS = R2007;
	public static final DrawingVersion FIRST_WITH_LOCK_POSITION = R2007;
	public static final DrawingVersion BLOCK_RECORD_EXTENSION = R2007;
	public static final DrawingVersion TEXT_FLAGS = R2007;
	public static final DrawingVersion TABLE_CONTENT_VERSION = R2007;
	public static final DrawingVersion REFERENCE_HEIGHT = R2007;
	public static final DrawingVersion RAW_TEXT_VALUE = R2007;
	public static final DrawingVersion VERSION_WITH_BRIGHTNESS = R2007;
	public static final DrawingVersion Legacy = R2007;
	public static final DrawingVersion CLIP_FRAME_AS_SHORT = R2010;
	public static final DrawingVersion HAS_EXTRA_HANDLES = R2010;
	public static final DrawingVersion NEWER_VERSION = R2010;
	public static final DrawingVersion EXTENDED_RECORDS = R2010;
	public static final DrawingVersion APP_FLAGS = R2010;
	public static final DrawingVersion VERTICAL_ATTACHMENT = R2010;
	public static final DrawingVersion FIRST_WITH_ATTRIB_VERSION = R2010;
	public static final DrawingVersion TABLE_VERSION_FIELD = R2010;
	public static final DrawingVersion WITH_LARGE_PROXY_SIZE = R2010;
	public static final DrawingVersion LEADER_ALIGNMENT = R2010;
	public static final DrawingVersion OVERRIDE_SUPPORT = R2010;
	public static final DrawingVersion GEOGRAPHIC = R2010;
	public static final DrawingVersion MIDDLE = R2010;
	public static final DrawingVersion MAINTENANCE_VERSION_106 = R2013;
	public static final DrawingVersion ACDS_DATA = R2013;
	public static final DrawingVersion ACDS_FORMAT = R2013;
	public static final DrawingVersion HIGHEST = R2013;
	public static final DrawingVersion KNOT_PARAMETER = R2013;
	public static final DrawingVersion LEGACY_LAYOUT = R2013;
	public static final DrawingVersion HIDDEN_OBJECT = R2013;
	public static final DrawingVersion REQUIRED_REFERENCES = R2013;
	public static final DrawingVersion TEXT_FRAME = R2013;
	public static final DrawingVersion MIN_UUID_VERSION = R2013;
	public static final DrawingVersion FIRST_WITH_EMBEDDED_MTEXT = R2018;
	public static final DrawingVersion EMBEDDED_OBJECT_VERSION = R2018;
	public static final DrawingVersion D = R2018;

	/***********************************************************************************************
	 ** Members ***********************************************************************************
	 **********************************************************************************************/

	private final String releaseName;
	private final String code;
	private final int number;
	/** Position in the release order; future versions come after all releases. */
	private final int order;
	private final boolean future;

	private DrawingVersion(String releaseName, String code, int number) {
		this.releaseName = releaseName;
		this.code = code;
		this.number = number;
		// Taken before the add, so order equals the index in releases.
		this.order = releases.size();
		this.future = false;
		releases.add(this);
	}

	private DrawingVersion(int number) {
		// Guesses a year from the number, e.g. 1035 gives "AutoCAD 2021?". From 1100 on the name
		// is just "AutoCAD ?".
		this.releaseName = "AutoCAD " + (number < 1100 ? "20" + (number - 1014) + "?" : "?");
		this.code = "AC" + number;
		this.number = number;
		// Future versions sort after all 16 releases, e.g. 1035 gets order 1051. They are not
		// added to the list, so all() lists the known releases only.
		this.order = releases.size() + number;
		this.future = true;
	}

	/**
	 * The known releases, oldest first.
	 */
	public static List<DrawingVersion> all() {
		// A read-only view, so callers cannot add or reorder releases.
		return Collections.unmodifiableList(releases);
	}

	/**
	 * The version of a DWG file with the given version number (1015 for "AC1015"). A number newer
	 * than all known releases gives a future version, an unknown older one {@code null}.
	 */
	public static DrawingVersion fromCode(int number) {
		DrawingVersion result = null;
		for (DrawingVersion release : releases) {
			// There is no break, so of R11 and R12, which share 1009, the later R12 wins.
			if (release.number == number)
				result = release;
		}
		// Only numbers above 1032 become future versions, and older unknown ones give null. Each
		// call builds a new instance, equal to others of the same number.
		if (result == null && number > R2018.number)
			result = new DrawingVersion(number);
		return result;
	}

	/**
	 * The version named by a $ACADVER value such as "AC1015". An unknown code rounds up to the
	 * next release; a code newer than all releases gives a future version; anything that is not
	 * a version code gives {@code null}.
	 */
	public static DrawingVersion fromAcadVer(String acadVer) {
		// "AC1.50" also has six characters, so it passes this check.
		if (acadVer == null || acadVer.length() != 6 || !acadVer.startsWith("AC"))
			return null;
		final double value;
		try {
			// A tail that is not a number gives null.
			value = Double.parseDouble(acadVer.substring(2));
		} catch (NumberFormatException ex) {
			return null;
		}
		DrawingVersion result = null;
		for (DrawingVersion release : releases) {
			// AC1.50 is the only code with a fraction; it stands before AC1002.
			double releaseValue = release.number == 0 ? 1.5 : release.number;
			// Picks the first release whose value is not below the code, keeping later releases of
			// equal value. So "AC1011" gives R13, "AC1001" gives R2_5, and "AC1009" gives R12.
			if (value <= releaseValue && (result == null || releaseValue == result.getValue()))
				result = release;
		}
		// Reached for codes above 1032, e.g. "AC1040" gives a future version 1040.
		return result != null ? result : new DrawingVersion((int) value);
	}

	private double getValue() {
		return number == 0 ? 1.5 : number;
	}

	public String getReleaseName() {
		return releaseName;
	}

	/**
	 * Whether this version is the given one or a newer one.
	 */
	public boolean isAtLeast(DrawingVersion other) {
		// Compares release order, not numbers. So a future version passes every test against a
		// known release, and R12 counts as newer than R11.
		return order >= other.order;
	}

	/**
	 * Whether this version lies in the range from {@code first} to {@code last}, both included.
	 */
	public boolean isBetween(DrawingVersion first, DrawingVersion last) {
		// Both ends are included. If first comes after last, nothing matches.
		return order >= first.order && order <= last.order;
	}

	/**
	 * Whether this is a version from R13 on (the format with handles, classes and objects).
	 */
	public boolean isR13OrLater() {
		return isAtLeast(R13);
	}

	/**
	 * Whether this version comes from a release newer than all known ones.
	 */
	public boolean isFuture() {
		return future;
	}

	/*
	 * The callers ask "is this version the given one or newer" and "is this the R13 format or
	 * newer" under several names; they all answer with isAtLeast and isR13OrLater.
	 */

	@Override
	public int compareTo(DrawingVersion other) {
		// Uses the same order as equals, so sorting and equality agree.
		return Integer.compare(order, other.order);
	}

	@Override
	public boolean equals(Object o) {
		// Equality goes by order, so R11 and R12 differ though they share a code. Future versions
		// with the same number are equal.
		return o instanceof DrawingVersion && ((DrawingVersion) o).order == order;
	}

	@Override
	public int hashCode() {
		return order;
	}

	/**
	 * The version code as written in $ACADVER, e.g. "AC1015".
	 */
	@Override
	public String toString() {
		// R11 and R12 both print "AC1009".
		return code;
	}
}
