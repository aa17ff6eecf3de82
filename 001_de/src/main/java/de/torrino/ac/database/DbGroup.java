/*
 * Reads and writes GROUP objects: the description in group 300, the unnamed and selectable flags
 * in 70 and 71, and one member handle per group 340. Members are not resolved while their groups
 * are read. Each handle is awaited through the read context with a GroupMemberAdder for this
 * group. Copying passes each member through the copy context with a GroupMemberCopier instead of
 * copying the members themselves. The member list holds the order in which the handles are written
 * back.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import java.util.ArrayList;
import java.util.List;

import unnamed.CountingWriter;
import unnamed.ReadContext;

/**
 * A group of entities (DXF type GROUP): a description, the unnamed and selectable flags and the
 * member entities.
 */
public class DbGroup extends EntityBase<DbGroup> {
    /**
     * Group 300; empty until read or set.
     */
    private String description = "";
    private boolean anonymous;
    private boolean selectable = true;
    /**
     * Nothing in this class adds to it directly: reading hands each handle to a GroupMemberAdder
     * and copying each member to a GroupMemberCopier.
     */
    private final List<AcadEntity<?>> members = new ArrayList<AcadEntity<?>>();

    public DbGroup(Document document) {
        super(document);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * The member entities, in file order; the list can be changed.
     */
    public List<AcadEntity<?>> getMembers() {
        // The live list, not a copy, so changes show in the next write.
        return members;
    }

    /**
     * Members are mapped through the copy context; a member without a copy is left out.
     */
    @Override
    protected void copyFrom(DbObject<?> from, CopyContext context) {
        // The flags and the text are plain values and are taken over as they are. Only the members
        // need the copy context.
        super.copyFrom(from, context);
        DbGroup other = (DbGroup) from;
        description = other.description;
        anonymous = other.anonymous;
        selectable = other.selectable;
        for (AcadEntity<?> member : other.members)
            context.copyObject(member.getHandle(), CreateMode.DontCreate, new GroupMemberCopier(this));
    }

    @Override
    public DbGroup newObject(Document destinationDb) {
        return null;
    }

    @Override
    protected DbGroup newCopy(Document destinationDb) {
        return new DbGroup(destinationDb);
    }

    @Override
    public String getTypeName() {
        return "GROUP";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbGroup";
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 300:
                description = value;
                return true;
            // The handle arrives as text and is parsed before it is awaited.
            case 340:
                // A member not read yet is added when it arrives.
                context.awaitObject(Handle.parse(value), new GroupMemberAdder(this));
                return true;
            default:
                // Other codes go to the base classes; in DbObjectBase these take the subclass
                // marker (100) and extended data (1000 and up).
                return super.onString(code, value, context);
        }
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 70:
                // Any nonzero value counts as set; for example, 5 is read as true and written back
                // as 1.
                anonymous = value != 0;
                return true;
            case 71:
                selectable = value != 0;
                return true;
            default:
                return super.onShort(code, value, context);
        }
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Same order as reading: header, AcDbGroup marker, 300, 70, 71, the members, and extended
        // data last, where codes from 1000 on belong.
        writeHeader(writer);
        writeSubclassMarker(writer, getSubclassMarker());
        writer.addString(300, description);
        writer.addShort(70, anonymous ? 1 : 0);
        writer.addShort(71, selectable ? 1 : 0);
        // One reference per list entry in list order, so an entry that is in the list twice is
        // written twice.
        for (AcadEntity<?> member : members)
            writer.writeReference(340, member.getHandle());
        writeExtendedData(writer);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        // Reports Venial, not the Substantial that CIRCLE and ACDSRECORD report.
        return Severity.Venial;
    }

    @Override
    public String toString() {
        // Appends the description to the base text; for example, a description "Doors" ends the
        // result with " Doors".
        return super.toString() + " " + description;
    }
}
