package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * This dictionary entry links dimensions or multi-leaders to objects.
 *
 * @dxfrecord {@value #DXF_RECORD_NAME}
 * @dxfinfo type='object'
 * @dxfinfo autocadclass='{@value #AUTOCAD_CLASS_NAME}'
 * @dxfinfo dictionaryname='{@value #DICTIONARY_KEY}'
 */
@SuppressWarnings("ClassReferencesSubclass")
public class AcDimAssoc extends AcObject<AcDimAssoc> {
    /** The AutoCAD/DXF record name for this objects. */
    public static final String DXF_RECORD_NAME = "DIMASSOC";

    public static final String AUTOCAD_CLASS_NAME = "AcDbDimAssoc";

    /**
     * The global dictionary key to put dimension associations here.
     */
    public static final String DICTIONARY_KEY = "ACAD_DIMASSOC";

    /** The temporary data key for the current associativity flag when reading a DXF file. */
    private static final String KEY_FLAG = "DIMASSOC.flag";

    /** The handle of the associated dimension or multi-leader entity. */
    private AcHandle dimensionEntityHandle;
    /** The associativity flags. */
    @NotNull
    private EnumBitMask<AssociativityFlags> associativityFlags;
    /** Flag for trans-space. */
    private boolean transSpace;
    /** The snap direction, i.e. "parallel" or "perpendicular". */
    @NotNull
    private SnapDirection snapDirection;
    /** The snap points. */
    @NotNull
    private Map<AssociativityFlags, List<SnapPointRef>> snapPoints = new EnumMap<>(AssociativityFlags.class);

    /**
     * Creates a new empty associativity dictionary without any contents.
     *
     * @param dwg the drawing this object belongs to.
     */
    AcDimAssoc(@NotNull Drawing dwg) {
        super(dwg);
        associativityFlags = AssociativityFlags.NONE;
        snapDirection = SnapDirection.Parallel;
    }

    /**
     * Creates a new empty associativity dictionary for a dimension.
     *
     * @param dimensionEntityHandle the dimension entity handle this associativity belongs to.
     */
    AcDimAssoc(@NotNull AcHandle dimensionEntityHandle) {
        this(dimensionEntityHandle.getDrawing());
        this.dimensionEntityHandle = dimensionEntityHandle;
    }

    /**
     * A deep copy is necessary.
     *
     * @param source the source object
     * @param context the current clone context
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        final AcDimAssoc dimAssoc = (AcDimAssoc) source;

        if (dimAssoc.dimensionEntityHandle != null) {
            // The handle is replaced only once the referenced entity gets its copy, so the copy
            // does not point to the source drawing's entity.
            context.addCloneListener(dimAssoc.dimensionEntityHandle, CloneContext.CloneCreation.SharedCreate,
                    (source1, copy) -> dimensionEntityHandle = copy);
        }

        // The bit mask is shared rather than copied. Assigning it works because set() and clear()
        // return a new mask instead of changing this one.
        associativityFlags = dimAssoc.associativityFlags;
        transSpace = dimAssoc.transSpace;
        snapDirection = dimAssoc.snapDirection;
        for (Map.Entry<AssociativityFlags, List<SnapPointRef>> entry : dimAssoc.snapPoints.entrySet()) {
            final List<SnapPointRef> copiedList = new ArrayList<>(entry.getValue().size());
            snapPoints.put(entry.getKey(), copiedList);

            for (SnapPointRef associativity : entry.getValue()) {
                // Each snap point builds fresh object references that follow the clone context, so
                // the copy never shares lists with the source.
                final SnapPointRef copiedAssociativity = new SnapPointRef(dimAssoc, associativity, context);
                copiedList.add(copiedAssociativity);
            }
        }
    }

    /**
     * {@inheritDoc}
     * There is no such object
     *
     * @param drawing the drawing in which we are looking for an object.
     * @return the found object or {@code null} if not found
     */
    @Nullable
    @Override
    public AcDimAssoc getSameObject(@NotNull Drawing drawing) {
        // Always null, so a copy into another drawing never merges with an existing association.
        return null;
    }

    @Override
    @NotNull
    protected AcDimAssoc create(@NotNull Drawing drawing) {
        return new AcDimAssoc(drawing);
    }

    /**
     * @return all snap points of the give kind.
     */
    @Nullable
    public List<SnapPointRef> getSnapPointRefs(@NotNull AssociativityFlags type) {
        // Returns null when no points of this kind exist. The returned list is the live one.
        return snapPoints.get(type);
    }

    @NotNull
    public SnapPointRef createSnapPointRef(@NotNull AssociativityFlags type) {
        // Returns a new empty snap point appended to the list of the given kind, creating that
        // list if needed.
        List<SnapPointRef> l = snapPoints.get(type);
        if (l == null) {
            l = new LinkedList<>();
            snapPoints.put(type, l);
            // The flag is set together with the first list entry, which keeps the flags and the
            // keys of snapPoints in step. prepareWrite() reports and repairs any mismatch.
            associativityFlags = associativityFlags.set(type);
        } else {
            // Only the newest point may end a list while reading, so all earlier points lose the
            // last point mark.
            for (SnapPointRef ref : l) {
                ref.setLastPoint(false);
            }
        }

        final SnapPointRef ref = new SnapPointRef();
        l.add(ref);
        return ref;
    }

    @Nullable
    public List<SnapPointRef> removeAllSnapPointData(@NotNull AssociativityFlags type) {
        // Clearing the flag and removing the list together keeps both in step. Returns null if no
        // points of this kind existed.
        associativityFlags = associativityFlags.clear(type);
        return snapPoints.remove(type);
    }


    // <editor-fold defaultstate="collapsed" desc="Construction">

    /**
     * Creates a new associativity dictionary for the given dimension.
     *
     * @param dim the dimension
     */
    public AcDimAssoc(@NotNull AcDimension<?> dim) {
        this(dim.getHandle());
    }

    /**
     * Creates a new associativity dictionary for the given multi-leader.
     *
     * @param leader the multi leader
     */
    public AcDimAssoc(@NotNull AcMLeader leader) {
        this(leader.getHandle());
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Properties">

    /** @return the dimension entity handle */
    public AcHandle getDimensionEntityHandle() {
        return dimensionEntityHandle;
    }

    void setDimensionEntityHandle(@NotNull AcHandle dimensionEntityHandle) {
        this.dimensionEntityHandle = dimensionEntityHandle;
    }

    /** @return all the associativity flags that are set */
    @NotNull
    public EnumBitMask<AssociativityFlags> getAssociativityFlags() {
        return associativityFlags;
    }

    /** @return the "trans-space" flag indicating whether the given object is in another layout. */
    public boolean isTransSpace() {
        return transSpace;
    }

    /** Sets the "trans-space" flag indicating whether the given object is in another layout. */
    public void setTransSpace(boolean transSpace) {
        this.transSpace = transSpace;
    }

    /** @return the snap direction, i.e. "parallel" or "perpendicular" */
    @NotNull
    public SnapDirection getSnapDirection() {
        return snapDirection;
    }

    /** Sets the snap direction, i.e. "parallel" or "perpendicular" */
    public void setSnapDirection(@NotNull SnapDirection snapDirection) {
        this.snapDirection = snapDirection;
    }

    @NotNull
    public Collection<List<SnapPointRef>> getSnapPoints() {
        // This is a live view, so changes to it affect the stored points.
        return snapPoints.values();
    }
    // </editor-fold>

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }


    // <editor-fold defaultstate="collapsed" desc="Interfaces / Abstract">
    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="DXF specific">

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion dxfVersion) {
        return true;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Nullable
    private SnapPointRef getCurrentData(@NotNull final DxfReadState state) {
        // The kind of snap point currently being read is kept in the read state between groups.
        // The last entry of its list is the point that receives the incoming groups.
        final AssociativityFlags type = state.getTemporaryData(KEY_FLAG, AssociativityFlags.class);
        if (type == null) {
            // should not reach this
            return null;
        }
        final List<SnapPointRef> list = getSnapPointRefs(type);
        if (list != null && !list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        // should also never reach this
        return null;
    }

    /**
     * This is for new data objects coming in (i.e. after group 1 == "AcDbOsnapPointRef")
     * @param state the read state to store information needed in the future
     * @return the new data if created
     */
    private SnapPointRef advanceCurrentData(@NotNull final DxfReadState state) {
        AssociativityFlags type = state.getTemporaryData(KEY_FLAG, AssociativityFlags.class);
        // The order of this list decides which flag each incoming snap point belongs to, so it has
        // to match the order used in write(), where points are also emitted by set flag.
        final List<AssociativityFlags> flags = AssociativityFlags.getAllSetFrom(associativityFlags);
        if (type == null) {
            // the first
            if (!flags.isEmpty()) {
                type = flags.get(0);
            }
        } else {
            final int index = flags.indexOf(type);

            final SnapPointRef currentData = getCurrentData(state);
            // Each marker group starts a new snap point. The current flag's list keeps growing
            // until its last point was seen (group 75 = 0), then reading moves on to the next set
            // flag in bit order. Example: flags with bits 0 and 2 set and two points for the first
            // flag give the sequence First, First, Third.
            if (currentData == null || currentData.isLastPoint()) {
                if (index >= 0 && index < flags.size() - 1) {
                    // the next flag
                    type = flags.get(index + 1);
                } else {
                    // No further set flag exists, so the marker is not consumed here and the
                    // temporary key is dropped below.
                    type = null;
                }
            }
        }
        if (type != null) {
            state.setTemporaryData(KEY_FLAG, type);
            return createSnapPointRef(type);
        } else {
            state.removeTemporaryData(KEY_FLAG);
            return null;
        }
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            // The class marker is checked before anything else so that group 1 always starts a new
            // snap point and never reaches the current one.
            if (groupCode == SnapPointRef.MARKER_GROUP && AcDimAssoc.SnapPointRef.AUTOCAD_CLASS_NAME.equals(value.trim())) {
                // Returns false when no set flag is left for this point, which passes the group on
                // to the superclass handling.
                return advanceCurrentData(state) != null;
            }

            // Header groups (330, 70, 71, 90) are only taken before the first snap point was
            // created. Once points exist, the same codes belong to the current snap point instead.
            if (snapPoints.isEmpty()) {
                switch (groupCode) {
                    case 330:
                        // replace handle
                        state.addHandleResolver(AcHandle.parseHandle(value), handle -> dimensionEntityHandle = handle);
                        return true;
                }
            } else {
                final SnapPointRef currentData = getCurrentData(state);
                if (currentData != null) {
                    if (currentData.setGroup(groupCode, value, state)) {
                        return true;
                    }
                }
            }

        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        // Unlike the other overloads, doubles always go to the current snap point, because the
        // header has no floating point groups.
        final SnapPointRef currentData = getCurrentData(state);
        if (currentData != null) {
            if (currentData.setGroup(groupCode, value, state)) {
                return true;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        if (snapPoints.isEmpty()) {
            switch (groupCode) {
                case 70:
                    transSpace = value != 0;
                    return true;
                case 71:
                    // Unknown codes keep the current direction instead of failing.
                    snapDirection = SnapDirection.fromInternal(value, snapDirection);
                    return true;
            }
        } else {
            final SnapPointRef currentData = getCurrentData(state);
            if (currentData != null) {
                if (currentData.setGroup(groupCode, value, state)) {
                    return true;
                }
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        if (snapPoints.isEmpty()) {
            switch (groupCode) {
                case 90:
                    // This must arrive before the first marker, because advanceCurrentData() walks
                    // these flags to assign the snap points.
                    associativityFlags = AssociativityFlags.fromInternal(value);
                    return true;
            }
        } else {
            final SnapPointRef currentData = getCurrentData(state);
            if (currentData != null) {
                if (currentData.setGroup(groupCode, value, state)) {
                    return true;
                }
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    /**
     * {@inheritDoc}
     *
     * @param preparator the write preparator instance that gathers metadata.
     */
    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        super.prepareWrite(preparator);
        for (List<SnapPointRef> list : snapPoints.values()) {
            // Recomputes the last point marks, because lists can be edited after reading. Example:
            // with three points the marks become false, false, true.
            int remainingValues = list.size();
            for (SnapPointRef ref : list) {
                ref.setLastPoint(--remainingValues == 0);
            }
        }
        // Makes the flags match the map keys, since write() picks the lists to write by the flags
        // and asserts that each list exists.
        for (AssociativityFlags type : AssociativityFlags.VALUES) {
            if (snapPoints.containsKey(type)) {
                if (!associativityFlags.isSet(type)) {
                    Debug.error("Associativity flag mismatch!");
                    associativityFlags = associativityFlags.set(type);
                }
            } else {
                if (associativityFlags.isSet(type)) {
                    Debug.error("Associativity flag mismatch!");
                    associativityFlags = associativityFlags.clear(type);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param writer the DXF writer
     * @throws AcException if something goes wrong
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);

        writer.write(330, dimensionEntityHandle);
        writer.write(90, associativityFlags);
        writer.write(70, transSpace);
        // The ordinal is written as the code, the inverse of SnapDirection.fromInternal.
        writer.writeInt16(71, snapDirection.ordinal());

        // Points are written grouped by flag in ascending bit order. This is the order
        // advanceCurrentData() expects when reading back.
        for (AssociativityFlags type : AssociativityFlags.getAllSetFrom(associativityFlags)) {
            final List<SnapPointRef> list = getSnapPointRefs(type);
            assert list != null;
            for (SnapPointRef spr : list) {
                spr.write(writer);
            }
        }
        writeEEDAndUnknownEmbeddedObjects(writer);
    }
    // </editor-fold>

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        snapPoints.values().forEach(list -> list.forEach(p -> p.collectReferences(collector)));
    }


    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }





    // <editor-fold defaultstate="collapsed" desc="Elements">
    public enum SnapDirection {
        Parallel, ///< "parallel"
        Perpendicular, ///< "perpendicular"
        ;

        // VALUES

        private static final SnapDirection VALUES[] = values();

        /**
         * @param index the AutoCAD code of snap direction
         * @return the Snap direction
         */
        @Nullable
        public static SnapDirection fromInternal(int index) {
            return Enums.getEnumFromOrdinal(VALUES, index);
        }

        /**
         * @param index the AutoCAD code of snap direction
         * @param deflt the default value to return in case nothing fits
         * @return the Snap direction or the default value
         */
        @NotNull
        public static SnapDirection fromInternal(int index, @NotNull SnapDirection deflt) {
            return Enums.getEnumFromOrdinal(VALUES, index, deflt);
        }
    }

    public enum ObjectSnapType {
        None,
        EndPoint,
        MidPoint,
        Center,
        Node,
        Quadrant,
        Intersection(true),
        Insertion,
        Perpendicular,
        Tangent,
        Mearest,
        ApparentIntersection(true),
        Parallel,
        StartPoint,
        ;

        private boolean needingIntersection;

        // constructors

        ObjectSnapType() {
            this(false);
        }

        ObjectSnapType(boolean needingIntersection) {
            this.needingIntersection = needingIntersection;
        }

        // VALUES

        private static ObjectSnapType VALUES[] = values();

        public boolean isNeedingIntersection() {
            return needingIntersection;
        }

        /**
         * @param index the AutoCAD code of 'object snap type'
         * @return the 'object snap type' or {@code null} if unknown
         */
        @Nullable
        public static ObjectSnapType fromInternal(int index) {
            return Enums.getEnumFromOrdinal(VALUES, index);
        }

        /**
         * @param index the AutoCAD code of 'object snap type'
         * @param deflt the default value to return in case nothing fits
         * @return the 'object snap type' or the default value
         */
        @NotNull
        public static ObjectSnapType fromInternal(int index, @NotNull ObjectSnapType deflt) {
            return Enums.getEnumFromOrdinal(VALUES, index, deflt);
        }
    }

    public enum SubEntType {
        Vertex,
        Edge,
        Face,
        ;

        // VALUES

        private static final SubEntType[] VALUES = values();

        /**
         * @param index the AutoCAD code of 'sub entity type'
         * @return the 'sub entity type' or {@code null} if unknown
         */
        @Nullable
        public static SubEntType fromInternal(int index) {
            return Enums.getEnumFromOrdinal(VALUES, index);
        }

        /**
         * @param index the AutoCAD code of 'sub entity type'
         * @param deflt the default value to return in case nothing fits
         * @return the 'sub entity type' or the default value
         */
        @NotNull
        public static SubEntType fromInternal(int index, @NotNull SubEntType deflt) {
            return Enums.getEnumFromOrdinal(VALUES, index, deflt);
        }
    }

    public enum AssociativityFlags implements BitFlag {
        FirstPointReference(0),
        SecondPointReference(1),
        ThirdPointReference(2),
        FourthPointReference(3),
        ;

        @NotNull
        private final BitFlag flag;

        // constructors

        AssociativityFlags(int bit) {
            flag = SimpleBitFlag.get(bit);
        }

        // VALUES

        private static final AssociativityFlags[] VALUES = values();

        /**
         * An empty 32 bit mask, which is the start value for new associations.
         */
        public static final EnumBitMask<AssociativityFlags> NONE = EnumBitMask.NONE32.cast(AssociativityFlags.class);

        @Override
        public boolean isSetIn(@NotNull BitMask bitmask) {
            return flag.isSetIn(bitmask);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask bitmask) {
            return flag.setIn(bitmask);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask bitmask) {
            return flag.clearIn(bitmask);
        }

        /** @return the flags encoded in the value */
        @NotNull
        public static EnumBitMask<AssociativityFlags> fromInternal(int value) {
            // Bits above the four defined flags may be kept in the mask, but getAllSetFrom() only
            // lists the defined ones.
            return EnumBitMask.get32(value, AssociativityFlags.class);
        }

        /**
         * @param mask the flags
         * @return all the set entries
         */
        @NotNull
        public static List<AssociativityFlags> getAllSetFrom(@NotNull EnumBitMask<AssociativityFlags> mask) {
            return mask.getAllSet(VALUES);
        }
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="SnapPointRef">
    public class SnapPointRef implements DxfIOInterface {
        private static final short MARKER_GROUP = 1;

        public static final String AUTOCAD_CLASS_NAME = "AcDbOsnapPointRef";

        @NotNull
        private ObjectSnapType objectSnapType;

        @NotNull
        private ObjectReference mainReference;

        /** The ratio value of the length of the curve between the start
         * point of the curve and the point, and the length of the entire
         * curve.
         */
        private double nearOsnapParam;

        @NotNull
        private IPoint3D osnapPoint;

        /** Optional second geometry to intersect with the main reference. */
        @Nullable
        private ObjectReference intersectReference;

        /** the inverse of 75, false == {@code 75=1}, true == {@code 75=0} */
        private boolean lastPoint;

        public SnapPointRef() {
            mainReference = new ObjectReference();
            objectSnapType = ObjectSnapType.None;
            osnapPoint = IPoint3D.ZERO;
        }

        SnapPointRef(@NotNull AcDimAssoc assoc, @NotNull SnapPointRef from, @NotNull CloneContext cloneContext) {
            objectSnapType = from.objectSnapType;
            mainReference = new ObjectReference(assoc, from.mainReference, cloneContext);
            nearOsnapParam = from.nearOsnapParam;
            osnapPoint = from.osnapPoint.getCopy();
            if (from.intersectReference != null) {
                intersectReference = new ObjectReference(assoc, from.intersectReference, cloneContext);
            }
            lastPoint = from.lastPoint;
        }

        /**
         * @return the object snap type.
         */
        @NotNull
        public ObjectSnapType getObjectSnapType() {
            return objectSnapType;
        }

        /**
         * Sets the object snap type.
         *
         * @param objectSnapType the object snap type, never null.
         */
        public void setObjectSnapType(@NotNull ObjectSnapType objectSnapType) {
            this.objectSnapType = objectSnapType;
        }

        /**
         * Returns the first object reference.
         *
         * @return the reference, never null
         */
        @NotNull
        public ObjectReference getMainReference() {
            return mainReference;
        }

        /**
         * Returns the ratio value of the length of the curve between the start
         * point of the curve and the point, and the length of the entire
         * curve.
         *
         * @return the near osnap parameter, in the range 0..1.
         */
        public double getNearOsnapParam() {
            return nearOsnapParam;
        }

        /**
         * Sets the ratio value of the length of the curve between the start
         * point of the curve and the point, and the length of the entire
         * curve.
         *
         * @param nearOsnapParam the near osnap parameter, in the range 0..1.
         */
        public void setNearOsnapParam(double nearOsnapParam) {
            this.nearOsnapParam = nearOsnapParam;
        }

        /**
         * Returns the osnap point in world coordinates.
         *
         * @return the point, never null.
         */
        @NotNull
        public IPoint3D getOsnapPoint() {
            return osnapPoint;
        }

        /**
         * Sets the osnap point in world coordinates.
         *
         * @param point the point, never null.
         */
        public void setOsnapPoint(@NotNull IPoint3D point) {
            osnapPoint = point.getCopy();
        }

        /**
         * Returns the intersection reference.
         *
         * @return the reference or {@code null} if the intersection type is
         *  not needed.
         */
        @Nullable
        public ObjectReference getIntersectionObjectReference() {
            return intersectReference;
        }

        /**
         * @return the last point flag.
         */
        public boolean isLastPoint() {
            return lastPoint;
        }

        public void setLastPoint(boolean lastPoint) {
            this.lastPoint = lastPoint;
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 10:
                case 20:
                case 30:
                    osnapPoint = CoordHelper.set(osnapPoint, groupCode, value);
                    return true;
                case 40:
                    nearOsnapParam = value;
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 72:
                    objectSnapType = ObjectSnapType.fromInternal(value, ObjectSnapType.None);
                    // The intersection reference is created only from the snap type. Groups 74,
                    // 92, 302 and 332 before group 72 are therefore dropped or rejected.
                    if (objectSnapType.isNeedingIntersection()) {
                        intersectReference = new ObjectReference();
                    }
                    return true;
                case 73:
                    mainReference.subEntType = SubEntType.fromInternal(value, mainReference.subEntType);
                    return true;
                case 74:
                    if (intersectReference != null) {
                        intersectReference.subEntType = SubEntType.fromInternal(value, intersectReference.subEntType);
                        return true;
                    }
                    return false;
                case 75:
                    // DXF stores 0 for the last point, the opposite of what the name suggests.
                    // write() inverts the value again.
                    lastPoint = value == 0; // note the different interpretation (0 == true)
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 91:
                    mainReference.subEntIndex = value;
                    return true;
                case 92:
                    // Without an intersection reference the value is still reported as consumed
                    // and then discarded. The same holds for group 302.
                    if (intersectReference != null) {
                        intersectReference.subEntIndex = value;
                    }
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
            switch (groupCode) {

                case 301:
                    // xref twin handle
                    if (mainReference.getXrefHandles() != null) {
                        mainReference.xrefHandles.add(value);
                        return true;
                    }
                    return false;
                case 302:
                    // xref twin handle
                    if (intersectReference != null && intersectReference.getXrefHandles() != null) {
                        intersectReference.xrefHandles.add(value);
                    }
                    return true;
                case 331:
                    state.addHandleResolver(AcHandle.parseHandle(value), handle -> mainReference.handles.add(handle));
                    return true;
                case 332:
                    if (intersectReference != null) {
                        state.addHandleResolver(AcHandle.parseHandle(value), handle -> intersectReference.handles.add(handle));
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return false;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
            // nothing to do right now
        }

        /**
         * Writes the 'snap point' data in the DXF file.
         *
         * @param writer the DXF writer
         * @throws AcException if something goes wrong
         */
        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            writer.write(MARKER_GROUP, AUTOCAD_CLASS_NAME);

            writer.writeInt16(72, objectSnapType.ordinal());
            for (AcHandle handle : mainReference.handles) {
                writer.write(ObjectReference.MAIN_HANDLES_CODE, handle);
            }
            // The sub-entity data and the xref handles are written only for a real snap type. The
            // handles themselves are always written.
            if (objectSnapType != ObjectSnapType.None) {
                writer.writeInt16(ObjectReference.MAIN_SUB_ENT_TYPE_CODE, mainReference.subEntType.ordinal());
                writer.writeInt32(ObjectReference.MAIN_SUB_ENT_INDEX_CODE, mainReference.subEntIndex);
                if (isTransSpace() && mainReference.xrefHandles != null) {
                    for (String xrefHandle : mainReference.xrefHandles) {
                        writer.write(ObjectReference.MAIN_XREF_HANDLE_CODE, xrefHandle);
                    }
                }
            }
            writer.writeFloat(40, nearOsnapParam);
            writer.write(10, osnapPoint);
            // only for snap types needing an intersection
            if (intersectReference != null && objectSnapType.isNeedingIntersection()) {
                for (AcHandle handle : intersectReference.handles) {
                    writer.write(ObjectReference.INT_HANDLES_CODE, handle);
                }
                writer.writeInt16(74, intersectReference.subEntType.ordinal());
                writer.writeInt32(92, intersectReference.subEntIndex);
                if (isTransSpace() && intersectReference.xrefHandles != null) {
                    for (String xrefHandle : intersectReference.xrefHandles) {
                        writer.write(ObjectReference.INT_XREF_HANDLE_CODE, xrefHandle, null);
                    }
                }
            }
            // Inverse of the read side: group 75 is written as true for every point except the
            // last one.
            writer.write(75, !lastPoint);
        }

        void collectReferences(@NotNull HandleCollector collector) {
            mainReference.collectReferences(collector);
            if (intersectReference != null) {
                intersectReference.collectReferences(collector);
            }
        }

        public class ObjectReference {
            private static final short MAIN_HANDLES_CODE = 331;
            private static final short INT_HANDLES_CODE = 332;
            private static final short MAIN_SUB_ENT_TYPE_CODE = 73;
            private static final short MAIN_SUB_ENT_INDEX_CODE = 91;
            private static final short MAIN_XREF_HANDLE_CODE = 301;

            private static final short INT_XREF_HANDLE_CODE = 302;

            @NotNull
            private final List<AcHandle> handles;

            @NotNull
            private SubEntType subEntType;
            private int subEntIndex;
            @Nullable
            private List<String> xrefHandles;

            ObjectReference() {
                handles = new LinkedList<>();
                subEntType = SubEntType.Vertex;
            }

            ObjectReference(@NotNull AcDimAssoc dim, @NotNull ObjectReference from, @NotNull CloneContext cloneContext) {
                // Entries start as null placeholders and are filled by index once each referenced
                // handle gets its clone, which keeps the original order.
                handles = new ArrayList<>(from.handles.size());
                for (AcHandle handle : from.handles) {
                    final int index = handles.size();
                    handles.add(null);
                    cloneContext
                        .addCloneListener(handle, CloneContext.CloneCreation.SharedCreate, (original, copy) -> handles.set(index, copy));
                }
                // drop handles which were not cloned
                cloneContext.addFinishedCloningListener(dim.getHandle(), (original, copy, cloneContext1) -> {
                    for (ListIterator<AcHandle> it = handles.listIterator(); it.hasNext(); ) {
                        final AcHandle handle = it.next();
                        if (handle == null) {
                            it.remove();
                        }
                    }
                });

                subEntType = from.subEntType;
                subEntIndex = from.subEntIndex;
                if (from.xrefHandles != null) {
                    xrefHandles = new ArrayList<>(from.xrefHandles);
                }
            }

            @NotNull
            public List<AcHandle> getHandles() {
                return handles;
            }

            @NotNull
            public SubEntType getSubEntType() {
                return subEntType;
            }

            public void setSubEntType(@NotNull SubEntType subEntType) {
                this.subEntType = subEntType;
            }

            public int getSubEntIndex() {
                return subEntIndex;
            }

            public void setSubEntIndex(int subEntIndex) {
                this.subEntIndex = subEntIndex;
            }

            @Nullable
            public List<String> getXrefHandles() {
                // The list is created lazily, but only for trans-space objects. Otherwise this
                // returns null.
                if (xrefHandles == null && isTransSpace()) {
                    xrefHandles = new LinkedList<>();
                }
                return xrefHandles;
            }

            @NotNull
            public List<String> requireXrefHandles() {
                // Asking for xref handles marks the whole association as trans-space, so that
                // write() emits them.
                if (xrefHandles == null) {
                    xrefHandles = new LinkedList<>();
                    transSpace = true;
                }
                return xrefHandles;
            }

            void collectReferences(@NotNull HandleCollector collector) {
                collector.addHandles(handles);
            }
        }
    }
    // </editor-fold>
}
