package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

/**
 * Proto class for a {@link AcDimension}. This guy takes care of creating the various
 * {@link AcDimension} {@linkplain AcDimension.Type types}.
 */
public class ProtoDimension extends ProtoEntity<ProtoDimension> {

    /**
     * Raw value of group code 70; its lower 4 bits select the dimension type when the proto entity
     * is specialized.
     */
    private short group70;

    public ProtoDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    //------------------------------------------------------------
    // METHODS OF SUPER CLASS

    @Override
    @NotNull
    protected ProtoDimension create(@NotNull Drawing drawing) {
        return new ProtoDimension(drawing);
    }

    @Override
    @NotNull
    public AcEntity<?> specialize(@NotNull DxfReadState state, boolean isTable) throws AcException {
        // the lower 4 bits of group 70 define the dimension type
        AcDimension.Type type = Enums.getEnumFromOrdinal(AcDimension.Type.values(), group70 & 15);
        // The message shows the full group 70 value, not just the masked type bits, so any extra
        // high bits appear in the error as well.
        if (type == null) {
            // For example, a value of 38 masks to 38 & 15 = 6, and the error is raised only when 6
            // is not a valid Type ordinal.
            throw new AcInternalException(String.format("Unknown dimension type value: %s", group70));
        }
        return type.specialized(this, state);
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        switch (code) {
            case 70:
                group70 = value;
                // Setting group 70 marks the read state so that specialize is called afterwards to
                // build the concrete dimension type.
                state.setInNeedOfSpecialization();
                return true;
        }
        // All other codes, and any value codes not handled here, go to the generic entity
        // handling.
        return super.setGroup(code, value, state);
    }

    //------------------------------------------------------------
    // IMPLEMENTATION OF AcEntity

    @Override
    @NotNull
    public String getEntityType() {
        return "DIMENSION";
    }
}
