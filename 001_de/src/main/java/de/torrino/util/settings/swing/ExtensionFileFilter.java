/*
 * File chooser filter that first applies the setting's file selection mode and then matches file
 * names against a list of patterns, ignoring case.
 */
package de.torrino.util.settings.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import unnamed.Settings;

class ExtensionFileFilter extends FileFilter {

    final String[] extensions;
    final String description;
    final ListSetting setting;

    ExtensionFileFilter(ListSetting aSetting, String[] aExtensions, String aDescription) {
        setting = aSetting;
        this.extensions = aExtensions;
        this.description = aDescription;
    }

    @Override
    public boolean accept(File f) {
        // Directories that the mode allows are not checked against the patterns, so the chooser
        // can still show them.
        if (!setting.fileMode.accepts(f)) return false;
        if (f.isDirectory()) return true;
        // With an empty pattern array no plain file is accepted.
        for (String extension : extensions) {
            if (Settings.matches(extension.toLowerCase(), f.getName().toLowerCase()))
                return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }

}
