/*
 * Holds the settings of a multileader style and moves them between three forms: values read from
 * group codes, a copy placed in another document, and group-coded output. Reading goes through
 * onString, onDouble, onShort and onInt, each of which claims the codes it knows and hands the
 * rest to the base class. Handle codes are not resolved at once but registered with the read
 * context together with a callback. copyFrom first copies plain values and then asks the copy
 * context for each referenced object, with small setter classes writing the result back into the
 * package-private reference fields. visitTable emits the fields in a fixed code order and leaves
 * some codes out for drawing versions before R2007 or R2010.
 */
package de.torrino.ac.database;

import unnamed.Angle;
import unnamed.Coord;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Int16Value;
import unnamed.NamedGroup;
import unnamed.ReadContext;
import unnamed.SingleNode;
import unnamed.Vec3;

/**
 * Multi leader style object (MLEADERSTYLE).
 */
public class MLeaderStyle extends EntityBase {
    static final EnumFlags<ProxyCapability> objectType =
            ProxyCapability.ALL_EXTENDED_FLAGS;
    /**
     * Starts at 2; onShort replaces it from code 179, and visitTable writes it under that code
     * only for R2007 or later targets.
     */
    private short version = 2;
    private LeaderContentType contentType;
    private ContentLeaderOrder leaderOrder;
    private HeadTailOrder drawOrder;
    private int maxLeaderSegments;
    /**
     * arrowheadSize and the following landingGap are Angle values built with fromRadians from
     * codes 40 and 41 and written back through getRadians.
     */
    private Angle arrowheadSize;
    private Angle landingGap;
    private LeaderLineStyle leaderType;
    private Colour leaderLineColor;
    /**
     * 340 content style reference.
     */
    LinetypeTableRecord leaderLineType;
    /**
     * Defaults to -2; it is read from the int code 92 and narrowed to short, so only the low 16
     * bits are kept.
     */
    private short leaderLineWeight;
    private boolean landingEnabled;
    /**
     * Defaults to 2.0 and is written as the double code 42.
     */
    private double scale;
    private boolean doglegEnabled;
    private double doglegLength;
    /**
     * 3 style name.
     */
    private String name;
    /**
     * 341 references value.
     */
    Handle blockContent;
    /**
     * Defaults to 4.0; visitTable writes code 44 only when the height differs from 0.0, so a zero
     * height is left out of the output.
     */
    private double textHeight;
    /**
     * 300 default text.
     */
    private String defaultText;
    /**
     * 342 references value.
     */
    TextStyle textStyle;
    private UnderlinePosition textAttachment;
    private UnderlinePosition textAttachmentBottom;
    private LeaderTextDirection textAngleType;
    private HorizontalAlignment textAlignment;
    private Colour textColor;
    /**
     * Initialised from textHeight, so 4.0 by default; being a copied double, it does not follow
     * later textHeight changes.
     */
    private double landingDistance;
    private boolean textFrameEnabled;
    private boolean annotativeEnabled;
    /**
     * Like landingDistance, starts as a copy of textHeight (4.0) and then varies on its own.
     */
    private double doglegSpacing;
    /**
     * 343 references value.
     */
    Handle blockRecord;
    private Colour blockColor;
    /**
     * Starts as Vec3.ONE and is rebuilt one axis at a time from codes 47, 49 and 140 while
     * reading.
     */
    private Vec3 blockTransform;
    private boolean blockScaleEnabled;
    /**
     * Kept as an Angle, though read and written as a raw radian value under code 141.
     */
    private Angle blockScale;
    private boolean blockRotationEnabled;
    private ContentExtentMode textExtents;
    /**
     * A plain double defaulting to 1.0, unlike blockScale, which is an Angle.
     */
    private double blockRotation;
    private boolean blockMirrorEnabled;
    private boolean overwriteProperties;
    private double breakGapSize;
    /**
     * Emitted under code 298 only for R2010 or later targets.
     */
    private boolean textDirectionEnabled;
    /**
     * This field and the two after it are written under codes 271 to 273, only for R2007 or later
     * targets.
     */
    private Orientation textDirection;
    private UnderlinePosition textAttachmentDirection;
    private UnderlinePosition textAttachmentBottom2070;

    /**
     * Creates a style with an empty name.
     *
     * @param proto the document
     */
    MLeaderStyle(de.torrino.autocad.Document proto) {
        // Delegates with an empty name; createDefault and newStyle both build through here and set
        // or copy the name afterwards.
        this("", proto);
    }

    /**
     * Sets every default; the ByBlock linetype and the standard text style come from proto, so the
     * style starts bound to that document's records.
     */
    MLeaderStyle(String styleName, de.torrino.autocad.Document proto) {
        super(proto);
        if (!proto.getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.R2007)) {
            RegAppRecord regApp = proto.getAppId("ACAD_MLEADERVER");
            NamedGroup group = new NamedGroup(regApp.getEntryName());
            group.addChild(new SingleNode(new Int16Value((short)1070, this.version)));
        }
        this.name = styleName;
        leaderType = LeaderLineStyle.Straight;
        leaderLineColor = Colour.byBlock;
        leaderLineType = proto.getByBlockLinetype();
        leaderLineWeight = -2;
        landingEnabled = true;
        scale = 2.;
        doglegEnabled = true;
        doglegLength = 8.;
        textHeight  = 4.;
        contentType = LeaderContentType.MText;
        textStyle = proto.getStandardStyle();
        textAttachment = UnderlinePosition.MiddleOfTopLine;
        textAttachmentBottom = UnderlinePosition.MiddleOfTopLine;
        textAngleType = LeaderTextDirection.Horizontal;
        textExtents = ContentExtentMode.ContentExtents;
        textColor = Colour.byBlock;
        // Reads textHeight, so it must follow the textHeight assignment; placed earlier it would
        // pick up the field's initial 0.0 instead of 4.0.
        landingDistance = textHeight;
        textFrameEnabled = false;
        annotativeEnabled = false;
        // Also derived from textHeight, giving 4.0.
        doglegSpacing = textHeight;
        blockColor = Colour.byBlock;
        blockTransform = Vec3.ONE;
        blockScale = Angle.ZERO_RADIANS;
        textAlignment = HorizontalAlignment.Left;
        textDirection = Orientation.Horizontal;
        textAttachmentDirection = UnderlinePosition.CenterOfTextUnderlineAll;
        textAttachmentBottom2070 = UnderlinePosition.CenterOfTextUnderlineAll;
        leaderOrder = ContentLeaderOrder.LeaderFirst;
        drawOrder = HeadTailOrder.HeadFirst;
        maxLeaderSegments = 2;
        arrowheadSize = Angle.ZERO_RADIANS;
        landingGap = Angle.ZERO_RADIANS;
        blockRotation = 1.;
        defaultText = "";
        blockScaleEnabled = true;
        blockRotationEnabled = true;
        // breakGapSize defaults to 3.75 and is written as code 143.
        breakGapSize = 3.75;
    }

    /**
     * Copies src's settings into this object after the base class has copied its part. Plain
     * values are assigned directly, while the linetype, block content, text style and block record
     * references go to the copy context with SharedCreate and a callback that stores the result
     * here.
     */
    @Override
    protected void copyFrom(DbObject src, CopyContext context) {
        super.copyFrom(src, context);
        // src must be an MLeaderStyle, or the cast throws ClassCastException.
        MLeaderStyle layout = (MLeaderStyle)src;
        version = layout.version;
        name = layout.name;
        leaderType = layout.leaderType;
        leaderLineColor = layout.leaderLineColor;

        // StyleLeaderLineTypeReceiver writes this same field, so a value it delivers replaces the one
        // assigned here.
        leaderLineType = layout.leaderLineType.resolveOrDefault(context.getDocument().getContinuousLinetype(), context, CreateMode.SharedCreate, new StyleLeaderLineTypeReceiver(this));
        leaderLineWeight = layout.leaderLineWeight;
        landingEnabled = layout.landingEnabled;
        doglegEnabled = layout.doglegEnabled;
        doglegLength = layout.doglegLength;
        // With no source block content nothing is requested and this object's blockContent keeps
        // its value; otherwise BlockContentSetter stores the target handle the context chooses.
        if (layout.blockContent != null) {
            context.copyObject(layout.blockContent, CreateMode.SharedCreate, new BlockContentSetter(this));
        }
        textHeight = layout.textHeight;
        contentType = layout.contentType;
        // Sets the standard style first as a fallback: TextStyleSetter replaces it only when the
        // copied handle yields a TextStyle, and otherwise leaves this value.
        textStyle = context.getDocument().getStandardStyle();
        // The source's textStyle must be non-null here, since getHandle is called on it with no
        // check.
        context.copyObject(layout.textStyle.getHandle(), CreateMode.SharedCreate, new TextStyleSetter(this));
        textAttachment = layout.textAttachment;
        textAttachmentBottom = layout.textAttachmentBottom;
        textAngleType = layout.textAngleType;
        textExtents = layout.textExtents;
        textColor = layout.textColor;
        textFrameEnabled = layout.textFrameEnabled;
        // Handled like blockContent, with ValuePairListener receiving the result; the null check
        // skips the request when the source has no block record.
        if (layout.blockRecord != null) {
            context.copyObject(layout.blockRecord, CreateMode.SharedCreate, new ValuePairListener(this));
        }
        blockColor = layout.blockColor;
        blockTransform = layout.blockTransform;
        blockScale = layout.blockScale;
        textAlignment = layout.textAlignment;
        textDirection = layout.textDirection;
        textAttachmentDirection = layout.textAttachmentDirection;
        textAttachmentBottom2070 = layout.textAttachmentBottom2070;
        leaderOrder = layout.leaderOrder;
        drawOrder = layout.drawOrder;
        maxLeaderSegments = layout.maxLeaderSegments;
        arrowheadSize = layout.arrowheadSize;
        landingGap = layout.landingGap;
        scale = layout.scale;
        defaultText = layout.defaultText;
        landingDistance = layout.landingDistance;
        annotativeEnabled = layout.annotativeEnabled;
        doglegSpacing = layout.doglegSpacing;
        blockScaleEnabled = layout.blockScaleEnabled;
        blockRotationEnabled = layout.blockRotationEnabled;
        blockRotation = layout.blockRotation;
        blockMirrorEnabled = layout.blockMirrorEnabled;
        overwriteProperties = layout.overwriteProperties;
        breakGapSize = layout.breakGapSize;
        textDirectionEnabled = layout.textDirectionEnabled;
    }

    public MLeaderStyle createStyle(de.torrino.autocad.Document proto) {
        return null;
    }

    /**
     * Factory used by newCopy; it returns an unnamed style with constructor defaults, which
     * copyFrom can then fill.
     */
    protected MLeaderStyle newStyle(de.torrino.autocad.Document proto) {
        return new MLeaderStyle(proto);
    }


    /**
     * The object type name, kept apart from the AcDbMLeaderStyle subclass marker returned by
     * getSubclassMarker.
     */
    @Override
    public String getTypeName() {
        return "MLEADERSTYLE";
    }

    /**
     * Double dispatch: the visitor overload for MLeaderStyle is picked from this class's static
     * type.
     */
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * Accepts every drawing version; version differences are handled inside visitTable by leaving
     * codes out.
     */
    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion drawingType) {
        return true;
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbMLeaderStyle";
    }

    /**
     * Returns true for each code it consumes. For the reference codes 340 to 343 the handle text
     * is parsed and a callback is registered with the read context, so the matching field is not
     * set during this call.
     */
    @Override
    public boolean onString(short key, String value, ReadContext context) {
        switch (key) {
            case 3: this.name = value; return true;
            case 300: this.defaultText = value; return true;
            // 340.  Multileader style content style ref
            case 340: context.awaitObject(Long.valueOf(Handle.parse(value)), new StyleLeaderLineTypeResolver(this)); return true;
            // 341.  Multileader style block ref
            case 341: context.awaitObject(Long.valueOf(Handle.parse(value)), new ValueAssigner(this)); return true;
            // 342.  Multileader style textstyle ref
            case 342: context.awaitObject(Long.valueOf(Handle.parse(value)), new ReferenceAssigner(this)); return true;
            // 343.  Multileader style block ref
            case 343: context.awaitObject(Long.valueOf(Handle.parse(value)), new SimpleAssigner(this)); return true;
        }
        // Any other string code falls through to the base class, whose result is returned.
        return super.onString(key, value, context);
    }

    /**
     * Codes 40, 41 and 141 become Angle values through fromRadians; the other codes are stored as
     * plain doubles.
     */
    @Override
    public boolean onDouble(short key, double value, ReadContext context) {
        switch (key) {
            // arrowhead size.
            case 40: this.arrowheadSize = Angle.fromRadians(value); return true;
            // landing gap size.
            case 41: this.landingGap = Angle.fromRadians(value); return true;
            // scale
            case 42: this.scale = value; return true;
            // dogleg length.
            case 43: this.doglegLength = value; return true;
            // default text height
            case 44: this.textHeight = value; return true;
            // landing distance
            case 45: this.landingDistance = value; return true;
            // dogleg spacing
            case 46: this.doglegSpacing = value; return true;
            // block transform coordinate values
            case 47: this.blockTransform = Coords.withVector3DAxis(this.blockTransform, Coord.X, value); return true;
            // Y and Z come from codes 49 and 140, each replacing its axis in the current
            // blockTransform as code 47 does for X.
            case 49: this.blockTransform = Coords.withVector3DAxis(this.blockTransform, Coord.Y, value); return true;
            case 140: this.blockTransform = Coords.withVector3DAxis(this.blockTransform, Coord.Z, value); return true;
            // block scale
            case 141: this.blockScale = Angle.fromRadians(value); return true;
            // block rotation
            case 142: this.blockRotation = value; return true;
            // break gap size
            case 143: this.breakGapSize = value; return true;
        }
        // Unclaimed double codes go to the base class.
        return super.onDouble(key, value, context);
    }

    /**
     * Enum codes are mapped through each enum's fromCode, ofIndex or fromIndex, with the current
     * value passed as the second argument. The toggles 290 to 298 treat any non-zero short as
     * true, so 2 or -1 both enable.
     */
    @Override
    public boolean onShort(short key, short value, ReadContext context) {
        switch (key) {
            // version
            case 179: this.version = value; return true;
            // content type.
            case 170: this.contentType = LeaderContentType.fromCode(value, contentType); return true;
            // content leader order
            case 171: this.leaderOrder = ContentLeaderOrder.ofIndex(value, leaderOrder); return true;
            // draw head/tail first
            case 172: this.drawOrder = HeadTailOrder.ofIndex(value, drawOrder); return true;
            // linetype
            case 173: this.leaderType = LeaderLineStyle.fromCode(value, leaderType); return true;
            // attachment point
            case 174: this.textAttachment = UnderlinePosition.fromCode(value, textAttachment); return true;
            // text direction type.
            case 175: this.textAngleType = LeaderTextDirection.fromCode(value, textAngleType); return true;
            // text alignment type.
            case 176: this.textAlignment = HorizontalAlignment.fromCode(value, textAlignment); return true;
            // text string content extents
            case 177: this.textExtents = ContentExtentMode.fromCode(value, textExtents); return true;
            // bottom text attachment point
            case 178: this.textAttachmentBottom = UnderlinePosition.fromCode(value, textAttachmentBottom); return true;
            // text attachment direction
            case 271: this.textDirection = Orientation.fromIndex(value, textDirection); return true;
            // multi text attachment point (direction)
            case 272: this.textAttachmentDirection = UnderlinePosition.fromCode(value, textAttachmentDirection); return true;
            //multi text attachment point (opposite direction)
            case 273: this.textAttachmentBottom2070 = UnderlinePosition.fromCode(value, textAttachmentBottom2070); return true;
            /// booleans
            // landing toggle
            case 290:this.landingEnabled = value != 0; return true;
            // dogleg toggle
            case 291: this.doglegEnabled = value != 0; return true;
            // text frame toggle
            case 292: this.textFrameEnabled = value != 0; return true;
            // block scale toggle
            case 293:this.blockScaleEnabled = value != 0; return true;
            // block rotation toggle
            case 294:this.blockRotationEnabled = value != 0; return true;
            // block mirror toggle
            case 295:this.blockMirrorEnabled = value != 0; return true;
            // overwrite properties flag
            case 296:this.overwriteProperties = value != 0; return true;
            // annotative flag
            case 297:this.annotativeEnabled = value != 0; return true;
            // text direction toggle
            case 298: this.textDirectionEnabled = value != 0; return true;
        }
        // Unclaimed short codes go to the base class.
        return super.onShort(key, value, context);
    }

    /**
     * Code 92 arrives as an int but is narrowed to short, so 70000 would be stored as 4464; the
     * colour codes 91, 93 and 94 pass the current colour to Colour.fromOrDefault.
     */
    @Override
    public boolean onInt(short key, int value, ReadContext context) {
        switch (key) {
            // max leader points
            case 90: this.maxLeaderSegments = value; return true;
            // leader line color.
            case 91: this.leaderLineColor = Colour.fromOrDefault(value, leaderLineColor); return true;
            // leader line weight
            case 92: this.leaderLineWeight = (short)value; return true;
            // text color
            case 93: this.textColor = Colour.fromOrDefault(value, textColor); return true;
            // block color
            case 94: this.blockColor = Colour.fromOrDefault(value, blockColor); return true;
        }
        // Unclaimed int codes go to the base class.
        return super.onInt(key, value, context);
    }


    /**
     * Adds no codes of its own; every long value goes to the base class.
     */
    @Override
    public boolean onLong(short key, long value, ReadContext context) {
        return super.onLong(key, value, context);
    }


    /**
     * Adds no codes of its own; every byte value goes to the base class.
     */
    @Override
    public boolean onBytes(short key, byte[] value, ReadContext context) {
        return super.onBytes(key, value, context);
    }
    
    /**
     * Reports Severity.Venial for this object type.
     */
    @Override
    public Severity getPersistence() {
        return Severity.Venial;
    }
    
    /**
     * Extends the default property keys with the Name and Text flags.
     */
    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys().withAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Text);
    }

    /**
     * Writes the base part first through write(r, true), then each field under its group code in a
     * fixed sequence, and writeExtras last. Enum fields are written as ordinal(), so reordering an
     * enum's constants changes the numbers written.
     */
    @Override
    public void visitTable(CountingWriter r) {
        write(r, true);
        // Version code 179 only goes to R2007 or later targets.
        if (r.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.R2007)) {
            r.addShort(179, version);
        }
        r.addShort(170, contentType.ordinal());
        r.addShort(171, leaderOrder.ordinal());
        r.addShort(172, drawOrder.ordinal());
        r.addInt(90, maxLeaderSegments);
        // The Angle fields go out as radians, matching the fromRadians reads in onDouble.
        r.addDouble(40, arrowheadSize.getRadians());
        r.addDouble(41, landingGap.getRadians());
        r.addShort(173, leaderType.ordinal());
        r.addInt(91, leaderLineColor.getEncodedValue());
        // writeEntityRef emits the linetype record's reference under 340; textStyle goes out the
        // same way under 342.
        r.writeEntityRef(340, leaderLineType);
        r.addInt(92, leaderLineWeight);
        r.addBoolean(290, landingEnabled);
        r.addDouble(42, scale);
        r.addBoolean(291, doglegEnabled);
        r.addDouble(43, doglegLength);
        r.addString(3, name);
        // Written only when blockContent differs from null; blockRecord under 343 is treated the
        // same way.
        r.writeReferenceIfChanged(341, blockContent, null);
        // A textHeight of exactly 0.0 is omitted, while the constructor's 4.0 is written.
        r.writeDoubleIfChanged(44, textHeight, 0.);
        r.addString(300, defaultText);
        r.writeEntityRef(342, textStyle);
        r.addShort(174, textAttachment.ordinal());
        r.addShort(178, textAttachmentBottom.ordinal());
        r.addShort(175, textAngleType.ordinal());
        r.addShort(176, textAlignment.ordinal());
        r.addInt(93, textColor.getEncodedValue());
        r.addDouble(45, landingDistance);
        r.addBoolean(292, textFrameEnabled);
        r.addBoolean(297, annotativeEnabled);
        r.addDouble(46, doglegSpacing);
        r.writeReferenceIfChanged(343, blockRecord, null);
        r.addInt(94, blockColor.getEncodedValue());
        // The transform is split into three doubles under 47, 49 and 140, the same codes onDouble
        // reassembles.
        r.addDouble(47, blockTransform.getX());
        r.addDouble(49, blockTransform.getY());
        r.addDouble(140, blockTransform.getZ());
        r.addBoolean(293, blockScaleEnabled);
        r.addDouble(141, blockScale.getRadians());
        r.addBoolean(294, blockRotationEnabled);
        r.addShort(177, textExtents.ordinal());
        r.addDouble(142, blockRotation);
        r.addBoolean(295, blockMirrorEnabled);
        r.addBoolean(296, overwriteProperties);
        r.addDouble(143, breakGapSize);
        // Codes 271 to 273 need R2007 or later, and 298 also needs R2010; older targets get none
        // of them.
        if (r.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.R2007)) {
            r.addShort(271, textDirection.ordinal());
            r.addShort(272, textAttachmentDirection.ordinal());
            r.addShort(273, textAttachmentBottom2070.ordinal());
            if (r.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.R2010)) {
                r.addBoolean(298, textDirectionEnabled);
            }
        }
        // Extra data follows all the style codes.
        writeExtras(r);
    }

    /**
     * Narrows to short, so only the low 16 bits survive; the value is written only for R2007 or
     * later targets.
     */
    public void setVersion(int version) {
        this.version = (short)version;
    }

    /**
     * Stored as given and written under code 3.
     */
    public void setName(String name) {
        this.name = name;
    }

    public ContentLeaderOrder getLeaderOrder() {
        return leaderOrder;
    }

    public void setLeaderOrder(ContentLeaderOrder leaderOrder) {
        this.leaderOrder = leaderOrder;
    }

    public HeadTailOrder getDrawOrder() {
        return drawOrder;
    }

    public void setDrawOrder(HeadTailOrder drawOrder) {
        this.drawOrder = drawOrder;
    }

    /**
     * Written as the int code 90; no range is checked here.
     */
    public void setMaxLeaderSegments(int maxLeaderSegments) {
        this.maxLeaderSegments = maxLeaderSegments;
    }

    /**
     * Written as radians under code 40.
     */
    public void setArrowheadSize(Angle arrowheadSize) {
        this.arrowheadSize = arrowheadSize;
    }

    public void setLandingGap(Angle landingGap) {
        this.landingGap = landingGap;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Written under code 300; the constructor default is the empty string.
     */
    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * Once set, it is independent of textHeight.
     */
    public void setLandingDistance(double landingDistance) {
        this.landingDistance = landingDistance;
    }

    public void setAnnotativeEnabled(boolean annotativeEnabled) {
        this.annotativeEnabled = annotativeEnabled;
    }

    public void setDoglegSpacing(double doglegSpacing) {
        this.doglegSpacing = doglegSpacing;
    }

    public void setBlockScaleEnabled(boolean blockScaleEnabled) {
        this.blockScaleEnabled = blockScaleEnabled;
    }

    public void setBlockRotationEnabled(boolean blockRotationEnabled) {
        this.blockRotationEnabled = blockRotationEnabled;
    }

    public void setBlockRotation(double blockRotation) {
        this.blockRotation = blockRotation;
    }

    public void setBlockMirrorEnabled(boolean blockMirrorEnabled) {
        this.blockMirrorEnabled = blockMirrorEnabled;
    }

    public void setOverwriteProperties(boolean overwriteProperties) {
        this.overwriteProperties = overwriteProperties;
    }

    /**
     * Replaces the 3.75 default written under code 143.
     */
    public void setBreakGapSize(double breakGapSize) {
        this.breakGapSize = breakGapSize;
    }

    /**
     * Only emitted for R2010 or later targets.
     */
    public void setTextDirectionEnabled(boolean textDirectionEnabled) {
        this.textDirectionEnabled = textDirectionEnabled;
    }

    public LeaderContentType getContentType() {
        return contentType;
    }

    public void setContentType(LeaderContentType contentType) {
        this.contentType = contentType;
    }

    public LeaderLineStyle getLeaderType() {
        return leaderType;
    }

    public void setLeaderType(LeaderLineStyle leaderType) {
        this.leaderType = leaderType;
    }

    public Colour getLeaderLineColor() {
        return leaderLineColor;
    }

    public void setLeaderLineColor(Colour leaderLineColor) {
        this.leaderLineColor = leaderLineColor;
    }

    public LinetypeTableRecord getLeaderLineType() {
        return leaderLineType;
    }

    /**
     * Replaces the linetype reference written under 340; a StyleLeaderLineTypeReceiver delivering
     * a record later overwrites it.
     */
    public void setLeaderLineType(LinetypeTableRecord contentStyle) {
        this.leaderLineType = contentStyle;
    }

    public short getLeaderLineWeight() {
        return leaderLineWeight;
    }

    /**
     * The constructor default is -2; the value is written as the int code 92.
     */
    public void setLeaderLineWeight(short leaderLineWeight) {
        this.leaderLineWeight = leaderLineWeight;
    }

    public void setLandingEnabled(boolean landingEnabled) {
        this.landingEnabled = landingEnabled;
    }

    public void setDoglegEnabled(boolean doglegEnabled) {
        this.doglegEnabled = doglegEnabled;
    }

    public void setDoglegLength(double doglegLength) {
        this.doglegLength = doglegLength;
    }

    public Handle getBlockContent() {
        return blockContent;
    }

    /**
     * Setting null drops code 341 from the output, since visitTable writes it only when it differs
     * from null.
     */
    public void setBlockContent(Handle blockContent) {
        this.blockContent = blockContent;
    }

    public double getTextHeight() {
        return textHeight;
    }

    /**
     * Does not change landingDistance or doglegSpacing, which only copied the height at
     * construction; setting 0.0 removes code 44 from the output.
     */
    public void setTextHeight(double textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * copyFrom calls getHandle on a source's textStyle, so a style used as a copy source needs a
     * non-null value here.
     */
    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public UnderlinePosition getTextAttachment() {
        return textAttachment;
    }

    public void setTextAttachment(UnderlinePosition textAttachment) {
        this.textAttachment = textAttachment;
    }

    public UnderlinePosition getTextAttachmentBottom() {
        return textAttachmentBottom;
    }

    public void setTextAttachmentBottom(UnderlinePosition textAttachmentBottom) {
        this.textAttachmentBottom = textAttachmentBottom;
    }

    public LeaderTextDirection getTextAngleType() {
        return textAngleType;
    }

    public void setTextAngleType(LeaderTextDirection textAngleType) {
        this.textAngleType = textAngleType;
    }

    public HorizontalAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(HorizontalAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setTextColor(Colour textColor) {
        this.textColor = textColor;
    }

    public boolean isTextFrameEnabled() {
        return textFrameEnabled;
    }

    public void setTextFrameEnabled(boolean textFrameEnabled) {
        this.textFrameEnabled = textFrameEnabled;
    }

    /**
     * Setting null drops code 343 from the output.
     */
    public void setBlockRecord(Handle blockRecord) {
        this.blockRecord = blockRecord;
    }

    public void setBlockColor(Colour blockColor) {
        this.blockColor = blockColor;
    }

    /**
     * Written as X, Y and Z under codes 47, 49 and 140.
     */
    public void setBlockTransform(Vec3 blockTransform) {
        this.blockTransform = blockTransform;
    }

    /**
     * Written as radians under code 141.
     */
    public void setBlockScale(Angle blockScale) {
        this.blockScale = blockScale;
    }

    public ContentExtentMode getTextExtents() {
        return textExtents;
    }

    public void setTextExtents(ContentExtentMode textExtents) {
        this.textExtents = textExtents;
    }

    public Orientation getTextDirection() {
        return textDirection;
    }

    /**
     * Only written, under code 271, for R2007 or later targets.
     */
    public void setTextDirection(Orientation textDirection) {
        this.textDirection = textDirection;
    }

    public UnderlinePosition getTextAttachmentDirection() {
        return textAttachmentDirection;
    }

    public void setTextAttachmentDirection(UnderlinePosition textAttachmentDirection) {
        this.textAttachmentDirection = textAttachmentDirection;
    }

    public UnderlinePosition getTextAttachmentBottom2070() {
        return textAttachmentBottom2070;
    }

    /**
     * Only written, under code 273, for R2007 or later targets.
     */
    public void setTextAttachmentBottom2070(UnderlinePosition textAttachmentBottom2070) {
        this.textAttachmentBottom2070 = textAttachmentBottom2070;
    }

    /**
     * Builds a style with constructor defaults and names it Standard.
     */
    static MLeaderStyle createDefault(de.torrino.autocad.Document document) {
        MLeaderStyle leaderStyle = new MLeaderStyle(document);
        leaderStyle.setName("Standard");
        return leaderStyle;
    }

    /**
     * Goes through newStyle, so a subclass that overrides that factory also controls the type of
     * its copies.
     */
    @Override
    protected DbObject newCopy(de.torrino.autocad.Document proto) {
        return newStyle(proto);
    }

    @Override
    public MLeaderStyle newObject(de.torrino.autocad.Document doc) {
        return createStyle(doc);
    }
}
