/*
 * Holds a file as a localized setting, which is edited by a FileSettingEditor and persisted as a
 * path string in java.util.prefs. setFile fires a property change only when the file actually
 * changes, and load goes through setFile so listeners hear about a restored path.
 */
package de.torrino.util.settings.swing;

import java.io.File;
import java.util.Locale;
import java.util.prefs.Preferences;

import unnamed.FilePreference;

public class FileSetting extends BaseLocalizedSetting implements PersistentSettings, FilePreference
{
	// -------------------------------------------------------------------------
	//
	//		Zustandsvariable
	//
	// -------------------------------------------------------------------------

    private File file;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

	public FileSetting(String key, String prefKey, File file)
	{
		super(key, prefKey);
		this.file = file;
	}

	// -------------------------------------------------------------------------
	//
	//		PersistentSettings Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void load(Preferences prefs)
	{
		// A missing key yields null and leaves the current file untouched, so load can set a file
		// but never clears one.
		String path = prefs.get(getKey(), null);
		if (path != null)
		{
			setFile(new File(path));
		}
	}

	@Override
	public void save(Preferences prefs)
	{
	    if (file == null)
	    {
	    	// A null file is saved as an absent key, which load then treats as no change.
	    	prefs.remove(getKey());
	    }
	    else
	    {
	    	// getPath keeps the path as it was given, relative or absolute, and load rebuilds the
	    	// File from that string.
	    	prefs.put(getKey(), file.getPath());
	    }
	}

	// -------------------------------------------------------------------------
	//
	//		Getter und Setter
	//
	// -------------------------------------------------------------------------

	@Override
	public SettingsItem createItem(Locale loc)
	{
	    return new FileSettingEditor(this, loc);
    }

	/**
	 * Liefert die Datei
     */
    @Override
    public File getFile()
	{
		return file;
	}

	@Override
    public void setFile(File file)
	{
		// A change from null to a file, from a file to null, or between unequal files fires an
		// event; equal files, or null twice, do nothing. File.equals compares paths, so two File
		// objects for the same path count as equal.
		if (file != null ? !file.equals(this.file) : this.file != null)
		{
			File oldfile = this.file;
			this.file = file;
			firePropertyChange(getKey(), oldfile, file);
		}
	}

}
