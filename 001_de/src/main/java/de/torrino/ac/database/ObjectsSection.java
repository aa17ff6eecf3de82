package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import de.torrino.autocad.AppException;
import de.torrino.autocad.Document;
import unnamed.ChangeListener;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.DxfReader;
import unnamed.EedFactory;
import unnamed.ObjectValue;
import unnamed.Int32Value;
import unnamed.NamedGroup;
import unnamed.ReadContext;
import unnamed.Settings;

/**
 * The OBJECTS section.
 */
public class ObjectsSection extends Section {

    // Sort test
    private static final boolean SORT_TEST_ENABLED =
            Settings.getBoolean("test.objects.ac.order", false);

    //~ Instance fields ..............................................................................................................................

    // The root dictionary must be the first entry in the OBJECTS section.
    Dictionary rootDictionary;

    // Further objects registered with this section.
    private final EntityList<EntityBase<?>> objects;

    // Cached collection views
    private UniqueDictionaryView<DbColor> colorTable;

    private UniqueDictionaryView<Layout> layoutTable;

    private UniqueDictionaryView<TableStyle> tableStyleTable;

    private UniqueDictionaryView<Material> materialTable;

    private UniqueDictionaryView<ScaleObject> scaleListTable;

    //~ Static methods ...............................................................................................................................

    /**
     * Create a new OBJECTS section
     *
     * @param context document context
     * @return a new OBJECTS section
     */
    static ObjectsSection create(Document context) {
        // The constructor already gives the root dictionary handle 12. Every object built here
        // gets a fixed handle. The written order tracks visited objects by handle value, so two
        // objects with the same value would count as one.
        ObjectsSection result = new ObjectsSection(context, true);
        Dictionary rootDict = result.getRootDictionary();

        Dictionary groupDict = new Dictionary(context);
        groupDict.getHandle().setValue(13L);

        DictionaryWithDefault plotStyleDict = new DictionaryWithDefault(context);
        plotStyleDict.getHandle().setValue(14L);
        PlaceHolder defaultStyle = new PlaceHolder(context);
        defaultStyle.getHandle().setValue(15L);

        Dictionary colorDict = new Dictionary(context);
        colorDict.getHandle().setValue(107L);

        Dictionary materialDict = new Dictionary(context);
        materialDict.getHandle().setValue(106L);
        Material by = Material.createByBlock(context);
        // Entry and owner are set as a pair, so the dictionary lists the object and the object
        // points back to the dictionary. Every object created in this method follows this pattern.
        materialDict.putEntry(by.getName(), by);
        by.setOwner((DbObject<?>) materialDict);

        Material mtl = Material.createByLayer(context);
        materialDict.putEntry(mtl.getName(), mtl);
        mtl.setOwner((DbObject<?>) materialDict);

        Material globalMtl = Material.createGlobal(context);
        materialDict.putEntry(globalMtl.getName(), globalMtl);
        globalMtl.setOwner((DbObject<?>) materialDict);

        Dictionary plotSettingsDict = new Dictionary(context);
        plotSettingsDict.getHandle().setValue(25L);

        Dictionary scaleDict = new Dictionary(context);
        scaleDict.getHandle().setValue(268L);
        // The standard scales go into scaleDict before it is hooked into the root dictionary.
        ScaleObject.addStandardScales(scaleDict);

        //
        // Named objects
        //
        rootDict.putEntry("ACAD_COLOR", colorDict, false);
        colorDict.setOwner((DbObject<?>) rootDict);
        rootDict.putEntry("ACAD_PLOTSTYLENAME", plotStyleDict, false);
        plotStyleDict.setOwner((DbObject<?>) rootDict);
        rootDict.putEntry("ACAD_GROUP", groupDict, false);
        groupDict.setOwner((DbObject<?>) rootDict);
        rootDict.putEntry("ACAD_MATERIAL", materialDict, false);
        materialDict.setOwner((DbObject<?>) rootDict);
        rootDict.putEntry("ACAD_PLOTSETTINGS", plotSettingsDict, false);
        plotSettingsDict.setOwner((DbObject<?>) rootDict);

        // Scales (ACAD_SCALELIST)
        rootDict.putEntry("ACAD_SCALELIST", scaleDict, false);
        scaleDict.setOwner((DbObject<?>) rootDict);

        // The default entry is taken from the placeholder before the placeholder is entered under
        // "Normal". The dictionary then refers to it both as default and by name.
        plotStyleDict.setDefaultEntryFrom((DbObject<?>) defaultStyle);

        plotStyleDict.putEntry("Normal", defaultStyle, false);
        defaultStyle.setOwner((DbObject<?>) plotStyleDict);

        return result;
    }

    //~ Constructors .................................................................................................................................

    /**
     * Construct an OBJECTS section.
     *
     * @param context document context
     * @param rootDictionary create a pre-made root dictionary.
     */
    ObjectsSection(Document context, boolean rootDictionary) {
        // With rootDictionary false, the root stays null until setRootDictionary or readSection
        // supplies one. clearState, getEntry and acceptVisitor need it set first.
        super(context, "OBJECTS");

        objects = new EntityList<>(context);

        if (rootDictionary) {
            this.rootDictionary = new Dictionary(context);
            this.rootDictionary.markInitialized();
            this.rootDictionary.getHandle().setValue(12L);
        }
    }

    //~ Methods ......................................................................................................................................

    /**
     * Create the standard layouts, styles and dictionaries of a new document.
     */
    void createStandardObjects() {
        Document context = getContext();
        // This needs a root dictionary, so only call it on a section that has one.
        Dictionary rootDict = getRootDictionary();

        Dictionary layoutDict = new Dictionary(context);
        layoutDict.getHandle().setValue(26L);
        rootDict.putEntry("ACAD_LAYOUT", layoutDict, false);
        layoutDict.setOwner((DbObject<?>) rootDict);

        BlockTableRecord modelSpace = context.getBlockRecord("*Model_Space");
        if (modelSpace != null) {
            // Tab order 0 and handle 34 are applied even when ensureModelLayout returns an already
            // existing "Model" layout.
            Layout layout = ensureModelLayout(modelSpace);
            layout.setTabOrder(0);
            layout.getHandle().setValue(34L);
        }
        BlockTableRecord paperSpace = context.getBlockRecord("*Paper_Space");
        if (paperSpace != null) {
            // addLayout computes the next tab order from the table; here it is forced to 1.
            Layout layout = addLayout("Layout1", paperSpace);
            layout.setTabOrder(1);
            layout.getHandle().setValue(211L);
        }

        Dictionary mleaderStyleDict = new Dictionary(context);
        mleaderStyleDict.getHandle().setValue(301L);
        MLeaderStyle mleaderStyle = MLeaderStyle.createDefault(context);
        mleaderStyle.getHandle().setValue(302L);
        mleaderStyleDict.putEntry("Standard", mleaderStyle);
        mleaderStyle.setOwner((DbObject<?>) mleaderStyleDict);
        mleaderStyle.getExtendedData().add(new NamedGroup("ACAD_MLEADERVER", EedFactory.createLayerRef(2)));
        rootDict.putEntry("ACAD_MLEADERSTYLE", mleaderStyleDict, false);
        mleaderStyleDict.setOwner((DbObject<?>) rootDict);

        Dictionary mlineStyleDict = new Dictionary(context);
        mlineStyleDict.getHandle().setValue(23L);
        MlineStyle mlineStyle = new MlineStyle(context);
        mlineStyle.getHandle().setValue(24L);
        rootDict.putEntry("ACAD_MLINESTYLE", mlineStyleDict, false);
        mlineStyleDict.setOwner((DbObject<?>) rootDict);
        mlineStyle.setName("Standard");
        mlineStyle.addElement(new MlineElement(context, 0.5));
        mlineStyle.addElement(new MlineElement(context, -0.5));
        mlineStyleDict.putEntry("Standard", mlineStyle, false);
        mlineStyle.setOwner((DbObject<?>) mlineStyleDict);

        Dictionary tableStyleDict = new Dictionary(context);
        tableStyleDict.getHandle().setValue(126L);
        TableStyle tableStyle = TableStyle.createStandard(context);
        tableStyleDict.putEntry("Standard", tableStyle);
        tableStyle.setOwner((DbObject<?>) tableStyleDict);
        rootDict.putEntry("ACAD_TABLESTYLE", tableStyleDict, false);
        tableStyleDict.setOwner((DbObject<?>) rootDict);

        // This record refers to the standard table style by handle, so tableStyle must exist
        // first.
        XRecord recomposeData = new XRecord(context,
                new Int32Value((short) 90, 1),
                new ObjectValue((short) 330, tableStyle));
        recomposeData.getHandle().setValue(861L);
        recomposeData.setDuplicateCloning(DuplicatePolicy.KeepExisting);
        rootDict.putEntry("ACDB_RECOMPOSE_DATA", recomposeData);
        recomposeData.setOwner((DbObject<?>) rootDict);
    }

    /**
     * Sets the root dictionary.
     * Only takes effect if no root dictionary is set yet and the entity is a dictionary.
     * @param entity the dictionary the be set as root dictionary
     */
    public void setRootDictionary(EntityBase<?> entity) {
        // Only the first dictionary offered is kept. Later calls, and entities that are not
        // dictionaries, are ignored without notice.
        if ((rootDictionary == null) && (entity instanceof Dictionary)) {
            this.rootDictionary = (Dictionary)entity;
            rootDictionary.markInitialized();
        }
    }

    @Override
    void readSection(DxfReader in) throws AppException {
        // If reading supplied no root dictionary, an empty one with the same handle 12 as in the
        // constructor is made. Later access then never sees null.
        in.readObjects(this);
        if (rootDictionary == null) {
            rootDictionary = new Dictionary(getContext());
            rootDictionary.getHandle().setValue(12L);
            rootDictionary.markInitialized();
        }
    }

    @Override
    public void visitEntity(ChangeListener it) {
        super.visitEntity(it);
        // getObjects collects anew on every call: the root dictionary, then the registered objects
        // and what they reach, each object once.
        for (EntityBase<?> e : getObjects()) {
            e.visitEntity(it);
        }
    }

    @Override
    public void visitTable(CountingWriter out) {
        writeHeader(out);
        // With the test setting on, objects are written breadth-first from the root dictionary.
        // Otherwise they are sorted with the root dictionary first.
        for (EntityBase<?> e : SORT_TEST_ENABLED ? orderObjects() : getObjectsSorted(new ModelFirstComparator(this))) {
            e.visitTable(out);
        }
        writeFooter(out);
    }

    @Override
    void clearState() {
        super.clearState();
        // One read context is shared by the root dictionary and all registered objects.
        ReadContext rctx = new ReadContext(getContext());
        rootDictionary.onEnd(rctx);
        for (EntityBase<?> o : objects) {
            o.onEnd(rctx);
        }
    }

    //~ Named object access ..........................................................................................................................

    /**
     * Retrieve the root (sub)dictionary.
     * @return the root dictionary;
     */
    public Dictionary getRootDictionary() {
        return rootDictionary;
    }

    /**
     * Retrieve a named (sub)dictionary.
     * @param name dictionary name
     * @return the named dictionary;
     *         {@code null} if no such dictionary exists.
     */
    public Dictionary getDictionary(String name) {
        return getEntry(name, Dictionary.class);
    }

    /**
     * Retrieve a named (sub)dictionary.
     * If the dictionary does not exist, it is created.
     * @param name dictionary name
     * @return the named dictionary;
     */
    public Dictionary getOrCreateDictionary(String name) {
        Dictionary dict = getDictionary(name);
        if (dict == null) {
            if ("ACAD_PLOTSTYLENAME".equals(name)) {
                DictionaryWithDefault plotStyleDict = new DictionaryWithDefault(getContext());
                PlaceHolder defaultStyle = new PlaceHolder(getContext());
                plotStyleDict.setDefaultEntry(defaultStyle.getHandle());
                plotStyleDict.putEntry("Normal", defaultStyle);
                dict = plotStyleDict;
                rootDictionary.putEntry(name, dict);
            } else {
                // Other names get a plain dictionary, added to the root dictionary so that the
                // next lookup finds it.
                dict = new Dictionary(getContext());
                rootDictionary.putEntry(name, dict);
            }
        }
        return dict;
    }

    /**
     * Retrieve the default plot style.
     * This is the object referenced by {@link DictionaryWithDefault#getDefaultEntry()}.
     * If no default value exists, an object named "Normal" is returned (if it exists).
     *
     * @return the current default plot style;
     *         {@code null} if no suitable object can be found.
     */
    public EntityBase<?> getDefaultPlotStyle() {
        // May create the plot style dictionary as a side effect.
        Dictionary dict = getOrCreateDictionary("ACAD_PLOTSTYLENAME");
        DictionaryWithDefault d = dict.asType(DictionaryWithDefault.class);
        if (d != null) {
            Handle entry = d.getDefaultEntry();
            if (entry != null) {
                return entry.getObject(EntityBase.class);
            }
        }
        // Used when the dictionary has no default entry or is not a DictionaryWithDefault.
        return dict.getEntryObjectAs("Normal", EntityBase.class);
    }

    /**
     * Get collection of named colors.
     * @return the read-only color table
     */
    public NamedCollection<DbColor> getColorTable() {
        // The view is built once and then reused. The first call also creates the ACAD_COLOR
        // dictionary if it is missing.
        if (colorTable == null) {
            Dictionary colorDict = getOrCreateDictionary("ACAD_COLOR");
            colorTable = new UniqueDictionaryView<>(colorDict, DbColor.class);
        }
        return colorTable;
    }

    /**
     * Get collection of all drawing layouts.
     * @return the read-only layout table
     */
    public NamedCollection<Layout> getLayoutTable() {
        if (layoutTable == null) {
            Dictionary layoutDict = getOrCreateDictionary("ACAD_LAYOUT");
            layoutTable = new UniqueDictionaryView<>(layoutDict, Layout.class);
        }
        return layoutTable;
    }

    /**
     * Get a new layout.
     *
     * @param name name of new layout
     * @param block associated block reference
     * @return new layout object
     */
    public Layout addLayout(String name, BlockTableRecord block) {
        Layout layout = new Layout(name, getContext(), block);

        NamedCollection<Layout> layouts = getLayoutTable();
        // The fold starts at -1, so the first layout in an empty table gets 0. With tab orders 0
        // and 1 present, the new layout gets 2. Gaps are never filled.
        layout.setTabOrder(Collections2.fold(layouts,
                -1, new TabOrderReducer(this)
        ) + 1);

        layouts.add(layout);
        return layout;
    }

    /**
     * Get collection of all table styles.
     * @return the read-only table style table
     */
    public NamedCollection<TableStyle> getTableStyleTable() {
        if (tableStyleTable == null) {
            Dictionary tableStyleDict = getOrCreateDictionary("ACAD_TABLESTYLE");
            tableStyleTable = new UniqueDictionaryView<>(tableStyleDict, TableStyle.class);
        }
        return tableStyleTable;
    }

    /**
     * Get collection of all materials.
     * @return the read-only materials table
     */
    public NamedCollection<Material> getMaterialTable() {
        if (materialTable == null) {
            Dictionary materialDict = getOrCreateDictionary("ACAD_MATERIAL");
            materialTable = new UniqueDictionaryView<>(materialDict, Material.class);
        }
        return materialTable;
    }

    /**
     * Get collection of all scales.
     * @return the read-only scales table
     */
    public NamedCollection<ScaleObject> getScaleListTable() {
        if (scaleListTable == null) {
            Dictionary scaleDict = getOrCreateDictionary("ACAD_SCALELIST");
            scaleListTable = new UniqueDictionaryView<>(scaleDict, ScaleObject.class);
        }
        return scaleListTable;
    }

    /**
     * Get the image variables settings.
     *
     * @return the settings;
     *         {@code null} if ACAD_IMAGE_VARS is not present.
     */
    public RasterVariables getImageVars() {
        return getEntry("ACAD_IMAGE_VARS", RasterVariables.class);
    }

    /**
     * Get the wipeout variables settings.
     *
     * @return the settings;
     *         {@code null} if ACAD_WIPEOUT_VARS is not present.
     */
    public WipeoutVariables getWipeoutVars() {
        return getEntry("ACAD_WIPEOUT_VARS", WipeoutVariables.class);
    }

    /**
     * Get a color by name.
     *
     * @param name color name
     * @return the color with the given name or null, if it doesn't exist
     */
    public DbColor getColor(String name) {
        // Unlike getColorTable, this never creates the color dictionary and returns null when it
        // is absent.
        Dictionary colorDict = getDictionary("ACAD_COLOR");
        if (colorDict != null) {
            return colorDict.getEntryObjectAs(name, DbColor.class);
        }
        return null;
    }

    /**
     * Get a named entry from the root dictionary.
     *
     * @param <T> desired entry class
     * @param name entry name
     * @param type desired entry class
     * @return the entry or {@code null} if no such entry exists
     */
    public <T extends DbObject<?>> T getEntry(String name, Class<T> type) {
        // Fails with a NullPointerException while no root dictionary is set.
        return rootDictionary.getEntryObjectAs(name, type);
    }

    @Override
    void addHooks(Collection<Runnable> hooks) {
        super.addHooks(hooks);
        // Activates every collected object, including those only reachable from the root
        // dictionary, not just the ones passed to addObject.
        for (EntityBase<?> e : getObjects()) {
            e.activate();
        }
    }

    public void addObject(EntityBase<?> entity) {
        objects.add(entity);
    }

    void removeObject(EntityBase<?> entity) {
        objects.remove(entity);
    }

    /**
     * Accept a visitor
     * @param visitor the visitor to accept
     */
    public void acceptVisitor(Visitor visitor) {
        // Root dictionary first, then registered objects in list order. This order fixes the order
        // of getObjects.
        rootDictionary.accept(visitor);
        for (EntityBase<?> o : objects) {
            o.accept(visitor);
        }
    }

    /**
     * Retrieve a list of all objects registered with this section.<br>
     *
     * @return an unmodifiable list of objects
     */
    public List<EntityBase<?>> getObjects() {
        return Collections.unmodifiableList(
                collectObjects()
        );
    }

    private List<EntityBase<?>> collectObjects() {
        // The LinkedHashSet drops objects reached more than once and keeps first-visit order.
        LinkedHashSet<EntityBase<?>> set = new LinkedHashSet<>();
        acceptVisitor(new ObjectCollector(this, set));
        return new ArrayList<>(set);
    }

    /**
     * Retrieve a sorted list of all objects registered with this section.<br>
     * This object returned is <b>read-only!</b>
     *
     * @param comp comparator to use
     * @return a sorted list of entities (read only)
     */
    public List<EntityBase<?>> getObjectsSorted(Comparator<? super EntityBase<?>> comp) {
        // A fresh list is built on each call, so sorting never reorders another caller's list.
        List<EntityBase<?>> list = collectObjects();
        Collections.sort(list, comp);
        return Collections.unmodifiableList(list);
    }

    private List<EntityBase<?>> orderObjects() {
        LinkedList<EntityBase<?>> queue = new LinkedList<>();
        // Traversal seeds are the root dictionary plus objects whose owner is not an EntityBase.
        // Objects without an owner are not seeded and are written only if a reference reaches
        // them.
        queue.add(getRootDictionary());

        List<EntityBase<?>> notCoveredObjects = new LinkedList<>();
        for (EntityBase<?> o : objects) {
            DbObject<?> ownerObject = o.getOwnerObject();
            if ((ownerObject != null) && !(ownerObject instanceof EntityBase<?>)) {
                notCoveredObjects.add(o);
            }
        }
        queue.addAll(notCoveredObjects);

        // Seed handles are marked visited up front, so a seed reached again through a reference is
        // not queued twice.
        final Set<Long> visited = Collections2.transform(new HashSet<Long>(),
                queue, new HandleKeyFunction(this)
        );

        List<EntityBase<?>> objects = new LinkedList<>();
        ReachableCollector handler = new ReachableCollector(this, visited, queue);
        while (!queue.isEmpty()) {
            EntityBase<?> o = queue.removeFirst();
            // Breadth-first: each object is output before the objects it references, and the queue
            // grows while it is drained.
            objects.add(o);
            o.accept(handler);
            Dictionary xDict = o.getXDictionary();
            if (xDict != null) {
                queue.add(xDict);
            }
        }
        return objects;
    }

    Layout ensureModelLayout(BlockTableRecord model) {
        // Runs even when a "Model" layout already exists.
        registerSection(model);

        Document document = getContext();

        // An existing "Model" layout is returned unchanged; the plot settings below apply only to
        // a newly built one.
        Layout result = getLayoutTable().getByName("Model");
        if (result != null) {
            return result;
        }

        result = new Layout("Model", document, model);
        PlotSettingsData ps = result.getPlotSettings();
        ps.setLayoutFlags(PlotOption.EXTENDED);
        result.setViewport(document.getTables().findVport("*Active"));

        ps.setPlotType(PlotType.Screen);
        ps.setStandardScale(StandardScale.ScaleToFit);

        // Only these two measurement values set paper data. The metric case also sets a plot
        // origin; the imperial case does not.
        switch (document.getSettingsView().getUnits()) {
            case Imperial:
                ps.setPaperSize("ANSI_A_(8.50_x_11.00_Inches)");
                ps.setLeftMargin(6.34999990463256);
                ps.setBottomMargin(19.04999923706055);
                ps.setRightMargin(6.350006103515625);
                ps.setTopMargin(19.04998779296875);

                // Sizes are in millimetres even for the inch paper: 8.5 x 25.4 = 215.9 and 11 x
                // 25.4 = 279.4, up to float rounding.
                ps.setPaperWidth(215.8999938964844);
                ps.setPaperHeight(279.3999938964844);

                ps.setDrawingUnitScale(2.584895464708373);
                ps.setScaleValue(0.3868628397755418);
                break;

            case Metric:
                ps.setPaperSize("ISO_A4_(210.00_x_297.00_MM)");
                ps.setLeftMargin(7.5);
                ps.setBottomMargin(20.0);
                ps.setRightMargin(7.5);
                ps.setTopMargin(20.0);

                ps.setPaperWidth(210.0);
                ps.setPaperHeight(297.0);

                ps.setPlotOriginX(11.54999923706054);
                ps.setPlotOriginY(-13.65000009536743);

                ps.setDrawingUnitScale(8.704084754739808);
                ps.setScaleValue(0.1148885871608098);
                break;

        }

        // The children are written in this order: four strings, then the layer reference.
        NamedGroup ng2 = new NamedGroup("ACAD_PSEXT");
        ng2.addChild(EedFactory.createAppName("None"));
        ng2.addChild(EedFactory.createAppName("None"));
        ng2.addChild(EedFactory.createAppName("Not applicable"));
        ng2.addChild(EedFactory.createAppName("The layout will not be plotted unless a new plotter configuration name is selected."));
        ng2.addChild(EedFactory.createLayerRef(0));
        result.getExtendedData().add(ng2);

        // The layout enters the table only after all of its settings are done.
        getLayoutTable().add(result);
        return result;
    }
}
