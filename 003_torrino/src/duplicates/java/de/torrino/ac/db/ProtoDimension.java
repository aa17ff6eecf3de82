/*
 * Stands in for a DIMENSION entity while it is read from DXF. It keeps group 70 so that specialize
 * can pick the concrete dimension type from the low four bits and hand itself to that type to
 * build the real entity.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.util.Enums;

public class ProtoDimension extends ProtoEntity<ProtoDimension> {
    private short group70;

    public ProtoDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    @NotNull
    protected ProtoDimension create(@NotNull Drawing drawing) {
        return new ProtoDimension(drawing);
    }

    @Override
    @NotNull
    public AcEntity<?> specialize(@NotNull DxfReadState state, boolean updateValues) throws AcException {
        // Only the low four bits choose the type. For example, group70 = 0x21 gives 0x21 & 0x0F =
        // 1, the Type with ordinal 1. A field that was never set stays 0 and picks ordinal 0.
        AcDimension.Type type = Enums.getEnumFromOrdinal(AcDimension.Type.values(), this.group70 & 0x0F);
        if (type == null) throw new AcInternalException(String.format("Unknown dimension type value: %s", this.group70));
        return type.specialized(this, state);
    }

    @Override
    public boolean setGroup(short groupId, short value, @NotNull DxfReadState state) {
        switch (groupId) {
            case 70:
                // Group 70 is kept in the field and is not handed to super, so it is not among the
                // groups recorded for replay.
                this.group70 = value;
                state.setInNeedOfSpecialization();
                return true;
            default:
                return super.setGroup(groupId, value, state);
        }
    }

    @Override
    @NotNull
    public String getEntityType() {
        return "DIMENSION";
    }
}
