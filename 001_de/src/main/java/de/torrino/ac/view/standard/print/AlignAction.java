package de.torrino.ac.view.standard.print;

import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.event.ActionEvent;

import unnamed.GridPosition;

/**
 * This action is used to set the alignment property of
 * the model in the smaller paper area.
 */
class AlignAction extends ResourcedAction {

  /**
   * Applied to the preview when the action fires. It is fixed at construction, so each of the nine
   * grid buttons owns one action.
   */
  private final GridPosition alignment;
  final PrintSettingsPanel panel;

  /**
   * Constructs the action.
   *
   * @param key       the key used to look up our text.
   * @param alignment the alignment property
   */
  public AlignAction(PrintSettingsPanel p, String key, GridPosition alignment) {
    super(key);
    panel = p;
    this.alignment = alignment;
  }

    /**
     * Sets the alignment property
     *
     * @param actionEvent the action event causing the call.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      panel.dialog.setAlignment(alignment);
    }

    /**
     * Creates a copy of us.
     *
     * @return the copy.
     * @throws CloneNotSupportedException if something goes wrong.
     */
    public AlignAction copy() throws CloneNotSupportedException {
      //noinspection CastToConcreteClass
      return (AlignAction) super.clone();
    }

    /**
     * Creates a copy of us.
     *
     * @return the copy.
     * @throws CloneNotSupportedException if something goes wrong.
     * @see #copy
     */
    @Override
  public Object clone() throws CloneNotSupportedException {
      return copy();
    }
}
