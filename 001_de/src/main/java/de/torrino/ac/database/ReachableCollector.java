/*
 * Drives the breadth-first walk in ObjectsSection.orderObjects: for each dequeued object the
 * section calls accept with this visitor, which appends the objects it references to the shared
 * queue. The visited set holds handle values rather than objects, so an object referenced from
 * several dictionaries is queued at most once. Only dictionaries, dictionaries with a default and
 * field lists add children. Every other visit is empty, so those objects are leaves apart from the
 * extension dictionary that the section queues itself.
 */
package de.torrino.ac.database;

import java.util.LinkedList;
import java.util.Set;

class ReachableCollector implements Visitor {
    final Set visited;
    final LinkedList queue;
    final ObjectsSection owner;
    ReachableCollector(ObjectsSection owner, Set visited, LinkedList queue) {
        this.owner = owner;
        this.visited = visited;
        this.queue = queue;
    }

    /**
     * Marking the key when the object is queued, not when it is dequeued, keeps a second reference
     * from queuing it again while it waits.
     */
    private void enqueue(EntityBase<?> o) {
        Long key = o.getHandle().getValue();
        if (!visited.contains(key)) {
            visited.add(key);
            queue.add(o);
        }
    }

    /**
     * Null handles, and handles that resolve to no EntityBase, are skipped without error.
     */
    private void enqueueReference(Handle reference) {
        if (reference == null) {
            return;
        }
        EntityBase<?> o = reference.getObject(EntityBase.class);
        if (o != null) {
            enqueue(o);
        }
    }

    /**
     * Named entries are queued before the default entry. If the default is also a named entry,
     * such as Normal, the visited check keeps it from being queued twice.
     */
    @Override
    public void visit(DictionaryWithDefault d) {
        visit((Dictionary)d);
        enqueueReference(d.getDefaultEntry());
    }

    @Override
    public void visit(Dictionary o) {
        OwnerReference[] entries = o.getEntryArray();
        for (OwnerReference owner : entries) {
            enqueueReference(owner.getOwnerRef());
        }
    }

    @Override
    public void visit(PlaceHolder o) {}

    @Override
    public void visit(CellStyleMap o) {}

    @Override
    public void visit(DbColor o) {}

    @Override
    public void visit(DictionaryVar o) {}

    @Override
    public void visit(DimAssoc o) {}

    @Override
    public void visit(FieldEntity o) {}

    /**
     * Field entities come straight from the id set and need no handle lookup.
     */
    @Override
    public void visit(FieldList o) {
        for (FieldEntity field : o.getIdSet()) {
            enqueue(field);
        }
    }

    @Override
    public void visit(DbGroup o) {}

    @Override
    public void visit(IdBuffer o) {}

    @Override
    public void visit(RasterImageDef o) {}

    @Override
    public void visit(ImageDefReactor o) {}

    @Override
    public void visit(LayerIndex o) {}

    @Override
    public void visit(Layout o) {}

    @Override
    public void visit(Material o) {}

    @Override
    public void visit(MLeaderStyle o) {}

    @Override
    public void visit(MlineStyle o) {}

    @Override
    public void visit(PlotSettings o) {}

    @Override
    public void visit(RasterVariables o) {}

    @Override
    public void visit(ScaleObject o) {}

    @Override
    public void visit(SortEntsTable o) {}

    @Override
    public void visit(SpatialFilter o) {}

    @Override
    public void visit(TableContent o) {}

    @Override
    public void visit(TableStyle o) {}

    @Override
    public void visit(XRecord o) {}

    @Override
    public void visit(VisualStyle o) {}

    @Override
    public void visit(WipeoutVariables o) {}

    @Override
    public void visit(ReadForWriteEntity<?> p) {}
}
