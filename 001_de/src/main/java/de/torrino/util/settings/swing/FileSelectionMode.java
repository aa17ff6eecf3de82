/*
 * Ties each selection mode to its JFileChooser constant and to a predicate that accepts a File
 * only by whether it is a directory.
 */
package de.torrino.util.settings.swing;

import java.io.File;

import javax.swing.JFileChooser;

public enum FileSelectionMode {
    FilesAndDirectories(true, true, JFileChooser.FILES_AND_DIRECTORIES),
    FilesOnly(true, false, JFileChooser.FILES_ONLY),
    DirectoriesOnly(false, true, JFileChooser.DIRECTORIES_ONLY);

    private final boolean allowFiles, allowDirectories;
    private final int code;

    FileSelectionMode(boolean aFiles, boolean aDirectories, int aCode) {
        allowFiles = aFiles;
        allowDirectories = aDirectories;
        code = aCode;
    }

    public int getCode() { return code; }

    public boolean accepts(File aFile) {
        // Anything that is not a directory counts as a file: a missing path is rejected by
        // DirectoriesOnly but accepted by FilesOnly.
        return aFile.isDirectory() ? allowDirectories : allowFiles;
    }

}
