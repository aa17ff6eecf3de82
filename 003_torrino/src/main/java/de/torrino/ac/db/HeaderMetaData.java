package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.util.Date;

/**
 * Meta data object information stored in header variables.
 */
public interface HeaderMetaData {

    /**
     * @return total editing time in ms
     */
    long getTotalEditingTimeMS();

    /**
     * @return the drawing version. May be {@code null} if it cannot be resolved.
     */
    @Nullable
    AcVersion getVersion();

    /**
     * @return hyperlink base of drawing. May be {@code null}.
     */
    @Nullable
    String getHyperlinkBase();

    /**
     * @return project name of drawing. May be {@code null}.
     */
    @Nullable
    String getProjectName();

    /**
     * @return the drawing title. May be {@code null}.
     */
    @Nullable
    String getTitle();

    /**
     * @return drawing subject. May be {@code null}
     */
    @Nullable
    String getSubject();

    /**
     * @return drawing author. May be {@code null}
     */
    @Nullable
    String getAuthor();

    /**
     * @return drawing keywords. May be {@code null}.
     */
    @Nullable
    String getKeywords();

    /**
     * @return drawing comments. May be {@code null}
     */
    @Nullable
    String getComments();

    /**
     * @return drawing "last saved by". May be {@code null}
     */
    @Nullable
    String getLastSavedBy();

    /**
     * @return the time the drawing was created.
     * May be {@code null} when it cannot be resolved.
     */
    @Nullable
    Date getCreationDate();

    /**
     * @return the time of the last modification of this drawing.
     * May be {@code null} when it cannot be resolved.
     */
    @Nullable
    Date getLastModificationDate();

    /**
     * @return a GUID for this drawing
     * May be {@code null} when it cannot be resolved.
     */
    @Nullable
    String getFingerPrintGUID();

    /**
     * @return the GUID of the drawing version
     * May be {@code null} when it cannot be resolved.
     */
    @Nullable
    String getVersionGUID();

    /**
     * @return latitude
     * May be {@code null} when it cannot be resolved.
     */
    @Nullable
    Double getLatitude();

    /**
     * @return longitude
     * May be {@code null} when it cannot be resolved.
     */
    @Nullable
    Double getLongitude();

    /**
     * @return north direction, may be {@code null}
     */
    @Nullable
    Angle getNorthDirection();
}
