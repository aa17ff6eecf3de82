package de.torrino.ac.view.swing;

import de.torrino.annotation.Nullable;
import de.torrino.gimmicks.resources.IconConstants;

import java.util.Collection;

/**
* <p>
* Simple interface to build a toolbar
* </p>
*/
public interface ToolBarElementProvider extends IconConstants
{
    /**
    * Returns the additional items that should be put into the toolbar prior to the standard ones
    * ({@link #getControlActions()}, {@link #getViewActions()} and {@link #getAdditionalItems()})
    * @return the additional items, or <code>null</code>.
    */
    @Nullable
   Collection<Object> getPrependItems();

    /**
    * Returns the activities that combine mouse actions and keyboard actions, or <code>null</code> if no such actions
    * exist. This is used for actions that set the behaviour of the single and multi click mouse actions inside a view.
    * The icons should represent the actions taken on a <i>single</i> click.
    * If they are toggle actions, they must know their state, and when a toggle action is touched
    * in one view, all other views must update, too.
    * This is <em>not</em> done automatically.
    * @return the activities, or <code>null</code>.
    */
    @Nullable
   Collection<Object> getControlActions();

    /**
    * Returns the activities that concern the view, or <code>null</code> if no such actions
    * exist. The icons should represent the name of the switching target view, not the action of
    * switching: An icon that shows &quot;Switch to blah view&quot; is bad, an icon showing &quot;Show blah view&quot;
    * is OK.
    * @return the activities, or <code>null</code>.
    */
    @Nullable
   Collection<Object> getViewActions();

    /**
    * Returns the activities for the history (undo and redo), or <code>null</code> if no such actions
    * exist. This is used for undo and redo actions.
    * @return the activities, or <code>null</code>.
    */
    @Nullable
   Collection<Object> getHistoryActions();

    /**
    * Returns the additional items that should be put into the toolbar, or <code>null</code> if no such actions
    * exist.
    * @return the additional items, or <code>null</code>.
    */
    @Nullable
   Collection<Object> getAdditionalItems();
}
