/*
 * Stands in for a POLYLINE entity while it is read from DXF and chooses which of four concrete
 * classes to build: a 2D polyline, a 3D polyline, a polygon mesh or a polyface mesh. Group 70
 * flags and group 100 subclass markers each overwrite the choice, so the last such group read
 * decides. Finishing the read falls back to a 2D polyline. specialize then calls the chosen
 * constructor with this proto, which still holds every group for replay.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;

class ProtoPolyline extends ProtoEntity<ProtoPolyline> {

    private static final Creator POLYLINE2D = AcPolyline2D::new;
    private static final Creator POLYLINE3D = AcPolyline3D::new;
    private static final Creator POLY_MESH = AcPolyMesh::new;
    private static final Creator POLY_FACE_MESH = AcPolyFaceMesh::new;

    /**
     * Matches the constructors of the four target classes, which take the proto and the read
     * state.
     */
    private interface Creator {
        @NotNull AcEntity<?> create(@NotNull ProtoPolyline proto, @NotNull DxfReadState state) throws AcException;
    }

    /**
     * Stays null until group 70, a known group 100 marker or finishRead sets it.
     */
    private Creator creator;

    ProtoPolyline(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    @NotNull
    protected ProtoPolyline create(@NotNull Drawing drawing) {
        return new ProtoPolyline(drawing);
    }

    @Override
    public boolean setGroup(short groupId, short value, @NotNull DxfReadState state) {
        switch (groupId) {
            case 70:
                EnumBitMask<AcPolyline.TypeFlags> flags = AcPolyline.TypeFlags.fromInternal(value);
                // Flags are tested in priority order. A value with both PolyFace and Mesh set
                // yields a polyface mesh, and any value with none of the three flags yields a 2D
                // polyline.
                if (flags.isSet(AcPolyline.TypeFlags.PolyFace)) {
                    this.creator = POLY_FACE_MESH;
                    state.setInNeedOfSpecialization();
                } else if (flags.isSet(AcPolyline.TypeFlags.Mesh)) {
                    this.creator = POLY_MESH;
                    state.setInNeedOfSpecialization();
                } else if (flags.isSet(AcPolyline.TypeFlags.ThreeDimensional)) {
                    this.creator = POLYLINE3D;
                    state.setInNeedOfSpecialization();
                } else {
                    this.creator = POLYLINE2D;
                    state.setInNeedOfSpecialization();
                }
                break;
        }
        // Both overrides always pass the group on to super, so it is recorded for replay to the
        // specialized entity.
        return super.setGroup(groupId, value, state);
    }

    @Override
    public boolean setGroup(short groupId, @NotNull String value, @NotNull DxfReadState state) {
        switch (groupId) {
            case 100:
                // Subclass markers other than these four leave the current choice untouched.
                switch (value) {
                    case "AcDb2dPolyline":
                        this.creator = POLYLINE2D;
                        state.setInNeedOfSpecialization();
                        break;
                    case "AcDb3dPolyline":
                        this.creator = POLYLINE3D;
                        state.setInNeedOfSpecialization();
                        break;
                    case "AcDbPolygonMesh":
                        this.creator = POLY_MESH;
                        state.setInNeedOfSpecialization();
                        break;
                    case "AcDbPolyFace":
                        this.creator = POLY_FACE_MESH;
                        state.setInNeedOfSpecialization();
                        break;
                }
                break;
        }
        return super.setGroup(groupId, value, state);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // Finishing the read falls back to a 2D polyline when groups 70 and 100 made no choice.
        if (this.creator == null) this.creator = POLYLINE2D;
        state.setInNeedOfSpecialization();
        return super.finishRead(state);
    }

    @Override
    @NotNull
    public String getEntityType() {
        return "POLYLINE";
    }

    @Override
    @NotNull
    public AcEntity<?> specialize(@NotNull DxfReadState state, boolean updateValues) throws AcException {
        // With updateValues set the entity falls back to a 2D polyline when no creator was chosen.
        if (updateValues) return (this.creator != null ? this.creator : POLYLINE2D).create(this, state);
        return this.creator.create(this, state);
    }
}
