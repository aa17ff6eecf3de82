/*
 * Sets the contract every ACIS entity object follows: it fills itself from an AcisReader through
 * readDataFrom and writes itself to an AcisWriter through writeDataTo. It also carries shared
 * constants, all implicitly public static final: NULL_INDEX of -1 for an absent reference, a
 * reusable empty point array, the keyword separator taken from AcisReader, and the version
 * thresholds. Each threshold is built by AcisTool.PORTMANTEAU as 100 * major + minor. It is meant
 * to be compared with the file format version to decide which data a record holds.
 */
package de.torrino.acis;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * An ACIS entity object
 */
public interface AcisObject {

    /**
     * An empty array of IPoint3D objects
     */
    @NotNull IPoint3D[] EMPTY_POINT_ARRAY = new IPoint3D[0];


    /**
     * Indicates that no object is referenced
     */
    int NULL_INDEX = -1;

    /**
     * The character that separates the parts of a keyword
     */
    char KEYWORD_SEPARATOR = AcisReader.KEYWORD_SEPARATOR;

    ////////////////////
    //
    // ACIS version numbers
    //
    ////////////////////

    int PARAM_VERSION = AcisTool.PORTMANTEAU(1, 1);
    /**
     * Thresholds are plain ints, so PORTMANTEAU(1, 1) is 101 and PORTMANTEAU(1, 3) is 103. A minor
     * part must stay below 100, since PORTMANTEAU(1, 100) would equal PORTMANTEAU(2, 0) = 200 and
     * MAJOR/MINOR could not split it again.
     */
    int LUMP_VERSION = AcisTool.PORTMANTEAU(1, 1);
    int CURVE_VERSION = AcisTool.PORTMANTEAU(1, 3);
    int SURFACE_VERSION = AcisTool.PORTMANTEAU(1, 3);
    int INTCURVE_VERSION = AcisTool.PORTMANTEAU(1, 3);
    int SPLINE_VERSION = AcisTool.PORTMANTEAU(1, 3);
    /**
     * AcisTool picks the reader and writer classes with this value: a version below 103 gets the
     * basic SAT classes, and 103 up to below AT_VERSION gets the dollar classes.
     */
    int DOLLAR_VERSION = AcisTool.PORTMANTEAU(1, 3);

    int SHARABLE_VERSION = AcisTool.PORTMANTEAU(1, 4);

    int BLEND_VERSION = AcisTool.PORTMANTEAU(1, 5);
    int PARCUR_VERSION = AcisTool.PORTMANTEAU(1, 5);
    int PCURVE_VERSION = AcisTool.PORTMANTEAU(1, 5);
    int TWOSIDE_VERSION = AcisTool.PORTMANTEAU(1, 5);
    int LOGIO_VERSION = AcisTool.PORTMANTEAU(1, 5);
    int SORTCOED_VERSION = AcisTool.PORTMANTEAU(1, 5);

    int INFINT_VERSION = AcisTool.PORTMANTEAU(1, 6);
    int BNDCUR_VERSION = AcisTool.PORTMANTEAU(1, 6);
    int BNDSUR_VERSION = AcisTool.PORTMANTEAU(1, 6);

    /**
     * The list is not sorted by value. This one is 105 yet sits among the 106 entries, and
     * CONSISTENT_VERSION (107) follows ADV_BL_VERSION (108), so only the numbers matter, never the
     * order of declaration.
     */
    int MULTSAV_VERSION = AcisTool.PORTMANTEAU(1, 5);
    int FILEINTERFACE_VERSION = AcisTool.PORTMANTEAU(1, 6);

    int WIREBOOL_VERSION = AcisTool.PORTMANTEAU(1, 7);
    int THREEDEYE_REF_VERSION = AcisTool.PORTMANTEAU(1, 7);
    int HISTORY_VERSION = AcisTool.PORTMANTEAU(1, 7);
    int SAFERANGE_VERSION = AcisTool.PORTMANTEAU(1, 7);
    int ANG_XCUR_VERSION = AcisTool.PORTMANTEAU(1, 7);
    int ADV_BL_VERSION = AcisTool.PORTMANTEAU(1, 8);
    int CONSISTENT_VERSION = AcisTool.PORTMANTEAU(1, 7);

    int FILEINFO_VERSION = AcisTool.PORTMANTEAU(2, 0);
    int MESH_VERSION = AcisTool.PORTMANTEAU(2, 0);

    int EXT_CU_SF_VERSION = AcisTool.PORTMANTEAU(2, 1);
    int COEDGE_SENSE_VERSION = AcisTool.PORTMANTEAU(2, 2);
    int ARCWISE_SKIN_VERSION = AcisTool.PORTMANTEAU(2, 2);
    int ADV_VAR_BLEND_TWO_RADII_VERSION = AcisTool.PORTMANTEAU(2, 2);
    int LAW_VERSION = AcisTool.PORTMANTEAU(2, 2);
    int OFFSET_REV_VERSION = AcisTool.PORTMANTEAU(2, 2);

    int DISCONTINUITY_VERSION = AcisTool.PORTMANTEAU(3, 0);
    int TAPER_EXISTENCE_VERSION = AcisTool.PORTMANTEAU(2, 1);

    int TAPER_VERSION = AcisTool.PORTMANTEAU(3, 0);
    int NET_SPL_VERSION = AcisTool.PORTMANTEAU(3, 0);

    int LAW_SPL_VERSION = AcisTool.PORTMANTEAU(4, 0);
    int CONE_SCALING_VERSION = AcisTool.PORTMANTEAU(4, 0);
    int LOFT_LAW_VERSION = AcisTool.PORTMANTEAU(4, 0);
    int REF_MIN_UV_GRID_VERSION = AcisTool.PORTMANTEAU(4, 0);
    int VBLEND_AUTO_VERSION = AcisTool.PORTMANTEAU(4, 0);
    int BL_ENV_SF_VERSION = AcisTool.PORTMANTEAU(4, 0);

    int ELLIPSE_OFFSET_VERSION = AcisTool.PORTMANTEAU(5, 0);
    int TOL_MODELING_VERSION = AcisTool.PORTMANTEAU(5, 0);
    int APPROX_SUMMARY_VERSION = AcisTool.PORTMANTEAU(5, 0);
    int TAPER_SCALING_VERSION = AcisTool.PORTMANTEAU(5, 0);
    int LAZY_B_SPLINE_VERSION = AcisTool.PORTMANTEAU(5, 0);
    int DM_MULTI_SURF_VERSION = AcisTool.PORTMANTEAU(5, 0);
    int DM_MULTI_SURF_COLOR_VERSION = AcisTool.PORTMANTEAU(6, 0);
    int RECAL_SKIN_ERROR_VERSION = AcisTool.PORTMANTEAU(5, 2);
    int TAPER_U_RULED_VERSION = AcisTool.PORTMANTEAU(6, 0);
    int DM_60_VERSION = AcisTool.PORTMANTEAU(6, 0);
    int LOFT_PCURVE_VERSION = AcisTool.PORTMANTEAU(6, 0);
    int EELIST_OWNER_VERSION = AcisTool.PORTMANTEAU(6, 0);

    int ANNO_HOOKED_VERSION = AcisTool.PORTMANTEAU(7, 0);
    int PATTERN_VERSION = AcisTool.PORTMANTEAU(7, 0);
    int ENTITY_TAGS_VERSION = AcisTool.PORTMANTEAU(7, 0);
    /**
     * AT_VERSION is 700; from this version on, AcisTool creates the at-style SAT reader and
     * writer.
     */
    int AT_VERSION = AcisTool.PORTMANTEAU(7, 0);
    int NET_LAW_VERSION = AcisTool.PORTMANTEAU(7, 0);
    int STRINGLESS_HISTORY_VERSION = AcisTool.PORTMANTEAU(7, 0);
    int GA_COPY_ACITON_VERSION = AcisTool.PORTMANTEAU(7, 0);

    /**
     * Major parts jump from 7 to 208 here, so this is 20800 and VERSION_21200 is 21200, both above
     * every earlier threshold.
     */
    int EXTRA_ENTITY_DATA_VERSION = AcisTool.PORTMANTEAU(208, 0);
    int VERSION_21200 = AcisTool.PORTMANTEAU(212, 0);
    /**
     * An alias with the same value, so changing VERSION_21200 moves this threshold too.
     * SUB_SURFACE_EXTRA_FLAG_VERSION likewise follows INTCURVE_EXTRA_VERSION (21500).
     */
    int VERTEX_EXTRA_INT_VERSION = VERSION_21200;

    int INTCURVE_EXTRA_VERSION = AcisTool.PORTMANTEAU(215, 0);
    int SUB_SURFACE_EXTRA_FLAG_VERSION = INTCURVE_EXTRA_VERSION;

    int COEDGE_EXTRA_INT_VERSION = AcisTool.PORTMANTEAU(218, 0);
    /**
     * 21800, equal to COEDGE_EXTRA_INT_VERSION and the largest value declared here; a new higher
     * threshold would stay above this default.
     */
    int DEFAULT_VERSION = AcisTool.PORTMANTEAU(218, 0); // Default is the highest version we have


    /////////////////////////
    //
    // ACIS object datastore methods
    //
    /////////////////////////

    /**
     * Reads the data of an ACIS object from the reader
     * @param reader the reader to use
     * @throws AcisException in case of an I/O error
     */
    void readDataFrom(@NotNull AcisReader reader) throws AcisException;

    /**
     * Writes the data of an ACIS object to the writer
     * @param writer the writer to use
     * @throws AcisException in case of an I/O error
     */
    void writeDataTo(@NotNull AcisWriter writer) throws AcisException;
}
