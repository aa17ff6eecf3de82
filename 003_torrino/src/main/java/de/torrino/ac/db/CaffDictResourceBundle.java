/*
 * Supplies English description texts for dictionary entry types as a ListResourceBundle whose keys
 * are a type name followed by the "@DICT" suffix, and turns those texts into small HTML pages.
 * resolve looks a type's text up through I18n, falling back to an unknown-type text for null and
 * to a formatted no-description message when the key is missing. HTMLIZER wraps the resolved text
 * in a complete HTML document, and htmlize turns brace references such as {BLOCK} or {LTYPE|line
 * types} into in-page anchors. getKnownTopics derives the sorted list of type names from the same
 * CONTENTS table that getContents hands to the ResourceBundle machinery, so adding a row there
 * adds both a description and a topic.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function1;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;

/**
 * Contains descriptions of AutoCAD dictionary entries.
 */
@SuppressWarnings("HardCodedStringLiteral")
public class CaffDictResourceBundle extends ListResourceBundle {

    /**
     * Appended to every type name to build its key, so "ARC" is looked up as "ARC@DICT". It keeps
     * description keys apart from other keys in the same table, such as
     * "AcFileObject.NO_DESCRIPTION", and getKnownTopics relies on it to tell topics from the other
     * rows.
     */
    public static final String SUFFIX_ENTRY = "@DICT";
    /**
     * Key used by resolve when the type is null. It ends with SUFFIX_ENTRY like a real topic,
     * which is why getKnownTopics has to skip it explicitly.
     */
    public static final String TAG_UNKNOWN_TYPE = "<unknown>" + SUFFIX_ENTRY;

    /**
     * Maps a type name to a complete HTML page with the name as title and heading and the resolved
     * description as the only paragraph. The name itself is inserted as is, without escaping, and
     * a null name is written as the text "null" by StringBuilder while resolve still supplies the
     * unknown-type text.
     */
    public static final Function1<String, String> HTMLIZER = dictType -> {
        // resolve always returns text, either the description, the unknown-type text or the
        // no-description message, so htmlize below never receives null.
        final String description = resolve(dictType);

        final StringBuilder sb = new StringBuilder()
                .append("<html>")
                .append("<head>")
                .append("<title>").append(dictType).append("</title>")
                .append("</head>")
                .append("<body>")
                .append("<h1>").append(dictType).append("</h1>")
                .append("<p>")
                .append(htmlize(description))
                .append("</p>")
                .append("</body>")
                .append("</html>");
        return sb.toString();
    };

    /**
     * Copies the text, replacing each "{type}" or "{type|text}" reference with an anchor to
     * "#type". For example "{LTYPE|line types}" becomes an anchor to "#LTYPE" showing "line
     * types", and "{INSERT}ion" becomes an anchor showing "INSERT" followed by the plain "ion".
     * Characters outside the braces are copied unchanged, with no HTML escaping.
     */
    @NotNull
    public static String htmlize(@NotNull final String s) {
        final StringBuilder sb = new StringBuilder();
        // Index of the first character not yet copied to the output; after each reference it moves
        // just past the closing brace.
        int start = 0;
        int endBrace;
        // Each further search for an opening brace starts at start, that is after the previous
        // closing brace, so text already turned into a link is not scanned again.
        for (int openBrace = s.indexOf('{');
             openBrace >= 0;
             openBrace = s.indexOf('{', start)) {
            // The closing brace is searched from the opening brace onwards, so the first '}' after
            // it ends the reference.
            endBrace = s.indexOf('}', openBrace);
            // An opening brace without a closing one is logged and ends the loop; the append after
            // the loop then copies the rest of the text, stray brace included, verbatim.
            if (endBrace < 0) {
                Debug.error("Incorrect placing of braces in '%0'", s);
                break;
            }
            // Copies the plain text between the previous reference (or the start) and this opening
            // brace.
            sb.append(s.substring(start, openBrace));
            start = endBrace + 1;
            // Text between the braces: the link target, possibly followed by '|' and the link
            // text.
            String refType = s.substring(openBrace + 1, endBrace);
            String linkText;
            // Only the first '|' splits the reference, so "{A|b|c}" links to "#A" with the text
            // "b|c"; without a '|' the target doubles as the link text.
            final int separator = refType.indexOf('|');
            if (separator >= 0) {
                linkText = refType.substring(separator + 1);
                refType = refType.substring(0, separator);
            } else {
                linkText = refType;
            }
            sb
                    .append("<a href=\"#")
                    .append(refType).append("\">")
                    .append(linkText)
                    .append("</a>");
        }
        // Copies the tail after the last reference, or the whole string when it contains no brace
        // at all.
        sb.append(s.substring(start));
        return sb.toString();
    }

    @NotNull
    public static String resolve(final @Nullable String dictType) {
        if (dictType == null) {
            // A null type gets the text stored under TAG_UNKNOWN_TYPE rather than a failed lookup
            // of "null@DICT".
            return I18n.getString(TAG_UNKNOWN_TYPE);
        } else {
            try {
                // For example "CIRCLE" is looked up as "CIRCLE@DICT".
                return I18n.getString(dictType + SUFFIX_ENTRY);
            } catch (final MissingResourceException e) {
                // A missing key is logged and then reported in the returned text instead of being
                // rethrown; the table's "AcFileObject.NO_DESCRIPTION" row carries a %0 placeholder
                // for the type name passed here.
                Debug.error(e);
                return I18n.format("AcFileObject.NO_DESCRIPTION", dictType);
            }
        }
    }

    /**
     * Builds a new sorted list of type names from CONTENTS on each call, by stripping the suffix
     * from every key that carries it.
     */
    @NotNull
    public static List<String> getKnownTopics() {
        // Sized to the number of rows, an upper bound since the unknown-type row and
        // "AcFileObject.NO_DESCRIPTION" are left out.
        final List<String> topics = new ArrayList<String>(CONTENTS.length);
        final int suffixLen = SUFFIX_ENTRY.length();
        for (final String[] entry : CONTENTS) {
            final String key = entry[0];
            // The unknown-type key is skipped here and the no-description key fails the suffix
            // test below, so only real type and section names remain; for example "3DFACE@DICT"
            // minus the five suffix characters gives "3DFACE".
            if (!TAG_UNKNOWN_TYPE.equals(key)) {
                if (key.endsWith(SUFFIX_ENTRY)) {
                    topics.add(key.substring(0, key.length() - suffixLen));
                }
            }
        }
        // Natural String order, so digits come before letters ("3DFACE" before
        // "ACAD_PROXY_OBJECT") and a name comes before its longer variants ("IMAGEDEF" before
        // "IMAGEDEF_REACTOR"), independent of the row order in CONTENTS.
        Collections.sort(topics);
        return topics;
    }

    /**
     * Rows of key and text, the form ListResourceBundle expects. Type and section keys must end
     * with SUFFIX_ENTRY to be found by resolve and listed by getKnownTopics. Brace references in
     * the texts are turned into links by htmlize and should name another type without the suffix,
     * optionally followed by '|' and the visible text. "%0" in a text is a placeholder for an
     * argument.
     */
    private static String[][] CONTENTS = {
            {
                    TAG_UNKNOWN_TYPE,
                    "The type of this object is not known."
            },
            {
                    "AcFileObject.NO_DESCRIPTION",
                    "For the object %0 there is no description available."
            },

            // object types
            {
                    "3DFACE@DICT",
                    "A 3DFACE is an entity consisting of 0 to 4 edges."
            },
            {
                    "3DSOLID@DICT",
                    "A 3DSOLID is a complex 3dimensional form currently not rendered by the viewer."
            },
            {
                    "ACAD_PROXY_OBJECT@DICT",
                    "An ACAD_PROXY_OBJECT is a placeholder for future objects not yet available in the current format version."
            },
            {
                    "ACAD_TABLE@DICT",
                    "An ACAD_TABLE is a table of texts."
            },
            {
                    "ACDBDICTIONARYWDFLT@DICT",
                    "An ACDBDICTIONARYWDFLT is a {DICTIONARY} which also defines a fallback for unknown keys."
            },
            {
                    "ACDBPLACEHOLDER@DICT",
                    "An ACDBPLACEHOLDER is a placeholder for future objects not yet available in the current format version."
            },
            {
                    "ACDSRECORD@DICT",
                    "An ACDSRECORD is a record in a special table inside the file containing various data."
            },
            {
                    "ACDSSCHEMA@DICT",
                    "An ACDSSCHEMA describes the schema of a row of a database inside the file which contain various data."
            },
            {
                    "ACIDBLOCKREFERENCE@DICT",
                    "An ACIDBLOCKREFERENCE is a special kind of {INSERT}ion of a {BLOCK} of entities."
            },
            {
                    "APPID@DICT",
                    "An APPID contains the ID of an application which might insert extended entity data into the file."
            },
            {
                    "ARC@DICT",
                    "An ARC is an entity which is rendered as a circular arc."
            },
            {
                    "ATTDEF@DICT",
                    "An ATTDEF defines a textual attribute of a {BLOCK}. When the {BLOCK} is {INSERT}ed, the ATTDEF can be replaced by an {ATTRIB} with another text."
            },
            {
                    "ATTRIB@DICT",
                    "An ATTRIB defines the text for an {ATTDEF} used in a special {INSERT}ion of a {BLOCK}."
            },
            {
                    "BLOCK@DICT",
                    "A BLOCK is a collection of entities which can be {INSERT}ed several times into the model using different transformations."
            },
            {
                    "BLOCK_RECORD@DICT",
                    "A BLOCK_RECORD contains additional data related to a {BLOCK}."
            },
            {
                    "BODY@DICT",
                    "A BODY is a complex 3dimensional form currently not rendered by the viewer."
            },
            {
                    "CIRCLE@DICT",
                    "A CIRCLE is an entity which is rendered as a circle."
            },
            {
                    "CLASS@DICT",
                    "A CLASS is used in the {CLASSES} section for internal purposes and describes the file storage of special object types."
            },
            {
                    "DBCOLOR@DICT",
                    "A DBCOLOR defines a entry in a color database."
            },
            {
                    "DICTIONARY@DICT",
                    "A DICTIONARY is a collections of text keys which refer to other objects in the file."
            },
            {
                    "DICTIONARYVAR@DICT",
                    "A DICTIONARYVAR contains simple values in text form."
            },
            {
                    "DIMASSOC@DICT",
                    "A DIMASSOC is a special {DICTIONARYVAR} which contains data associated with associative {DIMENSION}s."
            },
            {
                    "DIMENSION@DICT",
                    "A DIMENSION entity defines dimensions for adding measurements to the model."
            },
            {
                    "DIMSTYLE@DICT",
                    "A DIMSTYLE is an entry in the {TABLES} section which defines how {DIMENSION}s are generated."
            },
            {
                    "ELLIPSE@DICT",
                    "An ELLIPSE is an entity which is rendered as an elliptical arc."
            },
            {
                    "ENDBLK@DICT",
                    "An ENDBLK is used internally to define the end of entities belonging to a {BLOCK}."
            },
            {
                    "EXTRUDEDSURFACE@DICT",
                    "An EXTRUDEDSURFACE is a complex 3dimensional form currently not rendered by the viewer."
            },
            {
                    "FIELD@DICT",
                    "A FIELD contains data used for other objects."
            },
            {
                    "FIELDLIST@DICT",
                    "A FIELDLIST defines a collection of {FIELD}s."
            },
            {
                    "GROUP@DICT",
                    "A GROUP defines a named grouping of entities."
            },
            {
                    "HATCH@DICT",
                    "A HATCH is an entity which is rendered as a pattern or solid fill of an invisible boundary."
            },
            {
                    "IDBUFFER@DICT",
                    "A IDBUFFER defines a group of other objects in the file."
            },
            {
                    "IMAGE@DICT",
                    "An IMAGE is an entity which inserts an external bitmap picture into the model."
            },
            {
                    "IMAGEDEF@DICT",
                    "An IMAGEDEF describes the image inserted by an {IMAGE} entity."
            },
            {
                    "IMAGEDEF_REACTOR@DICT",
                    "An IMAGEDEFREACTOR is used for internal purposes and related to {IMAGE} and {IMAGEDEF}."
            },
            {
                    "INSERT@DICT",
                    "An INSERT entities inserts a {BLOCK} into the model with a defined transformation."
            },
            {
                    "LAYER@DICT",
                    "A LAYER is an entry in the {TABLES} section which defines a layer."
            },
            {
                    "LAYER_INDEX@DICT",
                    "A LAYER_INDEX defines sorting of {LAYER}s."
            },
            {
                    "LAYOUT@DICT",
                    "A LAYOUT defines how the model is rendered to a page."
            },
            {
                    "LEADER@DICT",
                    "A LEADER is an entity which is rendered as an arrow."
            },
            {
                    "LINE@DICT",
                    "A LINE is an entity which is rendered as a line between 2 points in space."
            },
            {
                    "LTYPE@DICT",
                    "A LTYPE is an entry in the {TABLES} section defining a line type."
            },
            {
                    "LWPOLYLINE@DICT",
                    "A LWPOLYLINE is an entity which is rendered as a 2D polyline allowing varying width."
            },
            {
                    "MATERIAL@DICT",
                    "A MATERIAL defines a material used in shaded rendering."
            },
            {
                    "MLEADERSTYLE@DICT",
                    "A MLEADERSTYLE defines the style of {MULTILEADER}s."
            },
            {
                    "MLINE@DICT",
                    "A MLINE is an entity consisting of multiple lines."
            },
            {
                    "MLINESTYLE@DICT",
                    "A MLINESTYLE defines the rendering of a {MLINE}."
            },
            {
                    "MTEXT@DICT",
                    "A MTEXT is a text entity which might be broken into multiple lines."
            },
            {
                    "MULTILEADER@DICT",
                    "A MULTILEADER is an entity which is rendered as multiple combined arrows. Not yet supported."
            },
            {
                    "PLOTSETTINGS@DICT",
                    "A PLOTSETTINGS object defines plot settings."
            },
            {
                    "POINT@DICT",
                    "A POINT is an entity which is usually rendered as dot or some other simple symbol at the given location."
            },
            {
                    "POLYLINE@DICT",
                    "A POLYLINE is a complex entity which might be rendered as a 2D line with varying width, a 3D line, or a 3D mesh."
            },
            {
                    "RASTERVARIABLES@DICT",
                    "RASTERVARIABLES define some settings use for {IMAGE} rendering."
            },
            {
                    "RAY@DICT",
                    "A RAY is an entity which is rendered as a line which goes into infinity on one end."
            },
            {
                    "REGION@DICT",
                    "A REGION is an entity defining a complex 2D shape."
            },
            {
                    "REVOLVEDSURFACE@DICT",
                    "A REVOLVEDSURFACE defines a complex 3D shape."
            },
            {
                    "SCALE@DICT",
                    "A SCALE defines a scaling setting."
            },
            {
                    "SEQEND@DICT",
                    "A SEQEND is used internally to mark ends of sequences of entities."
            },
            {
                    "SHAPE@DICT",
                    "A SHAPE is an entity which inserts a shape extracted from a SHX file."
            },
            {
                    "SOLID@DICT",
                    "A SOLID is an entity which is rendered as a flat triangle oder quad."
            },
            {
                    "SORTENTSTABLE@DICT",
                    "A SORTENTSTABLE defines reordering of entities during rendering."
            },
            {
                    "SPATIAL_FILTER@DICT",
                    "A SPATIAL_FILTER defines additional clipping in 3D."
            },
            {
                    "SPLINE@DICT",
                    "A SPLINE is an entity which inserts a NURBS curve into the model."
            },
            {
                    "SURFACE@DICT",
                    "A SURFACE is a complex 3dimensional form currently not rendered by the viewer."
            },
            {
                    "SWEPTSURFACE@DICT",
                    "A SWEPTSURFACE defines a complex 3D shape."
            },
            {
                    "STYLE@DICT",
                    "A STYLE is an entry in the {TABLES} section which defines a text style."
            },
            {
                    "TABLECONTENT@DICT",
                    "A TABLECONTENT describes the content of a {ACAD_TABLE|table} entity."
            },
            {
                    "TEXT@DICT",
                    "A TEXT is an entity which inserts a single line of text into the model."
            },
            {
                    "TOLERANCE@DICT",
                    "A TOLERANCE is an entity which is rendered as several cells containing texts."
            },
            {
                    "TRACE@DICT",
                    "A TRACE is an entiy which is rendered as a flat triangle or quad."
            },
            {
                    "UCS@DICT",
                    "A UCS is an entry in the {TABLES} section defining a user defined coordinate systen."
            },
            {
                    "VERTEX@DICT",
                    "A VERTEX is a special entity describing one vertex of a {POLYLINE}."
            },
            {
                    "VIEW@DICT",
                    "A VIEW is an entry in the {TABLES} section defining a view of the model."
            },
            {
                    "VIEWPORT@DICT",
                    "A VIEWPORT is an entity which is rendered as a window showing (part of) the model."
            },
            {
                    "VISUALSTYLE@DICT",
                    "A VISUALSTYLE defines a rendering style."
            },
            {
                    "VPORT@DICT",
                    "A VPORT defines a window showing (part of) the model."
            },
            {
                    "WIPEOUT@DICT",
                    "A WIPEOUT is a entry which defines a shape rendered with the background color."
            },
            {
                    "WIPEOUTVARIABLES@DICT",
                    "WIPEOUTVARIABLES contain settings used for {WIPEOUT}s."
            },

            {
                    "XLINE@DICT",
                    "An XLINE is an entity which is rendered as a line which goes into infinity on both ends."
            },
            {
                    "XRECORD@DICT",
                    "A XRECORD is used to store various data in the {OBJECTS} section."
            },

            // the different sections
            {
                    "HEADER@DICT",
                    "The HEADER section contains various global settings, mostly related to future behavior of AutoCAD."
            },
            {
                    "TABLES@DICT",
                    "The TABLES section contains various collections of objects like {LAYER}s, {LTYPE|line types}, {STYLE|text styles} and similar."
            },
            {
                    "CLASSES@DICT",
                    "The CLASSES section contains internal data used to define file storage of certain objects."
            },
            {
                    "BLOCKS@DICT",
                    "The BLOCKS section contains all {BLOCK}s."
            },
            {
                    "ENTITIES@DICT",
                    "The ENTITIES section contains the model as a collection of entities."
            },
            {
                    "OBJECTS@DICT",
                    "The OBJECTS section contains various non-rendered data, mostly in form of {DICTIONARY}s."
            },
            {
                    "ACDSDATA@DICT",
                    "The ACDSDATA section contains a database used for various purposes."
            },
            {
                    "THUMBNAILIMAGE@DICT",
                    "The THUMBNAILIMAGE section is an optional section which contains a small rendered representation of the files content."
            },
    };

    /**
     * Hands the table itself to ListResourceBundle rather than a copy, so the key/text pairs
     * served by the bundle are the same rows that resolve and getKnownTopics work from.
     */
    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
