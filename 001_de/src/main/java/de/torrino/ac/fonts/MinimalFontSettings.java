/*
 * Provides font settings for when only the bundled basis font is at hand. The search path is the
 * directory holding the bundled txt.dvft resource, or the defaultFontSource setting when that
 * resource is absent. Font names come from the default registry, and most other options return
 * fixed values.
 */
package de.torrino.ac.fonts;

import de.torrino.util.debug.Debug;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import unnamed.Collections2;
import unnamed.EmptyArrays;
import unnamed.ResourceFactory;
import unnamed.Settings;
import unnamed.TaskPriority;
import unnamed.TaskScheduler;

/**
 * Minimal font settings using the basic font directory.
 */
final class MinimalFontSettings implements FontSettings {

    private final String[] fontDirs;

    /**
     * Read once at construction, with true passed as the default for ac.ttf4shx.
     */
    private final boolean useTtf4Shx;

    MinimalFontSettings() {
        fontDirs = findFontDirs();
        useTtf4Shx = Settings.getBoolean("ac.ttf4shx", true);
    }

    private String[] findFontDirs() {
        URL url = FontResourceLoader.class.getResource("/de/torrino/ac/fonts/txt.dvft");
        String result;
        if (url != null) {
            String s = url.toExternalForm();

            // Cuts the resource URL after its last '/', so a form ending in .../fonts/txt.dvft
            // becomes .../fonts/ with the trailing slash kept.
            int pos = s.lastIndexOf('/');
            if (pos >= 0) {
                s = s.substring(0, pos + 1);
            }
            result = s;
        } else {
            Debug.warn("Unable to find /de/torrino/ac/fonts/txt.dvft, trying defaultFontSource");
            // Falls back to a configured source, which may also be null.
            result = Settings.getString("defaultFontSource", null);
        }
        if (result == null) {
            Debug.warn("No basis font dir found, will most probably not be able to display TEXTs!");
        } else {
            Debug.message("MINIMAL_SETTINGS: Using basic font dir: " + result);
        }
        // With no directory the array is empty, so getSearchPaths is empty and getBasisFontDir
        // returns null.
        return result != null ? new String[] {result} : EmptyArrays.EMPTY_STRINGS;
    }

    @Override public File getFontDirectory() {
        return null;
    }

    @Override public Collection<String> getSearchPaths() {
        // Callers get a read-only view of the directories.
        return Collections.unmodifiableCollection(Collections2.asList(fontDirs));
    }

    @Override public Collection<String> getFallbackNames() {
        return Collections.emptyList();
    }

    @Override public boolean isTrueTypeLookupEnabled() {
        return true;
    }

    @Override public boolean isFallbackEnabled() {
        // Checked on every call, so it follows the current headless state.
        return !Settings.isHeadless();
    }

    @Override public boolean isShxAsTrueTypeEnabled() {
        return useTtf4Shx;
    }

    @Override public String resolveAlias(final String name) {
        return null;
    }

    @Override public void addFonts(final Map<String, FontFormat> fontNames) {
        // Names come from the shared default registry only.
        FontRegistry.defaultRegistry.addFonts(fontNames);
    }

    @Override public String getBasisFontDir() {
        return fontDirs.length > 0 ? fontDirs[0] : null;
    }

    @Override public String getDefaultFontName() {
        return "txt.shx";
    }

    @Override public String getFallbackFontName() {
        return "arial.ttf";
    }

    @Override public ResourceFactory getLocator() {
        return defaultLocator;
    }

    @Override public TaskScheduler getExecutor() {
        return defaultExecutor;
    }

    @Override public TaskPriority getFontLoadPriority() {
        return TaskPriority.Medium;
    }


}
