/*
 * Supplies the English default display texts for context data properties as a ListResourceBundle.
 * It is a fixed table of key/text pairs covering annotation scale, multileader annotation content,
 * text, block and leader properties, hatch scale and view data, and dimension context flags.
 * Java's ResourceBundle machinery calls getContents to get the pairs and answers getString lookups
 * from them. As the base bundle of its family, it is the one a locale variant such as the German
 * bundle falls back to for keys that variant lacks. Keys use a colon-separated pattern of prefix,
 * data kind and property name. Several texts hold %0 or %1 markers, and ListResourceBundle returns
 * them exactly as written.
 */
package de.torrino.ac.db.context;

import java.util.ListResourceBundle;

/**
 * Default localized texts for the Ac Context data.
 *
 * <p>Probably you might want to use it as a template for your own text bundle.
 * To do this, just override {@link #getContents()} to return your own texts.</p>
 *
 */

public class AcContextResourceBundle extends ListResourceBundle {
    /**
     * Each row is one {key, text} pair, and ListResourceBundle requires the key to be a String.
     * ListResourceBundle copies the rows into its own lookup table the first time a key is
     * requested, and this class only reads the table, never changes it. Lookups compare keys
     * exactly, so a caller's key must match a key here character for character, including case and
     * spellings such as sttachmentDirection. A key that no bundle in the chain contains makes
     * getString throw MissingResourceException.
     */
    private static final Object[][] CONTENT = {

            // Annotation Scale
            {"ContextData:Annot:Scale", "Annotation Scale"},

            // Multileader Annotation Context Data
            {"ContextData:MLeaderAnnot:overallScale", "Overall Scale"},
            {"ContextData:MLeaderAnnot:contentBasePoint", "Content Base Point"},
            {"ContextData:MLeaderAnnot:textHeight", "Text Height"},
            {"ContextData:MLeaderAnnot:arrowHeadSize", "Arrow Head Size"},
            {"ContextData:MLeaderAnnot:landingGap", "Landing Gap"},
            {"ContextData:MLeaderAnnot:leftAttachmentType", "Left Attachment Type"},
            {"ContextData:MLeaderAnnot:rightAttachmentType", "Right Attachment Type"},
            {"ContextData:MLeaderAnnot:textAdjustmentType", "Text Adjustment Type"},
            {"ContextData:MLeaderAnnot:contentAttachmentType", "Content Attachment Type"},
            {"ContextData:MLeaderAnnot:textContent", "Text Content"},
            {"ContextData:MLeaderAnnot:blockContent", "Block Content"},
            {"ContextData:MLeaderAnnot:planeOrigin", "Plane Origin"},
            {"ContextData:MLeaderAnnot:planeXDirection", "Plane X Direction"},
            {"ContextData:MLeaderAnnot:planeYDirection", "Plane Y Direction"},
            {"ContextData:MLeaderAnnot:planeNormalReversed", "Plane Normal is Reversed"},
            {"ContextData:MLeaderAnnot:bottomTextAttachment", "Bottom Text Attachment"},
            {"ContextData:MLeaderAnnot:topTextAttachment", "Top Text Attachment"},
            {"ContextData:MLeaderAnnot:TextContenttextLabel", "Text Label"},
            {"ContextData:MLeaderAnnot:TextContentnormal", "Normal"},
            {"ContextData:MLeaderAnnot:TextContenttextStyle", "Text Style"},
            {"ContextData:MLeaderAnnot:TextContentlocation", "Location"},
            {"ContextData:MLeaderAnnot:TextContentdirection", "Direction"},
            {"ContextData:MLeaderAnnot:TextContentrotation", "Rotation"},
            {"ContextData:MLeaderAnnot:TextContentboundaryWidth", "Boundary Width"},
            {"ContextData:MLeaderAnnot:TextContentboundaryHeight", "Boundary Height"},
            {"ContextData:MLeaderAnnot:TextContentlineSpacingFactor", "Line Spacing Factor"},
            {"ContextData:MLeaderAnnot:TextContentlineSpacing", "Line Spacing Type"},
            {"ContextData:MLeaderAnnot:TextContenttextColor", "Text Color"},
            {"ContextData:MLeaderAnnot:TextContentjustification", "Text Justification"},
            {"ContextData:MLeaderAnnot:TextContentflowDirection", "Flow Direction"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundFillColor", "Background Fill Color"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundScaleFactor", "Background Scale Factor"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundTransparency", "Background Transparency"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundFill", "Fill Background?"},
            {"ContextData:MLeaderAnnot:TextContentbackgroundMaskFill", "Fill Background Mask?"},
            {"ContextData:MLeaderAnnot:TextContentcolumnType", "Column Type"},
            {"ContextData:MLeaderAnnot:TextContentautomaticTextHeight", "Automatic Text Height?"},
            {"ContextData:MLeaderAnnot:TextContenttextColumnWidth", "Column Width"},
            {"ContextData:MLeaderAnnot:TextContenttextColumnGutterWidth", "Gutter Width"},
            {"ContextData:MLeaderAnnot:TextContentcolumnFlowReversed", "Column Flow Reversed?"},
            {"ContextData:MLeaderAnnot:TextContenttextColumnHeight", "Height of Column %0"},
            {"ContextData:MLeaderAnnot:TextContentwordBreak", "Enable Word Break?"},
            {"ContextData:MLeaderAnnot:Block:blockRecord", "Block Record"},
            {"ContextData:MLeaderAnnot:Block:normal", "Normal"},
            {"ContextData:MLeaderAnnot:Block:location", "Location"},
            {"ContextData:MLeaderAnnot:Block:scaling", "Scaling"},
            {"ContextData:MLeaderAnnot:Block:rotation", "Rotation"},
            {"ContextData:MLeaderAnnot:Block:blockColor", "Insertion Color"},
            {"ContextData:MLeaderAnnot:Leader:leaderNode", "Leader %0:"},
            {"ContextData:MLeaderAnnot:Leader:lastPoint", "%0 Last Leader Point"},
            {"ContextData:MLeaderAnnot:Leader:dogLeg", "%0 Dog Leg Vector"},
            {"ContextData:MLeaderAnnot:Leader:breakStart", "%0 Break #%1 Start"},
            {"ContextData:MLeaderAnnot:Leader:breakEnd", "%0 Break #%1 End"},
            {"ContextData:MLeaderAnnot:Leader:branchIndex", "%0 Leader Branch Index"},
            {"ContextData:MLeaderAnnot:Leader:dogLegLength", "%0 Dog Leg Length"},
            {"ContextData:MLeaderAnnot:Leader:sttachmentDirection", "%0 Leader Attachment Direction"},

            // Hatch Pattern Scale data
            {"ContextData:HatchScaleData:hatchDirection", "Hatch Pattern Direction"},
            {"ContextData:HatchScaleData:boundaryOverride", "Boundary Override Type"},
            {"ContextData:HatchScaleData:valNoBoundaryOverride", "No Override"},
            {"ContextData:HatchScaleData:valMultiBoundaryOverride", "Multiple Override"},
            {"ContextData:HatchScaleData:valPolyBoundaryOverride", "Polyline Override"},
            {"ContextData:HatchViewContext:viewport", "Associated Viewport"},
            {"ContextData:HatchViewContext:viewDirection", "View Direction"},
            {"ContextData:HatchViewContext:viewTwistAngle", "Pattern Twist Angle"},
            {"ContextData:HatchViewContext:fixRotation", "Unknown Flag?"},

            // Dimension Context Data
            {"ContextData:DimContext:flag", "Flag?"},
            {"ContextData:DimContext:defaultTextLocation", "Default Text Location?"},
            {"ContextData:DimContext:textOutsideExtensions", "Text outside extensions?"},

            };

    /**
     * This override is the single hook ListResourceBundle needs. Replacing it, as the class
     * comment suggests, supplies a different text table, provided each row keeps the same {String
     * key, text} shape.
     */
    @Override
    protected Object[][] getContents() {
        // Returns the shared static array itself rather than building a new one on each call.
        // Because ListResourceBundle loads the entries into its own table once per bundle
        // instance, the array is read only at that first lookup. A subclass that returns a
        // different array changes every text at once.
        return CONTENT;
    }
}
