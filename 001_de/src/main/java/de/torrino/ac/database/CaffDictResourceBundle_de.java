/*
 * Supplies German description texts through the standard ListResourceBundle mechanism, so that
 * ResourceBundle.getBundle picks this class by its "_de" suffix when a German locale is asked for.
 * Most keys join a type name with an "@DICT" suffix, such as "BLOCK_RECORD@DICT", which matches
 * the "BLOCK_RECORD" that BlockTableRecord.getTypeName returns. Other keys use file section names
 * like "HEADER" or "OBJECTS" with the same suffix. Many values name other entries in braces,
 * sometimes followed by a "|" and inflected wording, as in "{DIMENSION|Bemaßungen}". The
 * "AcFileObject.NO_DESCRIPTION" text has a %0 slot where the object is named. All data lives in
 * one static two-column table, and getContents is the only code.
 */
package de.torrino.ac.database;

import java.util.ListResourceBundle;

/**
 * A lookup such as getString("ARC@DICT") goes through ListResourceBundle, which on the first
 * lookup of an instance reads every row of getContents once into a hash map and answers later
 * lookups from that map. A key not found here is passed on to the parent bundle that getBundle
 * links in, and only if no bundle in that chain has it does the lookup end in a
 * MissingResourceException. Because rows go into a map, a repeated key would keep only the later
 * row's text, and a null key or value in any row makes loading fail with a NullPointerException.
 */
public class CaffDictResourceBundle_de extends ListResourceBundle {
  /** The content. */
  private static String[][] contents = {
    {"<unknown>@DICT", "The type of this object is not known."},
    {"AcFileObject.NO_DESCRIPTION", "Für das Objekt %0 ist leider keine Beschreibung verfügbar."},
    {"3DFACE@DICT", "Ein 3DFACE ist ein Entity bestehend aus 0 bis 4 Kanten."},
    {"3DSOLID@DICT", "Ein 3DSOLID ist eine komplece 3dimensionale Form, die zur Zeit vom Viewer nicht angezeigt wird."},
    {"ACAD_PROXY_OBJECT@DICT", "Ein ACAD_PROXY_OBJECT ist ein Platzhaler für Objekte von zukünftigen Dateiversionen."},
    {"ACAD_TABLE@DICT", "Ein ACAD_TABLE beschreibt eine Texttabelle."},
    {"ACDBDICTIONARYWDFLT@DICT", "Ein ACDBDICTIONARYWDFLT is ein {DICTIONARY} das einen Standard für nicht vorhandene Schlüssel definiert."},
    {"ACDBPLACEHOLDER@DICT", "Ein ACDBPLACEHOLDER ist ein Platzhalter für Objekte zukünftiger Dateiversionen."},
    {"ACDSRECORD@DICT", "Ein ACDSRECORD ein Eintrag in einer internen Datenbank, die für verschiedene Zwecke genutzt wird."},
    {"ACDSSCHEMA@DICT", "Ein ACDSSCHEMA beschreibt das Schema einer Datenbankspalte in einer internen Datenbank, die für verschiedene Zwecke genutzt wird."},
    {"ACIDBLOCKREFERENCE@DICT", "Eine ACIDBLOCKREFERENCE ist eine spezielle Form einer {INSERT|Einfügung} eines {BLOCK}s."},
    {"APPID@DICT", "Eine APPID enthält die ID einer Applikation, die erweiterte Elementdaten einfügen kann."},
    {"ARC@DICT", "Ein ARC ist ein Entity das einen Kreisbogen beschreibt."},
    {"ATTDEF@DICT", "Ein ATTDEF definiert ein textuelles Attribut eines {BLOCK}s. Wenn der {BLOCK} mit einem {INSERT} eingefügt wird, kann das ATTDEF durch ein {ATTRIB} mit anderem Text ersetzt werden."},
    {"ATTRIB@DICT", "Ein ATTRIB definiert den Text für ein {ATTDEF} für eine spezielle {INSERT@Einfügung} eines {BLOCK}s."},
    {"BLOCK@DICT", "Ein BLOCK ist eine Gruppe Entities, die durch {INSERT}s mehrfach mit unterschiedlichen Transformationen in das Modell eingefügt werden kann."},
    {"BLOCK_RECORD@DICT", "Eim BLOCK_RECORD enthält zusätzlich Daten für einen {BLOCK}."},
    {"BODY@DICT", "Ein BODY ist eine komplexe 3dimensionale Form, die zur Zeit vom Viewer nicht angezeigt wird."},
    {"CIRCLE@DICT", "Ein CIRCLE ist ein Entity, das als Kreis dargestellt wird."},
    {"CLASS@DICT", "Eine CLASS wird in der {CLASSES}-Sektion für interne Zwecke genutzt, und beschreibt die Speicherung spezieller Objekte."},
    {"DBCOLOR@DICT", "Eine DBCOLOR definiert einen Eintrag in einer Farbtabelle."},
    {"DICTIONARY@DICT", "Ein DICTIONARY eine Ansammlung von textuellen Schlüsseln, die auf andere Objekte in der Datei verweisen."},
    {"DICTIONARYVAR@DICT", "Eine DICTIONARYVAR enthält simple Werte in Textform."},
    {"DIMASSOC@DICT", "Ein DIMASSOC ist eine spezielle {DICTIONARYVAR} und enthält Daten für assoziative {DIMENSION|Bemaßungen}."},
    {"DIMENSION@DICT", "Ein DIMENSION-Entity definiert eine Bemaßung."},
    {"DIMSTYLE@DICT", "Ein DIMSTYLE ist ein Eintrag in der {TABLES}-Sektion und beschreibt, wie {DIMENSION|Bemaßungen} erzeugt werden."},
    {"ELLIPSE@DICT", "Eine ELLIPSE ist ein Entity was als elliptischer Bogen dargestellt wird."},
    {"ENDBLK@DICT", "Ein ENDBLK wird intern genutzt um die Liste der zu einem {BLOCK} gehörenden Entities zu beenden."},
    {"FIELD@DICT", "Ein FIELD enthält von anderen Objekten genutzte Daten."},
    {"FIELDLIST@DICT", "Eine FIELDLIST definiert eine Liste von {FIELD}-Objekten."},
    {"GROUP@DICT", "Eine GROUP definiert eine benannte Gruppe von Entities."},
    {"HATCH@DICT", "Ein HATCH ist ein Entity was als Schraffur oder Füllung innerhalb einer unsichtbaren Form dargestellt wird."},
    {"IDBUFFER@DICT", "Ein IDBUFFER definiert eine Gruppe von Objekten innerhalb der Datei."},
    {"IMAGE@DICT", "Ein IMAGE ist ein Entity das eine externe Bilddatei ins Modell einfügt."},
    {"IMAGEDEF@DICT", "Ein IMAGEDEF beschreibt die Bilddatei, die von einem {IMAGE}-Entity eingefügt wird."},
    {"IMAGEDEF_REACTOR@DICT", "Ein IMAGEDEFREACTOR wird für interne Zwecke verbunden mit {IMAGE} und {IMAGEDEF} genutzt."},
    {"INSERT@DICT", "Ein INSERT-Entity fügt einen {BLOCK} mit einer definierten Transformation ins Modell ein."},
    {"LAYER@DICT", "Ein LAYER ist ein Eintrag in der {TABLES}-Sektion, der einen Layer definiert."},
    {"LAYER_INDEX@DICT", "Ein LAYER_INDEX definiert eine Sortierung von {LAYER}n."},
    {"LAYOUT@DICT", "Ein LAYOUT definiert wie das Modell auf einer Seite dargestellt wird."},
    {"LEADER@DICT", "Ein LEADER ist ein Entity was als Pfeil dargestellt wird."},
    {"LINE@DICT", "Eine LINE ist ein Entity das als Linie zwischen 2 Punkten im Raum dargestellt wird."},
    {"LTYPE@DICT", "Ein LTYPE ist ein Eintrag in der {TABLES}-Sektion, der einen Linientyp definiert."},
    {"LWPOLYLINE@DICT", "Eine LWPOLYLINE ist ein Entity, das als eine 2D-Polylinie mit optionaler variabler Breite dargestellt wird."},
    {"MATERIAL@DICT", "Ein MATERIAL definiert ein Material für photorealistische Visualisierung."},
    {"MLEADERSTYLE@DICT", "Ein MLEADERSTYLE defineirt den Stil eines {MULTILEADER}s."},
    {"MLINE@DICT", "Eine MLINE ist ein Entity bestehend aus mehreren Linien."},
    {"MLINESTYLE@DICT", "Ein MLINESTYLE definiert die Darstellung einer {MLINE}."},
    {"MTEXT@DICT", "Ein MTEXT ist ein Entity, dass einen mehrzeiligen Text beschreibt."},
    {"MULTILEADER@DICT", "Ein MULTILEADER ist ein Entity, dass als mehrere kombinierte Pfeile dargestellt wird. Zur Zeit nicht unterstützt."},
    {"PLOTSETTINGS@DICT", "Ein PLOTSETTINGS-Objekt definiert Plot-Einstellungen."},
    {"POINT@DICT", "Ein POINT ist ein Entity, dass normalerweise als Punkt dargestellt wird, aber es können auch andere einfache Symbole am angegebenen Ort angezeigt werden."},
    {"POLYLINE@DICT", "Ein POLYLINE ist ein komplexes Entity, dass als 2D-Linie mit variabler Breite, als 3D-Linie, oder als 3D-Netz dargestellt wird."},
    {"RASTERVARIABLES@DICT", "RASTERVARIABLES definieren Einstellungen, die für die Darstellung von {IMAGE}-Entities genutzt werden."},
    {"RAY@DICT", "Ein RAY ist ein Entity, das als Linie, deren eines Ende im Unendlichen liegt, dargestellt wird."},
    {"REGION@DICT", "Eine REGION ist ein Entity, das komplexe 2D-Formen definiert."},
    {"SCALE@DICT", "Ein SCALE definiert eine Skalierungseinstellung."},
    {"SEQEND@DICT", "Ein SEQEND wird intern genutzt, um das Ende einer Sequenz von Entities zu markiern."},
    {"SHAPE@DICT", "Ein SHAPE ist ein Entity, das eine Form extrahiert aus einer SHX-Datei, einfügt."},
    {"SOLID@DICT", "Ein SOLID ist ein Entity, das als flaches Dreieck der Viereck dargestellt wird."},
    {"SORTENTSTABLE@DICT", "Ein SORTENTSTABLE definiert eine Darstellungsreihenfolge von Entities."},
    {"SPATIAL_FILTER@DICT", "Ein SPATIAL_FILTER definiert zusätzliches Clipping in 3D."},
    {"SPLINE@DICT", "Ein SPLINE ist ein Entity, das eine NURBS-Kurve einfügt."},
    {"STYLE@DICT", "Ein STYLE ist ein Eintrag in der {TABLES}-Sektion, der einen Textstil definiert."},
    {"TABLECONTENT@DICT", "Ein TABLECONTENT-Objekt beschreibt den Inhalt eines {ACAD_TABLE}-Entitys."},
    {"TEXT@DICT", "Ein TEXT ist ein Entity, das einen einzeiligen Text beschreibt."},
    {"TOLERANCE@DICT", "Eine TOLERANCE ist ein Entity, dass als mehrere Zellen mit Textinhalt dargestellt wird."},
    {"TRACE@DICT", "Ein TRACE ist ein Entiy, das als flaches Dreieck oder Viereck dargestellt wird."},
    {"UCS@DICT", "Ein UCS ist ein Eintrag in der {TABLES}-Sektion, der ein benutzerdefiniertes Koordinatensystem beschreibt."},
    {"VERTEX@DICT", "Ein VERTEX ist ein spezielles Entity, das einen Punkt einer {POLYLINE} beschreibt."},
    {"VIEW@DICT", "Eine VIEW ist ein Eintrag in der {TABLES}-Sektion, der eine Ansicht des Modells beschreibt."},
    {"VIEWPORT@DICT", "Ein VIEWPORT ist ein Entity, das als Fenster auf das Modell oder einen Teil davon dargestellt wird."},
    {"VISUALSTYLE@DICT", "Ein VISUALSTYLE definiert einen Darstellungsstil."},
    {"VPORT@DICT", "Ein VPORT definiert ein Fenster auf das Modell oder einen Teil davon."},
    {"WIPEOUT@DICT", "Ein WIPEOUT ist ein Entity, das als eine Form, die mit Hintergrundfarbe gefüllt wird, dargestellt wird."},
    {"WIPEOUTVARIABLES@DICT", "WIPEOUTVARIABLES enthalten Einstellungen für {WIPEOUT}s."},
    {"XLINE@DICT", "Eine XLINE ist ein Entity, das als Linie, deren beide Ende im Unendlichen liegen, dargestellt wird."},
    {"XRECORD@DICT", "Ein XRECORD wird intern genutzt, um diverse Daten in der {OBJECTS}-Sektion zu speichern."},

    {"HEADER@DICT", "Die HEADER-Sektion enthält diverse globale Einstellungen, die meisten nur für das zukünftige Verhalten von AUtoCAD relevant."},
    {"TABLES@DICT", "Tie TABLES-Sektion enthält verschieden Sammlungen von Objekten wie {LAYER}s, {LTYPE|Linientypen}, {STYLE|Textstilen} u.ä."},
    {"CLASSES@DICT", "Die CLASSES-Sektion enthält interne Daten, die die Speicherung verschiedener Objekte beschreiben."},
    {"BLOCKS@DICT", "Die BLOCKS-Sektion enhält alle {BLOCK}s."},
    {"ENTITIES@DICT", "Die ENTITIES-Sektion enthält das Modell als Sequenz von Entities."},
    {"OBJECTS@DICT", "Die OBJECTS-Sektion enthält verschiedene Verwaltungsdaten, meist in Form von {DICTIONARY}s."},
    {"ACDSDATA@DICT", "Die ACDSDATA-Sektion entält eine Datenbank, die für verschiedene Zwecke genutzt wird."},
    {"THUMBNAILIMAGE@DICT", "Die THUMBNAILIMAGE-Sektion ist eine optionale Sektion, die eine bildliche Repräsentation des Dateiinhalts enthält."},
  };
  /**
   * Each row must be a two-element array with the String key at index 0 and the text at index 1,
   * since ListResourceBundle reads rows in exactly that shape. For example, the row for
   * "LINE@DICT" makes getString("LINE@DICT") return the sentence describing a line between two
   * points, while getObject on the same key returns that same String. The ordering of rows carries
   * no meaning for lookups, because they end up in a map.
   */
  @Override
  protected Object[][] getContents () {
    // Returns the static array itself, so every instance of this bundle hands ListResourceBundle
    // the same rows rather than a private copy; rows added to the table above become visible
    // without any change here.
    return contents;
  }
}
