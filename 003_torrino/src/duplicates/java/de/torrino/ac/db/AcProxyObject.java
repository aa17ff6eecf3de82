package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Proxy object handled as a skipped object. Its content is unknown, so it reports every privacy
 * leak flag, and losing it is rated Venial rather than Substantial.
 */
public class AcProxyObject extends AcSkippedObject<AcProxyObject>  {

    /**
     * The record name of this object in the DXF.
     */
    public static final String DXF_RECORD_NAME = "ACAD_PROXY_OBJECT";

    /**
     * The class name of this object in DXF.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbProxyObject";

    /**
     * Creates a new instance of this object.
     *
     * @param drawing The drawing to attach it to.
     */
    public AcProxyObject(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Gets an object of the same type assigned to the given destination drawing.
     *
     * @param destination The drawing of the new object.
     * @return The new instance.
     */
    @Override
    @Nullable
    public AcProxyObject getSameObject(@NotNull Drawing destination) {
        // The copy carries no data; it is just an empty proxy object in the destination drawing.
        return new AcProxyObject(destination);    // no data....
    }

    /**
     * Creates a new instance of this type
     *
     * @param drawing The new drawing to associate it to.
     * @return the new instance.
     */
    @NotNull
    @Override
    protected AcProxyObject create(@NotNull Drawing drawing) {
        return null;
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
        // Never needs class registration, for any version.
        return false;
    }

    /**
     * Gets the record name for this object in DXF.
     *
     * @return the record name. Never <code>null</code>.
     */
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * Gets the name of this class in the autocad class.
     *
     * @return the name. Never <code>null</code>.
     */
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Returns the severity of the case when an object of this type does
     * not occur anymore.
     *
     * @return the severity. Never <code>null</code>.
     */
    @NotNull
    public MissingSeverity getMissingSeverity() {
        // Losing a proxy object is rated less severe than losing a proxy entity.
        return MissingSeverity.Venial;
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
        return PrivacyLeakFlags.ALL;    // this is not known...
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
        return PrivacyLeakFlags.ALL;    // this is not known...
    }
}
