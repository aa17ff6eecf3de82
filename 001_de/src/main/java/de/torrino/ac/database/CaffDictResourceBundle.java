/*
 * Supplies English description texts for drawing object types and file sections as a list resource
 * bundle. The texts are keyed by the type or section name followed by "@DICT", and two static
 * helpers work around them. getDescription appends that suffix to a name and asks I18n for the
 * text, falling back to a formatted "no description" message when the key is missing. Description
 * texts may contain {NAME} or {NAME|label} markers that name other keys. linkReferences turns each
 * marker into an HTML anchor pointing at "#NAME", so the two can be chained to get a linked
 * description. The bundle holds no per-instance state; its contents are one static table.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;
import unnamed.Converter;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;

/**
 * Extended list resource bundle containing special descriptions for ACAD fields.
 */
public class CaffDictResourceBundle extends ListResourceBundle {
    /**
     * A single converter instance, created once when the class is loaded and shared by all users
     * as public static state. Being final, the reference cannot be replaced, while its behaviour
     * lives in LinkReferenceConverter.
     */
    public static final Converter<String,String> descriptions = new LinkReferenceConverter();


    private static String[][] entries = {
            { "<unknown>@DICT", "The type of this object is not known." },
            { "AcFileObject.NO_DESCRIPTION", "For the object %0 there is no description available."},

            // Name: 3DFACE
            { "3DFACE@DICT", "A 3DFACE is an entity consisting of 0 to 4 edges."},
            // Name: 3DSOLID
            { "3DSOLID@DICT", "A 3DSOLID is a complex 3dimensional form currently not rendered by the viewer."},
            // Name: ACAD_PROXY_OBJECT
            { "ACAD_PROXY_OBJECT@DICT", "An ACAD_PROXY_OBJECT is a placeholder for future objects not yet available in the current format version." },
            // Name: ACAD_TABLE
            { "ACAD_TABLE@DICT", "An ACAD_TABLE is a table of texts." },
            // Name: ACDBDICTIONARYWDFLT
            { "ACDBDICTIONARYWDFLT@DICT", "An ACDBDICTIONARYWDFLT is a {DICTIONARY} which also defines a fallback for unknown keys." },
            // Name: ACDBPLACEHOLDER
            { "ACDBPLACEHOLDER@DICT", "An ACDBPLACEHOLDER is a placeholder for future objects not yet available in the current format version." },
            // Name: ACDSRECORD
            { "ACDSRECORD@DICT", "An ACDSRECORD is a record in a special table inside the file containing various data." },
            // Name: ACDSSCHEMA
            { "ACDSSCHEMA@DICT", "An ACDSSCHEMA describes the schema of a row of a database inside the file which contain various data." },
            // Name: ACIDBLOCKREFERENCE
            { "ACIDBLOCKREFERENCE@DICT", "An ACIDBLOCKREFERENCE is a special kind of {INSERT}ion of a {BLOCK} of entities." },
            // Name: APPID
            { "APPID@DICT", "An APPID contains the ID of an application which might insert extended entity data into the file." },
            // Name: ARC
            { "ARC@DICT", "An ARC is an entity which is rendered as a circular arc." },
            // Name: ATTDEF
            { "ATTDEF@DICT", "An ATTDEF defines a textual attribute of a {BLOCK}. When the {BLOCK} is {INSERT}ed, the ATTDEF can be replaced by an {ATTRIB} with another text." },
            // Name: ATTRIB
            { "ATTRIB@DICT", "An ATTRIB defines the text for an {ATTDEF} used in a special {INSERT}ion of a {BLOCK}." },
            // Name: BLOCK
            { "BLOCK@DICT", "A BLOCK is a collection of entities which can be {INSERT}ed several times into the model using different transformations." },
            // Name: BLOCK_RECORD
            { "BLOCK_RECORD@DICT", "A BLOCK_RECORD contains additional data related to a {BLOCK}." },
            // Name: BODY
            { "BODY@DICT", "A BODY is a complex 3dimensional form currently not rendered by the viewer." },
            // Name: CIRCLE
            { "CIRCLE@DICT", "A CIRCLE is an entity which is rendered as a circle." },
            // Name: CLASS
            { "CLASS@DICT", "A CLASS is used in the {CLASSES} section for internal purposes and describes the file storage of special object types." },
            // Name: DBCOLOR
            { "DBCOLOR@DICT", "A DBCOLOR defines a entry in a color database." },
            // Name: DICTIONARY
            { "DICTIONARY@DICT", "A DICTIONARY is a collections of text keys which refer to other objects in the file." },
            // Name: DICTIONARYVAR
            { "DICTIONARYVAR@DICT", "A DICTIONARYVAR contains simple values in text form." },
            // Name: DIMASSOC
            { "DIMASSOC@DICT", "A DIMASSOC is a special {DICTIONARYVAR} which contains data associated with associative {DIMENSION}s." },
            // Name: DIMENSION
            { "DIMENSION@DICT", "A DIMENSION entity defines dimensions for adding measurements to the model." },
            // Name: DIMSTYLE
            { "DIMSTYLE@DICT", "A DIMSTYLE is an entry in the {TABLES} section which defines how {DIMENSION}s are generated." },
            // Name: ELLIPSE
            { "ELLIPSE@DICT", "An ELLIPSE is an entity which is rendered as an elliptical arc." },
            // Name: ENDBLK
            { "ENDBLK@DICT", "An ENDBLK is used internally to define the end of entities belonging to a {BLOCK}." },
            // Name: FIELD
            { "FIELD@DICT", "A FIELD contains data used for other objects." },
            // Name: FIELDLIST
            { "FIELDLIST@DICT", "A FIELDLIST defines a collection of {FIELD}s." },
            // Name: GROUP
            { "GROUP@DICT", "A GROUP defines a named grouping of entities." },
            // Name: HATCH
            { "HATCH@DICT", "A HATCH is an entity which is rendered as a pattern or solid fill of an invisible boundary." },
            // Name: IDBUFFER
            { "IDBUFFER@DICT", "A IDBUFFER defines a group of other objects in the file." },
            // Name: IMAGE
            { "IMAGE@DICT", "An IMAGE is an entity which inserts an external bitmap picture into the model." },
            // Name: IMAGEDEF
            { "IMAGEDEF@DICT", "An IMAGEDEF describes the image inserted by an {IMAGE} entity." },
            // Name: IMAGEDEF_REACTOR
            { "IMAGEDEF_REACTOR@DICT", "An IMAGEDEFREACTOR is used for internal purposes and related to {IMAGE} and {IMAGEDEF}." },
            // Name: INSERT
            { "INSERT@DICT", "An INSERT entities inserts a {BLOCK} into the model with a defined transformation." },
            // Name: LAYER
            { "LAYER@DICT", "A LAYER is an entry in the {TABLES} section which defines a layer." },
            // Name: LAYER_INDEX
            { "LAYER_INDEX@DICT", "A LAYER_INDEX defines sorting of {LAYER}s." },
            // Name: LAYOUT
            { "LAYOUT@DICT", "A LAYOUT defines how the model is rendered to a page." },
            // Name: LEADER
            { "LEADER@DICT", "A LEADER is an entity which is rendered as an arrow." },
            // Name: LINE
            { "LINE@DICT", "A LINE is an entity which is rendered as a line between 2 points in space." },
            // Name: LTYPE
            { "LTYPE@DICT", "A LTYPE is an entry in the {TABLES} section defining a line type." },
            // Name: LWPOLYLINE
            { "LWPOLYLINE@DICT", "A LWPOLYLINE is an entity which is rendered as a 2D polyline allowing varying width." },
            // Name: MATERIAL
            { "MATERIAL@DICT", "A MATERIAL defines a material used in shaded rendering." },
            // Name: MLEADERSTYLE
            { "MLEADERSTYLE@DICT", "A MLEADERSTYLE defines the style of {MULTILEADER}s." },
            // Name: MLINE
            { "MLINE@DICT", "A MLINE is an entity consisting of multiple lines." },
            // Name: MLINESTYLE
            { "MLINESTYLE@DICT", "A MLINESTYLE defines the rendering of a {MLINE}." },
            // Name: MTEXT
            { "MTEXT@DICT", "A MTEXT is a text entity which might be broken into multiple lines." },
            // Name: MULTILEADER
            { "MULTILEADER@DICT", "A MULTILEADER is an entity which is rendered as multiple combined arrows. Not yet supported." },
            // Name: PLOTSETTINGS
            { "PLOTSETTINGS@DICT", "A PLOTSETTINGS object defines plot settings." },
            // Name: POINT
            { "POINT@DICT", "A POINT is an entity which is usually rendered as dot or some other simple symbol at the given location." },
            // Name: POLYLINE
            { "POLYLINE@DICT", "A POLYLINE is a complex entity which might be rendered as a 2D line with varying width, a 3D line, or a 3D mesh." },
            // Name: RASTERVARIABLES
            { "RASTERVARIABLES@DICT", "RASTERVARIABLES define some settings use for {IMAGE} rendering." },
            // Name: RAY
            { "RAY@DICT", "A RAY is an entity which is rendered as a line which goes into infinity on one end. Not yet supported." },
            // Name: REGION
            { "REGION@DICT", "A REGION is an entity defining a complex 2D shape." },
            // Name: SCALE
            { "SCALE@DICT", "A SCALE defines a scaling setting." },
            // Name: SEQEND
            { "SEQEND@DICT", "A SEQEND is used internally to mark ends of sequences of entities." },
            // Name: SHAPE
            { "SHAPE@DICT", "A SHAPE is an entity which inserts a shape extracted from a SHX file." },
            // Name: SOLID
            { "SOLID@DICT", "A SOLID is an entity which is rendered as a flat triangle oder quad." },
            // Name: SORTENTSTABLE
            { "SORTENTSTABLE@DICT", "A SORTENTSTABLE defines reordering of entities during rendering." },
            // Name: SPATIAL_FILTER
            { "SPATIAL_FILTER@DICT", "A SPATIAL_FILTER defines additional clipping in 3D." },
            // Name: SPLINE
            { "SPLINE@DICT", "A SPLINE is an entity which inserts a NURBS curve into the model." },
            // Name: STYLE
            { "STYLE@DICT", "A STYLE is an entry in the {TABLES} section which defines a text style." },
            // Name: TABLECONTENT
            { "TABLECONTENT@DICT", "A TABLECONTENT describes the content of a {ACAD_TABLE|table} entity." },
            // Name: TEXT
            { "TEXT@DICT", "A TEXT is an entity which inserts a single line of text into the model." },
            // Name: TOLERANCE
            { "TOLERANCE@DICT", "A TOLERANCE is an entity which is rendered as several cells containing texts." },
            // Name: TRACE
            { "TRACE@DICT", "A TRACE is an entiy which is rendered as a flat triangle or quad." },
            // Name: UCS
            { "UCS@DICT", "A UCS is an entry in the {TABLES} section defining a user defined coordinate systen." },
            // Name: VERTEX
            { "VERTEX@DICT", "A VERTEX is a special entity describing one vertex of a {POLYLINE}." },
            // Name: VIEW
            { "VIEW@DICT", "A VIEW is an entry in the {TABLES} section defining a view of the model." },
            // Name: VIEWPORT
            { "VIEWPORT@DICT", "A VIEWPORT is an entity which is rendered as a window showing (part of) the model." },
            // Name: VISUALSTYLE
            { "VISUALSTYLE@DICT", "A VISUALSTYLE defines a rendering style." },
            // Name: VPORT
            { "VPORT@DICT", "A VPORT defines a window showing (part of) the model." },
            // Name: WIPEOUT
            { "WIPEOUT@DICT", "A WIPEOUT is a entry which defines a shape rendered with the background color." },
            // Name: WIPEOUTVARIABLES
            { "WIPEOUTVARIABLES@DICT", "WIPEOUTVARIABLES contain settings used for {WIPEOUT}s." },
            // Name: XLINE
            { "XLINE@DICT", "An XLINE is an entity which is rendered as a line which goes into infinity on both ends. Not yet supported." },
            // Name: XRECORD
            { "XRECORD@DICT", "A XRECORD is used to store various data in the {OBJECTS} section." },

            // Section: HEADER
            { "HEADER@DICT", "The HEADER section contains various global settings, mostly related to future behavior of AutoCAD." },
            // Section: TABLES
            { "TABLES@DICT", "The TABLES section contains various collections of objects like {LAYER}s, {LTYPE|line types}, {STYLE|text styles} and similar." },
            // Section: CLASSES
            { "CLASSES@DICT", "The CLASSES section contains internal data used to define file storage of certain objects." },
            // Section: BLOCKS
            { "BLOCKS@DICT", "The BLOCKS section contains all {BLOCK}s." },
            // Section: ENTITIES
            { "ENTITIES@DICT", "The ENTITIES section contains the model as a collection of entities." },
            // Section: OBJECTS
            { "OBJECTS@DICT", "The OBJECTS section contains various non-rendered data, mostly in form of {DICTIONARY}s." },
            // Section: ACDSDATA
            { "ACDSDATA@DICT", "The ACDSDATA section contains a database used for various purposes." },
            // Section: THUMBNAILIMAGE
            { "THUMBNAILIMAGE@DICT", "The THUMBNAILIMAGE section is an optional section which contains a small rendered representation of the files content." },
    };


    /**
     * Returns a description for a given value.
     * @param aString the value the description is wanted for
     * @return the description
     */
    public static String getDescription(final String aString) {
        // A null name would otherwise be concatenated into the key "null@DICT", so it gets the
        // generic unknown-type text instead.
        if (aString == null) {
            return I18n.getString("<unknown>@DICT");
        }
        try {
            // For "LINE" the key becomes "LINE@DICT". A MissingResourceException from this lookup
            // is caught below, and any other exception propagates to the caller.
            return I18n.getString(aString + "@DICT");
        } catch (MissingResourceException mre) {
            // The missing key is only logged for debugging, so the caller gets a message rather
            // than an exception; for example, "FOO" yields the NO_DESCRIPTION text formatted with
            // "FOO" as its first argument.
            Debug.d(mre);
            return I18n.format("AcFileObject.NO_DESCRIPTION", aString);
        }
    }


    /**
     * Replaces 'matches' like {xxx} with &lt;a href="#xxx"&gt;xxx&lt;/a&gt;.
     * @param aString the string containing the 'matches' replaced
     * @return the result, never <code>null</code>
     */
    public static String linkReferences(String aString) {
        // Builds the output in one pass: text between markers is copied verbatim, and each marker
        // is replaced by an anchor. For example, "A {LTYPE|line types} x" becomes "A <a
        // href="#LTYPE">line types</a> x".
        StringBuilder sb = new StringBuilder();
        // last is the index of the first input character not yet copied, so everything before it
        // is already in sb.
        int last = 0;
        // With no '{' at all the loop is skipped and the input is returned unchanged, which
        // includes an empty string. A null argument fails here with a NullPointerException.
        int i = aString.indexOf('{');
        while (i >= 0) {
            // The closing brace is searched from the opening one onward, so nested braces are not
            // paired: in "{a{b}" the reference becomes "a{b".
            int j = aString.indexOf('}', i);
            if (j < 0) {
                // An opening brace with no closing brace ends the scan. The tail from last onward,
                // including that '{', is then appended unchanged after the loop.
                Debug.d("Incorrect placing of braces in '%0'", aString);
                break;
            }
            // Copies the plain text between the previous marker (or the start) and this one.
            sb.append(aString.substring(last, i));
            // Moves past the closing brace so that neither brace is ever copied to the output.
            last = j + 1;
            String ref = aString.substring(i + 1, j);
            String text;
            // Only the first '|' splits the marker, so in "{A|b|c}" the target is "A" and the
            // shown text is "b|c". With no '|' the name serves as both target and text.
            int sep = ref.indexOf('|');
            if (sep >= 0) {
                text = ref.substring(sep + 1);
                ref = ref.substring(0, sep);
            } else {
                text = ref;
            }
            // Reference and label are copied as they stand into the anchor; for "{BLOCK}" this
            // yields <a href="#BLOCK">BLOCK</a>.
            sb.append("<a href=\"#").append(ref).append("\">").append(text).append("</a>");

            // The next search starts after the closing brace, so a '}' with no preceding '{' is
            // left as plain text.
            i = aString.indexOf('{', last);
        }
        // Appends whatever follows the last marker, or the whole input when no marker was found.
        sb.append(aString.substring(last));
        return sb.toString();
    }

    /**
     * Hands ListResourceBundle the static table itself, not a copy. The base class reads it when
     * it builds its key lookup.
     */
    @Override
    protected Object[][] getContents() {
        return entries;
    }
}
