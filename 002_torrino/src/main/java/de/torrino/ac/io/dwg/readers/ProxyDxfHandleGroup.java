package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.List;

/**
 * A group, that has been adopted to contain valid proxy group data.
 * Internally, a {@link de.torrino.ac.db.groups.DxfHandleGroup} is used.
 */
class ProxyDxfHandleGroup extends DxfGroup {
    /**
     * Replaced, never mutated, whenever the handle changes.
     */
    @NotNull
    private DxfHandleGroup wrapped;

    /**
     * Constructs a proxy handle group of the given code.
     *
     * @param code the group code
     */
    public ProxyDxfHandleGroup(short code) {
        // Starts without a handle; setHandle supplies it once known.
        this(code, null);
    }

    private ProxyDxfHandleGroup(short code, @Nullable AcHandle handle) {
        super(code);
        this.wrapped = new DxfHandleGroup(code, handle);
    }

    @Override
    @Nullable
    public Object getContent() {
        return wrapped.getContent();
    }

    @Override
    @NotNull
    public String getContentAsString() {
        return wrapped.getContentAsString();
    }

    @Override
    public void write(@NotNull DxfWriter writer) throws AcException {
        wrapped.write(writer);
    }

    @Override
    @NotNull
    public DxfGroup getRecodedGroup(short otherCode) throws AcException {
        // The recoded group carries the current handle under the new code.
        return new ProxyDxfHandleGroup(otherCode, wrapped.getContent());
    }

    /**
     * Replaces the handle value of this group.
     * This recreates the inner handle group object.
     *
     * @param handle the new handle
     */
    void setHandle(@NotNull final AcHandle handle) {
        // The handle cannot be changed in place, so a new inner group is built with the same code.
        wrapped = new DxfHandleGroup(getCode(), handle);
    }

    /**
     * Returns a list with one entry: this group.
     * <em>It does not unfold the inner handle group!</em>
     * Thus, a search for an AcHandle group for this instance will not find the
     * inner handle object of this ProxyDxfHandleGroup object.
     *
     * @return a list with this object as only entry.
     */
    @NotNull
    @Override
    public List<DxfGroup> flatten() {
        // Returning only this group keeps the inner handle group from being found and changed by
        // generic handle processing.
        return Types.asList(this);
    }

}
