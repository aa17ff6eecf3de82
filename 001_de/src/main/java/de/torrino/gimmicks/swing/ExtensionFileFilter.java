package de.torrino.gimmicks.swing;

import de.torrino.i18n.I18n;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/**
 * Filter files that have one of the stored extensions.
 * Comparison is case-insensitive.
 */
public class ExtensionFileFilter extends FileFilter {
    private static final Pattern separatorPattern;

    static {
        I18n.addResourceBundle("de.torrino.gimmicks.swing.GimmicksSwingResourceBundle");
        // The bundle is registered when the class loads, before any filter or description is
        // created.
        separatorPattern = Pattern.compile("\\|");
    }

    private final String   description;
    private final String[] extensions;
    private boolean acceptDirectories = true;

    /**
     * Filter files which have one of the stored extensions.
     * @param extensions list of extensions separated with '|'.
     * Each extension is applied at the end of a file name for comparison.
     * @param description description text of the filter
     */
    public ExtensionFileFilter(String extensions, String description) {
        // split drops trailing empty strings, so "dxf|dwg|" gives two entries.
        this(separatorPattern.split(extensions), description);
    }

    /**
     * Filter files which have one of the stored extensions.
     * @param extensions set of extensions.
     * Each extension is applied at the end of a file name for comparison.
     * @param description description text of the filter
     */
    public ExtensionFileFilter(String[] extensions, String description) {
        this.description = description;
        this.extensions  = new String[extensions.length];
        for (int i = 0; i < extensions.length; ++i) {
            // Each extension is stored upper-cased with one leading dot. For example, "dxf" and
            // ".dxf" both become ".DXF".
            if (extensions[i].startsWith(".")) {
                this.extensions[i] = extensions[i].toUpperCase();
            } else {
                this.extensions[i] = "." + extensions[i].toUpperCase();
            }
        }
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            // Directories pass according to acceptDirectories, so the chooser can still navigate
            // into them.
            return acceptDirectories;
        }
        // Upper-casing both sides makes the comparison case-insensitive.
        String fName = f.getName().toUpperCase();
        for (String extension : extensions) {
            if (fName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
