/*
 * Orders int arrays by their second element only; an array shorter than two elements throws an
 * index exception.
 */
package de.torrino.ac.io.dwg;

import java.util.Comparator;

final class IntArrayComparator implements Comparator<int[]> {
    public int compareSecondElement(int[] o1, int[] o2) {
        return Integer.compare(o1[1], o2[1]);
    }

    @Override
    public int compare(int[] a, int[] b) {
        return compareSecondElement(a, b);
    }
}
