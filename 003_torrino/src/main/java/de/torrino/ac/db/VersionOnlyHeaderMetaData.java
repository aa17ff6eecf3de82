/*
 * Supplies header metadata that carries only a drawing file version, given at construction and
 * possibly null. Every other getter returns a constant: 0 for the editing time and null for each
 * text, coordinate, angle and date value.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.util.Date;

/**
 * Header meta info providing the AutoCAD file version only.
 * <br>
 *
 */
public class VersionOnlyHeaderMetaData implements HeaderMetaData {
    /**
     * May be null; getVersion returns it unchanged, so callers must handle a missing version.
     */
    @Nullable
    private final AcVersion version;

    public VersionOnlyHeaderMetaData(@Nullable final AcVersion version) {
        this.version = version;
    }

    @Override
    public long getTotalEditingTimeMS() {
        // Always 0, since only the version is held.
        return 0L;
    }

    @Nullable
    @Override
    public AcVersion getVersion() {
        return version;
    }

    @Nullable
    @Override
    public String getHyperlinkBase() {
        // Null here and in every getter below means the value is unknown; none of them consult the
        // version.
        return null;
    }

    @Nullable
    @Override
    public String getProjectName() {
        return null;
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Nullable
    @Override
    public String getSubject() {
        return null;
    }

    @Nullable
    @Override
    public String getAuthor() {
        return null;
    }

    @Nullable
    @Override
    public String getKeywords() {
        return null;
    }

    @Nullable
    @Override
    public String getComments() {
        return null;
    }

    @Nullable
    @Override
    public String getLastSavedBy() {
        return null;
    }

    @Nullable
    @Override
    public String getFingerPrintGUID() {
        return null;
    }

    @Nullable
    @Override
    public String getVersionGUID() {
        return null;
    }

    @Nullable
    @Override
    public Double getLatitude() {
        return null;
    }

    @Nullable
    @Override
    public Double getLongitude() {
        return null;
    }

    @Nullable
    @Override
    public Angle getNorthDirection() {
        return null;
    }

    @Nullable
    @Override
    public Date getCreationDate() {
        return null;
    }

    @Nullable
    @Override
    public Date getLastModificationDate() {
        return null;
    }
}
