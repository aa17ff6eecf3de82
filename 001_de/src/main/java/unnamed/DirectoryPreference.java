/*
 * Stores one directory under a preference key as its path string, or stores no entry when the
 * directory is null. Changes go through setFile, which calls firePropertyChange only when the
 * directory really changes.
 */
package unnamed;

import java.io.File;
import java.util.prefs.Preferences;

/**
* Ein gespeichertes Standardverzeichnis, z.B. f\u00FCr Dateidialoge.
*/
public class DirectoryPreference extends KeyedPreference implements FilePreference
{
    private File directory;

    public DirectoryPreference(String key)
    {
        super(key);
    }

    @Override
    public void load(Preferences p)
    {
        // A missing entry gives null and clears the directory, unlike ConfigInt, which keeps its
        // value.
        String path = p.get(getKey(), null);
        setFile(path == null ? null : new File(path));
    }

    @Override
    public void save(Preferences p)
    {
        // Removing the key, rather than writing an empty path, lets a later load give null again.
        if (directory == null)
        {
            p.remove(getKey());
        }
        else
        {
            p.put(getKey(), directory.getPath());
        }
    }

    @Override
    public File getFile()
    {
        return directory;
    }

    @Override
    public void setFile(File d)
    {
        // The comparison handles null on either side. From null to null fires nothing, and from a
        // directory to null fires a change.
        if (d != null ? !d.equals(directory) : directory != null)
        {
            File old = directory;
            directory = d;
            firePropertyChange(getKey(), old, d);
        }
    }
}
