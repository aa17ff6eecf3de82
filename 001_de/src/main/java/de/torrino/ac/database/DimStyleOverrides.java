/*
 * Builds a per-dimension table of dimension style overrides from the ACAD extended entity data of
 * a dimension, and falls back to the parent style for anything not overridden. The constructor
 * checks that the first child node is a DSTYLE marker, then reads code and value pairs from the
 * second child into an array indexed by variable code. Both getStyle and getStyleByName consult
 * that array first and then delegate to the parent.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import unnamed.EedEntryList;
import unnamed.EedNode;
import unnamed.GroupValue;
import unnamed.Int16Value;
import unnamed.NamedGroup;

/**
 * This subclass of {@link DimStyleContext} creates a style store
 * from the stored extended entity data of a dimension entity.
 */
public class DimStyleOverrides extends DimStyleContext {
    /**
     * Sparse table indexed by dimension variable code; it stays null when the entity data holds no
     * DSTYLE block, so every lookup then goes to the parent.
     */
    private GroupValue[] overrideStyles = null;
    /**
     * Drawing version used to turn a variable name into its code in getStyleByName.
     */
    private final DrawingVersion context;

    public DimStyleOverrides(DimStyle parent, EedEntryList entity_data, DrawingVersion context) {
        super(parent);

        this.context = context;
        // Without entity data or an ACAD application group, this object answers exactly like its
        // parent style.
        if (entity_data == null)
            return;

        NamedGroup eed = entity_data.findByAppId("ACAD");
        if (eed == null)
            return;

        EedNode[] children = eed.getChildren();
        if (children.length >= 2) {
            // The first child must be a leaf holding exactly one 1000 string equal to DSTYLE; any
            // other layout leaves the table null.
            if (children[0].getChildren() == null) {
                GroupValue[] list = children[0].toHandles(false);
                if (list.length == 1 && list[0].getGroupCode() == 1000 && "DSTYLE".equals(list[0].valueString())) {
                    list = children[1].toHandles(false);
                    // The first pass finds the highest variable code so the array can be sized;
                    // for example, codes 40, 147 and 271 give an array of length 272.
                    short max = 0;
                    for (int i = 0; i < list.length; i += 2) {
                        // Entries come in pairs: a 1070 group with the variable code,
                        // followed by the value of that variable.
                        if (list[i].getGroupCode() == 1070) {
                            short curr = ((Int16Value)list[i]).getShortValue();
                            if (curr > max) max = curr;
                        }
                    }
                    overrideStyles = new GroupValue[max + 1];
                    for (int i = 0; i < list.length; i += 2) {
                        if (list[i].getGroupCode() == 1070) {
                            try {
                                short id = ((Int16Value)list[i]).getShortValue();
                                // Each pair that fails, such as a code at the end with no value
                                // after it, is printed and skipped, and the later pairs are still
                                // read.
                                overrideStyles[id] = list[i + 1].withCode(id);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public GroupValue getStyle(int index) {
        if (overrideStyles != null) {
            // Indexes outside the array and slots with no override fall through to the parent
            // style.
            if (index < overrideStyles.length && index >= 0) {
                GroupValue gval = overrideStyles[index];
                if (gval != null) {
                    return gval;
                }
            }
        }
        return super.getStyle(index);
    }

    @Override
    public GroupValue getStyleByName(String style_name) {
        // The name is mapped to its code for this drawing version, so named lookups and indexed
        // lookups see the same overrides.
        return getStyle(DimStyle.codeFor(context, style_name));
    }
}
