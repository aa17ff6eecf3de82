/*
 * Holds an ordered list of DXF groups and exposes it as a List by forwarding every list call to an
 * internal backing list. While a DXF file is read, each setGroup overload appends one group of the
 * matching kind, but only while the reader is inside the xrecord's own class section; other groups
 * go to the superclass. The first short group with code 280 sets the duplicate record cloning type
 * instead of becoming a group. Handle groups that point to objects not yet available get a string
 * placeholder at their index, which a later callback overwrites with a real handle group; deep
 * copies use the same placeholder scheme. Writing emits the preamble, group 280, then every group
 * in list order.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

/**
 * A data record holding an arbitrary list of DXF groups.
 *
 */
public class AcXRecord extends AcObject<AcXRecord> implements List<DxfGroup> {
    /**
     * Dxf record name
     */
    public final static String DXF_RECORD_NAME = "XRECORD";
    /**
     * Class record name
     */
    public final static String AUTOCAD_CLASS_NAME = "AcDbXrecord";

    /**
     * Key of the drawing properties cookie record.
     */
    public final static String DWG_PROPS_COOKIE = "DWGPROPS COOKIE";

    /**
     * Key in the read state's temporary data that marks group 280 as already taken for the cloning
     * type, so any later 280 value is stored as an ordinary group.
     */
    private static final String KEY_DUP_REC_READ = "XRECORD.duplicateRecordCloning";


    /**
     * Duplicate record cloning handling<br>&nbsp;
     * DXF group 280
     */
    @NotNull
    private DuplicateRecordCloning duplicateRecordCloningType = DuplicateRecordCloning.NotApplicable;

    /**
     * The list of the Xrecord groups.
     */
    private final List<DxfGroup> groups;

    /**
     * Minimalistic constructor.
     */
    public AcXRecord(@NotNull Drawing parent) {
        // A linked list backs records built empty; the boolean argument only selects the private
        // constructor and carries no meaning.
        this(parent, new LinkedList<>(), true);
    }

    /**
     * Collection constructor
     *
     * @param parent the drawing
     * @param recordGroups the groups to add to this xrecord object
     */
    public AcXRecord(@NotNull Drawing parent, @NotNull Collection<? extends DxfGroup> recordGroups) {
        // The size of the collection is known here, so an array list is sized once and filled
        // through addAll, which forwards to that list.
        this(parent, new ArrayList<>(recordGroups.size()), true);
        addAll(recordGroups);
        duplicateRecordCloningType = DuplicateRecordCloning.NotApplicable;
    }

    /**
     * Iterable constructor
     *
     * @param parent the drawing
     * @param recordGroups the groups to add to this xrecord object
     */
    public AcXRecord(@NotNull Drawing parent, @NotNull Iterable<? extends DxfGroup> recordGroups) {
        // An Iterable gives no size in advance, so a linked list is used and the groups are
        // appended one at a time in iteration order.
        this(parent, new LinkedList<>(), true);
        for (final DxfGroup g : recordGroups) {
            add(g);
        }
        duplicateRecordCloningType = DuplicateRecordCloning.NotApplicable;
    }

    /**
     * Convenience varargs constructor
     *
     * @param parent the drawing
     * @param groups the groups to add to this xrecord object
     */
    @SuppressWarnings("varargs")
    public AcXRecord(@NotNull Drawing parent, DxfGroup... groups) {
        // The varargs array is turned into a list by Types.asList and handed on to one of the
        // public group constructors, so the groups keep their argument order.
        this(parent, Types.asList(groups));
    }

    /**
     * Internal constructor using a pre-created list
     *
     * @param parent     the drawing
     * @param groupList  a list to put the group objects into
     * @param dummy      a dummy parameter for signature
     *                   differentiation
     */
    private AcXRecord(@NotNull Drawing parent, @NotNull List<DxfGroup> groupList, boolean dummy) {
        super(parent);
        // The given list is stored as the backing list itself; every later list operation on this
        // record acts on that same instance.
        groups = groupList;
        duplicateRecordCloningType = DuplicateRecordCloning.NotApplicable;
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#deepCopyFrom(de.torrino.ac.db.AcHandledObject, de.torrino.ac.db.CloneContext)
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
        super.deepCopyFrom(other, context);
        final AcXRecord casted = (AcXRecord) other;
        duplicateRecordCloningType = casted.duplicateRecordCloningType;
        // Groups are appended in source order; handle groups get special treatment so the copy can
        // point at the cloned target instead of the original one.
        for (final DxfGroup group : casted.groups) {
            if (group.getType() == DxfGroup.HANDLE) {
                // The index is taken before the add, so it is the position the placeholder will
                // hold, e.g. 1 for a source of [string 1, handle 330, float 40].
                final int idx = groups.size();
                // A string group with the same code and the handle's text form keeps the slot
                // filled until the clone listener supplies the new handle.
                groups.add(new DxfStringGroup(group.getCode(), group.getContentAsString()));
                try {
                    final AcHandle rHandle = (AcHandle) group.getContent();
                    if (rHandle != null) {
                        // When the referenced object's clone gets its handle, the listener
                        // replaces the placeholder at the remembered index with a handle group;
                        // this depends on no group being inserted or removed before that position
                        // until then.
                        context.addCloneListener(rHandle, CloneContext.CloneCreation.SharedCreate,
                                // we put in the new handle once we get it
                                (handle, newHandle) -> {
                                    final DxfGroup g = groups.set(idx, new DxfHandleGroup(group.getCode(), newHandle));
                                });
                    }
                } catch (final ClassCastException e) {
                    // If the content is not an AcHandle, the error is logged and the string
                    // placeholder stays in the list for good.
                    Debug.error(e);
                }
            } else {
                // Non-handle groups are added as the same instances the source holds, so source
                // and copy share those group objects.
                groups.add(group);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#getSameObject(de.torrino.ac.Drawing)
     */
    @Override
    @Nullable
    public AcXRecord getSameObject(@NotNull Drawing otherDrawing) {
        // xrecords have no "true" equal
        return null;
    }


    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcHandledObject#create(de.torrino.ac.Drawing)
     */
    @NotNull
    @Override
    protected AcXRecord create(@NotNull Drawing parent) {
        return new AcXRecord(parent);
    }

    @NotNull
    public DuplicateRecordCloning getDuplicateRecordCloningType() {
        return duplicateRecordCloningType;
    }

    public void setDuplicateRecordCloningType(@NotNull DuplicateRecordCloning newCloningType) {
        duplicateRecordCloningType = newCloningType;
    }

    /**
     * Returns the record groups list.
     *
     * @return the record groups list
     */
    @NotNull
    public List<DxfGroup> getGroups() {
        // Returns the record itself, so changes made through the returned list go straight into
        // the backing group list.
        return this;
    }

    /**
     * Adds a the group to the list of data groups.
     * Convenience for {@link #add}.
     *
     * @param newGroup the new group to add
     * @see #add
     */
    public void addGroup(@NotNull DxfGroup newGroup) {
        // Appends to the backing list directly; the result is the same as calling add.
        groups.add(newGroup);
    }

    /*--- List delegates ----------------------------------------------------*/
    @Override
    public int size() {
        // Each List method below forwards unchanged to the backing list, so ordering, index checks
        // and null handling are those of the linked or array list chosen at construction.
        return groups.size();
    }

    @Override
    public boolean isEmpty() {
        return groups.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return groups.contains(o);
    }

    @NotNull
    @Override
    public Iterator<DxfGroup> iterator() {
        return groups.iterator();
    }

    @NotNull
    @Override
    public Object[] toArray() {
        return groups.toArray();
    }

    @NotNull
    @Override
    public <T> T[] toArray(@NotNull T[] a) {
        return groups.toArray(a);
    }

    @Override
    public boolean add(DxfGroup dxfGroup) {
        return groups.add(dxfGroup);
    }

    @Override
    public boolean remove(Object o) {
        return groups.remove(o);
    }

    @Override
    public boolean containsAll(@NotNull Collection<?> c) {
        return groups.containsAll(c);
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends DxfGroup> c) {
        return groups.addAll(c);
    }

    @Override
    public boolean addAll(int index, @NotNull Collection<? extends DxfGroup> c) {
        return groups.addAll(index, c);
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> c) {
        return groups.removeAll(c);
    }

    @Override
    public boolean retainAll(@NotNull Collection<?> c) {
        return groups.retainAll(c);
    }

    @Override
    public void clear() {
        groups.clear();
    }

    @Override
    public DxfGroup get(int index) {
        return groups.get(index);
    }

    @Override
    public DxfGroup set(int index, DxfGroup element) {
        return groups.set(index, element);
    }

    @Override
    public void add(int index, @NotNull DxfGroup element) {
        groups.add(index, element);
    }

    @Override
    public DxfGroup remove(int index) {
        return groups.remove(index);
    }

    @Override
    public int indexOf(@NotNull Object o) {
        return groups.indexOf(o);
    }

    @Override
    public int lastIndexOf(@NotNull Object o) {
        return groups.lastIndexOf(o);
    }

    @NotNull
    @Override
    public ListIterator<DxfGroup> listIterator() {
        return groups.listIterator();
    }

    @NotNull
    @Override
    public ListIterator<DxfGroup> listIterator(int index) {
        return groups.listIterator(index);
    }

    @NotNull
    @Override
    public List<DxfGroup> subList(int fromIndex, int toIndex) {
        // The sublist is a view of the backing list, so structural changes made through it alter
        // this record's groups.
        return groups.subList(fromIndex, toIndex);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#setGroup(short, java.lang.String, de.torrino.ac.io.dxf.DxfReadState)
     */
    @Override
    public boolean setGroup(short groupID, @NotNull String value, @NotNull DxfReadState state) {
        // Groups are only consumed here while the current class section is the xrecord class;
        // outside it, for example in the common object data, the superclass handles the value.
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            if (DxfGroup.type(groupID) == DxfGroup.HANDLE) {
                final Long lHandle = AcHandle.parseHandle(value);
                // A non-zero result is looked up in the read state; a handle that is already known
                // becomes a handle group at once.
                if (lHandle != 0L) {
                    AcHandle handle = state.getHandle(lHandle);
                    if (handle != null) {
                        groups.add(new DxfHandleGroup(groupID, handle));
                    } else {
                        // For a handle not yet read, an empty string group holds position idx, and
                        // the resolver swaps in a handle group at that index once the handle is
                        // resolved.
                        final int idx = groups.size();
                        groups.add(new DxfStringGroup(groupID, ""));
                        state.addHandleResolver(lHandle, resolvedHandle -> {
                            final DxfGroup g = groups.set(idx, new DxfHandleGroup(groupID, resolvedHandle));
                        });
                    }
                } else if ("0".equals(value.trim())) {
                    groups.add(new DxfHandleGroup(groupID));
                } else {
                    // A zero result whose text is not "0" keeps the raw text as a string group.
                    groups.add(new DxfStringGroup(groupID, value));
                }
            } else {
                groups.add(new DxfStringGroup(groupID, value));
            }
            return true;
        }
        return super.setGroup(groupID, value, state);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#setGroup(short, double, de.torrino.ac.io.dxf.DxfReadState)
     */
    @Override
    public boolean setGroup(short groupID, double value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            // Float values become float groups, appended in the order they are read.
            groups.add(new DxfFloatGroup(groupID, value));
            return true;
        }
        return super.setGroup(groupID, value, state);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#setGroup(short, short, de.torrino.ac.io.dxf.DxfReadState)
     */
    @Override
    public boolean setGroup(short groupID, short value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            // Only the first 280 in the read sets the cloning type; e.g. reading 280=1 and then
            // 280=5 sets the type from ordinal 1 and appends the 5 as an ordinary group.
            if ((groupID == 280) && (state.getTemporaryData(KEY_DUP_REC_READ) == null)) {
                state.setTemporaryData(KEY_DUP_REC_READ, Boolean.TRUE);
                // Values outside the enum's ordinal range fall back to NotApplicable.
                duplicateRecordCloningType = DuplicateRecordCloning.fromInternal(value, DuplicateRecordCloning.NotApplicable);
            } else {
                // All other short values, and any 280 after the first, are built through
                // DxfGroup.makeGroup and appended.
                groups.add(DxfGroup.makeGroup(groupID, value));
            }
            return true;
        }
        return super.setGroup(groupID, value, state);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#setGroup(short, int, de.torrino.ac.io.dxf.DxfReadState)
     */
    @Override
    public boolean setGroup(short groupID, int value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            // Int values are stored as 32-bit integer groups.
            groups.add(new DxfInt32Group(groupID, value));
            return true;
        }
        return super.setGroup(groupID, value, state);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#setGroup(short, long, de.torrino.ac.io.dxf.DxfReadState)
     */
    @Override
    public boolean setGroup(short groupID, long value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            // Long values are stored as 64-bit integer groups.
            groups.add(new DxfInt64Group(groupID, value));
            return true;
        }
        return super.setGroup(groupID, value, state);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#setGroup(short, byte[], de.torrino.ac.io.dxf.DxfReadState)
     */
    @Override
    public boolean setGroup(short groupID, @NotNull byte[] value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            // Byte arrays are stored as binary groups.
            groups.add(new DxfByteArrayGroup(groupID, value));
            return true;
        }
        return super.setGroup(groupID, value, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        // Group 280 is written before the data groups so that reading the file back takes it as
        // the cloning type and not as a data group.
        writer.writeInt16(280, duplicateRecordCloningType.ordinal());
        // Groups are written in list order, which keeps index positions the same across a write
        // and read cycle.
        for (final DxfGroup g : groups) {
            g.write(writer);
        }
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcHandledObject#needsClassRegister(de.torrino.ac.AcVersion)
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion autocadVersion) {
        // only registered for R13 up to (excluding) AutoCAD 2013
        return autocadVersion.isR13orNewer() && !autocadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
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
     * @see de.torrino.ac.db.AcObject#collectProperties(java.util.function.Consumer)
     */
    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        collector.accept(ObjectPropertyInfo.get("infXRECORDduplicateCloningType", getDuplicateRecordCloningType(), 280));
        // Each group gets a property with its zero-based position; post-increment gives the first
        // group index 0.
        int idx = 0;
        for (final DxfGroup g : groups) {
            AcHandledObject determinedContent = null;
            final Object content = g.getContent();
            // For handle content the referenced object is passed along as well; for any other
            // content that argument stays null.
            if (content instanceof AcHandle) {
                determinedContent = ((AcHandle)content).getObject();
            }
            collector.accept(ObjectPropertyInfo.get("infXRECORDgroup", new Object[] { idx++ }, g.getContent(), determinedContent, g.getCode()));
        }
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
        // Every privacy flag is reported, for DWG here and for DXF below, whatever the groups
        // actually hold.
        return PrivacyLeakFlags.ALL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.torrino.ac.db.AcHandledObject#getPrivacyLeakFlagsDxf()
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.ALL;
    }
}
