package de.torrino.ac.database;

import java.util.Collection;
import java.util.Collections;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.ObjectVisitor;
import unnamed.Transform3D;

/**
 * A {@code EntityGroup} implements a collection of {@link AcadEntity entities}.
 *
 * @param <T> Entity Type
 */
@SuppressWarnings({"OverloadedVarargsMethod", "ObjectEquality", "InstanceVariableMayNotBeInitialized"})
public class DefaultEntityGroup<T extends AcadEntity<?>> extends EntityList<T>
        implements EntityGroup<T>, ObjectVisitor {

    /**
     * The tally of the direct entity constituents.
     */
    protected final EntityCounter tally;

    // Returned by getEntityFactory. The copy constructor takes the target's lookup, not the
    // source's.
    private final ObjectLookup settings;

    private final String groupName;

    // Without a lookup, the one from the document's settings view is used.
    DefaultEntityGroup(Document parent, String name) {
        this(parent, name, parent.getSettingsView().getPropertyProvider());
    }

    DefaultEntityGroup(Document parent, String name, int initialSize) {
        this(parent, name, parent.getSettingsView().getPropertyProvider(), initialSize);
    }

    DefaultEntityGroup(Document parent, String name, ObjectLookup settings) {
        super(parent);
        this.groupName = name;
        this.tally = new EntityCounter();
        // Registering the tally keeps the per-type counts in step with every add, remove and
        // replace on the list, so every constructor must do it.
        super.addListener(tally);
        this.settings = settings;
    }

    DefaultEntityGroup(Document parent, String name, ObjectLookup settings, int initialSize) {
        super(parent, initialSize);
        this.groupName = name;
        this.tally = new EntityCounter();
        super.addListener(tally);
        this.settings = settings;
    }

    DefaultEntityGroup(DefaultEntityGroup<T> source, ObjectLookup target, CopyContext context) {
        super(source, context);
        this.groupName = source.groupName;
        // The counts are copied into fresh counters, so the copy's tally changes independently of
        // the source's.
        this.tally = new EntityCounter(source.tally);
        super.addListener(tally);
        this.settings = target;
    }

    @SuppressWarnings("SameParameterValue")
    public void addAll(Iterable<T> entities, CopyContext context) {
        // Each entity is cloned through the context and added with add, so the term-entity rules
        // apply to the clones too.
        for (AcadEntity<?> e : entities) {
            this.add(e.cloneFor(context));
        }
    }

    @Override
    public boolean add(AcadEntity<?> e) {
        // Routing through addChecked applies the term-entity handling.
        return this.addChecked(e);
    }

    @Override
    public boolean removeEntity(AcadEntity e) {
        // Removal goes through the list, so the registered tally follows it.
        return super.remove((T) e);
    }

    @SuppressWarnings("unchecked")
    public void addEntity(T e) {
        // Bypasses addChecked, so a term entity is added without the name check or the warning.
        super.add(e);
    }

    // A term entity whose type name equals this group's name is expected here, so it is refused
    // and false is returned. Any other term entity is still added, with a warning to the document.
    protected boolean addChecked(final AcadEntity<?> e) {
        if (e.isTerminator()) {
            if (groupName != null && groupName.equals(e.getTypeName())) {
                // e is expected here, don't add it again
                return false;
            }

            e.getDocument().warn("warnMisplacedTermEntity", e);
        }

        super.add((T) e);
        return true;
    }

    @Override
    public final int size2() {
        // Counts the items directly; the children of nested groups are not included.
        return this.items.size();
    }

    @Override
    public T get(final int index) {
        // Goes straight to the items list, so an index out of range throws as the list does.
        return this.items.get(index);
    }

    @Override
    public void visitEntity(ChangeListener visitor) {
        for (AcadEntity<?> item : this.items) {
            item.visitEntity(visitor);
        }
    }

    @Override
    public void visitTable(CountingWriter writer) {
        for (AcadEntity<?> item : this.items) {
            item.visitTable(writer);
        }
    }

    @Override
    public void applyTo(final BoundingBox box,
                        final Transform3D ex,
                        final ReferenceLoadMode mode) {
        for (final AcadEntity<?> entry : this.items) {
            // Every entry gets the same transform; any nested transforms are left to the entries.
            entry.drawWithMode(box, ex, mode);
        }
    }

    @Override
    public Collection<T> getReadOnlyItems() {
        // This is a read-only view: later changes to the group show through, but callers cannot
        // modify it.
        return Collections.unmodifiableCollection(this.items);
    }

    /**
     * Returns a tally of the direct children of this group, counted by type name.
     * @param details whether a total is appended when more than one type is counted
     * @return the counts, sorted by name
     */
    @Override
    public Collection<Node> getTallies(boolean details) {
        return EntityCounter.tallyList(this.tally, details);
    }

    /**
     * Returns a tally of the children of this group, counted by type name.
     * If a document is given, the children of nested groups are counted, too.
     * @param document the document, or {@code null} to count only the direct children
     * @param details whether a total is appended when more than one type is counted
     * @return the counts, sorted by name
     */
    @Override
    public Collection<Node> getTalliesFor(Document document, boolean details) {
        EntityCounter countTable = new EntityCounter();
        // Starts with multiplier 1, so direct children count once each.
        this.accumulateTallies(countTable, document, 1);
        return EntityCounter.tallyList(countTable, details);
    }

    // Adds this group's own counts, scaled by the multiplier. With a document, it also recurses
    // into child nodes, multiplying by each entry's part count. For example, a group reached with
    // multiplier 2, holding an entry with part count 3 whose child group has 2 of a type,
    // contributes 12 of that type. Without a document only the direct counts are added.
    @Override
    public void accumulateTallies(EntityCounter list, Document document, int multiplier) {
        // The tally only holds the direct children, so nested counts come only from the recursion
        // below.
        tally.addTo(list, multiplier);
        if (document != null) {
            for (AcadEntity<?> tableEntry : this.items) {
                EntityGroup child = tableEntry.createChildrenNode();
                if (child != null) {
                    // An entry with a part count of 0 drops its whole subtree from the result.
                    child.accumulateTallies(list, document, multiplier * tableEntry.getPartCount());
                }
            }
        }
    }

    @Override
    public ObjectLookup getEntityFactory() {
        return this.settings;
    }
}
