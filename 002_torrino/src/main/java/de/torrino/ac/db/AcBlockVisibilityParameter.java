/*
 * Holds the visibility parameter of a dynamic block: a label, a description, two flags, the
 * influenced entities and an ordered list of visibility sets, each with its own entities and
 * dynamic expressions. The setGroup overloads fill these fields from DXF groups while inside this
 * class's subclass section. Handle groups are not resolved at once but registered with the read
 * state, so the lists fill only after those resolvers run. Groups 94, 95, 332 and 333 act on
 * whichever visibility set was appended last by a 303 group, so each set's name must come before
 * its contents. writeSubClassContent emits the same groups back, deriving every count from the
 * current list sizes.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ExpandableIndexable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

/**
 * Represents the DXF part describing the visibility {@link AcBlockParameter} of a dynamic block,
 * which holds the influenced entities and a list of visibility sets.
 * <br>
 * AutoCAD Class name: {@value AUTOCAD_CLASS_NAME}<br>
 * DXF Record Name: {@value DXF_RECORD_NAME}
 */
public class AcBlockVisibilityParameter extends AcBlock1PtParameter<AcBlockVisibilityParameter> {

    /** DXF Record name */
    public static final String DXF_RECORD_NAME = "BLOCKVISIBILITYPARAMETER";

    /** AutoCAD Class name */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockVisibilityParameter";

    /**
     * Set from short group 281, where any nonzero value becomes true, and written back as a
     * boolean under 281.
     */
    private boolean flag1;

    @NotNull
    private String parameterLabel = "";

    @NotNull
    private String parameterDescription = "";

    /**
     * Read from int group 91, where any nonzero value logs a warning and becomes true; written
     * back as 1 or 0.
     */
    private boolean flag2;

    /**
     * Influenced entities, appended by the 331 resolvers once handles resolve; the result of add
     * is always stored back into the field.
     */
    @NotNull
    private ExpandableIndexable<AcEntity<?>> entities = ExpandableIndexable.empty();

    /**
     * Visibility sets in file order; each 303 group appends one, and later per-set groups target
     * the last element.
     */
    @NotNull
    private ExpandableIndexable<VisibiltiySet> visibilitySets = ExpandableIndexable.empty();

    /**
     * Constructs a new <code>AcBlockVisibilityParameter</code>
     * and assigns it the given drawing.
     *
     * @param drawing the drawing to assign the visibility parameter to.
     */
    public AcBlockVisibilityParameter(@NotNull Drawing drawing) {
        super(drawing);
    }

    public AcBlockVisibilityParameter(@NotNull AcEvalGraph.Node node, @NotNull String dxfRecordType) {
        super(node, dxfRecordType);
    }

    /**
     * Scalars and strings are copied directly, while entity references are re-linked to their
     * clones through listeners, so the lists fill only as the context creates those clones.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> srcObject, @NotNull CloneContext context) {
        super.deepCopyFrom(srcObject, context);

        AcBlockVisibilityParameter src = (AcBlockVisibilityParameter)srcObject;

        this.flag1 = src.flag1;
        this.parameterLabel = src.parameterLabel;
        this.parameterDescription = src.parameterDescription;
        this.flag2 = src.flag2;

        // Starts from an empty list so that only re-linked clones end up here; a clone that turns
        // out not to be an entity is logged and skipped.
        this.entities = ExpandableIndexable.empty();
        for (AcEntity<?> srcEntity : src.entities) {
            context.addCloneListener(srcEntity.getHandle(), CloneContext.CloneCreation.SharedCreate, (oldHandle, newObject) -> {
                AcEntity<?> newEntity = newObject.getObjectAs(AcEntity.class);
                if (newEntity == null) Debug.error("Not an entity: %0", newObject.getObject());
                else this.entities = this.entities.add(newEntity);
            });
        }
        // Each set is rebuilt through the cloning constructor of VisibiltiySet, which registers
        // its own listeners for its entities and expressions.
        this.visibilitySets = ExpandableIndexable.fromIndexable(src.visibilitySets.view(vs -> new VisibiltiySet(vs, context)));
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                // Even inside this class's section, subclass markers and application names are
                // forwarded to the superclass.
                case 100:
                case 1001:
                    // subclass markers and application names are left to super
                    return super.setGroup(groupCode, value, readState);
                case 301:
                    // parameter label
                    this.parameterLabel = value;
                    return true;
                case 302:
                    // parameter description
                    this.parameterDescription = value;
                    return true;
                // Opens a new visibility set with empty lists; following 94, 95, 332 and 333
                // groups apply to it until the next 303.
                case 303:
                    // Visibility state
                    this.visibilitySets = this.visibilitySets.add(new VisibiltiySet(value));
                    return true;
                // The handle may point to an object not yet read, so the entity is added only when
                // the read state resolves it.
                case 331:
                    // pointer ID to entity
                    readState.addHandleResolver(AcHandle.parseHandle(value), handle -> {
                        AcEntity<?> entity = handle.getObjectAs(AcEntity.class);
                        if (entity == null) Debug.error("Not an entity: %0", handle.getObject());
                        else this.entities = this.entities.add(entity);
                    });
                    return true;
                // The target set is captured now, not when the resolver runs, so with 303 "A", 332
                // h1, 303 "B" the entity h1 still lands in set A. This relies on a 303 group
                // having come before.
                case 332:
                    // pointer to some entity of the last visibility set
                    final VisibiltiySet entitySet = this.visibilitySets.gyt(-1);
                    readState.addHandleResolver(AcHandle.parseHandle(value), handle -> {
                        AcEntity<?> entity = handle.getObjectAs(AcEntity.class);
                        if (entity == null) Debug.error("Not an entity: %0", handle.getObject());
                        else entitySet.addEntity(entity);
                    });
                    return true;
                // Same capture rule as for 332; a resolved object that is not an evaluation
                // expression is logged and not added.
                case 333:
                    // pointer to the dynamic expression of the last visibility set
                    final VisibiltiySet exprSet = this.visibilitySets.gyt(-1);
                    readState.addHandleResolver(AcHandle.parseHandle(value), handle -> {
                        AcEvalExpr<?> expr = handle.getObjectAs(AcEvalExpr.class);
                        if (expr == null) Debug.error("Not an evaluation expression: %0", handle.getObject());
                        else exprSet.addDynamicExpression(expr);
                    });
                    return true;
                default:
                    // all other cases not mine
            }
            // Returning false reports a group code this class section does not handle.
            return false;
        }
        else {
            // Groups outside this class's section belong to the superclass levels.
            return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                // 281 is the only short group this class reads.
                case 281:
                    // flag
                    this.flag1 = value != 0;
                    return true;
                default:
                    // all other cases not mine
            }
            return false;
        }
        else {
            return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                // Only zero and nonzero are kept; the exact value is lost, so a value such as 2 is
                // written back as 1.
                case 91:
                    // flag
                    if (value != 0) {
                        Debug.warn("91 group with a value different from 0: %0. " +
                                "Anything may happen!", value);
                    }
                    this.flag2 = value != 0;
                    return true;
                // The announced count is not stored; the list is only cleared, and the count is
                // recomputed from its size on write.
                case 92:
                    // number of visibility sets (303 groups)
                    this.visibilitySets = ExpandableIndexable.empty();
                    return true;
                // Clears the influenced entities before their 331 groups arrive.
                case 93:
                    // number of 331 groups
                    this.entities = ExpandableIndexable.empty();
                    return true;
                // Clears the entities of the most recently added set, so it relies on that set's
                // 303 group having been read first.
                case 94:
                    // number of 332 groups of last visibility set
                    this.visibilitySets.gyt(-1).setEntities(ExpandableIndexable.empty());
                    return true;
                // Clears the expressions of the most recently added set, with the same ordering
                // requirement as 94.
                case 95:
                    // number of 333 groups of last visibility set
                    this.visibilitySets.gyt(-1).setDynamicExpressions(ExpandableIndexable.empty());
                    return true;
                default:
                    // all other cases not mine
            }
            return false;
        }
        else {
            return super.setGroup(groupCode, value, readState);
        }
    }

    /**
     * Write the subclass contents to the DXF file
     * using the provided writer.
     *
     * @param writer the DXF writer to use.
     */
    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Superclass groups come first, then this class's marker, so the reader sees this section
        // after the parent sections.
        super.writeSubClassContent(writer);

        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        writer.write(281, this.flag1);
        writer.write(301, this.parameterLabel);
        writer.write(302, this.parameterDescription);
        // The int flag is written back as 1 or 0.
        writer.writeInt32(91, this.flag2 ? 1 : 0);

        // The count comes from the list size, so it always matches the number of 331 handles that
        // follow.
        writer.writeInt32(93, this.entities.size());
        for (AcEntity<?> entity : this.entities) writer.writeHandle(331, entity);

        writer.writeInt32(92, this.visibilitySets.size());
        // Each set writes its own 303, 94, 332, 95 and 333 groups in the order the reader expects.
        for (VisibiltiySet visibiltiySet : this.visibilitySets) visibiltiySet.write(writer);
    }

    public boolean getFlag1() {
        return flag1;
    }

    public void setFlag1(boolean flag1) {
        this.flag1 = flag1;
    }

    @NotNull
    public String getParameterLabel() {
        return parameterLabel;
    }

    public void setParameterLabel(@NotNull String parameterLabel) {
        this.parameterLabel = parameterLabel;
    }

    @NotNull
    public String getParameterDescription() {
        return parameterDescription;
    }

    public void setParameterDescription(@NotNull String parameterDescription) {
        this.parameterDescription = parameterDescription;
    }

    public boolean getFlag2() {
        return flag2;
    }

    public void setFlag2(boolean flag2) {
        this.flag2 = flag2;
    }

    @NotNull
    public ExpandableIndexable<AcEntity<?>> getInfluencedEntities() {
        // Returns the field itself, so what a caller gets depends on how ExpandableIndexable
        // handles later changes.
        return entities;
    }

    public void setInfluencedEntities(@NotNull ExpandableIndexable<AcEntity<?>> entities) {
        this.entities = entities;
    }

    public void addEntity(@NotNull AcEntity<?> entity) {
        // Stores the result of add back, the same way the read and clone paths do.
        this.entities = this.entities.add(entity);
    }

    @NotNull
    public ExpandableIndexable<VisibiltiySet> getVisibilitySets() {
        return visibilitySets;
    }

    public void setVisibilitySets(@NotNull ExpandableIndexable<VisibiltiySet> visibilitySets) {
        this.visibilitySets = visibilitySets;
    }

    public void addVisibilitySet(@NotNull VisibiltiySet visibilitySet) {
        this.visibilitySets = this.visibilitySets.add(visibilitySet);
    }

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the handle of the same object in the destined drawing.
     *
     * @param to the destined drawing
     * @return {@code null}, because there may be no equivalent in the destined drawing or the destined drawing can
     * hardly be determined.
     */
    @Nullable
    @Override
    public AcBlockVisibilityParameter getSameObject(@NotNull Drawing to) {
        // Always null, so this parameter is never matched to an object in another drawing.
        return null;
    }

    @Override
    @NotNull
    protected AcBlockVisibilityParameter create(@NotNull Drawing drawing) {
        return new AcBlockVisibilityParameter(drawing);
    }

    @Override
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // A class registration is requested for every version.
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        // Marks this object as a venial one when it is missing.
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Flags this record for name data in DWG output.
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        // Flags this record for name data in DXF output.
        return PrivacyLeakFlags.NAMES;
    }

    /**
     * Returns the DXF record name of this {@link AcObject}.
     *
     * @return the DXF name
     */
    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * Returns the name of the "main" AutoCAD Class for this {@link AcObject}.
     * For some derived classes the subclass may appear twice or more, but the result will always be the same.
     *
     * @return the class name, or {@code null} if this object does not handle any subclass
     */
    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }


    /**
     * Represents a &quot;visibility set&quot;, which consists of the set name,
     * a list of {@link AcEntity entities} and a list of {@link AcEvalExpr dynamic expressions}.
     */
    public static class VisibiltiySet implements DxfWriteInterface {

        /**
         * Set name, written as group 303.
         */
        @NotNull
        private String name = "";

        @NotNull
        private ExpandableIndexable<AcEntity<?>> entities = ExpandableIndexable.empty();

        @NotNull
        private ExpandableIndexable<AcEvalExpr<?>> dynamicExpressions = ExpandableIndexable.empty();

        /**
         * Used by the 303 reader; entity and expression lists start empty and are filled by later
         * groups or resolvers.
         */
        public VisibiltiySet(@NotNull String name) {
            this.name = name;
        }

        /**
         * Cloning constructor; the name is copied at once, while both lists are rebuilt from
         * clones as the context reports them.
         */
        VisibiltiySet(@NotNull VisibiltiySet src, @NotNull CloneContext context) {
            this.name = src.name;

            this.entities = ExpandableIndexable.empty();
            for (AcEntity<?> srcEntity : src.entities) {
                // Adds the clone once it is created; a clone that is not an entity is logged and
                // left out.
                context.addCloneListener(srcEntity.getHandle(), CloneContext.CloneCreation.SharedCreate, (oldHandle, newObject) -> {
                   AcEntity<?> newEntity = newObject.getObjectAs(AcEntity.class);
                   if (newEntity == null) Debug.error("Not an entity: %0", newObject.getObject());
                   else this.entities = this.entities.add(newEntity);
                });
            }
            this.dynamicExpressions = ExpandableIndexable.empty();
            for (AcEvalExpr<?> srcDynamicExpression : src.dynamicExpressions) {
                // Adds the cloned expression once it is created; a clone of another type is logged
                // and left out.
                context.addCloneListener(srcDynamicExpression.getHandle(), CloneContext.CloneCreation.SharedCreate, (oldHandle, newObject) -> {
                    AcEvalExpr<?> newDynExpr = newObject.getObjectAs(AcEvalExpr.class);
                    if (newDynExpr == null) Debug.error("Not an evaluation expression: %0", newObject.getObject());
                    else this.dynamicExpressions = this.dynamicExpressions.add(newDynExpr);
                });
            }
        }

        @NotNull
        public String getName() {
            return name;
        }

        public void setName(@NotNull String name) {
            this.name = name;
        }

        @NotNull
        public ExpandableIndexable<AcEntity<?>> getEntities() {
            return entities;
        }

        public void setEntities(@NotNull ExpandableIndexable<AcEntity<?>> entities) {
            this.entities = entities;
        }

        public void addEntity(@NotNull AcEntity<?> entity) {
            this.entities = this.entities.add(entity);
        }

        @NotNull
        public ExpandableIndexable<AcEvalExpr<?>> getDynamicExpressions() {
            return dynamicExpressions;
        }

        public void setDynamicExpressions(@NotNull ExpandableIndexable<AcEvalExpr<?>> dynamicExpressions) {
            this.dynamicExpressions = dynamicExpressions;
        }

        public void addDynamicExpression(@NotNull AcEvalExpr<?> dynamicExpression) {
            this.dynamicExpressions = this.dynamicExpressions.add(dynamicExpression);
        }

        /**
         * Nothing needs preparing before a set is written.
         */
        @Override
        public void prepareWrite(@NotNull WritePreparator writePreparator) {}

        @Override
        public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
            // The name comes first because the reader opens a new set on 303 and attaches the
            // groups that follow it.
            dxfWriter.write(303, name);

            // The entity count comes from the list size, so it always matches the 332 handles
            // written next.
            dxfWriter.writeInt32(94, this.entities.size());
            for (AcEntity<?> entity : this.entities) dxfWriter.writeHandle(332, entity);

            // The expression count comes from the list size, so it always matches the 333 handles
            // written next.
            dxfWriter.writeInt32(95, this.dynamicExpressions.size());
            for (AcEvalExpr<?> dynExpr : this.dynamicExpressions) dxfWriter.writeHandle(333, dynExpr);
        }
    }
}
