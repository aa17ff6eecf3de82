/*
 * Builds a modal dialog with two parts: an output target above a page-setup panel. The target is
 * either a file path or a pipe command. OK stays enabled only while the chosen target and every
 * page-setup field are valid. The dialog edits a copy of the passed PrintSettings, held in the
 * non-final settings field that getSettings returns. Package-private listener classes read the
 * dialog's fields directly and call updateOkButton after each change, so all validity decisions
 * sit in that one method. Window bounds are restored from, and saved to, Preferences only when a
 * preferences node is given.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.gimmicks.swing.SingleExtensionFileFilter;
import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import unnamed.LayoutPanel;
import unnamed.LocalizedButton;
import unnamed.LocalizedRadioButton;
import unnamed.WindowBoundsPreference;

/**
 * Dialog to choose an output target
 */
public class OutputTargetDialog extends JDialog {
    /**
     * Shared by all instances: one preference key for the window bounds, and a light-red
     * background that marks an invalid target field.
     */
    private static final WindowBoundsPreference boundsKey;
    static final Color errorColor;

    public OutputTargetDialog(Frame owner, PrintSettings settings,
                              String title,
                              boolean fileAndCommand,
                              Preferences preferences, String extension
    ) {
        // The bundle registered in the static block is already available here, because class
        // initialization runs before any constructor.
        super(owner, I18n.getString(title), true);
        final JButton okButton = new LocalizedButton("Ok");

        // Edits go to a copy, but the original settings argument is still read below for the
        // initial radio, field and button states.
        this.settings = new PrintSettings(settings);
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);

        LayoutPanel p = new LayoutPanel(layout);
        pane.add("North", p);
        p.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 8));

        ButtonGroup grp = new ButtonGroup();

        // isFileOrCommand true means command mode. The file controls therefore start selected and
        // enabled only when it is false, and the pipe controls start the reverse way.
        fileRadio = new LocalizedRadioButton("Save to file:", !settings.isFileOrCommand());
        grp.add(fileRadio);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        layout.setConstraints(fileRadio, gbc);
        p.add(fileRadio);
        fileRadio.addItemListener(new OutputModeListener(this, okButton));

        fileField = new JTextField(settings.getFile());

        // Captured before any validation tints the field, so updateOkButton can restore the normal
        // background later.
        defaultFieldColor = fileField.getBackground();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(fileField, gbc);
        p.add(fileField);
        fileField.setEnabled(!settings.isFileOrCommand());
        fileField.addCaretListener(new PathCaretListener(this, okButton));

        final SingleExtensionFileFilter filter = new SingleExtensionFileFilter(extension);
        fileField.addFocusListener(new PathFocusLostAdapter(this, filter));

        fileButton = new LocalizedButton("Select...");
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(fileButton, gbc);
        p.add(fileButton);
        fileButton.setEnabled(!settings.isFileOrCommand());
        fileButton.addActionListener(new FileChooserActionListener(this, filter, owner));

        pipeRadio = new LocalizedRadioButton("Pipe to command:", settings.isFileOrCommand());
        grp.add(pipeRadio);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        layout.setConstraints(pipeRadio, gbc);
        p.add(pipeRadio);
        pipeRadio.addItemListener(new ToggleStateItemListener(this, okButton));

        pipeField = new JTextField(settings.getCommand());
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(pipeField, gbc);
        p.add(pipeField);
        pipeField.setEnabled(settings.isFileOrCommand());
        pipeField.addCaretListener(new FileValidityCaretListener(this, okButton));

        pipeButton = new LocalizedButton("Select...");
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(pipeButton, gbc);
        p.add(pipeButton);
        pipeButton.setEnabled(settings.isFileOrCommand());
        pipeButton.addActionListener(new BrowseActionListener(this, owner));

        // When only file output is allowed, file mode is forced and the pipe radio disabled.
        // Selecting fileRadio here can fire OutputModeListener, which calls updateOkButton while
        // pageSetupPanel is still null.
        if (!fileAndCommand) {
            fileRadio.setSelected(true);
            pipeRadio.setEnabled(false);
        }

        p = new LayoutPanel(new BorderLayout());
        pane.add("Center", p);
        p.setBorder(BorderFactory.createEtchedBorder());
        // The panel receives the edited copy, not the settings argument.
        pageSetupPanel = new PageSetupPanel(this.settings);
        pageSetupPanel.addFieldListeners(new ValidityListener(this, okButton));
        p.add(pageSetupPanel);

        p = new LayoutPanel(new FlowLayout());
        LayoutPanel ip = new LayoutPanel(new GridLayout(1, 0, 10, 10));
        okButton.addActionListener(new PreferencesActionListener(this, preferences));
        // Sets the initial OK state once all fields exist, since no listener has necessarily fired
        // yet.
        updateOkButton(okButton);
        JButton cancelButton = new LocalizedButton("Cancel");
        cancelButton.addActionListener(new DiscardSettingsListener(this, preferences));
        pane.add(p, BorderLayout.SOUTH);
        p.add(ip);
        ip.add(okButton);
        ip.add(cancelButton);
        addWindowListener(new DiscardSettingsWindowAdapter(this, preferences));
        // Without preferences the dialog sizes itself to its content. Otherwise saved bounds are
        // loaded, and pack is the fallback when applyBounds returns false.
        if (preferences == null) {
            pack();
        } else {
            boundsKey.load(preferences);
            if (!boundsKey.applyBounds(this)) {
                pack();
            }
        }
    }

    /**
     * Bounds are saved only when a preferences node is given, and always before dispose.
     */
    void closeDialog(Preferences prefs) {
        if (prefs != null) {
            boundsKey.saveWindowBounds(prefs, this);
        }

        dispose();
    }

    /**
     * Validity depends on the selected radio. In file mode any non-blank trimmed path passes. In
     * pipe mode the trimmed text must name an existing, readable regular file, so a directory
     * fails isFile. Only the active field is tinted; the other is reset to the default color.
     * Example: file mode with text of three spaces trims to "", so validOutput is false, the field
     * turns red and OK is disabled.
     */
    void updateOkButton(JButton okButton) {
        boolean validOutput;
        if (fileRadio.isSelected()) {
            String path = fileField.getText().trim();
            validOutput = !"".equals(path);
            fileField.setBackground(validOutput ? defaultFieldColor : errorColor);
            pipeField.setBackground(defaultFieldColor);
        } else {
            String path = pipeField.getText().trim();
            if ("".equals(path)) validOutput = false;
            else {
                File f = new File(path);
                validOutput = (f.isFile() && f.canRead());
            }
            pipeField.setBackground(validOutput ? defaultFieldColor : errorColor);
            fileField.setBackground(defaultFieldColor);
        }
        // Page-setup fields are checked only after the target passes. The null check covers calls
        // made during construction, before pageSetupPanel is assigned.
        if (validOutput && pageSetupPanel != null) validOutput = pageSetupPanel.areAllFieldsValid();
        okButton.setEnabled(validOutput);
    }

    public PrintSettings getSettings() {
        return settings;
    }

    static {
        // Runs once per class load, so the localized strings, bounds key and error color exist
        // before any constructor uses them.
        I18n.addResourceBundle("de.torrino.ac.swing.dialogs.DialogsResourceBundle");
        boundsKey = new WindowBoundsPreference("DIA_PSOUT_BOUNDS");
        errorColor = new Color(255, 128, 128);
    }

    /**
     * Package-private so the listener classes in this package can read and toggle them.
     */
    final JTextField fileField;
    final JButton fileButton, pipeButton;
    final JRadioButton fileRadio, pipeRadio;
    final JTextField pipeField;
    PrintSettings settings;
    final Color defaultFieldColor;
    private final PageSetupPanel pageSetupPanel;
}
