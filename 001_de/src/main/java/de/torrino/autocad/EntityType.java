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
public final class EntityType implements Comparable<EntityType> {
	/***********************************************************************************************
	 ** Releases **********************************************************************************
	 **********************************************************************************************/

	private static final List<EntityType> releases = new ArrayList<>();

	public static final EntityType R2_0 = new EntityType("R2.0", "AC1.50", 0);
	public static final EntityType R2_5 = new EntityType("R2.5", "AC1002", 1002);
	public static final EntityType R2_6 = new EntityType("R2.6", "AC1003", 1003);
	public static final EntityType R9 = new EntityType("R9", "AC1004", 1004);
	public static final EntityType R10 = new EntityType("R10", "AC1006", 1006);
	/** R11 and R12 share the file code AC1009; a file with that code is read as R12. */
	public static final EntityType R11 = new EntityType("R11", "AC1009", 1009);
	public static final EntityType R12 = new EntityType("R12", "AC1009", 1009);
	public static final EntityType R13 = new EntityType("R13", "AC1012", 1012);
	/** The late R13 format (R14 beta). */
	public static final EntityType R13b = new EntityType("R13b", "AC1013", 1013);
	public static final EntityType R14 = new EntityType("R14", "AC1014", 1014);
	public static final EntityType R2000 = new EntityType("2000", "AC1015", 1015);
	public static final EntityType R2004 = new EntityType("2004", "AC1018", 1018);
	public static final EntityType R2007 = new EntityType("2007", "AC1021", 1021);
	public static final EntityType R2010 = new EntityType("2010", "AC1024", 1024);
	public static final EntityType R2013 = new EntityType("2013", "AC1027", 1027);
	public static final EntityType R2018 = new EntityType("2018", "AC1032", 1032);

	/***********************************************************************************************
	 ** Steps of the dimension style table (DIMALT came with 2.6, DIMTOFL with R10, ...) **********
	 **********************************************************************************************/

	public static final EntityType V5 = R2_6;
	public static final EntityType V7 = R10;
	public static final EntityType V8 = R11;
	public static final EntityType V10 = R13;
	public static final EntityType V13 = R2000;
	public static final EntityType V19 = R2007;
	public static final EntityType V22 = R2010;

	/***********************************************************************************************
	 ** Defaults **********************************************************************************
	 **********************************************************************************************/

	/** The oldest version, the lower bound of every property. */
	public static final EntityType BASE = R2_0;
	/** Version of a new drawing, and of a drawing without a header. */
	public static final EntityType DEFAULT = R12;
	/** Version of a new drawing created with the newer format. */
	public static final EntityType LATEST = R14;
	/** Version of drawings built from fonts. */
	public static final EntityType STANDARD = R2000;

	/***********************************************************************************************
	 ** First release with a feature **************************************************************
	 **********************************************************************************************/

	public static final EntityType HANDLING_ADDED = R10;
	public static final EntityType MAX_VIEWPORTS_ADDED = R12;
	public static final EntityType HANDLING_ENABLED = R13;
	public static final EntityType ANY = R13;
	public static final EntityType ELLIPSE = R13;
	public static final EntityType INDEX = R13;
	public static final EntityType ENTITY_ACCESS = R13;
	public static final EntityType LEGACY_EXTRUSION = R13;
	public static final EntityType SKIP_MTEXT_REPAIR = R13;
	public static final EntityType SUPPORTS_WIDTH = R13;
	public static final EntityType HAS_PROXY_SIZE = R13;
	public static final EntityType BLOCK_RECORD = R13;
	public static final EntityType HOOK_LINE = R14;
	public static final EntityType SEDONIA = R14;
	public static final EntityType OWNER = R14;
	public static final EntityType MAINTENANCE_VERSION_ADDED = R2000;
	public static final EntityType MTEXT = R2000;
	/** Texts use the \U+ escapes from here on (library UNICODE_ESCAPE_START_VERSION). */
	public static final EntityType ENHANCED_TEXT = R2000;
	public static final EntityType HAS_LINE_WEIGHT = R2000;
	public static final EntityType HANDLE_ARROW_BLOCKS = R2000;
	public static final EntityType LEADER_BLOCK = R2000;
	public static final EntityType EXTENDED_UCS_VERSION = R2000;
	public static final EntityType WITH_LAYOUT_TABS = R2000;
	public static final EntityType DIMSTYLE_TABLE = R2000;
	public static final EntityType VIEWPORT_DATA = R2000;
	public static final EntityType PLOT_SETTINGS = R2000;
	public static final EntityType EXTRA_HANDLE_VERSION = R2000;
	public static final EntityType CASE_SENSITIVE = R2000;
	public static final EntityType MODERN = R2000;
	public static final EntityType CLIP_FRAME_ADDED = R2004;
	public static final EntityType MIN_GRADIENT_VERSION = R2004;
	public static final EntityType WITH_TRUE_COLOR = R2004;
	public static final EntityType DBCOLOR_VERSION = R2004;
	public static final EntityType TABLE_SUPPORT = R2004;
	public static final EntityType ShadePlot = R2004;
	public static final EntityType SHADE_PLOT = R2004;
	public static final EntityType BACKGROUND_FILL = R2004;
	public static final EntityType RECHECK_FIELD_VALUE = R2004;
	public static final EntityType Field = R2004;
	public static final EntityType MAINTENANCE_VERSION_50 = R2007;
	public static final EntityType VERSION_2007 = R2007;
	/** Texts are plain UTF-8 from here on (library UTF_8_VERSION). */
	public static final EntityType PLAIN_TEXT = R2007;
	public static final EntityType HAS_MATERIAL = R2007;
	public static final EntityType MATERIAL_ENTITY = R2007;
	public static final EntityType WITH_MATERIALS = R2007;
	public static final EntityType MATERIALS = R2007;
	public static final EntityType FIRST_WITH_LOCK_POSITION = R2007;
	public static final EntityType BLOCK_RECORD_EXTENSION = R2007;
	public static final EntityType TEXT_FLAGS = R2007;
	public static final EntityType TABLE_CONTENT_VERSION = R2007;
	public static final EntityType REFERENCE_HEIGHT = R2007;
	public static final EntityType RAW_TEXT_VALUE = R2007;
	public static final EntityType VERSION_WITH_BRIGHTNESS = R2007;
	public static final EntityType Legacy = R2007;
	public static final EntityType CLIP_FRAME_AS_SHORT = R2010;
	public static final EntityType HAS_EXTRA_HANDLES = R2010;
	public static final EntityType NEWER_VERSION = R2010;
	public static final EntityType EXTENDED_RECORDS = R2010;
	public static final EntityType APP_FLAGS = R2010;
	public static final EntityType VERTICAL_ATTACHMENT = R2010;
	public static final EntityType FIRST_WITH_ATTRIB_VERSION = R2010;
	public static final EntityType TABLE_VERSION_FIELD = R2010;
	public static final EntityType WITH_LARGE_PROXY_SIZE = R2010;
	public static final EntityType LEADER_ALIGNMENT = R2010;
	public static final EntityType OVERRIDE_SUPPORT = R2010;
	public static final EntityType GEOGRAPHIC = R2010;
	public static final EntityType MIDDLE = R2010;
	public static final EntityType MAINTENANCE_VERSION_106 = R2013;
	public static final EntityType ACDS_DATA = R2013;
	public static final EntityType ACDS_FORMAT = R2013;
	public static final EntityType HIGHEST = R2013;
	public static final EntityType KNOT_PARAMETER = R2013;
	public static final EntityType LEGACY_LAYOUT = R2013;
	public static final EntityType HIDDEN_OBJECT = R2013;
	public static final EntityType REQUIRED_REFERENCES = R2013;
	public static final EntityType TEXT_FRAME = R2013;
	public static final EntityType MIN_UUID_VERSION = R2013;
	public static final EntityType FIRST_WITH_EMBEDDED_MTEXT = R2018;
	public static final EntityType EMBEDDED_OBJECT_VERSION = R2018;
	public static final EntityType D = R2018;

	/***********************************************************************************************
	 ** Members ***********************************************************************************
	 **********************************************************************************************/

	private final String releaseName;
	private final String code;
	private final int number;
	/** Position in the release order; future versions come after all releases. */
	private final int order;
	private final boolean future;

	private EntityType(String releaseName, String code, int number) {
		this.releaseName = releaseName;
		this.code = code;
		this.number = number;
		this.order = releases.size();
		this.future = false;
		releases.add(this);
	}

	private EntityType(int number) {
		this.releaseName = "AutoCAD " + (number < 1100 ? "20" + (number - 1014) + "?" : "?");
		this.code = "AC" + number;
		this.number = number;
		this.order = releases.size() + number;
		this.future = true;
	}

	/**
	 * The known releases, oldest first.
	 */
	public static List<EntityType> all() {
		return Collections.unmodifiableList(releases);
	}

	/**
	 * The version of a DWG file with the given version number (1015 for "AC1015"). A number newer
	 * than all known releases gives a future version, an unknown older one {@code null}.
	 */
	public static EntityType fromCode(int number) {
		EntityType result = null;
		for (EntityType release : releases) {
			if (release.number == number)
				result = release;
		}
		if (result == null && number > R2018.number)
			result = new EntityType(number);
		return result;
	}

	/**
	 * The version named by a $ACADVER value such as "AC1015". An unknown code rounds up to the
	 * next release; a code newer than all releases gives a future version; anything that is not
	 * a version code gives {@code null}.
	 */
	public static EntityType fromAcadVer(String acadVer) {
		if (acadVer == null || acadVer.length() != 6 || !acadVer.startsWith("AC"))
			return null;
		final double value;
		try {
			value = Double.parseDouble(acadVer.substring(2));
		} catch (NumberFormatException ex) {
			return null;
		}
		EntityType result = null;
		for (EntityType release : releases) {
			// AC1.50 is the only code with a fraction; it stands before AC1002.
			double releaseValue = release.number == 0 ? 1.5 : release.number;
			if (value <= releaseValue && (result == null || releaseValue == result.getValue()))
				result = release;
		}
		return result != null ? result : new EntityType((int) value);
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
	public boolean isAtLeast(EntityType other) {
		return order >= other.order;
	}

	/**
	 * Whether this version lies in the range from {@code first} to {@code last}, both included.
	 */
	public boolean isBetween(EntityType first, EntityType last) {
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
	public int compareTo(EntityType other) {
		return Integer.compare(order, other.order);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EntityType && ((EntityType) o).order == order;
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
		return code;
	}
}
