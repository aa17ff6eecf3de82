/*
 * Holds an XRECORD as an ordered list of typed DXF groups plus one separate
 * duplicate-record-cloning setting, and is itself a List whose overridden methods forward to the
 * backing list. During DXF reading, each setGroup overload appends a group only while the current
 * AutoCAD class is AcDbXrecord and otherwise hands the group to the superclass. Handles not yet
 * resolved get a placeholder that a resolver later swaps in by position. Writing emits the
 * preamble, then the cloning setting as group 280, then the groups in list order. Deep copy,
 * property collection and visitor dispatch all work on the same list.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

/**
 * The XRECORD object is provided to allow saving of user-added information to the AutoCAD drawing database.
 */
public class AcXRecord extends AcObject<AcXRecord> implements List<DxfGroup> {
    public static final String DXF_RECORD_NAME = "XRECORD";
    public static final String AUTOCAD_CLASS_NAME = "AcDbXrecord";
    public static final String DWG_PROPS_COOKIE = "DWGPROPS COOKIE";

    /**
     * Key in the read state's temporary data, set once the first short group 280 has been taken as
     * the cloning setting; while it is present, further 280 groups become ordinary list entries.
     */
    private static final String KEY_DUP_REC_READ = "XRECORD.duplicateRecordCloning";

    /**
     * Backing store for all List methods and for getGroups, which returns this record, so edits
     * through either reach the same list. Its kind depends on the constructor: a presized
     * ArrayList for a Collection, a LinkedList otherwise.
     */
    @NotNull
    private final List<DxfGroup> groups;

    /**
     * Kept outside the group list; it is written as group 280 before any group and filled from the
     * first short 280 read.
     */
    @NotNull
    private DuplicateRecordCloning duplicateRecordCloningType = DuplicateRecordCloning.NotApplicable;

    /**
     * Every public constructor ends up here; the list passed in becomes the backing store as
     * given.
     */
    private AcXRecord(@NotNull final Drawing drawing, @NotNull final List<DxfGroup> groups, final boolean dummy) {
        super(drawing);
        this.groups = groups;
        this.duplicateRecordCloningType = DuplicateRecordCloning.NotApplicable;
    }

    public AcXRecord(@NotNull final Drawing drawing) {
        this(drawing, new LinkedList<DxfGroup>(), true);
    }

    /**
     * Presizes the list to the source size; groups are added in the source's iteration order.
     */
    public AcXRecord(@NotNull final Drawing drawing,
                     @NotNull final Collection<? extends DxfGroup> groups) {
        this(drawing, new ArrayList<DxfGroup>(groups.size()), true);
        addAll(groups);
        this.duplicateRecordCloningType = DuplicateRecordCloning.NotApplicable;
    }

    public AcXRecord(@NotNull final Drawing drawing,
                     @NotNull final Iterable<? extends DxfGroup> groups) {
        this(drawing, new LinkedList<DxfGroup>(), true);
        for (DxfGroup group : groups) {
            add(group);
        }
        this.duplicateRecordCloningType = DuplicateRecordCloning.NotApplicable;
    }

    public AcXRecord(@NotNull final Drawing drawing, final DxfGroup... groups) {
        this(drawing, Types.asList(groups));
    }

    /**
     * Clearing first matters because this record may already hold groups; without it the cloned
     * groups would be appended after them. The source groups are rebuilt through deepCloneGroups
     * with the same clone context.
     */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source,
                                @NotNull final CloneContext context) {
        super.deepCopyFrom(source, context);

        final AcXRecord srcXR = (AcXRecord) source;
        duplicateRecordCloningType = srcXR.duplicateRecordCloningType;
        groups.clear();
        deepCloneGroups(groups, srcXR.groups, context);
    }

    /**
     * Always returns null: no existing counterpart in the target drawing is looked up for an
     * XRECORD.
     */
    @Override
    @Nullable
    public AcXRecord getSameObject(@NotNull final Drawing target) {
        return null;
    }

    @Override
    @NotNull
    protected AcXRecord create(@NotNull final Drawing drawing) {
        return new AcXRecord(drawing);
    }

    @NotNull
    public DuplicateRecordCloning getDuplicateRecordCloningType() {
        return duplicateRecordCloningType;
    }

    public void setDuplicateRecordCloningType(@NotNull DuplicateRecordCloning duplicateRecordCloningType) {
        this.duplicateRecordCloningType = duplicateRecordCloningType;
    }

    /**
     * Returns the record itself, not the backing list, so callers get the same delegating view.
     */
    @NotNull
    public List<DxfGroup> getGroups() {
        return this;
    }

    /**
     * Appends to the end exactly like add(DxfGroup), just without the boolean result.
     */
    public void addGroup(@NotNull DxfGroup group) {
        groups.add(group);
    }

    /**
     * Each List method below forwards unchanged to groups, so index rules, exceptions and iterator
     * behavior are those of the backing list.
     */
    @Override
    public int size() {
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
        return groups.subList(fromIndex, toIndex);
    }

    /**
     * Each call appends at most one group, so list order mirrors the order in which groups arrive
     * from the file.
     */
    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            // Handle-typed codes become handle groups that refer to the drawing's handles; every
            // other code keeps its raw text as a string group.
            if (DxfGroup.type(code) == DxfGroup.HANDLE) {
                // Just collect content.
                // But one more caveat: the original handle (if any) might not be resolved by now.
                final Long key = AcHandle.parseHandle(value);
                // A nonzero key is looked up among the handles the read state already knows.
                if (key != 0L) {
                    final AcHandle h = state.getHandle(key);
                    if (h != null) {
                        // handle already known
                        groups.add(new DxfHandleGroup(code, h));
                    } else {
                        // Handle not resolved yet: add a placeholder and replace it when the handle is resolved
                        final int oldIdx = groups.size();
                        groups.add(new DxfStringGroup(code, ""));
                        state.addHandleResolver(key, (h2) -> {
                            final DxfGroup oldGrp = groups.set(oldIdx, new DxfHandleGroup(code, h2));
                        });
                    }
                } else {
                    // Special case: is this a NULL handle or simply a zero string?
                    if ("0".equals(value.trim())) {
                        groups.add(new DxfHandleGroup(code));
                    } else {
                        groups.add(new DxfStringGroup(code, value));
                    }
                }
            } else {
                groups.add(new DxfStringGroup(code, value));
            }
            return true;
        } else {
            return super.setGroup(code, value, state);
        }
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        // Same class check as the string overload; floating values are stored as float groups in
        // arrival order.
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            groups.add(new DxfFloatGroup(code, value));
            return true;
        } else {
            return super.setGroup(code, value, state);
        }
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            // The first short 280 in this read state is the cloning setting, not a list entry. For
            // example, a first 280 of 1 goes through DuplicateRecordCloning.fromInternal with
            // NotApplicable as fallback, while a second 280 is appended via makeGroup.
            if (code == 280 && state.getTemporaryData(KEY_DUP_REC_READ) == null) {
                state.setTemporaryData(KEY_DUP_REC_READ, Boolean.TRUE);
                // This is an exception. Group 280 is a property, NOT part of the list.
                duplicateRecordCloningType = DuplicateRecordCloning.fromInternal(value, DuplicateRecordCloning.NotApplicable);
            } else {
                groups.add(DxfGroup.makeGroup(code, value));
            }
            return true;
        } else {
            return super.setGroup(code, value, state);
        }
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            groups.add(new DxfInt32Group(code, value));
            return true;
        } else {
            return super.setGroup(code, value, state);
        }
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            groups.add(new DxfInt64Group(code, value));
            return true;
        } else {
            return super.setGroup(code, value, state);
        }
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            groups.add(new DxfByteArrayGroup(code, value));
            return true;
        } else {
            return super.setGroup(code, value, state);
        }
    }

    /**
     * The setting goes out as its ordinal under 280 right after the preamble and ahead of all
     * groups, which is the position where the reader takes the first 280 as the setting.
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        writer.writeInt16(280, duplicateRecordCloningType.ordinal());
        for (final DxfGroup group : groups) {
            group.write(writer);
        }
    }

    /**
     * True only from R13 up to, but not including, AutoCAD 2013. An R13 file therefore needs the
     * class entry, while a 2013 file or any pre-R13 file does not.
     */
    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        return version.isR13orNewer() && !version.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @NotNull
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * After the inherited properties, reports the cloning setting under 280. It then reports one
     * entry per group with a running index from 0, the group content, the referenced object when
     * the content is a handle (null otherwise) and the group code.
     */
    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        consumer.accept(ObjectPropertyInfo.get(
                "infXRECORDduplicateCloningType", getDuplicateRecordCloningType(), 280));
        int grpIdx = 0;
        for (DxfGroup group : groups) {
            Object content = group.getContent();
            AcHandledObject ref = null;
            // There might be a handle content
            if (content instanceof AcHandle) {
                ref = ((AcHandle) content).getObject();
            }
            consumer.accept(ObjectPropertyInfo.get(
                    "infXRECORDgroup", new Object[]{Integer.valueOf(grpIdx++)}, group.getContent(), ref, group.getCode()));
        }
    }

    @Override
    public void accept(@NotNull final AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }


    /**
     * Both privacy methods return the full PrivacyLeakFlags.ALL set, regardless of what the groups
     * actually contain.
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.ALL;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.ALL;
    }
}
