/*
 * Holds one visual style of a drawing: a render type, face, edge and display property parts, and a
 * per-property operation map. It moves that state to and from DXF group streams and a typed
 * PropertyReader. Format 1 data is matched by group code through a static code-to-Access map.
 * Format 2 and 3 data comes as a fixed sequence, tracked by a counter kept in the DxfReadState, in
 * which each property's groups are followed by one group 176 that holds its operation. Writing
 * picks one of three Access tables by format version and lets each entry's PropertyAccessor emit
 * its groups, using either the old per-property codes or the shared generic codes.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.db.visual.EdgeStyleApplyFlags;
import de.torrino.ac.db.visual.GeneralDisplayFlags;
import de.torrino.ac.db.visual.LightingQuality;
import de.torrino.ac.db.visual.PropertyOperation;
import de.torrino.ac.db.visual.ShadingModifiers;
import de.torrino.ac.db.visual.ShadowDisplayFlags;
import de.torrino.ac.db.visual.VisualStyleType;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.SimpleCounter;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * formatVersion drives both how incoming groups are dispatched and which layout write produces.
 * The constructor sets it from the drawing version, and group 177 replaces it while a record is
 * read.
 */
public class AcVisualStyle extends AcNamedObject<AcVisualStyle> {

    /**
     * One mask instance shared by every visual style and returned unchanged by getCapabilityFlags.
     */
    static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS = CapabilityFlags.FLAGS_4095;
    public static final String DXF_RECORD_NAME = "VISUALSTYLE";
    public static final String AUTOCAD_CLASS_NAME = "AcDbVisualStyle";

    public static final String PROPERTY_VISUAL_STYLE = "VISUALSTYLE";

    /**
     * Equals the cap of 3 that write applies. PropertyAccessor.write switches from old group codes
     * to generic group codes once formatVersion reaches this value.
     */
    public static final int MAX_SUPPORTED_FORMAT_VERSION = 3;

    /**
     * Keys for scratch data held in the DxfReadState during a read. The counter entry exists only
     * from group 177 (with a format of 2 or more) until the last group 176 of the sequence. The
     * type marker records that the first group 70 has already been taken as the style type, and
     * this class never removes it.
     */
    private static final String KEY_ACCESS_COUNTER = AUTOCAD_CLASS_NAME + ".Counter";
    private static final String KEY_TYPE_READ = AUTOCAD_CLASS_NAME + ".TypeRead";

    /**
     * Generic group codes. Format 3 output uses them, and every accessor of the matching value
     * type accepts them. GRP_OPERATION follows each property in formats 2 and 3. Several old codes
     * coincide with these: FaceShadingModifiers uses 90, FaceOpacityLevel 40, FaceColor 62 and
     * 420, and EdgeHidePrecision 290.
     */
    private static final short GRP_OPERATION = 176;
    private static final short GRP_INT = 90;
    private static final short GRP_FLOAT = 40;
    private static final short GRP_ACI = 62;
    private static final short GRP_RGB = 420;
    private static final short GRP_BOOL = 290;
    private static final short GRP_STRING = 1;

    /**
     * The constructor sets 1, 2 or 3. Group 177 can set any value while reading, with values below
     * 1 raised to 1. Above 2 it selects the 58-entry table in getAccesses, and write caps its
     * output at 3.
     */
    private short formatVersion;
    /**
     * Written as its ordinal in group 70, and read back from the first group 70 of a record.
     */
    @NotNull
    private VisualStyleType type;
    @NotNull
    private final FaceRenderStyle faceStyle;
    @NotNull
    private final EdgeRenderStyle edgeStyle;
    @NotNull
    private final DisplayRenderStyle displayStyle;
    /**
     * Group 291. Writers from 2010 on emit it right after group 177; older writers emit it after
     * the property groups.
     */
    private boolean internalUseOnlyFlag;
    /**
     * Group 45. It is taken in only while formatVersion is 1, and written only for writers older
     * than 2010.
     */
    private double unknownDouble;
    /**
     * One PropertyOperation per Access. Only the entries of the format 2 or 3 table are read from
     * group 176 or written, so entries outside the active table keep whatever value they hold.
     */
    private final Map<Access,PropertyOperation> operations = new EnumMap<Access, PropertyOperation>(Access.class);

    /**
     * Creates a AcVisualStyle instance.
     *
     * @param drawing the home drawing
     */
    AcVisualStyle(@NotNull Drawing drawing) {
        // Delegates with an empty name; group 2 replaces it when a record is read.
        this(drawing, "");
    }

    /**
     * Creates a named AcVisualStyle instance.
     *
     * @param drawing the home drawing
     * @param name    the name of the style
     */
    AcVisualStyle(@NotNull Drawing drawing, @NotNull String name) {
        super(name, drawing);
        // Picks the format from the drawing version, testing the newest first because a 2013
        // drawing also passes the 2010 test. Example: a 2013 drawing gets 3, a 2010 drawing gets
        // 2, and anything older gets 1.
        if (drawing.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
            this.formatVersion = 3;
        } else if (drawing.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            this.formatVersion = 2;
        } else {
            this.formatVersion = 1;
        }
        // Defaults used until a read or a setter replaces them; the three parts are final and are
        // only ever changed in place.
        type = VisualStyleType.Wireframe3D;
        faceStyle = new FaceRenderStyle();
        edgeStyle = new EdgeRenderStyle();
        displayStyle = new DisplayRenderStyle();
        // Every Access starts with Set. Format 1 data carries no group 176, so after reading it
        // these Set entries stay in place.
        for (Access a : Access.VALUES) {
            operations.put(a, PropertyOperation.Set);
        }
    }

    /**
     * Returns the map field itself, so changes made through it are exactly what write emits in
     * group 176 for formats 2 and 3.
     */
    public Map<Access,PropertyOperation> getOperations() {
        return operations;
    }

    @NotNull
    public VisualStyleType getType() {
        return type;
    }

    public void setType(@NotNull VisualStyleType type) {
        this.type = type;
    }

    @NotNull
    public FaceRenderStyle getFaceStyle() {
        return faceStyle;
    }

    public short getFormatVersion() {
        return formatVersion;
    }

    /**
     * No range check here. Values above 3 are logged and capped by write, and the value also
     * chooses which table getAccesses returns during a read.
     */
    public void setFormatVersion(short formatVersion) {
        this.formatVersion = formatVersion;
    }

    public boolean getInternalUseOnlyFlag() {
        return internalUseOnlyFlag;
    }

    public void setInternalUseOnlyFlag(boolean internalUseOnlyFlag) {
        this.internalUseOnlyFlag = internalUseOnlyFlag;
    }

    public double getUnknownDouble() {
        return unknownDouble;
    }

    public void setUnknownDouble(double unknownDouble) {
        this.unknownDouble = unknownDouble;
    }

    @NotNull
    public EdgeRenderStyle getEdgeStyle() {
        return edgeStyle;
    }

    @NotNull
    public DisplayRenderStyle getDisplayStyle() {
        return displayStyle;
    }

    /**
     * The base class copies its part first; the cast expects the other object to be an
     * AcVisualStyle. The three style parts are final, so copyFrom fills them in place rather than
     * replacing them, and putAll overwrites this style's operation for every key the other map
     * holds.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
        super.deepCopyFrom(other, context);
        final AcVisualStyle vs = (AcVisualStyle) other;
        type = vs.type;
        faceStyle.copyFrom(vs.faceStyle);
        edgeStyle.copyFrom(vs.edgeStyle);
        displayStyle.copyFrom(vs.displayStyle);
        unknownDouble = vs.unknownDouble;
        operations.putAll(vs.operations);
    }

    /**
     * Always null, so no visual style of another drawing is ever reported as the counterpart of
     * this one.
     */
    @Override
    @Nullable
    public AcVisualStyle getSameObject(@NotNull Drawing drawing) {
        return null;
    }

    /**
     * Always false, so no name is ever reported as clashing with this style.
     */
    @Override
    public boolean isClashing(@NotNull String name) {
        return false;
    }

    /**
     * Table for the positional formats: exactly 2 gives the 28-entry table and any larger value
     * gives the 58-entry table. The assertion states that format 1 data is never dispatched by
     * position.
     */
    @NotNull
    private Access[] getAccesses() {
        assert formatVersion>=2;

        return formatVersion==2 ? DXF_ACCESSES_2 : DXF_ACCESSES_3;
    }

    /**
     * Float groups. In format 1, group 45 is the unknown double, and any other code is looked up
     * among the old group codes; for example, 41 reaches FaceSpecularLevel. In formats 2 and 3,
     * the value goes to the access at the counter's position; for example, with the counter at 4
     * in format 3, a group 40 sets FaceOpacityLevel. This overload never advances the counter,
     * because only group 176 does. Anything not taken goes to the base class.
     */
    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        switch (formatVersion) {
            case 1:
                if (code==45) {
                    unknownDouble = value;
                    return true;
                }
                // Null for codes that no property owns as an old code; those groups fall through
                // to the base class.
                final PropertyAccessor accessor = Access.getAccessor(code);
                if (accessor != null) {
                    if (accessor.setGroup(this, new DxfFloatGroup(code, value))) return true;
                }
                break;
            case 2:
            case 3: {
                // The counter is absent before group 177 and after the last group 176, and then
                // the group passes to the base class.
                final Counter counter = (Counter) state.getTemporaryData(KEY_ACCESS_COUNTER);
                if (counter!=null) {
                    if (getAccesses()[counter.getValue()].getAccessor().setGroup(this, new DxfFloatGroup(code, value))) return true;
                }
                break;}
            default:
                break;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Int16 groups, which also carry the record-level codes. Codes 70, 177, 291 and 174 are
     * handled here in every format. Other codes are dispatched like those in the other overloads.
     * Only this overload sees group 176, which closes one property of the sequence and moves the
     * counter on.
     */
    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        switch (code) {
        // A record can hold group 70 twice. The first occurrence, seen while the marker is absent,
        // is the style type. In 2013+ files the second one is the length of the access table; it
        // is compared with getAccesses and only warned about, never stored. A second group 70 in
        // an older file just logs a warning.
        case 70:
            if (state.getTemporaryData(KEY_TYPE_READ)==null) {
                type = VisualStyleType.fromInternal(value, type);
                state.setTemporaryData(KEY_TYPE_READ, Boolean.TRUE);
            } else if (!state.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
                Debug.warn("Second Group 70 (%0) encountered although version is %1", value, getVersion());
            } else {
                if (value != getAccesses().length) {
                    Debug.warn("Unexpected length of accessable properties: %0 instead of %1!", value, getAccesses().length);
                }
            }
            return true;
        // Replaces the constructor's format with the file's. Zero or a negative value becomes 1. A
        // value of 2 or more starts a fresh counter, so the property groups that follow are
        // matched by position. Group 177 must come before them, or they reach the base class
        // instead.
        case 177:
            formatVersion = value;
            if (formatVersion<1) {
                formatVersion = 1;
            } else
            if (formatVersion>=2) {
                state.setTemporaryData(KEY_ACCESS_COUNTER, new SimpleCounter());
            }
            return true;
        // Any nonzero value counts as set.
        case 291:
            internalUseOnlyFlag = value!=0;
            return true;
        // Taken before the format switch. In format 1 this calls the same setter the
        // EdgeStyleApplication accessor would use. The format 2 and 3 tables hold no property that
        // writes 174, so no counter position is skipped.
        case 174:
            edgeStyle.setStyleApplicationFlags(EdgeStyleApplyFlags.fromInternal(value));
            return true;
        default:
            switch (formatVersion) {
                case 1:
                    // Old-code lookup; for example, 71 reaches FaceLightingModel and 170 reaches
                    // EdgeHaloGap.
                    final PropertyAccessor accessor = Access.getAccessor(code);
                    if (accessor != null) {
                        if (accessor.setGroup(this, new DxfInt16Group(code, value))) return true;
                    }
                    break;
                default:
                    // Formats 2 and above. A group 176 stores the operation of the current access
                    // and advances the counter, and any other code is offered to the current
                    // access. Example in format 3: with the counter at 0 (FaceLightingModel), its
                    // value arrives as an int32 group 90 in the int overload, then a 176 here
                    // stores its operation and moves the counter to FaceLightingQuality.
                    final Counter counter = (Counter) state.getTemporaryData(KEY_ACCESS_COUNTER);
                    if (counter!=null) {
                        if (code==GRP_OPERATION) {
                            final Access[] accesses = getAccesses();
                            final Access a = accesses[counter.getValue()];
                            // Values that fromInternal cannot map fall back according to its
                            // second argument, Set.
                            operations.put(a, PropertyOperation.fromInternal(value, PropertyOperation.Set));
                            // Once the incremented counter equals the table length (28 or 58),
                            // every property has had its 176. Removing the counter sends later
                            // groups to the base class and keeps getAccesses from being indexed
                            // past its end.
                            if (counter.add1()==accesses.length) {
                                // no more values!
                                state.removeTemporaryData(KEY_ACCESS_COUNTER);
                            }
                            return true;
                        } else
                        if (getAccesses()[counter.getValue()].getAccessor().setGroup(this, new DxfInt16Group(code, value))) return true;
                    }
                    break;
            }
            return super.setGroup(code, value, state);
        }
    }

    /**
     * Int32 groups. In format 1, group 420 is taken directly as a true face color built from the
     * RGB value alone, ahead of the lookup that would otherwise route it to FaceColor and merge it
     * with a preceding index. Other format 1 codes use the old-code map. In formats 2 and up, the
     * group goes to the current access, as in the float overload.
     */
    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        switch (formatVersion) {
            case 1:
                if (code == 420) {
                    faceStyle.setColor(AcColor.fromRgbColor(value));
                    return true;
                }
                final PropertyAccessor accessor = Access.getAccessor(code);
                if (accessor != null) {
                    if (accessor.setGroup(this, new DxfInt32Group(code, value))) return true;
                }
                break;
            default:
                final Counter counter = (Counter) state.getTemporaryData(KEY_ACCESS_COUNTER);
                if (counter!=null) {
                    if (getAccesses()[counter.getValue()].getAccessor().setGroup(this, new DxfInt32Group(code, value))) return true;
                }
                break;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Group 2 is the style name in every format. Format 1 has no string properties, so its other
     * strings go to the base class. In format 3, a group 1 at the EdgeTexturePath position sets
     * the texture path.
     */
    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        switch (code) {
            case 2:
                setName(value);
                return true;
            default:
                switch (formatVersion) {
                    case 1:
                        break;
                    default:
                        final Counter counter = (Counter) state.getTemporaryData(KEY_ACCESS_COUNTER);
                        if (counter!=null) {
                            if (getAccesses()[counter.getValue()].getAccessor().setGroup(this, new DxfStringGroup(code, value))) return true;
                        }
                        break;
                }
                return super.setGroup(code, value, state);
        }
    }

    /**
     * Writes one record in this order: preamble, name, type, version-dependent header groups, the
     * property groups of the format's table, then extended data. Writers from 2010 on get 177 and
     * 291 before the properties; older writers get 291 and 45 after them.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        writer.write(2, getName());
        // The type goes out as its enum ordinal, which the reader converts back through
        // fromInternal.
        writer.writeInt16(70, type.ordinal());
        if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            // Capped so the written format number matches the table actually used below.
            writer.writeInt16(177, Math.min(formatVersion, 3));
            writer.write(291, internalUseOnlyFlag);
        }
        if (formatVersion>3) {
            Debug.error("Unsupported format version %0, fallback to %1", formatVersion, 3);
        }
        final Access[] accesses;
        // Example: formatVersion 5 logs the error above and is written as format 3. Format 1
        // writes 30 properties with their old codes and no operations. Format 2 writes 28
        // properties, still with old codes because PropertyAccessor.write switches to generic
        // codes only at format 3, each followed by a 176. Format 0 is written like format 1.
        switch (Math.min(formatVersion, 3)) {
            case 0:
            case 1:
                accesses = DXF_ACCESSES_1;
                for (Access a : accesses) {
                    a.getAccessor().write(writer, this);
                }
                break;
            case 2:
                accesses = DXF_ACCESSES_2;
                for (Access a : accesses) {
                    a.getAccessor().write(writer, this);
                    writer.writeInt16(GRP_OPERATION, operations.get(a).ordinal());
                }
                break;
            default:
                // For format 3 and above, getAccesses yields the 58-entry table, so 58 goes out as
                // the second group 70 that the reader checks.
                writer.writeInt16(70, getAccesses().length);
                accesses = DXF_ACCESSES_3;
                for (Access a : accesses) {
                    a.getAccessor().write(writer, this);
                    writer.writeInt16(GRP_OPERATION, operations.get(a).ordinal());
                }
                break;
        }
        // Older writers get the flag and the unknown double after the properties, mirroring the
        // format 1 read path that accepts group 45.
        if (!writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            writer.write(291, internalUseOnlyFlag);
            writer.writeFloat(45, unknownDouble);
        }
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    public void accept(@NotNull AcObjectVisitor observer) {
        observer.visit(this);
    }

    @Override
    @NotNull
    protected AcVisualStyle create(@NotNull Drawing drawing) {
        return new AcVisualStyle(drawing);
    }

    /**
     * Class registration is requested for R13 and newer targets.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return version.isR13orNewer();
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CAPABILITY_FLAGS;
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    // Privacy
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // The style name is flagged as possibly leaking data, on top of the base flags, in both
        // output forms.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
    }

    /**
     * Write order for format 1: 30 entries, 8 face, 19 edge and 3 display. Reading format 1
     * matches by code, so this order matters only on output. It is the only table with FaceColor
     * and EdgeStyleApplication.
     */
    static final Access[] DXF_ACCESSES_1 = {
            Access.FaceLightingModel,
            Access.FaceLightingQuality,
            Access.FaceColorMode,
            Access.FaceShadingModifiers,
            Access.FaceOpacityLevel,
            Access.FaceSpecularLevel,
            Access.FaceColor,
            Access.FaceMonoColor,

            Access.EdgeStyleModel,
            Access.EdgeDisplayFlags,
            Access.EdgeIntersectionColor,
            Access.EdgeObscuredColor,
            Access.EdgeObscuredLineType,
            Access.EdgeIntersectionLineType,
            Access.EdgeCreaseAngle,
            Access.EdgeModifierFlags,
            Access.EdgeColor,
            Access.EdgeOpacityLevel,
            Access.EdgeWidth,
            Access.EdgeOverhang,
            Access.EdgeJitterQuantity,
            Access.EdgeSilhouetteColor,
            Access.EdgeSilhouetteWidth,
            Access.EdgeHaloGap,
            Access.EdgeNumIsoLines,
            Access.EdgeHidePrecision,
            Access.EdgeStyleApplication,

            Access.DisplayFlags,
            Access.DisplayBrightness,
            Access.DisplayShadowFlags,
    };

    /**
     * Format 2 order, 28 entries: the format 1 list without FaceColor and EdgeStyleApplication.
     * Reading depends on this exact order, because each position in the counter picks the accessor
     * for the next groups; moving an entry shifts every later property onto the wrong accessor.
     */
    static final Access[] DXF_ACCESSES_2 = {
            Access.FaceLightingModel,
            Access.FaceLightingQuality,
            Access.FaceColorMode,
            Access.FaceShadingModifiers,
            Access.FaceOpacityLevel,
            Access.FaceSpecularLevel,
            Access.FaceMonoColor,

            Access.EdgeStyleModel,
            Access.EdgeDisplayFlags,
            Access.EdgeIntersectionColor,
            Access.EdgeObscuredColor,
            Access.EdgeObscuredLineType,
            Access.EdgeIntersectionLineType,
            Access.EdgeCreaseAngle,
            Access.EdgeModifierFlags,
            Access.EdgeColor,
            Access.EdgeOpacityLevel,
            Access.EdgeWidth,
            Access.EdgeOverhang,
            Access.EdgeJitterQuantity,
            Access.EdgeSilhouetteColor,
            Access.EdgeSilhouetteWidth,
            Access.EdgeHaloGap,
            Access.EdgeNumIsoLines,
            Access.EdgeHidePrecision,

            Access.DisplayFlags,
            Access.DisplayBrightness,
            Access.DisplayShadowFlags,
    };

    /**
     * Format 3 order, 58 entries: the 28 of format 2, then 30 properties that have only generic
     * codes. Its length is written as the second group 70, and every index is a counter position
     * on read, so the order is part of the file layout.
     */
    static final Access[] DXF_ACCESSES_3 = {
            Access.FaceLightingModel, // 0
            Access.FaceLightingQuality,
            Access.FaceColorMode,
            Access.FaceShadingModifiers,
            Access.FaceOpacityLevel,
            Access.FaceSpecularLevel, // 5
            Access.FaceMonoColor,

            Access.EdgeStyleModel,
            Access.EdgeDisplayFlags,
            Access.EdgeIntersectionColor,
            Access.EdgeObscuredColor,// 10
            Access.EdgeObscuredLineType,
            Access.EdgeIntersectionLineType,
            Access.EdgeCreaseAngle,
            Access.EdgeModifierFlags,
            Access.EdgeColor,// 15
            Access.EdgeOpacityLevel,
            Access.EdgeWidth,
            Access.EdgeOverhang,
            Access.EdgeJitterQuantity,
            Access.EdgeSilhouetteColor,// 20
            Access.EdgeSilhouetteWidth,
            Access.EdgeHaloGap,
            Access.EdgeNumIsoLines,
            Access.EdgeHidePrecision,

            Access.DisplayFlags,// 25
            Access.DisplayBrightness,
            Access.DisplayShadowFlags,
            Access.DisplayUseDrawOrder,
            Access.DisplayViewportTransparency,
            Access.DisplayLighting,// 30
            Access.DisplayPosterizeEffect,
            Access.DisplayMonochromeEffect,
            Access.DisplayBlurEffect,
            Access.DisplayPencilEffect,
            Access.DisplayBloomEffect,// 35
            Access.DisplayPastelEffect,
            Access.DisplayBlurAmount,
            Access.DisplayPencilAngle,
            Access.DisplayPencilScale,
            Access.DisplayPencilPattern,// 40
            Access.DisplayPencilColor,
            Access.DisplayBloomThreshold,
            Access.DisplayBloomRadius,
            Access.DisplayTintColor,

            Access.FaceAdjustment,
            Access.DisplayPostContrast,
            Access.DisplayPostBrightness,
            Access.DisplayPostPower,
            Access.DisplayTintEffect,
            Access.DisplayBloomIntensity,
            Access.DisplayColor,

            Access.DisplayTransparency,

            Access.EdgeWiggleQuantity,
            Access.EdgeTexturePath,

            Access.DisplayDepthOfField,
            Access.DisplayFocusDistance,
            Access.DisplayFocusWidth,
    };

    /**
     * One constant per property, each bound to an accessor that gets and sets it on this style's
     * face, edge or display part. Declaration order fixes VALUES and the iteration order of the
     * EnumMap of operations, but not the file order, which the tables above define.
     */
    public enum Access {
        /**
         * Enum-valued properties convert through fromInternal, with the current value as the
         * second argument, and are written as the enum ordinal. FaceLightingQuality,
         * FaceColorMode, EdgeStyleModel, the line types and the jitter quantity follow the same
         * pattern.
         */
        FaceLightingModel(new ShortPropertyAccessor(71) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.faceStyle.setLightingModel(de.torrino.ac.db.visual.FaceLightingModel.fromInternal(value, vs.faceStyle.getLightingModel()));
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return (short) vs.faceStyle.getLightingModel().ordinal();
            }

        }),
        FaceLightingQuality(new ShortPropertyAccessor(72) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.faceStyle.setLightingQuality(LightingQuality.fromInternal(value, vs.faceStyle.getLightingQuality()));
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return (short) vs.faceStyle.getLightingQuality().ordinal();
            }

        }),
        FaceColorMode(new ShortPropertyAccessor(73) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.faceStyle.setColorMode(de.torrino.ac.db.visual.FaceColorMode.fromInternal(value, vs.faceStyle.getColorMode()));
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return (short) vs.faceStyle.getColorMode().ordinal();
            }

        }),
        /**
         * Flag sets are stored as bit masks and written as their low 32 bits, so higher bits are
         * not written.
         */
        FaceShadingModifiers(new IntPropertyAccessor(90) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.faceStyle.setShadingModifiers(ShadingModifiers.fromInternal(value));
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.faceStyle.getShadingModifiers().getBitMask().low32();
            }

        }),
        FaceOpacityLevel(new DoublePropertyAccessor(40) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.faceStyle.setOpacityLevel(value);
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.faceStyle.getOpacityLevel();
            }

        }),
        FaceSpecularLevel(new DoublePropertyAccessor(41) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.faceStyle.setSpecularLevel(value);
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.faceStyle.getSpecularLevel();
            }

        }),
        /**
         * Both old codes, 62 for the index and 420 for RGB, equal the generic GRP_ACI and GRP_RGB
         * codes, so this property answers to the same groups in every format.
         */
        FaceColor(new ComplexColorPropertyAccessor(62, 420) {
            @Override
            public void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color) {
                vs.faceStyle.setColor(color);
            }

            @Override
            @NotNull
            public AcColor getColor(@NotNull AcVisualStyle vs) {
                return vs.faceStyle.getColor();
            }

        }),
        /**
         * Same two-group color as FaceColor, but with old codes 63 and 421 that differ from the
         * generic ones.
         */
        FaceMonoColor(new ComplexColorPropertyAccessor(63, 421) {
            @Override
            public void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color) {
                vs.faceStyle.setMonoColor(color);
            }

            @Override
            @NotNull
            public AcColor getColor(@NotNull AcVisualStyle vs) {
                return vs.faceStyle.getMonoColor();
            }

        }),
        EdgeStyleModel(new ShortPropertyAccessor(74) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.edgeStyle.setStyleModel(de.torrino.ac.db.visual.EdgeStyleModel.fromInternal(value, vs.edgeStyle.getStyleModel()));
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return (short) vs.edgeStyle.getStyleModel().ordinal();
            }

        }),
        EdgeDisplayFlags(new IntPropertyAccessor(91) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.edgeStyle.setDisplayFlags(de.torrino.ac.db.visual.EdgeDisplayFlags.fromInternal(value));
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getDisplayFlags().getBitMask().low32();
            }

        }),
        /**
         * Index-only color. Only a color index is written, so a true color is reduced to its
         * best-matching index on output. EdgeObscuredColor, EdgeColor and EdgeSilhouetteColor
         * behave the same way.
         */
        EdgeIntersectionColor(new AciPropertyAccessor(64) {
            @Override
            public void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color) {
                vs.edgeStyle.setIntersectionColor(color);
            }

            @Override
            @NotNull
            public AcColor getColor(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getIntersectionColor();
            }

        }),
        EdgeObscuredColor(new AciPropertyAccessor(65) {
            @Override
            public void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color) {
                vs.edgeStyle.setObscuredColor(color);
            }

            @Override
            @NotNull
            public AcColor getColor(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getObscuredColor();
            }

        }),
        EdgeObscuredLineType(new ShortPropertyAccessor(75) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.edgeStyle.setObscuredLineType(LinePattern.fromInternal(value, vs.edgeStyle.getObscuredLineType()));
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return (short) vs.edgeStyle.getObscuredLineType().ordinal();
            }

        }),
        EdgeIntersectionLineType(new ShortPropertyAccessor(175) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.edgeStyle.setIntersectionLineType(LinePattern.fromInternal(value, vs.edgeStyle.getIntersectionLineType()));
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return (short) vs.edgeStyle.getIntersectionLineType().ordinal();
            }

        }),
        EdgeCreaseAngle(new DoublePropertyAccessor(42) {
            @Override // Angle in radians
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.edgeStyle.setCreaseAngle(Angle.radians(value));
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getCreaseAngle().radians();
            }

        }),
        EdgeModifierFlags(new IntPropertyAccessor(92) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.edgeStyle.setModifierFlags(de.torrino.ac.db.visual.EdgeModifierFlags.fromInternal(value));
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getModifierFlags().getBitMask().low32();
            }

        }),
        EdgeColor(new AciPropertyAccessor(66) {
            @Override
            public void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color) {
                vs.edgeStyle.setEdgeColor(color);
            }

            @Override
            @NotNull
            public AcColor getColor(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getEdgeColor();
            }

        }),
        EdgeOpacityLevel(new DoublePropertyAccessor(43) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.edgeStyle.setOpacityLevel(value);
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getOpacityLevel();
            }

        }),
        EdgeWidth(new ShortPropertyAccessor(76) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.edgeStyle.setEdgeWidth(value);
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getEdgeWidth();
            }

        }),
        EdgeOverhang(new ShortPropertyAccessor(77) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.edgeStyle.setEdgeOverhang(value);
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getEdgeOverhang();
            }

        }),
        EdgeJitterQuantity(new ShortPropertyAccessor(78) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.edgeStyle.setJitterQuantity(de.torrino.ac.db.visual.EdgeJitterQuantity.fromInternal(value, vs.edgeStyle.getJitterQuantity()));
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return (short) vs.edgeStyle.getJitterQuantity().ordinal();
            }

        }),
        EdgeSilhouetteColor(new AciPropertyAccessor(67) {
            @Override
            public void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color) {
                vs.edgeStyle.setSilhouetteColor(color);
            }

            @Override
            @NotNull
            public AcColor getColor(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getSilhouetteColor();
            }

        }),
        EdgeSilhouetteWidth(new ShortPropertyAccessor(79) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.edgeStyle.setSilhouetteWidth(value);
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getSilhouetteWidth();
            }

        }),
        /**
         * Handled like a short property in groups, but readAndSet takes an 8-bit read from the
         * typed reader.
         */
        EdgeHaloGap(new BytePropertyAccessor(170) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.edgeStyle.setHaloGap(value);
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getHaloGap();
            }

        }),
        EdgeNumIsoLines(new ShortPropertyAccessor(171) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.edgeStyle.setNumIsolines(value);
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getNumIsolines();
            }

        }),
        /**
         * The old code 290 equals GRP_BOOL, so this property answers to 290 in every format.
         */
        EdgeHidePrecision(new BooleanPropertyAccessor(290) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.edgeStyle.setHidePrecision(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.isHidePrecision();
            }

        }),
        /**
         * Present only in the format 1 table. The int16 overload catches group 174 before the
         * lookup, so this accessor's setGroup is reached for 174 only through the other overloads.
         * getValue narrows the mask to short, keeping its low 16 bits.
         */
        EdgeStyleApplication(new ShortPropertyAccessor(174) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.getEdgeStyle().setStyleApplicationFlags(EdgeStyleApplyFlags.fromInternal(value));
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return (short) vs.getEdgeStyle().getStyleApplicationFlags().getBitMask().low32();
            }

        }),
        DisplayFlags(new IntPropertyAccessor(93) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.displayStyle.setDisplayFlags(GeneralDisplayFlags.fromInternal(value));
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getDisplayFlags().getBitMask().low32();
            }

        }),
        DisplayBrightness(new DoublePropertyAccessor(44) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.displayStyle.setBrightness(value);
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getBrightness();
            }

            // Formats below 2 hold brightness as a 32-bit integer, which is widened to double
            // here. Later formats read a double through the inherited path.
            @Override
            public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
                if (vs.getFormatVersion()<2) {
                    setValue(vs, reader.readInt32());
                } else {
                    super.readAndSet(vs, reader); // Will call readDouble()
                }
            }

        }),
        /**
         * The flag mask is cast to short for output, so only its low 16 bits are kept.
         */
        DisplayShadowFlags(new ShortPropertyAccessor(173) {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, short value) {
                vs.displayStyle.setShadowFlags(ShadowDisplayFlags.fromInternal(value));
            }

            @Override
            protected short getValue(@NotNull AcVisualStyle vs) {
                return (short) vs.displayStyle.getShadowFlags().getBitMask().low32();
            }

        }),
        /**
         * First of the format-3-only properties. V3 accessors have no old codes, so the format 1
         * lookup never finds them, and each answers only to the generic code of its value type.
         */
        DisplayUseDrawOrder(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setUsingDrawingOrder(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isUsingDrawingOrder();
            }

        }),
        DisplayViewportTransparency(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setViewportTransparencyEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isViewportTransparencyEnabled();
            }

        }),
        DisplayLighting(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setLightingEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isLightingEnabled();
            }

        }),
        DisplayPosterizeEffect(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setPosterizeEffectEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isPosterizeEffectEnabled();
            }

        }),
        DisplayMonochromeEffect(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setMonochromeEffectEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isMonochromeEffectEnabled();
            }

        }),
        DisplayBlurEffect(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setBlurEffectEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isBlurEffectEnabled();
            }

        }),
        DisplayPencilEffect(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setPencilEffectEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isPencilEffectEnabled();
            }

        }),
        DisplayBloomEffect(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setBloomEffectEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isBloomEffectEnabled();
            }

        }),
        DisplayPastelEffect(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setPastelEffectEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isPastelEffectEnabled();
            }

        }),
        DisplayBlurAmount(new IntPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.displayStyle.setBlurAmount(value);
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getBlurAmount();
            }

        }),
        /**
         * Stored as an Angle and exchanged as a double in radians.
         */
        DisplayPencilAngle(new DoublePropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.displayStyle.setPencilAngle(Angle.radians(value));
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getPencilAngle().radians();
            }

        }),
        DisplayPencilScale(new DoublePropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.displayStyle.setPencilScale(value);
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getPencilScale();
            }

        }),
        /**
         * LinePattern exchanged as its ordinal in an int32 group 90.
         */
        DisplayPencilPattern(new IntPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.displayStyle.setPencilPattern(LinePattern.fromInternal(value, vs.displayStyle.getPencilPattern()));
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getPencilPattern().ordinal();
            }

        }),
        /**
         * Two-group color using only the generic codes: an index in group 62, and an optional RGB
         * value in group 420 merged into that index.
         */
        DisplayPencilColor(new ComplexColorPropertyAccessorV3() {
            @Override
            public void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color) {
                vs.displayStyle.setPencilColor(color);
            }

            @Override
            @NotNull
            public AcColor getColor(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getPencilColor();
            }

        }),
        DisplayBloomThreshold(new IntPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.displayStyle.setBloomThreshold(value);
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getBloomThreshold();
            }

        }),
        DisplayBloomRadius(new IntPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.displayStyle.setBloomRadius(value);
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.getDisplayStyle().getBloomRadius();
            }

        }),
        DisplayTintColor(new ComplexColorPropertyAccessorV3() {
            @Override
            public void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color) {
                vs.displayStyle.setTintColor(color);
            }

            @Override
            @NotNull
            public AcColor getColor(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getTintColor();
            }

        }),
        FaceAdjustment(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.faceStyle.setAdjustmentEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.faceStyle.isAdjustmentEnabled();
            }

        }),
        DisplayPostContrast(new IntPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.displayStyle.setPostContrast(value);
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getPostContrast();
            }

        }),
        DisplayPostBrightness(new IntPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.displayStyle.setPostBrightness(value);
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getPostBrightness();
            }

        }),
        DisplayPostPower(new IntPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.displayStyle.setPostPower(value);
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getPostPower();
            }

        }),
        DisplayTintEffect(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setTintEffectEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isTintEffectEnabled();
            }

        }),
        DisplayBloomIntensity(new IntPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.displayStyle.setBloomIntensity(value);
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getBloomIntensity();
            }

        }),
        DisplayColor(new ComplexColorPropertyAccessorV3() {
            @Override
            public void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color) {
                vs.displayStyle.setColor(color);
            }

            @Override
            @NotNull
            public AcColor getColor(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getColor();
            }

        }),
        DisplayTransparency(new DoublePropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.displayStyle.setTransparency(value);
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getTransparency();
            }

        }),
        EdgeWiggleQuantity(new IntPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, int value) {
                vs.edgeStyle.setWiggleQuantity(de.torrino.ac.db.visual.EdgeWiggleQuantity.fromInternal(value, vs.edgeStyle.getWiggleQuantity()));
            }

            @Override
            protected int getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getWiggleQuantity().ordinal();
            }

        }),
        /**
         * The only string property; it is exchanged in group 1.
         */
        EdgeTexturePath(new StringPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, @NotNull String value) {
                vs.edgeStyle.setTexturePath(value);
            }

            @Override
            @NotNull
            protected String getValue(@NotNull AcVisualStyle vs) {
                return vs.edgeStyle.getTexturePath();
            }

        }),
        DisplayDepthOfField(new BooleanPropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, boolean value) {
                vs.displayStyle.setDepthOfFieldEnabled(value);
            }

            @Override
            protected boolean getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.isDepthOfFieldEnabled();
            }

        }),
        DisplayFocusDistance(new DoublePropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.displayStyle.setFocusDistance(value);
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getFocusDistance();
            }

        }),
        DisplayFocusWidth(new DoublePropertyAccessorV3() {
            @Override
            protected void setValue(@NotNull AcVisualStyle vs, double value) {
                vs.displayStyle.setFocusWidth(value);
            }

            @Override
            protected double getValue(@NotNull AcVisualStyle vs) {
                return vs.displayStyle.getFocusWidth();
            }

        }),
        ;

        @NotNull
        public final PropertyAccessor accessor;

        /**
         * values() returns a new array on every call, so one copy is kept for the constructor,
         * iterator and static setup.
         */
        private static final Access[] VALUES = values();
        /**
         * Maps each old group code to its Access and is consulted only by format 1 reads. The 30
         * properties with old codes contribute 32 codes, because the two complex colors give two
         * each; V3 properties contribute none.
         */
        private static final Map<Short, Access> ACCESSORS_BY_OLD_GROUP_CODE;

        static {
            // Filled in declaration order. The assertion requires that no two properties share an
            // old code, since a later put would otherwise silently replace the earlier mapping.
            ACCESSORS_BY_OLD_GROUP_CODE = new HashMap<Short, Access>(VALUES.length);
            for (Access a : VALUES) {
                for (short oldGroupCode : a.getAccessor().getOldGroupCodes()) {
                    assert !ACCESSORS_BY_OLD_GROUP_CODE.containsKey(oldGroupCode);
                    ACCESSORS_BY_OLD_GROUP_CODE.put(oldGroupCode, a);
                }
            }
        }

        Access(@NotNull PropertyAccessor accessor) {
            this.accessor = accessor;
        }

        @NotNull
        public PropertyAccessor getAccessor() {
            return accessor;
        }

        /**
         * Iterates every constant in declaration order.
         */
        @NotNull
        public static Iterator<Access> iterator() {
            return Types.asList(VALUES).iterator();
        }

        /**
         * Example: 71 gives FaceLightingModel, while a code that is only generic, such as 1, gives
         * null.
         */
        @Nullable
        public static Access getAccess(short gc) {
            return ACCESSORS_BY_OLD_GROUP_CODE.get(gc);
        }

        @Nullable
        public static PropertyAccessor getAccessor(short gc) {
            final Access a = getAccess(gc);
            return a!=null ? a.getAccessor() : null;
        }
    }

    /**
     * Source of typed values for readAndSet, the path that does not use groups; each accessor
     * makes one read per call, matching its value type.
     */
    public static interface PropertyReader {

        boolean readBool() throws IOException;

        /**
         * 8-bit values come back widened to short, the type that BytePropertyAccessor passes on.
         */
        short readInt8() throws IOException;

        short readInt16() throws IOException;

        int readInt32() throws IOException;

        double readDouble() throws IOException;

        @NotNull
        AcColor readColor() throws IOException;

        @NotNull
        String readString() throws IOException;

    }

    /**
     * Per-property strategy. It supplies old codes for the format 1 map, accepts a group in
     * setGroup, produces groups in getGroups, and reads a typed value in readAndSet.
     */
    public static abstract class PropertyAccessor {

        protected PropertyAccessor() {
        }

        public abstract short[] getOldGroupCodes();

        /**
         * Returns true only when the group's code belongs to this property. On false, callers pass
         * the group on to the base class.
         */
        public abstract boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup dxfGroup);

        /**
         * dxf true asks for the generic format 3 codes; false asks for the property's old codes.
         */
        @NotNull
        public abstract DxfGroup[] getGroups(@NotNull AcVisualStyle vs, boolean dxf);

        /**
         * Example: FaceSpecularLevel goes out as group 41 at formats 1 and 2 and as 40 at format
         * 3. FaceOpacityLevel is 40 in both cases because its old code equals GRP_FLOAT.
         */
        public void write(@NotNull ExtendedDxfWriter writer, @NotNull AcVisualStyle vs) throws AcException {
            for (DxfGroup group : getGroups(vs, vs.formatVersion >= MAX_SUPPORTED_FORMAT_VERSION)) {
                writer.write(group);
            }
        }

        public abstract void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException;

    }

    /**
     * Base for properties stored in one group with one old code.
     */
    private static abstract class SinglePropertyAccessor extends PropertyAccessor {

        protected final short oldGroupCode;

        SinglePropertyAccessor(int oldGroupCode) {
            this.oldGroupCode = (short) oldGroupCode;
        }

        @Override
        public short[] getOldGroupCodes() {
            // Builds a fresh one-element array on each call.
            return new short[]{oldGroupCode};
        }

        @Override
        @NotNull
        public DxfGroup[] getGroups(@NotNull AcVisualStyle vs, boolean dxf) {
            return new DxfGroup[]{getGroup(vs, dxf)};
        }

        @NotNull
        protected abstract DxfGroup getGroup(@NotNull AcVisualStyle vs, boolean dxf);

    }

    static abstract class BooleanPropertyAccessor extends SinglePropertyAccessor {

        public BooleanPropertyAccessor(int oldGroupCode) {
            super(oldGroupCode);
        }

        protected abstract void setValue(@NotNull AcVisualStyle vs, boolean value);

        protected abstract boolean getValue(@NotNull AcVisualStyle vs);

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            // Accepts the generic 290 or the old code; for EdgeHidePrecision, its one user, both
            // are 290.
            if (gc==GRP_BOOL || gc==oldGroupCode) {
                setValue(vs, group.booleanValue());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        protected DxfGroup getGroup(@NotNull AcVisualStyle vs, boolean dxf) {
            return new DxfBooleanGroup(dxf ? GRP_BOOL : oldGroupCode, getValue(vs));
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setValue(vs, reader.readBool());
        }

    }

    private static abstract class DoublePropertyAccessor extends SinglePropertyAccessor {

        public DoublePropertyAccessor(int oldGroupCode) {
            super(oldGroupCode);
        }

        protected abstract void setValue(@NotNull AcVisualStyle vs, double value);

        protected abstract double getValue(@NotNull AcVisualStyle vs);

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            // In format 1, group 40 is routed by the map to FaceOpacityLevel, whose old code is
            // 40, so other double properties meet GRP_FLOAT only in the positional formats.
            // Example: EdgeOpacityLevel takes 43 in format 1 files and 40 in format 3 files.
            if (gc==GRP_FLOAT || gc==oldGroupCode) {
                setValue(vs, group.doubleValue());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        protected DxfGroup getGroup(@NotNull AcVisualStyle vs, boolean dxf) {
            return new DxfFloatGroup(dxf ? GRP_FLOAT : oldGroupCode, getValue(vs));
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setValue(vs, reader.readDouble());
        }

    }

    private static abstract class IntPropertyAccessor extends SinglePropertyAccessor {

        public IntPropertyAccessor(int oldGroupCode) {
            super(oldGroupCode);
        }

        protected abstract void setValue(@NotNull AcVisualStyle vs, int value);

        protected abstract int getValue(@NotNull AcVisualStyle vs);

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            // The old and generic codes both carry an int32 value; for FaceShadingModifiers both
            // are 90.
            if (gc==GRP_INT || gc==oldGroupCode) {
                setValue(vs, group.int32Value());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        protected DxfGroup getGroup(@NotNull AcVisualStyle vs, boolean dxf) {
            return new DxfInt32Group(dxf ? GRP_INT : oldGroupCode, getValue(vs));
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setValue(vs, reader.readInt32());
        }

    }

    interface ColorAccess {

        void setColor(@NotNull AcVisualStyle vs, @NotNull AcColor color);

        @NotNull
        AcColor getColor(@NotNull AcVisualStyle vs);
    }

    static abstract class AciPropertyAccessor extends SinglePropertyAccessor implements ColorAccess {

        AciPropertyAccessor(int oldGroupCode) {
            super(oldGroupCode);
        }

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            // 62 is the generic index code. The value is read as int16 and turned into an index
            // color.
            if (gc==62 || gc==oldGroupCode) {
                setColor(vs, AcColor.fromIndex(group.int16Value()));
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        protected DxfGroup getGroup(@NotNull AcVisualStyle vs, boolean dxf) {
            // Writes only the best-matching index, so RGB detail is lost in group output.
            return new DxfInt16Group(dxf ? 62 : oldGroupCode, getColor(vs).getBestMatchingColorIndex());
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            // The typed reader supplies a complete color, which is stored as is, unlike the group
            // path that only knows indices.
            setColor(vs, reader.readColor());
        }

    }

    static abstract class BytePropertyAccessor extends SinglePropertyAccessor {

        BytePropertyAccessor(int oldGroupCode) {
            super(oldGroupCode);
        }

        protected abstract void setValue(@NotNull AcVisualStyle vs, short value);

        protected abstract short getValue(@NotNull AcVisualStyle vs);

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            if (gc==oldGroupCode) {
                setValue(vs, group.int16Value());
                return true;
            }
            // A generic int32 group is narrowed to short by the cast; for example, 70000 becomes
            // 4464.
            if (gc==GRP_INT) {
                setValue(vs, (short) group.int32Value());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        protected DxfGroup getGroup(@NotNull AcVisualStyle vs, boolean dxf) {
            // Format 3 writes the value widened into an int32 group 90; earlier formats keep an
            // int16 group under the old code.
            return dxf ? new DxfInt32Group(GRP_INT, getValue(vs)) : new DxfInt16Group(oldGroupCode, getValue(vs));
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setValue(vs, reader.readInt8());
        }

    }

    static abstract class ShortPropertyAccessor extends SinglePropertyAccessor {

        ShortPropertyAccessor(int oldGroupCode) {
            super(oldGroupCode);
        }

        protected abstract void setValue(@NotNull AcVisualStyle vs, short value);

        protected abstract short getValue(@NotNull AcVisualStyle vs);

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            if (gc==oldGroupCode) {
                setValue(vs, group.int16Value());
                return true;
            }
            // A generic int32 group is narrowed to short by the cast, keeping its low 16 bits; for
            // example, 70000 becomes 4464.
            if (gc==GRP_INT) {
                setValue(vs, (short) group.int32Value());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        protected DxfGroup getGroup(@NotNull AcVisualStyle vs, boolean dxf) {
            // Format 3 output is an int32 group 90; formats 1 and 2 write an int16 group under the
            // old code, matching the branch above on read.
            return dxf ? new DxfInt32Group(GRP_INT, getValue(vs)) : new DxfInt16Group(oldGroupCode, getValue(vs));
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setValue(vs, reader.readInt16());
        }

    }

    /**
     * Color stored as an index plus an optional RGB part, each read from its own group and
     * accepted under both old and generic codes.
     */
    static abstract class ComplexColorPropertyAccessor extends PropertyAccessor implements ColorAccess {

        protected final short oldAciGroupCode;
        protected final short oldRgbGroupCode;

        ComplexColorPropertyAccessor(int oldAciGroupCode, int oldRgbGroupCode) {
            this.oldAciGroupCode = (short) oldAciGroupCode;
            this.oldRgbGroupCode = (short) oldRgbGroupCode;
        }

        @Override
        public short[] getOldGroupCodes() {
            return new short[]{oldAciGroupCode, oldRgbGroupCode};
        }

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            if (gc==oldAciGroupCode || gc==GRP_ACI) {
                setColor(vs, AcColor.fromIndex(group.int16Value()));
                return true;
            }
            // The RGB group is merged into whatever color the property holds at that moment, which
            // is why getGroups emits the index group first.
            if (gc==oldRgbGroupCode || gc==GRP_RGB) {
                setRgbAfterAci(this, vs, group.int32Value());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        public DxfGroup[] getGroups(@NotNull AcVisualStyle vs, boolean dxf) {
            // An index color yields a single index group. A true color yields its best-matching
            // index and then its low 24 RGB bits; for example, bits 0x336699 are written as
            // 3368601.
            final AcColor color = getColor(vs);
            final short aciIndex = color.getBestMatchingColorIndex();
            final DxfInt16Group aciGroup = new DxfInt16Group(dxf ? GRP_ACI : oldAciGroupCode, aciIndex);
            if (color.isACI()) {
                return new DxfGroup[]{aciGroup};
            }
            final DxfInt32Group rgbGroup = new DxfInt32Group(dxf ? GRP_RGB : oldRgbGroupCode, color.getShortcut() & 0xffffff);
            return new DxfGroup[]{aciGroup, rgbGroup};
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setColor(vs, reader.readColor());
        }

    }

    /**
     * Base for properties that exist only in format 3. Its empty code list keeps them out of the
     * format 1 lookup map.
     */
    static abstract class PropertyAccessorV3 extends PropertyAccessor {

        @Override
        public short[] getOldGroupCodes() {
            return Empty.SHORT_ARRAY;
        }
    }

    static abstract class StringPropertyAccessorV3 extends PropertyAccessorV3 {

        protected abstract void setValue(@NotNull AcVisualStyle vs, @NotNull String value);

        @NotNull
        protected abstract String getValue(@NotNull AcVisualStyle vs);

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            // Only group 1 is accepted; there is no old code.
            if (gc==GRP_STRING) {
                setValue(vs, group.stringValue());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        public DxfGroup[] getGroups(@NotNull AcVisualStyle vs, boolean dxf) {
            // Always group 1, whatever the dxf flag.
            return new DxfGroup[]{new DxfStringGroup(GRP_STRING, getValue(vs))};
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setValue(vs, reader.readString());
        }

    }

    static abstract class BooleanPropertyAccessorV3 extends PropertyAccessorV3 {

        protected abstract void setValue(@NotNull AcVisualStyle vs, boolean value);

        protected abstract boolean getValue(@NotNull AcVisualStyle vs);

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            if (gc==GRP_BOOL) {
                setValue(vs, group.booleanValue());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        public DxfGroup[] getGroups(@NotNull AcVisualStyle vs, boolean dxf) {
            // Called only with dxf true. V3 properties appear only in the format 3 table, and
            // write passes true at format 3 and above.
            assert dxf;

            return new DxfGroup[]{new DxfBooleanGroup(GRP_BOOL, getValue(vs))};
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setValue(vs, reader.readBool());
        }

    }

    static abstract class DoublePropertyAccessorV3 extends PropertyAccessorV3 {

        protected abstract void setValue(@NotNull AcVisualStyle vs, double value);

        protected abstract double getValue(@NotNull AcVisualStyle vs);

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            // Only group 40 is accepted; there is no old code.
            if (gc==GRP_FLOAT) {
                setValue(vs, group.doubleValue());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        public DxfGroup[] getGroups(@NotNull AcVisualStyle vs, boolean dxf) {
            // Always group 40, whatever the dxf flag.
            return new DxfGroup[]{new DxfFloatGroup(GRP_FLOAT, getValue(vs))};
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setValue(vs, reader.readDouble());
        }

    }

    static abstract class IntPropertyAccessorV3 extends PropertyAccessorV3 {

        protected abstract void setValue(@NotNull AcVisualStyle vs, int value);

        protected abstract int getValue(@NotNull AcVisualStyle vs);

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            final short gc = group.getCode();
            // Only group 90 is accepted; there is no old code.
            if (gc==GRP_INT) {
                setValue(vs, group.int32Value());
                return true;
            }
            return false;
        }

        @Override
        @NotNull
        public DxfGroup[] getGroups(@NotNull AcVisualStyle vs, boolean dxf) {
            // Always an int32 group 90, whatever the dxf flag.
            return new DxfGroup[]{new DxfInt32Group(GRP_INT, getValue(vs))};
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setValue(vs, reader.readInt32());
        }

    }

    static abstract class ComplexColorPropertyAccessorV3 extends PropertyAccessorV3 implements ColorAccess {

        /**
         * Tests, if the given group specifies the property and sets
         * the value accordingly.
         *
         * @param group the group to test
         * @return {@code true}, if the group is tested and set
         */
        @Override
        public boolean setGroup(@NotNull AcVisualStyle vs, @NotNull DxfGroup group) {
            // Only the generic codes apply: 62 sets an index color, and 420 merges RGB into the
            // current color.
            switch (group.getCode()) {
                case GRP_ACI:
                    setColor(vs, AcColor.fromIndex(group.int16Value()));
                    return true;
                case GRP_RGB:
                    setRgbAfterAci(this, vs, group.int32Value());
                    return true;
                default:
                    return false;
            }
        }

        @Override
        @NotNull
        public DxfGroup[] getGroups(@NotNull AcVisualStyle vs, boolean dxf) {
            // Same reasoning as the boolean V3 accessor. The write path reaches this only at
            // format 3 and above, where dxf is true.
            assert dxf;
            final AcColor color = getColor(vs);
            final short aciIndex = color.getBestMatchingColorIndex();
            final DxfInt16Group aciGroup = new DxfInt16Group(GRP_ACI, aciIndex);
            if (color.isACI()) {
                return new DxfGroup[]{aciGroup};
            }
            // Keeps only the low 24 bits of the shortcut as the RGB value.
            final DxfInt32Group rgbGroup = new DxfInt32Group(GRP_RGB, color.getShortcut() & 0xffffff);
            return new DxfGroup[]{aciGroup, rgbGroup};
        }

        @Override
        public void readAndSet(@NotNull AcVisualStyle vs, @NotNull PropertyReader reader) throws IOException {
            setColor(vs, reader.readColor());
        }

    }

    /**
     * Merges an RGB value into the property's current color. If that color is an index color, such
     * as one just set from a preceding index group, the result keeps that index together with the
     * low 24 RGB bits. Otherwise the RGB value alone builds the color. So an RGB group read before
     * any index group combines with whatever index color the property already held.
     */
    private static void setRgbAfterAci(@NotNull ColorAccess ca, @NotNull AcVisualStyle vs, int rgb) {
        final AcColor color = ca.getColor(vs);
        ca.setColor(vs, color.isACI()
                ? AcColor.getAcColor(color.getBestMatchingColorIndex(), rgb & 0xffffff, 0x01000000, null)
                : AcColor.fromRgbColor(rgb));
    }

}
