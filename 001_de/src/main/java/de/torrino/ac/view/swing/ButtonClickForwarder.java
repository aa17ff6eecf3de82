/*
 * Forwards an action on the search field, such as pressing Enter, to the search button as a
 * visible click.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class ButtonClickForwarder implements ActionListener {

  ButtonClickForwarder(final TextSearchBar owner, final JButton button) {
    this.owner = owner;
    this.button = button;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Shows the button pressed for 100 milliseconds, then fires the button's own action listeners.
    button.doClick(100);
  }

  final TextSearchBar owner;
  final JButton button;
}
