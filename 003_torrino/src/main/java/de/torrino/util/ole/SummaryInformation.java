/*
 * Reads the summary information stream and exposes its properties from the first property set by
 * the fixed identifiers 2 through 19. It relies on PropertySet's defaulting getters, so string
 * getters return an empty string and count getters return zero when a property is missing or has
 * another type. Dates come from FileTime values, and the nullable date getters treat the
 * FileTime.NULL default as a missing timestamp. The thumbnail is returned only when its stored
 * type is ClipboardData, and the security value is decoded into SecurityFlags.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public class SummaryInformation extends PropertySetStream {

    public static final String NAME = "\005SummaryInformation";
    public static final String PATH = "/" + NAME;

    public static final int    PIDSI_TITLE 	    =  2;
    public static final int    PIDSI_SUBJECT 	    =  3;
    public static final int    PIDSI_AUTHOR	        =  4;
    public static final int    PIDSI_KEYWORDS	    =  5;
    public static final int    PIDSI_COMMENTS	    =  6;
    public static final int    PIDSI_TEMPLATE	    =  7;
    public static final int    PIDSI_LASTAUTHOR 	=  8;
    public static final int    PIDSI_REVNUMBER 	    =  9;
    public static final int    PIDSI_EDITTIME 	    = 10;
    public static final int    PIDSI_LASTPRINTED	=   11;
    public static final int    PIDSI_CREATE_DTM 	=   12;
    public static final int    PIDSI_LASTSAVE_DTM	=   13;
    public static final int    PIDSI_PAGECOUNT      =   14;
    public static final int    PIDSI_WORDCOUNT      =   15;
    public static final int    PIDSI_CHARCOUNT      =   16;
    public static final int    PIDSI_THUMBNAIL	    =   17;
    public static final int    PIDSI_APPNAME	    =   18;
    public static final int    PIDSI_DOC_SECURITY   =   19;

    /**
     * All parsing happens in the superclass constructor, so the buffer must be at the stream's
     * start.
     */
    public SummaryInformation(@NotNull ByteBuffer buffer) throws IOException {
        super(buffer);
    }

    @NotNull
    public String getTitle() {
        return propertySet1.getString(PIDSI_TITLE);
    }

    @NotNull
    public String getSubject() {
        return propertySet1.getString(PIDSI_SUBJECT);
    }

    @NotNull
    public String getAuthor() {
        return propertySet1.getString(PIDSI_AUTHOR);
    }

    @NotNull
    public String getKeywords() {
        return propertySet1.getString(PIDSI_KEYWORDS);
    }

    @NotNull
    public String getComments() {
        return propertySet1.getString(PIDSI_COMMENTS);
    }

    @NotNull
    public String getTemplate() {
        return propertySet1.getString(PIDSI_TEMPLATE);
    }

    @NotNull
    public String getLastAuthor() {
        return propertySet1.getString(PIDSI_LASTAUTHOR);
    }

    @NotNull
    public String getRevisionNumber() {
        return propertySet1.getString(PIDSI_REVNUMBER);
    }

    public double getEditDuration() {
        // A missing property yields FileTime.NULL, whose duration is then returned.
        return propertySet1.getFileTime(PIDSI_EDITTIME).getDurationSeconds();
    }

    @Nullable
    public Date getLastPrintedDate() {
        final FileTime lastPrinted = propertySet1.getFileTime(PIDSI_LASTPRINTED);
        // Identity comparison works because getFileTime returns the FileTime.NULL instance itself
        // when the property is absent or not a FileTime.
        return lastPrinted == FileTime.NULL ? null : lastPrinted.asDate();
    }

    @NotNull
    public Date getCreationDate() {
        // There is no missing-value check here, so a missing creation time gives whatever
        // FileTime.NULL.asDate() returns.
        return propertySet1.getFileTime(PIDSI_CREATE_DTM).asDate();
    }

    @Nullable
    public Date getLastSavedDate() {
        final FileTime lastPrinted = propertySet1.getFileTime(PIDSI_LASTSAVE_DTM);
        return lastPrinted == FileTime.NULL ? null : lastPrinted.asDate();
    }

    public int getPageCount() {
        return propertySet1.getInt(PIDSI_PAGECOUNT);
    }

    public int getWordCount() {
        return propertySet1.getInt(PIDSI_WORDCOUNT);
    }

    public int getCharCount() {
        return propertySet1.getInt(PIDSI_CHARCOUNT);
    }

    @Nullable
    public ClipboardData getThumbNail() {
        Property p = propertySet1.getProperty(PIDSI_THUMBNAIL);
        // Checking the type first keeps getValueAs from failing on other value types; a missing
        // thumbnail gives null.
        if (p == null || p.getType() != ValueType.ClipboardData) return null;

        try {
            return p.getValueAs(ClipboardData.class);
        } catch (ClassCastException | NullPointerException e) {
            // previous check assures that this will not happen
            Debug.error(e);
            return null;
        }
    }

    @NotNull
    public String getApplicationName() {
        return propertySet1.getString(PIDSI_APPNAME);
    }

    @NotNull
    public EnumBitMask<SecurityFlags> getSecurityFlags() {
        // A missing or non-numeric security property reads as 0 before conversion.
        return SecurityFlags.fromInternal(propertySet1.getInt(PIDSI_DOC_SECURITY));
    }
}
