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
 * An AcTableEntry is a symbol table record, which in the DXF file format is a handled object, too.
 * <p>
 * Name changes are reported to interested parties via
 * {@link java.beans.PropertyChangeListener}s.
 *
 */
public abstract class AcTableEntry<T extends AcTableEntry<T>> extends AcHandledObject<T> implements TableEntry, NamedObject {

    public final static String AUTOCAD_CLASS_NAME = "AcDbSymbolTableRecord";

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * The name of the table entry
     */
    private String name;

    /**
     * The number of references to this table entry
     */
    private Counter referenceCounter = new ThreadSafeCounter();

    /**
     * Creates a new, empty (unnamed) AcTableEntry.
     *
     * @param drawing the drawing this entry belongs to
     */
    protected AcTableEntry(@NotNull final Drawing drawing) {
        super(drawing);
        // The name starts empty rather than null, so getName never returns null for a new entry.
        this.name = "";
    }

    /**
     * Creates a new AcTableEntry with the given name.
     *
     * @param initialName the initial name of the table entry
     * @param drawing     the drawing this entry belongs to
     */
    protected AcTableEntry(@NotNull String initialName, @NotNull Drawing drawing) {
        super(drawing);
        // The initial name is trimmed, the same as in setName.
        this.name = initialName.trim();
    }

    /**
     * @see AcHandledObject#deepCopyFrom(AcHandledObject, CloneContext)
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext context) {
        super.deepCopyFrom(original, context);
        this.name = ((AcTableEntry<?>) original).name;
        // Nothing to deep clone here
    }

    /**
     * @see AcHandledObject#needsClassRegister(AcVersion)
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }

    /**
     * @see AcHandledObject#setGroup(short, double, DxfReadState)
     */
    @Override
    public boolean setGroup(final short dxfCode, final double value, @NotNull final DxfReadState state) {
        // Double groups are always rejected here, and the superclass is not consulted.
        return false;
    }

    /**
     * @see AcHandledObject#setGroup(short, String, DxfReadState)
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public boolean setGroup(final short dxfCode, @NotNull final String value, @NotNull final DxfReadState state) {
        switch (dxfCode) {
            // Group 2 goes through setName, so the value is trimmed and a name change event fires.
            case 2:
                setName(value);
                return true;
        }
        return super.setGroup(dxfCode, value, state);
    }

    /**
     * @return {@code false} always
     */
    @Override
    public boolean isTerm() {
        return false;
    }

    /**
     * Checks whether this table entry is used ("referenced") by any entity.
     *
     * @return {@code true} iff the table entry has a reference count different from 0.
     */
    @Override
    public boolean isReferenced() {
        return this.referenceCounter.getValue() != 0;
    }

    /**
     * Gets the reference count.
     *
     * @return the reference count
     */
    @SuppressWarnings("WeakerAccess")
    public int getReferenceCount() {
        return this.referenceCounter.getValue();
    }

    /**
     * Increment the reference count by 1
     */
    void reference() {
        this.referenceCounter.add1();
    }

    /**
     * Decrement the reference count by 1
     */
    void unReference() {
        // A negative result means more unreferences than references. It is logged and the count is
        // reset to 0.
        if (this.referenceCounter.subtract1() < 0) {
            Debug.error("Unreferenced called more often than referenced for %0 '%1'!", this.getTableType(), this.getName());
            this.referenceCounter.setValue(0);
        }
    }

    /**
     * @return the name of the table entry
     */
    @Override
    @NotNull
    public String getName() {
        return this.name;
    }

    /**
     * Sets a new name for the entry.
     * <p>
     * Please note that
     * for a {@link AcTable}
     * this might end in a chaos regarding lookups
     * because the table still has the entries stored under its <b>old</b> key.
     * </p>
     * <p>
     * Fires a {@code "ac.namedObject.name"} property change event.
     * </p>
     *
     * @param newName the new name
     */
    @Override
    public void setName(@NotNull String newName) {
        // The name is trimmed before comparing, so a name that differs only in surrounding
        // whitespace fires no event.
        newName = newName.trim();
        if (!newName.equals(this.name)) {
            String oldName = this.name;
            this.name = newName;
            firePropertyChange("ac.namedObject.name", oldName, newName);
        }
    }

    /**
     * @return the table type, which is the object type
     */
    @Override
    @NotNull
    public String getTableType() {
        return getObjectType();
    }

    /**
     * Write an entry header.
     *
     * @param writer The writer.
     * @throws AcException in case of trouble during writing
     */
    @Override
    protected void writePreamble(@NotNull final ExtendedDxfWriter writer) throws AcException {
        super.writePreamble(writer);
        // Subclass markers are written only for R13 and newer. The group 2 name is always written.
        if (getDrawing().isR13orNewer()) {
            writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
            writeSubclassMarker(writer, getMainAutocadClassName());
        }
        writer.writeKeyword(2, getName());
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Always throws, so concrete entries must override write.
        throw new RuntimeException("write method is not implemented for AcTable!");
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> callback) {
        super.collectProperties(callback);
        callback.accept(ObjectPropertyInfo.get("infTableName", this.name, new int[]{2}));
    }

    /**
     * Adds a name change listener to the entry. Listeners will be informed about
     * property changes with name {@code "ac.namedObject.name"}.
     *
     * @param listener the name change listener
     */
    @Override
    public void addNameChangeListener(@NotNull PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", listener);
    }

    /**
     * Removes a name change listener from the entry.
     *
     * @param listener the name change listener
     */
    @Override
    public void removeNameChangeListener(@NotNull PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", listener);
    }

    /**
     * Register the entry in the drawing's tables
     */
    void register() {
        addToCollector(getDrawing().getTables());
    }

    /**
     * Unregister the entry from the drawing's tables
     */
    void unregister() {
        Drawing drawing = getDrawing();

        removeFromCollector(drawing.getTables());
    }

    @Override
    protected T createAndRegisterDeepClone(@NotNull final CloneContext cloneContext, @NotNull final Drawing sourceDrawing) {
        @SuppressWarnings("unchecked")
        AcTableEntry<T> clone = cloneContext.getRegisteredClone(this);
        // An already registered clone is reused, so cloning the same entry twice yields one copy.
        if (clone == null) {
            clone = createDeepClone(cloneContext);
            cloneContext.registerClone(this.getHandle(), clone.getHandle());
        }
        // The clone is registered in the tables on every call, including when it already existed.
        clone.register();
        return (T) clone;
    }

    @Override
    public void acceptOwner(@NotNull AcHandle owner) {
        super.acceptOwner(owner);
        // The entry registers itself as soon as an owner is accepted. A mismatch with the stored
        // soft owner handle, compared by identity, only produces a warning.
        register();
        if (owner != getSoftHandleToOwnerObject()) {
            Debug.warn("%0 %1 is owned by %2 instead of %3!", getTableType(), getName(), getSoftHandleToOwnerObject(), owner);
        }
    }

    @NotNull
    @Override
    protected EnumBitMask<PrivacyLeakFlags> getBasicPrivacyLeakFlags() {
        // Entries carry names, so Name is always added to the inherited flags.
        return super.getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
    }

    @NotNull
    public Iterable<T> getResolvedExternalReferences() {
        // No resolved external references by default.
        return Types.emptyIterable();
    }

    void connectToRoot(@NotNull Drawing drawing) {
        // To be re-implemented by subclasses
    }

    @Override
    public String toString() {
        return String.format("%s \"%s\"", super.toString(), this.name);
    }

}
