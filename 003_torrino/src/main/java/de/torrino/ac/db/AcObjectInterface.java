package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.List;

/**
 * Here, all the metadata of an {@link AcObject} is placed.
 */
public interface AcObjectInterface {
    /**
     * Returns the DXF record name for this object.
     *
     * @return the DXF record name
     */
    @NotNull
    String getDxfRecordName();

    /**
     * Returns the name of the main AutoCAD class of this object.
     *
     * @return the main entity class name, or {@code null} if there is no meaningful name
     */
    @Nullable
    String getMainAutocadClassName();

    /**
     * Returns the name of the application with whom this entity was created
     * in the specified autoCAD version.
     *
     * @param autoCadVersion the autoCAD version
     * @return the application name
     */
    @NotNull
    String getApplicationName(@NotNull AcVersion autoCadVersion);

    /**
     * Returns if the entity class is an entity
     *
     * @return {@code true} if and only if this object is an entity
     */
    boolean isAnEntity();

    /**
     * Returns the capabilities of this object.
     *
     * @return the capability set.
     */
    @NotNull
    EnumBitMask<CapabilityFlags> getCapabilityFlags();

    /**
     * Returns the ordered list of the valid {@link DxfGroup}s for this object.
     *
     * @return the group list
     */
    @NotNull
    List<DxfGroup> getDxfGroups();
}
