package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.db.proxy.BoundsProxyGraphicsDisplay;
import de.torrino.ac.db.proxy.ProxyGraphics;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.LinkedList;
import java.util.List;

public class AcProxyEntity extends AcEntity<AcProxyEntity> {

    /**
     * Key shared by the 162 reader and the 311 collector, so both write into the same string data.
     */
    private static final String KEY_STRING_DATA = "PROXY_STRING_DATA_311";
    /**
     * the name of this entity in dxf files
     *
     */
    public static final String ENTITY_TYPE = "ACAD_PROXY_ENTITY";

    /**
     * the name of this object in the autocad class
     *
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbProxyEntity";

    /**
     * The version starting from which there's long data
     *
     */
    public static final AcVersion LONG_DATA_VERSION = AcVersion.VERSION_ACAD_2013;

    /**
     * the autocad-class id. Should be 498, no idea why
     *
     */
    public static final short CLASS_ID = 498;

    private short applicationClassId;
    private int basicDataVersion;
    private int maintenanceDataVersion;
    /**
     * Three states: null means undecided. The first of groups 70 or 100, finishRead, setDxfFormat
     * or one of the require methods decides it.
     */
    private Boolean dxfFormat;

    @Nullable
    private DwgData dwgData;

    @Nullable
    private List<DxfGroup> dxfGroups;

    /**
     * The proxy data in the form the DWG reader fills, with the object ids read after the data.
     */
    @NotNull
    private final ProxyDwgData proxyDwgData = new ProxyDwgData(CLASS_ID);

    /**
     * Creates a new AC proxy entity.
     * @param drawing the drawing to attach to
     */
    public AcProxyEntity(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Retrieves the data for the DWG format, if it exists. If it does not
     * exist, it is created.
     *
     * @return the DWG data.
     */
    @NotNull
    private DwgData requireDwgData() {
        // The first request fixes an undecided format to DWG. If the format is already DXF, an
        // error is logged but the data is still created.
        if (dwgData == null) {
            if (dxfFormat != null) {
                if (dxfFormat) {
                    Debug.error("DWG data requested although format is DXF!");
                }
                // else it's fine.
            }
            else {
                dxfFormat = false;
            }
            dwgData = new DwgData();
        }

        return dwgData;
    }

    /**
     * Retrieves the data for the DXF format, if it exists. If it does not
     * exist, it is created.
     *
     * @return the DXF data.
     */
    @NotNull
    private List<DxfGroup> requireDxfGroups() {
        // Mirror of requireDwgData: an undecided format becomes DXF. If it was DWG, an error is
        // logged and the list is still created.
        if (dxfGroups == null) {
            if (dxfFormat == null) {
                dxfFormat = true;
            } else if (!dxfFormat) {
                Debug.error("DWG data requested although format is DWG!");
            }

            dxfGroups = new LinkedList<DxfGroup>();
        }
        return dxfGroups;
    }

    /**
     * Call this method to accept a visitor.
     *
     * @param visitor The visitor to call back.
     */
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /**
     * Add the bounds of the entity to a bounds object.
     *
     * @param b                   The bounds object to add ourself to.
     * @param t                   The transformation to apply.
     * @param rayBoundsHandling   The ray bounds handling.
     * @param followBlocks        If <code>true</code>, the bounds of a block
     *                            reference shall be considered. If <code>false</code>,
     *                            only its position is added.
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D b, @NotNull Transformation3D t,
                          @NotNull RayBoundsHandling rayBoundsHandling, boolean followBlocks) {
        // Bounds are only contributed when blocks are followed and proxy graphics exist; otherwise
        // nothing is added.
        if (followBlocks) {
            ProxyGraphics proxyGraphics = getProxyGraphics();
            if (proxyGraphics != null) {
                proxyGraphics.draw(new BoundsProxyGraphicsDisplay(this, b, t, rayBoundsHandling));
            }
        }
    }

    /**
     * Translates this entity.
     *
     * @param dx the distance to translate in X
     * @param dy the distance to translate in Y
     * @param dz the distance to translate in Z
     */
    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // Always refuses, so a proxy entity can never be moved.
        throw new AcException("err!NoTranslation", ENTITY_TYPE);
    }

    /**
     * Creates a new instance of this type
     *
     * @param drawing The new drawing to associate it to.
     * @return the new instance.
     */
    @Override
    @NotNull
    protected AcProxyEntity create(@NotNull Drawing drawing) {
        return new AcProxyEntity(drawing);
    }

    /**
     * Tells whether this object type needs class registration.
     *
     * @param version  The version to write to.
     * @return {@code true} if this object needs class registration,
     *         {@code false} if not.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }

    /**
     * Returns the severity of the case when an object of this type does
     * not occur anymore.
     *
     * @return the severity. Never <code>null</code>.
     */
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    /**
     * Gets the privacy leak flags for this object type when written to a DWG file.
     *
     * @return A set of possible privacy-related content.
     *      Flags which are valid but not present because of the concrete instance
     *      should not be set.
     *      Never <code>null</code>.
     */
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.EED;
    }

    /**
     * Gets the privacy leak flags for this object type when written to a DXF file.
     *
     * @return A set of possible privacy-related content.
     *      Flags which are valid but not present because of the concrete instance
     *      should not be set.
     *      Never <code>null</code>.
     */
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.EED;
    }

    /**
     * Gets the name of this object in the autocad class.
     *
     * @return the name. May be <code>null</code> if this object does not define
     * an autocad class name.
     */
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Called when writing to DXF.
     *
     * @param w The writer to write to.
     * @throws de.torrino.ac.AcException in case of write errors.
     */
    public void write(@NotNull ExtendedDxfWriter w) throws AcException {
        writePreamble(w, AUTOCAD_CLASS_NAME, false, null, true);
        w.writeInt32(90, CLASS_ID);
        w.writeInt32(91, applicationClassId);
        // Before version 2000 no version or format groups are written. From 2018 the two versions
        // get their own groups; in between they are packed into 95. For example, basic 5 and
        // maintenance 2 give (2 << 16) | 5 = 131077.
        if (w.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            if (w.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2018)) {
                w.writeInt16(71, basicDataVersion);
                w.writeInt32(97, maintenanceDataVersion);
            } else {
                // write as combined number. HACK!
                w.writeInt32(95, (maintenanceDataVersion << 16) | basicDataVersion);
            }
            w.write(70, dxfFormat);
        }
        writeProxyGraphics(w);
        // Both DWG data and raw DXF groups are written if present. They follow the proxy graphics
        // and precede the extended data.
        if (dwgData != null) {
            dwgData.write(w);
        }
        if (dxfGroups != null) {
            for (DxfGroup group : dxfGroups) {
                group.write(w);
            }
        }

        writeEED(w);
    }

    /**
     * Sets an integer group.
     *
     * @param code  The code to set.
     * @param value The group value.
     * @param state
     * @return true if the group has been immediately processed, false if not.
     */
    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            switch (code) {
                case 70:
                    // Any nonzero value means DXF format.
                    dxfFormat = value != 0;
                    return true;
                case 71:
                    basicDataVersion = value;
                    // Uses break rather than return, so in DXF format the 71 group is also kept as
                    // a raw group, and otherwise it is passed on to the superclass.
                    break;
            }
        }
        // Once the format is DXF, every group code below 999 that was not consumed above is kept
        // verbatim for writing back. Codes from 999 upward go to the superclass.
        if (Boolean.TRUE.equals(dxfFormat) && code < 999) {
            requireDxfGroups().add(new DxfInt16Group(code, value));
            return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Sets an integer group.
     *
     * @param code  The code to set.
     * @param value The group value.
     * @param state
     * @return true if the group has been immediately processed, false if not.
     */
    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        if ("AcDbEntity".equals(state.getCurrentAutocadClass())) {
            if (code == 92) {
                // we consume this here and recalc it when writing to DXF.
                return true;
            }
        }
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            switch (code) {
                case 90:
                    int classId = value;
                    // Only a warning on mismatch. The read value is discarded, and CLASS_ID is
                    // always written back.
                    if (classId != CLASS_ID) {
                        Debug.warn("PROXY uses incorrect class id %0", classId);
                    }
                    return true;
                case 91:
                    // The 32-bit value is narrowed to short.
                    applicationClassId = (short) value;
                    return true;
                case 92:
                    if (value >= 0) {
                        state.addFinishReadResolver(this, "BINARY_310", new ProxyGraphicsReadHandler(this, value));
                    } else {
                        Debug.error("Proxy graphics too large: %0", value);
                    }
                    return true;
                case 93:
                    // copy number of bits to group 161
                    return setGroup((short) 161, (long) value & 0xffffffffL, state);
                case 94:
                    // ignored
                    return true;
                case 95:
                    setCombinedDataVersion(value);
                    return true;
                case 97:
                    maintenanceDataVersion = value;
                    return true;
            }
        }
        if (Boolean.TRUE.equals(dxfFormat) && code < 999) {
            requireDxfGroups().add(new DxfInt32Group(code, value));
            return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Sets a double-precision float group.
     *
     * @param code  The code to set.
     * @param value The group value.
     * @param state
     * @return {@code true} if the group has been immediately processed,
     *         {@code false} if not.
     */
    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        if (Boolean.TRUE.equals(dxfFormat) && code < 999) {
            requireDxfGroups().add(new DxfFloatGroup(code, value));
            return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Sets a 64-bit integer.
     *
     * @param code  The code to set.
     * @param value The group value.
     * @param state
     * @return {@code true} if the group has been immediately processed,
     *         {@code false} if not.
     */
    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            switch (code) {
                case 160:
                    if (value >= 0 && value <= Integer.MAX_VALUE) {
                        // The 64-bit graphics size must fit an int. Negative or larger values are
                        // logged and produce no graphics reader.
                        state.addFinishReadResolver(this, "BINARY_310", new ProxyGraphicsReadHandler(this, (int)value));
                    } else {
                        Debug.error("Proxy graphics too large: %0", value);
                    }
                    return true;
                case 161:
                    // The bit count is rounded up to whole bytes, so 13 bits need (13 + 7) / 8 = 2
                    // bytes and 16 bits need exactly 2. Only byte counts that fit an int are
                    // accepted, because the reader takes an int length.
                    long numBytes = (value + 7) / 8;
                    if (numBytes >= 0 && numBytes <= Integer.MAX_VALUE) {
                        requireDwgData().entityDataBitSize = value;
                        state.addFinishReadResolver(this, "BINARY_310", new BinaryDataReader<AcProxyEntity>(this, (int) numBytes) {
                            protected void setData(@NotNull AcProxyEntity entity, byte[] data) {
                                entity.requireDwgData().entityData = data;
                            }
                        });
                    } else {
                        Debug.error("Entity data too large: %0", value);
                    }
                    return true;
                case 162:
                    numBytes = (value + 7) / 8;
                    if (numBytes >= 0 && numBytes <= Integer.MAX_VALUE) {
                        requireDwgData().stringDataBitSize = value;
                        // Registered under KEY_STRING_DATA so that the 311 handling below finds
                        // this fixed-size reader and feeds its chunks into it.
                        state.addFinishReadResolver(this, KEY_STRING_DATA, new BinaryDataReader<AcProxyEntity>(this, (int) numBytes) {
                            protected void setData(@NotNull AcProxyEntity entity, byte[] data) {
                                entity.requireDwgData().stringData = data;
                            }
                        });
                    } else {
                        Debug.error("String data too large: %0", value);
                    }
                    return true;
            }
        }
        // Unlike the other overloads, this has no code limit, so every unconsumed 64-bit group is
        // kept in DXF format.
        if (Boolean.TRUE.equals(dxfFormat)) {
            requireDxfGroups().add(new DxfInt64Group(code, value));
            return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Sets a string.
     *
     *
     * @param code  The code to set.
     * @param value The group value.
     * @param state
     * @return true if the group has been immediately processed, false if not.
     */
    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            switch (code) {
                // A subclass marker inside the proxy class switches the format to DXF and makes
                // the new class current. Later groups then no longer match AUTOCAD_CLASS_NAME and
                // are kept as raw groups. Because of the break, the 100 group itself is also
                // stored below.
                case 100:
                    if (Boolean.FALSE.equals(dxfFormat)) {
                        Debug.error("Additional DXF data although in DWG format!");
                    }
                    dxfFormat = true;
                    state.setCurrentAutocadClass(value);
                    break;
                case 330:
                case 340:
                case 350:
                case 360:
                    // handles;
                    long handleId = AcHandle.parseHandle(value);
                    requireDwgData().objectIds.add(new HandleRef(code, state, handleId));
                    return true;
                default:
                    break;
            }
        }
        if (Boolean.TRUE.equals(dxfFormat) && code < 999) {
            requireDxfGroups().add(new DxfStringGroup(code, value));
            return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Sets a byte-array.
     *
     * @param code  The code to set.
     * @param bytes The group value.
     * @param state
     * @return {@code true} if the group has been immediately processed,
     *         {@code false} if not.
     */
    @Override
    public boolean setGroup(short code, @NotNull byte[] bytes, @NotNull DxfReadState state) {
        if ("AcDbEntity".equals(state.getCurrentAutocadClass())) {
            if (code == 310) {
                // we consume this here and recalc it when writing to DXF.
                return true;
            }
        }
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            switch (code) {
                case 310:
                    return super.setGroup(code, bytes, state);

                case 311:
                    // If a 162 group came first, its fixed-size reader is reused. Otherwise a
                    // variable-size collector is created on the first 311 and reused for every
                    // following 311 chunk.
                    AcFileObject.BinaryDataCollector collector = (AcFileObject.BinaryDataCollector) state.getFinishReadResolver(this, KEY_STRING_DATA);
                    if (collector == null) {
                        collector = new VarSizeBinaryDataReader<AcProxyEntity>(this) {
                            protected void setData(@NotNull AcProxyEntity entity, byte[] data) {
                                entity.requireDwgData().stringData = data;
                            }

                            @Override
                            public boolean isFull() {
                                // Never reports full, so every 311 chunk is appended, however many
                                // arrive.
                                return false;   // here the data length is not known
                            }
                        };
                        state.addFinishReadResolver(this, KEY_STRING_DATA, collector);
                    }
                    collector.addBytes(bytes);
                    return true;
            }
        }
        if (Boolean.TRUE.equals(dxfFormat) && code < 999) {
            requireDxfGroups().add(new DxfByteArrayGroup(code, bytes));
            return true;
        }
        return super.setGroup(code, bytes, state);
    }

    public @NotNull ProxyDwgData getDwgData() {
        return proxyDwgData;
    }

    public short getApplicationClassId() {
        return applicationClassId;
    }

    public void setApplicationClassId(short applicationClassId) {
        this.applicationClassId = applicationClassId;
    }

    public int getBasicDataVersion() {
        return basicDataVersion;
    }

    public void setBasicDataVersion(int basicDataVersion) {
        this.basicDataVersion = basicDataVersion;
    }

    public int getMaintenanceDataVersion() {
        return maintenanceDataVersion;
    }

    public void setMaintenanceDataVersion(int maintenanceDataVersion) {
        this.maintenanceDataVersion = maintenanceDataVersion;
    }

    /**
     * Retrieves the combined data version. This returns an integer where the
     * lower word is the basic version, and the upper word is the maintenance version.
     *
     * @return the combined version.
     */
    public int getCombinedDataVersion() {
        // Lossless only while basicDataVersion fits in 16 bits. For example, maintenance 2 and
        // basic 5 give 131077.
        return (maintenanceDataVersion << 16) | basicDataVersion;
    }

    /**
     * Sets the combined data version. This symbolises an integer where the
     * lower word is the basic version, and the upper word is the maintenance version.
     *
     * @param combinedVersion the combined version.
     */
    public void setCombinedDataVersion(int combinedVersion) {
        // Inverse of getCombinedDataVersion: 131077 splits into basic 5 and maintenance 2. The
        // unsigned shift keeps the upper word from being sign-extended.
        setBasicDataVersion(combinedVersion & 0xffff);
        setMaintenanceDataVersion((combinedVersion >>> 16) & 0xffff);
    }

    public boolean isDxfFormat() {
        return Boolean.TRUE.equals(dxfFormat);
    }

    public void setDxfFormat(boolean dxfFormat) {
        this.dxfFormat = dxfFormat;
    }

    public long getEntityDataBitSize() {
        return dwgData != null ? dwgData.entityDataBitSize : 0;
    }

    public byte[] getEntityData() {
        return dwgData != null ? dwgData.entityData.clone() : Empty.BYTE_ARRAY;
    }

    public void setEntityData(long entityDataBitSize, @NotNull byte[] entityData) {
        if (entityDataBitSize < 0) {
            throw new IllegalArgumentException("numBits is negative!");
        }
        // The bytes must hold all bits, so 13 bits need at least 2 bytes. The long multiplication
        // avoids int overflow for large arrays.
        if (entityDataBitSize > entityData.length * 8L) {
            throw new IllegalArgumentException("Not enough bytes to contain the bits!");
        }
        requireDwgData().entityDataBitSize = entityDataBitSize;
        // The array is cloned, so later changes to the caller's array do not reach this entity.
        // The getters return clones for the same reason.
        requireDwgData().entityData = entityData.clone();
    }

    public long getStringDataBitSize() {
        return dwgData != null ? dwgData.stringDataBitSize : 0;
    }

    public byte[] getStringData() {
        return dwgData != null ? dwgData.stringData.clone() : Empty.BYTE_ARRAY;
    }

    public void setStringData(long stringDataBitSize, @NotNull byte[] stringData) {
        // String data exists only from version 2007 on.
        if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            throw new IllegalArgumentException("No string data in this version!");
        }
        if (stringDataBitSize < 0) {
            throw new IllegalArgumentException("numBits is negative!");
        }
        if (stringDataBitSize > stringData.length * 8L) {
            throw new IllegalArgumentException("Not enough bytes to contain the bits!");
        }
        requireDwgData().stringDataBitSize = stringDataBitSize;
        requireDwgData().stringData = stringData.clone();
    }

    /**
     * Converts this object into another one.
     *
     * @param converter The converter to use. Must not be <code>null</code>.
     * @param t         The target object.
     */
    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S t) {
        converter.convert(this, t);
    }

    /**
     * The read state has finished reading this object.
     * Do additional tasks here like adding default data to older versions.
     *
     * @param state The state to use.
     * @return {@code true} in the success case, {@code false} if the
     *         object should be considered as invalid.
     */
    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        if (super.finishRead(state)) {
            // Before version 2000 the version and format travel in the ACAD extended data. The
            // combined version sits two groups after the round-trip marker and the format flag
            // three groups after it.
            if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
                // get some data from extended data
                RootExtendedDataEntry edc = getExtendedData("ACAD");
                if (edc != null) {
                    DxfGroup[] groups = edc.getGroups(false);
                    int i;
                    for (i = 0; i < groups.length; ++i) {
                        if (groups[i].equals(GROUP_ROUND_TRIP)) {
                            break;
                        }
                    }
                    // True only when the marker was found and the group at i + 3 exists. A missing
                    // marker leaves i equal to the length and skips this.
                    if (i < groups.length-3) {
                        try {
                            setCombinedDataVersion(groups[i + 2].int32Value());
                            setDxfFormat(groups[i + 3].booleanValue());
                        } catch (Throwable e) {
                            Debug.error(e);
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Marker group preceding the proxy round trip data in the extended data.
     */
    static final DxfGroup GROUP_ROUND_TRIP =
        new DxfStringGroup((short) 1000, "AcadProxyRoundTripData");

    // ------------------------------------------------------------------------------

    /**
     * The DWG-specific data for the proxy entity.
     */
    public static class DwgData implements DxfWriteInterface {
        private long entityDataBitSize;
        private byte[] entityData = Empty.BYTE_ARRAY;

        private long stringDataBitSize;
        private byte[] stringData = Empty.BYTE_ARRAY;

        @NotNull
        private final List<HandleRef> objectIds = new LinkedList<HandleRef>();

        public void prepareWrite(@NotNull WritePreparator p) {
            // nothing...
        }

        public void write(@NotNull ExtendedDxfWriter w) throws AcException {
            // From 2010 the bit sizes are written as 64-bit groups. String data appears only when
            // its size is positive, while 161 is always written. Older versions write a 32-bit 93
            // group, whose cast keeps only the low 32 bits.
            if (w.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                // we have separate 64-bit ints for entity and string data bit size
                if (stringDataBitSize > 0) {
                    w.writeInt64(162, stringDataBitSize);
                    w.write(311, stringData);
                }
                w.writeInt64(161, entityDataBitSize);
                if (entityDataBitSize > 0) {
                    w.write(310, entityData);
                }
            } else {
                w.writeInt32(93, (int) entityDataBitSize);
                if (entityDataBitSize > 0) {
                    w.write(310, entityData);
                }
            }

            for (HandleRef ref : objectIds) {
                ref.write(w);
            }

            // Group 94 is always written as 0, and it is ignored when read.
            w.writeInt32(94, 0);
        }

    }

    /**
     * A group which is composed of group 330 for a handle.
     */
    public static class HandleRef implements DxfWriteInterface {
        private final short groupCode;

        @Nullable
        private AcHandle handle;

        /**
         * Creates a new instance of this class.
         *
         * @param groupCode the group code to write. Must be 330, 340, 350, or 360
         * @param handle    the handle to write. Must not be <code>null</code>.
         */
        public HandleRef(short groupCode, @NotNull AcHandle handle) {
            this.groupCode = groupCode;
            this.handle = handle;
        }

        /**
         * Creates a new instance of this class.
         *
         * @param groupCode the group code to write. Must be 330, 340, 350, or 360
         * @param state     the state to resolve the handle from
         * @param handleId  the handle id
         */
        private HandleRef(short groupCode, @NotNull DxfReadState state, long handleId) {
            this.groupCode = groupCode;
            // The handle stays null until the read state resolves the id.
            state.addHandleResolver(handleId, resolved -> this.handle = resolved);
        }

        public short getGroupCode() {
            return groupCode;
        }

        @Nullable
        public AcHandle getHandle() {
            return handle;
        }

        public void prepareWrite(@NotNull WritePreparator p) {
            // nothing...
        }

        public void write(@NotNull ExtendedDxfWriter w) throws AcException {
            w.write(groupCode, handle);
        }
    }
}
