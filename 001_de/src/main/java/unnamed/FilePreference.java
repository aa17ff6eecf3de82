package unnamed;

import java.io.File;

/**
* Dateivoreinstellungen.
*/
public interface FilePreference extends StoredPreference
{
    /**
     * Returns the file currently held by this preference.
     */
    public File getFile();

    /**
    * Ein neues Standardverzeichnis setzen.
    *
    * @param d  Das Verzeichnisobjekt.
    */
    public void setFile(File d);
}
