package de.torrino.ac.database;

import java.util.Comparator;

/**
 * Orders multiline style elements by their offset, from the lowest to the highest.
 */
class MlineElementOffsetComparator implements Comparator<MlineElement> {
    @Override
    public int compare(MlineElement e1, MlineElement e2) {
        // Double.compare puts -0.0 before 0.0 and NaN after everything.
        return Double.compare(e1.getOffset(), e2.getOffset());
    }
}
