/*
 * Converts drawing properties between DXF group lists, a drawing header and the SummaryInfo view,
 * and back into a DWGPROPS record. fromGroups reads codes 2–9 as strings, 40 as editing time in
 * days, 41 and 42 as Julian dates, and 300–309 as key=value user properties. fromRecord feeds a
 * record's groups into fromGroups. addAsRecord writes the same codes, so a written record can be
 * read back with fromRecord.
 */
package de.torrino.ac;

import de.torrino.ac.db.AcHeader;
import de.torrino.ac.db.AcObjects;
import de.torrino.ac.db.AcXRecord;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.ac.JulianDate;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A summary info interface describing the properties of a drawing.
 * <p>
 * To create a summary info instance, use one of<ul>
 *     <li>{@link #fromGroups(Iterable)}</li>
 *     <li>{@link #fromRecord(AcXRecord)}</li>
 *     <li>{@link #fromHeader(AcHeader)}</li>
 *     </ul>
 */
public interface SummaryInfo {
    @NotNull
    static SummaryInfo fromGroups(@NotNull Iterable<DxfGroup> groups) {
        String title = "";
        String subject = "";
        String author = "";
        String keywords = "";
        String comments = "";
        String lastSavedBy = "";
        String hyperlinkBase = "";
        long totalEditingTimeMSValue = 0L;
        // Without codes 41 and 42, both dates are the current time and share one Date object.
        Date creationDate = new Date();
        Date lastModificationDate = creationDate;
        // Insertion order is kept, so addAsRecord later assigns tags 300 upward in the order the
        // properties were read.
        Map<String, String> userProperties = new LinkedHashMap<>();

        for (DxfGroup g : groups) {
            // Codes not listed here, such as 1 and 90 written by addAsRecord, are skipped.
            switch (g.getCode()) {
                case 2:
                    title = g.getContentAsString();
                    break;
                case 3:
                    subject = g.getContentAsString();
                    break;
                case 4:
                    author = g.getContentAsString();
                    break;
                case 6:
                    keywords = g.getContentAsString();
                    break;
                case 7:
                    comments = g.getContentAsString();
                    break;
                case 8:
                    lastSavedBy = g.getContentAsString();
                    break;
                case 9:
                    hyperlinkBase = g.getContentAsString();
                    break;
                case 40:
                    // Days become milliseconds, so 1.5 becomes 1.5 × 86,400,000 = 129,600,000.
                    totalEditingTimeMSValue = Math.round(g.doubleValue() * MILLISECONDS_PER_DAY);
                    break;
                case 41:
                    creationDate = JulianDate.toGregorianDate(g.doubleValue());
                    break;
                case 42:
                    lastModificationDate = JulianDate.toGregorianDate(g.doubleValue());
                    break;
                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309:
                    // The limit of 2 keeps any further '=' in the value, so "a=b=c" gives key "a"
                    // and value "b=c". Text without '=' or with an empty key is dropped. A
                    // repeated key keeps its last value.
                    String[] parts = g.getContentAsString().split("=", 2);
                    if (parts.length == 2 && !parts[0].isEmpty()) {
                        userProperties.put(parts[0], parts[1]);
                    }
                // The user-property cases fall through into this empty branch, which does nothing.
                default:
                    // ignore
            }
        }

        return new AcSummaryInfo(title, subject, author, keywords, comments, "", lastSavedBy, hyperlinkBase, totalEditingTimeMSValue, creationDate, lastModificationDate, userProperties);
    }

    @NotNull
    static SummaryInfo fromRecord(@NotNull AcXRecord record) {
        return fromGroups(record.getGroups());
    }

    @NotNull
    static SummaryInfo fromHeader(@NotNull AcHeader header) {
        // fallback for missing dates
        final Date dateZero = JulianDate.toGregorianDate(0.0d);
        // Missing dates fall back to Julian day zero, and headers supply no user properties.
        return new AcSummaryInfo(Types.notNull(header.getTitle()),
                Types.notNull(header.getSubject()),
                Types.notNull(header.getAuthor()),
                Types.notNull(header.getKeywords()),
                Types.notNull(header.getComments()),
                "",
                Types.notNull(header.getLastSavedBy()),
                Types.notNull(header.getHyperlinkBase()),
                Math.round(header.getDrawingWorkDurationDays() * MILLISECONDS_PER_DAY),
                Types.notNull(header.getCreationDate(), dateZero),
                Types.notNull(header.getLatestChangeDate(), dateZero),
                Collections.emptyMap());
    }

    @NotNull String getAuthor();

    @NotNull String getComments();

    @NotNull Date getCreationDate();

    @NotNull String getHyperlinkBase();

    @NotNull String getKeywords();

    @NotNull Date getLastModificationDate();

    @NotNull String getLastSavedBy();

    @NotNull String getRevisionNumber();

    @NotNull String getSubject();

    @NotNull String getTitle();

    long getTotalEditingTimeMS();

    default double getTotalEditingDays() {
        // Dividing by a double keeps the fractional part of a day.
        return getTotalEditingTimeMS() / MILLISECONDS_PER_DAY;
    }

    @NotNull Map<String, String> getUserProperties();

    @Nullable
    @SuppressWarnings("unused")
    default AcXRecord addAsRecord(@NotNull Drawing targetDrawing) {
        // Drawings older than R13 get no record, and the method returns null.
        if (!targetDrawing.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
            return null;
        }

        Map<String, String> userProperties = getUserProperties();
        AcXRecord record = new AcXRecord(targetDrawing,
                // the first dxf-group of a DWGPROPS record is the "DWGPROPS COOKIE"
                new DxfStringGroup((short) 1, COOKIE),
                new DxfStringGroup((short) 2, getTitle()),
                new DxfStringGroup((short) 3, getSubject()),
                new DxfStringGroup((short) 4, getAuthor()),
                new DxfStringGroup((short) 6, getKeywords()),
                new DxfStringGroup((short) 7, getComments()),
                new DxfStringGroup((short) 8, getLastSavedBy()),
                new DxfStringGroup((short) 9, getHyperlinkBase()),
                new DxfFloatGroup((short) 40, getTotalEditingTimeMS() / MILLISECONDS_PER_DAY),
                new DxfFloatGroup((short) 41, JulianDate.toJulianDate(getCreationDate())),
                new DxfFloatGroup((short) 42, JulianDate.toJulianDate(getLastModificationDate())),
                new DxfInt32Group((short) 90, Math.min(userProperties.size(), 10)) // number of user (key-value-)pairs
        );
        // Tags run from 300 to 309; user properties beyond the tenth are not written.
        short tag = 300; // start of key-value-pairs
        for (Map.Entry<String, String> mapEntry : userProperties.entrySet()) {
            if (tag >= 310) {
                break;
            }
            // A key containing '=' is split at its first '=' when read back, so key "a=b" with
            // value "c" returns as key "a" and value "b=c".
            record.add(new DxfStringGroup(tag++, String.format("%s=%s", mapEntry.getKey(), mapEntry.getValue())));
        }
        // Unused tags up to 309 are filled with empty strings, which fromGroups drops because they
        // contain no '='.
        for (short t = tag; t < 310; t++) {
            record.add(new DxfStringGroup(t, ""));
        }
        // Completing DXF-group
        record.add(new DxfStringGroup((short) 1, ""));

        // Add the new Record(!) to the Object's section in the drawing
        AcObjects objects = targetDrawing.getObjects();
        // This step assumes the drawing has an objects section.
        assert objects != null;
        objects.getRootDictionary().addEntry("DWGPROPS", record);
        return record;
    }

    String COOKIE = "DWGPROPS COOKIE";
    /**
     * 24 × 3600 × 1000 gives 86,400,000 milliseconds per day.
     */
    double MILLISECONDS_PER_DAY = 24d * 3600d * 1000d;
}
