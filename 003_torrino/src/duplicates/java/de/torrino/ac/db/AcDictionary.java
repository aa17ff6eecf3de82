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
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * AcDbDictionary The Dictionary Objects A dictionary object allows users to create a named repository for objects.
 * Dictionary objects (DICTIONARY ) can contain links to other entities or xrecords (or even other dictionaries).
 * There is one and only one top-level dictionary, often referred to as the root dictionary.
 *
 * The entries of a dictionary can be referenced softly or hard.
 */
@SuppressWarnings("ClassReferencesSubclass")
public class AcDictionary extends AcObject<AcDictionary> {
  public static final String DXF_RECORD_NAME = "DICTIONARY";
  public static final String AUTOCAD_CLASS_NAME = "AcDbDictionary";
  private static final String KEY_PENDING_ENTRY_NAME = "pendingEntryName";

  /**
   * Handle of the root dictionary.
   */
  public static final long ROOT_DICTIONARY_HANDLE = 0xc;

  // standard names:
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
  public static final String KEY_ACAD_TABLESTYLE = "ACAD_TABLESTYLE";
  public static final String KEY_ACAD_VISUALSTYLE = "ACAD_VISUALSTYLE";
  public static final String KEY_ACAD_WIPEOUT_VARS = "ACAD_WIPEOUT_VARS";

  public static final String KEY_ACAD_PLOTSTYLENAME = "ACAD_PLOTSTYLENAME";

  public static final String KEY_ACAD_SCALELIST = "ACAD_SCALELIST";

  public static final String KEY_RECOMPOSE_DATA = "ACDB_RECOMPOSE_DATA";

  public static final String KEY_PLOTSTYLE_NORMAL = "Normal";

  public static final String KEY_DWGPROPS = "DWGPROPS";

  /**
   * Group code of a soft reference to an entry object.
   */
  public static final short SOFT_REFERENCE_GROUP_CODE = 350;
  /**
   * Group code of a hard reference to an entry object.
   */
  public static final short HARD_REFERENCE_GROUP_CODE = 360;

  private static final Entry[] EMPTY_ENTRY_ARRAY = new Entry[0];

  /**
   * Whether this dictionary is hard owner of its entries. <br>
   * Read/write from group code 280.
   */
  private boolean hardOwner;
  /**
   * The duplicate record type. Read/write from group code 281.
   */
  @NotNull
  private DuplicateRecordCloning duplicateRecordCloningType;
  /**
   * The entries of this dictionary.
   */
  private final Map<String, Entry> entryMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private boolean root;
  /**
   * Keeps the map key in step with an entry object's name: when a listened-to object is renamed,
   * its entry moves from the old key to the new one. Nothing happens if no entry is stored under
   * the old name.
   */
  private final PropertyChangeListener nameChangeListener = evt -> {
    final String oldName = (String) evt.getOldValue();
    final Entry entry = entryMap.remove(oldName);
    if (entry != null) {
      final String newName = (String) evt.getNewValue();
      entryMap.put(newName, new Entry(newName, entry.getObject(), entry.isHardReference()));
    }
  };

  /**
   * Constructor for a "random" object which will know nothing about its active state, ...
   */
  public AcDictionary(@NotNull Drawing drawing) {
    this(drawing, false);
  }

  /**
   * Constructor for a "random" object which will know nothing about its active state, ...
   */
  public AcDictionary(@NotNull Drawing drawing, boolean hardOwner) {
    super(drawing);
    this.hardOwner = hardOwner;
    this.duplicateRecordCloningType = DuplicateRecordCloning.KeepExisting;
  }

  void setRoot() {
    this.root = true;
  }

  public boolean hasEntry(@NotNull String name) {
    return entryMap.containsKey(name);
  }

  PropertyChangeListener getNameChangeListener() {
    return nameChangeListener;
  }

  @NotNull
  Map<String, Entry> getEntryMap() {
    return entryMap;
  }

  /**
   * Retrieves if this is the root dictionary.
   *
   * @return {@code true} if this is the root dictionary
   */
  public boolean isRoot() {
    return root;
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);

    final AcDictionary src = (AcDictionary) source;

    this.root = src.root;
    this.hardOwner = src.hardOwner;
    this.duplicateRecordCloningType = src.duplicateRecordCloningType;

    // clone all referenced objects
    for (Entry entry : src.entryMap.values()) {
      final AcHandle handle = entry.getHandle();
      if (handle != null) {
        // Entries are re-added only once their targets have been cloned. Hard-owned entries get
        // their own copy, while soft-owned ones share an existing clone. The choice follows the
        // dictionary-wide flag, not each entry's own reference kind.
        context.addCloneListener(handle,
                                 hardOwner ? CloneContext.CloneCreation.SeparateCreate : CloneContext.CloneCreation.SharedCreate,
                                 (old, clone) -> addEntry(entry.getName(), clone.getObject(), entry.getHandleGroupCode()));
      }
    }
  }

  @Override
  @Nullable
  @SuppressWarnings("ReturnOfNull")
  public AcDictionary getSameObject(@NotNull Drawing drawing) {
    // Only the root dictionary has a counterpart in another drawing, namely that drawing's main
    // dictionary. Every other dictionary returns null, which marks it as never the same object.
    if (isRoot()) {
      return drawing.getMainDictionary();
    }
    else {
      return null;
    }
  }

  @NotNull
  @Override
  protected AcDictionary create(@NotNull Drawing drawing) {
    return new AcDictionary(drawing);
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return false;
  }

  @NotNull
  @Override
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @NotNull
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  /**
   * Sets the value of the specified group.
   *
   * @param groupCode the group code, must be one of the supported ones
   * @param value the value as a string
   * @param state the load state information
   * @return {@code true} if the group code could be read
   */
  @Override
  @SuppressWarnings({"fallthrough", "UseOfObsoleteAnnotation"})
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 3:
        state.setTemporaryData(KEY_PENDING_ENTRY_NAME, value);
        return true;

      case SOFT_REFERENCE_GROUP_CODE:
      case HARD_REFERENCE_GROUP_CODE: {
        // we assume there was the 3 before this 350
        final String pendingEntryName = (String) state.getTemporaryData(KEY_PENDING_ENTRY_NAME);
        if (pendingEntryName != null) {
          final Long handleAsLong = AcHandle.parseHandle(value);
          // A zero handle adds no entry, but the pending name is still consumed below, so it
          // cannot attach to a later handle.
          if (handleAsLong != 0) {
            final AcHandle handle = state.getHandle(handleAsLong);
            if (handle != null) {
              addEntry(pendingEntryName, handle.getObject(), groupCode);
            }
            else {
              // The target object may not have been read yet, so the entry is added once the
              // handle resolves. The hard or soft choice comes from the group code that was read.
              state.addHandleResolver(handleAsLong, h -> addEntry(pendingEntryName, h.getObject(), groupCode));
            }
          }
          state.removeTemporaryData(KEY_PENDING_ENTRY_NAME);
          return true;
        }
        // A handle with no preceding name is not taken here, and the caller sees the group as
        // unread.
        return false;
      }

      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 280:
        // Any non-zero value counts as hard ownership.
        hardOwner = value != 0;
        return true;
      case 281:
        // Unknown values fall back to KeepExisting, the same default the constructor uses.
        duplicateRecordCloningType = DuplicateRecordCloning.fromInternal(value, DuplicateRecordCloning.KeepExisting);
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter out) throws AcException {
    writePreamble(out);
    out.write(280, hardOwner, false);  // Is hard Owner Flag
    // The flag is written as the enum ordinal, so reordering DuplicateRecordCloning constants
    // changes the file output.
    out.writeInt16(281, duplicateRecordCloningType.ordinal(), 0);  // Duplicate Record Cloning Flag
    // Entries whose object is missing write nothing at all, not even their name; see Entry.write.
    for (Entry entry : entryMap.values()) {
      entry.write(out);
    }
    // Extended entity data and unknown embedded objects are written after all the entries.
    writeEEDAndUnknownEmbeddedObjects(out);
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> visitor) {
    super.collectProperties(visitor);
    // hardOwner & duplicate record
    visitor.accept(ObjectPropertyInfo.get("infDICTIONARYhardOwner", hardOwner, 280));
    visitor.accept(ObjectPropertyInfo.get("infDICTIONARYduplicateRecordType", duplicateRecordCloningType.getLocalizedDescription(), 281));
    for (Entry entry : entryMap.values()) {
      visitor.accept(ObjectPropertyInfo.get("infDICTIONARYentry", new Object[] {entry.getName()}, entry.getHandle(), 3, entry.getHandleGroupCode()));
    }
  }

  /**
   * Retrieve if this dictionary is soft owner or hard owner.
   * @return {@code true} if the dictionary is hard owner of its entries
   */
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

  public void setDuplicateRecordCloningType(@NotNull DuplicateRecordCloning duplicateRecordCloningType) {
    this.duplicateRecordCloningType = duplicateRecordCloningType;
  }

  @NotNull
  public Entry[] getEntries() {
    return entryMap.values().toArray(EMPTY_ENTRY_ARRAY);
  }

  /**
   * Returns the size of the entry table.
   */
  public int size() {
    return entryMap.size();
  }

  /**
   * Returns {@code true} if the entry table is empty.
   */
  public boolean isEmpty() {
    return this.entryMap.isEmpty();
  }

  void addEntry(@NotNull String name, @NotNull AcHandledObject<?> object, short handleGroupCode) {
    addEntry(name, object, handleGroupCode == HARD_REFERENCE_GROUP_CODE);
  }

  void addEntry(@NotNull String name, @NotNull AcHandledObject<?> object, boolean hard) {
    // Re-adding the same object under the same name is a no-op. A different object under an
    // existing name replaces the old entry with only a warning, and the replaced object keeps any
    // owner link or reactor it was given earlier.
    if (entryMap.containsKey(name)) {
      final Entry oldEntry = entryMap.get(name);
      if (oldEntry.getObject() == object) {
        // same entry -> nothing to do
        return;
      }
      else {
        Debug.warn("Duplicate entry name '%0' in %1", name, this);
      }
    }
    final Entry entry = new Entry(name, object, hard);
    entryMap.put(name, entry);
    // Hard entries make this dictionary the object's owner and a referrer of it. Soft entries only
    // register this dictionary as a persistent reactor.
    if (hard) {
      object.setSoftHandleToOwnerObject(getHandle());
      object.addReferrer(this);
    }
    else {
      object.addPersistentReactor(this);
    }

    object.addedToDict(this, name);

    // An object added to an already active dictionary is activated right away, so it matches
    // entries that were activated in onActivation.
    if (isActive() && object instanceof AcObject) {
      object.activate();
    }
  }

  /**
   * The reference kind follows this dictionary's hard-owner flag at the moment of adding.
   */
  public void addEntry(@NotNull String name, @NotNull AcHandledObject<?> object) {
    addEntry(name, object, hardOwner);
  }

  /**
   * Removes an element from the entry table.
   *
   * @param name the entry name
   */
  @SuppressWarnings("ReturnOfNull")
  @Nullable
  public AcHandle removeEntry(@NotNull String name) {
    final Entry entry = entryMap.remove(name);
    if (entry == null) {
      return null;
    }
    final AcHandle handle = entry.getHandle();
    final AcHandledObject<?> obj = entry.getObject();
    // Owner and referrer links are undone only for hard entries. A soft entry's reactor
    // registration is left in place.
    if (entry.isHardReference() && obj != null) {
      obj.setSoftHandleToOwnerObject(null);
      obj.removeReferrer(this);
    }

    if (isActive() && obj != null) {
      obj.deactivate();
    }

    // Returns null only if the name was not present. A present entry whose object is gone also
    // yields null, because its handle is derived from the object.
    return handle;
  }

  /**
   * Returns an object's name.
   *
   * @param object an object (AcHandledObject)
   * @return null if the object is not found in this dictionary
   */
  @SuppressWarnings("ReturnOfNull")
  @Nullable
  public String getNameOf(@NotNull AcHandledObject<?> object) {
    final Entry entry = getEntryOf(object);
    return entry != null ? entry.getName() : null;
  }

  /**
   * Returns an object's entry.
   *
   * @param object an object (AcHandledObject)
   * @return null if the object is not found in this dictionary
   */
  @SuppressWarnings("ReturnOfNull")
  @Nullable
  public Entry getEntryOf(@NotNull AcHandledObject<?> object) {
    // This is a linear scan that compares by identity, not by equals.
    for (Map.Entry<String, Entry> e : entryMap.entrySet()) {
      if (e.getValue().getObject() == object) {
        return e.getValue();
      }
    }
    return null;
  }

  /**
   * Returns {@code true} as this object is a {@link AcDictionary}.
   */
  @Override
  public boolean isDictionary() {
    return true;
  }

  /**
   * Retrieves the handle with the given name.
   *
   * @return null if there is no handle with the given name contained in this entry map
   */
  @SuppressWarnings("ReturnOfNull")
  @Nullable
  public AcHandle getHandle(@NotNull String name) {
    final Entry entry = entryMap.get(name);
    if (entry != null) {
      return entry.getHandle();
    }
    else {
      return null;
    }
  }

  /**
   * Retrieves the object with the given name, null if handle does not reference
   * an {@link AcHandledObject}
   */
  @SuppressWarnings("ReturnOfNull")
  @Nullable
  public AcHandledObject<?> getObject(@NotNull String name) {
    final Entry entry = entryMap.get(name);
    if (entry != null) {
      return entry.getObject();
    }
    else {
      return null;
    }
  }

  /**
   * Retrieves the object with the given name as given type.
   * If the object is {@code null} or not of or derived from the given type, return {@code null}.
   *
   * @param name the name of the object to be retrieved
   * @param type the type to which the object must belong (as {@code class} or one of its subclasses
   * @param <T> the desired result type
   * @return the object matching the given type, or {@code null} if doesn't match
   */
  @SuppressWarnings("ReturnOfNull")
  @Nullable
  public <T extends AcHandledObject<?>> T getObjectAs(@NotNull String name, @NotNull Class<T> type) {
    final AcHandledObject<?> result = getObject(name);
    return result != null ? result.as(type) : null;
  }

  @NotNull
  public AcDictionary getEmptyClone(@NotNull Drawing drawing) {
    final AcDictionary result = new AcDictionary(drawing, hardOwner);
    // Only the flags and the root marker are copied. The new dictionary starts with no entries.
    result.emptyCopyFrom(this);
    return result;
  }

  protected void emptyCopyFrom(@NotNull AcDictionary source) {
    this.hardOwner = source.hardOwner;
    this.duplicateRecordCloningType = source.duplicateRecordCloningType;
    this.root = source.root;
  }

  /**
   * Removes all entries.
   */
  void clear() {
    entryMap.clear();
  }

  /**
   * Attempts to activate all entries.
   */
  @Override
  protected void onActivation() {
    super.onActivation();

    final boolean liveDrawing = getDrawing().isLive();
    // It iterates over a copy, because activating an entry may change this map, for example
    // through the rename listener.
    for (Entry entry : new ArrayList<>(entryMap.values())) {
      final AcObject<?> acObject = entry.getObjectAs(AcObject.class);
      if (acObject != null) {
        acObject.activate();
      }
      if (liveDrawing) {
        final AcHandledObject<?> handledObject = entry.getObject();
        if (handledObject != null) {
          handledObject.getPropertyChangeSupport().addPropertyChangeListener(getPropertyChangePropagator());
        }
      }
    }
  }

  /**
   * Attempts to deactivate all entries.
   */
  @Override
  protected void onDeactivation() {
    // entries which are still part of the drawing's objects stay active
    final AcObjects objects = getDrawing().getObjects();
    // Objects still in the drawing's object list stay active even when this dictionary goes
    // inactive.
    assert objects != null;
    final Set<AcHandle> handles = Types.map(new HashSet<>(objects.getObjects().size()),
                                            objects.getObjects(),
                                            AcHandledObject.HANDLE_EXTRACTOR);

    final boolean liveDrawing = isLiveDrawing();
    // It iterates over a copy so that deactivation side effects cannot disturb the loop.
    for (Entry entry : new ArrayList<>(entryMap.values())) {
      final AcObject<?> acObject = entry.getObjectAs(AcObject.class);
      if (acObject != null && !handles.contains(acObject.getHandle())) {
        acObject.deactivate();
      }
      if (liveDrawing) {
        final AcHandledObject<?> handledObject = entry.getObject();
        if (handledObject != null) {
          handledObject.getPropertyChangeSupport().removePropertyChangeListener(getPropertyChangePropagator());
        }
      }
    }

    // The superclass is deactivated last, after all entries are handled, which is the reverse of
    // the order used in onActivation.
    super.onDeactivation();
  }

  /**
   * Returns a set view of the keys contained in this entry map.
   * The returned set is backed by the map, so changes to the map are reflected in the set,
   * and vice-versa.
   * If the map is modified while an iteration over the set is in progress (except through the iterator's own {@code remove}
   * operation), the results of the iteration are undefined.
   * The set supports element removal, which removes the corresponding mapping from the map,
   * via the {@code Iterator.remove} {@code Set.remove} {@code removeAll}, {@code retainAll}, and {@code clear} operations.
   * It does not support the {@code add} or {@code addAll} operations.
   *
   * @return a set view of the keys contained in this map
   */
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
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
  }

  /**
   * Helper class for dictionary entries.
   */
  @SuppressWarnings("ClassReferencesSubclass")
  public static class Entry implements DxfWriteInterface {
    private final String name;
    private final AcReference<AcHandledObject<?>> reference;

    Entry(@NotNull String name, @NotNull AcHandledObject<?> object, boolean hard) {
      this.name = name;
      reference = hard ? new AcHardReference<>(object) : new AcSoftReference<>(object);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) { /* nothing to do */ }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
      final AcHandle handle = getHandle();
      // nothing to write if handle is "missing"
      if (handle != null) {
        out.write(3, name);
        out.write(getHandleGroupCode(), handle);
      }
    }

    @NotNull
    public String getName() {
      return name;
    }

    @Nullable
    public AcHandledObject<?> getObject() {
      return reference.get();
    }

    @SuppressWarnings("ReturnOfNull")
    @Nullable
    public <T extends AcHandledObject<?>> T getObjectAs(@NotNull Class<T> type) {
      final AcHandledObject<?> object = getObject();
      return object != null ? object.as(type) : null;
    }

    @SuppressWarnings("ReturnOfNull")
    @Nullable
    public AcHandle getHandle() {
      //noinspection ConstantConditions
      return getObject() == null ? null : getObject().getHandle();
    }

    public short getHandleGroupCode() {
      // 360 marks a hard reference and 350 a soft one, the same codes used on read.
      return reference.isHard() ? HARD_REFERENCE_GROUP_CODE : SOFT_REFERENCE_GROUP_CODE;
    }

    public boolean isHardReference() {
      return reference.isHard();
    }
  }

  @SuppressWarnings("ClassReferencedViaInstanceOf")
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

    @SuppressWarnings("ReturnOfNull")
    @Nullable
    @Override
    public T get() {
      return object;
    }
  }

  @SuppressWarnings("ClassReferencedViaInstanceOf")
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

    @SuppressWarnings("ReturnOfNull")
    @Nullable
    @Override
    public T get() {
      return object;
    }
  }

  public interface AcReference<T> {
    boolean isHard();

    @SuppressWarnings("ReturnOfNull")
    @Nullable
    T get();
  }
}
