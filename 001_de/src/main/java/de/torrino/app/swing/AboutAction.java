/*
 * Shows the about dialog. actionPerformed builds a JTabbedPane with up to three tabs: the owner's
 * about image, an HTML licence page read from I18n, and a table of JVM system properties. It then
 * passes the whole tab pane as the message of a plain JOptionPane dialog, which has the owner as
 * its parent and blocks until the user closes it. copy and clone both return the superclass clone
 * cast to I18nAction.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.gimmicks.swing.ImagePanel;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTabbedPane;

import unnamed.JvmInfo;

/**
 * Shows an about dialog
 */
class AboutAction extends I18nAction {
    /**
     * The owner supplies the about image, the context for the hyperlink cursor handler, and the
     * parent of the dialog.
     */
    final MainWindow owner;

    AboutAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        JTabbedPane tabs = new JTabbedPane();
        ImagePanel imagePanel = new ImagePanel(owner.aboutImage);
        tabs.addTab(I18n.getString("tabAboutViewer"), imagePanel);
        JEditorPane licenses = new JEditorPane("text/html", I18n.getString("aboutLicenses"));
        licenses.setEditable(false);
        licenses.addHyperlinkListener(new HyperlinkCursorHandler(owner, licenses));
        // This takes whatever size the pane has at this point, before it has been placed in any
        // container.
        licenses.setPreferredSize(licenses.getSize());
        tabs.addTab(I18n.getString("tabAboutLicenses"), licenses);

        // add jvm info
        try {
            // The Java tab is built inside the try block. If anything here throws, including
            // JvmInfo, the error is only logged, and the dialog still opens without that tab.
            Properties props = System.getProperties();
            List<String> keys = new ArrayList<>(props.stringPropertyNames());
            Collections.sort(keys);
            // Row 0 is reserved for the JVM type, so there is one more row than there are property
            // names. For example, 40 names give 41 rows, and the loop fills rows 1 to 40 in sorted
            // key order.
            String[][] data = new String[keys.size()+1][];
            data[0] = new String[]{"JVM Type", JvmInfo.is64Bit() ? "64bit" : "32bit"};
            int index = 1;
            for (String key : keys) {
                data[index++] = new String[]{key, props.getProperty(key)};
            }
            JTable jvm = new JTable(data, new String[]{"Item", "Value"});
            tabs.addTab("Java", new JScrollPane(jvm));
        } catch (Throwable t) {
            Debug.error(t);
        }
        JOptionPane.showMessageDialog(
                owner,
                tabs,
                I18n.getString("diaAbout"),
                JOptionPane.PLAIN_MESSAGE,
                null);
    }

    public I18nAction copy() throws CloneNotSupportedException {
        return (I18nAction)super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
