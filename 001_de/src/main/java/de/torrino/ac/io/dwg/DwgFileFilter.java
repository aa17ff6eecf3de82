package de.torrino.ac.io.dwg;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A filter accepting file names with the extension {@code .dwg}, ignoring case.
 */
final class DwgFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // Only the name is checked and dir is ignored, so "PLAN.DWG" is accepted.
        return name.toLowerCase().endsWith(".dwg");
    }
}
