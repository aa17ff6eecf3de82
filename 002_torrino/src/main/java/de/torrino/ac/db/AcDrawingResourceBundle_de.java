/*
 * Supplies the German texts for a DXF/DWG drawing library: reader messages, warnings and errors,
 * labels for entity and object properties, and display names for enumeration and flag values.
 * Java's ResourceBundle lookup picks this class for German locales because its name is the base
 * name AcDrawingResourceBundle with the _de suffix. Lookups use the string key in the first column
 * of each row of the static contents table and return the text in the second column. Many texts
 * carry numbered placeholders such as %0, %1 and %2 that the caller fills in, and the numbering
 * must match the arguments passed. For example, warnVersionTooNew uses %0 and %2 but not %1. The
 * table is built once, when the class is initialised. Four of its keys come from calls to
 * getI18nTag on Layer.Visibility constants, so Layer must load successfully before this bundle can
 * be used.
 */
package de.torrino.ac.db;

import java.util.ListResourceBundle;

/**
 *
 * This class represents a list with all localizable texts.
 */
public class AcDrawingResourceBundle_de extends ListResourceBundle {
    /**
     * Suffix constant whose value is the text "_ENABLED". It is protected and static, so
     * subclasses and classes in this package can reach it, but nothing in this class reads it, and
     * it is not a key in the contents table.
     */
    protected static final String FLAG_ON = "_ENABLED";
    /**
     * Suffix constant whose value is the text "_DISABLED", the counterpart of FLAG_ON. It is
     * protected and static like FLAG_ON. No key in the contents table ends with it, and nothing in
     * this class reads it.
     */
    protected static final String FLAG_OFF = "_DISABLED";
    /**
     * Per-instance copy of the key "warnVersionTooNew", which also appears as a key in the
     * contents table. Because it is private and final, only code inside this class could use it,
     * and changing it here does not rename the table entry.
     */
    private final String warnVersionTooNew = "warnVersionTooNew";

    // L10N: Put here the translated texts
    static final Object[][] contents = {
            // LOCALIZE THIS
            {"msgReading", "Lese %0...   "},
            {"msgPacked", "Datei ist gepackt."},
            {"msgBinary", "Dies ist binäres DXF!"},
            {"msgEOF", "Dateiende erreicht."},
            {"msgReadingSHX", "Lese SHX-Font %0..."},
            {"msgSHX2DXF", "Konvertiere SHX %0 in virtuelle Zeichnung..."},
            {"msgImgLoad", "Bilddatei '%0' geladen (gefunden unter '%1')."},
            {"msgVersion", "Version %0 (AutoCAD %1)"},
            {"warnNoHeader", "Keine HEADER-Sektion!"},
            {"warnNoAcadver", "Keine AutoCAD-Versionsnummer definiert!"},
            {"warnUnknownVersion", "Versionsnummer '%0' unbekannt, nutze '%1' (AutoCAD %2)"},
            {"warnVersionTooNew", "Versionsnummer '%0' ist zu neu, versuche trotzdem zu laden (geratene Version: AutoCAD %2)"},
            {"warnUnknownLayer", "Unbekannter LAYER %0 referenziert!"},
            {"warnUnknownSection", "Überspringe unbekannte SEKTION %0!"},
            {"warnUnknownEntity", "Unbekannte ENTITIES %0!"},          // used if entity unknown and not marked as proxy entity
            {"warnUnknownEntityProxy", "Unbekannte ENTITIES %0 (möglicherweise trotzdem darstellbar)!"}, // used if entity unknown but marked as proxy entity
            {"warnUnknownObject", "Unbekannte OBJECTS %0 ignoriert!"},
            {"warnUnknownEntitySingle", "Ein unbekanntes Entity des Typs %1 ignoriert!"},   // %1: unknown type
            {"warnUnknownEntityMany", "%0 unbekannte Entities des Typs %1 ignoriert!"},     // %0: number, %1: unknown type
            {"warnUnknownEntityProxySingle", "Ein unbekanntes Entity des Typs %1 gefunden, möglicherweise trotzdem darstellbar!"},   // %1: unknown type
            {"warnUnknownEntityProxyMany", "%0 unbekannte Entities des Types %1 gefunden, möglicherweise trotzdem darstellbar!"},     // %0: number, %1: unknown type
            {"warnUnknownObjectSingle", "Ein unbekanntes Objekt des Typs %1 ignoriert!"},   // %1: unknown type
            {"warnUnknownObjectMany", "%0 unbekannte Objekte des Typs %1 ignoriert!"},     // %0: number, %1: unknown type
            {"warnRenumberedHandles", "Datei enthält doppelt verwendete Handles, was zu fehlenden oder falschen Referenzen führen kann."},
            {"warnIncorrectReferences", "Datei enthält inkorrekte Referenzen! "},
            {"warnUnknownStyle", "Unbekannter STYLE %0 referenziert, benutze stattdessen Standard!"},
            {"warnEmptyLwPolyline", "Inkorrekte LWPOLYLINE ohne Vertices beginnt in Zeile %0!"},
            {"warnFutureEntity", "Entitytyp %0 ist nicht definiert für die Version dieser Zeichnung (erstes Auftreten in Zeile %2)!"},
            {"warnFutureSection", "Sektion %0 ist nicht erlaubt für Version %1, Folgefehler möglich!"},
            {"warnImgWrongFormat", "Konnte Bilddatei '%0' nicht laden: Format wird nicht unterstützt!"},
            {"warnImgNotFound", "Konnte Bilddatei '%0' nicht laden: Datei nicht gefunden!"},
            {"warnImgSizeMismatch", "Konnte Bilddatei '%0' nicht laden: Größe ist inkorrekt!"},
            {"warnUnresolvedHandles", "Datei enthielt %0 nicht auflösbare Referenzen!"},
            {"warnBOM", "Die Datei startet mit einer Byte-Order-Markierung (%0). Dies schränkt die Kompatibilität stark ein!"},
            {"warnSkippedLines", "Beim Lesen wurden %0 inkorrekte Zeilen ignoriert!"},
            {"warnEntitiesForSpecialBlock", "Kaputtes DXF mit Entities für Spezial-BLOCK %0!"},
            {"warnMisplacedTermEntity", "Überspringe falsch platziertes Entity %0!"},
            {"warnGerber", "Datei ist kaputt, Versionsangabe außerhalb des HEADERs! Versuche Reparatur..."},
            {"err!Internal", "Interner Fehler"},
            {"err!FileNotFound", "Datei nicht gefunden: \"%0\""},
            {"err!Read", "%0 (Zeile %1)"},
            {"err!VertexAfterPolyline", "POLYLINE nicht gefolgt von VERTEX/SEQEND (Entity %0 ab Zeile %1)"},
            {"err!InHeader", "Unerwarteter HEADER-Eintrag %0"},
            {"err!InThumbNailImage", "Unerwarteter THUMBNAILIMAGE-Eintrag %0"},
            {"err!UnsupportedCodepage", "Codeseite %0 definiert in Zeile %1 wird nicht unterstützt, benutze stattdessen Default-Codeseite!"},
            {"err!Drawing", "Dies scheint keine DXF-Datei zu sein..."},
            {"err!InvalidGroup", "Inkorrekte Gruppennummer %0"},
            {"err!UnexpectedGroup", "Unerwrtete Gruppennummer %0"},
            {"err!Syntax", "Falsche Syntax"},
            {"err!Format", "Falsches Format"},
            {"err!Nested", "Verschachtelte BLOCKS sind nicht erlaubt."},
            {"err!IO", "Interner Eingabe-/Ausgabefehler beim Öffnen von \"%0\":\n%1"},
            {"err!EOF", "Unerwartetes Dateiende"},
            {"err!Line2Long", "Zeile zu lang: %0"},
            {"err!ioWrite", "Fehler beim Schreiben: %0"},
            {"err!GroupCode", "Unpassender Gruppencode %0 für Gruppe vom Typ %1!"},
            {"err!BlocksNoBlock", "Unerwartetes Entity %0 in der BLOCKS-Sektion, nur BLOCK ist erlaubt an dieser Stelle!"},
            {"err!ClassesNoClass", "Unerwartetes Objekt %0 in der CLASSES-Sektion, nur CLASS ist erlaubt and dieser Stelle!"},
            {"err!eedNotSimple", "Unerwarteter EED-Eintrag: Gruppierung statt einfach!"},
            {"err!eedGroupMismatch", "EED-Gruppencode unerwartet: %1 anstatt %0"},
            {"err!eedTypeMismatch", "EED-Gruppentyp unerwartet"},
            {"err!DsInvalidValue", "Ungültiger Data-Storage-Wert"},
            {"err!DsMissingType", "Fehlende Typ-Gruppe im Data-Storage"},
            {"err!DsUnknownType", "Unbekannter Wertetyp im Data-Storage"},
            {"err!noTranslation", "Kann Entity vom Typ %0 nicht verschieben!"},
            {"err!UnsupportedInVersion", "Eigenschaft %0 wird nicht unterstützt in Version %1!"},
            {"err!zip", "ZIP-Datei kann nicht entpackt werden!\n" +
                    "Der Grund kann die Benutzung von Nicht-ASCII-Zeichen (z.B. Umlauten) in\n" +
                    "Dateinamen sein oder die Verwendung nicht-standardisierter Packmethoden.\n" +
                    "Bitte entpacken Sie die ZIP-Datei anderweitig und laden Sie die entpackte DXF- oder DWG-Datei."},
            {"err!WritingToStopped", "Schreiben auf angehaltenen Writer!"},
            {"err!ObjectAddedTwice", "Ein Objekt darf nicht zweimal in der selben Zeichnung auftreten: bitte klomen!"},
            {"err!ObjectTwoDrawings", "Ein Objekt kann nicht zu zwei Zeichnungen gehören: bitte klonen!"},
            {"err!EntityNotAllowedHere", "Ein Entity des Typs %0 ist an dieser Stelle nicht erlaubt!"},
            {"err!CannotAddToUnattachedSpecialBlock", "Kann keine Entities zu einem Spezialblock hinzufügen, wenn dieser nicht zu einem Modell gehört!"},
            {"err!NameClash", "Ein %0 mit dem Namen %1 ist bereits vorhanden!"},
            {"err!UnsupportedForVersion", "Operation is nicht unterstützt in Zeichnung mit Version %0!"},
            {"err!NoDictionaryVariables", "Dictionary variables are not supported for AutoCAD version %0!"},
            {"TABLES.STANDARD.REMOVE", "Das Enrfernen des Standard-%0s '%1' ist nicht erlaubt!"},
            {"err!ForbiddenVersion", "Operation nicht möglich in dieser Version!"},
            {"de.torrino.ac.ModelBackReferenceLostError#message", "Das Modell ist bereits gelöscht!"},
            {"err!UnexpectedEntity4Polyline", "Unexpected entity of type %0! Allowed are VERTEX and SEQEND!"},
            {"err!UnexpectedEntity4Insert", "Unexpected entity of type %0! Allowed are ATTRIB and SEQEND!"},
            {"err!UnexpectedEntity4Blocks", "Unexpected entity of type %0! Allowed is only BLOCK!"},
            {"err!TooManyMatrixCoordinates", "Zu viele Einträge für Matrix! "},
            {"err!NotEnoughMatrixCoordinates", "Nicht genug Einträge für Matrix: %0!"},

            // Codepage Descriptions -- MUST start with "cp"
            {"cpUnset", "Undefinierte Kodierung"},        // codepage was not read yet
            {"cpAnsi1252", "Latin 1 Windows-Kodierung"},
            {"cpAnsi1250", "Latin 2 Windows-Kodierung"},
            {"cpAnsi1251", "Kyrillische Windows-Kodierung"},
            {"cpAnsi1253", "Griechische Windows-Kodierung"},
            {"cpAnsi1254", "Latin 5 Windows-Kodierung"},
            {"cpAnsi1255", "Hebäische Windows-Kodierung"},
            {"cpAnsi1256", "Arabische Windows-Kodierung"},
            {"cpAnsi1257", "Baltische Windows-Kodierung"},
            {"cpAnsi1258", "Vietnamesiche Windows-Kodierung"},
            {"cpJohab", "Koreanische Windows-Kodierung (Johab)"},
            {"cp437", "Original-Kodierung des IBM-PCs, oft in alten Zeichnungen genutzt"},
            {"cpISO_1", "Standard-Kodierung für West-Europa (Latin 1)"},
            {"cpISO_2", "Standard-Kodierung für Ost-Europa (Latin 2)"},
            {"cpISO_3", "Standard-Kodierung Süd-Europa (Latin 3)"},
            {"cpISO_4", "Standard-Kodierung Nord-Europa (Latin 4)"},
            {"cpISO_5", "Standard-Kodierung Kyrillisch (Latin 5)"},
            {"cpISO_6", "Standard-Kodierung Arabisch (Latin 6)"},
            {"cpISO_7", "Standard-Kodierung Griechisch (Latin 7)"},
            {"cpISO_8", "Standard-Kodierung Hebräisch (Latin 8)"},
            {"cpISO_9", "Standard-Kodierung Türkisch (Latin 9)"},
            {"cpISO_10", "Standard-Kodierung Nordisch (Latin 10)"},
            {"cpMacRoman", "Standard-Kodierung auf älteren Macs"},

            // Flag texts and such -- MUST also start with "val"
            {"valFLAG_CONNECTOR", " | "},
            {"valUNKNOWN", "<UNBEKANNT>"},
            {"valTrue", "<JA>"},
            {"valFalse", "<NEIN>"},

            // Info texts for handle et al -- MUST start with "inf"
            {"infHandle", "Elementreferenz"},
            {"infEED", "Erweiterte Elementdaten"},
            {"infEEDContent", "Inhalt der erweiterten Elementdaten"},
            {"infEntityType", "DXF-Entitytyp"},
            {"infObjectType", "DXF-Objekttyp"},
            {"infFilePos", "Startzeile"},

            // AcDbEntity info texts
            {"infLayer", "Layer"},
            {"infLineType", "AutoCAD-Linientyp"},
            {"infColor", "AutoCAD-Farbindex"},
            {"infElevation", "Erhebung"},
            {"infThickness", "Höhe"},
            {"infLtScale", "Linientyp-Skalierung"},
            {"infVisibilityFlag", "Sichtbarkeit"},
            {"valVisible", "SICHTBAR"},
            {"valInvisible", "UNSICHTBAR"},
            {"infLayoutTabName", "Layout-Tabname"},
            {"infTile", "Bereich"},
            {"valPaperSpace", "Papierbereich"},
            {"valModelSpace", "Modellbereich"},
            {"infTrueColor", "RGB-Farbwert"},
            {"infNamedColor", "Benannte Farbe"},
            {"infTransparency", "Transparenz"},
            {"valTransparencyByBlock", "VONBLOCK"},
            {"valTransparencyByLayer", "VONLAYER"},
            {"infLineWeight", "Linienwichtung"},
            {"valLineWeightStandard", "STANDARD"},
            {"valLineWeightByBlock", "VONBLOCK"},
            {"valLineWeightByLayer", "VONLAYER"},
            {"infMaterial", "Material"},
            {"infPlotStyle", "Plotstil"},
            {"infShadowMode", "Schattenmodus"},
            {"valShadowCastAndReceive", "Wirft und empfängt Schatten"},
            {"valShadowCast", "Wirft Schatten"},
            {"valShadowReceive", "Empfängt Schatten"},
            {"valShadowIgnore", "Ignoriert Schatten"},
            {"infUpwardDir", "Hochzugsrichtung"},
            {"infProxyGraphics", "Proxy-Grafik"},
            {"infSoftHandleToOwnerObject", "Soft Handle zum besitzenden Objekt"},
            {"infHardHandleToOwnerDict", "Hard-Handle zum Erweiterungsverzeichnis (XDICT)"},
            {"infSoftHandleToOwnerDict", "Soft-Handle #%0 zum persistentem Reaktor"},
            {"infAnnotative", "Ist anotativ?"},
            {"infAnnotationAlwaysVisible", "Ist die Annotation immer sichtbar?"},

            // AcDb3dFaceEntity
            {"inf3DFACEinvisibleLines", "Maske für unsichtbare Linien"},

            // AcDbArcEntity
            {"infARCstartAngle", "Anfangswinkel (Grad)"},
            {"infARCendAngle", "Endwinkel (Grad)"},

            // AcDbAttDefEntity
            {"infATTDEFquestionText", "Nachfragetext"},

            // AcDbAttEntity
            {"infATTRIBtag", "Name"},
            {"infATTRIBflags", "Schalter"},
            {"infATTRIBfieldLength", "Feldlänge"},
            {"valNoFlags", "<UNGESETZT>"},
            {"valATT_INVISIBLE", "UNSICHTBAR"},
            {"valATT_FIXED", "FEST"},
            {"valATT_CHECK", "ÜBERPRÜFEN"},
            {"valATT_PREDEFINED", "VORDEFINIERT"},

            // AcDbBlockEntity
            {"infBLOCKname", "Blockname"},
            {"infBLOCKtype", "Blocktyp"},
            {"infBLOCKexternal", "Externe Referenz"},
            {"infBLOCKrefPoint", "Referenzpunkt"},
            {"infBLOCKdescription", "Beschreibung"},
            {"infBLOCKflags", "Schalter"},

            // AcDbBlockEntity Record
            {"infBLOCKblockRecord", "Zugehöriger BLOCK_RECORD"},
            {"infBLOCK_RECORDlayout", "Layout"},
            {"infBLOCK_RECORDpreview", "Vorschau"},
            {"infBLOCK_RECORDinsertionUnits", "Einfügeeinheiten"},
            {"infBLOCK_RECORDexplodability", "Expplodierbarkeit"},
            {"infBLOCK_RECORDscalability", "Skalierbarkeit"},
            {"infBLOCK_RECORDblockRef", "Blockreferenz %0"},
            {"infBLOCK_RECORDassocBlock", "Zugehöriger BLOCK"},

            // AcDbCircleEntity
            {"infCIRCLEcenter", "Mittelpunkt"},
            {"infCIRCLEradius", "Radius"},

            // AcDbDimensionEntity
            {"infDIMtype", "Typ"},
            {"valDIM_TYPE_STANDARD", "Linearbemaßung"},
            {"valDIM_TYPE_ALIGNED", "Ausgerichtete Bemaßung"},
            {"valDIM_TYPE_ANGULAR", "4-Punkt-Winkelbemaßung"},
            {"valDIM_TYPE_DIAMETER", "Durchmesser-Bemaßung"},
            {"valDIM_TYPE_RADIUS", "Radialbemaßung"},
            {"valDIM_TYPE_ANGULAR_3POINT", "3-Punkt-Winkelbemaßung"},
            {"valDIM_TYPE_ORDINATE", "Koordinatenachsenbemaßung"},

            {"valDIM_SINGLE_REF", "ist einzige BLOCK-Referenz"},
            {"valDIM_ORDINATE_X", "X-Koordinate"},
            {"valDIM_ORDINATE_Y", "Y-Koordinate"},
            {"valDIM_USER_TEXT_POS", "benutzerdefinierte Textposition"},

            {"infDIMdefinitionPoint", "Definitionspunkt"},
            {"infDIMinsertPoint", "Einfügepunkt"},
            {"infDIMtextCenterPoint", "Textmittelpunkt"},
            {"infDIMblockName", "BLOCK-Name"},
            {"infDIMstyleName", "STYLE-Name"},

            {"infDIMtext", "Text"},

            {"infDIMref3", "Referenzpunkt 3"},
            {"infDIMref4", "Referenzpunkt 4"},
            {"infDIMref5", "Referenzpunkt 5"},
            {"infDIMref6", "Referenzpunkt 6"},

            {"infDIMlineLength", "Führungslinienlänge"},
            {"infDIMrotation", "Führungslinienwinkel (Grad)"},

            {"infDIMhorizontal", "Winkel der Waagerechten (Grad)"},
            {"infDIMhelpRot", "Winkel der Hilfslinien (Grad)"},
            {"infDIMtextRot", "Drehwinkel der Texts (Grad)"},

            {"infDIMattachmentPos", "Position"},
            {"valDIM_ATTACH_TOP_LEFT", "oben links"},
            {"valDIM_ATTACH_TOP_CENTER", "oben mittig"},
            {"valDIM_ATTACH_TOP_RIGHT", "oben rechts"},
            {"valDIM_ATTACH_MIDDLE_LEFT", "Mitte links"},
            {"valDIM_ATTACH_MIDDLE_CENTER", "Mitte mittig"},
            {"valDIM_ATTACH_MIDDLE_RIGHT", "Mitte rechts"},
            {"valDIM_ATTACH_BOTTOM_LEFT", "unten links"},
            {"valDIM_ATTACH_BOTTOM_CENTER", "unten mittig"},
            {"valDIM_ATTACH_BOTTOM_RIGHT", "unten rechts"},

            {"infDIMtextLineSpacing", "Zeilenabstand"},
            {"valDIM_LINE_SPACING_LEAST", "MINIMAL"},
            {"valDIM_LINE_SPACING_EXACT", "EXAKT"},
            {"infDIMlineSpacingFactor", "Zeilenabstandsfaktor"},
            {"infDIMactualMeasure", "Tatsächliches Maß"},

            // AcDbEllipseEntity
            {"infELLIPSEcenter", "Mittelpunkt"},
            {"infELLIPSEaxis", "Achsenrichtung"},
            {"infELLIPSEaspectRatio", "Seitenverhältnis"},
            {"infELLIPSEstartAngle", "Startwinkel (Grad)"},
            {"infELLIPSEendAngle", "Endwinkel (Grad)"},

            // AcDbInsertEntity
            {"infINSERTblock", "BLOCK-Name"},
            {"infINSERTinsertPos", "Einfügeposition"},
            {"infINSERTscaleX", "X-Skalierung"},
            {"infINSERTscaleY", "Y-Skalierung"},
            {"infINSERTscaleZ", "Z-Skalierung"},
            {"infINSERTrotation", "Drehwinkel (Grad)"},
            {"infINSERTrows", "Anzahl Zeilen"},
            {"infINSERTcols", "Anzahl Spalten"},
            {"infINSERTrowDist", "Zeilenabstand"},
            {"infINSERTcolDist", "Spaltenabstand"},

            // AcDbLineEntity
            {"infLINEpoint1", "Startpunkt"},
            {"infLINEpoint2", "Endpunkt"},

            // AcDbInfiniteLineEntity
            {"infInfLinePosition", "Position"},
            {"infInfLineDirection", "Richtung"},

            // AcDbLWPolylineEntity
            {"infLWPOLYtype", "Typ"},
            {"infLWPOLYconstantWidth", "Konstante Breite"},
            {"infLWPOLYvertices", "Anzahl Punkte"},
            {"infLWVERTEXpos", "Position von Punkt %0"},
            {"infLWVERTEXbulge", "Ausbuchtung von Punkt %0"},
            {"infLWVERTEXstartWidth", "Startbreite von Punkt %0"},
            {"infLWVERTEXendWidth", "Endbreite von Punkt %0"},

            // AcDbPointEntity
            {"infPOINTpos", "Position"},
            {"infPOINTrotation", "Drehwinkel"},

            // AcDbPolylineEntity
            {"valPOLYsub_POLYFACE_MESH", "Vielflächennetz (indizierte Geometrie)"},
            {"valPOLYsub_FACE", "Polygonnetz"},
            {"valPOLYsub_3DLINE", "3dimensionale Linie"},
            {"valPOLYsub_2DLINE", "2dimensionale Linie"},
            {"valPOLY_CURVE_FIT", "mit angenäherten Punkten"},
            {"valPOLY_CLOSED_U", "geschlossen in U-Richtung"},
            {"valPOLY_CLOSED_V", "geschlossen in V-Richtung"},
            {"valPOLY_CLOSED", "geschlossen"},
            {"valPOLY_OPEN", "nicht geschlossen"},
            {"valPOLY_CONT_LTYPE", "kontinuierliche Linientypanpassung"},
            {"valPOLY_SEGMENT_LTYPE", "segmentweise Linientypanpassung"},
            {"valPOLY_SMOOTH_B_SPLINE_2", "B-Spline vom Grad 2"},
            {"valPOLY_SMOOTH_B_SPLINE_3", "B-Spline vom Grad 3"},
            {"valPOLY_SMOOTH_BEZIER", "Bezier"},
            {"infPOLYtype", "Typ"},
            {"infPOLYbase", "Basispunkt"},
            {"infPOLYnrCtrl", "Anzahl Kontrollpunkte"},
            {"infPOLYnrCtrlU", "Anzahl Kontrollpunkte in U-Richtung"},
            {"infPOLYnrCtrlV", "Anzahl Kontrollpunkte in V-Richtung"},
            {"infPOLYnrApprox", "Anzahl angenäherte Punkte"},
            {"infPOLYnrApproxM", "Anzahl angenäherte Punkte in U-Richtung"},
            {"infPOLYnrApproxN", "Anzahl angenäherte Punkte in V-Richtung"},
            {"infPOLYvertex", "Vertex #%0"},

            // AcDbShapeEntity
            {"infSHAPEpos", "Position"},
            {"infSHAPEsize", "Größe"},
            {"infSHAPEname", "Shape-Name"},
            {"infSHAPErotation", "Rotationswinkel (Grad)"},
            {"infSHAPEaspectRatio", "Aspektverhältnis (x:y)"},
            {"infSHAPEslantAngle", "Neigungsdswinkel (Grad)"},
            {"infSHAPEstyle", "Zugeordneter Textstil"},
            {"infSHAPEloaded", "Shape wurde geladen?"},

            // AcDbSolidEntity
            {"infSOLIDpoint0", "1. Ecke"},
            {"infSOLIDpoint1", "2. Ecke"},
            {"infSOLIDpoint2", "3. Ecke"},
            {"infSOLIDpoint3", "4. Ecke"},

            // AcDbSplineEntity
            {"valSPLINE_RATIONAL", "rational"},
            {"valSPLINE_PERIODIC", "periodisch"},
            {"valSPLINE_LINEAR", "linear"},
            {"valSPLINE_PLANAR", "planar"},
            {"infSPLINEtype", "Typ"},
            {"infSPLINEparametrization", "Parametrisierungstyp"},
            {"infSPLINEdegree", "Grad"},
            {"infSPLINEknotTolerance", "Knoten-Toleranz"},
            {"infSPLINEctrlTolerance", "Kontrollpunkt-Toleranz"},
            {"infSPLINEfitTolerance", "Fitpunkt-Toleranz"},
            {"infSPLINEstartTangent", "Starttangente"},
            {"infSPLINEendTangent", "Endtangente"},
            {"infSPLINEknot", "Knoten %0"},
            {"infSPLINEctrl", "Kontrollpunkt %0"},
            {"infSPLINEfit", "Fitpunkt %0"},

            // AcDbHelixEntity
            {"infHELIXmajorReleaseNumber", "Release-Nummer"},
            {"infHELIXmaintenanceReleaseNumber", "Maintenance-Release-Nummer"},
            {"infHELIXaxisBasePoint", "Basis-Punkt der Achse"},
            {"infHELIXstartPoint", "Start-Punkt der Helix"},
            {"infHELIXaxisDirection", "Richtung der Achse"},
            {"infHELIXradius", "Helix-Radius"},
            {"infHELIXnumberOfTurns", "Anzahl Umdrehungen"},
            {"infHELIXturnHeight", "Höhe einer Umdrehung"},
            {"infHELIXrightHanded", "Rechtshändig?"},
            {"infHELIXconstrainType", "Einschränken auf"},

            // AcDbTextEntity
            {"infTEXTpos", "Position"},
            {"infTEXTtext", "Text"},
            {"infTEXTheight", "Texthöhe"},
            {"infTEXTaspectRatio", "Seitenverhältnis"},
            {"infTEXTslant", "Neigungswinkel (Grad)"},
            {"infTEXTrotation", "Rotationswinkel (Grad)"},
            {"infTEXTstyle", "Textstil"},
            {"infTEXThAdjust", "Horizontale Ausrichtung"},
            {"infTEXTvAdjust", "Vertikale Ausrichtung"},
            {"infTEXTadjustPoint", "Ausrichtungspunkt"},
            {"infTEXTmirror", "Spiegelung"},
            {"valTEXT_MIRROR_NONE", "<keine>"},
            {"valTEXT_MIRROR_X", "HORIZONTAL"},
            {"valTEXT_MIRROR_Y", "VERTIKAL"},
            {"valTEXT_H_LEFT", "LINKS"},
            {"valTEXT_H_CENTER", "MITTIG"},
            {"valTEXT_H_RIGHT", "RECHTS"},
            {"valTEXT_H_ADJUST", "AUSGERICHTET"},
            {"valTEXT_H_MID", "MITTELPUNKT"},
            {"valTEXT_H_FITTED", "EINGEPASST"},
            {"valTEXT_V_BASE", "GRUNDLINIE"},
            {"valTEXT_V_BOTTOM", "UNTEN"},
            {"valTEXT_V_CENTER", "MITTE"},
            {"valTEXT_V_TOP", "OBEN"},

            // AcDbVertexEntity
            {"valVERTEX_TYPE_STANDARD", "STANDARD"},
            {"valVERTEX_FIT_POINT", "INTERPOLIERTER_FIT_PUNKT"},
            {"valVERTEX_TANGENT", "TANGENTE"},
            {"valVERTEX_LINE_FIT", "LINIEN_FIT_PUNKT"},
            {"valVERTEX_CONTROL", "KONTROLL_PUNKT"},
            {"valVERTEX_LINE_3D", "LINIE_3D_PUNKT"},
            {"valVERTEX_MESH_3D", "FLÄCHE_3D_PUNKT"},
            {"valVERTEX_POLYFACE_MESH", "FLÄCHE_IN_VIELFÄCHENNETZ"},
            {"infVERTEXtype", "Typ"},
            {"infVERTEXposition", "Position"},
            {"infVERTEXstartWidth", "Startbreite"},
            {"infVERTEXendWidth", "Endbreite"},
            {"infVERTEXbulge", "Ausbuchtung"},
            {"infVERTEXtangent", "Tangentenrichtung (Grad)"},
            {"infVERTEXreferences", "Flächeneckenreferenz"},

            // AcDbMTextEntity
            {"infMTEXTinsertPoint", "Einfügepunkt"},
            {"infMTEXTxAxisDir", "Richtung der X-Achse"},
            {"infMTEXTinitHeight", "Anfangshöhe"},
            {"infMTEXTrefWidth", "Referenzbreite"},
            {"infMTEXTrefHeight", "Referenzhöhe"},
            {"infMTEXTattach", "Einfügeausrichtung"},
            {"infMTEXTdrawDir", "Schreibrichtung"},
            {"infMTEXTtext", "Text"},
            {"infMTEXTextText", "Erweiterter Text"},
            {"infMTEXTstyle", "Textstil"},
            {"infMTEXThorSize", "Resultierende horizontale Größe"},
            {"infMTEXTverSize", "Resultierende vertikale Größe"},
            {"infMTEXTrotation", "Rotationswinkel"},
            {"infMTEXTspacing", "Zeilenabstand"},
            {"infMTEXTspacingFactor", "Zeilenabstandsfaktor"},
            {"infMTEXT_BGbgcolor", "Hintergrundfarbe"},
            {"infMTEXT_BGcolor", "Erweiterte Hintergrundfarbe %0"},
            {"infMTEXT_BGfillBoxScale", "Füllboxskalierung"},
            {"infMTEXT_BGfillSetting", "Fülleinstellung"},
            {"valMTEXT_BG_FILL_COLOR", "FARBE"},
            {"valMTEXT_BG_FILL_WINDOW", "FENSTER"},
            {"valMTEXT_BG_FILL_TEXT_FRAME", "RAHMEN"},
            {"infMTEXTcolType", "Spaltentyp"},
            {"valMTEXTcolType_None", "Keine Spalten"},
            {"valMTEXTcolType_Static", "Statische Spalten"},
            {"valMTEXTcolType_Dynamic", "Dynamische Spalten"},
            {"infMTEXTcolCount", "Spaltenanzahl"},
            {"infMTEXTcolFlowReversed", "Spaltenreihenfolge umgekehrt?"},
            {"infMTEXTcolAutoHeight", "Spalten nutzen automatische Höhe?"},
            {"infMTEXTcolWidth", "Spaltenbreite"},
            {"infMTEXTcolGutter", "Spaltenabstand"},
            {"infMTEXTcolHeight", "Spaltenhöhe"},
            {"infMTEXTfont", "Genutzter Font #%0"},

            {"valATTACH_TOP_LEFT", "OBEN LINKS"},
            {"valATTACH_TOP_CENTER", "OBEN MITTIG"},
            {"valATTACH_TOP_RIGHT", "OBEN RECHTS"},
            {"valATTACH_MIDDLE_LEFT", "MITTE LINKS"},
            {"valATTACH_MIDDLE_CENTER", "MITTE MITTIG"},
            {"valATTACH_MIDDLE_RIGHT", "MITTE RECHTS"},
            {"valATTACH_BOTTOM_LEFT", "UNTEN LINKS"},
            {"valATTACH_BOTTOM_CENTER", "UNTEN MITTIG"},
            {"valATTACH_BOTTOM_RIGHT", "UNTEN RECHTS"},
            {"valDRAW_DIR_LEFT_TO_RIGHT", "von LINKS nach RECHTS"},
            {"valDRAW_DIR_TOP_TO_BOTTOM", "von OBEN nach UNTEN"},
            {"valDRAW_DIR_BY_STYLE", "durch STYLE bestimmt"},
            {"valSPACING_LEAST", "MINIMUM (größere Buchstaben überschreiben)"},
            {"valSPACING_EXACT", "EXAKT (größere Buchstaben überschreiben nicht)"},


            // AcDbHatchEntity
            {"infHATCHelevationPoint", "Erhebungspunkt"},
            {"infHATCHpatternName", "Füllmustername"},
            {"infHATCHsolidFill", "Flächige Füllung"},
            {"infHATCHassociative", "Assoziativ"},
            {"valHATCH_STYLE_NORMAL", "Füll gerade/ungerade ('normaler' Stil)"},
            {"valHATCH_STYLE_OUTER", "Fülle die äußerste Begrenzung ('Außen'-Stil)"},
            {"valHATCH_STYLE_IGNORE", "Fülle gesamte Fläche ('Ignorier'-Stil)"},
            {"infHATCHstyle", "Füll-Stil"},
            {"valHATCH_PATTERN_USER_DEFINED", "benutzerdefiniert"},
            {"valHATCH_PATTERN_PREDEFINED", "vorgegeben"},
            {"valHATCH_PATTERN_CUSTOM", "angepasst"},
            {"infHATCHpatternType", "Füllmustertyp"},
            {"infHATCHpatternAngle", "Füllmusterwinkel"},
            {"infHATCHpatternScale", "Füllmusterskalierung"},
            {"infHATCHpatternDouble", "Füllmuster verdoppeln"},
            {"infHATCHpixelSize", "Pixelgröße"},
            {"infHATCHnrSeedPoints", "Anzahl Startpunkte"},
            {"infHATCHseedPoint", "Startpunkt %0"},

            {"valHATCHboundsPolyline", "Polylinien-Rand"},
            {"valHATCHboundsCompound", "zusammengesetzter Rand"},
            {"valHATCHboundsLine", "Linienkante"},
            {"valHATCHboundsCircArc", "Kreisbogenkante"},
            {"valHATCHboundsEllArc", "Elliptische Bogenkante"},
            {"valHATCHboundsSpline", "Spline-Kante"},
            {"infHATCHboundsType", "Randtyp"},
            {"infHATCHboundsEdgeType", "Kantentyp"},
            {"infHATCHboundsPolyVertices", "Anzahl Punkte"},
            {"infHATCHboundsPolyBulge", "Hat Ausbuchtungen"},
            {"infHATCHboundsPolyClosed", "Geschlossen"},
            {"infHATCHboundsNrSourceEntities", "Anzahl Ursprungsentities, aus denen dieser Rand erzeugt wurde"},
            {"infHATCHboundsSourceEntity", "Ursprungsentity-Handle"},
            {"infHATCHboundsTypeFlag", "Randpfadtyp-Flags"},
            {"infHATCHboundsNrEdges", "Anzahl Kanten"},

            {"infHATCHboundsLineStart", "Startpunkt der Linie"},
            {"infHATCHboundsLineEnd", "Endpunkt der Linie"},
            {"infHATCHboundsArcCenter", "Bogen-Mittelpunkt"},
            {"infHATCHboundsArcRadius", "Bogen-Radius"},
            {"infHATCHboundsArcStartAngle", "Anfangswinkel des Bogens"},
            {"infHATCHboundsArcEndAngle", "Endwinkel des Bogens"},
            {"infHATCHboundsArcCCW", "Bogen läuft gegen den Uhrzeigersinn"},
            {"infHATCHboundsArcAspectRatio", "Verhältnis von langer zu kurzer Achse"},
            {"infHATCHboundsArcLongAxis", "Richtung der langen Achse"},

            {"infHATCHboundsSplineDegree", "Spline-Grad"},
            {"infHATCHboundsSplineRational", "Spline ist rational"},
            {"infHATCHboundsSplinePeriodic", "Spline ist periodisch"},
            {"infHATCHboundsSplineNrKnots", "Anzahl Knoten"},
            {"infHATCHboundsSplineNrCP", "Anzahl Kontrollpunkte"},

            {"infHATCHpatternAngle", "Musterwinkel"},
            {"infHATCHpatternBase", "Musterbasis"},
            {"infHATCHpatternOffset", "Musterabstand"},
            {"infHATCHpatternDashes", "Musterlinien"},

            // AcDbLeaderEntity
            {"valLEADER_CREATED_WITH_TEXT_ANNOTATION", "Erzeugt mit Text-Hinweis"},
            {"valLEADER_CREATED_WITH_TOLERANCE_ANNOTATION", "Erzeugt mit Toleranz-Hinweis"},
            {"valLEADER_CREATED_WITH_BLOCK_REFERENCE_ANNOTATION", "Erzeugt mit Blockreferenz-Hinweis"},
            {"valLEADER_CREATED_WITHOUT_ANNOTATION", "Erzeugt ohne Hinweis"},
            {"infLEADERdimStyle", "Dimensionsstil"},
            {"infLEADERarrowHead", "Hat Pfeilspitze"},
            {"infLEADERsplinePath", "Hat Spline-Pfad"},
            {"infLEADERcreationFlag", "Erzeugungsart"},
            {"infLEADERhasHookline", "Hat Anschlusslinie"},
            {"infLEADERhookLineDir", "Richtung der Anschlusslinie"},
            {"valLEADERhooklineParallelHorizontal", "wie Horizontalrichtung"},
            {"valLEADERhooklineOppositeHorizontal", "entgegengesetzt der Horizontalrichtung"},
            {"infLEADERannotationHeight", "Hinweishöhe"},
            {"infLEADERannotationWidth", "Hinweisbreite"},
            {"infLEADERnrVertices", "Anzahl Punkte im Pfad"},
            {"infLEADERvertex", "Punktkoordinaten"},
            {"infLEADERspecialColor", "Spezialfarbe"},
            {"infLEADERannotationHandle", "Elementreferenz des Hinweis-Elements"},
            {"infLEADERhorizontalDir", "Horizontalrichtung"},
            {"infLEADERblockRefOffset", "Abstand zum Blockreferenzeinfügepunkt"},
            {"infLEADERannotationOffset", "Abstand zum Hinweiseinfügepunkt"},

            // AcDbViewportTableRecord
            {"infVIEWPORTcenterPoint", "Mittelpunkt (Paper)"},
            {"infVIEWPORTwidth", "Breite (Papier)"},
            {"infVIEWPORTheight", "Höhe (Papier)"},
            {"valViewportStatusInvisible", "AN aber unsichtbar"},
            {"valViewportStatusOff", "AUS"},
            {"valViewportStatusOn", "AN mit Index %0"},
            {"infVIEWPORTstatus", "Sichtbarkeitsstatus"},
            {"infVIEWPORTid", "Identifikator-Nummer"},
            {"infVIEWPORTviewCenter", "Ansichtsmittelpunkt (Papier)"},
            {"infVIEWPORTsnapBase", "Fang-Basispunkt (Papier)"},
            {"infVIEWPORTsnapSpacing", "Fang-Abstände (horizontal, vertikal)"},
            {"infVIEWPORTgridSpacing", "Raster-Abstände (horizontal, vertikal)"},
            {"infVIEWPORTviewDirection", "Ansichtsrichtung (Welt)"},
            {"infVIEWPORTviewTarget", "Ansichtszielpunkt (Welt)"},
            {"infVIEWPORTfocalLength", "Brennweite in mm (Kleinbild-Äquivalent)"},
            {"infVIEWPORTfrontClipZ", "Frontclip-Ebenen-Abstand"},
            {"infVIEWPORTbackClipZ", "Backclip-Ebenen-Abstand"},
            {"infVIEWPORTviewHeight", "Ansichtshöhe (Welt)"},
            {"infVIEWPORTsnapAngle", "Fang- und Raster-Winkel (Grad)"},
            {"infVIEWPORTviewTwistAngle", "Ansichtdrehwinkel (Grad)"},
            {"infVIEWPORTcircleZoomPercentage", "Kreis-Zoom (%)"},
            {"infVIEWPORTfrozenLayers", "Gefrorene Layer"},
            {"valVIEWPORT_STATUS_FLAG_PERSPECTIVE", "perspektivisch"},
            {"valVIEWPORT_STATUS_FLAG_FRONTCLIPPING", "Frontclipping"},
            {"valVIEWPORT_STATUS_FLAG_BACKCLIPPING", "Backclipping"},
            {"valVIEWPORT_STATUS_FLAG_UCS_FOLLOW", "BKS nachführen"},
            {"valVIEWPORT_STATUS_FLAG_FRONTCLIP_NOT_AT_EYE", "Frontclip nicht an Kameraposition"},
            {"valVIEWPORT_STATUS_FLAG_UCS_ICON_VISIBLE", "BKS-Icon sichtbar"},
            {"valVIEWPORT_STATUS_FLAG_UCS_ICON_AT_ORIGIN", "BKS-Icon am Ursprung"},
            {"valVIEWPORT_STATUS_FLAG_FAST_ZOOM", "Schneller Zoom"},
            {"valVIEWPORT_STATUS_FLAG_SNAP_MODE", "Schnapp-Modus an"},
            {"valVIEWPORT_STATUS_FLAG_GRID_MODE", "Gitter ist an"},
            {"valVIEWPORT_STATUS_FLAG_ISOMETRIC_SNAP_STYLE", "Isometrischer Schnappmodus"},
            {"valVIEWPORT_STATUS_FLAG_HIDE_PLOT_MODE", "verstecken bei Plot"},
            {"valVIEWPORT_STATUS_FLAG_KISO_PAIR_TOP", "KISO oben an"},
            {"valVIEWPORT_STATUS_FLAG_KISO_PAIR_RIGHT", "KISO rechts an"},
            {"valVIEWPORT_STATUS_FLAG_ZOOM_LOCKING", "Zoom fest"},
            {"valVIEWPORT_STATUS_FLAG_CURRENTLY_ALWAYS", "?derzeitig? an"},
            {"valVIEWPORT_STATUS_FLAG_NONRECT_CLIPPING", "Polygon-Clipping"},
            {"valVIEWPORT_STATUS_FLAG_VIEWPORT_TURNED_OFF", "Viewport versteckt"},
            {"valVIEWPORT_STATUS_FLAG_GRID_OUTSIDE_LIMITS", "Gitter überall"},
            {"valVIEWPORT_STATUS_FLAG_ADAPTIVE_GRID_DISPLAY", "Anpassendes Gitter"},
            {"valVIEWPORT_STATUS_FLAG_GRID_SUBDIVISION", "Erlaube Gitterunterteilung"},
            {"infVIEWPORTstatusBits", "Status-Flags"},
            {"infVIEWPORTclippingBoundaryHandle", "Handle des Clipping-Polygons"},
            {"infVIEWPORTplotstyleSheet", "Handle des Plot-Stylesheets"},
            {"valVIEWPORT_RENDER_MODE_2D_OPTIMIZED", "2D optimiert (klassisches 2D)"},
            {"valVIEWPORT_RENDER_MODE_WIREFRAME", "Drahtgitter"},
            {"valVIEWPORT_RENDER_MODE_HIDDEN_LINE", "Drahtgitter (hidden line)"},
            {"valVIEWPORT_RENDER_MODE_FLAT_SHADED", "flat shaded"},
            {"valVIEWPORT_RENDER_MODE_GOURAUD_SHADED", "Gouraud shaded"},
            {"valVIEWPORT_RENDER_MODE_FLAT_SHADED_WIREFRAME", "flat shaded mit Drahtgitter"},
            {"valVIEWPORT_RENDER_MODE_GOURAUD_SHADED_WIREFRAME", "Gouraud shaded mit Drahtgitter"},
            {"infVIEWPORTrenderMode", "Render Modus"},
            {"infVIEWPORTownUCS", "Hat eigenes BKS (Benutzerkoordinatensystem)"},
            {"infVIEWPORTucsAtOrigin", "BKS am Ursprung"},
            {"infVIEWPORTucsOrigin", "BKS-Urpsrung"},
            {"infVIEWPORTucsXAxis", "BKS-X-Achse"},
            {"infVIEWPORTucsYAxis", "BKS-Y-Achse"},
            {"infVIEWPORTnamedUcsHandle", "Handle für benanntes BKS"},
            {"infVIEWPORTorthographicUcsHandle", "Handle für orthographisches BKS"},
            {"valVIEWPORT_UCS_ORTHO_TYPE_NONE", "kein"},
            {"valVIEWPORT_UCS_ORTHO_TYPE_TOP", "oben"},
            {"valVIEWPORT_UCS_ORTHO_TYPE_BOTTOM", "unten"},
            {"valVIEWPORT_UCS_ORTHO_TYPE_FRONT", "vorne"},
            {"valVIEWPORT_UCS_ORTHO_TYPE_BACK", "hinten"},
            {"valVIEWPORT_UCS_ORTHO_TYPE_LEFT", "links"},
            {"valVIEWPORT_UCS_ORTHO_TYPE_RIGHT", "rechts"},
            {"infVIEWPORTorthographicUcsType", "Typ des orthographischen BKS"},
            {"infVIEWPORTelevation", "Viewport-Erhebung"},
            {"infVIEWPORTannotativeScale", "Annotative Skalierung"},

            // AcDbView
            {"infVIEWcenterPoint", "Ansichtsmittelpunkt"},
            {"infVIEWwidth", "Ansichtsbreite"},
            {"infVIEWheight", "Ansichtshöhe"},
            {"infVIEWdirection", "Blickrichtung"},
            {"infVIEWtarget", "Blickzielpunkt"},
            {"infVIEWfocus", "Brennweite"},
            {"infVIEWfrontClipDist", "Frontclip-Ebenen-Abstand"},
            {"infVIEWbackClipDist", "Backclip-Ebenen-Abstand"},
            {"infVIEWtwist", "Ansichtsdrehwinkel [Grad]"},

            // AcDbVport
            {"infVPORTlowerLeft", "Untere linke Ecke"},
            {"infVPORTupperRight", "Obere rechte Ecke"},
            {"infVPORTaspectRatio", "Seitenverhältnis (Breite/Höhe)"},

            // AcDbGroup
            {"infGROUPdescription", "Beschreibung"},
            {"infGROUPanonymous", "Anonym?"},
            {"infGROUPselectable", "Selektierbar?"},
            {"infGROUPentity", "Entity %0"},

            // AcDbLayout
            {"infLAYOUTname", "Layout-Name"},
            {"infLAYOUTflags", "Layout-Flags"},
            {"infLAYOUTtabOrder", "Tab-Index"},
            {"infLAYOUTminLimits", "Minimale Limiten"},
            {"infLAYOUTmaxLimits", "Maximale Limiten"},
            {"infLAYOUTinsertionBase", "Einfügebasis"},
            {"infLAYOUTminExtent", "Minimale Ausdehnung"},
            {"infLAYOUTmaxExtent", "Maximale Ausdehnung"},
            {"infLAYOUTelevation", "Erhebung"},
            {"infLAYOUTucsOrigin", "BKS-Ursprung"},
            {"infLAYOUTucsXAxis", "BKS-X-Achse"},
            {"infLAYOUTucsYAxis", "BKS-Y-Achse"},
            {"infLAYOUTucsOrthoType", "BKS-Ortho-Typ"},
            {"infLAYOUTpaperSpaceBlockHandle", "Papierbereichsblock-Handle"},
            {"infLAYOUTviewportHandle", "Viewport-Handle"},
            {"infLAYOUTnamedUcsHandle", "Handle des benannten BKS"},
            {"infLAYOUTbaseUcsHandle", "Basis-BKS-Handle"},
            {"infLAYOUTshadePlotHandle", "ShadePlot-Handle"},

            // AcDbPlotSettings
            {"infPlotSettingsName", "Ploteinstellungen-Name"},
            {"infPlotSettingsPrinterOrPlotConfig", "Druckername or Plot-Konfigurationsdatei-Name"},
            {"infPlotSettingsPaperSize", "Papiergröße"},
            {"infPlotSettingsPlotViewName", "Plot-View"},
            {"infPlotSettingsLeftPaperMargin", "Linker Papierrand [mm]"},
            {"infPlotSettingsBottomPaperMargin", "Unterer Papierrand [mm]"},
            {"infPlotSettingsRightPaperMargin", "Rechter Papierrand [mm]"},
            {"infPlotSettingsTopPaperMargin", "Oberer Papierrand [mm]"},
            {"infPlotSettingsPaperWidth", "Papierbreite [mm]"},
            {"infPlotSettingsPaperHeight", "Papierhöhe [mm]"},
            {"infPlotSettingsPlotOriginX", "Plot-Ursprung-X"},
            {"infPlotSettingsPlotOriginY", "Plot-Ursprung-Y"},
            {"infPlotSettingsPlotWindowLowerLeftX", "Plot-Fenster unten links: X"},
            {"infPlotSettingsPlotWindowUpperRightX", "Plot-Fenster oben rechts: X"},
            {"infPlotSettingsPlotWindowLowerLeftY", "Plot-Fenster unten links: Y"},
            {"infPlotSettingsPlotWindowUpperRightY", "Plot-Fenster oben rechts: Y"},
            {"infPlotSettingsPaperUnits", "Papiereinheiten"},
            {"infPlotSettingsDrawingUnits", "Zeichnungseinheiten"},
            {"infPlotSettingsPlotLayoutFlags", "Plot-Layout-Flags"},
            {"infPlotSettingsPlotPaperUnits", "Plot-Papiereinheiten"},
            {"infPlotSettingsPlotRotation", "Plot-Rotation"},
            {"infPlotSettingsPlotType", "Plot-Typ"},
            {"infPlotSettingsStyleSheet", "Style-Sheet"},
            {"infPlotSettingsStandardScaleType", "Standard-Skalierungstyp"},
            {"infPlotSettingsShadePlotMode", "ShadePlot-Modus"},
            {"infPlotSettingsShadePlotResolutionLevel", "ShadePlot-Auflösungsstufe"},
            {"infPlotSettingsShadePlotCustomDPI", "ShadePlot: Benutzerdefinierte DPI"},
            {"infPlotSettingsScaleValue", "Skalierung"},
            {"infPlotSettingsPaperImageOriginX", "Papierbildursprung X"},
            {"infPlotSettingsPaperImageOriginY", "Papierbildursprung Y"},
            {"infPlotSettingsShadePlotHandle", "ShadePlot-Handle"},

            // AcDbRegion
            {"infREGIONacisCodeVersion", "ACIS-Code-Version"},
            {"infREGIONsatText", "Eingebettete SAT-Datei"},
            {"infREGIONflag", "Flag"},
            {"infREGIONuuid", "UUID"},

            // AcRxSymbolTableRecord
            {"infTableName", "Name des Tabelleneintrags"},
            {"infFlaggedTableFlags", "Tabelleneintrag-Flags"},
            {"valTableFlags:LayerFrozen", "Gefroren (d.h. nicht gezeichnet)"},
            {"valTableFlags:LayerAutoFrozen", "Standardmäßig gefroren in allen Viewports"},
            {"valTableFlags:LayerLocked", "gesperrt"},
            {"valTableFlags:LayerPlotting", "wird gedruckt"},
            {"valTableFlags:ViewTargetPaper", "Paperspace-Ansicht"},
            {"valTableFlags:BlockAnonymous", "Anonym"},
            {"valTableFlags:BlockHasVariableAttributes", "Hat variable Attribute"},
            {"valTableFlags:BlockXRef", "Ist eine extere Reference"},
            {"valTableFlags:BlockXRefOverlay", "Ist ein externes Overlay"},
            {"valTableFlags:StyleShape", "Definiert Shapes"},
            {"valTableFlags:StyleVertical", "Vertikal"},
            {"valTableFlags:DimStyleUnknown", "<Unbekannt>"},
            {"valTableFlags:XRef", "Hängt ab von einer externen Referenz"},
            {"valTableFlags:XRefResolved", "Die externe Referenz war in der letzten Sitzung verfügbar"},
            {"valTableFlags:Referenced", "In der letzten Sitzung wurde dieser Tabelleneintrag genutzt"},

            // AcDbLayerTableRecord
            {"infLAYERcolor", "Farbe"},
            {"infLAYERvisible", "Sichtbar?"},
            {"infLAYERltype", "Linientyp-Name"},
            {"infLAYERplotting", "Wird geplotted?"},
            {"infLAYERlineWeight", "Linienbreite"},
            {"infLAYERPlotStyle", "Plotstil"},
            {"infLAYERMaterial", "Material"},
            {"infLAYERVisualStyle", "Visueller Stil"},

            // AcDbLinetypeTableRecord
            {"infLTYPEdescription", "Linientyp-Beschreibung"},
            {"infLTYPEcompleteLength", "Gesamtlänge"},
            {"infLTYPEpatternLength", "Eintrag %0: Länge"},
            {"infLTYPEpatternType", "Eintrag %0: Typ"},
            {"valLTYPE_PATTERN_TYPE_SIMPLE", "<SIMPEL>"},
            {"valLTYPE_PATTERN_TYPE_FLAG_ABSOLUTE_ROTATION", "<ROTIERT>"},
            {"valLTYPE_PATTERN_TYPE_EMBEDDED_SHAPE", "<SHAPE>"},
            {"valLTYPE_PATTERN_TYPE_EMBEDDED_TEXT", "<TEXT>"},
            {"infLTYPEpatternShapeNumber", "Eintrag %0: Shape-Index"},
            {"infLTYPEpatternStyle", "Eintrag %0: Textstil"},
            {"infLTYPEpatternScale", "Eintrag %0: Skalierung"},
            {"infLTYPEpatternRotation", "Eintrag %0: Rotation (Grad)"},
            {"infLTYPEpatternOffsetX", "Eintrag %0: X-Offset"},
            {"infLTYPEpatternOffsetY", "Eintrag %0: Y-Offset"},
            {"infLTYPEpatternText", "Eintrag %0: Text"},
            {"infLTYPEpatternLoadRepresentation", "Eintrag %0: Representation wurde geladen"},

            // AcDbTextStyleTableRecord
            {"infSTYLEfontName", "Font-Name"},
            {"infSTYLEbigFontName", "Bigfont-Name"},
            {"infSTYLEheight", "Feste Fonthöhe"},
            {"infSTYLEaspect", "Aspektverhältnis"},
            {"infSTYLEslant", "Neigungswinkel"},
            {"infSTYLEdirection", "Richtung"},

            // AcDbToleranceEntity
            {"infTOLERANCEdimStyle", "Dimensionsstil-Name"},
            {"infTOLERANCEinsertPoint", "Einfügepunkt"},
            {"infTOLERANCEtext", "Toleranztext"},
            {"infTOLERANCExAxisDirection", "X-Achsen-Richtung"},

            // AcDbMLineEntity
            {"infMLINEstyleName", "Name des Multilinienstils"},
            {"infMLINEstyleHandle", "Handle des Multilinienstils"},
            {"infMLINEscaleFactor", "Scalierungsfaktor"},
            {"infMLINEjustification", "Ausrichtung"},
            {"valMLINE_JUSTIFICATION_TOP", "OBEN"},
            {"valMLINE_JUSTIFICATION_NULL", "NULL"},
            {"valMLINE_JUSTIFICATION_BOTTOM", "UNTEN"},
            {"infMLINEflags", "Flags"},
            {"valMLINE_FLAG_HAS_VERTICES", "HAT_VERTEXES"},
            {"valMLINE_FLAG_CLOSED", "GESCHLOSSEN"},
            {"valMLINE_FLAG_SUPPRESS_START_CAPS", "UNTERDRÜCKE_ANFANGS_KAPPE"},
            {"valMLINE_FLAG_SUPPRESS_END_CAPS", "UNTERDRÜCKE_END_KAPPE"},

            {"infMLINEnrSegments", "Anzahl Segmente"},
            {"infMLINEnrElements", "Anzahl Elemente"},
            {"infMLINEstartPoint", "Startpunkt"},

            // AcDbMLineStyle
            {"infMLINESTYLEname", "Name"},
            {"infMLINESTYLEdescription", "Beschreibung"},
            {"infMLINESTYLEflags", "Flags"},
            {"valMLINESTYLE_FLAG_FILL_ON", "GEFÜLLT"},
            {"valMLINESTYLE_FLAG_DISPLAY_METERS", "MITER ANZEIGEN"},
            {"valMLINESTYLE_FLAG_START_SQUARE_CAP", "FLACHE STARTKAPPE"},
            {"valMLINESTYLE_FLAG_START_ROUND_CAP", "RUNDE STARTKAPPE"},
            {"valMLINESTYLE_FLAG_START_INNER_ARCS_CAP", "INNERE STARTBÖGEN"},
            {"valMLINESTYLE_FLAG_END_SQUARE_CAP", "FLACHE ENDKAPPE"},
            {"valMLINESTYLE_FLAG_END_ROUND_CAP", "RUNDE ENDKAPPE"},
            {"valMLINESTYLE_FLAG_END_INNER_ARCS_CAP", "INNERE ENDBÖGEN"},
            {"infMLINESTYLEfillColor", "Füllfarbe"},
            {"infMLINESTYLEstartAngle", "Startwinkel (Grad)"},
            {"infMLINESTYLEendAngle", "Endwinkel (Grad)"},
            {"infMLINESTYLEnrElements", "Anzahl Elemente"},

            // AcDbDictionary
            {"infDICTIONARYhardOwner", "Ist Hard Owner?"},
            {"infDICTIONARYduplicateRecordType", "Behandlung von duplizierten Einträgen?"},
            {"valDUP_NOT_APPLICABLE", "<Nicht anwendbar>"},
            {"valDUP_KEEP_EXISTING", "<Keep Existing>"},
            {"valDUP_USE_CLONE", "<Use Clone>"},
            {"valXREF_DO_NAME", "<XREF Do Name>"},
            {"valDUP_DO_NAME", "<Do Name>"},
            {"valDUP_UNMANGLE_NAME", "<Unmangle Name>"},
            {"infDICTIONARYentry", "Eintrag \"%0\""},

            // AcDbDictionaryVar
            {"infNAMEDname", "Name"},

            // AcDbDictionaryWithDefault
            {"infDICT_W_DEFdefault", "Default-Objekt"},

            // AcDbXrecord
            {"infXRECORDduplicateCloningType", "Klontyp für doppelte Records"},
            {"infXRECORDgroup", "Gruppe #%0"},

            // common color
            {"colorByBlock", "VONBLOCK"},
            {"colorByLayer", "VONLAYER"},
            {"colorByEntity", "VONENTTTY"},
            {"colorByIndex", "Farbindex %0"},
            {"colorRgb", "RGB-Farbe %0"},
            {"colorNamed", "Benannte Farbe '%0' (RGB %1)"},

            // AcDbSection
            {"infSectionName", "Sektionsname"},
            {"infGroup", "Gruppe #%0"},

            // AcDbRasterImageDef
            {"infIMAGEDEF_REACTORclassVersion", "Klassenversion"},
            {"infIMAGEDEF_REACTORassociatedImageObject", "Zugehöriges IMAGE-Objekt"},
            {"infIMAGEDEFclassVersion", "Klassenversion"},
            {"infIMAGEDEFFilename", "Bilddateiname"},
            {"infIMAGEDEFimageSize", "Bildgröße (Pixel)"},
            {"infIMAGEDEFdefaultPixelSize", "Default-Pixelgröße"},
            {"infIMAGEDEFimageIsLoaded", "Bild ist geladen?"},
            {"infIMAGEDEFresolutionUnit", "Auflösungseinheit"},
            {"infIMAGEDEFimageLoadResult", "Resultat des Ladens der Bilddatei"},

            // AcDbRasterImage
            {"infIMAGEclassVersion", "Klassenversion"},
            {"infIMAGEinsertPoint", "Einfügepunkt"},
            {"infIMAGEuVector", "Horizontale Bildrichtung"},
            {"infIMAGEvVector", "Vertikale Bildrichtung"},
            {"infIMAGEimageSize", "Bildgröße"},
            {"infIMAGEimageDefHandle", "Bilddefinition"},
            {"infIMAGEdisplayProps", "Anzeigeflags"},
            {"valIMAGE_DISP_PROP_NONE", "KEINE"},
            {"infIMAGEclippingState", "Clipping nutzen"},
            {"infIMAGEbrightness", "Helligkeitswert"},
            {"infIMAGEcontrast", "Kontrastwert"},
            {"infIMAGEfade", "Ausbleichwert"},
            {"infIMAGEimageDefReactor", "Bilddefinitions-Reaktor"},
            {"valIMAGE_CLIPPING_BOUNDS_RECT", "<RECHTECKIG>"},
            {"valIMAGE_CLIPPING_BOUNDS_POLY", "<POLYGONAL>"},
            {"infIMAGEclippingBoundaryType", "Clipgrenzenart"},
            {"infIMAGEnrBoundaryPoints", "Anzahl Clipgrenzpunkte"},
            {"infIMAGEclippingBoundaryPoint", "Clipgrenzpunkt"},
            {"infIMAGEclipOutside", "Außerhalb clippen?"},

            // AcDbRasterVariables
            {"infRASTERVARIABLESclassVersion", "Klassenversion"},
            {"infRASTERVARIABLESdisplayingFrame", "Rahmen anzeigen"},
            {"infRASTERVARIABLEShighQuality", "Hohe Qualität anzeigen"},
            {"infRASTERVARIABLESimageUnits", "Bildeinheit"},

            // AcDbDbColor
            {"infDBCOLORname", "Farbname"},
            {"infDBCOLORbookName", "Offiziell Bezeichnung"},
            {"infDBCOLORrgbValue", "Farbwert"},
            {"infDBCOLORaci", "Am besten passender Farbimdex"},

            // AcDbDictionaryVar
            {"infDICTIONARYVARscheme", "Schema"},
            {"infDICTIONARYVARvalue", "Wert der Variablen"},

            // AcDbClass
            {"infCLASSdxfRecordName", "Name des DXF-Eintrags"},
            {"infCLASScppClassName", "Name der zugehörigen C++Klasse"},
            {"infCLASSappName", "Applicationsname"},
            {"infCLASScapabilityFlags", "Fähigkeitenflags"},
            {"infCLASSinstanceCount", "Instanzzähler"},
            {"infCLASSwasAProxy", "War ein Proxy?"},
            {"infCLASSisAnEntity", "Ist ein Entity?"},

            {"valCLASScapNone", "KEINE"},
            {"valCLASScapCloning", "<CLONEN>"},
            {"valCLASScapColor", "<FARBE>"},
            {"valCLASScapErase", "<LÖSCHEN>"},
            {"valCLASScapLayer", "<LAYER>"},
            {"valCLASScapLineweight", "<LINIENBREITE>"},
            {"valCLASScapLtype", "<LINIENTYP>"},
            {"valCLASScapLtypeScale", "<LINIENTYP SKALIERUNG>"},
            {"valCLASScapPlotStyle", "<PLOTSTIL>"},
            {"valCLASScapTransform", "<TRANSFORM>"},
            {"valCLASScapVisibility", "<SICHTBARKEIT>"},
            {"valCLASScapNoDialog", "<KEIN DIALOG>"},
            {"valCLASScapR13Proxy", "<R13 PROXY>"},

            // AcDbSpatialFilter
            {"infSpatialFilterBoundaryPoint", "Clippolygon-Punkt %0"},
            {"infSpatialFilterLocalOrigin", "Localer Ursprung"},
            {"infSpatialFilterBoundaryDisplay", "Zeige ClipPolygon?"},
            {"infSpatialFilterClippingPlaneNormal", "Clipebenen-Normale"},
            {"infSpatialFilterFrontClip", "Frontclipping?"},
            {"infSpatialFilterFrontClipDistance", "Frontclipebenen-Distanz"},
            {"infSpatialFilterBackClip", "Backclipping?"},
            {"infSpatialFilterBackClipDistance", "Backclipebenen-Distanz"},
            {"infInverseInsertionTransform", "Inverse Einfügetransformation"},
            {"infClippingSpaceTransform", "Clipebenen-Transformation"},

            // AcDbOleFrame
            {"infOLEversion", "OLE-Version"},
            {"infOLEapplication", "OLE-Ziel-Applikation"},
            {"infOLEdataLength", "Länge der binären Daten"},
            {"infOLEupperLeft", "Obere linke Ecke"},
            {"infOLEupperRight", "Obere rechte Ecke"},
            {"infOLElowerRight", "Untere rechte Ecke"},
            {"infOLElowerLeft", "Untere linke Ecke"},
            {"infOLEhighMetricsWidth", "Hochgenaue Breite"},
            {"infOLEhighMetricsHeight", "Hochgenaue Höhe"},
            {"infOLEitemVersion", "OLE-Item-Version"},
            {"infOLEitemId", "OLE-Item-Id"},
            {"infOLEadviseType", "OLE-Empfehlungstyp"},
            {"infOLEmonikerFlag", "OLE-Moniker-Flag"},
            {"infOLEdrawAspect", "OLE-Zeichnungsaspekt"},
            {"infOLEcfDir", "OLE-Compound-File-Verzeichnis"},
            {"infOLEstream", "OLE-Info (/^AOle)"},
            {"infOLEcompObj", "OLE-Info (/^ACompObj)"},

            // AcDbOleFrame.Preview
            {"infPreviewType", "Typ der OLE-Vorschau"},

            // AcDbViewportEntity
            {"infViewport", "Viewport"},

            // AcEvalGraph
            {"infEvalGraph#maxNodeId", "Maximale Node-ID"},
            {"infEvalGraph#grp97", "Unbekannte Gruppe 97"},
            {"infEvalGraph#numNodes", "Anzahl Knoten"},
            {"infEvalGraph#node", "Knoten"},
            {"valEvalGraph#nodeName", "Knoten %0"},
            {"infEvalGraph#numEdges", "Anzahl Kanten"},
            {"infEvalGraph#edge", "Kante"},
            {"valEvalGraph#edgeName", "Kante %0"},
            {"infEvalGraph.Node#index", "Knoten-Index"},
            {"infEvalGraph.Node#flags", "Knoten-Flags"},
            {"infEvalGraph.Node#id", "Knoten-ID"},
            {"infEvalGraph.Node#expression", "Zugehöriges Expression-Objekt"},
            {"infEvalGraph.Node#firstInEdge", "Erste eingehende Kante"},
            {"infEvalGraph.Node#lastInEdge", "Letzte eingehende Kante"},
            {"infEvalGraph.Node#firstOutEdge", "Erste ausgehende Kante"},
            {"infEvalGraph.Node#lastOutEdge", "Letzte ausgehende Kante"},
            {"infEvalGraph.Edge#index", "Kanten-Index"},
            {"infEvalGraph.Edge#flags", "Kanten-Flags"},
            {"infEvalGraph.Edge#referenceCount", "Referenzzähler"},
            {"infEvalGraph.Edge#startNode", "Start-Knoten"},
            {"infEvalGraph.Edge#endNode", "End-Knoten"},
            {"infEvalGraph.Edge#prevInEdge", "Vorige eingehende Kante"},
            {"infEvalGraph.Edge#nextInEdge", "Nächste eigehende Kante"},
            {"infEvalGraph.Edge#prevOutEdge", "Vorige ausgehende Kante"},
            {"infEvalGraph.Edge#nextOutEdge", "Nächste ausgehende Kante"},
            {"infEvalGraph.Edge#reversed", "Umgedreht"},

            {"infEvalExpr#nodeIndex", "Knoten-ID"},
            {"infEvalExpr#version", "Format-Version"},
            {"infEvalGraph#namedValue", "Benannter Wert"},
            {"infEvalGraph#unknownDwgInt", "Unbekannter Wert (nur in DWG)"},

            {"nameEvalExpr.ParamNodeConnect", "Knotenverbindung #%0"},
            {"nameEvalExpr.PNC#name", "%0; Parameter %1 Name"},
            {"nameEvalExpr.PNC#node", "%0: Parameter %1 Knoten"},

            // AcBlockElement
            {"infBlockElement#elementName", "Element-Name"},
            {"infBlockElement#version", "Element-Format"},
            {"infBlockElement#group1071", "Unbekannter Wert"},

            // AcDbBlockGripExpr
            {"infBlockGripExpr#actionConnection#name", "Ajtions-Name"},
            {"infBlockGripExpr#actionConnection#id", "Aktions-ID"},

            // AcBlockGrip
            {"infBlockGrip#node1", "Griff-Knoten 1"},
            {"infBlockGrip#node2", "Griff-Knoten 2"},
            {"infBlockGrip#position", "Griff-Position"},
            {"infBlockGrip#cycling", "Ist zyklisch??"},
            {"infBlockGrip#cyclingWeight", "Zykliergewicht"},

            // AcBlockAction
            {"nameBlockAction#actionNode", "Aktions-Knoten %0"},
            {"nameBlockAction#actionEntity", "Beeinflusstes Entity %0"},
            {"infBlockAction#actionPosition", "Position der Aktion"},

            // AcBlockParameter
            {"infBlockParameter#showingProperties", "Zeigt Eigenschaften?"},
            {"infBlockParameter#chainingActions", "Verkettet Aktionen?"},

            // AcBlock1PtParameter
            {"infBlock1PtParameter#point", "Parameter-Punkt 1"},
            {"infBlock1PtParameter#gripNode", "Griff-Knoten"},

            // AcDbSectionAlgorithm
            {"infSectionName", "Name des Abschnitts"},
            {"infSectionSettings", "Schnitteinstellungen"},
            {"infSectionVerticalDirection", "Vertikalrichtung"},
            {"infSectionTopHeight", "Höhe oben"},
            {"infSectionBottomHeight", "Höhe unten"},
            {"infSectionIndicatorTransparency", "Indikator-Transparenz (%)"},
            {"infSectionIndicatorColor", "Indikator-Farbe"},
            {"infSectionVertex", "Schnittlinien-Punkt #%0"},
            {"infSectionBackLineVertex", "Hinterlinien-Punkt #%0"},

            // General
            {"infTotal", "Gesamt"},

            //
            // reader warnings
            //
            {"MissingSeverity.Unknown", "Das gerade gelesene Objekt ist unbekannt."},
            {"MissingSeverity.Venial", "Das Objekt, dessen Einlesen fehlschlug, wird nicht für die Anzeige genutzt.\n" +
                    "Weiterlesen ist möglich und sollte nicht zu sichtbaren Differenzen führen."},
            {"MissingSeverity.Substantial", "Das Objekt, dessen Einlesen fehlschlug, wird für die Anzeige genutzt.\n" +
                    "Weiterlesen wird wahrscheinlich zu sichtbaren Abweichungen führen."},
            {"MissingSeverity.Fatal", "Das Object, dessen Einlesen fehlschlug, ist wesentlich fürs Lesen der Datei.\n" +
                    "Weiterlesen ist nicht mehr möglich."},

            {"PrivacyLeakFlags.EED", "Die Daten enthalten Erweiterte-Element-Daten (EED)." +
                    "EED können beliebige Informationen enthalten."},
            {"PrivacyLeakFlags.Name", "Die Daten können kurze Namen enthalten " +
                    "(z.B. Layer- oder Blocknamen)."},
            {"PrivacyLeakFlags.Text", "Die Daten können komplexere Texte enthalten."},
            {"PrivacyLeakFlags.ComplexShape", "Die Daten können komplexe Formen " +
                    "enthalten."},
            {"PrivacyLeakFlags.UserData", "Die Daten könenn Benutzerdaten enthalten " +
                    "(z.B. den lokalen Nutzernamen)."},
            {"PrivacyLeakFlags.Path", "Die Daten können lokale Pade enthalten."},

            // special visibility strings
            {Layer.Visibility.OnThawed.getI18nTag(), "SICHTBAR: angeschaltet, getaut"},
            {Layer.Visibility.OnFrozen.getI18nTag(), "UNSICHTBAR: angeschaltet, gefroren"},
            {Layer.Visibility.OffThawed.getI18nTag(), "UNSICHTBAR: ausgeschaltet, getaut"},
            {Layer.Visibility.OffFrozen.getI18nTag(), "UNSICHTBAR: ausgeschaltet, gefroren"},

            // Property Info Provider texts
            // flags
            {"EnumBitMaskPropertyInfoProvider#FlagOn", "Ja"},
            {"EnumBitMaskPropertyInfoProvider#FlagOff", "Nein"},

            // AcPolyline#TypeFlags
            {"AcPolyline#TypeFlags#3D", "3-dimensionale Kurve?"},
            {"AcPolyline#TypeFlags#Closed", "Geschlossen (in M-Richtung)?"},
            {"AcPolyline#TypeFlags#Continuous", "Kontinuierliche Linientypzuweisung?"},
            {"AcPolyline#TypeFlags#Mesh", "Netzfläche?"},
            {"AcPolyline#TypeFlags#MeshClosed", "Netz geschlossen in N-Richtung?"},
            {"AcPolyline#TypeFlags#PolyFace", "Vielflächennetz?"},
            {"AcPolyline#TypeFlags#Spline", "Spline-Kurve oder -Netz?"},
            {"AcPolyline#TypeFlags#WithFit", "Kurven-Fitpunkte enthalten?"},
            // AcVertex#TypeFlag
            {"AcVertex#TypeFlag#3D", "3D-Punkt?"},
            {"AcVertex#TypeFlag#CurveFit", "Kurven-Fitpunkt?"},
            {"AcVertex#TypeFlag#PolyFace", "Teil eines Vielflächennetzes?"},
            {"AcVertex#TypeFlag#PolyMesh", "Punkt eines Netzes?"},
            {"AcVertex#TypeFlag#SplineControl", "Spline-Kontollpunkt?"},
            {"AcVertex#TypeFlag#SplineFit", "Spline-Fitpunkt?"},
            {"AcVertex#TypeFlag#Tangent", "Gültige Tangente?"},

            // PlotSettings#PlotLayoutFlags
            {"PlotLayoutFlags:PlotViewBorders", "Drucke Ansichtsgrenzen"},
            {"PlotLayoutFlags:ShowPlotStyles", "Zeige Plotstile"},
            {"PlotLayoutFlags:PlotCentered", "Drucke zentriert"},
            {"PlotLayoutFlags:PlotHidden", "Drucke verborgen"},
            {"PlotLayoutFlags:UseStandardScale", "Benutze Standardskalierung"},
            {"PlotLayoutFlags:PlotPlotStyles", "Drucke Plotstile"},
            {"PlotLayoutFlags:ScaleLineWeights", "Skaliere Linienweiten"},
            {"PlotLayoutFlags:PrintLineWeights", "Drucke Linienweiten"},
            {"PlotLayoutFlags:DrawViewportsFirst", "Drucke Viewports zuerst"},
            {"PlotLayoutFlags:ModelType", "Modelltyp"},
            {"PlotLayoutFlags:UpdatePaper", "Erneuere Papier"},
            {"PlotLayoutFlags:ZoomToPaperOnUpdate", "Zoome zu Papier beim Erneuern"},
            {"PlotLayoutFlags:Initializing", "Initialisierend"},
            {"PlotLayoutFlags:BeforeInitialization", "Vor Initialisierung"},

            // AcMLeaderObject ('Multileader')
            {"MLeader:formatVersion", "Format-Version"},
            {"MLeader:multiLeaderStyle", "Führungslinienstil"},
            {"MLeader:overrideFlags", "Überschreib-Flags"},
            {"MLeader:leaderType", "Effektiver Führungslinien-Stil"},
            {"MLeader:leaderColor", "Effektive Führungslinien-Farbe"},
            {"MLeader:leaderLineType", "Effektiver Linien-Typ"},
            {"MLeader:leaderLineWeight", "Effektive Linienwichtung"},
            {"MLeader:withLanding", "Hat effektiv eine Verlängerung?"},
            {"MLeader:withDogLeg", "Hat effektiv einen Haken?"},
            {"MLeader:dogLegLength", "Effektive Hakengröße"},
            {"MLeader:arrowBlock", "Effektiver Pfeilspitzen-Block"},
            {"MLeader:arrowHeadSize", "Effektive Pfeilspitzengröße"},
            {"MLeader:contentType", "Effektiver Inhaltstyp"},
            {"MLeader:textStyle", "Effektiver Textstil"},
            {"MLeader:leftAttachment", "Effektiver linker Anschluss"},
            {"MLeader:rightAttachment", "Effektiver rechter Anschluss"},
            {"MLeader:textAngleType", "Effektiver Textwinkel-Typ"},
            {"MLeader:textAdjustmentType", "Effektive Textausrichtung"},
            {"MLeader:textColor", "Effektive Textfarbe"},
            {"MLeader:withTextFrame", "Hat effectiv einen Textrahmen?"},
            {"MLeader:block", "Effektiver Block"},
            {"MLeader:blockColor", "Effektive Blockfarbe"},
            {"MLeader:blockScale", "Effektive Blockskalierung"},
            {"MLeader:blockRotation", "Effektive Blockerotation"},
            {"MLeader:blockAttachmentType", "Effektiver Blockanschluss-Typ"},
            {"MLeader:annotative", "Ist annotativ?"},
            {"MLeader:textJustification", "Effektive Textausrichtung"},
            {"MLeader:textDirectionIncerse", "Textrichtung invertiert?"},
            {"MLeader:ipeAlign", "MText-Editor-Ausrichtung"},
            {"MLeader:scaleFactor", "Effektiver Skalierungsfaktor"},
            {"MLeader:attachmentDirection", "Effektive Anschlussrichtung"},
            {"MLeader:bottomAttachment", "Effektiver unterer Anschluss"},
            {"MLeader:topAttachment", "Effektiver oberer Anschluss"},
            {"MLeader:leaderExtendedToText", "Wird die Führungslinie effektiv bis zum " +
                    "Text verlängert?"},
            {"MLeader:arrowHead", "Pfeilspitze #%0"},
            {"MLeader:valArrowHeadDefault", "Standard"},
            {"MLeader:attributeName", "Attribut #%0 "},
            {"MLeader:attributeDefinition", "%0: Definition"},
            {"MLeader:attributeWidth", "%0: Breite"},
            {"MLeader:attributeText", "%0: Text"},

            // AcScale
            {"AcScale#description", "Beschreibung"},
            {"AcScale#flags", "Flags"},
            {"AcScale#paperUnits", "Papiereinheit"},
            {"AcScale#drawingUnits", "Zeichnungseinheit"},
            {"AcScale#unitScale", "Einheitsskalierung?"},

            // AcDbDataTable
            {"DataTable#version", "Format-Version"},
            {"DataTable#numColumns", "Anzahl Tabellenspalten"},
            {"DataTable#numRows", "Anzahl Tabellenzeilen"},
            {"DataTable#content", "Inhalt"},
            {"DataTable#Column#name", "Spalte %0: Name"},
            {"DataTable#Column#cellType", "Spalte %0: Zelltyp"},
            {"DataTable#Cell#value", "Spalte %0, Zelle %1: Wert"},

            // AcHandledEntity with DWG Proxy
            {"AcHandledEntity:DwgProxy:class", "Representierte Klasse"},
            {"AcHandledEntity:DwgProxy:dataVersion", "Version der binären Daten"},
            {"AcHandledEntity:DwgProxy:data", "Originales Objekt"},

            // AcLight
            {"LightType:Distant", "Entfernt"},
            {"LightType:Point", "Punkt"},
            {"LightType:Spot", "Spot"},
            {"LightType:Web", "Netz"},
            {"AttenuationType:None", "Not gedämpft"},
            {"AttenuationType:InverseLinear", "Umgekehrt linear"},
            {"AttenuationType:InverseSquare", "Umgekehrt quadratisch"},
            {"ShadowType:RayTracedShadows", "Schatten per Raytracing"},
            {"ShadowType:ShadowMaps", "Shadow Map"},
            {"ShadowType:SoftShadows", "Sanfte Schatten (?)"},
            {"AcLight:formatVersion", "Format-Version"},
            {"AcLight:name", "Name des Lichts"},
            {"AcLight:lightType", "Lichttyp"},
            {"AcLight:switchedOn", "Angeschaltet?"},
            {"AcLight:filterColor", "Filterfarbe"},
            {"AcLight:plottingGlyph", "Zeichne Platzhalter?"},
            {"AcLight:intensity", "Intensität"},
            {"AcLight:position", "Position"},
            {"AcLight:targetLocation", "Zielposition"},
            {"AcLight:attenuationType", "Dämpfungstyp"},
            {"AcLight:usingAttenuationLimits", "Benutzt Dämpfungsgrenzen?"},
            {"AcLight:attenuationStartLimit", "Startgrenze der Dämpfung"},
            {"AcLight:attenuationEndLimit", "Endgrenze der Dämpfung"},
            {"AcLight:hotSpotAngle", "Winkel Zentralkegel"},
            {"AcLight:falloffAngle", "Winkel Außenkegel"},
            {"AcLight:castingShadows", "Wirft Schatten?"},
            {"AcLight:shadowType", "Schattentyp"},
            {"AcLight:shadowMapSize", "Shadow-Map-Größe"},
            {"AcLight:shadowMpaSoftness", "Shadow-Map-Weichheit"},

            // AcSun
            {"AcSun:formatVersion", "Format-Version"},
            {"AcSun:enabled", "Aktiviert?"},
            {"AcSun:color", "Lichtfarbe"},
            {"AcSun:intensity", "Intensität"},
            {"AcSun:castsShadows", "Wirft Schatten?"},
            {"AcSun:date", "Datum"},
            {"AcSun:daylightSaving", "Sommerzeit?"},
            {"AcSun:shadowType", "Schattentyp"},
            {"AcSun:shadowMapSize", "Shadow-Map-Größe"},
            {"AcSun:shadowSoftness", "Shadow-Map-Weichheit"},

            // Warnings
            {"defaultWarningMask", "Warnung: %0"},
    };

    /**
     * This method returns the contents of the Resource Bundle.
     * @return the contents
     */
    @Override
    public Object[][] getContents() {
        // Returns the static contents array itself rather than a copy. Every instance of this
        // bundle therefore shares the same rows, and writing into the returned array changes them
        // for all of them. ListResourceBundle requires every key to be a String and rejects a null
        // key or value when it builds its lookup from this array, so each row must hold a non-null
        // key and a non-null text.
        return contents;
    }
}
