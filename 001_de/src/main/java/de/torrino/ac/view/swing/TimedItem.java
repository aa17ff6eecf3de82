/*
 * A State that also reports a delay as a long value.
 */
package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.State;

public interface TimedItem extends State {

    public long getDelay();
}
