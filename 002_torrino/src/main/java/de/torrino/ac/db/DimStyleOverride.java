/*
 * Layers per-entity dimension style overrides on top of a base AcDimStyle. The constructor parses
 * the ACAD extended entity data, and getGroup answers from the parsed overrides before falling
 * back to the superclass. Overrides are stored in an array indexed by DXF group code. When no
 * DSTYLE data is found, the array stays null and every lookup goes to the superclass.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.eed.AcExtendedEntityData;
import de.torrino.ac.db.eed.ExtendedDataEntry;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

/**
 * DimStyleOverride class
 */
public class DimStyleOverride
extends ExtendedDimStyleSettings
{
    private static final String ACAD_APPID = "ACAD";
    private static final String DIMSTYLE_MARKER = "DSTYLE";

    private DxfGroup[] groups = null;
    private final AcVersion version;


    /**
     * Constructor.
     * Reads dimension style overrides from the DSTYLE entry of the ACAD extended entity data.
     * @param subject dimension style which is overridden
     * @param eed     extended entity data, may be <code>null</code>
     * @param version version used to map variable names to group codes
     */
    public DimStyleOverride(@Nullable AcDimStyle subject, @Nullable AcExtendedEntityData eed, @NotNull AcVersion version) {
        super(subject);
        this.version = version;
        if (eed == null) {
            return;
        }
        RootExtendedDataEntry rootEntry = eed.getRootEntry(ACAD_APPID);
        if (rootEntry == null) {
            return;
        }
        ExtendedDataEntry[] subEntries = rootEntry.getSubEntries();
        // At least a marker entry and an override list are required; shorter data means no
        // overrides.
        if (subEntries.length < 2) {
            return;
        }
        // The marker entry must be flat and hold exactly one group: a 1000 (extended data string)
        // group equal to DSTYLE.
        if ((subEntries[0].getSubEntries() != null)) {
            return;
        }
        DxfGroup[] dStyleStrings = subEntries[0].getGroups(false);
        if ((dStyleStrings.length != 1)
            || (dStyleStrings[0].getCode() != 1000)
            || !DIMSTYLE_MARKER.equals(dStyleStrings[0].getContentAsString()))
        {
            return;
        }

        DxfGroup[] dltp = subEntries[1].getGroups(false);
        // The second entry holds pairs: a 1070 (16-bit integer) group naming the target code, then
        // its value. This first pass sizes the array by the largest code; for example, codes 3, 40
        // and 77 give length 78.
        short maxArrayIndex = 0;
        for (int i = 0; i < dltp.length; i += 2) {
            if (dltp[i].getCode() == 1070) {
                short c = ((DxfInt16Group)dltp[i]).getValue();
                if (c > maxArrayIndex) {
                    maxArrayIndex = c;
                }
            }
        }
        groups = new DxfGroup[maxArrayIndex+1];
        for (int i = 0; i < dltp.length; i += 2) {
            if (dltp[i].getCode() == 1070) {
                try {
                    short c = ((DxfInt16Group) dltp[i]).getValue();
                    // The value is recoded to carry code c. A code-40 override equal to 0.0 is not
                    // stored, so lookups for 40 fall through to the base style. Any failure on a
                    // pair is logged, and only that pair is skipped.
                    if (c != 40 || dltp[i+1].doubleValue() != 0.0) {
                        groups[c] = dltp[i + 1].getRecodedGroup(c);
                    }
                } catch (Throwable e) {
                    // Not much we can do about it
                    Debug.error(e);
                }
            }
        }
    }

    /*
     * @see de.torrino.ac.db.DimStyleSettings#getGroup(int)
     */
    @Override
    @Nullable
    public DxfGroup getGroup(int code)
    {
        // Codes outside 0..length-1 and unset slots fall back to the superclass.
        if (groups != null && code < groups.length && code >= 0) {
            DxfGroup g = groups[code];
            if (g != null) {
                return g;
            }
        }
        return super.getGroup(code);
    }

    /*
     * @see de.torrino.ac.db.DimStyleSettings#getGroup(java.lang.String)
     */
    @Override
    @Nullable
    public DxfGroup getGroup(@NotNull String variableName)
    {
        // Translates the name into a code for the version given at construction, then uses the
        // code lookup.
        return getGroup(AcDimStyle.getGroupCodeForVariable(version, variableName));
    }

}
