package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * An object type which is not fully implemented. Its groups are kept as read, so it can be written
 * back.
 */
public abstract class AcSkippedObject<T extends AcSkippedObject<T>> extends AcObject<T>
{
    /**
     * Contains the original data in order to be able to
     * pretty exactly write the object back.
     */
    private List<DxfGroup> groups;


    protected AcSkippedObject(final @NotNull Drawing drawing) {
        super(drawing);
    }


    /**
     * Phase 2 clone.
     * @param source the source object to be cloned
     * @param cloneContext the current clone context
     */
    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> source, final @NotNull CloneContext cloneContext) {
        // Base state is copied before the groups.
        super.deepCopyFrom(source, cloneContext);
        // The cast assumes phase 2 cloning pairs this object only with a source of the same class;
        // any other type throws ClassCastException.
        final AcSkippedObject<?> skipped = (AcSkippedObject<?>)source;
        // A source that never read any group leaves the clone's list null too, so write() stays
        // silent for both.
        if (skipped.groups != null)
            this.groups = deepCloneGroups(skipped.groups, cloneContext);
    }


    /**
     * this.groups is still null here when nothing was recorded.
     */
    @Override
    protected void collectReferences(final @NotNull HandleCollector cocky) {
        super.collectReferences(cocky);
        // Group contents that hold handles are reported here so that references kept only in raw
        // groups survive handle collection.
        cocky.addGroups(this.groups, getDrawing());
    }


    /**
     * The list is created lazily, so a null list means no group was ever recorded, which write()
     * and getGroups() rely on.
     */
    protected void addGroup(final @NotNull DxfGroup group) {
        if (this.groups == null) {
            this.groups = new LinkedList<DxfGroup>();
        }
        this.groups.add(group);
    }


    /**
     * Gets all groups which were read for this object. If there was no group, an empty list will be returned.
     *
     * @return a read only list of {@link DxfGroup DXF groups}, never null
     */
    public @NotNull List<DxfGroup> getGroups() {
        // The unmodifiable view still reflects later changes, including handle groups swapped in
        // by resolvers.
        return (this.groups == null)
                ? Collections.<DxfGroup>emptyList()
                : Collections.unmodifiableList(this.groups);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setGroup(final short code, final @NotNull String value, final @NotNull DxfReadState readState) {
        // Raw groups are kept only when reading for writing; in other modes this object keeps
        // nothing and writes nothing.
        if (readState.getReadMode() == AcSettings.ReadMode.ReadForWriting) {
            this.addGroup(new DxfStringGroup(code, value));
            // Only string groups whose code has handle type get a resolver; the other setGroup
            // variants record their values unchanged.
            if (DxfGroup.type(code) == DxfGroup.HANDLE) {
                // The index is captured now because the resolver may run much later; it stays
                // valid only while groups are appended and never removed or inserted before it.
                final int size = this.groups.size();
                final int idx = size - 1;
                final long handleValue = AcHandle.parseHandle(value);
                // A zero handle means no reference, so the string group is kept as read.
                if (handleValue != 0L) {
                    // replace the string group by a handle group once the handle is resolved
                    readState.addHandleResolver(handleValue, handle -> {
                        // groups is read from this object's field when the resolver runs, so the
                        // list present then is the one changed.
                        groups.set(idx, new DxfHandleGroup(code, handle));
                    });
                }
            }
        }
        // Every group is still passed on, so base class properties are parsed in addition to being
        // recorded.
        return super.setGroup(code, value, readState);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setGroup(final short code, final double value, final @NotNull DxfReadState readState) {
        // Recorded in read order like the string variant, but without a handle resolver.
        if (readState.getReadMode() == AcSettings.ReadMode.ReadForWriting) {
            this.addGroup(new DxfFloatGroup(code, value));
        }
        return super.setGroup(code, value, readState);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setGroup(final short code, final short value, final @NotNull DxfReadState readState) {
        if (readState.getReadMode() == AcSettings.ReadMode.ReadForWriting) {
            // makeGroup picks the group class for the short value.
            this.addGroup(DxfGroup.makeGroup(code, value));
        }
        return super.setGroup(code, value, readState);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setGroup(final short code, final int value, final @NotNull DxfReadState readState) {
        if (readState.getReadMode() == AcSettings.ReadMode.ReadForWriting) {
            this.addGroup(new DxfInt32Group(code, value));
        }
        return super.setGroup(code, value, readState);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setGroup(final short code, final @NotNull byte[] value, final @NotNull DxfReadState readState) {
        if (readState.getReadMode() == AcSettings.ReadMode.ReadForWriting) {
            this.addGroup(new DxfByteArrayGroup(code, value));
        }
        return super.setGroup(code, value, readState);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void write(final @NotNull ExtendedDxfWriter writer) throws AcException {
        // Without recorded groups, nothing at all is written, not even the record name, so such an
        // object vanishes from the output.
        if (this.groups != null) {
            writer.startWrite(this);
            // Group 0 is written here because the recorded groups start after the record name.
            writer.write(0, getDxfRecordName());
            // Groups are written in read order, with handle groups wherever a resolver has already
            // run.
            for(final DxfGroup group : this.groups) {
                writer.write(group);
            }
        }
    }


    /**
     * Base properties first; then, from the first subclass marker on, each recorded group is
     * listed with its code. Nothing is added when no group was recorded.
     */
    @Override
    public void collectProperties(final @NotNull Consumer<PropertyInfo> visitor) {
        super.collectProperties(visitor);
        if (this.groups == null) {
            return;
        }
        boolean fromXRecord = false;
        int index = 0;
    // The label only names the loop for the continue; there is no nested loop.
    group_loop:
        for(final DxfGroup group : this.groups) {
            if (!fromXRecord) {
                // skip everything up to the first subclass marker
                if (group.getCode() != 100) {
                    continue group_loop;
                }
                // The marker itself falls through and is listed, so it takes index 0; later
                // code-100 groups are listed like any other.
                fromXRecord = true;
            }
            // object stays null unless the content is a handle; the handle's object is passed as
            // is.
            AcHandledObject<?> object = null;
            final Object content = group.getContent();
            if (content instanceof AcHandle) {
                object = ((AcHandle)content).getObject();
            }
            // The index counts only the listed groups, so the first group after the marker gets
            // index 0.
            visitor.accept(ObjectPropertyInfo.get("infXRECORDgroup", new Object[] {index++}, group.getContent(), object, new int[] {group.getCode()}));
        }
    }


    @Override
    public void accept(final @NotNull AcObjectVisitor visitor) {
        // Subclasses that do not override accept are visited as this class.
        visitor.visit(this);
    }
}
