/*
 * Stores every DXF group read for a record-style object as an ordered list of group values, and
 * writes them back in the same order after the object's own fields. Handle-typed groups are
 * resolved to objects when they are already known. Handles not yet loaded get a placeholder slot,
 * and that slot's index is handed to the reader so the later resolution can address it. Copying
 * keeps plain values as they are and sends each handle through the copy context together with its
 * slot index.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.ByteArrayElement;
import unnamed.CountingWriter;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int32Value;
import unnamed.ObjectValue;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

public abstract class RecordObject<T extends RecordObject<T>> extends EntityBase<T> {
    /**
     * Null until the first value is stored; reading fills a LinkedList, while copying fills an
     * ArrayList sized to the source list.
     */
    protected List<GroupValue> pairs;

    protected RecordObject(Document context) {
        super(context);
    }

    @Override
    protected void copyFrom(DbObject<?> object, CopyContext k) {
        super.copyFrom(object, k);
        final RecordObject<?> s = (RecordObject<?>)object;
        if (s.pairs == null) {
            return;
        }
        this.pairs = new ArrayList<GroupValue>(s.pairs.size());
        for (GroupValue p : s.pairs) {
            // Non-handle values are added as the same instances held by the source list.
            if (p.getType() != GroupValue.HANDLE_TYPE) {
                pairs.add(p);
                continue;
            }
            // The index is taken before the placeholder is added, so it is exactly the
            // placeholder's position, e.g. 3 when three pairs precede it; the setter given to the
            // copy context receives that index.
            final int idx = pairs.size();
            pairs.add(new StringGroupValue(p.getGroupCode(), p.valueString()));
            try {
                final Handle h = (Handle)p.getValue();
                if (h != null) {
                    k.copyObject(h, CreateMode.SharedCreate, new RecordHandleSetter(this, idx, p));
                }
            } catch (ClassCastException e) {
                Debug.error(e);
            }
        }
    }

    protected void addPair(GroupValue v) {
        if (this.pairs == null) {
            this.pairs = new LinkedList<GroupValue>();
        }
        this.pairs.add(v);
    }

    @Override
    public boolean onString(short groupCode, String stringData, ReadContext n) {
        // A string is stored when the superclass did not consume it, or when it is the group 100
        // marker even if consumed, and only while isRecordable allows it; the method reports the
        // string as handled in every case.
        if ((!super.onString(groupCode, stringData, n) || groupCode == 100) && isRecordable(n)) {
            if (GroupValue.typeOf(groupCode) == GroupValue.HANDLE_TYPE) {
                final Long handle = Handle.parse(stringData);
                // A zero handle is not looked up but stored as the raw string.
                if (handle != 0L) {
                    final Handle h = n.findObject(handle);
                    if (h != null) {
                        addPair(new ObjectValue(groupCode, h));
                    } else {
                        // The slot index is computed before addPair, which creates the list on
                        // first use, so a first pair gets index 0; the empty string holds that
                        // slot while the reader awaits the object.
                        final int idx = pairs == null ? 0 : pairs.size();
                        addPair(new StringGroupValue(groupCode, ""));
                        n.awaitObject(handle, new PendingRecordRef(this, idx, groupCode));
                    }
                } else {
                    addPair(new StringGroupValue(groupCode, stringData));
                }
            } else {
                addPair(new StringGroupValue(groupCode, stringData));
            }
        }
        return true;
    }

    @Override
    public boolean onDouble(short groupCode, double d, ReadContext n) {
        // Doubles, shorts, ints and bytes are never passed to the superclass; each is stored when
        // recordable and reported as handled.
        if (isRecordable(n)) {
            addPair(new FloatElement(groupCode, d));
        }
        return true;
    }

    @Override
    public boolean onShort(short groupCode, short s, ReadContext n) {
        if (isRecordable(n)) {
            addPair(GroupValue.create(groupCode, s));
        }
        return true;
    }

    @Override
    public boolean onInt(short groupCode, int i, ReadContext n) {
        if (isRecordable(n)) {
            addPair(new Int32Value(groupCode, i));
        }
        return true;
    }

    @Override
    public boolean onBytes(short gc, byte[] data, ReadContext n) {
        if (isRecordable(n)) {
            addPair(new ByteArrayElement(gc, data));
        }
        return true;
    }

    /**
     * Tells whether values read for this record are stored.
     * @param reader read context
     */
    protected boolean isRecordable(ReadContext reader) {
        return true;
    }

    @Override
    public boolean onEnd(ReadContext settings) {
        return super.onEnd(settings);
    }

    @Override
    public void visitTable(CountingWriter _w) {
        // The type name goes out as group 0, then the object's own fields, then the stored pairs
        // in read order; with no pairs only the first two parts are written.
        _w.endBlock(this);
        _w.addString(0, getSimpleTypeName());
        writeFields(_w);
        if (this.pairs == null) {
            return;
        }
        for (GroupValue p : this.pairs) {
            _w.writeTo(p);
        }
    }

    public List<GroupValue> getPairs() {
        // Returns null rather than an empty list when nothing was stored, otherwise a read-only
        // view.
        return this.pairs != null ? Collections.unmodifiableList(this.pairs) : null;
    }

    @Override
    public void collect(Collection<Node> collection) {
        super.collect(collection);
        if (pairs == null) {
            return;
        }
        int i = 0;
        // Entries are numbered from 0, and a Handle value also supplies the object it points to,
        // otherwise null.
        for (GroupValue v : pairs) {
            final Object v2 = v.getValue();
            DbObject<?> obj = null;
            if (v2 instanceof Handle) {
                obj = ((Handle)v2).getObject();
            }
            collection.add(ValueEntry.create("infXRECORDgroup", new Object[]{i++}, v.getValue(), obj, new int[]{v.getGroupCode()}));
        }
    }
}
