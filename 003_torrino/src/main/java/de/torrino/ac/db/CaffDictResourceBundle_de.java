/*
 * Holds the German texts for the type and section descriptions, served through the standard
 * ListResourceBundle mechanism. Keys are names with an @DICT suffix, plus one
 * AcFileObject.NO_DESCRIPTION key whose text holds a %0 placeholder. Texts refer to other entries
 * by type name in braces, either bare as in {BLOCK} or with display text after a bar or an at sign
 * as in {DIMENSION|Bemaßungen} or {INSERT@Einfügung}. Umlauts and ß are written as Unicode
 * escapes, so the texts do not depend on the encoding of the source file.
 */
package de.torrino.ac.db;

import java.util.ListResourceBundle;

/**
 * The _de suffix follows ResourceBundle naming, so this class is chosen for German locales of the
 * base name CaffDictResourceBundle in this package. Under the usual ResourceBundle lookup, a key
 * missing here is searched for in a parent bundle of the same base name, if one exists. Each row
 * of the table is a key and text pair. ListResourceBundle requires both to be non-null, and the
 * key must be a String.
 */
public class CaffDictResourceBundle_de extends ListResourceBundle
{
    // primäre Beschreibungen

    private static String[][] CONTENTS =
            {
                    { "<unknown>@DICT", "The type of this object is not known." }
                    ,
                    { "AcFileObject.NO_DESCRIPTION", "F\u00fcr das Objekt %0 ist leider keine Beschreibung verf\u00fcgbar." }
                    ,
                    { "3DFACE@DICT", "Ein 3DFACE ist ein Entity bestehend aus 0 bis 4 Kanten." }
                    ,
                    { "3DSOLID@DICT", "Ein 3DSOLID ist eine komplece 3dimensionale Form, die zur Zeit vom Viewer nicht angezeigt wird." }
                    ,
            { "ACAD_PROXY_OBJECT@DICT", "Ein ACAD_PROXY_OBJECT ist ein Platzhaler f\u00fcr Objekte von zuk\u00fcnftigen Dateiversionen." }
                    ,
                    { "ACAD_TABLE@DICT", "Ein ACAD_TABLE beschreibt eine Texttabelle." }
                    ,
            { "ACDBDICTIONARYWDFLT@DICT", "Ein ACDBDICTIONARYWDFLT is ein {DICTIONARY} das einen Standard f\u00fcr nicht vorhandene Schl\u00fcsel definiert." }
                    ,
            { "ACDBPLACEHOLDER@DICT", "Ein ACDBPLACEHOLDER ist ein Platzhalter f\u00fcr Objekte zuk\u00fcnftiger Dateiversionen." }
                    ,
            { "ACDSRECORD@DICT", "Ein ACDSRECORD ein Eintrag in einer internen Datenbank, die f\u00fcr verschiedene Zwecke genutzt wird." }
                    ,
            { "ACDSSCHEMA@DICT", "Ein ACDSSCHEMA beschreibt das Schema einer Datenbankspalte in einer internen Datenbank, die f\u00fcr verschiedene Zwecke genutzt wird." }
                    ,
            { "ACIDBLOCKREFERENCE@DICT", "Eine ACIDBLOCKREFERENCE ist eine spezielle Form einer {INSERT|Einf\u00fcgung} eines {BLOCK}s." }
                    ,
            { "APPID@DICT", "Eine APPID enth\u00e4lt die ID einer Applikation, die erweiterte Elementdaten einf\u00fcgen kann." }
                    ,
                    { "ARC@DICT", "Ein ARC ist ein Entity das einen Kreisbogen beschreibt." }
                    ,
            { "ATTDEF@DICT", "Ein ATTDEF definiert ein textuelles Attribut eines {BLOCK}s. Wenn der {BLOCK} mit einem {INSERT} eingef\u00fcgt wird, kann das ATTDEF durch ein {ATTRIB} mit anderem Text ersetzt werden." }
                    ,
            { "ATTRIB@DICT", "Ein ATTRIB definiert den Text f\u00fcr ein {ATTDEF} f\u00fcr eine spezielle {INSERT@Einf\u00fcgung} eines {BLOCK}s." }
                    ,
            { "BLOCK@DICT", "Ein BLOCK ist eine Gruppe Entities, die durch {INSERT}s mehrfach mit unterschiedlichen Transformationen in das Modell eingef\u00fcgt werden kann." }
                    ,
            { "BLOCK_RECORD@DICT", "Eim BLOCK_RECORD enth\u00e4lt zus\u00e4tzlich Daten f\u00fcr einen {BLOCK}." }
                    ,
                    { "BODY@DICT", "Ein BODY ist eine komplexe 3dimensionale Form, die zur Zeit vom Viewer nicht angezeigt wird." }
                    ,
                    { "CIRCLE@DICT", "Ein CIRCLE ist ein Entity, das als Kreis dargestellt wird." }
                    ,
            { "CLASS@DICT", "Eine CLASS wird in der {CLASSES}-Sektion f\u00fcr interne Zwecke genutzt, und beschreibt die Speicherung spezieller Objekte." }
                    ,
                    { "DBCOLOR@DICT", "Eine DBCOLOR definiert einen Eintrag in einer Farbtabelle." }
                    ,
                    { "DICTIONARY@DICT", "Ein DICTIONARY eine Ansammlung von textuellen Schl\u00fcsseln, die auf andere Objekte in der Datei verweisen." }
                    ,
                    { "DICTIONARYVAR@DICT", "Eine DICTIONARYVAR enth\u00e4lt simple Werte in Textform." }
                    ,
            { "DIMASSOC@DICT", "Ein DIMASSOC ist eine spezielle {DICTIONARYVAR} und enth\u00e4lt Daten f\u00fcr assoziative {DIMENSION|Bema\u00dfungen}." }
                    ,
                    { "DIMENSION@DICT", "Ein DIMENSION-Entity definiert eine Bema\u00dfung." }
                    ,
            { "DIMSTYLE@DICT", "Ein DIMSTYLE ist ein Eintrag in der {TABLES}-Sektion und beschreibt, wie {DIMENSION|Bema\u00dfungen} erzeugt werden." }
                    ,
                    { "ELLIPSE@DICT", "Eine ELLIPSE ist ein Entity was als elliptischer Bogen dargestellt wird." }
                    ,
            { "ENDBLK@DICT", "Ein ENDBLK wird intern genutzt um die Liste der zu einem {BLOCK} geh\u00f6renden Entities zu beenden." }
                    ,
                    { "FIELD@DICT", "Ein FIELD enth\u00e4lt von anderen Objekten genutzte Daten." }
                    ,
                    { "FIELDLIST@DICT", "Eine FIELDLIST definiert eine Liste von {FIELD}-Objekten." }
                    ,
                    { "GROUP@DICT", "Eine GROUP definiert eine benannte Gruppe von Entities." }
                    ,
            { "HATCH@DICT", "Ein HATCH ist ein Entity was als Schraffur oder F\u00fcllung innerhalb einer unsichtbaren Form dargestellt wird." }
                    ,
            { "IDBUFFER@DICT", "Ein IDBUFFER definiert eine Gruppe von Objekten innerhalb der Datei." }
                    ,
                    { "IMAGE@DICT", "Ein IMAGE ist ein Entity das eine externe Bilddatei ins Modell einf\u00fcgt." }
                    ,
            { "IMAGEDEF@DICT", "Ein IMAGEDEF beschreibt die Bilddatei, die von einem {IMAGE}-Entity eingef\u00fcgt wird." }
                    ,
            { "IMAGEDEF_REACTOR@DICT", "Ein IMAGEDEFREACTOR wird f\u00fcr interne Zwecke verbunden mit {IMAGE} und {IMAGEDEF} genutzt." }
                    ,
                    { "INSERT@DICT", "Ein INSERT-Entity f\u00fcgt einen {BLOCK} mit einer definierten Transformation ins Modell ein." }
                    ,
            { "LAYER@DICT", "Ein LAYER ist ein Eintrag in der {TABLES}-Sektion, der einen Layer definiert." }
                    ,
            { "LAYER_INDEX@DICT", "Ein LAYER_INDEX definiert eine Sortierung von {LAYER}n." }
                    ,
                    { "LAYOUT@DICT", "Ein LAYOUT definiert wie das Modell auf einer Seite dargestellt wird." }
                    ,
                    { "LEADER@DICT", "Ein LEADER ist ein Entity was als Pfeil dargestellt wird." }
                    ,
            { "LINE@DICT", "Eine LINE ist ein Entity das als Linie zwischen 2 Punkten im Raum dargestellt wird." }
                    ,
            { "LTYPE@DICT", "Ein LTYPE ist ein Eintrag in der {TABLES}-Sektion, der einen Linientyp definiert." }
                    ,
            { "LWPOLYLINE@DICT", "Eine LWPOLYLINE ist ein Entity, das als eine 2D-Polylinie mit optionaler variabler Breite dargestellt wird." }
                    ,
            { "MATERIAL@DICT", "Ein MATERIAL definiert ein Material f\u00fcr photorealistische Visualisierung." }
                    ,
            { "MLEADERSTYLE@DICT", "Ein MLEADERSTYLE defineirt den Stil eines {MULTILEADER}s." }
                    ,
            { "MLINE@DICT", "Eine MLINE ist ein Entity bestehend aus mehreren Linien." }
                    ,
            { "MLINESTYLE@DICT", "Ein MLINESTYLE definiert die Darstellung einer {MLINE}." }
                    ,
                    { "MTEXT@DICT", "Ein MTEXT ist ein Entity, dass einen mehrzeiligen Text beschreibt." }
                    ,
            { "MULTILEADER@DICT", "Ein MULTILEADER ist ein Entity, dass als mehrere kombinierte Pfeile dargestellt wird. Zur Zeit nicht unterst\u00fctzt." }
                    ,
            { "PLOTSETTINGS@DICT", "Ein PLOTSETTINGS-Objekt definiert Plot-Einstellungen." }
                    ,
            { "POINT@DICT", "Ein POINT ist ein Entity, dass normalerweise als Punkt dargestellt wird, aber es k\u00f6nnen auch andere einfache Symbole am angegebenen Ort angezeigt werden." }
                    ,
            { "POLYLINE@DICT", "Ein POLYLINE ist ein komplexes Entity, dass als 2D-Linie mit variabler Breite, als 3D-Linie, oder als 3D-Netz dargestellt wird." }
                    ,
            { "RASTERVARIABLES@DICT", "RASTERVARIABLES definieren Einstellungen, die f\u00fcr die Darstellung von {IMAGE}-Entities genutzt werden." }
                    ,
                    { "RAY@DICT", "Ein RAY ist ein Entity, das als Linie, deren eines Ende im Unendlichen liegt, dargestellt wird." }
                    ,
                    { "REGION@DICT", "Eine REGION ist ein Entity, das komplexe 2D-Formen definiert." }
                    ,
                    { "SCALE@DICT", "Ein SCALE definiert eine Skalierungseinstellung." }
                    ,
            { "SEQEND@DICT", "Ein SEQEND wird intern genutzt, um das Ende einer Sequenz von Entities zu markiern." }
                    ,
            { "SHAPE@DICT", "Ein SHAPE ist ein Entity, das eine Form extrahiert aus einer SHX-Datei, einf\u00fcgt." }
                    ,
                    { "SOLID@DICT", "Ein SOLID ist ein Entity, das als flaches Dreieck der Viereck dargestellt wird." }
                    ,
            { "SORTENTSTABLE@DICT", "Ein SORTENTSTABLE definiert eine Darstellungsreihenfolge von Entities." }
                    ,
            { "SPATIAL_FILTER@DICT", "Ein SPATIAL_FILTER definiert zus\u00e4tzliches Clipping in 3D." }
                    ,
                    { "SPLINE@DICT", "Ein SPLINE ist ein Entity, das eine NURBS-Kurve einf\u00fcgt." }
                    ,
                    { "STYLE@DICT", "Ein STYLE ist ein Eintrag in der {TABLES}-Sektion, der einen Textstil definiert." }
                    ,
            { "TABLECONTENT@DICT", "Ein TABLECONTENT-Objekt beschreibt den Inhalt eines {ACAD_TABLE}-Entitys." }
                    ,
                    { "TEXT@DICT", "Ein TEXT ist ein Entity, das einen einzeiligen Text beschreibt." }
                    ,
            { "TOLERANCE@DICT", "Eine TOLERANCE ist ein Entity, dass als mehrere Zellen mit Textinhalt dargestellt wird." }
                    ,
            { "TRACE@DICT", "Ein TRACE ist ein Entiy, das als flaches Dreieck oder Viereck dargestellt wird." }
                    ,
            { "UCS@DICT", "Ein UCS ist ein Eintrag in der {TABLES}-Sektion, der ein benutzerdefiniertes Koordinatensystem beschreibt." }
                    ,
                    { "VERTEX@DICT", "Ein VERTEX ist ein spezielles Entity, das einen Punkt einer {POLYLINE} beschreibt." }
                    ,
            { "VIEW@DICT", "Eine VIEW ist ein Eintrag in der {TABLES}-Sektion, der eine Ansicht des Modells beschreibt." }
                    ,
                    { "VIEWPORT@DICT", "Ein VIEWPORT ist ein Entity, das als Fenster auf das Modell oder einen Teil davon dargestellt wird." }
                    ,
            { "VISUALSTYLE@DICT", "Ein VISUALSTYLE definiert einen Darstellungsstil." }
                    ,
            { "VPORT@DICT", "Ein VPORT definiert ein Fenster auf das Modell oder einen Teil davon." }
                    ,
            { "WIPEOUT@DICT", "Ein WIPEOUT ist ein Entity, das als eine Form, die mit Hintergrundfarbe gef\u00fcllt wird, dargestellt wird." }
                    ,
            { "WIPEOUTVARIABLES@DICT", "WIPEOUTVARIABLES enthalten Einstellungen f\u00fcr {WIPEOUT}s." }
                    ,
            { "XLINE@DICT", "Eine XLINE ist ein Entity, das als Linie, deren beide Ende im Unendlichen liegen, dargestellt wird." }
                    ,
            { "XRECORD@DICT", "Ein XRECORD wird intern genutzt, um diverse Daten in der {OBJECTS}-Sektion zu speichern." }
                    ,
                    { "HEADER@DICT", "Die HEADER-Sektion enth\u00e4lt diverse globale Einstellungen, die meisten nur f\u00fcr das zuk\u00fcnftige Verhalten von AUtoCAD relevant." }
                    ,
            { "TABLES@DICT", "Tie TABLES-Sektion enth\u00e4lt verschieden Sammlungen von Objekten wie {LAYER}s, {LTYPE|Linientypen}, {STYLE|Textstilen} u.\u00e4." }
                    ,
            { "CLASSES@DICT", "Die CLASSES-Sektion enth\u00e4lt interne Daten, die die Speicherung verschiedener Objekte beschreiben." }
                    ,
                    { "BLOCKS@DICT", "Die BLOCKS-Sektion enh\u00e4lt alle {BLOCK}s." }
                    ,
                    { "ENTITIES@DICT", "Die ENTITIES-Sektion enth\u00e4lt das Modell als Sequenz von Entities." }
                    ,
            { "OBJECTS@DICT", "Die OBJECTS-Sektion enth\u00e4lt verschiedene Verwaltungsdaten, meist in Form von {DICTIONARY}s." }
                    ,
            { "ACDSDATA@DICT", "Die ACDSDATA-Sektion ent\u00e4lt eine Datenbank, die f\u00fcr verschiedene Zwecke genutzt wird." }
            ,
            { "THUMBNAILIMAGE@DICT", "Die THUMBNAILIMAGE-Sektion ist eine optionale Sektion, die eine bildliche Repr\u00e4sentation des Dateiinhalts enth\u00e4lt." }

    };

    @Override
    protected Object[][] getContents()
    {
        // Returns the static table itself, so every instance of this bundle is built from the same
        // rows.
        return CONTENTS;
    }

}
