/*
 * Builds the settings side panel of a print preview from five bordered sections: printer and
 * stroke width, scaling mode, a 3x3 alignment grid, monochrome, and size information. Initial
 * values come from static option objects on PrintPreview. Each control gets a small listener that
 * calls back into the PrintPreview kept in dialog. Listeners are attached only after the initial
 * values are set, so setup does not trigger preview updates. updateInfo refreshes the size labels
 * in the chosen unit. The getters let the dialog read the user's choices.
 */
package de.torrino.ac.view.standard.print;

import de.torrino.gimmicks.swing.MeasureTextField;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.MissingResourceException;

import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import unnamed.GridPosition;
import unnamed.Clip;
import unnamed.Collections2;
import unnamed.SortPair;
import unnamed.Vec3;
import unnamed.EnumUtils;
import unnamed.LocalizedLabel;
import unnamed.LocalizedRadioButton;

@SuppressWarnings("WeakerAccess")
class PrintSettingsPanel extends JPanel {

  /**
   * Shows the printer name, or a fixed text when there is no job or service; PrinterButtonListener
   * rewrites it after a confirmed print dialog.
   */
  final         JButton  printerButton;
  /**
   * Package-private because FitModeListener reads its state and getLength and isFitPage depend on
   * it.
   */
  final         JRadioButton fitPageRadio;
  private final JRadioButton fixScaleRadio;
  /**
   * Holds the model unit for fixed scaling; FitModeListener toggles it and ScaleTextListener
   * watches its document.
   */
  final         MeasureTextField    unitField;
  final         JComboBox<FitArea> fitAreaCombo;
  private final JCheckBox monochromeCheck;
  private final JLabel inchSizeLabel;
  private final JComboBox<LengthUnit> unitCombo;
  private final JLabel mmSizeLabel;
  /**
   * Label colour saved at the end of construction so updateInfo can restore it after the overflow
   * highlight.
   */
  private final Color  defaultColor;
  private final JLabel unitLabel;
  /**
   * Kept as a field so addRow can append rows after construction.
   */
  private final JPanel printerPanel;
  final PrintPreview dialog;

  /**
   * A non-null unitInitializer overrides the paperScale value in the unit field, and when the
   * dialog has no preview view it also switches to fixed scaling.
   */
  public PrintSettingsPanel(PrintPreview p, Length unitInitializer) {
    super(new BorderLayout());
    dialog = p;
    Box mainBox = Box.createVerticalBox();
    GridBagLayout gb;
    GridBagLayout blay;
    JLabel printerLabel = new LocalizedLabel("de.torrino.ac.view.standard.print.PrintPreviewDialog#label.printer.name");
    if (p.printerJob == null || p.printerJob.getPrintService() == null) {
      printerButton = new JButton("Kein Drucker");
    } else {
      printerButton = new JButton(p.printerJob.getPrintService().getName());
    }
    printerLabel.setLabelFor(printerButton);
    printerButton.addActionListener(new PrinterButtonListener(this, p));
    JLabel strokeWidthLabel = new LocalizedLabel("de.torrino.ac.view.standard.print.PrintPreviewDialog#label.stroke.width");
    Box strokeWidthValue = Box.createHorizontalBox();
    // The stroke width editor comes from strokeOption and is followed by the name of
    // PrintPreview.pointSize, formatted for this locale.
    strokeWidthValue.add(p.strokeOption.createItem(getLocale()).getComponent());
    strokeWidthValue.add(Box.createHorizontalStrut(8));
    strokeWidthValue.add(new JLabel(PrintPreview.pointSize.format(getLocale())));

    printerPanel = new JPanel(gb = new GridBagLayout());
    printerPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#title.printer")));
    // con1 places a label in one cell anchored east; conn spans the rest of the row, so each label
    // and value pair forms its own row.
    SortPair<GridBagConstraints, GridBagConstraints> transform = createConstraints();
    GridBagConstraints con1 = transform.first;
    GridBagConstraints conn = transform.second;

    printerPanel.add(printerLabel);
    gb.setConstraints(printerLabel, con1);
    printerPanel.add(printerButton);
    gb.setConstraints(printerButton, conn);

    printerPanel.add(strokeWidthLabel);
    gb.setConstraints(strokeWidthLabel, con1);
    printerPanel.add(strokeWidthValue);
    gb.setConstraints(strokeWidthValue, conn);

    mainBox.add(printerPanel);

    JPanel scalePanel = new JPanel(blay = new GridBagLayout());
    scalePanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#title.scaling")));

    Boolean fitPage = PrintPreview.fitToPreview.getValue();
    // A missing fit option counts as fit-page.
    boolean bFitPage = fitPage != null ? fitPage : true;
    fitPageRadio = new LocalizedRadioButton("de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fit.page", bFitPage);
    fixScaleRadio = new LocalizedRadioButton("de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fix.scale", !bFitPage);
    ButtonGroup bg = new ButtonGroup();
    bg.add(fitPageRadio);
    bg.add(fixScaleRadio);

    JLabel fixLabel = new LocalizedLabel("de.torrino.ac.view.standard.print.PrintPreviewDialog#label.model.unit");
    unitField = new MeasureTextField();
    // Only a stored scale is applied; otherwise the field keeps its own initial content.
    Length value = PrintPreview.paperScale.getValue();
    if (value != null) {
      unitField.setValue(value);
    }
    unitField.addActionListener(new UnitFieldListener(this, p));
    fixLabel.setLabelFor(unitField);

    if (unitInitializer != null) {
      if (p.previewView == null) {
        // fitPageRadio and fixScaleRadio share a ButtonGroup, so selecting fixed scale here
        // deselects fit-page. No listener is attached yet.
        fixScaleRadio.setSelected(true);
      }
      unitField.setValue(unitInitializer);
    }

    JLabel fitAreaLabel = new LocalizedLabel("de.torrino.ac.view.standard.print.PrintPreviewDialog#label.fit.area");
    fitAreaCombo = new JComboBox<FitArea>(FitArea.values());
    // The stored fitArea value is used directly as an index into the FitArea.values() order.
    fitAreaCombo.setSelectedIndex(PrintPreview.fitArea.getValue());
    fitAreaLabel.setLabelFor(fitAreaCombo);

    scalePanel.add(fitPageRadio);
    blay.setConstraints(fitPageRadio, conn);
    scalePanel.add(fitAreaLabel);
    blay.setConstraints(fitAreaLabel, con1);
    scalePanel.add(fitAreaCombo);
    blay.setConstraints(fitAreaCombo, conn);
    scalePanel.add(fixScaleRadio);
    blay.setConstraints(fixScaleRadio, conn);
    scalePanel.add(fixLabel);
    blay.setConstraints(fixLabel, con1);
    scalePanel.add(unitField);
    blay.setConstraints(unitField, conn);

    // Only fitPageRadio needs the listener, because the ButtonGroup also changes its state
    // whenever fixScaleRadio is chosen.
    ItemListener listener = new FitModeListener(this, p, fixLabel, fitAreaLabel);
    fitPageRadio.addItemListener(listener);
    fitAreaCombo.addItemListener(new FitAreaListener(this, p));
    listener.itemStateChanged(null);
    // Added after every setValue above, so the constructor's own values never reach
    // ScaleTextListener.
    unitField.getDocument().addDocumentListener(new ScaleTextListener(this, p));
    mainBox.add(scalePanel);

    Box align = Box.createHorizontalBox();
    align.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
        I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#title.align")));
    // A new group keeps the nine alignment buttons exclusive among themselves, apart from the
    // scale radios.
    bg = new ButtonGroup();
    AlignToggleButton nw = new AlignToggleButton(this, new AlignAction(this,
        "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw", GridPosition.NorthWest));
    AlignToggleButton n = new AlignToggleButton(this, new AlignAction(this,
        "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n", GridPosition.North));
    AlignToggleButton ne = new AlignToggleButton(this, new AlignAction(this,
        "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne", GridPosition.NorthEast));
    AlignToggleButton w = new AlignToggleButton(this, new AlignAction(this,
        "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w", GridPosition.West));
    AlignToggleButton c = new AlignToggleButton(this, new AlignAction(this,
        "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c", GridPosition.Center));
    AlignToggleButton e = new AlignToggleButton(this, new AlignAction(this,
        "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e", GridPosition.East));
    AlignToggleButton sw = new AlignToggleButton(this, new AlignAction(this,
        "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw", GridPosition.SouthWest));
    AlignToggleButton s = new AlignToggleButton(this, new AlignAction(this,
        "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s", GridPosition.South));
    AlignToggleButton se = new AlignToggleButton(this, new AlignAction(this,
        "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se", GridPosition.SouthEast));
    // GridLayout fills row by row, so the list order nw, n, ne, w, c, e, sw, s, se puts each
    // button at its compass place.
    JPanel grida = new JPanel(new GridLayout(3, 3));
    for (AlignToggleButton b : Collections2.asList(nw, n, ne, w, c, e, sw, s, se)) {
      bg.add(b);
      grida.add(b);
    }
    int alignment = PrintPreview.align.getValue();
    // The stored ordinal is mapped to a GridPosition with Center as the fallback argument.
    // setSelected fires no action event, so AlignAction does not run while the stored choice is
    // restored.
    switch (EnumUtils.getByOrdinalOr(GridPosition.values(), alignment, GridPosition.Center)) {
      case SouthWest:
        sw.setSelected(true);
        break;
      case South:
        s.setSelected(true);
        break;
      case SouthEast:
        se.setSelected(true);
        break;
      case West:
        w.setSelected(true);
        break;
      case Center:
        c.setSelected(true);
        break;
      case East:
        e.setSelected(true);
        break;
      case NorthWest:
        nw.setSelected(true);
        break;
      case North:
        n.setSelected(true);
        break;
      case NorthEast:
        ne.setSelected(true);
        break;
    }
    align.add(Box.createHorizontalGlue());
    align.add(grida);
    align.add(Box.createHorizontalGlue());
    mainBox.add(align);


    JPanel miscPanel = new JPanel(blay = new GridBagLayout());
    miscPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#title.misc")));

    JLabel monoLabel = new LocalizedLabel("de.torrino.ac.view.standard.print.PrintPreviewDialog#check.monochrome");
    monochromeCheck = new JCheckBox();
    // The option value is unboxed. The listener is added after it, so the initial state does not
    // refresh the preview.
    monochromeCheck.setSelected(PrintPreview.monochrome.getValue());
    monochromeCheck.addItemListener(new MonochromeListener(this, p));
    miscPanel.add(monoLabel);
    blay.setConstraints(monoLabel, con1);
    miscPanel.add(monochromeCheck);
    blay.setConstraints(monochromeCheck, conn);
    mainBox.add(miscPanel);

    JPanel infoPanel = new JPanel(blay = new GridBagLayout());
    infoPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#title.info")));

    JLabel label = new LocalizedLabel("de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.model.size");
    // Shows the two components of modelScale with %f, which gives six decimals in the default
    // locale, for example "2.000000 x 3.500000".
    JLabel value2 = new JLabel(String.format("%f x %f", p.modelScale.getX(), p.modelScale.getY()));
    value2.setToolTipText(label.getToolTipText());
    JLabel inchLabel = new LocalizedLabel("de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.inch");
    Box vz = Box.createHorizontalBox();
    inchSizeLabel = new JLabel();
    unitCombo = new JComboBox<LengthUnit>(loadUnits());
    LengthUnit initialUnit = LengthUnit.fromString(PrintPreview.previewUnit.getValue());
    // Index 0 is selected first. setSelectedItem on a non-editable combo ignores a unit that is
    // not in the list, so an unknown or missing stored unit leaves the first entry selected.
    unitCombo.setSelectedIndex(0);

    if (initialUnit != null) {
      unitCombo.setSelectedItem(initialUnit);
    }
    vz.add(inchSizeLabel);
    vz.add(Box.createHorizontalStrut(4));
    vz.add(unitCombo);
    vz.setToolTipText(inchLabel.getToolTipText());
    JLabel mmLabel = new LocalizedLabel("de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.mm");
    Box vzmm = Box.createHorizontalBox();
    mmSizeLabel = new JLabel();
    // Shows the selected unit's name next to the clip size; updateInfo sets it.
    unitLabel = new JLabel();
    vzmm.add(mmSizeLabel);
    vzmm.add(Box.createHorizontalStrut(4));
    vzmm.add(unitLabel);
    vzmm.add(Box.createHorizontalGlue());
    vzmm.setToolTipText(mmLabel.getToolTipText());

    infoPanel.add(label);
    blay.setConstraints(label, con1);
    infoPanel.add(value2);
    blay.setConstraints(value2, conn);
    infoPanel.add(inchLabel);
    blay.setConstraints(inchLabel, con1);
    infoPanel.add(vz);
    blay.setConstraints(vz, conn);
    infoPanel.add(mmLabel);
    blay.setConstraints(mmLabel, con1);
    infoPanel.add(vzmm);
    blay.setConstraints(vzmm, conn);
    mainBox.add(infoPanel);

    mainBox.add(Box.createVerticalGlue());
    add(mainBox, BorderLayout.CENTER);

    defaultColor = mmSizeLabel.getForeground();
    // Added last, so selecting the initial unit above does not call updateInfo.
    unitCombo.addItemListener(new PaperUnitListener(this, p));
  }

  /**
   * Builds a fresh constraint pair. conn is cloned from con1, so it shares the padding, insets and
   * horizontal fill but ends the row and anchors west.
   */
  private SortPair<GridBagConstraints, GridBagConstraints> createConstraints() {
    GridBagConstraints con1 = new GridBagConstraints();
    con1.ipadx = 4;
    con1.ipady = 4;
    con1.insets = new Insets(6, 4, 6, 4);
    con1.gridwidth = 1;
    con1.fill = GridBagConstraints.HORIZONTAL;
    con1.anchor = GridBagConstraints.EAST;

    GridBagConstraints conn = (GridBagConstraints) con1.clone();
    conn.gridwidth = GridBagConstraints.REMAINDER;
    conn.anchor = GridBagConstraints.WEST;
    return SortPair.of(con1, conn);
  }

  /**
   * Appends one label and value row to the printer section with the same constraints the
   * constructor uses.
   */
  final void addRow(JComponent c1, JComponent c2) {
    GridBagLayout gb = (GridBagLayout) printerPanel.getLayout();
    SortPair<GridBagConstraints, GridBagConstraints> transform = createConstraints();
    GridBagConstraints con1 = transform.first;
    GridBagConstraints conn = transform.second;

    printerPanel.add(c1);
    gb.setConstraints(c1, con1);
    printerPanel.add(c2);
    gb.setConstraints(c2, conn);
  }

  /**
   * Converts the printable area width and height through pointSize into the selected unit. When a
   * preview view exists, it does the same for the clip that settingsMap builds from the view
   * transform. setFixValueOnly true refreshes only the labels. PaperUnitListener passes false, so
   * a unit change also rewrites the unit field in the new unit.
   */
  final void updateInfo(boolean setFixValueOnly) {
    LengthUnit unit = (LengthUnit) unitCombo.getSelectedItem();
    unitLabel.setText(unit.toString());
    Rectangle2D bounds = getPrintableArea();
    double width = PrintPreview.pointSize.convert(bounds.getWidth()).valueIn(unit);
    double height = PrintPreview.pointSize.convert(bounds.getHeight()).valueIn(unit);
    inchSizeLabel.setText(String.format("%f x %f", width, height));
    // Without a preview view, no clip size can be derived and the row shows "? x ?".
    if (dialog.previewView != null) {
      Clip clip = dialog.settingsMap.apply(dialog.previewView.getTransform());
      if (clip.isValid()) {
        Vec3 size = clip.getSize();
        double mmWidth = PrintPreview.pointSize.convert(size.getX()).valueIn(unit);
        double mmHeight = PrintPreview.pointSize.convert(size.getY()).valueIn(unit);
        mmSizeLabel.setText(String.format("%f x %f", mmWidth, mmHeight));
        // small tolerance against rounding errors
        if (mmWidth > width * 1.00000001 || mmHeight > height * 1.00000001) {
          mmSizeLabel.setForeground(new Color(128, 0, 0));
        } else {
          mmSizeLabel.setForeground(defaultColor);
        }
      } else {
        mmSizeLabel.setForeground(defaultColor);
        mmSizeLabel.setText("? x ?");
      }
      double modelUnit = dialog.previewView.getScale();
      if (!setFixValueOnly) {
        // A zero scale cannot be shown as a length, so the field is cleared instead.
        if (modelUnit != 0) {
          Length modelUnitLength = PrintPreview.pointSize.convert(modelUnit).convertTo(unit);
          unitField.setValue(modelUnitLength);
        } else {
          unitField.setText("");
        }
      }
    } else {
      mmSizeLabel.setForeground(defaultColor);
      mmSizeLabel.setText("? x ?");
    }
  }

  /**
   * Reads a pipe-separated list of unit names from the resources, so "A|B" gives two entries in
   * that order. A single unknown name or a missing resource replaces the whole list with
   * PrintPreview.lengthUnits, and the problem is logged.
   */
  private LengthUnit[] loadUnits() {
    LengthUnit[] result;
    try {
      // The pipe is escaped because split takes a regular expression, where a bare | means
      // alternation.
      String[] names = I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#provided.length.units").split("\\|");
      result = new LengthUnit[names.length];
      int i = 0;
      for (String name : names) {
        LengthUnit unit = LengthUnit.fromString(name);
        if (unit == null) {
          Debug.error("Not a known length unit: %0", name);
          return PrintPreview.lengthUnits;
        }
        result[i++] = unit;
      }
    } catch (MissingResourceException e) {
      Debug.error(e);
      result = PrintPreview.lengthUnits;
    }
    return result;
  }

  /**
   * Returns the unit chosen by the user.
   *
   * @return the unit.
   */
  public LengthUnit getUnit() {
    return (LengthUnit) unitCombo.getSelectedItem();
  }

  /**
   * Returns the length set for fixed scaling.
   *
   * @return that length, or <tt>null</tt> if it fits the page size.
   * @see #isFitPage()
   */
  public Length getLength() {
    // In fit-page mode no fixed length applies, so callers get null and must check isFitPage or
    // handle null.
    if (fitPageRadio.isSelected()) {
      return null;
    } else {
      return unitField.getMeasure();
    }
  }

  /**
   * Returns <code>true</code> if the printout should print in black and white.
   *
   * @return print mono?
   */
  public boolean isMonochrome() {
    return monochromeCheck.isSelected();
  }

  /**
   * @return <code>true</code> if the model gets scaled to fit its chosen Paper area.
   */
  public boolean isFitPage() {
    return fitPageRadio.isSelected();
  }

  /**
   * @return the area for the fit page mode.
   * @see #isFitPage()
   */
  public FitArea getFitArea() {
    return (FitArea) fitAreaCombo.getSelectedItem();
  }

  /**
   * Returns the imageable area in 1/72 inch units, the units of PageFormat. It uses the job's page
   * format for the print attributes, or a default PageFormat when there is no job.
   */
  public java.awt.geom.Rectangle2D getPrintableArea() {
    final PageFormat pageFormat;
    if (dialog.printerJob != null) {
      pageFormat = dialog.printerJob.getPageFormat(dialog.printAttributes);
    } else {
      pageFormat = new PageFormat();
    }
    MediaPrintableArea printableArea = (MediaPrintableArea)dialog.getPrintAttributes().get(MediaPrintableArea.class);
    // A MediaPrintableArea attribute overrides the page format's margins; its inch values are
    // multiplied by 72, so x = 0.5 inch becomes 36.
    if (printableArea != null) {
      Paper paper = pageFormat.getPaper();
      paper.setImageableArea(printableArea.getX(MediaPrintableArea.INCH) * 72.0,
                             printableArea.getY(MediaPrintableArea.INCH) * 72.0,
                             printableArea.getWidth(MediaPrintableArea.INCH) * 72.0,
                             printableArea.getHeight(MediaPrintableArea.INCH) * 72.0);

      // getPaper returns a copy, so the changed paper must be set back for the new imageable area
      // to take effect.
      pageFormat.setPaper(paper);
    }
    return new Rectangle2D.Double(pageFormat.getImageableX(),
                                  pageFormat.getImageableY(),
                                  pageFormat.getImageableWidth(),
                                  pageFormat.getImageableHeight());
  }
}
