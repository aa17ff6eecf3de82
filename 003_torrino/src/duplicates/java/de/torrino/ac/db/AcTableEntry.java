/*
 * Base for named symbol-table records. It keeps a trimmed name and a thread-safe count of
 * references from other objects, and registers itself with the drawing's tables when it accepts an
 * owner or is cloned. Name changes fire a property change under ac.namedObject.name, the same key
 * the name-change listener methods use. The DXF preamble adds the AcDbSymbolTableRecord and
 * subclass markers for R13 and newer drawings, followed by the name as group 2. Reading takes the
 * name from group 2 and ignores every double-valued group.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.ThreadSafeCounter;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

/**
 * A table entry, which is part of a table.
 *
 */
public abstract class AcTableEntry<T extends AcTableEntry<T>> extends AcHandledObject<T> implements TableEntry, NamedObject {
    public static final String AUTOCAD_CLASS_NAME = "AcDbSymbolTableRecord";

    /**
     * Never null: constructors set it to empty or to a trimmed value, and setName trims.
     */
    private String name;

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Raised by reference and lowered by unReference; isReferenced is true while it is non-zero.
     */
    private Counter referenceCounter = new ThreadSafeCounter();

    protected AcTableEntry(@NotNull Drawing drawing) {
        super(drawing);
        name = "";
    }

    protected AcTableEntry(@NotNull String name, @NotNull Drawing drawing) {
        super(drawing);
        this.name = name.trim();
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> srcObj, @NotNull CloneContext context) {
        super.deepCopyFrom(srcObj, context);
        final AcTableEntry<?> src = (AcTableEntry<?>) srcObj;
        name = src.name;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion fileVersion) {
        // Symbol-table records never need class registration.
        return false;
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        // Returns false for any double group without asking the superclass, so none is consumed
        // here.
        return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        // Group 2 goes through setName, so the name is trimmed and listeners are notified.
        switch (code) {
            case 2:
                setName(value);
                return true;
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean isTerm() {
        return false;
    }

    /**
     * Returns the flag if this table entry is referenced by at least one other object.
     *
     * @return <code>true</code> if the entry is referenced.
     */
    @Override
    public boolean isReferenced() {
        return referenceCounter.getValue() != 0;
    }

    /**
     * Returns the number of references to this table entry.
     * @return the number of references.
     */
    public int getReferenceCount() {
        return referenceCounter.getValue();
    }

    /**
     * Increase the number of references.
     */
    /*package*/ void reference() {
        referenceCounter.add1();
    }

    /**
     * Decrease the number of references.
     */
    /*package*/ void unReference() {
        // An unReference without a matching reference drives the count below zero; this is logged
        // and the count reset to 0, so it never stays negative.
        if (referenceCounter.substract1() < 0) {
            Debug.error("Unreferenced called more often than referenced for %0 '%1'!", getTableType(), getName());
            referenceCounter.setValue(0);
        }
    }

    // ================================================================================================================
    // NamedObject implementation

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String name) {
        // Trims first, so " A" and "A" count as equal and fire nothing; an event with the old and
        // new name fires only on a real change.
        name = name.trim();
        if (!name.equals(this.name)) {
            final String oldName = this.name;
            this.name = name;
            firePropertyChange("ac.namedObject.name", oldName, name);
        }
    }

    // ================================================================================================================
    // TableEntry implementation

    @Override
    public @NotNull String getTableType() {
        return getObjectType();
    }

    @Override
    protected void writePreamble(@NotNull ExtendedDxfWriter wr) throws AcException {
        // For R13 or newer, writes the generic record marker and then the subclass's main class
        // name, which older formats omit; the name as group 2 follows in every case.
        super.writePreamble(wr);
        if (getDrawing().isR13orNewer()) {
            writeSubclassMarker(wr, AUTOCAD_CLASS_NAME);
            writeSubclassMarker(wr, getMainAutocadClassName());
        }
        wr.writeKeyword(2, getName());
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter wr) throws AcException {
        throw new RuntimeException("write method is not implemented for AcTable!");
    }

    // ================================================================================================================
    // PropertyDump implementation (inherited via AcHandledObject)

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        // Reports the table name as a property tied to group code 2.
        consumer.accept(ObjectPropertyInfo.get("infTableName", name, 2));
    }

    // ================================================================================================================
    // NamedObject listener implementation

    @Override
    public void addNameChangeListener(@NotNull PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", listener);
    }

    @Override
    public void removeNameChangeListener(@NotNull PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", listener);
    }

    // ================================================================================================================
    // AcHandledObject implementation

    /**
     * Registers this object within its collector.
     */
    void register() {
        // Adds this entry to the drawing's table collector; unregister removes it again.
        addToCollector(getDrawing().getTables());
    }

    /**
     * Unregisters this object from its collector.
     */
    void unregister() {
        removeFromCollector(getDrawing().getTables());
    }

    @Override
    protected T createAndRegisterDeepClone(@NotNull CloneContext context, @NotNull Drawing drawing) {
        // Reuses a clone already registered in the context, so an entry reached twice is cloned
        // once; a new clone has its handle mapping recorded. Either way the result is registered
        // with its drawing's tables.
        AcTableEntry<T> result = (AcTableEntry<T>) context.getRegisteredClone(this);
        if (result == null) {
            result = (AcTableEntry<T>) createDeepClone(context);
            context.registerClone(getHandle(), result.getHandle());
        }
        result.register();
        return (T) result;
    }

    @Override
    public void acceptOwner(@NotNull AcHandle ownerHandle) {
        // Registering on owner acceptance puts entries into the tables. A warning is logged when
        // the accepted handle is not the same object as the soft owner handle.
        super.acceptOwner(ownerHandle);
        register();
        if (ownerHandle != getSoftHandleToOwnerObject()) {
            Debug.warn("%0 %1 is owned by %2 instead of %3!",
                    getTableType(), getName(),
                    getSoftHandleToOwnerObject(), ownerHandle);
        }
    }

    /**
     * Does nothing at this level; subclasses can override it.
     */
    void connectToRoot(@NotNull Drawing drawing) {
        // for most objects, we can ignore this call
    }

    /**
     * Returns the resolved external references.
     * @return the resolved external references, empty by default
     */
    public @NotNull Iterable<T> getResolvedExternalReferences() {
        // Empty at this level; subclasses may return resolved entries.
        return Types.emptyIterable();
    }

    // ================================================================================================================
    // AcObject implementation

    @Override
    protected @NotNull EnumBitMask<PrivacyLeakFlags> getBasicPrivacyLeakFlags() {
        // Adds the Name flag to the inherited basic flags.
        return super.getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
    }

    // ================================================================================================================
    // Object methods

    @Override
    public String toString() {
        // Produces the superclass text followed by the name in double quotes.
        return String.format("%s \"%s\"", super.toString(), name);
    }
}
