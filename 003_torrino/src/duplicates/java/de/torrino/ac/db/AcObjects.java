package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.EED;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.Utility;
import de.torrino.util.measure.LengthUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The drawing's object section.
 * This typically contains a lot of the "interesting" stuff.
 */
public class AcObjects extends AcSection
{
    /** The name of this section. */
    public static final String SECTION_NAME = "OBJECTS";

    /**
     * Key for the pending objects runner.
     */
    private static final String KEY_RUNNER = "PENDING_OBJECTS_RUNNER";

    /**
     * Write objects in the order AutoCAD uses? Meant for testing.
     */
    private static final boolean ORDER_LIKE_ACAD = Utility.getBooleanParameter("test.objects.ac.order", false);


    /**
     * Creates a default <code>OBJECTS</code> section.
     * @param drawing     the parent drawing
     * @return the objects section, in its initial state
     */
    static AcObjects createDefaultObjectsSection(final @NotNull Drawing drawing)
    {
        // The root dictionary is created with handle 12; all other fixed handles set below must
        // not clash with it or with each other.
        final AcObjects retval = new AcObjects(drawing, true);
        final AcDictionary rootDictionary = retval.getRootDictionary();

        // handle=13: empty group
        final AcDictionary groupDictionary = new AcDictionary(drawing);
        groupDictionary.getHandle().setValue(13L);

        // handle=14: non-empty, root entry 'Normal' → 15
        final AcDictionaryWithDefault dictionaryWithDefault = new AcDictionaryWithDefault(drawing);
        dictionaryWithDefault.getHandle().setValue(14L);

        final AcPlaceHolder placeHolder = new AcPlaceHolder(drawing);
        placeHolder.getHandle().setValue(15L);

        // handle=107: empty color dictionary
        final AcDictionary colorDictionary = new AcDictionary(drawing);
        colorDictionary.getHandle().setValue(107L);

        // handle=106: non-empty material dictionary; added children ByLayer, ByBlock, Global
        final AcDictionary materialDictionary = new AcDictionary(drawing);
        materialDictionary.getHandle().setValue(106L);
        final AcMaterial byLayerMaterial = AcMaterial.makeByLayerMaterial(drawing);
        materialDictionary.addEntry(byLayerMaterial.getName(), byLayerMaterial);
        // Each child gets its owning dictionary as soft owner right after being added, so the
        // dictionary and its entries point to each other.
        byLayerMaterial.setSoftOwner(materialDictionary);
        final AcMaterial byBlockMaterial = AcMaterial.makeByBlockMaterial(drawing);
        materialDictionary.addEntry(byBlockMaterial.getName(), byBlockMaterial);
        byBlockMaterial.setSoftOwner(materialDictionary);
        final AcMaterial globalMaterial = AcMaterial.makeGlobalMaterial(drawing);
        materialDictionary.addEntry(globalMaterial.getName(), globalMaterial);
        globalMaterial.setSoftOwner(materialDictionary);

        // handle=25: empty plot settings dictionary
        final AcDictionary plotSettingsDictionary = new AcDictionary(drawing);
        plotSettingsDictionary.getHandle().setValue(25L);

        // handle=268: scale list dictionary, with the default scales
        final AcDictionary scaleListDictionary = new AcDictionary(drawing);
        scaleListDictionary.getHandle().setValue(268L);
        AcScale.addDefaultScales(scaleListDictionary);

        // Standard dictionaries are added to the root with the flag set to false;
        // ensureSubDictionary uses true instead.
        rootDictionary.addEntry("ACAD_COLOR",           colorDictionary,           false);
        colorDictionary.setSoftOwner(rootDictionary);
        rootDictionary.addEntry("ACAD_PLOTSTYLENAME",   dictionaryWithDefault,     false);
        dictionaryWithDefault.setSoftOwner(rootDictionary);
        rootDictionary.addEntry("ACAD_GROUP",           groupDictionary,           false);
        groupDictionary.setSoftOwner(rootDictionary);
        rootDictionary.addEntry("ACAD_MATERIAL",        materialDictionary,        false);
        materialDictionary.setSoftOwner(rootDictionary);
        rootDictionary.addEntry("ACAD_PLOTSETTINGS",    plotSettingsDictionary,    false);
        plotSettingsDictionary.setSoftOwner(rootDictionary);
        rootDictionary.addEntry("ACAD_SCALELIST",       scaleListDictionary,       false);
        scaleListDictionary.setSoftOwner(rootDictionary);

        // fill those name dictionaries with their default content
        dictionaryWithDefault.setDefault(placeHolder);
        dictionaryWithDefault.addEntry("Normal", placeHolder, false);
        placeHolder.setSoftOwner(dictionaryWithDefault);

        return retval;
    }

    /**
     * Layouts need the block records, so this runs after they exist; layouts are created only for
     * block records that are present.
     */
    void populateDefaultObjectsSection()
    {
        final Drawing drawing = getDrawing();
        final AcDictionary rootDictionary = getRootDictionary();

        // layout dictionary // handle=26
        final AcDictionary layoutsDictionary = new AcDictionary(drawing);
        layoutsDictionary.getHandle().setValue(26L);
        rootDictionary.addEntry("ACAD_LAYOUT", layoutsDictionary, false);
        layoutsDictionary.setSoftOwner(rootDictionary);

        // Model Layout, only if the model space block record exists
        final AcBlockRecord modelSpace = drawing.getBlockRecord("*Model_Space");
        if (modelSpace != null)
        {
            // The model layout gets tab order 0 and the first paper layout tab order 1, overriding
            // what createLayout assigned.
            final AcLayout modelLayout = this.createModelLayout(modelSpace); // handle=34
            modelLayout.setTabOrder(0);
            modelLayout.getHandle().setValue(34L);
        }

        final AcBlockRecord paperSpace = drawing.getBlockRecord("*Paper_Space");
        if (paperSpace != null)
        {
            final AcLayout layout1 = this.createLayout("Layout1", paperSpace); // handle=211
            layout1.setTabOrder(1);
            layout1.getHandle().setValue(211L);
        }

        // handle=301: mleader style dictionary
        final AcDictionary mleaderStyleDictionary = new AcDictionary(drawing);
        mleaderStyleDictionary.getHandle().setValue(301L);
        final AcMLeaderStyle standardMleaderStyle = AcMLeaderStyle.makeStandardStyle(drawing);
        standardMleaderStyle.getHandle().setValue(302L);
        mleaderStyleDictionary.addEntry("Standard", standardMleaderStyle);
        standardMleaderStyle.setSoftOwner(mleaderStyleDictionary);
        // The standard mleader style carries an ACAD_MLEADERVER extended data entry with the
        // 16-bit value 2.
        standardMleaderStyle.requireEED().addRootEntry(new RootExtendedDataEntry("ACAD_MLEADERVER", EED.createInt16Entry(2)));
        rootDictionary.addEntry("ACAD_MLEADERSTYLE", mleaderStyleDictionary, false);
        mleaderStyleDictionary.setSoftOwner(rootDictionary);

        // mline style dictionary // handle=23
        final AcDictionary mlineStyleDictionary = new AcDictionary(drawing);
        mlineStyleDictionary.getHandle().setValue(23L);
        final AcMLineStyle standardLine = new AcMLineStyle(drawing);
        standardLine.getHandle().setValue(24L);
        rootDictionary.addEntry("ACAD_MLINESTYLE", mlineStyleDictionary, false);
        mlineStyleDictionary.setSoftOwner(rootDictionary);

        standardLine.setName("Standard");
        // The standard multiline style has two elements at offsets 0.5 and -0.5.
        standardLine.addElement(new AcMLineStyle.Element(drawing,  0.5));
        standardLine.addElement(new AcMLineStyle.Element(drawing, -0.5));
        mlineStyleDictionary.addEntry("Standard", standardLine, false);
        standardLine.setSoftOwner(mlineStyleDictionary);

        // table style dictionary // handle=126
        final AcDictionary tableStyleDictionary = new AcDictionary(drawing);
        tableStyleDictionary.getHandle().setValue(126L);
        final AcTableStyle standardTableStyle = AcTableStyle.createStandardStyle(drawing);
        tableStyleDictionary.addEntry("Standard", standardTableStyle);
        standardTableStyle.setSoftOwner(tableStyleDictionary);
        rootDictionary.addEntry("ACAD_TABLESTYLE", tableStyleDictionary, false);
        tableStyleDictionary.setSoftOwner(rootDictionary);

        // table style recompose xrecord // handle=861
        final AcXRecord recomposeXRecord = new AcXRecord(drawing, new DxfInt32Group((short)90, 1),
                                                                  new DxfHandleGroup((short)330, standardTableStyle));
        recomposeXRecord.getHandle().setValue(861L);
        // If this record meets an existing one of the same kind during cloning, the existing one
        // is kept.
        recomposeXRecord.setDuplicateRecordCloningType(DuplicateRecordCloning.KeepExisting);
        rootDictionary.addEntry("ACDB_RECOMPOSE_DATA", recomposeXRecord);
        recomposeXRecord.setSoftOwner(rootDictionary);
    }

    /** The root dictionary. */
    private AcDictionary rootDictionary;
    /** The objects attached to the section, but which are not attached to something else. */
    private final AcObjectCollection<AcObject<?>> extensionObjects;

    /** The colors. */
    private UniqueDictionaryView<AcDbColor> colors;
    /** The layouts. */
    private UniqueDictionaryView<AcLayout> layouts;
    /** The table styles. */
    private UniqueDictionaryView<AcTableStyle> tableStyles;
    /** The materials. */
    private UniqueDictionaryView<AcMaterial> materials;
    /** The groups */
    private UniqueDictionaryView<AcGroup> groups;
    /** The plot settings. */
    private UniqueDictionaryView<AcPlotSettings> plotSettings;
    /** The scales. */
    private UniqueDictionaryView<AcScale> scales;


    /**
     * Creates a new <code>OBJECTS</code> section.
     * @param drawing     the parent drawing
     * @param createRootDictionary    shall we create the root dictionary?
     */
    AcObjects(final @NotNull Drawing drawing, boolean createRootDictionary)
    {
        super(drawing, SECTION_NAME);
        this.extensionObjects = new AcObjectCollection<>(drawing);

        if (createRootDictionary)
        {
            this.rootDictionary = new AcDictionary(drawing);
            this.rootDictionary.setRoot();
            this.rootDictionary.getHandle().setValue(12L);
        }
    }

    /**
     * Adds another object to this section.
     * Only the first dictionary added becomes the root dictionary.
     * @param objectToAdd     the object to add
     */
    public void addObject(final @NotNull AcObject<?> objectToAdd)
    {
        // Once a root dictionary exists, further objects are not stored here; only the first
        // dictionary seen becomes the root.
        if (this.rootDictionary == null)
            if (objectToAdd instanceof AcDictionary)
            {
                this.rootDictionary = (AcDictionary)objectToAdd;
                this.rootDictionary.setRoot();
            }
    }

    /**
     * Reads this section.
     * @param reader        the reader to read from
     * @throws AcException    on read errors
     */
    @Override
    void read(final @NotNull DxfGroupAccess reader) throws AcException
    {
        reader.readObjects(this);
        // A read without any dictionary still leaves a root dictionary with handle 12, so later
        // code may rely on it being non-null.
        if (this.rootDictionary == null)
        {
            this.rootDictionary = new AcDictionary(this.getDrawing());
            this.rootDictionary.getHandle().setValue(12L);
            this.rootDictionary.setRoot();
        }
    }

    @Override
    public void prepareWrite(final @NotNull WritePreparator writePreparator)
    {
        super.prepareWrite(writePreparator);

        for (final AcObject<?> objectToWrite : this.getObjects())
            objectToWrite.prepareWrite(writePreparator);
    }

    /**
     * Writes this section.
     * @param writer        the writer to write with
     * @throws AcException    on write errors
     */
    @Override
    public void write(final @NotNull ExtendedDxfWriter writer) throws AcException
    {
        writePreamble(writer);

        // Unless the test switch is set, objects are written sorted by handle, except that the
        // root dictionary is forced to the first position; the comparator keeps that ordering
        // consistent when both arguments are the root.
        for (final AcObject<?> objectToWrite : ORDER_LIKE_ACAD
                                               ? this.getObjectsInAcWriteOrder()
                                               : this.getObjects((object1, object2) ->
            {
                // we need to make sure to write the root dictionary out at the first position.
                if (object1 == this.rootDictionary)
                    return object2 == this.rootDictionary ? 0 : -1;
                if (object2 == this.rootDictionary)
                    return 1;
                return AcHandledObject.BY_HANDLE_COMPARATOR.compare(object1, object2);
            }))
            objectToWrite.write(writer);

        writeEndsec(writer);
    }

    @Override
    @NotNull
    AcSection createBasicClone(final @NotNull Drawing destinationDrawing, final @NotNull CloneContext cloneContext)
    {
        final AcObjects clone = new AcObjects(destinationDrawing, false);
        // Only the root dictionary is deep-cloned here; extension objects of the source are not
        // copied into the clone.
        clone.rootDictionary = this.rootDictionary.getDeepClone(cloneContext);
        return clone;
    }

    @Override
    void deepCopyFrom(final @NotNull AcSection source, final @NotNull CloneContext cloneContext)
    {
        super.deepCopyFrom(source, cloneContext);
    }


    @Override
    void finishRead()
    {
        super.finishRead();

        final DxfReadState dxfReadState = new DxfReadState(getDrawing());

        // The root dictionary tree is finished before the extension objects.
        this.rootDictionary.finishRead(dxfReadState);
        for (final AcObject<?> extensionObject : this.extensionObjects)
            extensionObject.finishRead(dxfReadState);
    }

    /**
     * Gets the root dictionary.
     * @return the root dictionary
     */
    public @NotNull AcDictionary getRootDictionary()
    {
        return this.rootDictionary;
    }

    /**
     * Gets a standard dictionary by name.
     * @param standardDictionaryName    the name of the standard dictionary
     * @return the standard dictionary, may be <code>null</code>
     */
    public @Nullable AcDictionary getStandardDictionary(final @NotNull String standardDictionaryName)
    {
        return this.getEntryAs(standardDictionaryName, AcDictionary.class);
    }

    /**
     * Gets the standard dictionary by name.
     * When the dictionary is not found, it is created and placed into
     * the root dictionary.
     * @param standardDictionaryName    the name of the standard dictionary
     * @return the standard dictionary, never <code>null</code>
     */
    public @NotNull AcDictionary ensureStandardDictionary(final @NotNull String standardDictionaryName)
    {
        AcDictionary retval = this.getStandardDictionary(standardDictionaryName);
        if (retval == null)
        {
            // The plot style name dictionary is created with a default pointing to a placeholder
            // also stored as entry "Normal", the same layout the default section builds.
            if ("ACAD_PLOTSTYLENAME".equals(standardDictionaryName)) //$NON-NLS-1$
            {
                final AcDictionaryWithDefault dictionaryWithDefault = new AcDictionaryWithDefault(this.getDrawing());
                final AcPlaceHolder defaultPlaceHolder = new AcPlaceHolder(this.getDrawing());
                dictionaryWithDefault.setDefaultHandle(defaultPlaceHolder.getHandle());
                dictionaryWithDefault.addEntry("Normal", defaultPlaceHolder);
                retval = dictionaryWithDefault;
                this.rootDictionary.addEntry(standardDictionaryName, retval);
            }
            else
            {
                retval = new AcDictionary(this.getDrawing());
                this.rootDictionary.addEntry(standardDictionaryName, retval);
            }
        }
        return retval;
    }

    /**
     * Gets the default plot style.
     * @return the default plot style, may be <code>null</code>
     */
    public @Nullable AcObject<?> getDefaultPlotStyle()
    {
        // Calling this creates the plot style name dictionary if it is missing, so it changes the
        // root dictionary.
        final AcDictionary dictionary = this.ensureStandardDictionary("ACAD_PLOTSTYLENAME");

        final AcDictionaryWithDefault plotStyleNameDictionary = dictionary.as(AcDictionaryWithDefault.class);
        if (plotStyleNameDictionary != null)
        {
            final AcHandle defaultPlotStyleHandle = plotStyleNameDictionary.getDefaultHandle();
            if (defaultPlotStyleHandle != null)
                return defaultPlotStyleHandle.getObjectAs(AcObject.class);
        }

        // Without a default handle, the entry named "Normal" is used instead.
        return dictionary.getObjectAs("Normal", AcObject.class);
    }


    /**
     * Gets the colors.
     * @return the colors, never <code>null</code>
     */
    public NamedCollection<AcDbColor> getColors()
    {
        // Collection views are built lazily on first use and cache the dictionary found or created
        // then.
        if (this.colors == null)
        {
            final AcDictionary colorDictionary = this.ensureStandardDictionary("ACAD_COLOR");
            this.colors = new UniqueDictionaryView<>(colorDictionary, AcDbColor.class);
        }
        return this.colors;
    }

    /**
     * Convenience method to create a new RGB color.
     * @param name        the color name
     * @param rgbValue    the Color
     * @return the new color; has been added to the ACAD_COLOR dictionary.
     */
    public @NotNull AcDbColor createColor(final @NotNull String name, final int rgbValue)
    {
        return this.createColor(name, rgbValue, AcIndexedColors.DARK_DARK_DARK_BACKGROUND_COLORS.getBestMatchingColorIndex(rgbValue));
    }

    /**
     * Convenience method to create a new RGB color.
     * @param name        the color name
     * @param rgbValue    the Color
     * @param shortColorValue    the "short" color value
     * @return the new color; has been added to the ACAD_COLOR dictionary.
     */
    public @NotNull AcDbColor createColor(final @NotNull String name, final int rgbValue, final short shortColorValue)
    {
        final AcDbColor color = new AcDbColor(this.getDrawing(), name, rgbValue, shortColorValue);
        this.getColors().add(color);
        return color;
    }

    /**
     * Gets the layouts.
     * @return the layouts, never <code>null</code>
     */
    public @NotNull NamedCollection<AcLayout> getLayouts()
    {
        if (this.layouts == null)
        {
            final AcDictionary layoutsDictionary = this.ensureStandardDictionary("ACAD_LAYOUT");
            this.layouts = new UniqueDictionaryView<>(layoutsDictionary, AcLayout.class);
        }
        return this.layouts;
    }

    /**
     * Convenience method to create a new layout.
     * <p>
     * This method also assigns a new tab order.
     *
     * @param layoutName    the name of the layout
     * @param blockRecord   the block record for this layout
     * @return new layout with the given name and block record. Has already been added to the
     *         layout dictionary.
     */
    public @NotNull AcLayout createLayout(final @NotNull String layoutName, final @Nullable AcBlockRecord blockRecord)
    {
        final AcLayout layout = new AcLayout(layoutName, this.getDrawing(), blockRecord);

        final NamedCollection<AcLayout> layouts = this.getLayouts();
        // New tab order is one more than the largest existing one, starting from -1 so an empty
        // layout collection gives 0; with layouts at tab orders 0 and 1 the new layout gets 2.
        layout.setTabOrder(1+(Integer)Types.foldLeft(layouts, -1, (max, item) -> Math.max(max, item.getTabOrder())));

        layouts.add(layout);
        return layout;
    }

    /**
     * Gets the table styles.
     * @return the table styles, never <code>null</code>
     */
    public @NotNull NamedCollection<AcTableStyle> getTableStyles()
    {
        if (this.tableStyles == null)
        {
            final AcDictionary tableStylesDictionary = this.ensureStandardDictionary("ACAD_TABLESTYLE");
            this.tableStyles = new UniqueDictionaryView<>(tableStylesDictionary, AcTableStyle.class);
        }
        return this.tableStyles;
    }

    /**
     * Gets the materials.
     * @return the materials, never <code>null</code>
     */
    public @NotNull NamedCollection<AcMaterial> getMaterials()
    {
        if (this.materials == null)
        {
            final AcDictionary materialsDictionary = this.ensureStandardDictionary("ACAD_MATERIAL");
            this.materials = new UniqueDictionaryView<>(materialsDictionary, AcMaterial.class);
        }
        return this.materials;
    }

    /**
     * creates a new material and adds it to the materials collection
     * @param name the name of the material
     * @return a new material with the new name
     */
    public @NotNull AcMaterial createMaterial(final @NotNull String name)
    {
        final AcMaterial retval = new AcMaterial(name, this.getDrawing());
        this.getMaterials().add(retval);
        return retval;
    }

    /**
     * Gets the plot settings.
     * @return the plot settings, never <code>null</code>
     */
    public @NotNull NamedCollection<AcPlotSettings> getPlotSettings()
    {
        if (this.plotSettings == null)
        {
            final AcDictionary plotSettingsDictionary = this.ensureStandardDictionary("ACAD_PLOTSETTINGS");
            this.plotSettings = new UniqueDictionaryView<>(plotSettingsDictionary, AcPlotSettings.class);
        }
        return this.plotSettings;
    }

    /**
     * Creates a new plot settings and adds it to the plot settings.
     *
     * @param name the name of the new plot settings
     * @return the new plot settings, never <code>null</code>
     */
    public @NotNull AcPlotSettings createPlotSettings(final @NotNull String name)
    {
        final AcPlotSettings plotSettings = new AcPlotSettings(name, this.getDrawing());
        this.getPlotSettings().add(plotSettings);
        return plotSettings;
    }

    /**
     * Gets the scales.
     * @return the scales, never <code>null</code>
     */
    public @NotNull NamedCollection<AcScale> getScales()
    {
        if (this.scales == null)
        {
            final AcDictionary dictionary = this.ensureStandardDictionary("ACAD_SCALELIST");
            this.scales = new UniqueDictionaryView<>(dictionary, AcScale.class);
        }
        return this.scales;
    }

    /**
     * Gets the groups.
     * @return the groups, never <code>null</code>
     */
    public @NotNull NamedCollection<AcGroup> getGroups()
    {
        if (this.groups == null)
        {
            final AcDictionary dictionary = this.ensureStandardDictionary("ACAD_GROUP");
            this.groups = new UniqueDictionaryView<>(dictionary, AcGroup.class);
        }
        return this.groups;
    }

    /**
     * Creates a new group with the given name.
     * If the name starts with an asterisk, then the group will be anonymous.
     * @param name the name of the new group
     * @return the new group
     */
    public @NotNull AcGroup createGroup(final @NotNull String name)
    {
        final AcGroup result = new AcGroup(name, this.getDrawing());
        // A leading asterisk marks the group as anonymous; the name is kept as given.
        if (name.startsWith("*"))
            result.setAnonymous(true);
        this.getGroups().add(result);
        return result;
    }

    /**
     * Ensures that a sub-dictionary is present in the root dictionary.
     * @param subDictionaryName     the name of the sub-dictionary
     * @return the sub-dictionary
     */
    private @NotNull AcDictionary ensureSubDictionary(final @NotNull String subDictionaryName)
    {
        AcDictionary result = this.getStandardDictionary(subDictionaryName);
        if (result == null)
        {
            result = new AcDictionary(this.getDrawing());
            // Unlike ensureStandardDictionary, this adds the entry with the flag set to true.
            this.rootDictionary.addEntry(subDictionaryName, result, true);
        }
        return result;
    }

    /**
     * Gets the "hard own" layout dictionary.
     * @return the layout dictionary
     */
    @NotNull AcDictionary getLayoutsDictionary()
    {
        return this.ensureSubDictionary("ACAD_LAYOUT");
    }

    /**
     * Gets the raster variables object from the root dictionary.
     * @return the raster variables object; may be <code>null</code>
     */
    @Nullable
    public AcRasterVariables getRasterVariables()
    {
        return this.getEntryAs("ACAD_IMAGE_VARS", AcRasterVariables.class);
    }

    /**
     * Gets the wipeout variables object from the root dictionary.
     * @return the wipeout variables object; may be <code>null</code>
     */
    public @Nullable AcWipeoutVariables getWipeoutVariables()
    {
        return this.getEntryAs("ACAD_WIPEOUT_VARS", AcWipeoutVariables.class);
    }

    /**
     * Gets a named color from the colors.
     * @param colorName     the name of the color to get
     * @return the color with the given name, may be <code>null</code>
     */
    public @Nullable AcDbColor getNamedColor(final @NotNull String colorName)
    {
        final AcDictionary standardColors = this.getStandardDictionary("ACAD_COLOR");
        if (standardColors != null)
            return standardColors.getObjectAs(colorName, AcDbColor.class);
        return null;
    }

    /**
     * Returns an entry of the root dictionary.
     * @param handle        the name of the entry
     * @param entryClass    the class of the entry to return
     * @return the entry, cast to the given class, or <code>null</code>
     */
    public @Nullable <T extends AcHandledObject<?>> T getEntryAs(final @NotNull String handle, final @NotNull Class<T> entryClass)
    {
        return this.rootDictionary.getObjectAs(handle, entryClass);
    }

    /**
     * Gets the iterable of extension objects.
     * Extension objects are active objects, but not in any link structure.
     * @return the extension objects - a live iterable; may be empty, never <code>null</code>
     */
    public @NotNull Iterable<AcObject<?>> getExtensionObjects()
    {
        return this.extensionObjects;
    }

    /**
     * Cleans up some properties.
     */
    @Override
    public void clear()
    {
        super.clear();

        // The root dictionary object stays in place and only its content is cleared, so
        // getRootDictionary never returns null afterwards.
        this.rootDictionary.clear();
        this.extensionObjects.clear();
    }

    /**
     * Attaches this section to a drawing.
     * @param extraActivationRunnable        extra action to be executed upon activation
     */
    @Override
    void attach(final @NotNull Collection<Runnable> extraActivationRunnable)
    {
        super.attach(extraActivationRunnable);

        // activate all objects of this section
        for (final AcObject<?> objectToActivate : this.getObjects())
            objectToActivate.activate();
    }

    /**
     * Adds an extension object if it is not yet known to this section.
     * @param extensionObject        the extension object
     */
    void registerExtensionObjectIfUnknown(final @NotNull AcObject<?> extensionObject)
    {
        // Activation happens only for newly added objects and only while the drawing is active; an
        // inactive drawing activates all objects later in attach.
        if (this.extensionObjects.addObjectIfNecessary(extensionObject))
        {
            if (this.getDrawing().isActive())
                extensionObject.activate();
        }
    }

    /**
     * Adds an extension object.
     * @param extensionObject        the extension object
     */
    void registerExtensionObject(final @NotNull AcObject<?> extensionObject)
    {
        // No duplicate check and no activation here, unlike registerExtensionObjectIfUnknown.
        this.extensionObjects.addObject(extensionObject);
    }

    /**
     * Removes an extension object.
     * @param extensionObject    the extension object to remove
     */
    void unregisterExtensionObject(final @NotNull AcObject<?> extensionObject)
    {
        this.extensionObjects.removeObject(extensionObject);
    }

    /**
     * Accepts an object tree visitor.
     * @param visitor        the visitor
     */
    public void accept(final @NotNull AcObjectVisitor visitor)
    {
        // Visits the root dictionary tree first, then each extension object.
        this.rootDictionary.accept(visitor);
        for (final AcObject<?> extension : this.extensionObjects)
            extension.accept(visitor);
    }

    /**
     * Gets a list of all objects.
     * This method returns all attached objects.
     * @return the list of all objects
     */
    public @NotNull List<AcObject<?>> getObjects()
    {
        return Collections.unmodifiableList(this.collectObjects());
    }

    private @NotNull List<AcObject<?>> collectObjects()
    {
        // collect all objects by traversing the whole object tree
        final Set<AcObject<?>> theObjects = new LinkedHashSet<>();
        this.accept(new ObjectTreeVisitor()
        {
            @Override
            protected void visitObject(final @NotNull AcObject<?> object)
            {
                theObjects.add(object);
            }
        });
        return new ArrayList<>(theObjects);
    }

    /**
     * Gets a list of all objects.
     * This method returns all attached objects.
     * @param comparator    how to sort the list
     * @return the list of all objects
     */
    public @NotNull List<AcObject<?>> getObjects(final @NotNull Comparator<? super AcObject<?>> comparator)
    {
        // sort 'em all
        final List<AcObject<?>> theObjects = this.collectObjects();
        // Sorting works on a fresh copy, so the returned read-only list is independent of the
        // section's structures.
        theObjects.sort(comparator);
        return Collections.unmodifiableList(theObjects);
    }

    /**
     * Returns the objects in the order AutoCAD would write them.
     * <em>NB 1:</em> This will not use recursion.
     * <em>NB 2:</em> You will <em>not</em> want this for anything but testing.
     * <em>NB 3:</em> This is not a 100% clone of AutoCAD - minor differences may be possible.
     * @return a list of all objects in the AutoCAD order
     */
    private @NotNull List<AcObject<?>> getObjectsInAcWriteOrder()
    {
        final LinkedList<AcObject<?>> objects = new LinkedList<>();
        objects.add(this.getRootDictionary());

        final List<AcObject<?>> extensionDependants = new LinkedList<>();

        // Only extension objects whose owner is not itself an object (for example an entity or
        // table entry) are queued directly; the others are reached later through their owning
        // object.
        for (final AcObject<?> extensionObject : this.extensionObjects)
        {
            final AcHandledObject<?> owner = extensionObject.getOwner();
            if (owner != null && !(owner instanceof AcObject<?>))
                extensionDependants.add(extensionObject);
        }

        objects.addAll(extensionDependants);

        // Handles already queued are remembered here, so an object reached again through another
        // dictionary entry or reference is queued only once.
        final Set<Long> handledHandles = Types.map(new HashSet<>(), objects, item -> item.getHandle().getValue());

        final LinkedList<AcObject<?>> result = new LinkedList<>();

        final AcObjectVisitor adder = new AcObjectVisitor()
        {
            private void collect(final @NotNull AcObject<?> objectToCollect)
            {
                // Deduplication is by handle value, not object identity, so two objects sharing a
                // handle value would make the second one be skipped.
                final Long handleValue = objectToCollect.getHandle().getValue();
                if (!handledHandles.contains(handleValue))
                {
                    handledHandles.add(handleValue);
                    objects.add(objectToCollect);
                }
            }

            private void collect(final @Nullable AcHandle handleToCollect)
            {
                if (handleToCollect == null)
                    return;

                // A handle that resolves to no object, or to something that is not an object, is
                // ignored.
                final AcObject<?> objectByHandle = handleToCollect.getObjectAs(AcObject.class);
                if (objectByHandle != null)
                    this.collect(objectByHandle);
            }

            @Override
            public void visit(final @NotNull AcDictionaryWithDefault dictionaryWithDefault)
            {
                // The plain dictionary entries are collected before the default, so the default is
                // queued after them unless an entry already points to it.
                visit((AcDictionary)dictionaryWithDefault);
                this.collect(dictionaryWithDefault.getDefaultHandle());
            }

            @Override
            public void visit(final @NotNull AcDictionary dictionary)
            {
                final AcDictionary.Entry[] entries = dictionary.getEntries();

                for (final AcDictionary.Entry entryToCollect : entries)
                    this.collect(entryToCollect.getHandle());
            }

            // Object kinds below reference nothing this walk follows, so only their extension
            // dictionaries are picked up by the main loop.
            @Override
            public void visit(final @NotNull AcContextDataObject<?> contextDataObjectToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcPlaceHolder placeHolderToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcCellStyleMap cellStyleMapToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcDbColor colorToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcDictionaryVariable dictionaryVariableToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcDimAssoc dimensionAssociationToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcField fieldToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcFieldList fieldListToVisit)
            {
                // Fields referenced from a field list are queued in the order the list returns
                // them.
                for (final AcField referencedField : fieldListToVisit.getReferences())
                    this.collect(referencedField);
            }

            @Override
            public void visit(final @NotNull AcGroup groupToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcIdBuffer idBufferToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcImageDef imageDefToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcImageDefReactor imageDefReactorToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcLayerIndex layerIndexToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcLayout layoutToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcMaterial materialToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcMLeaderStyle mleaderStyleToVisit)
            {
            }

            @Override public void visit(@NotNull AcMLineStyle mlineStyleToVisit) {}

            @Override
            public void visit(final @NotNull AcPlotSettings plotSettingsToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcRasterVariables acRasterVariablesToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcScale scaleToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcSortentsTable sortEntsTableToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcSpatialFilter spatialFilterToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcTableContent tableContentToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcTableStyle tableStyleToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcXRecord xRecordToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcVisualStyle visualStyleToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcWipeoutVariables wipeoutVariablesToVisit)
            {
            }

            @Override
            public void visit(final @NotNull AcSkippedObject<?> acSkippedObjectToVisit)
            {
            }
        };

        // Breadth-first walk without recursion: each object taken from the front is emitted, then
        // the objects it references are appended at the end, and its extension dictionary is
        // queued after them.
        while (!objects.isEmpty())
        {
            final AcObject<?> next = objects.removeFirst();
            result.add(next);

            next.accept(adder);

            final AcDictionary extensionDictionary = next.getExtensionDictionary();
            if (extensionDictionary != null)
                objects.add(extensionDictionary);
        }

        return result;
    }

    /**
     * Convenience method to create the model layout.
     * @param modelSpace the model space block record
     * @return the model layout
     */
    @NotNull
    AcLayout createModelLayout(final @NotNull AcBlockRecord modelSpace)
    {
        this.checkSameDrawing(modelSpace);
        final Drawing drawing = this.getDrawing();

        // Only one "Model" layout is kept; an existing one is returned unchanged, without checking
        // its block record.
        final AcLayout preExistingModel = this.getLayouts().get("Model");
        if (preExistingModel != null)
            return preExistingModel;

        final AcLayout modelLayout = new AcLayout("Model", drawing, modelSpace);
        final PlotSettings plotSettings = modelLayout.getPlotSettings();
        plotSettings.setPlotLayoutFlags(PlotSettings.PlotLayoutFlags.MODEL_DEFAULT);
        modelLayout.setViewport(drawing.getViewport("*Active"));
        plotSettings.setPlotType(PlotSettings.PlotType.Screen);
        plotSettings.setStandardScaleType(PlotSettings.StandardScaleType.ScaleToFit);
        final LengthUnit lengthUnit = PlotSettings.UNIT;
        // Paper size, margins, origin and scale come from the metric environment; any other value
        // leaves those plot settings as created.
        switch (drawing.getSettings().getMetricEnvironment()) // paper setup depends on the metric environment
        {
            case Imperial:
                plotSettings.setPaperSize("ANSI_A_(8.50_x_11.00_Inches)");
                plotSettings.setLeftPaperMargin(lengthUnit.length(6.34999990463256));
                plotSettings.setBottomPaperMargin(lengthUnit.length(19.04999923706055));
                plotSettings.setRightPaperMargin(lengthUnit.length(6.350006103515625));
                plotSettings.setTopPaperMargin(lengthUnit.length(19.04998779296875));
                plotSettings.setPaperWidth(lengthUnit.length(215.8999938964844));
                plotSettings.setPaperHeight(lengthUnit.length(279.3999938964844));
                plotSettings.setDrawingUnits(2.584895464708373);
                plotSettings.setScaleValue(0.3868628397755418);
                break;
            case Metric:
                plotSettings.setPaperSize("ISO_A4_(210.00_x_297.00_MM)");
                plotSettings.setLeftPaperMargin(lengthUnit.length(7.5));
                plotSettings.setBottomPaperMargin(lengthUnit.length(20.0));
                plotSettings.setRightPaperMargin(lengthUnit.length(7.5));
                plotSettings.setTopPaperMargin(lengthUnit.length(20.0));
                plotSettings.setPaperWidth(lengthUnit.length(210.0));
                plotSettings.setPaperHeight(lengthUnit.length(297.0));
                plotSettings.setPlotOriginX(lengthUnit.length(11.54999923706054));
                plotSettings.setPlotOriginY(lengthUnit.length(-13.65000009536743));
                plotSettings.setDrawingUnits(8.704084754739808);
                plotSettings.setScaleValue(0.1148885871608098);
                break;
        }

        // Five entries added to the model layout as extended data under "ACAD_PSEXT": two "None"
        // strings, two descriptive strings and a 16-bit zero.
        final RootExtendedDataEntry psExt = new RootExtendedDataEntry("ACAD_PSEXT");
        psExt.addSubEntry(EED.createStringEntry("None"));
        psExt.addSubEntry(EED.createStringEntry("None"));
        psExt.addSubEntry(EED.createStringEntry("Not applicable"));
        psExt.addSubEntry(EED.createStringEntry("The layout will not be plotted unless a new plotter configuration name is selected."));
        psExt.addSubEntry(EED.createInt16Entry(0));

        modelLayout.requireEED().addRootEntry(psExt);

        this.getLayouts().add(modelLayout);
        return modelLayout;
    }


    /**
     * Gets the "cip previous product info"
     * @return the value as an instance of the {@link AcCipPreviousProductInfo}; <code>null</code> if not present
     */
    public @Nullable AcCipPreviousProductInfo getPreviousProductInfo()
    {
        return AcCipPreviousProductInfo.fromDictionary(this.rootDictionary);
    }

    /**
     * Sets the "cip previous product info" - either by adding as a new xrecord, or by replacing an existing one with the new value
     * @param value the new value
     */
    public void setPreviousProductInfo(final @NotNull AcCipPreviousProductInfo value)
    {
        final AcHandle handle = this.rootDictionary.getHandle("ACAD_CIP_PREVIOUS_PRODUCT_INFO");
        if (handle != null)
        {
            final AcXRecord xRecord = handle.getObjectAs(AcXRecord.class);
            if (xRecord != null)
            {
                value.update(xRecord);
                return;
            }
            // An entry under this name that is not an xrecord is removed before a new xrecord is
            // added under the same name.
            this.rootDictionary.removeEntry("ACAD_CIP_PREVIOUS_PRODUCT_INFO");
        }

        final AcXRecord xRecord = value.toRecord(this.getDrawing());
        this.rootDictionary.addEntry("ACAD_CIP_PREVIOUS_PRODUCT_INFO", xRecord, false);
    }
}
