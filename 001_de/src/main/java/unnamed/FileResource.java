/*
 * Represents a file on the local disk: it opens, measures and names the file, and resolves a
 * ResourcePath against it. Absolute paths are taken as full paths or, in some cases, matched
 * segment by segment ignoring case from the first file-system root. Relative paths resolve against
 * the file's parent, falling back to a child of the parent with the path's name. A location is
 * returned only when the resolved file exists.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;

/**
 * {@code ResourceLocation} implementation for local files.
 */
public class FileResource implements ResourceLocation {

    private final File file;
    private final boolean caseSensitive;


    public FileResource(File file, boolean caseSensitive) {
        this.file = file;
        this.caseSensitive = caseSensitive;
    }


    @Override
    public InputStream openStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }


    @Override
    public long getLength() {
        // File.length returns 0 when the file does not exist.
        return file.length();
    }


    @Override
    public String getName() {
        return file.getAbsolutePath();
    }


    @Override
    public String getAlias() {
        try {
            // Yields a file: URL string; a MalformedURLException is logged and gives null.
            return file.toURI().toURL().toExternalForm();
        } catch (MalformedURLException e) {
            Debug.d(e);
            return null;
        }
    }


    @Override
    public String getDisplayName() {
        return file.getName();
    }


    @Override
    public boolean exists() {
        return file.exists();
    }


    @Override
    public Scope getScope() {
        return Scope.Local;
    }


    @Override
    public ResourceLocation resolve(ResourcePath path) {
        File result = null;

        if (path.isAbsolute()) {
            // The path is used literally when case need not be matched, when the file system is
            // case-sensitive, or when the path names a drive.
            if (!caseSensitive || Settings.isCaseSensitiveFileSystem() || path.getDriveLetter() != null) {


                result = new File(path.getPath());


            } else {
                try {
                    // Walks the segments from the first root ignoring case; an empty listRoots
                    // array is caught and leaves result null.
                    result = resolveIgnoreCase(File.listRoots()[0], path);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Debug.c(e);
                }
            }
        }

        final File parent = file.getParentFile();
        if (parent != null) {
            if (!path.isAbsolute()) {   // absolute paths were handled above
                // On a case-sensitive file system each segment must exist exactly as written;
                // otherwise each segment is matched ignoring case.
                if (Settings.isCaseSensitiveFileSystem()) {
                    result = resolveExact(parent, path);
                } else {
                    result = resolveIgnoreCase(parent, path);
                }
            }

            if (result == null) {   // fall back to a sibling with the path's name
                // Also reached for an absolute path whose case-insensitive walk found nothing; a
                // literal absolute File is never null, so it never falls back here.
                if (Settings.isCaseSensitiveFileSystem()) {
                    result = new File(parent, path.getName());
                } else {
                    result = findChildIgnoreCase(parent, path.getName());
                }
            }
        }


        // Existence is checked only here, so a literal absolute path that does not exist yields
        // null.
        if (result != null && result.exists()) {
            return new FileResource(result, caseSensitive);
        } else {
            return null;
        }
    }


    private static File resolveExact(File parent, ResourcePath path) {
        File result = parent;
        for (String p : path.getSegments()) {
            result = new File(result, p);
            // Stops at the first missing segment.
            if (!result.exists()) return null;
        }

        return result;
    }


    private static File resolveIgnoreCase(File parent, ResourcePath path) {
        // Checked only when assertions are enabled.
        assert path.getDriveLetter() == null;

        File result = parent;

        for (String s : path.getSegments()) {
            result = findChildIgnoreCase(result, s);
            if (result == null) return null;
        }

        return result;
    }


    private static File findChildIgnoreCase(File parent, String nameIgnoreCase) {
        File[] children = parent.listFiles();

        // listFiles returns null when parent is not a readable directory.
        if (children == null) return null;

        for (File child : children) {
            // Returns the first child in listFiles order whose name matches ignoring case; that
            // order is unspecified, so any one of several case variants may be picked.
            if (nameIgnoreCase.equalsIgnoreCase(child.getName())) {
                return child;
            }
        }

        return null;
    }
}
