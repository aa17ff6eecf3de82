/*
 * Leaf that shows the report's raw byte data, converted to text by Settings.toText, in a
 * monospaced text area. A label above the text gives the byte count.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.TreeNode;

import unnamed.Settings;

class DataNode extends LeafNode {
    public DataNode(TreeNode parent, ErrorSnapshot report)
    {
        super(parent);
        this.report = report;
    }

    @Override
    public JComponent detailComponent()
    {
        byte[] data = this.report.getData();

        String text = Settings.toText(data);

        JPanel jp = new JPanel(new BorderLayout(4, 4));
        final JTextArea ta = new ReportTextArea(text);
        final Font font = ta.getFont();
        // A fixed size of 12 is used when the area has no font, so the switch to monospaced keeps
        // the current size whenever it can.
        int size = (font == null) ? 12 : font.getSize();
        ta.setFont(new Font("Monospaced", Font.PLAIN, size));
        jp.add(new JScrollPane(ta), BorderLayout.CENTER);
        // The intro label is formatted with the number of raw bytes, not the length of the
        // converted text.
        jp.add(new JLabel(I18n.format("BugReportDisplay.DataIntro_1", data.length)),
               BorderLayout.NORTH);

        return jp;
    }

    @Override
    public String toString()
    {
        return I18n.getString("BugReportDisplay.Data");
    }

    private final ErrorSnapshot report;
}
