package de.torrino.ac.database;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.ObjectVisitor;

/**
 * Represents a named dictionary entry referring to an object.
 */
public class OwnerReference implements ObjectVisitor {

    /**
     * The entry name is written under group code 3.
     */
    private final String                       name;
    private final EntityAccess<DbObject<?>> entity;

    OwnerReference(final String name, final DbObject<?> entity, final boolean hard) {
        this.name = name;
        // A hard reference is wrapped as a shared access, so isShared and isHard report true and
        // the group code becomes 360.
        this.entity = hard ? new HardEntityRef<DbObject<?>>(entity) : new EntityRef<DbObject<?>>(entity);
    }

    @Override
    public void visitEntity(final ChangeListener cl) {
    }

    /**
     * Schreibt den Eintrag.
     *
     * @param out Ausgabestrom
     */
    @Override
    public void visitTable(final CountingWriter out) {
        // Owner Objekt
        final Handle ownerId = getOwnerRef();
        // An entry whose object or handle is null is skipped entirely. Neither the name nor the
        // reference is written.
        if (ownerId != null) {
            // Name des Eintrags: 3
            out.addString(3, name);

            // Handle: 350 oder 360
            out.writeReference(getGroupCode(), ownerId);
        }
    }

    /**
     * Gibt den Namen des Eintrags zurück.
     */
    public String getName() {
        return name;
    }

    public DbObject<?> getEntity() {
        return entity.getValue();
    }

    public <T extends DbObject<?>> T getEntityOfType(Class<T> xClass) {
        DbObject<?> e = getEntity();
        // Returns null when there is no target object, and otherwise delegates the type lookup to
        // that object.
        return e==null ? null : e.asType(xClass);
    }

    /**
     * Gibt das HANDLE-Objekt des Dictionary-Eintrags zurück.
     */
    public Handle getOwnerRef() {
        DbObject<?> entity1 = getEntity();
        return entity1==null ? null : entity1.getHandle();
    }

    /**
     * Gibt den Group-Code für den Eintrag zurück
     * (350 oder 360, je nach weichen oder hartem Verweis).
     */
    public short getGroupCode() {
        // A shared (hard) reference writes 360 and a plain reference writes 350.
        return entity.isShared() ? (short) 360 : (short) 350;
    }

    /**
     * Gibt true zurück, wenn es sich um einen harten Verweis handelt.
     */
    public boolean isHard() {
        return entity.isShared();
    }
}
