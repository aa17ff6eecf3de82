package de.torrino.ac.db.context;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.eed.EED;
import de.torrino.ac.db.eed.ExtendedDataEntryList;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

/**
 * A readable group of annotative settings for an {@link AcHandledObject}.<br>
 * Each setup holds prototypes of the extended data, from which clones are created
 * when the setup is stored in an object.
 * @see AcHandledObject#setRootExtendedDataEntry(RootExtendedDataEntry)
 * @see AcHandledObject#getExtendedData(String)
 */
public enum AnnotativeSetup {
    /** Not annotative. */
    OffOff(false, false),
    /** Annotative. */
    OnOff(true, false),
    /** Not annotative, but annotation always visible. */
    OffOn(false, true),
    /** Annotative and annotation always visible. */
    OnOn(true, true);
    
    public static final String APPID = "AcadAnnotative";
    public static final String EED_DATA_GROUPING = "AnnotativeData";
    
    private final boolean annotative;
    private final boolean annotationAlwaysVisible;
    
    /**
     * Prototypes are built once per constant and never handed out directly; callers always receive
     * clones, so editing an object's extended data cannot change these shared entries.
     */
    @NotNull private final RootExtendedDataEntry standardPrototype;
    @NotNull private final RootExtendedDataEntry decompositionPrototype;
    @NotNull private final RootExtendedDataEntry mtextDecompositionPrototype;
    
    AnnotativeSetup(boolean annotative, boolean annotationAlwaysVisible) {
        this.annotative = annotative;
        this.annotationAlwaysVisible = annotationAlwaysVisible;
        
        // Layout: the grouping string followed by a sub-group holding the annotative flag and then
        // the always-visible flag, which is the order getFrom reads back.
        this.standardPrototype = new RootExtendedDataEntry(APPID);
        {
            EED.addString(standardPrototype, EED_DATA_GROUPING);
            ExtendedDataEntryList entryList = EED.addSubGroup(standardPrototype);
            EED.addBoolean(entryList, annotative);
            EED.addBoolean(entryList, annotationAlwaysVisible);
        }
        // The two decomposition variants differ from the standard setup only in their application
        // id.
        this.decompositionPrototype = new RootExtendedDataEntry(APPID + "Decomposition");
        {
            EED.addString(decompositionPrototype, EED_DATA_GROUPING);
            ExtendedDataEntryList entryList = EED.addSubGroup(decompositionPrototype);
            EED.addBoolean(entryList, annotative);
            EED.addBoolean(entryList, annotationAlwaysVisible);
        }
        this.mtextDecompositionPrototype = new RootExtendedDataEntry(APPID + "MTextDecomposition");
        {
            EED.addString(mtextDecompositionPrototype, EED_DATA_GROUPING);
            ExtendedDataEntryList entryList = EED.addSubGroup(mtextDecompositionPrototype);
            EED.addBoolean(entryList, annotative);
            EED.addBoolean(entryList, annotationAlwaysVisible);
        }
    }
    
    public boolean isAnnotative() {
        return annotative;
    }
    
    public boolean isAnnotationAlwaysVisible() {
        return annotationAlwaysVisible;
    }
    
    /**
     * Set the standard setup.
     * @param acHandledObject the object to store this setup in, must not be {@code null}
     */
    public void setNormal(@NotNull AcHandledObject<?> acHandledObject) {
        acHandledObject.setRootExtendedDataEntry(standardPrototype.getClone());
    }
    
    /**
     * Set the decomposition setup.
     * @param acHandledObject the object to store this setup in, must not be {@code null}
     */
    public void setForDecomposition(@NotNull AcHandledObject<?> acHandledObject) {
        acHandledObject.setRootExtendedDataEntry(decompositionPrototype.getClone());
    }
    
    /**
     * Set the MText decomposition setup.
     * @param acHandledObject the object to store this setup in, must not be {@code null}
     */
    public void setForMTextDecomposition(@NotNull AcHandledObject<?> acHandledObject) {
        acHandledObject.setRootExtendedDataEntry(mtextDecompositionPrototype.getClone());
    }
    
    @NotNull
    public static AnnotativeSetup from(boolean annotative, boolean annotationAlwaysVisible) {
        return annotative
                ? annotationAlwaysVisible ? OnOn : OnOff
                : annotationAlwaysVisible ? OffOn : OffOff;
    }
    
    @Nullable
    public static AnnotativeSetup getFrom(@NotNull AcHandledObject<?> acHandledObject) {
        // Only the standard application id is read, so objects carrying only a decomposition setup
        // yield null.
        return getFrom(acHandledObject.getExtendedData(APPID));
    }
    
    @Nullable
    public static AnnotativeSetup getFrom(@Nullable ExtendedDataEntryList eedApp) {
        if (eedApp != null) {
            DxfGroup[] input = eedApp.getGroups(false);
            // Fewer than three groups is treated as no setup, so null is returned rather than
            // failing on an index.
            if (input.length >= 3) {
                // Assertions are often disabled, so a wrong grouping string is normally not
                // detected and the flags are still read.
                assert EED_DATA_GROUPING.equals(input[0].stringValue());
                // grouping string first, then the two flags
                boolean annotative = input[1].booleanValue();
                boolean annotationAlwaysVisible = input[2].booleanValue();
                return from(annotative, annotationAlwaysVisible);
            }
        }
        return null;
    }
    
    @NotNull
    public static AnnotativeSetup getFromWithFallback(@NotNull AcHandledObject<?> acHandledObject) {
        // Objects with no readable setup are treated as not annotative.
        return Types.notNull(getFrom(acHandledObject), OffOff);
    }
}
