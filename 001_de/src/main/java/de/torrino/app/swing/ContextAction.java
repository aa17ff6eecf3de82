package de.torrino.app.swing;

import javax.swing.Action;

import de.torrino.i18n.Localizable;

/**
 * This interface allows the setting of an {@link AppContext}.
 */
public interface ContextAction
	extends Localizable, Action
{
	/**
	 * Sets the context for this action.
	 * @param context the new context.
	 */
	public void setContext (AppContext context);
}
