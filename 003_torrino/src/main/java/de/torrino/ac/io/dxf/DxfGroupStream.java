/*
 * Reads DXF groups one at a time from a DedicatedDxfFileInputStream. While passing groups through,
 * it tracks the current section and the last HEADER variable name. It takes the version from
 * $ACADVER and the code page from $DWGCODEPAGE, so later string groups are decoded with the code
 * page found in the file. The defaults are R12 and ANSI 1252. $ACADVER has to come before
 * $DWGCODEPAGE for the UTF-8 rule to apply.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream yielding DXF groups one after another.
 */
@SuppressWarnings("java:S2095") // java:S2095: Close this "DedicatedDxfFileInputStream".
public class DxfGroupStream implements AutoCloseable {
    @NotNull
    private final DedicatedDxfFileInputStream dis;

    /**
     * Passed to createGroup on each read, so a change takes effect from the next group on.
     */
    @NotNull
    private AcCodePage codePage;
    @NotNull
    private AcVersion version;
    /**
     * Holds the group 2 value that directly follows "0 SECTION", and is cleared by ENDSEC and EOF.
     */
    @Nullable
    private String section;
    /**
     * True only for the single read after "0 SECTION"; every other path of read clears it.
     */
    private boolean nextIsSection;
    /**
     * Stays set across groups until the next group 9 in HEADER or until ENDSEC or EOF.
     */
    private String currentVar;
    private boolean afterEOF;

    public DxfGroupStream(@NotNull InputStream inputStream) throws AcException {
        this(inputStream, AcVersion.VERSION_ACAD_R12, AcCodePage.CODEPAGE_ANSI_1252);
    }

    public DxfGroupStream(@NotNull InputStream inputStream, @NotNull AcCodePage codePage) throws AcException {
        this(inputStream, AcVersion.VERSION_ACAD_R12, codePage);
    }

    public DxfGroupStream(@NotNull InputStream inputStream, @NotNull AcVersion version, @NotNull AcCodePage codePage) throws AcException {
        // A length of -1 marks the length as unknown.
        dis = new DedicatedDxfFileInputStream(inputStream, -1L, false);
        this.version = version;
        this.codePage = codePage;
    }

    @NotNull
    public DxfGroup read() throws IOException, AcException {
        // Reads the code line and its value line; the group type chosen by the code decides how
        // the value is converted.
        final short code = dis.read2Lines();
        final DxfGroup group = DxfGroup.type(code).createGroup(dis, codePage, code);
        if (group == null) {
            throw new AcInternalException("Unknown group code " + code);
        }
        switch (code) {
            case 0:
                switch (group.getContentAsString()) {
                    case "SECTION":
                        // the following group 2 holds the section name
                        nextIsSection = true;
                        // Returns before the reset at the end of read, so the flag survives
                        // exactly until the next group.
                        return group;
                    case "ENDSEC":
                        section = null;
                        currentVar = null;
                        nextIsSection = false;
                        return group;
                    case "EOF":
                        section = null;
                        currentVar = null;
                        afterEOF = true;
                        nextIsSection = false;
                        return group;
                    default:
                        nextIsSection = false;
                        return group;
                }
            case 1:
            case 3:
                // Group 1 or 3 in the HEADER section holds the value of the variable named by the last
                // group 9.
                if ("HEADER".equals(section)) {
                    String value = group.getContentAsString();
                    // A group 1 or 3 arriving before any group 9 in HEADER has no variable to
                    // apply to and is only passed through.
                    if (currentVar != null) {
                        switch (currentVar) {
                            case "$ACADVER":
                                AcVersion foundVersion = AcVersion.getVersion(value);
                                // Without a known version, later groups could not be decoded, so
                                // reading stops here.
                                if (foundVersion == null) {
                                    // can't continue
                                    throw new IOException("Undefined AC version constant: " + value);
                                }
                                this.version = foundVersion;
                                break;
                            case "$DWGCODEPAGE":
                                // From UTF_8_VERSION on, the stated code page is ignored and UTF-8
                                // is used. This relies on $ACADVER having already updated version;
                                // otherwise the value of an earlier version decides.
                                if (version.isSameOrNewer(AcVersion.UTF_8_VERSION)) {
                                    codePage = AcCodePage.CODEPAGE_UTF_8;
                                } else {
                                    AcCodePage foundCodePage = AcCodePage.getCodePage(value);
                                    if (foundCodePage == null) {
                                        // can't continue
                                        throw new IOException("Undefined codepage constant: " + value);
                                    }
                                    codePage = foundCodePage;
                                }
                                break;
                            default:
                            // nothing
                        }
                    }
                }
                break;
            case 2:
                // A group 2 anywhere else, such as a name inside a section, leaves section
                // unchanged. For example, "0 SECTION" then "2 HEADER" sets section to "HEADER".
                if (nextIsSection) {
                    this.section = group.getContentAsString();
                }
                break;
            case 9:
                // header variable name
                if ("HEADER".equals(section)) {
                    // The name decides how the following group 1 or 3 is used.
                    this.currentVar = group.getContentAsString();
                }
                break;
            default:
                // nothing
        }
        // Reached for each group other than code 0, so the section name is taken only from the
        // group directly after SECTION.
        nextIsSection = false;
        return group;
    }

    /**
     * Becomes true once "0 EOF" has been returned, and is never reset.
     */
    public boolean isAfterEOF() {
        return afterEOF;
    }

    @Override
    public void close() {
        dis.close();
    }

    /**
     * Returns the current section (or {@code null} outside a section).
     *
     * @return the current section name
     */
    @Nullable
    public String getSection() {
        return section;
    }

    /**
     * Returns the current code page.
     *
     * @return the current code page
     */
    @NotNull
    public AcCodePage getCodePage() {
        return codePage;
    }

    /**
     * Returns the current version.
     *
     * @return the current version
     */
    @NotNull
    public AcVersion getVersion() {
        return version;
    }
}
