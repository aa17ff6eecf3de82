/*
 * Supplies German display texts for the same context data keys as the English base bundle, again
 * as a ListResourceBundle whose getContents hands back a fixed key/text table. When
 * ResourceBundle.getBundle is asked for this family with a German locale, it picks this class by
 * its _de suffix and chains the base bundle as its parent. Any key not listed here is therefore
 * answered with the English text instead of failing. Entries follow the same grouping and order as
 * the base table, so the two can be compared row by row.
 */
package de.torrino.ac.db.context;

import java.util.ListResourceBundle;

/**
 * German default localized texts for the Ac Context data.
 */

public class AcContextResourceBundle_de extends ListResourceBundle {
    /**
     * Keys must be copied exactly from the base bundle, including case and spellings such as
     * sttachmentDirection. A key that differs by a single character overrides nothing and silently
     * falls back to the English text. Where the English text holds %0 or %1, the German text keeps
     * the same markers, for example "%0 Start von Unterbrechung #%1" for "%0 Break #%1 Start", so
     * both languages take the same values. The literals contain umlauts and ß, so the source must
     * be compiled with an encoding that reads them correctly.
     */
    private static final Object[][] CONTENT = {

            // Annotation Scale
            {"ContextData:Annot:Scale", "Annotation-Skalierung"},

            // Multileader Annotation Context Data
            {"ContextData:MLeaderAnnot:overallScale", "Gesamtskalierung"},
            {"ContextData:MLeaderAnnot:contentBasePoint", "Basispunkt des Inhalts"},
            {"ContextData:MLeaderAnnot:textHeight", "Texthöhe"},
            {"ContextData:MLeaderAnnot:arrowHeadSize", "Pfeilspitzengröße"},
            {"ContextData:MLeaderAnnot:landingGap", "Verlängerungsabstand"},
            {"ContextData:MLeaderAnnot:leftAttachmentType", "Linker Anschlusstyp"},
            {"ContextData:MLeaderAnnot:rightAttachmentType", "Rechter Anschlusstyp"},
            {"ContextData:MLeaderAnnot:textAdjustmentType", "Textausrichtung"},
            {"ContextData:MLeaderAnnot:contentAttachmentType", "Inhaltsanschlusstyp"},
            {"ContextData:MLeaderAnnot:textContent", "Textinhalt"},
            {"ContextData:MLeaderAnnot:blockContent", "Blockinhalt"},
            {"ContextData:MLeaderAnnot:planeOrigin", "Ebenenursprung"},
            {"ContextData:MLeaderAnnot:planeXDirection", "X-Richtung der Ebene"},
            {"ContextData:MLeaderAnnot:planeYDirection", "Y-Richtung der Ebene"},
            {"ContextData:MLeaderAnnot:planeNormalReversed", "Ebenennormale is invertiert"},
            {"ContextData:MLeaderAnnot:bottomTextAttachment", "Unter Textanschluss"},
            {"ContextData:MLeaderAnnot:topTextAttachment", "Oberer Textanschluss"},
            {"ContextData:MLeaderAnnot:TextContenttextLabel", "Textaufschrift"},
            {"ContextData:MLeaderAnnot:TextContentnormal", "Normale"},
            {"ContextData:MLeaderAnnot:TextContenttextStyle", "Textstil"},
            {"ContextData:MLeaderAnnot:TextContentlocation", "Ort"},
            {"ContextData:MLeaderAnnot:TextContentdirection", "Richtung"},
            {"ContextData:MLeaderAnnot:TextContentrotation", "Rotation"},
            {"ContextData:MLeaderAnnot:TextContentboundaryWidth", "Begrenzungsbreite"},
            {"ContextData:MLeaderAnnot:TextContentboundaryHeight", "Begrenzungshöhe"},
            {"ContextData:MLeaderAnnot:TextContentlineSpacingFactor", "Zeilenabstandsfaktor"},
            {"ContextData:MLeaderAnnot:TextContentlineSpacing", "Zeilenabstandstyp"},
            {"ContextData:MLeaderAnnot:TextContenttextColor", "Textfarbe"},
            {"ContextData:MLeaderAnnot:TextContentjustification", "Textausrichtung"},
            {"ContextData:MLeaderAnnot:TextContentflowDirection", "Textrichtung"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundFillColor", "Hintergrundfarbe"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundScaleFactor", "Hintergrundskalierung"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundTransparency", "Hintergrundtransparenz"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundFill", "Hintergrund füllen?"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundMaskFill", "Hintergrundmaske füllen?"},
            {"ContextData:MLeaderAnnot:TextContentcolumnType", "Spaltentyp"},
            {"ContextData:MLeaderAnnot:TextContentautomaticTextHeight", "Automatische Texthöhe?"},
            {"ContextData:MLeaderAnnot:TextContenttextColumnWidth", "Spaltenbreite"},
            {"ContextData:MLeaderAnnot:TextContenttextColumnGutterWidth", "Spaltenabstand"},
            {"ContextData:MLeaderAnnot:TextContentcolumnFlowReversed", "Spalten umgekehrt füllen?"},
            {"ContextData:MLeaderAnnot:TextContenttextColumnHeight", "Höhe von Spalte %0"},
            {"ContextData:MLeaderAnnot:TextContentwordBreak", "Worttrennung aktiv?"},
            {"ContextData:MLeaderAnnot:Block:blockRecord", "Block-Record"},
            {"ContextData:MLeaderAnnot:Block:normal", "Normale"},
            {"ContextData:MLeaderAnnot:Block:location", "Ort"},
            {"ContextData:MLeaderAnnot:Block:scaling", "Skalierung"},
            {"ContextData:MLeaderAnnot:Block:rotation", "Rotation"},
            {"ContextData:MLeaderAnnot:Block:blockColor", "Einfügefarbe"},
            {"ContextData:MLeaderAnnot:Leader:leaderNode", "Führungslinie %0:"},
            {"ContextData:MLeaderAnnot:Leader:lastPoint", "%0 Letzer Führungslinienpunkt"},
            {"ContextData:MLeaderAnnot:Leader:dogLeg", "%0 Hakenvektor"},
            {"ContextData:MLeaderAnnot:Leader:breakStart", "%0 Start von Unterbrechung #%1"},
            {"ContextData:MLeaderAnnot:Leader:breakEnd", "%0 Ende von Unterbrechung #%1"},
            {"ContextData:MLeaderAnnot:Leader:branchIndex", "%0 Führungslinienverzweigungsindex Index"},
            {"ContextData:MLeaderAnnot:Leader:dogLegLength", "%0 Hakenlänge"},
            {"ContextData:MLeaderAnnot:Leader:sttachmentDirection", "%0 Führungslinienanschlussrichtung"},

            // Hatch Pattern Scale data
            {"ContextData:HatchScaleData:hatchDirection", "Füllmusterrichtung"},
            {"ContextData:HatchScaleData:boundaryOverride", "Begrenzungsxüberschreibung"},
            {"ContextData:HatchScaleData:valNoBoundaryOverride", "Keine Überscheibung"},
            {"ContextData:HatchScaleData:valMultiBoundaryOverride", "Multiple Überschreibung"},
            {"ContextData:HatchScaleData:valPolyBoundaryOverride", "Polylinien-Überschreibung"},
            {"ContextData:HatchViewContext:viewport", "Zugehöriger Viewport"},
            {"ContextData:HatchViewContext:viewDirection", "Ansichtsrichtung"},
            {"ContextData:HatchViewContext:viewTwistAngle", "Musterrotation"},
            {"ContextData:HatchViewContext:fixRotation", "Unbekannter Wert?"},

            // Dimension Context Data
            {"ContextData:DimContext:flag", "Flag?"},
            {"ContextData:DimContext:defaultTextLocation", "Default-Textposition?"},
            {"ContextData:DimContext:textOutsideExtensions", "Text außerhalb der Maßhilfslinien?"},

            };

    /**
     * As in the base bundle, this override is the only member ListResourceBundle requires. The
     * table does not need to repeat keys that should stay in English.
     */
    @Override
    protected Object[][] getContents() {
        // Hands back this class's own static array, so the German and English bundles keep
        // separate tables, and editing one language leaves the other untouched.
        return CONTENT;
    }
}
