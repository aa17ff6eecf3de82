/*
 * Keeps a map from entity handles to sort keys, together with the block record that owns those
 * entities. Reading handles the AcDbSortentsTable groups: 330 names the owner, which
 * SortHandleResolver sets once it is resolved. Each 331 entity handle is held in a read-context
 * attribute until the following 5 group supplies its key. sortByKeys orders entities by these
 * keys, and visitTable writes the owner and the key pairs back. When copying, the owner comes in
 * through SortEntsBlockRecordReceiver, and a SortEntsTableCloner attached to the source handle
 * receives the new document on the first activation.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;
import unnamed.Settings;
import unnamed.SortPair;

/**
 * This class holds the sort keys for entities.
 */
public class SortEntsTable extends EntityBase<SortEntsTable>
{
    /**
     * Read once when the class is loaded; it defaults to false, so pairs are written in the map's
     * iteration order.
     */
    private static final boolean sortOnWrite = Settings.getBoolean("SET.sort", false);

    /**
     * The owner of the entities which are sorted by this table.
     */
    BlockTableRecord blockRecord;
    /**
     * A handle that appears twice keeps its last key; the duplicate only produces a warning.
     */
    final Map<Handle, Long> sortKeys = new HashMap<Handle, Long>();
    /**
     * Set only by copyFrom and cleared in onActivate, so the cloner gets the document at most
     * once.
     */
    private SortEntsTableCloner sortListener;

    /**
     * Creates a new SortEntsTable.
     */
    SortEntsTable(final de.torrino.autocad.Document d)
    {
        super(d);
    }

    @Override
    protected void copyFrom(final DbObject source, final CopyContext ctx)
    {
        super.copyFrom(source, ctx);
        final SortEntsTable from = (SortEntsTable) source;
        // The owner may arrive later through the receiver, which calls setBlockRecord with the
        // copied record.
        blockRecord = resolveCopyOf(from.blockRecord, ctx, CreateMode.SharedCreate,
            new SortEntsBlockRecordReceiver(this));
        sortListener = new SortEntsTableCloner(this, from, ctx);
        // The cloner is attached under the source table's handle in the copy context.
        ctx.attachObject(from.getHandle(), sortListener);
    }

    @Override
    public SortEntsTable newObject(final de.torrino.autocad.Document d)
    {
        return null;
    }

    @Override
    protected SortEntsTable newCopy(final de.torrino.autocad.Document dd)
    {
        return new SortEntsTable(dd);
    }

    @Override
    protected boolean isSupported(final de.torrino.autocad.DrawingVersion format)
    {
        return format.isR13OrLater();
    }

    @Override
    public String getTypeName()
    {
        return "SORTENTSTABLE";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbSortentsTable";
    }

    @Override
    public boolean onString(final short code, final String value, final ReadContext ctx)
    {
        // Only groups inside the AcDbSortentsTable subclass section are handled here. Anything
        // else, including an unmatched 5 group, goes to the superclass.
        if ("AcDbSortentsTable".equals(ctx.getSectionName()))
        {
            switch (code)
            {
                case 330:
                {
                    // A parsed handle of zero means no owner, so nothing is awaited; the group is
                    // consumed either way.
                    final Long count = Handle.parse(value);
                    if (count != 0)
                        ctx.awaitObject(count, new SortHandleResolver(this));
                    return true;
                }
                case 331:
                {
                    final Long count = Handle.parse(value);
                    // The entity must already be known to the read context. If it is not found,
                    // nothing is stashed and the next 5 group is left to the superclass.
                    final Handle entId = ctx.findObject(count);
                    if (entId != null)
                        ctx.putAttribute("AcSortentsTable:EntityHandle", entId);
                    return true;
                }
                case 5:
                {
                    // Removing the attribute pairs each 331 with at most one 5 group. For example,
                    // 331 followed by 5 "3F" stores Handle.parse("3F") under that entity's handle.
                    final Handle entId = (Handle) ctx.removeAttribute("AcSortentsTable:EntityHandle");
                    if (entId != null)
                    {
                        final Long sortKey = Handle.parse(value);
                        if (sortKeys.containsKey(entId))
                        {
                            Debug.warn("Duplicate key %0 in SORTENTSTABLE!",
                                entId);
                        }
                        sortKeys.put(entId, sortKey);
                        return true;
                    }
                }
            }
        }
        return super.onString(code, value, ctx);
    }

    @Override
    public boolean onEnd(final ReadContext ctx)
    {
        // Runs before the base end handling, once all pairs have been read.
        checkAndRepair();
        return super.onEnd(ctx);
    }

    /**
     * Integrity check of this SORTENTSTABLE.
     */
    public void checkAndRepair()
    {
        // Currently disabled.
        Debug.trace("AcSortentsTable.checkAndRepair() currently disabled!");
    }

    void setBlockRecord(final BlockTableRecord dictionary)
    {
        this.blockRecord = dictionary;
    }

    /**
     * Returns the map with the sortkeys.
     *
     * @return map from entity handle to sort key
     */
    public Map<Handle, Long> getSortKeys()
    {
        return sortKeys;
    }

    /**
     * Returns the container of entities that are controlled
     * by this SortEntsTable. Note that this may be <CODE>null</CODE>,
     * but for most applications it is best to use getEntities(),
     * that does not return <CODE>null</CODE>.
     */
    public EntityGroup<AcadEntity<?>> getEntityGroup()
    {
        // Null while the owner is unresolved or when the record has no block.
        if (blockRecord == null)
            return null;
        final Block b = blockRecord.getBlock();
        return b != null ? b.getEntityContainer() : null;
    }

    /**
     * Returns the entities that are controlled
     * by this SortEntsTable.
     */
    public Collection<AcadEntity<?>> getEntities()
    {
        final EntityGroup<AcadEntity<?>> eg = getEntityGroup();
        // Returns an empty list instead of null when there is no entity group.
        return eg != null ? eg.getReadOnlyItems() : Collections.<AcadEntity<?>>emptyList();
    }

    /**
     * Returns the controlled entities ordered by their sort keys.
     */
    public Collection<AcadEntity<?>> getSortedEntities()
    {
        return sortByKeys(getEntities());
    }

    /**
     * Returns the entities ordered by their sort keys.
     */
    public <T extends AcadEntity<?>> Collection<T> sortByKeys(final Collection<T> entityCollection)
    {
        // A null input gives an empty list. With no keys, the same collection is returned unsorted
        // and is not copied.
        if (entityCollection == null)
            return Collections.emptyList();
        if (sortKeys.isEmpty())
            return entityCollection;
        // sort entities
        final List<T> result = new ArrayList<T>(entityCollection.size());
        final List<SortPair<Long, T>> entities = new ArrayList<SortPair<Long, T>>(entityCollection.size());
        for (final T entity : entityCollection)
        {
            final Handle entityId = entity.getHandle();
            final Long key = sortKeys.get(entityId);
            // Entities without a key sort by their own handle value. For example, keys {B→5} with
            // A handle 3 and B handle 9 give pairs (3,A) and (5,B), so A comes first.
            long id = key == null ? entityId.getValue() : key.longValue();
            entities.add(SortPair.of(id, entity));
        }
        // Collections.sort is stable, so equal ids keep their input order.
        Collections.sort(entities, new KeyComparator(this));
        for (final SortPair<Long, T> pair : entities)
            result.add(pair.second);
        return result;
    }

    @Override
    public void visitTable(final CountingWriter writer)
    {
        // The common header comes first, then the 330 owner reference, then one 331/5 pair per map
        // entry.
        write(writer, true);
        writer.writeEntityRef(330, blockRecord);
        if (sortOnWrite)
        {
            // write sorted by sort key
            final List<Map.Entry<Handle, Long>> entries = new ArrayList<Map.Entry<Handle, Long>>(sortKeys.entrySet());
            // Orders the entries by ascending sort key.
            Collections.sort(entries, new SortKeyEntryComparator(this));
            for (final Map.Entry<Handle, Long> entry : entries)
            {
                writer.writeReference(331, entry.getKey());
                writer.addString(5, Handle.format(entry.getValue().longValue()));
            }
        } else
        {
            // Unsorted path: HashMap iteration order, which can differ between runs.
            for (final Map.Entry<Handle, Long> entry : sortKeys.entrySet())
            {
                writer.writeReference(331, entry.getKey());
                writer.addString(5, Handle.format(entry.getValue().longValue()));
            }
        }
        writeExtras(writer);
    }

    @Override
    protected void onActivate()
    {
        super.onActivate();
        // The document is handed to the cloner only on the first activation after a copy; clearing
        // the field prevents repeats.
        if (sortListener != null)
        {
            sortListener.setModel(getDocument());
            sortListener = null;
        }
    }

    // === Implementation of HandleVisitor
    @Override
    public void accept(final Visitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence()
    {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        return getDefaultKeys();
    }

}
