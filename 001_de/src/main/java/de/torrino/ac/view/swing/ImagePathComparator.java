/*
 * Sorts raster image definitions by the file path of their load result, ignoring case.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.RasterImageDef;

import java.util.Comparator;

/**
 * Compares two image definitions case-insensitively by name.
 */
final class ImagePathComparator implements Comparator {
    public int compareHandles(RasterImageDef handle1, RasterImageDef handle2) {
        // Both definitions must have a load result with a path, or the comparison fails. For
        // example, "C:/img/b.png" sorts after "c:/IMG/a.png".
        return handle1.getLoadResult().getFilePath().compareToIgnoreCase(handle2.getLoadResult().getFilePath());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareHandles((RasterImageDef) o1, (RasterImageDef) o2);
    }
}
