/*
 * Base for per-scale context data objects that wrap an AnnotationScaleContextData holding
 * entity-specific data of type D. While a DXF record is read, each typed setGroup overload chooses
 * between the wrapped context data and the superclass. It also fixes, for all subclasses, the
 * capability flags, class registration, missing severity and privacy flags, and that no matching
 * object is found in another drawing.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Abstract base class for annotation scale context data
 */
public abstract class AcAnnotationScaleContextData<T extends AcAnnotationScaleContextData<T, D>, D extends AnnotationScaleContextData.EntityRelatedData<D>>
    extends AcObjectContextData<T, AnnotationScaleContextData<D>>
{
    /**
     * The AutoCAD class name
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbAnnotScaleObjectContextData";  //$NON-NLS-1$

    /**
     * The DXF record name
     */
    public static final String DXF_RECORD_NAME = "ACDB_ANNOTSCALEOBJECTCONTEXTDATA_CLASS";  //$NON-NLS-1$

    /**
     * Package-private, so only subclasses in this package create instances; each passes the
     * wrapped context data it builds for its own entity type.
     */
    AcAnnotationScaleContextData(@NotNull Drawing drawing, @NotNull AnnotationScaleContextData<D> contextData) {
        super(drawing, contextData);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(other, cloneContext);
    }

    /**
     * The switch has only a default branch, so every code takes the same test. A code goes to the
     * wrapped context data only when it is not 101, is below 999 and the context data reports it
     * is in a valid class for the current read state. Example: code 10 inside a valid class goes
     * to the context data; code 101, or any code of 999 or more, goes to the superclass.
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull final DxfReadState status) {
        switch (groupCode) {
            default:
                // subclass markers (101) are not handed to the context data
                if (groupCode != 101 && groupCode < 999 && this.contextData.isInValidClass(status)) {
                    return this.contextData.setGroup(groupCode, value, status);
                } else {
                    return super.setGroup(groupCode, value, status);
                }
        }
    }

    /**
     * Same routing as the String overload, but without the 101 exception, since a subclass marker
     * arrives only as a string.
     */
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull final DxfReadState status) {
        switch (groupCode) {
            default:
                if (groupCode < 999 && this.contextData.isInValidClass(status)) {
                    return this.contextData.setGroup(groupCode, value, status);
                } else {
                    return super.setGroup(groupCode, value, status);
                }
        }
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull final DxfReadState status) {
        switch (groupCode) {
            default:
                if (groupCode < 999 && this.contextData.isInValidClass(status)) {
                    return this.contextData.setGroup(groupCode, value, status);
                } else {
                    return super.setGroup(groupCode, value, status);
                }
        }
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull final DxfReadState status) {
        switch (groupCode) {
            default:
                if (groupCode < 999 && this.contextData.isInValidClass(status)) {
                    return this.contextData.setGroup(groupCode, value, status);
                } else {
                    return super.setGroup(groupCode, value, status);
                }
        }
    }

    @Override
    public boolean setGroup(short groupCode, long value, @NotNull final DxfReadState status) {
        switch (groupCode) {
            default:
                if (groupCode < 999 && this.contextData.isInValidClass(status)) {
                    return this.contextData.setGroup(groupCode, value, status);
                } else {
                    return super.setGroup(groupCode, value, status);
                }
        }
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull final DxfReadState status) {
        switch (groupCode) {
            default:
                if (groupCode < 999 && this.contextData.isInValidClass(status)) {
                    return this.contextData.setGroup(groupCode, value, status);
                } else {
                    return super.setGroup(groupCode, value, status);
                }
        }
    }

    @Override
    public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        // One flag set is shared by every subclass, whatever its entity type.
        return CapabilityFlags.ERASE_CLONE_NO_PROXY_WARN;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Returns true for every version, so these objects always need a class entry.
        return true;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        // Every subclass reports the same Substantial severity.
        return MissingSeverity.Substantial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // The same NAMES flags are returned for both DWG and DXF.
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @Nullable T getSameObject(@NotNull Drawing drawingIfDiffers) {
        // Always null, so no existing object in another drawing counts as the same as this one.
        return null;
    }

}
