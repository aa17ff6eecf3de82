/*
 * Models a rotation grip object of a dynamic block's evaluation graph. It can be created empty for
 * a drawing or attached to a graph node, and it adds no fields of its own. On DXF output it writes
 * only the parent's content followed by its own subclass marker. The other overrides return fixed
 * answers: venial severity when missing, name-only privacy flags, the evaluation-graph capability
 * flags, class registration for every version, and no matching object in another drawing.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * <p>Class {@code AcBlockRotationGrip}.</p>
 */
public class AcBlockRotationGrip extends AcBlockGrip<AcBlockRotationGrip> {

    public AcBlockRotationGrip(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates a rotation grip attached to the given evaluation graph node.
     *
     * @param parent the parent node
     * @param objType the object type
     */
    public AcBlockRotationGrip(@NotNull AcEvalGraph.Node parent, @NotNull String objType) {
        super(parent, objType);
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The parent content must be written first so the subclass marker follows the base class
        // groups in the record.
        super.writeSubClassContent(writer);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    /*=======================================================================================*
     * This class                                                                            *
     *=======================================================================================*/

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @Nullable AcBlockRotationGrip getSameObject(@NotNull Drawing oth) {
        // Always null, so an existing object in the other drawing is never reused for this grip.
        return null;
    }

    @Override
    protected @NotNull AcBlockRotationGrip create(@NotNull Drawing drawing) {
        // Factory hook that returns an empty instance bound to the given drawing.
        return new AcBlockRotationGrip(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Returns true whatever the version, so the class is registered for every output version.
        return true;
    }

    @Override
    public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    public static final String DXF_RECORD_NAME = "BLOCKROTATIONGRIP";
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockRotationGrip";

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
