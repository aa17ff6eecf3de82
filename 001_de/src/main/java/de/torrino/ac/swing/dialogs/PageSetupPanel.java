package de.torrino.ac.swing.dialogs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

import de.torrino.i18n.I18n;
import unnamed.SimplePaperFormat;
import unnamed.PaperFormat;
import unnamed.BasicComboBox;
import unnamed.BasicLabel;
import unnamed.BasicPanel;
import unnamed.BasicCheckBox;

/**
 * A panel to set up a page's appearance.
 */
public class PageSetupPanel extends BasicPanel {

   /**
    * Holds the display names of the entries; formats maps those names back to the paper choices.
    */
   final BasicComboBox formatCombo;
   
   /**
    * Keyed by display name, so those names must be unique.
    */
   final Map<String,PaperChoice> formats = new HashMap<String, PaperChoice>();
   
   final MeasureInputPanel widthField, heightField, leftMarginField, rightMarginField, topMarginField, bottomMarginField;
   
   final BasicComboBox horizontalAlign, verticalAlign;
   
   final BasicCheckBox rotateCheck;
   
   final BasicCheckBox monochromeCheck;

   /**
    * Creates a page setup panel for the given user settings.
    *
    * @param settings The user settings
    */
   public PageSetupPanel(PrintSettings settings) {
      super(new BorderLayout());
      BasicPanel leftPanel = new BasicPanel();
      leftPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
      add(leftPanel, BorderLayout.WEST);
      formatCombo = new BasicComboBox();
      // Must stay at index 0. Width and height are editable only when index 0 is selected.
      addFormat(new PaperChoice("user defined", null));
      addFormat(new PaperChoice("Letter/US (portrait)", SimplePaperFormat.LETTER));
      addFormat(new PaperChoice("Letter/US (landscape)", SimplePaperFormat.LETTER.rotated()));
      addFormat(new PaperChoice("Legal/US (portrait)", SimplePaperFormat.LEGAL));
      addFormat(new PaperChoice("Legal/US (landscape)", SimplePaperFormat.LEGAL.rotated()));
      addFormat(new PaperChoice("Executive/US (portrait)", SimplePaperFormat.EXECUTIVE));
      addFormat(new PaperChoice("Executive/US (landscape)", SimplePaperFormat.EXECUTIVE.rotated()));
      addFormat(new PaperChoice("Tabloid/US (portrait)", SimplePaperFormat.TABLOID));
      addFormat(new PaperChoice("Tabloid/US (landscape)", SimplePaperFormat.TABLOID.rotated()));
      addFormat(new PaperChoice("A4 (portrait)", SimplePaperFormat.A4));
      addFormat(new PaperChoice("A4 (landscape)", SimplePaperFormat.A4.rotated()));
      addFormat(new PaperChoice("A3 (portrait)", SimplePaperFormat.A3));
      addFormat(new PaperChoice("A3 (landscape)", SimplePaperFormat.A3.rotated()));
      addFormat(new PaperChoice("A2 (portrait)", SimplePaperFormat.A2));
      addFormat(new PaperChoice("A2 (landscape)", SimplePaperFormat.A2.rotated()));
      addFormat(new PaperChoice("A1 (portrait)", SimplePaperFormat.A1));
      addFormat(new PaperChoice("A1 (landscape)", SimplePaperFormat.A1.rotated()));
      addFormat(new PaperChoice("A0 (portrait)", SimplePaperFormat.A0));
      addFormat(new PaperChoice("A0 (landscape)", SimplePaperFormat.A0.rotated()));
      addFormat(new PaperChoice("B5 (portrait)", SimplePaperFormat.B5));
      addFormat(new PaperChoice("B5 (landscape)", SimplePaperFormat.B5.rotated()));
      addFormat(new PaperChoice("B4 (portrait)", SimplePaperFormat.B4));
      addFormat(new PaperChoice("B4 (landscape)", SimplePaperFormat.B4.rotated()));
      addFormat(new PaperChoice("B3 (portrait)", SimplePaperFormat.B3));
      addFormat(new PaperChoice("B3 (landscape)", SimplePaperFormat.B3.rotated()));
      addFormat(new PaperChoice("B2 (portrait)", SimplePaperFormat.B2));
      addFormat(new PaperChoice("B2 (landscape)", SimplePaperFormat.B2.rotated()));
      addFormat(new PaperChoice("B1 (portrait)", SimplePaperFormat.B1));
      addFormat(new PaperChoice("B1 (landscape)", SimplePaperFormat.B1.rotated()));
      addFormat(new PaperChoice("B0 (portrait)", SimplePaperFormat.B0));
      addFormat(new PaperChoice("B0 (landscape)", SimplePaperFormat.B0.rotated()));

      // User defined stays selected when the current format has no name or matches no listed
      // format.
      formatCombo.setSelectedIndex(0);
      String currentPaperFormat = settings.getPaperFormat().getName();
      if (currentPaperFormat != null) {
         // Searches from the end, so when several entries share a format name the one that comes
         // first in the list wins.
         for (int idx = formatCombo.getItemCount() - 1; idx >= 0; idx--) {
            final PaperChoice fmt = formats.get(formatCombo.getEntryAt(idx));
            final PaperFormat pf = fmt.paperFormat;
            if (pf != null) {
               if (currentPaperFormat.equals(pf.getName())) {
                  formatCombo.setSelectedIndex(idx);
                  break;
               }
            }
         }
      }
      // Added after the initial selection, so setting up the panel does not overwrite the
      // settings.
      formatCombo.addItemListener(new FormatSelectionListener(this, settings));

      widthField = new MeasureInputPanel(settings.getPaperFormat().getWidth(), settings.getLengthUnit());
      widthField.addPropertyChangeListener(new PaperWidthListener(this, settings));
      widthField.setEnabled(formatCombo.getSelectedIndex() == 0);

      heightField = new MeasureInputPanel(settings.getPaperFormat().getHeight(), settings.getLengthUnit());
      heightField.addPropertyChangeListener(new PaperHeightListener(this, settings));
      heightField.setEnabled(formatCombo.getSelectedIndex() == 0);

      // Only the left margin offers a choice of units. Its UNIT event changes the unit used by the
      // settings.
      leftMarginField = new MeasureInputPanel(settings.getLeftMargin(), settings.getLengthUnit(),
                                              MeasureInputPanel.defaultUnits);
      leftMarginField.addPropertyChangeListener(new LeftMarginListener(this, settings));

      rightMarginField = new MeasureInputPanel(settings.getLeftMargin(), settings.getLengthUnit());
      rightMarginField.addPropertyChangeListener(new RightMarginListener(this, settings));

      topMarginField = new MeasureInputPanel(settings.getLeftMargin(), settings.getLengthUnit());
      topMarginField.addPropertyChangeListener(new TopMarginListener(this, settings));

      bottomMarginField = new MeasureInputPanel(settings.getLeftMargin(), settings.getLengthUnit());
      bottomMarginField.addPropertyChangeListener(new BottomMarginListener(this, settings));

      // The other panels react to changes of the settings unit through this listener.
      settings.addChangeListener(new UnitChangeListener(this));

      rotateCheck = new BasicCheckBox("rotate image", settings.isRotation());
      rotateCheck.addItemListener(new RotationCheckListener(this, settings));

      monochromeCheck = new BasicCheckBox("paint monochrome", settings.isMonochrome());
      monochromeCheck.addItemListener(new MonochromeListener(this, settings));

      horizontalAlign = new BasicComboBox();
      horizontalAlign.addEntry("Left");
      horizontalAlign.addEntry("Center");
      horizontalAlign.addEntry("Right");
      horizontalAlign.addItemListener(new HorizontalAlignListener(this, settings));
      // The settings hold the alignment as -1, 0 or 1, which maps onto the combo indices 0 to 2.
      horizontalAlign.setSelectedIndex(settings.getHorizontalAlignment() + 1);

      verticalAlign = new BasicComboBox();
      verticalAlign.addEntry("Top");
      verticalAlign.addEntry("Center");
      verticalAlign.addEntry("Bottom");
      verticalAlign.addItemListener(new VerticalAlignListener(this, settings));
      verticalAlign.setSelectedIndex(settings.getVerticalAlignment() + 1);

      final GridBagLayout gbl = new GridBagLayout();
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(4, 4, 4, 4);
      leftPanel.setLayout(gbl);

      // Each row is a label taking the RELATIVE width, followed by its field taking the REMAINDER,
      // which ends the grid row.
      final BasicLabel label1 = new BasicLabel("Paper format:");
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label1, gbc);
      leftPanel.add(label1);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(formatCombo, gbc);
      leftPanel.add(formatCombo);

      final BasicLabel label2 = new BasicLabel("Paper width:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label2, gbc);
      leftPanel.add(label2);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(widthField, gbc);
      leftPanel.add(widthField);

      final BasicLabel label3 = new BasicLabel("Paper height:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label3, gbc);
      leftPanel.add(label3);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(heightField, gbc);
      leftPanel.add(heightField);

      final BasicLabel label4 = new BasicLabel("Left margin:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label4, gbc);
      leftPanel.add(label4);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(leftMarginField, gbc);
      leftPanel.add(leftMarginField);

      final BasicLabel label5 = new BasicLabel("Right margin:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label5, gbc);
      leftPanel.add(label5);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(rightMarginField, gbc);
      leftPanel.add(rightMarginField);

      final BasicLabel label6 = new BasicLabel("Top margin:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label6, gbc);
      leftPanel.add(label6);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(topMarginField, gbc);
      leftPanel.add(topMarginField);

      final BasicLabel label7 = new BasicLabel("Bottom margin:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label7, gbc);
      leftPanel.add(label7);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(bottomMarginField, gbc);
      leftPanel.add(bottomMarginField);

      final BasicLabel label8 = new BasicLabel("Horizontal alignment:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label8, gbc);
      leftPanel.add(label8);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(horizontalAlign, gbc);
      leftPanel.add(horizontalAlign);

      final BasicLabel label9 = new BasicLabel("Vertical alignment:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label9, gbc);
      leftPanel.add(label9);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(verticalAlign, gbc);
      leftPanel.add(verticalAlign);

      // The check boxes take whole rows of their own.
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(rotateCheck, gbc);
      leftPanel.add(rotateCheck);

      gbl.setConstraints(monochromeCheck, gbc);
      leftPanel.add(monochromeCheck);
      

      PagePreview preview = new PagePreview(settings);
      preview.setBorder(BorderFactory.createLoweredBevelBorder());
      add(BorderLayout.CENTER, preview);

      // The footnote text refers to the rotate option by its translated action name.
      JTextArea footNote = new JTextArea(I18n.format("Format Footnote", I18n.getString("rotate image-NAME[ACTION]")), 2, 40);
      footNote.setEditable(false);
      footNote.setBackground(getBackground());
      add(footNote, BorderLayout.SOUTH);
      footNote.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 8));
   }

   /**
    * The combo box shows the same display name that serves as the key in formats.
    */
   private void addFormat(PaperChoice pc) {
      formats.put(pc.toString(), pc);
      formatCombo.addEntry(pc.toString());
   }

   public boolean areAllFieldsValid() {
      return widthField.isInputValid() && heightField.isInputValid() && leftMarginField.isInputValid() && rightMarginField.isInputValid() && topMarginField.isInputValid() && bottomMarginField.isInputValid();
   }

   public void addFieldListeners(PropertyChangeListener pcl) {
      widthField.addPropertyChangeListener(pcl);
      heightField.addPropertyChangeListener(pcl);
      leftMarginField.addPropertyChangeListener(pcl);
      rightMarginField.addPropertyChangeListener(pcl);
      topMarginField.addPropertyChangeListener(pcl);
      bottomMarginField.addPropertyChangeListener(pcl);
   }

   /**
    * Only width and height are switched here. The margins and the other controls keep their state.
    */
   public void setEnabled(boolean newState) {
      widthField.setEnabled(newState);
      heightField.setEnabled(newState);
      super.setEnabled(newState);
   }
}
