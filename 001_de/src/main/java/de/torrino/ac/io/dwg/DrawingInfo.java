/*
 * Immutable record of a drawing's summary information, filled once through the constructor. The
 * dates and the properties view are stored as given rather than copied.
 */
package de.torrino.ac.io.dwg;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * Summary information of a drawing.
 */
public class DrawingInfo {
    private final String title;
    private final String subject;
    private final String author;
    private final String keywords;
    private final String comments;
    private final String lastSavedBy;
    private final String revisionNumber;
    private final String hyperlinkBase;
    /**
     * Editing time is kept as the raw long passed in; no unit conversion happens here.
     */
    private final long totalEditingTime;
    private final Date createdDate;
    private final Date modifiedDate;
    /**
     * Read-only view of the custom properties, keyed by property name.
     */
    private final Map<String, String> properties;

    /**
     * Parameter order differs from the field order, with revisionNumber before lastSavedBy.
     * Swapping these two arguments at a call site compiles but mixes up the two strings.
     */
    public DrawingInfo(String title, String subject, String author, String keywords, String comments, String revisionNumber,
                       String lastSavedBy, String hyperlinkBase, long totalEditingTime, Date createdDate, Date modifiedDate,
                       Map<String, String> properties) {
        this.author = author;
        this.comments = comments;
        this.createdDate = createdDate;
        this.hyperlinkBase = hyperlinkBase;
        this.keywords = keywords;
        this.modifiedDate = modifiedDate;
        this.lastSavedBy = lastSavedBy;
        this.revisionNumber = revisionNumber;
        this.subject = subject;
        this.title = title;
        this.totalEditingTime = totalEditingTime;
        // Collections.unmodifiableMap rejects null, so the properties argument must not be null.
        // Changes the caller later makes to its own map still show through this view.
        this.properties = Collections.unmodifiableMap(properties);
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @return the comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * @return the keywords
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * @return who last saved the drawing
     */
    public String getLastSavedBy() {
        return lastSavedBy;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
}
