/*
 * Keeps a case-insensitive map from names to entries, where each entry holds a hard or soft
 * reference to a handled object, and reads and writes that map as a DXF DICTIONARY record. While
 * reading DXF, a group 3 value is parked as a pending name in the read state, and the next 350 or
 * 360 group pairs that name with a handle, either at once or later through a handle resolver.
 * Adding an entry links the object back to this dictionary: as owner and referrer for hard
 * entries, as persistent reactor for soft ones. Activation and deactivation are passed on to the
 * entry objects, and in live drawings they also attach or detach the property change propagator.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * This class is an in-memory representation of a DWG/DXF DICTIONARY object.
 */
public class AcDictionary extends AcObject<AcDictionary> {

  public static final String DXF_RECORD_NAME = "DICTIONARY";
  public static final String AUTOCAD_CLASS_NAME = "AcDbDictionary";

  /**
   * Key under which the name read from group 3 waits in the read state's temporary data until a
   * following 350 or 360 group consumes it.
   */
  private static final String KEY_PENDING_ENTRY_NAME = "pendingEntryName";
  //
  // Some constants
  //
  public static final long ROOT_DICTIONARY_HANDLE = 0xC;
  //
  // some known dictionaries:
  //
  public static final String KEY_ACAD_2007HEADERVARS_RT = "ACAD_2007HEADERVARS_RT";
  public static final String KEY_ACAD_COLOR = "ACAD_COLOR";
  public static final String KEY_ACAD_GROUP = "ACAD_GROUP";
  public static final String KEY_ACAD_IMAGE_DICT = "ACAD_IMAGE_DICT";
  public static final String KEY_ACAD_IMAGE_VARS = "ACAD_IMAGE_VARS";
  public static final String KEY_ACAD_LAYOUT = "ACAD_LAYOUT";
  public static final String KEY_ACAD_MATERIAL = "ACAD_MATERIAL";
  public static final String KEY_ACAD_MLEADERSTYLE = "ACAD_MLEADERSTYLE";
  public static final String KEY_ACAD_MLINESTYLE = "ACAD_MLINESTYLE";
  public static final String KEY_ACAD_PLOTSETTINGS = "ACAD_PLOTSETTINGS";
  public static final String KEY_ACAD_PLOTSTYLENAME = "ACAD_PLOTSTYLENAME";
  public static final String KEY_ACAD_TABLESTYLE = "ACAD_TABLESTYLE";
  public static final String KEY_ACAD_VISUALSTYLE = "ACAD_VISUALSTYLE";
  public static final String KEY_ACAD_WIPEOUT_VARS = "ACAD_WIPEOUT_VARS";
  public static final String KEY_ACAD_SCALELIST = "ACAD_SCALELIST";
  public static final String KEY_ACAD_SECTION_MANAGER = "ACAD_SECTION_MANAGER";
  public static final String KEY_ACAD_SECTION_VIEW_STYLE = "ACAD_SECTIONVIEWSTYLE";
  public static final String KEY_ACAD_DETAIL_VIEW_STYLE = "ACAD_DETAILVIEWSTYLE";
  public static final String KEY_RECOMPOSE_DATA = "ACDB_RECOMPOSE_DATA";

  public static final String KEY_PLOTSTYLE_NORMAL = "Normal";
  public static final String KEY_VARIABLES_DICTIONARY = "AcDbVariableDictionary";
  public static final String KEY_DWGPROPS = "DWGPROPS";

  /**
   * These two codes are what Entry writes in front of its handle; addEntry(String,
   * AcHandledObject, short) treats only HARD_REFERENCE_GROUP_CODE as hard, so any other code
   * yields a soft entry.
   */
  public static final short SOFT_REFERENCE_GROUP_CODE = AcHandle.Ownership.SoftOwnershipReference.groupCode;
  public static final short HARD_REFERENCE_GROUP_CODE = AcHandle.Ownership.HardOwnershipReference.groupCode;

  private static final Entry[] EMPTY_ENTRY_ARRAY = {};

  /**
   * Case-insensitive keys mean that "Layout" and "LAYOUT" hit the same entry, and iteration
   * follows case-insensitive alphabetical order, which fixes the order used by write, getEntries
   * and collectProperties.
   */
  @NotNull
  private final Map<String, Entry> entryMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  /**
   * Set by setRoot and copied by deepCopyFrom and emptyCopyFrom; getSameObject relies on it to map
   * this dictionary onto the target drawing's main dictionary.
   */
  private boolean root;
  /**
   * Default kind of reference for the public two-argument addEntry, written as group 280 and used
   * to choose the clone creation mode in deepCopyFrom.
   */
  private boolean hardOwner;
  @NotNull
  private DuplicateRecordCloning duplicateRecordCloningType;
  /**
   * Entries are immutable, so a rename removes the entry stored under the old name and stores a
   * new Entry under the new name with the same object and hard flag; an old name that is not in
   * the map changes nothing. This path does not call addEntry, so owner, referrer and reactor
   * links stay as they were.
   */
  private final PropertyChangeListener nameChangeListener = evt -> {
    String oldName = (String) evt.getOldValue();
    Entry entry = entryMap.remove(oldName);
    if (entry != null) {
      String newName = (String) evt.getNewValue();
      entryMap.put(newName, new Entry(newName, entry.getObject(), entry.isHardReference()));
    }
  };

  /**
   * Creates an AcDictionary.
   *
   * @param drawing the owner drawing
   */
  public AcDictionary(@NotNull Drawing drawing) {
    // Creates a dictionary whose public addEntry makes soft entries by default.
    this(drawing, false);
  }

  /**
   * Creates an AcDictionary.
   *
   * @param drawing    the owner drawing
   * @param hardOwner  sets the <em>hard owner</em> flag
   */
  public AcDictionary(@NotNull Drawing drawing, boolean hardOwner) {
    super(drawing);
    this.hardOwner = hardOwner;
    duplicateRecordCloningType = DuplicateRecordCloning.KeepExisting;
  }

  /**
   * Package-private, so only code in this package can mark the drawing's root dictionary.
   */
  void setRoot() {
    root = true;
  }

  /**
   * Checks whether this dictionary has a name entry.
   *
   * @param name the entry name (not null)
   * @return whether an object with this name has been installed into this dictionary
   */
  public boolean hasEntry(@NotNull String name) {
      // The lookup is case-insensitive because of the map's comparator.
      return entryMap.containsKey(name);
  }

  /**
   * Handed out so other code can register it on named objects; this class never registers it
   * itself.
   */
  PropertyChangeListener getNameChangeListener() {
    return nameChangeListener;
  }

  @SuppressWarnings("WeakerAccess")
  @NotNull
  Map<String, Entry> getEntryMap() {
    // Returns the live map, so changes made through it skip the linking done by addEntry.
    return entryMap;
  }

  @Nullable
  public String getNameFor(@NotNull AcHandle handle) {
    // Linear scan in key order; the first entry whose object handle equals the argument wins, and
    // null means no match, which includes entries whose object is null.
    for (Entry entry : entryMap.values()) {
      if (handle.equals(entry.getHandle())) {
        return entry.getName();
      }
    }
    return null;
  }

  @SuppressWarnings("WeakerAccess")
  @Nullable
  public String getNameFor(@NotNull AcHandledObject<?> object) {
      // Delegates to the handle-based lookup, so two objects with equal handles give the same
      // answer.
      return getNameFor(object.getHandle());
  }

  public boolean isRoot() {
    return root;
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> src, @NotNull CloneContext context) {
    super.deepCopyFrom(src, context);
    // The flags are copied first, because the loop below uses the copied hardOwner to choose
    // between separate and shared creation of the entry clones.
    AcDictionary source = (AcDictionary) src;
    root = source.root;
    hardOwner = source.hardOwner;
    duplicateRecordCloningType = source.duplicateRecordCloningType;
    //
    for (Entry entry : source.entryMap.values()) {
      final AcHandle handle = entry.getHandle();
      //
      if (handle != null) {
        // Each entry is re-added only once its object's clone exists, keeping the original name
        // and group code so that hard or soft is preserved; entries whose object has no handle are
        // not carried over.
        context.addCloneListener(
                handle,
                hardOwner ? CloneContext.CloneCreation.SeparateCreate : CloneContext.CloneCreation.SharedCreate,
                (source_handle_IGNORED, cloned_handle) -> {
                  // CHECK should we add these objects to the drawing here, or in AcObjects?
                  AcHandledObject<?> object = cloned_handle.getObject();
                  addEntry(entry.getName(), object, entry.getHandleGroupCode());
                });
      }
    }
  }

  @Override
  @Nullable
  public AcDictionary getSameObject(@NotNull Drawing targetDrawing) {
    // Only the root dictionary has a counterpart in another drawing; every other dictionary
    // returns null.
    return isRoot() ? targetDrawing.getMainDictionary() : null;
  }

  @Override
  @NotNull
  protected AcDictionary create(@NotNull Drawing drawing) {
      return new AcDictionary(drawing);
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    // Dictionaries never require a class register entry, whatever the version.
    return false;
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

  /**
   * Group 3 only records a name, and the following 350 or 360 creates the entry. For example, 3
   * "ACAD_GROUP" followed by 350 with a nonzero handle adds ACAD_GROUP as a soft entry, assuming
   * 350 is not the hard code.
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 3:
        state.setTemporaryData(KEY_PENDING_ENTRY_NAME, value);
        return true;

      case 350:
      case 360:
        String pendingEntryName = state.getTemporaryData(KEY_PENDING_ENTRY_NAME, String.class);
          if (pendingEntryName != null) {
            // a zero handle references no object
            //noinspection ConstantConditions
            Long handleValue = AcHandle.parseHandle(value);
            // A zero handle creates no entry, but the pending name is still cleared below.
            if (handleValue != 0) {
              AcHandle handle = state.getHandle(handleValue);
              if (handle != null) {
                addEntry(pendingEntryName, handle.getObject(), groupCode);
              } else {
                // add the entry as soon as the handle can be resolved
                state.addHandleResolver(handleValue, clonedHandle -> addEntry(pendingEntryName, clonedHandle.getObject(), groupCode));
              }
            }
            // Clearing the name stops a later handle group without its own group 3 from reusing
            // it.
            state.removeTemporaryData(KEY_PENDING_ENTRY_NAME);
            return true;
          }
          // A 350 or 360 group with no pending name is reported as not consumed.
          return false;

      default:
          return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
      switch (groupCode) {
          case 280:
              // Any nonzero value counts as hard owner.
              hardOwner = value != 0;
              return true;

          case 281:
            // Values that fromInternal cannot map fall back to KeepExisting.
            duplicateRecordCloningType = DuplicateRecordCloning.fromInternal(value, DuplicateRecordCloning.KeepExisting);
            return true;

          default:
              return super.setGroup(groupCode, value, state);
      }
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Output order: preamble, 280 hardOwner, 281 cloning type as an ordinal, the entries in key
    // order, then extended data and unknown embedded objects.
    writePreamble(writer);
    writer.write(280, hardOwner, false);
    writer.writeInt16(281, duplicateRecordCloningType.ordinal(), 0);
    for (Entry entry : entryMap.values()) {
      // An entry whose object is null or has no handle writes nothing, not even its name.
      entry.write(writer);
    }
    writeEEDAndUnknownEmbeddedObjects(writer);
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
    super.collectProperties(consumer);
    consumer.accept(ObjectPropertyInfo.get("infDICTIONARYhardOwner", hardOwner, 280));
    consumer.accept(ObjectPropertyInfo.get("infDICTIONARYduplicateRecordType", duplicateRecordCloningType.getLocalizedDescription(), 281));
    for (Entry entry : entryMap.values()) {
      // Each entry is reported with its name, its handle, group 3 for the name and its own hard or
      // soft handle code.
      consumer.accept(ObjectPropertyInfo.get("infDICTIONARYentry", new Object[] {entry.getName()}, entry.getHandle(), 3, entry.getHandleGroupCode()));
    }
  }

  public boolean isHardOwner() {
    return hardOwner;
  }

  public void setHardOwner(boolean hardOwner) {
    this.hardOwner = hardOwner;
  }

  @NotNull
  public DuplicateRecordCloning getDuplicateRecordCloningType() {
    return duplicateRecordCloningType;
  }

  public void setDuplicateRecordCloningType(@NotNull final DuplicateRecordCloning duplicateRecordCloningType) {
    this.duplicateRecordCloningType = duplicateRecordCloningType;
  }

  @NotNull
  public Entry[] getEntries() {
    // Returns a new array on each call, so changing it leaves the map untouched.
    return entryMap.values().toArray(EMPTY_ENTRY_ARRAY);
  }

  @NotNull
  public Countable<Entry> entries() {
    // We don't make an explicit new countable for immutable dics, since we assume
    // the view to prohibit structural changes.
    return Countable.viewCollection(entryMap.values());
  }

  public int size() {
    return entryMap.size();
  }

  public boolean isEmpty() {
    return entryMap.isEmpty();
  }

  void addEntry(@NotNull String name, @NotNull AcHandledObject<?> object, short groupCode) {
      // Converts a DXF handle group code into the hard flag.
      addEntry(name, object, groupCode == HARD_REFERENCE_GROUP_CODE);
  }

  void addEntry(@NotNull String name, @NotNull AcHandledObject<?> object, boolean isHard) {
    // The same object under the same name is a no-op; a different object under an existing name
    // only triggers a warning and then replaces the stored entry.
    final Entry old = entryMap.get(name);
    if (old != null) {
      if (old.getObject() == object) {
        // do nothing
        return;
      } else {
        Debug.warn("Duplicate entry name '%0' in %1", name, this);
      }
    }
    //
    final Entry entry = new Entry(name, object, isHard);
    entryMap.put(name, entry);
    // A hard entry makes this dictionary the object's owner and a referrer, while a soft entry
    // only registers this dictionary as a persistent reactor.
    if (isHard) {
        object.setSoftHandleToOwnerObject(getHandle());
      // add myself as a hard referrer
      object.addReferrer(this);
    } else {
      // add myself as a reactor
        object.addPersistentReactor(this);
    }
    object.addedToDict(this, name);
    // New entries are activated only while this dictionary is active and only if the object is an
    // AcObject.
    if (isActive() && object instanceof AcObject) {
      object.activate();
    }
  }

  public void addEntry(@NotNull String name, @NotNull AcHandledObject<?> object) {
      // Uses the dictionary's hardOwner flag to decide between a hard and a soft entry.
      addEntry(name, object, hardOwner);
  }

  @Nullable
  public AcHandle removeEntry(@NotNull String name) {
    // Returns the removed object's handle, or null if the name is unknown or the object is null.
    // The owner and referrer links are cleared only for hard entries.
    final Entry oldEntry = entryMap.remove(name);
    if (oldEntry == null) {
      // do nothing
      return null;
    } else {
      final AcHandle oldHandle = oldEntry.getHandle();
      //
      final AcHandledObject oldObject = oldEntry.getObject();
      if (oldEntry.isHardReference() && oldObject != null) {
          oldObject.setSoftHandleToOwnerObject(null);
          oldObject.removeReferrer(this);
      }
      if (isActive()) {
        if (oldObject != null) {
          oldObject.deactivate();
        }
      }
      return oldHandle;
    }
  }

  @Nullable
  public String getNameOf(@NotNull AcHandledObject<?> object) {
    Entry entry = getEntryOf(object);
    return entry != null ? entry.getName() : null;
  }

  @Nullable
  public Entry getEntryOf(@NotNull AcHandledObject<?> object) {
    for (final Map.Entry<String, Entry> entry : entryMap.entrySet()) {
      // Compares by identity, so an equal but distinct object does not match.
      if (entry.getValue().getObject() == object) {
        return entry.getValue();
      }
    }
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isDictionary() {
    return true;
  }

  @Nullable
  public AcHandle getHandle(@NotNull String name) {
    final Entry entry = entryMap.get(name);
    return entry != null ? entry.getHandle() : null;
  }

  /**
   * Gets an entry. Use this instead of the series <code>getHandle(name).getObject(drawing)</code>
   *
   * @param name the name of the entry
   * @return the corresponding object, or <code>null</code> if no entry with this name exists
   */
  @Nullable
  public AcHandledObject<?> getObject(@NotNull String name) {
    final Entry entry = entryMap.get(name);
    return entry != null ? entry.getObject() : null;
  }

  /**
   * Gets an entry as the given object. This is a convenience method that combines
   * {@link #getObject(String)} and {@link AcHandledObject#as(Class, EnumBitMask)}.
   *
   * @param name the name of the entry
   * @return the corresponding object cast to the given type,
   * or <code>null</code> if no entry with this name exists
   */
  @Nullable
  public <T extends AcHandledObject<?>> T getObjectAs(@NotNull String name, @NotNull Class<T> objectClass) {
      // Uses LookupFlags.NONE; the two-argument variant below decides how a failed cast behaves.
      return getObjectAs(name, objectClass, LookupFlags.NONE);
  }

  /**
   * Gets an entry as the given object. This is a convenience method that combines
   * {@link #getObject(String)} and {@link AcHandledObject#as(Class, EnumBitMask)}.
   *
   * @param name the name of the entry
   * @return the corresponding object cast to the given type,
   * or <code>null</code> if no entry with this name exists
   */
  @Nullable
  public <T extends AcHandledObject<?>> T getObjectAs(@NotNull String name, @NotNull Class<T> objectClass, @NotNull EnumBitMask<LookupFlags> flags) {
    // handles the null case correctly
    AcHandledObject<?> obj = getObject(name);
    // A missing entry gives null without calling as.
    return obj != null ? obj.as(objectClass, flags) : null;
  }

  @NotNull
  public AcDictionary getEmptyClone(@NotNull Drawing targetDrawing) {
    // The clone gets this dictionary's flags but none of its entries.
    AcDictionary ret = new AcDictionary(targetDrawing,
        hardOwner);
      ret.emptyCopyFrom(this);
      return ret;
  }

  protected void emptyCopyFrom(@NotNull AcDictionary source) {
    hardOwner = source.hardOwner;
    duplicateRecordCloningType = source.duplicateRecordCloningType;
    root = source.root;
  }

  void clear() {
    // Empties the map only; the entry objects keep their owner, referrer and reactor links.
    entryMap.clear();
  }

  @Override
  protected void onActivation() {
    super.onActivation();

    // Property change listeners are attached only when the drawing is live.
    boolean hooking = getDrawing().isLive();
    // Iterates over a copy, so the loop is not disturbed if the map changes while entries are
    // activated.
    for (Entry entry : new ArrayList<>(entryMap.values())) {
        // ALLOW_FAILURE returns null for entries that are not AcObjects, and those are skipped.
        AcObject acObject = entry.getObjectAs(AcObject.class, LookupFlags.ALLOW_FAILURE);
        if (acObject != null) {
          acObject.activate();
        }
      if (hooking) {
        AcHandledObject<?> object = entry.getObject();
        if (object != null) {
          object.getPropertyChangeSupport().addPropertyChangeListener(getPropertyChangePropagator());
        }
      }
    }
  }

  @Override
  protected void onDeactivation() {
    // handles of all objects still known to the drawing
    final AcObjects objects = getDrawing().getObjects();
    //noinspection ConstantConditions
    assert objects != null;
    List<AcObject<?>> allAcObjects = objects.getObjects();
    // Collecting the handles into a hash set makes each check in the loop constant time instead of
    // a scan of every object.
    final Set<AcHandle> allAcObjectHandles = Types.map(new HashSet<>(allAcObjects.size()), allAcObjects, AcHandledObject.HANDLE_EXTRACTOR);

    final boolean isLiveDrawing = isLiveDrawing();
    for (Entry entry : new ArrayList<>(entryMap.values())) {
        AcObject acObject = entry.getObjectAs(AcObject.class, LookupFlags.ALLOW_FAILURE);
        if (acObject != null && !allAcObjectHandles.contains(acObject.getHandle())) {
            acObject.deactivate();
        }
      if (isLiveDrawing) {
          AcHandledObject<?> object = entry.getObject();
        if (object != null) {
            object.getPropertyChangeSupport().removePropertyChangeListener(getPropertyChangePropagator());
        }
      }
    }
    // The superclass runs last here, while onActivation calls it first, so entries are handled
    // while this dictionary is still active.
    super.onDeactivation();
  }

  public Set<String> keySet() {
      return entryMap.keySet();
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
      visitor.visit(this);
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
      return MissingSeverity.Substantial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
      // The Name flag is added because entry names are stored in the file.
      return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
      return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
  }

  @Override
  protected void collectReferences(@NotNull HandleCollector collector) {
      super.collectReferences(collector);
      // Every entry object counts as a reference of this dictionary.
      collector.addObjects(Types.view(entries(), AcDictionary.Entry::getObject));
  }

  /**
   * Fixes the object owner references.
   * Entry objects without an owner get this dictionary as their owner.
   * This method recursively calls itself when the object is an AcDictionary and the
   * <code>recursive</code> parameter is <code>true</code>.
   *
   * @param recursive whether to post-process any sub-dictionaries recursively
   */
  void fixOwner(boolean recursive) {
    // Only objects without an owner are given this dictionary as owner, so existing owners are
    // kept.
    entries().forEach(entry -> {
        AcHandledObject<?> object = entry.getObject();
      if (object != null) {
        if (object.getOwner() == null) {
            object.setOwner(this);
        }
        if (recursive) {
          // Sub-dictionaries are recognised through ALLOW_FAILURE, so entries of any other type
          // end the recursion.
          AcDictionary dict = object.as(AcDictionary.class, LookupFlags.ALLOW_FAILURE);
            if (dict != null) {
                dict.fixOwner(true);
            }
        }
      }
    });
  }

  /**
   * Pairs an object with a hard or soft flag; Entry uses it to pick the DXF handle group code.
   */
  public interface AcReference<T> {
    boolean isHard();
    @Nullable
    T get();
  }

  /**
   * Holds a strong Java reference; it differs from AcSoftReference only in isHard and in its
   * toString prefix.
   */
  public static class AcHardReference<T extends AcHandledObject<?>> implements AcReference<T> {
    @NotNull
    private final T object;

    public AcHardReference(@NotNull T object) {
      this.object = object;
    }

    @Override
    public boolean isHard() {
      return true;
    }

    @Nullable
    @Override
    public T get() {
      return object;
    }

    @Override
    public String toString() {
      return "=>" + object;
    }
  }

  public static class AcSoftReference<T extends AcHandledObject<?>> implements AcReference<T> {
    @NotNull
    private final T object;

    public AcSoftReference(@NotNull T object) {
      this.object = object;
    }

    @Override
    public boolean isHard() {
      return false;
    }

    @Nullable
    @Override
    public T get() {
      return object;
    }

    @Override
    public String toString() {
      return "~>" + object;
    }
  }

  /**
   * Immutable name and reference pair; renaming or changing the kind of reference means creating a
   * new Entry.
   */
  public static class Entry implements DxfWriteInterface {

    private final String name;
    private final AcReference<AcHandledObject<?>> reference;

    @SuppressWarnings("WeakerAccess")
    Entry(@NotNull String name, @NotNull AcHandledObject<?> object, boolean isHard) {
      this.name = name;
      this.reference = isHard ? new AcHardReference<>(object) : new AcSoftReference<>(object);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        // nothing by default
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        AcHandle handle = getHandle();
        // No handle means the name is left out as well, so no dangling group 3 is written.
        if (handle != null) {
            writer.write(3, name);
            writer.write(getHandleGroupCode(), handle);
        }
    }


    /*
     * getters / setters
     */
    @NotNull
    public String getName() {
      return name;
    }

    @Nullable
    public AcHandledObject<?> getObject() {
      return reference.get();
    }

    /**
     * Gets the entry object. This is a convenience method that combines
     * {@link #getObject()} and {@link AcHandledObject#as(Class, EnumBitMask)}.
     *
     * @param clazz the expected type of the object
     * @return the correctly typed object (or <code>null</code>)
     */
    @Nullable
    public <T extends AcHandledObject<?>> T getObjectAs(@NotNull Class<T> clazz) {
        return getObjectAs(clazz, LookupFlags.NONE);
    }

    /**
     * Gets the entry object. This is a convenience method that combines
     * {@link #getObject()} and {@link AcHandledObject#as(Class, EnumBitMask)}.
     *
     * @param clazz the expected type of the object
     * @param flags the lookup flags
     * @return the correctly typed object (or <code>null</code>)
     */
    @Nullable
    public <T extends AcHandledObject<?>> T getObjectAs(@NotNull Class<T> clazz, @NotNull EnumBitMask<LookupFlags> flags) {
        AcHandledObject<?> obj = getObject();
        return obj != null ? obj.as(clazz, flags) : null;
    }

    @Nullable
    public AcHandle getHandle() {
        AcHandledObject<?> obj = getObject();
        return obj == null ? null : obj.getHandle();
    }

    public short getHandleGroupCode() {
        // Maps the reference kind back to the code that addEntry(String, AcHandledObject, short)
        // reads as hard or soft.
        return reference.isHard() ? HARD_REFERENCE_GROUP_CODE : SOFT_REFERENCE_GROUP_CODE;
    }

    public boolean isHardReference() {
      return reference.isHard();
    }

    @Override
    public String toString() {
      return "Entry{" +
          "name='" + name + '\'' +
          ", reference=" + reference +
          '}';
    }
  }

}
