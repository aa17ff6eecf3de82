/*
 * Layers dimension-style overrides found in an entity's extended data on top of a base AcDimStyle.
 * The constructor searches the "ACAD" application entry for a marker sub-entry holding a single
 * 1000 group equal to "DSTYLE". The sub-entry after it holds alternating pairs of a 1070 code
 * group and a value group. These are stored in an array indexed by DXF code. Both getGroup
 * variants consult that array first and otherwise defer to the base settings.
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

/**
 * Dimension style settings overridden by the groups found in extended entity data.
 */
public class DimStyleOverride extends ExtendedDimStyleSettings {
    private static final String ACAD_APPID = "ACAD";
    private static final String DIMSTYLE_MARKER = "DSTYLE";

    /**
     * Stays null when no override block is found. Otherwise slot n holds the override for DXF code
     * n, and unset slots are null.
     */
    private DxfGroup[] groups = null;
    private final AcVersion version;

    public DimStyleOverride(@Nullable AcDimStyle dimStyle, @Nullable AcExtendedEntityData acExtendedEntityData, @NotNull AcVersion version) {
        super(dimStyle);
        this.version = version;
        if (acExtendedEntityData != null) {
            final RootExtendedDataEntry acad = acExtendedEntityData.getRootEntry(ACAD_APPID);
            if (acad != null) {
                final ExtendedDataEntry[] subs = acad.getSubEntries();
                // At least two sub-entries are needed: the marker first, then the list of pairs.
                if (subs.length >= 2) {
                    if (subs[0].getSubEntries() == null) {
                        final DxfGroup[] marker = subs[0].getGroups(false);
                        if (marker.length == 1 && marker[0].getCode() == 1000) {
                            if (DIMSTYLE_MARKER.equals(marker[0].getContentAsString())) {
                                // pairs of (1070 group code, value group)
                                final DxfGroup[] splash = subs[1].getGroups(false);
                                // The first pass finds the highest 1070 code so the array can be
                                // sized. For example, codes 3 and 140 give an array of length 141,
                                // and with no pairs the length is 1.
                                short pControl = 0;
                                for (int i = 0; i < splash.length; i += 2) {
                                    if (splash[i].getCode() == 1070) {
                                        final short aCode = ((DxfInt16Group)splash[i]).getValue();
                                        if (aCode > pControl)
                                            pControl = aCode;
                                    }
                                }
                                groups = new DxfGroup[pControl + 1];
                                // The second pass walks the same pairs with step 2, so the value
                                // for the code at index i is always at index i + 1.
                                for (int i = 0; i < splash.length; i += 2) {
                                    if (splash[i].getCode() == 1070) {
                                        try {
                                            final short aCode = ((DxfInt16Group)splash[i]).getValue();
                                            // The value group is recoded to the override's own
                                            // code before storing. A repeated code overwrites its
                                            // earlier value, and a failure on one pair is printed
                                            // and skips only that pair.
                                            groups[aCode] = splash[i + 1].getRecodedGroup(aCode);
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    @Nullable
    public DxfGroup getGroup(int dxfCode) {
        if (groups != null) {
            // Codes outside the array, and empty slots, fall through to the base settings from the
            // superclass.
            if (dxfCode < groups.length && dxfCode >= 0) {
                final DxfGroup g = groups[dxfCode];
                if (g != null)
                    return g;
            }
        }
        return super.getGroup(dxfCode);
    }

    @Override
    @Nullable
    public DxfGroup getGroup(@NotNull String variableName) {
        // The variable name is first resolved to a group code valid for this drawing version, then
        // looked up like a numeric code.
        return getGroup(AcDimStyle.getGroupCodeForVariable(version, variableName));
    }
}
