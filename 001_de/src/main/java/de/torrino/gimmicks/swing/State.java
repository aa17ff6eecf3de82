package de.torrino.gimmicks.swing;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * Representation of a state..
 */
public interface State extends ToolBarComponentProvider, Action
{


    /**
     * Register this state with a state manager.
     *
     * @param stateManager a state manager.
     */
    void setStateManager(StateManager stateManager);

    /**
     * Adds a PropertyChangeListener for a specific property.  The listener
     * will be invoked only when a call on firePropertyChange
     * names that specific property which is not necessarily a property which
     * is currently set.
     *
     * @param propertyName The name of the property to listen on.
     * @param listener     The <code>PropertyChangeListener</code> to be added.
     */
    void addKeyedPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Activates this state.
     *
     * @return <code>false</code> if the state manager refused the activation
     */
    boolean activate();

    /**
     * Checks, if this state is active.
     */
    boolean isActive();

    /**
     * Deactivates this state.
     */
    void deactivate();

    /**
     * Checks, whether this state is exclusive, i.e. it may be switched off
     * without another state becoming active.
     */
    boolean isExclusive();

    /**
     * Pops up a pop-up for this action.
     *
     * @param comp the component in which to pop up the menu.
     * @param x    x coordinate (relative to <code>comp</code>)
     * @param y    y coordinate (relative to <code>comp</code>)
     */
    void showPopup(Component comp, int x, int y);


    /**
     * Returns <code>true</code>, if the state of this action should be indicated.
     */
    boolean isIndicatorVisible();

    /**
     * Resets this state.
     */
    void reset();

}
