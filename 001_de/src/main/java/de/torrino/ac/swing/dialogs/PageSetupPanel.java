/*
 * Builds the page setup form: a left column of paper format, size, margin, alignment and option
 * controls in a grid, a page preview in the center and a read-only footnote below. Each control
 * gets its own listener that writes changes straight into the shared PrintSettings object, which
 * the preview is built from as well. The format combo is matched to the settings' current paper
 * before its listener is attached, while the alignment combos get their listeners before their
 * first selection. Callers can attach one listener to all six measure fields through
 * addFieldListeners and ask areAllFieldsValid before accepting the input.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

import de.torrino.i18n.I18n;
import unnamed.Paper;
import unnamed.PageSpec;
import unnamed.KeyedComboBox;
import unnamed.CheckBox;
import unnamed.LayoutPanel;
import unnamed.LocalizedLabel;

/**
 * A panel to set up a page's appearance.
 */
public class PageSetupPanel extends LayoutPanel {

   /**
    * Holds the display names of the paper choices; formats maps each name back to its choice.
    */
   final KeyedComboBox formatCombo;
   
   /**
    * Keyed by each choice's toString; an entry with an equal name would replace the earlier one in
    * the map while the combo would list both.
    */
   final Map<String,PaperChoice> formats = new HashMap<String, PaperChoice>();
   
   /**
    * Only leftMarginField gets a unit combo; the other five show the settings' unit as a fixed
    * label.
    */
   final MeasureInputPanel widthField, heightField, leftMarginField, rightMarginField, topMarginField, bottomMarginField;
   
   /**
    * Index 0, 1 or 2 stands for alignment -1, 0 or 1 in the settings; the constructor adds 1 when
    * selecting and the listeners map back.
    */
   final KeyedComboBox horizontalAlign, verticalAlign;
   
   final CheckBox rotateCheck;
   
   /**
    * Read by MonochromeListener on each item event.
    */
   final CheckBox monochromeCheck;

   /**
    * Creates a page setup panel for the given user settings.
    *
    * @param settings The user settings
    */
   public PageSetupPanel(PrintSettings settings) {
      // The left column goes WEST, the preview CENTER and the footnote SOUTH.
      super(new BorderLayout());
      // Created with FlowLayout but switched to a GridBagLayout below before any control is added.
      LayoutPanel leftPanel = new LayoutPanel(new FlowLayout());
      // Pads the left column by 10 pixels left and right and 2 at top and bottom.
      leftPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
      add(leftPanel, BorderLayout.WEST);
      formatCombo = new KeyedComboBox();
      // Must stay first: index 0 is treated as user defined when enabling the size fields, and its
      // null format marks it in FormatSelectionListener.
      addFormat(new PaperChoice("user defined", null));
      addFormat(new PaperChoice("Letter/US (portrait)", Paper.LETTER));
      // Each landscape entry is the portrait format's toLandscape result, listed right after its
      // portrait.
      addFormat(new PaperChoice("Letter/US (landscape)", Paper.LETTER.toLandscape()));
      addFormat(new PaperChoice("Legal/US (portrait)", Paper.LEGAL));
      addFormat(new PaperChoice("Legal/US (landscape)", Paper.LEGAL.toLandscape()));
      addFormat(new PaperChoice("Executive/US (portrait)", Paper.EXECUTIVE));
      addFormat(new PaperChoice("Executive/US (landscape)", Paper.EXECUTIVE.toLandscape()));
      addFormat(new PaperChoice("Tabloid/US (portrait)", Paper.TABLOID));
      addFormat(new PaperChoice("Tabloid/US (landscape)", Paper.TABLOID.toLandscape()));
      addFormat(new PaperChoice("A4 (portrait)", Paper.A4));
      addFormat(new PaperChoice("A4 (landscape)", Paper.A4.toLandscape()));
      addFormat(new PaperChoice("A3 (portrait)", Paper.A3));
      addFormat(new PaperChoice("A3 (landscape)", Paper.A3.toLandscape()));
      addFormat(new PaperChoice("A2 (portrait)", Paper.A2));
      addFormat(new PaperChoice("A2 (landscape)", Paper.A2.toLandscape()));
      addFormat(new PaperChoice("A1 (portrait)", Paper.A1));
      addFormat(new PaperChoice("A1 (landscape)", Paper.A1.toLandscape()));
      addFormat(new PaperChoice("A0 (portrait)", Paper.A0));
      addFormat(new PaperChoice("A0 (landscape)", Paper.A0.toLandscape()));
      addFormat(new PaperChoice("B5 (portrait)", Paper.B5));
      addFormat(new PaperChoice("B5 (landscape)", Paper.B5.toLandscape()));
      addFormat(new PaperChoice("B4 (portrait)", Paper.B4));
      addFormat(new PaperChoice("B4 (landscape)", Paper.B4.toLandscape()));
      addFormat(new PaperChoice("B3 (portrait)", Paper.B3));
      addFormat(new PaperChoice("B3 (landscape)", Paper.B3.toLandscape()));
      addFormat(new PaperChoice("B2 (portrait)", Paper.B2));
      addFormat(new PaperChoice("B2 (landscape)", Paper.B2.toLandscape()));
      addFormat(new PaperChoice("B1 (portrait)", Paper.B1));
      addFormat(new PaperChoice("B1 (landscape)", Paper.B1.toLandscape()));
      addFormat(new PaperChoice("B0 (portrait)", Paper.B0));
      addFormat(new PaperChoice("B0 (landscape)", Paper.B0.toLandscape()));

      // Stays on user defined when the settings' paper has a null name or a name no listed format
      // carries.
      formatCombo.setSelectedIndex(0);
      String currentPaperFormat = settings.getPaperFormat().getName();
      if (currentPaperFormat != null) {
         // Searches from the start, so when several entries share a format name the one that comes
         // first in the list wins.
         for (int idx = 0; idx < formatCombo.getItemCount(); idx++) {
            // The combo holds names only, so the map turns each item back into its PaperChoice.
            final PaperChoice fmt = formats.get(formatCombo.getItemAt(idx));
            final PageSpec pf = fmt.paperFormat;
            // Skips the user-defined entry, whose format is null.
            if (pf != null) {
               if (currentPaperFormat.equals(pf.getName())) {
                  formatCombo.setSelectedIndex(idx);
                  break;
               }
            }
         }
      }
      // Attached after the initial selection, so matching the current format above does not
      // rewrite the settings' paper.
      formatCombo.addItemListener(new FormatSelectionListener(this, settings));

      // Width and height show one fixed unit, the settings' current length unit.
      widthField = new MeasureInputPanel(settings.getPaperFormat().getWidth(), settings.getLengthUnit());
      widthField.addPropertyChangeListener(new PaperWidthListener(this, settings));
      // Editable only while user defined (index 0) is selected; FormatSelectionListener keeps this
      // in step afterwards.
      widthField.setEnabled(formatCombo.getSelectedIndex() == 0);

      heightField = new MeasureInputPanel(settings.getPaperFormat().getHeight(), settings.getLengthUnit());
      heightField.addPropertyChangeListener(new PaperHeightListener(this, settings));
      heightField.setEnabled(formatCombo.getSelectedIndex() == 0);

      // The left margin alone offers a unit choice from the default units; setUnit appends the
      // settings' unit to the list if it is not among them.
      leftMarginField = new MeasureInputPanel(settings.getLeftMargin(), settings.getLengthUnit(),
                                              MeasureInputPanel.defaultUnits);
      leftMarginField.addPropertyChangeListener(new LeftMarginListener(this, settings));

      rightMarginField = new MeasureInputPanel(settings.getRightMargin(), settings.getLengthUnit());
      rightMarginField.addPropertyChangeListener(new RightMarginListener(this, settings));

      topMarginField = new MeasureInputPanel(settings.getTopMargin(), settings.getLengthUnit());
      topMarginField.addPropertyChangeListener(new TopMarginListener(this, settings));

      bottomMarginField = new MeasureInputPanel(settings.getBottomMargin(), settings.getLengthUnit());
      bottomMarginField.addPropertyChangeListener(new BottomMarginListener(this, settings));

      settings.addChangeListener(new UnitChangeListener(this));

      // Both checkboxes start from the settings' current flags and write changes back through
      // their listeners.
      rotateCheck = new CheckBox("rotate image", settings.isRotation());
      rotateCheck.addItemListener(new RotationCheckListener(this, settings));

      monochromeCheck = new CheckBox("paint monochrome", settings.isMonochrome());
      monochromeCheck.addItemListener(new MonochromeListener(this, settings));

      horizontalAlign = new KeyedComboBox();
      horizontalAlign.addItem("Left");
      horizontalAlign.addItem("Center");
      horizontalAlign.addItem("Right");
      horizontalAlign.addItemListener(new HorizontalAlignListener(this, settings));
      // Alignment -1, 0 or 1 selects index 0, 1 or 2; with the listener already attached, this
      // selection can fire it, which writes the same value back.
      horizontalAlign.setSelectedIndex(settings.getHorizontalAlignment() + 1);

      verticalAlign = new KeyedComboBox();
      verticalAlign.addItem("Top");
      verticalAlign.addItem("Center");
      verticalAlign.addItem("Bottom");
      verticalAlign.addItemListener(new VerticalAlignListener(this, settings));
      // Same mapping as the horizontal combo: Top, Center and Bottom stand for -1, 0 and 1.
      verticalAlign.setSelectedIndex(settings.getVerticalAlignment() + 1);

      final GridBagLayout gbl = new GridBagLayout();
      final GridBagConstraints gbc = new GridBagConstraints();
      // Every control gets 4 pixels on each side; gbc is reused, so each block below resets only
      // the fields it changes.
      gbc.insets = new Insets(4, 4, 4, 4);
      leftPanel.setLayout(gbl);

      final LocalizedLabel label1 = new LocalizedLabel("Paper format:");
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      // RELATIVE makes the label the next-to-last cell and REMAINDER makes the control the last,
      // so each label and control share one row.
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label1, gbc);
      leftPanel.add(label1);

      // Controls stretch to the column width, while labels keep their preferred size.
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(formatCombo, gbc);
      leftPanel.add(formatCombo);

      final LocalizedLabel label2 = new LocalizedLabel("Paper width:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label2, gbc);
      leftPanel.add(label2);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(widthField, gbc);
      leftPanel.add(widthField);

      final LocalizedLabel label3 = new LocalizedLabel("Paper height:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label3, gbc);
      leftPanel.add(label3);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(heightField, gbc);
      leftPanel.add(heightField);

      final LocalizedLabel label4 = new LocalizedLabel("Left margin:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label4, gbc);
      leftPanel.add(label4);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(leftMarginField, gbc);
      leftPanel.add(leftMarginField);

      final LocalizedLabel label5 = new LocalizedLabel("Right margin:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label5, gbc);
      leftPanel.add(label5);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(rightMarginField, gbc);
      leftPanel.add(rightMarginField);

      final LocalizedLabel label6 = new LocalizedLabel("Top margin:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label6, gbc);
      leftPanel.add(label6);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(topMarginField, gbc);
      leftPanel.add(topMarginField);

      final LocalizedLabel label7 = new LocalizedLabel("Bottom margin:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label7, gbc);
      leftPanel.add(label7);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(bottomMarginField, gbc);
      leftPanel.add(bottomMarginField);

      final LocalizedLabel label8 = new LocalizedLabel("Horizontal alignment:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label8, gbc);
      leftPanel.add(label8);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(horizontalAlign, gbc);
      leftPanel.add(horizontalAlign);

      final LocalizedLabel label9 = new LocalizedLabel("Vertical alignment:");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      gbl.setConstraints(label9, gbc);
      leftPanel.add(label9);

      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(verticalAlign, gbc);
      leftPanel.add(verticalAlign);

      // Each checkbox takes a whole row of its own, left-aligned.
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(rotateCheck, gbc);
      leftPanel.add(rotateCheck);

      // The constraints set above are still in gbc, so the monochrome checkbox also gets its own
      // row.
      gbl.setConstraints(monochromeCheck, gbc);
      leftPanel.add(monochromeCheck);
      

      // The preview shares the settings object the listeners write to.
      PagePreview preview = new PagePreview(settings);
      preview.setBorder(BorderFactory.createLoweredBevelBorder());
      add(BorderLayout.CENTER, preview);

      // The footnote text is formatted with the localized name of the rotate action filled in; it
      // is read-only and takes the panel's background color.
      JTextArea footNote = new JTextArea(I18n.format("Format Footnote", I18n.getString("rotate image-NAME[ACTION]")), 2, 40);
      footNote.setEditable(false);
      footNote.setBackground(getBackground());
      add(footNote, BorderLayout.SOUTH);
      footNote.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 8));
   }

   /**
    * Keys the map and the combo with the same string, so a selected combo key finds its choice.
    */
   private void addFormat(PaperChoice pc) {
      formats.put(pc.toString(), pc);
      formatCombo.addItem(pc.toString());
   }

   /**
    * True only when all six measure fields hold valid values; combos and checkboxes are not
    * checked.
    */
   public boolean areAllFieldsValid() {
      return widthField.isInputValid() && heightField.isInputValid() && leftMarginField.isInputValid() && rightMarginField.isInputValid() && topMarginField.isInputValid() && bottomMarginField.isInputValid();
   }

   /**
    * Adds the same listener to all six measure fields, so it gets their VALUE, UNIT and VALIDITY
    * events next to the per-field listeners.
    */
   public void addFieldListeners(PropertyChangeListener pcl) {
      widthField.addPropertyChangeListener(pcl);
      heightField.addPropertyChangeListener(pcl);
      leftMarginField.addPropertyChangeListener(pcl);
      rightMarginField.addPropertyChangeListener(pcl);
      topMarginField.addPropertyChangeListener(pcl);
      bottomMarginField.addPropertyChangeListener(pcl);
   }

   /**
    * Besides the panel itself, only the width and height fields follow the new state; margins,
    * combos and checkboxes keep theirs.
    */
   public void setEnabled(boolean newState) {
      widthField.setEnabled(newState);
      heightField.setEnabled(newState);
      super.setEnabled(newState);
   }
}
