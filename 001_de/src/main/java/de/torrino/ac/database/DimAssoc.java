/*
 * Holds a dimension's associativity record: an owner handle, a flag set of point references, an
 * enabled flag, an alignment and, per flag, a list of object-snap point references. Reading is
 * stateful. Header codes are taken only while no reference exists. Each AcDbOsnapPointRef marker
 * opens a new reference, whose flag is tracked in the ReadContext attribute DIMASSOC.flag, and
 * later codes go to the newest reference for that flag. visitEntity then marks the last reference
 * of each list hidden and aligns the flag set with the map keys, which visitTable relies on when
 * it writes the lists in flag order.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * Dimension associativity object (DXF type DIMASSOC).
 */
public class DimAssoc extends EntityBase {

    //
    // The object associated to the DIMASSOC
    //
    Handle owner;

    //
    // Associativity flag of the dim assoc
    //
    private EnumFlags<AssociativityFlag> associativityFlags = AssociativityFlag.SET_TYPE;

    //
    // Enabled flag
    //
    boolean enabled;

    //
    // The alignment
    //
    private DimAlignment alignment = DimAlignment.Parallel;

    /**
     * Only addAssociation and copyFrom put keys here, and visitEntity forces associativityFlags to
     * match the key set.
     */
    private Map<AssociativityFlag, List<OsnapPointRef>> associations = new EnumMap<AssociativityFlag, List<OsnapPointRef>>(AssociativityFlag.class);

    DimAssoc(final Document doc) {
        super(doc);
    }

    @Override
    protected void copyFrom(final DbObject source, final CopyContext context) {
        super.copyFrom(source, context);
        final DimAssoc other = (DimAssoc) source;

        // The owner goes through the copy context; DimAssocUpdater stores the resulting handle, so
        // owner is not assigned directly here.
        if (other.owner != null) {
            context.copyObject(other.owner, CreateMode.SharedCreate, new DimAssocUpdater(this));
        }
        associativityFlags = other.associativityFlags;
        enabled = other.enabled;
        alignment = other.alignment;

        // copy and convert associations
        for (Map.Entry<AssociativityFlag, List<OsnapPointRef>> e : other.associations.entrySet()) {
            // Each list is rebuilt in the same order with new OsnapPointRef copies tied to this
            // object, the source and the context.
            List<OsnapPointRef> otherList = new ArrayList<OsnapPointRef>(e.getValue().size());
            associations.put(e.getKey(), otherList);
            for (OsnapPointRef r : e.getValue()) {
                otherList.add(new OsnapPointRef(this, other, r, context));
            }
        }
    }

    public DimAssoc cloneFor(final Document other) {
        return null;
    }

    protected DimAssoc newInstance(final Document doc) {
        return new DimAssoc(doc);
    }

    /**
     * Returns the current list of associations for the specified flag or {@code null} if nothing has been set.
     *
     * @param idx the reference flag
     * @return {@code null} or the associations
     */
    public List<OsnapPointRef> getAssociationsFor(final AssociativityFlag idx) {
        return associations.get(idx);
    }

    /**
     * Creates a new association with the specified index and returns it.
     *
     * @param idx the reference flag
     * @return the created association
     */
    public OsnapPointRef addAssociation(final AssociativityFlag idx) {
        // The first reference for a flag creates its list and adds the flag to associativityFlags;
        // a later one first clears the hidden mark on every existing reference of that list. The
        // new reference is appended, so findCurrentAssociation returns it next.
        List<OsnapPointRef> list = associations.get(idx);
        if (list == null) {
            list = new LinkedList<OsnapPointRef>();
            associations.put(idx, list);
            associativityFlags = associativityFlags.with(idx);
        } else {
            // unhide all other parts
            for (OsnapPointRef r : list) {
                r.setHidden(false);
            }
        }
        OsnapPointRef r = new OsnapPointRef(this);
        list.add(r);
        return r;
    }

    /**
     * Setzt den Besitzer des Objektes.
     *
     * @param owner Handle des Besitzers
     */
    void setOwner(final Handle owner) {
        this.owner = owner;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DimAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(DimAlignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public String getTypeName() {
        return "DIMASSOC";
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected boolean isSupported(final de.torrino.autocad.DrawingVersion target) {
        return true;
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbDimAssoc";
    }

    /**
     * Gives the last reference of the list for the flag stored in the context, or null when no
     * flag is stored or its list is absent or empty.
     */
    private OsnapPointRef findCurrentAssociation(ReadContext ctx) {
        AssociativityFlag idx = (AssociativityFlag) ctx.getAttribute("DIMASSOC.flag");
        if (idx == null) return null;
        List<OsnapPointRef> list = getAssociationsFor(idx);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Chooses the flag for the next reference. With no stored flag it takes the first set flag.
     * With a stored flag it keeps that flag unless the current reference is missing or hidden, and
     * then takes the next set flag, or none after the last. E.g. with flags {First, Third}, stored
     * First and a hidden current reference, i is 0 and Third is chosen; stored Third gives i 1,
     * which equals size minus 1, so none. A chosen flag is stored and gets a new reference;
     * otherwise the attribute is removed and null is returned.
     */
    private OsnapPointRef readAssociation(ReadContext ctx) {
        AssociativityFlag idx = (AssociativityFlag) ctx.getAttribute("DIMASSOC.flag");
        List<AssociativityFlag> list = AssociativityFlag.toList(associativityFlags);
        if (idx == null) {
            if (!list.isEmpty()) {
                idx = list.get(0);
            }
        } else {
            int i = list.indexOf(idx);
            OsnapPointRef ref = findCurrentAssociation(ctx);
            if (ref == null || ref.isHidden()) {
                if (i < 0 || i >= list.size() - 1) {
                    idx = null;
                } else {
                    idx = list.get(i + 1);
                }
            }
        }
        if (idx != null) {
            ctx.putAttribute("DIMASSOC.flag", idx);
            return addAssociation(idx);
        }
        ctx.removeAttribute("DIMASSOC.flag");
        return null;
    }

    @Override
    public boolean onString(final short gr, final String val, ReadContext context) {
        // Everything here applies only inside the AcDbDimAssoc section. A code 1 equal to the
        // AcDbOsnapPointRef marker is consumed only if a reference was created; other code-1
        // strings fall out of the switch. Code 330 names the owner only before the first
        // reference, and after that strings go to the current reference first.
        if (context.isSectionNamed("AcDbDimAssoc")) {
            switch (gr) {
            case 1:
                if ("AcDbOsnapPointRef".equals(val.trim())) {
                    return readAssociation(context) != null;
                }
            }
            if (associations.isEmpty()) {
                switch (gr) {
                case 330:
                    context.awaitObject(Long.valueOf(Handle.parse(val)), new DimAssocResolver(this));
                    return true;
                }
            } else {
                OsnapPointRef ref = findCurrentAssociation(context);
                if (ref != null) {
                    if (ref.onString(gr, val, context)) return true;
                }
            }
        }
        return super.onString(gr, val, context);
    }

    @Override
    public boolean onDouble(final short gr, final double val, ReadContext context) {
        // Doubles are offered to the current reference first; when none is current they go
        // straight to the base class.
        OsnapPointRef ref = findCurrentAssociation(context);
        if (ref != null && ref.onDouble(gr, val, context)) return true;
        return super.onDouble(gr, val, context);
    }

    @Override
    public boolean onShort(final short gr, final short val, ReadContext context) {
        // Before any reference exists, 70 sets enabled (any non-zero value counts as true) and 71
        // the alignment, with the current alignment passed as fallback; afterwards shorts go to
        // the current reference first.
        if (associations.isEmpty()) {
            switch (gr) {
            case 70:
                enabled = val != 0;
                return true;

            case 71:
                alignment = DimAlignment.fromCode(val, alignment);
                return true;
            }
        } else {
            OsnapPointRef ref = findCurrentAssociation(context);
            if (ref != null) {
                if (ref.onShort(gr, val, context)) return true;
            }
        }
        return super.onShort(gr, val, context);
    }

    @Override
    public boolean onInt(final short gr, final int val, ReadContext context) {
        // Code 90 replaces the whole flag set and is taken only before the first reference,
        // because readAssociation walks these flags to place each reference.
        if (associations.isEmpty()) {
            switch (gr) {
            case 90:
                associativityFlags = AssociativityFlag.fromCode(val);
                return true;
            }
        } else {
            OsnapPointRef ref = findCurrentAssociation(context);
            if (ref != null) {
                if (ref.onInt(gr, val, context)) return true;
            }
        }
        return super.onInt(gr, val, context);
    }

    @Override
    public void visitEntity(ChangeListener owner) {
        super.visitEntity(owner);
        for (List<OsnapPointRef> list : associations.values()) {
            int cnt = list.size();
            for (OsnapPointRef ref : list) {
                // cnt counts down, so only the last reference of each list gets hidden set true,
                // e.g. a list of three becomes visible, visible, hidden.
                ref.setHidden(--cnt == 0);
            }
        }
        // Aligns flags with map keys in both directions and warns on each mismatch: a key without
        // its flag adds the flag, and a flag without a key removes it.
        for (AssociativityFlag idx : AssociativityFlag.VALUES) {
            if (associations.containsKey(idx)) {
                if (!associativityFlags.contains(idx)) {
                    Debug.warn("Associativity flag mismatch!");
                    associativityFlags = associativityFlags.with(idx);
                }
            } else {
                if (associativityFlags.contains(idx)) {
                    Debug.warn("Associativity flag mismatch!");
                    associativityFlags = associativityFlags.without(idx);
                }
            }
        }
    }

    @Override
    public void visitTable(final CountingWriter out) {
        // Writes the header codes 330, 90, 70 and 71, then the references grouped by flag; the
        // assert holds once visitEntity has aligned the flags with the keys.
        writeFields(out);
        out.writeReference(330, owner);

        out.writeEnumBitmask(90, associativityFlags);
        out.addBoolean(70, enabled);
        out.addShort(71, alignment.ordinal());

        for (AssociativityFlag idx : AssociativityFlag.toList(associativityFlags)) {
            List<OsnapPointRef> list = getAssociationsFor(idx);
            assert list != null;
            for (OsnapPointRef ref : list) {
                ref.visitTable(out);
            }
        }
        writeExtras(out);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Venial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }

    @Override
    protected DbObject newCopy(Document doc) {
        return newInstance(doc);
    }

    @Override
    public DbObject newObject(Document doc) {
        return cloneFor(doc);
    }
}
