/*
 * Modal dialog for editing one URL of a list editor. The three constructors differ only in the
 * parent window, and buildUi lays out the field with the browse, OK and Cancel buttons. Typing
 * revalidates the text and enables OK only for a parseable URL. OK stores the trimmed text in
 * result, so getResult returns null after cancelling or closing.
 */
package de.torrino.util.settings.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import unnamed.LayoutPanel;
import unnamed.LocalizedButton;

class UrlEditDialog extends JDialog
{
JTextField urlField;
private JButton okButton;
/**
 * Null until the OK action sets it.
 */
String result;
final ListEditorPanel owner;

    UrlEditDialog(ListEditorPanel owner, Dialog parent, String initialValue, FileSelectionMode fileMode)
    {
        super(parent);
        this.owner = owner;
        buildUi(initialValue, fileMode);
        setLocationRelativeTo(parent);
    }

    UrlEditDialog(ListEditorPanel owner, Frame parent, String initialValue, FileSelectionMode fileMode)
    {
        super(parent);
        this.owner = owner;
        buildUi(initialValue, fileMode);
        setLocationRelativeTo(parent);
    }

    UrlEditDialog(ListEditorPanel owner, String initialValue, FileSelectionMode fileMode)
    {
        super();
        this.owner = owner;
        // Without a parent the dialog is not centred.
        buildUi(initialValue, fileMode);
    }

private void buildUi(String initialValue, FileSelectionMode fileMode)
{
    // Modal, so setVisible blocks the caller until dispose.
    setModal(true);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(owner.setting.getDialogTitle());
    // A null initial value becomes empty text; the field is 80 columns wide.
    urlField = new JTextField(initialValue == null ? "" : initialValue, 80);
    JButton browseButton = owner.setting.createButton();
    JPanel panel = new LayoutPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(8, 8, 8, 8),
        BorderFactory.createEtchedBorder()
    ));
    okButton = new LocalizedButton("Ok");
    JButton cancelButton = new LocalizedButton("Cancel");
    Box buttonBox = Box.createHorizontalBox();

    getContentPane().setLayout(new BorderLayout());

    panel.add(owner.setting.createLabel(), BorderLayout.WEST);
    panel.add(urlField, BorderLayout.CENTER);
    panel.add(browseButton, BorderLayout.EAST);

    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(okButton);
    buttonBox.add(cancelButton);
    buttonBox.add(Box.createHorizontalGlue());

    getContentPane().add(panel, BorderLayout.NORTH);
    getContentPane().add(buttonBox, BorderLayout.SOUTH);

    browseButton.addActionListener(new BrowseUrlAction(this, fileMode));
    urlField.addCaretListener(new UrlCaretListener(this));
    okButton.addActionListener(new ConfirmUrlAction(this));
    cancelButton.addActionListener(new DisposeListener(this));

    // Runs after okButton exists, so OK starts enabled or disabled to match the initial text.
    validateUrl();
    pack();
}

final void validateUrl()
{
    String url = urlField.getText().trim();
    try
    {
        // Only checks that java.net.URL can parse the text. Empty text fails for lack of a
        // protocol, while a file: prefix followed by a path passes.
        new URL(url);
        okButton.setEnabled(true);
        urlField.setBackground(Color.white);
    }
    catch(MalformedURLException e)
    {
        okButton.setEnabled(false);
        // A light red background marks text that does not parse.
        urlField.setBackground(new Color(0xFF, 0xC0, 0xC0));
    }
}

public String getResult()
{
    return result;
}
}
