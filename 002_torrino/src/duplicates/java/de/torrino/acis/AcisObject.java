/*
 * Defines the contract every ACIS element meets: it fills itself from an AcisReader through
 * readDataFrom and writes itself back through writeDataTo, throwing AcisException on failure. It
 * also holds constants that implementations share, such as the empty point array, the index used
 * for null references and the separator that replaces '$'. Most of the file is format version
 * thresholds, each built with AcisTool.PORTMANTEAU from a major and a minor number. Code elsewhere
 * compares a file's version against them with >=; AcisHeader, for example, reads product, date and
 * resolutions only when the version is at least FILEINFO_VERSION.
 */
package de.torrino.acis;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * Base interface for all elements of an ACIS file
 *
 */
public interface AcisObject
{
   /** An empty array of points. Useful for an empty tessellation */
   @NotNull
   IPoint3D[] EMPTY_POINT_ARRAY = new IPoint3D[0];

   /** Index value for <code>null</code> pointers */
   int NULL_INDEX = -1;

   /** Replacement character for '$' in keywords and identifiers */
   char KEYWORD_SEPARATOR = '-';

   // Version numbers for entities and data types
   int PARAM_VERSION = AcisTool.PORTMANTEAU(1, 1);
   /**
    * As interface fields, these are implicitly public, static and final, and they are computed by
    * AcisTool.PORTMANTEAU when the interface is initialized.
    */
   int LUMP_VERSION = AcisTool.PORTMANTEAU(1, 1);
   int CURVE_VERSION = AcisTool.PORTMANTEAU(1, 3);
   int SURFACE_VERSION = AcisTool.PORTMANTEAU(1, 3);
   int INTCURVE_VERSION = AcisTool.PORTMANTEAU(1, 3);
   int SPLINE_VERSION = AcisTool.PORTMANTEAU(1, 3);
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
    * Declaration order is not version order: MULTSAV_VERSION uses (1, 5) after several (1, 6)
    * entries, and CONSISTENT_VERSION, TAPER_EXISTENCE_VERSION and RECAL_SKIN_ERROR_VERSION are
    * also lower than the entries before them. Don't infer a threshold from its position in the
    * list.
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
   /**
    * Several constants share the same arguments, for example all the (7, 0) entries, so a check
    * against any of them gives the same result.
    */
   int DM_MULTI_SURF_VERSION = AcisTool.PORTMANTEAU(5, 0);         /* draft modeling multi-surface imprint */
   int DM_MULTI_SURF_COLOR_VERSION = AcisTool.PORTMANTEAU(6, 0);
   int RECAL_SKIN_ERROR_VERSION = AcisTool.PORTMANTEAU(5, 2);
   int TAPER_U_RULED_VERSION = AcisTool.PORTMANTEAU(6, 0);
   int DM_60_VERSION = AcisTool.PORTMANTEAU(6, 0);
   int LOFT_PCURVE_VERSION = AcisTool.PORTMANTEAU(6, 0);
   int EELIST_OWNER_VERSION = AcisTool.PORTMANTEAU(6, 0);
   int ANNO_HOOKED_VERSION = AcisTool.PORTMANTEAU(7, 0);        /* Annotation hooked attributes */
   int PATTERN_VERSION = AcisTool.PORTMANTEAU(7, 0);
   int ENTITY_TAGS_VERSION = AcisTool.PORTMANTEAU(7, 0);
   int AT_VERSION = AcisTool.PORTMANTEAU(7, 0);
   int NET_LAW_VERSION = AcisTool.PORTMANTEAU(7, 0);
   int STRINGLESS_HISTORY_VERSION = AcisTool.PORTMANTEAU(7, 0); /* New format of history */
   int GA_COPY_ACITON_VERSION = AcisTool.PORTMANTEAU(7, 0);

   /**
    * From here on the major numbers are far larger than those above, from 208 up to 218.
    */
   int EXTRA_ENTITY_DATA_VERSION = AcisTool.PORTMANTEAU(208, 0);
   int VERSION_21200 = AcisTool.PORTMANTEAU(212, 0);
   /**
    * An alias of VERSION_21200, so changing VERSION_21200 moves this threshold too.
    */
   int VERTEX_EXTRA_INT_VERSION = VERSION_21200;
   int INTCURVE_EXTRA_VERSION = AcisTool.PORTMANTEAU(215, 0);
   /**
    * An alias of INTCURVE_EXTRA_VERSION, so both thresholds always move together.
    */
   int SUB_SURFACE_EXTRA_FLAG_VERSION = INTCURVE_EXTRA_VERSION;
   int COEDGE_EXTRA_INT_VERSION = AcisTool.PORTMANTEAU(218, 0);
   /**
    * This repeats the arguments (218, 0) rather than referring to COEDGE_EXTRA_INT_VERSION, so
    * adding a higher constant does not change it.
    */
   int DEFAULT_VERSION = AcisTool.PORTMANTEAU(218, 0); // Default is the highest version we have

   /**
    * Reads this object from the given reader
    * @param reader the reader object to read from
    * @throws AcisException as appropriate
    */
   void readDataFrom(@NotNull AcisReader reader) throws AcisException;

   /**
    * Writes this object to the given writer
    * @param writer the writer object
    * @throws AcisException as appropriate
    */
   void writeDataTo(@NotNull AcisWriter writer) throws AcisException;
}
