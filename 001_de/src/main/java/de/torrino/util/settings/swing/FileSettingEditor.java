/*
 * Edits a file setting as a label with the current path plus a browse button. The pending file is
 * held in file, changed by FileChooserAction or propertyChange, and written to the setting only by
 * commit.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
* Editor für eine {@link FileSetting}.
*/
class FileSettingEditor extends SettingItem implements PropertyChangeListener
{
final FileSetting setting;

private final Box panel = Box.createHorizontalBox();
private final JLabel pathLabel;
final JButton browseButton;
File file;

    /**
    * Konstruktor für eine {@code FileSettingEditor} Einstellung.
    *
    * @param setting der Einstellungseintrag
    * @param locale das Gebietsschema
    */
    public FileSettingEditor(FileSetting setting, Locale locale)
    {
        super(setting, locale);
        this.setting = setting;
        file = setting.getFile();
        // The setting's initial file must not be null here, since its path is read directly.
        pathLabel = new JLabel(file.getPath());
        browseButton = new JButton("...");
        browseButton.addActionListener(new FileChooserAction(this, locale));

        panel.add(pathLabel);
        panel.add(Box.createHorizontalGlue());
        panel.add(browseButton);

        setting.addPropertyChangeListener(this);
    }

void setFile(File newFile) {
    this.file = newFile;
    // A null file shows an empty label.
    pathLabel.setText(newFile == null ? "" : newFile.getPath());
}

public JComponent getComponent()
{
    return panel;
}

public void commit()
{
    setting.setFile(file);
}

public void release()
{
    setting.removePropertyChangeListener(this);
}

public void propertyChange(PropertyChangeEvent evt)
{
    // Setting changes replace the pending file unconditionally, including an uncommitted choice.
    setFile((File) evt.getNewValue());
}
}
