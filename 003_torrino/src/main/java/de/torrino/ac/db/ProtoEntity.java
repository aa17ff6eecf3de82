/*
 * Serves as a placeholder entity during DXF reading. Every group value it receives is recorded in
 * arrival order, and once the concrete type is known, replayTo feeds the recorded groups and the
 * start line into the real entity. The other entity operations, from bounds to writing, throw
 * AcInternalException, because a proto entity must be replaced by its specialized entity before
 * any of them is used. Subclasses intercept the groups that decide the target type and call the
 * matching setGroup here so those groups are still kept for replay.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.LinkedList;
import java.util.List;

abstract class ProtoEntity<T extends ProtoEntity<T>> extends AcEntity<T> {
    /**
     * Order matters because replay applies each group to the target entity in the same sequence in
     * which it was read.
     */
    @NotNull
    private final List<DxfGroup> groups = new LinkedList<>();

    public ProtoEntity(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        // This and the following overrides fail at once instead of returning placeholder data, so
        // a proto entity that escapes specialization is noticed at its first use.
        throw new AcInternalException("Called accept() on proto entity!");
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds,
                          @NotNull Transformation3D trafo,
                          @NotNull RayBoundsHandling rayBoundsHandling,
                          boolean includeZeroSize) {
        throw new AcInternalException("Called addBounds() on proto entity!");
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        throw new AcInternalException("Called translate() on proto entity!");
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        throw new AcInternalException("Called needsClassRegister() on proto entity!");
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        throw new AcInternalException("Called getMissingSeverity() on proto entity!");
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        throw new AcInternalException("Called getPrivacyLeakFlagsDwg() on proto entity!");
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        throw new AcInternalException("Called getPrivacyLeakFlagsDxf() on proto entity!");
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        throw new AcInternalException("Called getMainAutocadClassName() on proto entity!");
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        throw new AcInternalException("Called write() on proto entity!");
    }

    @Override
    public boolean setGroup(short groupId, double value, @NotNull DxfReadState state) {
        // Each setGroup overload wraps the value in the group class that matches its Java type and
        // always reports the group as accepted, so no group is rejected at the proto stage.
        this.groups.add(new DxfFloatGroup(groupId, value));
        return true;
    }

    @Override
    public boolean setGroup(short groupId, short value, @NotNull DxfReadState state) {
        this.groups.add(new DxfInt16Group(groupId, value));
        return true;
    }

    @Override
    public boolean setGroup(short groupId, @NotNull String value, @NotNull DxfReadState state) {
        this.groups.add(new DxfStringGroup(groupId, value));
        return true;
    }

    @Override
    public boolean setGroup(short groupId, int value, @NotNull DxfReadState state) {
        this.groups.add(new DxfInt32Group(groupId, value));
        return true;
    }

    @Override
    public boolean setGroup(short groupId, long value, @NotNull DxfReadState state) {
        this.groups.add(new DxfInt64Group(groupId, value));
        return true;
    }

    @Override
    public boolean setGroup(short groupId, @NotNull byte[] value, @NotNull DxfReadState state) {
        this.groups.add(new DxfByteArrayGroup(groupId, value));
        return true;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // Reaching the end of the entity flags the read state as needing specialization, so this
        // proto can be turned into its real entity.
        state.setInNeedOfSpecialization();
        return true;
    }

    /**
     * Pass the groups from this proto entity on to another entity.
     *
     * @param other The other entity
     * @param state the reading state
     * @throws AcException when a problem occurs
     */
    void replayTo(@NotNull AcEntity<?> other, @NotNull DxfReadState state) throws AcException {
        // The start line is copied first so the target reports the same source position as the
        // proto. Then readTo applies each group to the target in recorded order.
        other.setStartLine(this.getStartLine());
        for (DxfGroup group : this.groups) {
            group.readTo(state, other);
        }
    }
}
