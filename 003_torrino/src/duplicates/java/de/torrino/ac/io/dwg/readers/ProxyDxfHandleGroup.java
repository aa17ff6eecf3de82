/*
 * Wraps a DxfHandleGroup and passes content lookup and writing through to it, so the handle can be
 * swapped later through setHandle while this group object stays where it was placed. Recoding
 * copies the current handle into a new proxy that carries the new code.
 */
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

class ProxyDxfHandleGroup extends DxfGroup {
    @NotNull
    private DxfHandleGroup wrapped;

    public ProxyDxfHandleGroup(short code) {
        this(code, null);
    }

    private ProxyDxfHandleGroup(short code, @Nullable AcHandle value) {
        super(code);
        wrapped = new DxfHandleGroup(code, value);
    }

    @Override
    @Nullable
    public Object getContent() {
        return wrapped.getContent();
    }

    @Override
    public void write(@NotNull DxfWriter writer) throws AcException {
        wrapped.write(writer);
    }

    @Override
    @NotNull
    public DxfGroup getRecodedGroup(short code) throws AcException {
        return new ProxyDxfHandleGroup(code, wrapped.getContent());
    }

    void setHandle(@NotNull AcHandle value) {
        // The wrapped group is replaced, not changed in place. The group code from the superclass
        // is kept.
        wrapped = new DxfHandleGroup(getCode(), value);
    }

    @NotNull
    @Override
    public List<DxfGroup> flatten() {
        // The result is a one-element list holding this proxy rather than the wrapped group, so a
        // handle set later still appears through the flattened result.
        return Types.asList(new DxfGroup[]{this});
    }
}
