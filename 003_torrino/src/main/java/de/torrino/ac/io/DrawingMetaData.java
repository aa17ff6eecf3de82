/*
 * Merges a drawing's meta data from two optional sources, header data and summary info, into one
 * HeaderMetaData view, and adds an optional name. For fields that both sources offer, text takes
 * the longer value, dates take the summary info value when both are set, and editing time takes
 * the larger value. Some fields come from only one source: version, GUIDs, project name, location
 * and north direction from the header, and revision number and user properties from the summary
 * info. Instances never change after construction, and withName builds a new one.
 */
package de.torrino.ac.io;

import de.torrino.ac.AcVersion;
import de.torrino.ac.SummaryInfo;
import de.torrino.ac.db.HeaderMetaData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Angle;
import de.torrino.util.ac.JulianDate;

import java.util.Date;
import java.util.Map;

/**
 * This class groups summary information and other meta data of a drawing.
 * This meta data may come from multiple sources, e.g. from object
 * dictionaries, but also from old style summary info objects (DWG).
 */
public class DrawingMetaData implements HeaderMetaData {
    /**
     * With no sources and no name, every nullable getter returns null and getTotalEditingTimeMS
     * returns 0.
     */
    public static final DrawingMetaData EMPTY = new DrawingMetaData(null, null, null);

    @Nullable
    private final String name;
    @Nullable
    private final HeaderMetaData headerData;
    @Nullable
    private final SummaryInfo summaryInfo;

    public DrawingMetaData(
            @Nullable String name,
            @Nullable HeaderMetaData headerData,
            @Nullable SummaryInfo summaryInfo
    ) {
        this.name = name;
        this.headerData = headerData;
        this.summaryInfo = summaryInfo;
    }

    @Nullable
    private String getWinnerStr(@NotNull Function1<String,HeaderMetaData> headerGetter, @NotNull Function1<String,SummaryInfo> summaryGetter) {
        // Only null counts as missing, so an empty string from one source is returned when the
        // other source gives null.
        String winner1 = headerData != null ? headerGetter.apply(headerData) : null;
        String winner2 = summaryInfo != null ? summaryGetter.apply(summaryInfo) : null;

        if (winner1 == null) return winner2;
        if (winner2 == null) return winner1;

        // The comparison is strict, so the summary value wins a tie: "Bob" against "Ann" gives
        // "Ann", while header "Bobby" against summary "Bob" gives "Bobby".
        return winner1.length() > winner2.length() ? winner1 : winner2;
    }

    @Nullable
    private Date nullDateToNull(@Nullable Date d) {
        // A date equal to JulianDate.JULIAN_NULL is treated like null, so such a value from one
        // source never hides a real date from the other.
        return d == null || d.equals(JulianDate.JULIAN_NULL) ? null : d;
    }

    private Date getWinnerDate(@NotNull Function1<Date,HeaderMetaData> headerGetter, @NotNull Function1<Date,SummaryInfo> summaryGetter) {
        // A source that is absent, or whose date is mapped to null, yields null here, and the
        // other source's date is then returned unchanged.
        Date winner1 = headerData != null ? nullDateToNull(headerGetter.apply(headerData)) : null;
        Date winner2 = summaryInfo != null ? nullDateToNull(summaryGetter.apply(summaryInfo)) : null;

        if (winner1 == null) return winner2;
        if (winner2 == null) return winner1;

        // When both dates are set, the summary info date is returned, whatever their order in
        // time.
        return winner2;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public SummaryInfo getSummaryInfo() {
        return summaryInfo;
    }

    @Nullable
    public HeaderMetaData getHeaderData() {
        return headerData;
    }

    @Override
    @Nullable
    public AcVersion getVersion() {
        return headerData != null ? headerData.getVersion() : null;
    }

    @Override
    @Nullable
    public String getAuthor() {
        return getWinnerStr(HeaderMetaData::getAuthor, SummaryInfo::getAuthor);
    }

    @Override
    @Nullable
    public String getComments() {
        return getWinnerStr(HeaderMetaData::getComments, SummaryInfo::getComments);
    }

    @Override
    @Nullable
    public Date getCreationDate() {
        return getWinnerDate(HeaderMetaData::getCreationDate, SummaryInfo::getCreationDate);
    }

    @Override
    @Nullable
    public String getHyperlinkBase() {
        return getWinnerStr(HeaderMetaData::getHyperlinkBase, SummaryInfo::getHyperlinkBase);
    }

    @Override
    @Nullable
    public String getKeywords() {
        return getWinnerStr(HeaderMetaData::getKeywords, SummaryInfo::getKeywords);
    }

    @Override
    @Nullable
    public Date getLastModificationDate() {
        return getWinnerDate(HeaderMetaData::getLastModificationDate, SummaryInfo::getLastModificationDate);
    }

    @Override
    @Nullable
    public String getLastSavedBy() {
        return getWinnerStr(HeaderMetaData::getLastSavedBy, SummaryInfo::getLastSavedBy);
    }

    @Nullable
    public String getRevisionNumber() {
        // Only the summary info carries a revision number, so this is null whenever that source is
        // absent.
        return summaryInfo != null ? summaryInfo.getRevisionNumber() : null;
    }

    @Override
    @Nullable
    public String getSubject() {
        return getWinnerStr(HeaderMetaData::getSubject, SummaryInfo::getSubject);
    }

    @Override
    @Nullable
    public String getTitle() {
        return getWinnerStr(HeaderMetaData::getTitle, SummaryInfo::getTitle);
    }

    @Nullable @Override
    public String getProjectName() {
        return headerData != null ? headerData.getProjectName() : null;
    }

    @Nullable @Override
    public String getFingerPrintGUID() {
        return headerData != null ? headerData.getFingerPrintGUID() : null;
    }

    @Nullable @Override
    public String getVersionGUID() {
        return headerData != null ? headerData.getVersionGUID() : null;
    }

    @Nullable @Override
    public Double getLatitude() {
        return headerData != null ? headerData.getLatitude() : null;
    }

    @Nullable @Override
    public Double getLongitude() {
        return headerData != null ? headerData.getLongitude() : null;
    }

    @Nullable @Override
    public Angle getNorthDirection() {
        return headerData != null ? headerData.getNorthDirection() : null;
    }

    @Override
    public long getTotalEditingTimeMS() {
        // Starting at 0 means the result is 0 when there are no sources, and a negative value from
        // either source never shows through.
        long ret = 0;

        if (headerData != null) {
            ret = Math.max(ret, headerData.getTotalEditingTimeMS());
        }

        if (summaryInfo != null) {
            ret = Math.max(ret, summaryInfo.getTotalEditingTimeMS());
        }

        return ret;
    }

    @Nullable
    public Map<String, String> getUserProperties() {
        // The map is returned as SummaryInfo gives it, without being wrapped or copied here.
        return summaryInfo != null ? summaryInfo.getUserProperties() : null;
    }

    @NotNull
    public DrawingMetaData withName(@NotNull String newName) {
        // The new instance holds the same header and summary info references, so the two objects
        // share those sources.
        return new DrawingMetaData(newName,
                headerData,
                summaryInfo);
    }
}
