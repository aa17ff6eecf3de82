package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.util.EnumBitMask;

import java.util.List;

/**
 * An annotation scale object.
 */
public class AcScale extends AcNamedObject<AcScale> {
    /**
     * The DXF record name of the AcScale.
     */
    public static final String DXF_RECORD_NAME = "SCALE";

    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbScale";

    /**
     * Shared constant, returned by getCapabilityFlags for every scale.
     */
    static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS = CapabilityFlags.ERASE_CLONE_NO_PROXY_WARN;

    /**
     * Name for Application ID for annotative entity decomposition.
     */
    public static final String APPID_ANNOTATIVE_DECOMPOSITION = "AcadAnnotativeDecomposition";

    /**
     * Name for Application ID for annotative MTEXT decomposition.
     */
    public static final String APPID_ANNOTATIVE_MTEXT_DECOMPOSITION = "AcadAnnotativeMTextDecomposition";

    /**
     * Name for Application ID for (non) annotative HATCH decomposition.
     */
    public static final String APPID_ANNOTATIVE_HATCH_DECOMPOSITION = "AcadNonAnnoHatchDecomposition";

    /**
     * Key in a layer's extension dictionary for the scale applied and the layer in which the arrow head
     * was reset.
     *
     * @see AcFileObject#getExtensionDictionary()
     * @see AcXRecord#getGroups()
     * @see #getScaleInfo(AcLayer)
     */
    public static final String KEY_SCALE_INFO = "ASDK_XREC_ANNO_SCALE_INFO";

    /**
     * EED Application IDs used to indicate annotative blocks.
     */
    private static final String[] EED_ANY_ANNOTATIVE_DECOMPOSITION = {
            APPID_ANNOTATIVE_DECOMPOSITION,
            APPID_ANNOTATIVE_MTEXT_DECOMPOSITION,
            APPID_ANNOTATIVE_HATCH_DECOMPOSITION,
    };

    /**
     * Boxed as a Short because getScaleInfo compares it with equals. A Short only equals another
     * Short, so a group 70 whose content is, for example, an Integer 1 does not match.
     */
    private static final Short SCALE_INFO_VERSION = (short) 1;


    /**
     * The (user) description of the AcScale.
     * Might be an empty string (but not {@code null}).
     */
    @NotNull
    private String description;

    /**
     * The unknown AcScale flags.
     */
    private short unknownFlags;

    /**
     * The paper units of the AcScale.
     */
    private double paperUnits;

    /**
     * The drawing units of the AcScale.
     */
    private double drawingUnits;

    /**
     * The AcScale unitScale.
     * Changed in prepare write to reflect actual value.
     */
    private boolean unitScale;

    /**
     * The default annotation scales.
     */
    private static final ScaleInfo[] DEFAULT_SCALES = {
            new ScaleInfo("A0", "1:1", 1, 1, 269),
            new ScaleInfo("A1", "1:2", 1, 2, 446),
            new ScaleInfo("A2", "1:4", 1, 4, 447),
            new ScaleInfo("A3", "1:5", 1, 5, 448),
            new ScaleInfo("A4", "1:8", 1, 8, 449),
            new ScaleInfo("A5", "1:10", 1, 10, 450),
            new ScaleInfo("A6", "1:16", 1, 16, 451),
            new ScaleInfo("A7", "1:20", 1, 20, 452),
            new ScaleInfo("A8", "1:30", 1, 30, 453),
            new ScaleInfo("A9", "1:40", 1, 40, 454),
            new ScaleInfo("B0", "1:50", 1, 50, 455),
            new ScaleInfo("B1", "1:100", 1, 100, 456),
            new ScaleInfo("B2", "2:1", 2, 1, 457),
            new ScaleInfo("B3", "4:1", 4, 1, 458),
            new ScaleInfo("B4", "8:1", 8, 1, 459),
            new ScaleInfo("B5", "10:1", 10, 1, 460),
            new ScaleInfo("B6", "100:1", 100, 1, 461),
    };

    /**
     * Creates an empty and incomplete AcScale clone.
     *
     * @param drawing the drawing the new AcScale belongs to.
     */
    AcScale(@NotNull Drawing drawing) {
        // Empty name, empty description and 1:1 units. create uses this form for clones, whose
        // real values come from deepCopyFrom.
        this("", drawing);
    }

    /**
     * Creates a new AcScale with given name attached to the drawing.
     *
     * @param name the name of the new AcScale.
     * @param drawing the drawing the new AcScale belongs to.
     */
    public AcScale(@NotNull String name, @NotNull Drawing drawing) {
        this(name, "", 1., 1., drawing);
    }

    /**
     * Creates a new AcScale with given name and user description attached to the drawing.
     *
     * @param name the name of the new AcScale.
     * @param description the (user) description of the new AcScale.
     * @param paperUnits the paper units of the new AcScale
     * @param drawingUnits the drawing units of the new AcScale
     * @param drawing the drawing the new AcScale belongs to.
     */
    public AcScale(@NotNull String name,
                   @NotNull String description,
                   double paperUnits,
                   double drawingUnits,
                   @NotNull Drawing drawing) {
        super(name, drawing);
        this.description = description;
        this.paperUnits = paperUnits;
        this.drawingUnits = drawingUnits;
        // True only when both values are exactly equal. For example, 1 and 1 gives true, while 1
        // and 2 gives false.
        this.unitScale = paperUnits == drawingUnits;
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext ctx) {
        super.deepCopyFrom(source, ctx);
        AcScale other = (AcScale) source;
        this.description = other.description;
        this.unknownFlags = other.unknownFlags;
        this.paperUnits = other.paperUnits;
        this.drawingUnits = other.drawingUnits;
        this.unitScale = other.unitScale;
    }

    @Override
    @Nullable
    public AcScale getSameObject(@NotNull Drawing otherDrawing) {
        // The counterpart in another drawing is looked up by name only.
        return otherDrawing.getScaleByKey(getName());
    }

    @Override
    @NotNull
    protected AcScale create(@NotNull Drawing drawing) {
        return new AcScale(drawing);
    }

    /**
     * Gets the unknownFlags of the AcScale.
     *
     * @return the AcScale unknownFlags.
     */
    public short getUnknownFlags() {
        return unknownFlags;
    }

    /**
     * Sets the unknownFlags of the AcScale.
     *
     * @param unknownFlags the AcScale unknownFlags.
     */
    public void setUnknownFlags(short unknownFlags) {
        this.unknownFlags = unknownFlags;
    }

    /**
     * Gets the paperUnits of the AcScale.
     *
     * @return the AcScale paperUnits.
     */
    public double getPaperUnits() {
        return paperUnits;
    }

    /**
     * Sets the paperUnits of the AcScale.
     *
     * @param paperUnits the AcScale paperUnits.
     */
    public void setPaperUnits(double paperUnits) {
        this.paperUnits = paperUnits;
    }

    /**
     * Gets the drawingUnits of the AcScale.
     *
     * @return the AcScale drawingUnits.
     */
    public double getDrawingUnits() {
        return drawingUnits;
    }

    /**
     * Sets the drawingUnits of the AcScale.
     *
     * @param drawingUnits the AcScale drawingUnits.
     */
    public void setDrawingUnits(double drawingUnits) {
        this.drawingUnits = drawingUnits;
    }

    /**
     * Gets the unitScale of the AcScale.
     *
     * @return the AcScale unitScale.
     */
    public boolean isUnitScale() {
        return unitScale;
    }

    /**
     * Sets the unitScale of the AcScale.
     *
     * @param unitScale the AcScale unitScale.
     */
    public void setUnitScale(boolean unitScale) {
        // Any value set here is replaced in prepareWrite by the comparison of paper and drawing
        // units.
        this.unitScale = unitScale;
    }

    public double getScalingFactor() {
        // Ratio of paper to drawing units, for example 1/50 = 0.02 for "1:50"; gives infinity or
        // NaN when drawingUnits is zero.
        return paperUnits / drawingUnits;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    public void setDescription(@NotNull String description) {
        // An unchanged name returns early and leaves the variable alone.
        if (description.equals(this.description)) return;
        // if the scale to change is the CAnnoScale variable then set the variable value as well.
        AcDictionaryVariable cAnnoScale = getDrawing().getDictionaryVariable("CANNOSCALE");
        if (cAnnoScale != null) {
            // The variable is updated before the field changes, since the comparison needs the old
            // name.
            if (cAnnoScale.getValue().equals(this.description)) cAnnoScale.setValue(description);
        }
        this.description = description;
    }

    /**
     * How much would an entity has to be scaled up/down if the source scale would be changed into this one.
     *
     * @param fromScale the source scale
     * @return the scaling factor
     */
    public double getScalingFactorFrom(@NotNull AcScale fromScale) {
        // f = (fromScale.paperUnits * this.drawingUnits) / (fromScale.drawingUnits * this.paperUnits)
        return fromScale.getScalingFactor() / getScalingFactor();
    }


    /**
     * Accepts the given {@link AcObjectVisitor} for double dispatching.
     *
     * @param visitor the visitor on this object.
     */
    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * @param targetVersion the target AutoCAD dwg version of the writer
     * @return always {@code true}
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion targetVersion) {
        return true;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public boolean setGroup(short code, @NotNull String string, @NotNull DxfReadState drs) {
        switch(code) {
        case 300:
            description = string;
            return true;
        default:
            return super.setGroup(code, string, drs);
        }
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState drs) {
        switch(code) {
        case 140:
            paperUnits = value;
            return true;
        case 141:
            drawingUnits = value;
            return true;
        default:
            return super.setGroup(code, value, drs);
        }
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState drs) {
        switch(code) {
        case 70:
            unknownFlags = value;
            return true;
        case 290:
            // Read as a flag where any nonzero value is true. It is recomputed before writing, so
            // a value read from the file does not survive a write.
            unitScale = (value != 0);
            return true;
        default:
            return super.setGroup(code, value, drs);
        }
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator wp) {
        super.prepareWrite(wp);
        // Recomputed so the written group 290 always agrees with the units, whatever was read or
        // set earlier.
        unitScale = (paperUnits == drawingUnits);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter edw) throws AcException {
        // Groups are written in the order 70, 300, 140, 141, 290, which are the same codes the
        // setGroup methods read.
        writePreamble(edw);
        edw.writeInt16(70, unknownFlags);
        edw.write(300, description);
        edw.writeFloat(140, paperUnits);
        edw.writeFloat(141, drawingUnits);
        edw.write(290, unitScale);
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CAPABILITY_FLAGS;
    }

    @Override
    public boolean isClashing(@NotNull String othersName) {
        // Names are checked for clashes within the ACAD_SCALELIST dictionary.
        return isClashing(
                getDrawing(),
                "ACAD_SCALELIST",
                othersName);
    }

    /**
     * Gets the anotation decomposition data from an object.
     * Returns the EED data of one of the annotative decomposition data, or
     * {@code null} if the object does not contain annotative decomposition
     * information.
     *
     * @param object the object to inspect
     * @return the EED data containing annotative decomposition information,
     * or {@code null} if no annotative decomposition information was attached.
     */
    @Nullable
    public static RootExtendedDataEntry getAnnotationDecompositionData(@NotNull AcHandledObject<?> object) {
        // The application IDs are tried in array order and the first one found wins. An object
        // carrying several of them reports only the first.
        for (String appId : EED_ANY_ANNOTATIVE_DECOMPOSITION) {
            RootExtendedDataEntry scaleEED = object.getExtendedData(appId);
            if (scaleEED != null) {
                return scaleEED;
            }
        }

        // not found
        return null;
    }

    /**
     * Gets the last scale applied to an anonative item in the given layer and the layer which was used to
     * reset annotational arrow heads. Returns {@code null} if not found.
     * The returned {@link OrderedPair} contains the scale as first and the layer as second value.
     * <p>
     * The information is read from the layer's extension dictionary stored in key {@link #KEY_SCALE_INFO}.
     * The information consists of a xrecord with these contents
     * <pre>
     * [ 70] 1
     * [340] pnt1
     * [340] pnt2
     * </pre>
     * where pnt1 references the scale applied and pnt2 references the layer in which the annotation arrow heads
     * where reset.
     * <p>
     * Although the handle of the first entry will probably match the object assigned to the current c-scale value in
     * the drawing header variable {@code &#36;ANNOTATIONSCALE}, this is not necessarily the case.
     * Why? The named scale known in the object manager could have been renamed or deleted after it was
     * applied the last time. Deleting the object might have been done by erasing or by a <q>purge</q>.
     * The latter is considered to be deleted silently, so that the scale referenced by the drawing header variable is
     * gone as well.
     *
     * @param layer the layer to retrieve the information for.
     * @return the last scale applied and the layer in which annotational arrow heads were reset, or {@code null}
     * if no annotational scale was applied to the layer (or the information about scale and layer couldn't be
     * retrieved). The first value of the pair is a named scale, the second value is a layer.
     */
    public static OrderedPair<AcScale, AcLayer> getScaleInfo(@NotNull AcLayer layer) {
        AcDictionary extensionDictionary = layer.getExtensionDictionary();
        if (extensionDictionary != null) {
            AcXRecord xRecord = extensionDictionary.getObjectAs(KEY_SCALE_INFO, AcXRecord.class);
            if (xRecord != null) {
                List<DxfGroup> groups = xRecord.getGroups();
                // The xrecord needs the version group plus two handle groups; with fewer than
                // three groups the result is null.
                if (groups.size() >= 3) {
                    DxfGroup pnt0 = groups.get(0);

                    // check pnt0
                    if (pnt0.getCode() == 70 && pnt0.getNonNullContent().equals(SCALE_INFO_VERSION)) {
                        DxfGroup pnt1 = groups.get(1);

                        // read scale
                        if (pnt1.getCode() == 340 && pnt1 instanceof DxfHandleGroup) {
                            AcScale scale = ((DxfHandleGroup) pnt1).getObjectAs(AcScale.class);
                            // A handle that does not resolve to an AcScale yields null.
                            if (scale != null) {
                                DxfGroup pnt2 = groups.get(2);

                                // read layer
                                if (pnt2.getCode() == 340) {
                                    // The third group must be code 340 and resolve to a layer;
                                    // otherwise the result is null.
                                    AcLayer layerInfo = ((DxfHandleGroup) pnt2).getObjectAs(AcLayer.class);
                                    if (layerInfo != null) {
                                        return OrderedPair.create(scale, layerInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds the default scales to a dictionary.
     *
     * @param dictionary the dictionary to store the AcScales in.
     */
    static void addDefaultScales(@NotNull AcDictionary dictionary) {
        // Adds every entry of DEFAULT_SCALES in table order. Each scale is given a fixed handle
        // and is soft-owned by the dictionary.
        Drawing drawing = dictionary.getDrawing();

        for (ScaleInfo si : DEFAULT_SCALES) {
            // For example, the first entry creates scale "A0" with description "1:1", paper units
            // 1 and drawing units 1.
            AcScale scale = new AcScale(si.name, si.description, si.paperUnits, si.drawingUnits, drawing);
            // The handle is set before the scale is added to the dictionary. For example, "A0"
            // gets 269 and "B6" gets 461.
            scale.getHandle().setValue(si.handleValue);
            dictionary.addEntry(scale.getName(), scale, false);
            // The dictionary becomes the soft owner only after the entry has been added.
            scale.setSoftOwner(dictionary);
        }
    }

    /**
     * Stores the information for a default scale.
     */
    private static class ScaleInfo {
        /**
         * One row of the default scale table. All fields are final.
         */
        @NotNull
        private final String name;
        private final long handleValue;
        @NotNull
        private final String description;
        private final double paperUnits;
        private final double drawingUnits;

        /**
         * Creates a new ScaleInfo.
         *
         * @param name the name of the scale.
         * @param description the description of the scale.
         * @param paperUnits the paper units.
         * @param drawingUnits the drawing units.
         * @param handleValue the value of the handle of the new scale.
         */
        public ScaleInfo(@NotNull String name, @NotNull String description, double paperUnits, double drawingUnits, long handleValue) {
            this.name = name;
            this.description = description;
            this.paperUnits = paperUnits;
            this.drawingUnits = drawingUnits;
            this.handleValue = handleValue;
        }
    }

}
