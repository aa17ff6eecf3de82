package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * Wipeout variables.<p>
 *
 * This is one of those meta objects in the main dictionary<br>&nbsp;
 * &diams; {@link de.torrino.ac.Drawing#getWipeoutVariables()}
 *
 */
public class AcWipeoutVariables extends AcObject<AcWipeoutVariables> {
    /**
     * Dxf record name
     */
    public final static String DXF_RECORD_NAME = "WIPEOUTVARIABLES";
    /**
     * Class record name
     */
    public final static String AUTOCAD_CLASS_NAME = "AcDbWipeoutVariables";

    /**
     * Property for frame display
     */
    public static final String PROPERTY_FRAME_DISPLAY = "AC.WIPEOUTVARIABLES.frameDisplay";

    /**
     * Version of the wipeout variables object class<br>&nbsp;
     * DXF group 90
     */
    private int classVersion;
    /**
     * Indicates if the frame is displayed and/or printed<br>&nbsp;
     * DXF group 70
     */
    @NotNull
    private FrameDisplay frameDisplay = FrameDisplay.DisplayAndPlot;

    /**
     * Minimalistic constructor
     */
    public AcWipeoutVariables(@NotNull Drawing parent) {
        super(parent);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#deepCopyFrom(de.torrino.ac.db.AcHandledObject, de.torrino.ac.db.CloneContext)
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
        // The superclass copies the shared object state first; only the two fields of this class
        // are copied afterwards.
        super.deepCopyFrom(other, context);
        // The cast relies on the caller passing an object of this same class; any other type
        // throws a ClassCastException here.
        final AcWipeoutVariables casted = (AcWipeoutVariables) other;
        classVersion = casted.classVersion;
        frameDisplay = casted.frameDisplay;
    }


    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#getSameObject(de.torrino.ac.Drawing)
     */
    @Override
    @Nullable
    public AcWipeoutVariables getSameObject(@NotNull Drawing otherDrawing) {
        // There is one such object per drawing, so the matching object in another drawing is
        // whatever that drawing returns for its wipeout variables, possibly null.
        return otherDrawing.getWipeoutVariables();
    }


    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcHandledObject#create(de.torrino.ac.Drawing)
     */
    @Override
    @NotNull
    protected AcWipeoutVariables create(@NotNull Drawing parent) {
        return new AcWipeoutVariables(parent);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcHandledObject#needsClassRegister(de.torrino.ac.AcVersion)
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion autocadVersion) {
        // Class registration is required for R13 and every newer version, never for older ones.
        return autocadVersion.isR13orNewer();
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#getApplicationName(de.torrino.ac.AcVersion)
     */
    @Override
    @NotNull
    public String getApplicationName(@NotNull AcVersion autocadVersion) {
        return "ISM";
    }

    /**
     * Returns the version of the wipeout variables object class.
     * @return the version of the wipeout variables object class
     */
    public int getClassVersion() {
        return classVersion;
    }

    /**
     * Sets a new version of the wipeout variables object class.
     * @param classVersion new version of the wipeout variables object class
     */
    public void setClassVersion(int classVersion) {
        this.classVersion = classVersion;
    }

    /**
     * Returns how the frame  of a wipeout object is displayed and/or printed.
     * @return how the frame  of a wipeout object is displayed and/or printed
     */
    @NotNull
    public FrameDisplay getFrameDisplay() {
        return frameDisplay;
    }

    /**
     * Sets how the frame  of a wipeout object is displayed and/or printed.
     * @param frameDisplay how the frame  of a wipeout object is displayed and/or printed
     */
    public void setFrameDisplay(@NotNull FrameDisplay frameDisplay) {
        // Listeners hear of a change only when the value actually differs; setting the same value
        // fires nothing.
        if (frameDisplay != this.frameDisplay) {
            final FrameDisplay oldFrameDisplay = this.frameDisplay;
            this.frameDisplay = frameDisplay;
            firePropertyChange(PROPERTY_FRAME_DISPLAY, oldFrameDisplay, frameDisplay);
        }
    }

    /**
     * Returns whether the frame of the wipeout object is displayed.
     * @return whether the frame of the wipeout object is displayed.
     * @deprecated use {@link #getFrameDisplay()}
     */
    @Deprecated
    public boolean isDisplayingFrame() {
        // Both display-only and display-and-plot states count as displaying here, so mapping back
        // through the boolean setter loses that distinction.
        return frameDisplay != FrameDisplay.NotDisplayed;
    }

    /**
     * Sets whether the frame of the wipeout object is displayed.
     * @param displayingFrame whether the frame of the wipeout object is displayed.
     * @deprecated use {@link #setFrameDisplay(FrameDisplay)}
     */
    @Deprecated
    public void setDisplayingFrame(boolean displayingFrame) {
        // The guard keeps a frame that is already displayed in its current mode instead of forcing
        // it to DisplayAndPlot.
        if (displayingFrame != isDisplayingFrame()) {
            setFrameDisplay(displayingFrame ? FrameDisplay.DisplayAndPlot : FrameDisplay.NotDisplayed);
        }
    }


    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#setGroup(short, short, de.torrino.ac.io.dxf.DxfReadState)
     */
    @Override
    public boolean setGroup(short groupID, short value, @NotNull DxfReadState state) {
        switch (groupID) {
        case 70:
            // Values outside the enum's ordinal range fall back to DisplayAndPlot rather than
            // failing the read. This assignment bypasses the setter, so no property change is
            // fired while reading.
            frameDisplay = FrameDisplay.fromInternal(value, FrameDisplay.DisplayAndPlot);
            return true;
        default:
            return super.setGroup(groupID, value, state);
        }
    }

    @Override
    public boolean setGroup(short groupID, int value, @NotNull DxfReadState state) {
        switch (groupID) {
        case 90:
            // Group 90 is the class version; other int groups are left to the superclass.
            classVersion = value;
            return true;
        default:
            return super.setGroup(groupID, value, state);
        }
    }

    
    /* (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#createAndRegisterDeepClone(de.torrino.ac.db.CloneContext, de.torrino.ac.Drawing)
     */
    @Override
    protected AcWipeoutVariables createAndRegisterDeepClone(@NotNull CloneContext context, @NotNull Drawing originalDrawing) {
        // The clone is fetched first so it can be entered into the main dictionary before the
        // superclass registration runs.
        final AcWipeoutVariables result = getDeepClone(context);
        final AcDictionary myDict = originalDrawing.getMainDictionary();
        if (myDict != null) {
            // Without a main dictionary the clone is not entered under this key, but the
            // superclass registration still happens.
            myDict.addEntry("ACAD_WIPEOUT_VARS", result);
        }
        return super.createAndRegisterDeepClone(context, originalDrawing);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcHandledDxfObject#getDxfRecordName()
     */
    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#getMainAutocadClassName()
     */
    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }


    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#write(de.torrino.ac.io.dxf.ExtendedDxfWriter)
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        writer.writeInt32(90, classVersion);
        // The enum ordinal is written as the group 70 code, so reordering FrameDisplay constants
        // would change the written files.
        writer.writeInt16(70, frameDisplay.ordinal());
        // Extended entity data and unknown embedded objects are written only after the two own
        // groups, keeping groups 90 and 70 right behind the preamble.
        writeEEDAndUnknownEmbeddedObjects(writer);
    }


    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#collectProperties(java.util.function.Consumer)
     */
    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        // The property keys carry a RASTERVARIABLES prefix although this object is the wipeout
        // variables; they are kept as they stand.
        collector.accept(ObjectPropertyInfo.get("infRASTERVARIABLESclassVersion", classVersion, 90));
        collector.accept(ObjectPropertyInfo.get("infRASTERVARIABLESdisplayingFrame", frameDisplay, 70));
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#accept(de.torrino.ac.db.AcObjectVisitor)
     */
    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }


    /**
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcHandledDxfObject#getMissingSeverity()
     */
    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.torrino.ac.db.AcHandledObject#getPrivacyLeakFlagsDwg()
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.torrino.ac.db.AcHandledObject#getPrivacyLeakFlagsDxf()
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }

}
