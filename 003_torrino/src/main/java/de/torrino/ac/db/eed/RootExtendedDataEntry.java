package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.db.PropertyInfoProvider;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfGroupConstants;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/***************************************************
 * Extended Entity Data given with an AC file.<br>
 * The Format is always (?):<br>
 * <ol start="1000">
 * <li>String: AC Application Name
 * <li>...: one other group. Most often a container...
 * <li>back to start for next AC Application Name
 * </ol>
 * <p>
 * So there always just be one layer of entries.
 *
 */
public class RootExtendedDataEntry implements ExtendedDataEntryList, PropertyInfoProvider {
  /** the Entity-Data ID */
  public static final short APPID_CODE = DxfGroupConstants.GROUP_EED_APPID;
  /** The application ID */
  @NotNull private final String appid;
  /** The list of entries */
  @NotNull private ExtendedDataEntryList entries;

  /***************************************************
   * Createa a new empty RootExtendedDataEntry object for the given application.
   *
   * @param appid the application Id
   **************************************************/
  public RootExtendedDataEntry(@NotNull final String appid) {
    this.appid = appid;
    // Starts with an empty growable list; the boolean passed to the list is the same one used for
    // sub-entries passed as an array.
    this.entries = new ExtendedEntityDataEntryList(true);
  }

  /***************************************************
   * Creates a new empty RootExtendedDataEntry object for the given application.
   *
   * @param id the application Id
   **************************************************/
  public RootExtendedDataEntry(@NotNull AcAppId id) {
    this(id.getName());
  }

  /***************************************************
   * Creates a new RootExtendedDataEntry object for the given application.
   *
   * @param appid the application Id
   * @param subEntries the sub-entries
   **************************************************/
  public RootExtendedDataEntry(@NotNull String appid, ExtendedDataEntry... subEntries) {
    this.appid = appid;
    // The varargs array is handed on as is, so an empty call gives an empty root, not a null list.
    this.entries = new ExtendedEntityDataEntryArray(subEntries, true);
  }

  /***************************************************
   * Creates a new RootExtendedDataEntry object for the given application.
   *
   * @param id the application Id
   * @param subEntries the sub-entries
   **************************************************/
  public RootExtendedDataEntry(@NotNull AcAppId id, ExtendedDataEntry... subEntries) {
    this(id.getName(), subEntries);
  }

  /**
   * Clone constructor.
   *
   * @param entry The {@code RootExtendedDataEntry} to be cloned.
   */
  RootExtendedDataEntry(@NotNull final RootExtendedDataEntry entry) {
    this.appid = entry.getApplicationID();
    // Only the entry list is cloned; the app ID string is immutable and can be shared.
    this.entries = (ExtendedDataEntryList) entry.entries.getClone();
  }

  /**
   * Deep clone constructor.
   *
   * @param entry The {@code RootExtendedDataEntry} to be cloned.
   * @param context The {@code CloneContext} that holds data about the currently running deep clone.
   */
  RootExtendedDataEntry(@NotNull final RootExtendedDataEntry entry, @NotNull final CloneContext context) {
    this.appid = entry.getApplicationID();
    // A deep clone passes the context down so handle sub-entries can be re-pointed to the cloned
    // objects.
    this.entries = (ExtendedDataEntryList) entry.entries.getDeepClone(context);
  }

  /***************************************************
   * Retrieve the application ID.
   *
   * @return the app-ID
   **************************************************/
  @NotNull
  public String getApplicationID() {
    return this.appid;
  }

  @Override
  @NotNull
  public ExtendedDataEntry[] getSubEntries() {
    return this.entries.getSubEntries();
  }

  /**
   * Returns an array of all groups without the EED APPID.
   *
   * @return A {@code DxfGroup[]} that contains all EED groups.
   * @deprecated use {@link #getGroups(boolean)} or
   * {@link #collectGroups(Collection, boolean)} instead
   */
  @Deprecated
  @Override
  public DxfGroup[] getGroups() {
    return getGroups(false);
  }

  @Override
  @NotNull
  public DxfGroup[] getGroups(final boolean withAppId) {
    final List<DxfGroup> list = new LinkedList<>();
    collectGroups(list, withAppId);
    // A LinkedList collects the groups first because their number is only known after recursion;
    // the empty array constant just supplies the type.
    return list.toArray(EMPTY_DXF_GROUP_ARRAY);
  }

  /**
   * Collects all groups, including the EED APPID group if requested.
   *
   * @param collection The {@code Collection} to be filled with {@code DxfGroup} objects.
   * @param withAppId {@code true} if you need the EED App-ID group to be added, otherwise {@code false}.
   */
  @Override
  public void collectGroups(@NotNull final Collection<DxfGroup> collection, final boolean withAppId) {
    // add the group itself
    if (withAppId) {
      // The APPID group must come first so a reader can see which application the following groups
      // belong to.
      collection.add(new DxfStringGroup(APPID_CODE, this.appid));
    }
    // add the sub groups
    this.entries.collectGroups(collection, withAppId);
  }

  @Override
  public ExtendedDataEntry compress() {
    // Compression may return a different list object, so the field is reassigned instead of being
    // kept.
    this.entries = (ExtendedDataEntryList) this.entries.compress();
    return this;
  }

  @Override
  public void prepareWrite(@NotNull final WritePreparator preparator) {
    this.entries.prepareWrite(preparator);
  }

  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    // The application name is always written before the sub-entries, whatever getGroups would
    // include.
    writer.write(APPID_CODE, this.appid);
    this.entries.write(writer);
  }

  @Override
  public void addSubEntry(@NotNull final ExtendedDataEntry entry) {
    this.entries.addSubEntry(entry);
  }

  @Override
  public void clear() {
    this.entries.clear();
  }

  @Override
  public double doubleValue(final int code)
  throws AcException {
    // A root entry holds a whole group sequence, so no single typed value can be read from it.
    throw new AcException("err!eedNotSimple");
  }

  @Override
  public String stringValue(final int code)
  throws AcException {
    throw new AcException("err!eedNotSimple");
  }

  @Override
  @Deprecated
  public short intValue(final int code)
  throws AcException {
    throw new AcException("err!eedNotSimple");
  }

  @Override
  public short int16Value(final int code)
  throws AcException {
    throw new AcException("err!eedNotSimple");
  }

  @Override
  @Deprecated
  public int longValue(final int code)
  throws AcException {
    throw new AcException("err!eedNotSimple");
  }

  @Override
  public int int32Value(final int code)
  throws AcException {
    throw new AcException("err!eedNotSimple");
  }

  @Override
  public byte[] byteArrayValue(final int code)
  throws AcException {
    throw new AcException("err!eedNotSimple");
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
    // create a string to display the object properties
    final StringBuilder sb = new StringBuilder();
    // The APPID group is included so the property text shows which application owns the data.
    for (final DxfGroup group : getGroups(true)) {
      // Each group gives two lines, code then content, e.g. "1001\nMYAPP\n".
      sb.append(group.getCode()).append('\n');
      sb.append(group.getContentAsString()).append('\n');
    }

    consumer.accept(ObjectPropertyInfo.get("infEEDContent", sb.toString()));
  }

  @Override
  @NotNull
  public RootExtendedDataEntry getClone() {
    return new RootExtendedDataEntry(this);
  }

  @Override
  @NotNull
  public ExtendedDataEntry getDeepClone(@NotNull final CloneContext context) {
    return new RootExtendedDataEntry(this, context);
  }

  @NotNull
  @Override
  public Iterator<ExtendedDataEntry> iterator() {
    // Iterates over the sub-entry array, so the APPID group is not part of the iteration.
    return Types.asList(getSubEntries()).iterator();
  }
}
