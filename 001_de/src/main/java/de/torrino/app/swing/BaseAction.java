/*
 * Abstract base for the application's actions; it adds nothing to Action2.
 */
package de.torrino.app.swing;

import unnamed.Action2;

public abstract class BaseAction extends Action2 {
}
