/*
 * Builds a projection view whose mouse tools, toolbar actions and display toggles are chosen by
 * two bitmasks: supported decides which exist, and enabled decides which start active. The
 * constructor asks a StateFactory for each candidate and keeps those whose mask shares a bit with
 * supported. It sorts them into three StateManager groups: mouse tools, display modes and
 * projection toggles. Left-button events then go to the active mouse tool and middle-button events
 * to the pan tool, while the getters hand the filtered items to the surrounding toolbar container.
 */
package de.torrino.ac.view.swing.spatial;

import de.torrino.autocad.Messages;
import de.torrino.ac.view.standard.spatial.ProjectionView;
import de.torrino.ac.view.standard.spatial.SpatialOwner;
import de.torrino.ac.view.standard.spatial.SpatialView2;
import de.torrino.ac.view.swing.ActionBase;
import de.torrino.ac.view.swing.AbstractSwingTool;
import de.torrino.ac.view.swing.RotateAnyStateTool;
import de.torrino.ac.view.swing.StateFactory;
import de.torrino.ac.view.swing.DisplayModeState;
import de.torrino.ac.view.swing.ToolBarAction;
import de.torrino.ac.view.swing.TimedAction;
import de.torrino.ac.view.swing.TextSearchBar;
import de.torrino.ac.view.swing.MouseEventHandler;
import de.torrino.ac.view.swing.ToolBarSource;
import de.torrino.ac.view.swing.ZoomDragTool;
import de.torrino.gimmicks.swing.State;
import de.torrino.gimmicks.swing.StateManager;
import de.torrino.i18n.I18n;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;

import unnamed.Collections2;
import unnamed.FillMode;

/**
 * Projection view which provides mouse states and toolbar actions.
 *
 */
public class ModelView extends ProjectionView implements ToolBarSource {

    /**
     * Holds the perspective and projection toggles, each only if its mask bit is supported.
     */
    protected final StateManager projectionGroup = new StateManager();
    /**
     * Holds the wireframe and filled display-mode states, which setFillMode resets when the fill
     * mode changes.
     */
    protected final StateManager toolGroup = new StateManager();

    /**
     * Holds every supported mouse tool; its active state receives left-button events and all
     * non-button mouse events.
     */
    protected final StateManager stateGroup = new StateManager();

    /**
     * Stays null unless its bit is supported, so the setters below check for null before resetting
     * it.
     */
    private TimedAction lineWeightToggle;
    private TimedAction showInvisibleToggle;
    /**
     * Masks 65536 and 131072 double as the bits tested in enabled; the true flag makes the first
     * toggle switch to perspective, and the false flag makes the second switch away from it.
     */
    private final PerspectiveToggle perspectiveToggle = new PerspectiveToggle( true, this, 65536, "perspectiveState" );
    private final PerspectiveToggle projectionToggle = new PerspectiveToggle( false, this, 131072, "projectionState" );

    private final RotateAnyStateTool rotateAnyState;
    private final MouseEventHandler rotateState = new RotateManipulator( this, this, 64, "rotateState" );
    private final MouseEventHandler pickState;

    private final ZoomDragTool zoomInState;

    private final ZoomDragTool zoomOutState;

    private final MouseEventHandler scaleState;
    private final MouseEventHandler distanceState = new DistanceManipulator( this, this, 8, "distanceState" );
    private final MouseEventHandler panState;

    private final ToolBarAction rotateCcwAction;
    private final ToolBarAction rotateCwAction;
    private final ToolBarAction fitToSizeAction;

    private final Action[] actions;

    private final AbstractSwingTool resetAction;
    private final AbstractSwingTool backwardAction;
    private final AbstractSwingTool forwardAction;
    private final TextSearchBar searchBar;
    private final AbstractSwingTool[] menuItems;
    private final Collection<Object> items;
    private final Collection<Object> secondaryItems;

    /**
     * Receives every middle-button press, drag and release; the constructor sets it to the pan
     * state.
     */
    private MouseEventHandler middleButtonState;

    static {
        I18n.addResourceBundle( "de.torrino.ac.view.swing.SwingStandardResourceBundle" );
    }

    /**
     * The creator of the standard view.
     *
     * @param viewController the view controller
     * @param container the underlying container
     * @param messages the source of messages (may be null)
     * @param items the items to add to the toolbar (may be null)
     * @param secondaryItems The items to add to the secondary toolbar (may be null)
     * @param supported the bitmask flags for the supported states and actions
     * @param enabled the flags of the states that should be activated from the start
     * @param ownerId the id passed to the spatial owner
     * @param stateFactory the factory for the states and actions
     */
    public ModelView( final SpatialView2 viewController,
                      final de.torrino.ac.view.standard.spatial.SpatialView container, final Messages messages,
                      final Collection<?> items,
                      final Collection<?> secondaryItems,
                      final long supported, long enabled, final int ownerId,
                      final StateFactory stateFactory ) {

        // Passes true unless bit 0x20000, the projection toggle's mask, is set in enabled; this
        // runs before the zero default below, so enabled 0 passes true.
        super( viewController, container, messages, (enabled & 0x20000L) == 0 );
        // An empty enabled mask falls back to 65600, which is 65536 (perspective toggle) plus 64
        // (rotate tool).
        if ( enabled == 0 )
            enabled = 65600L;

        // Copies the caller's collections so later changes to them do not alter the toolbar; null
        // stays null.
        this.items = items != null ? new ArrayList<Object>( items ) : null;
        this.secondaryItems = secondaryItems != null ? new ArrayList<Object>( secondaryItems ) : null;

        final Collection<MouseEventHandler> states = new LinkedList<MouseEventHandler>();
        // List order matters, because the first supported state becomes the fallback default;
        // factory extras come last.
        states.addAll( Collections2.listOf(
                new MouseEventHandler[] {
                        zoomInState = stateFactory.createZoomInState( this ),

                        zoomOutState = stateFactory.createZoomOutState( this ),

                        scaleState = stateFactory.createScaleState( this ),

                        distanceState,

                        panState = stateFactory.createPanState( this ),

                        pickState = stateFactory.createPickState( this ),

                        rotateAnyState = stateFactory.createRotateAnyState( this ),

                        rotateState
                }
        ) );
        states.addAll( stateFactory.createExtraActions( this ) );
        middleButtonState = panState;

        State firstState = null;
        State defaultState = null;
        // getDelay serves as each state's mask. A state is kept when its mask is in supported. The
        // default is the first kept state whose mask is also in enabled, or else the first kept
        // state. With enabled 65600, rotateState (64) is chosen unless an earlier kept state's
        // mask also overlaps 65600.
        for ( MouseEventHandler mouseState : states ) {
            if ( ( supported & mouseState.getDelay() ) != 0 ) {
                stateGroup.addState( mouseState );
                if ( firstState == null )
                    firstState = mouseState;
                if ( defaultState == null && ( enabled & mouseState.getDelay() ) != 0 )
                    defaultState = mouseState;
            }
        }
        if ( defaultState == null )
            defaultState = firstState;
        // No tool is activated when supported selects none of them.
        if ( defaultState != null )
            defaultState.activate();

        final ActionBase[] otherActions = {
                rotateCcwAction = stateFactory.createRotateCcwAction( this ),
                rotateCwAction = stateFactory.createRotateCwAction( this ),
                fitToSizeAction = stateFactory.createFitToSizeAction( this )
        };
        final Collection<Object> modeItems = new LinkedList<Object>();
        for ( ActionBase actionItem : otherActions ) {
            // Rotate and fit-to-size actions are kept only when their key shares a bit with
            // supported.
            if ( ( actionItem.getKey() & supported ) != 0 )
                modeItems.add( actionItem );
        }
        // 0xc0000 is the wireframe bit 0x40000 plus the filled bit 0x80000; a null entry is placed
        // before this group.
        if ( ( supported & 0xc0000L ) != 0 ) {
            modeItems.add( null );
            if ( ( supported & 0x40000L ) != 0 ) {
                final DisplayModeState wireframe = stateFactory.createWireframeState( this );
                toolGroup.addState( wireframe );
                modeItems.add( wireframe );
            }
            if ( ( supported & 0x80000L ) != 0 ) {
                final DisplayModeState filled = stateFactory.createFilledState( this );
                toolGroup.addState( filled );
                modeItems.add( filled );
            }
        }
        // 0x180000 is 0x80000 plus 0x100000, so the line weight toggle is created under the same
        // 0x80000 bit as the filled state.
        if ( ( supported & 0x180000L ) != 0 ) {
            modeItems.add( null );
            if ( ( supported & 0x80000L ) != 0 ) {
                lineWeightToggle = stateFactory.createLineWeightState( this );
                modeItems.add( lineWeightToggle );
            }
            if ( ( supported & 0x100000L ) != 0 ) {
                showInvisibleToggle = stateFactory.createShowInvisibleState( this );
                modeItems.add( showInvisibleToggle );
            }
        }
        // projection
        if ( ( supported & (perspectiveToggle.getDelay() | projectionToggle.getDelay()) ) != 0 ) {
            modeItems.add( null );
            if ( ( supported & perspectiveToggle.getDelay() ) != 0 ) {
                projectionGroup.addState( perspectiveToggle );
                modeItems.add( perspectiveToggle );
            }
            if ( ( supported & projectionToggle.getDelay() ) != 0 ) {
                projectionGroup.addState( projectionToggle );
                modeItems.add( projectionToggle );
            }
        }

        // The array keeps the null group entries, which getViewTypeItems passes on unchanged.
        actions = modeItems.toArray( new Action[ modeItems.size() ] );

        // Replaces the inherited viewController field with a SpatialOwner for this view and
        // ownerId, after the superclass constructor has received the caller's controller.
        this.viewController = new SpatialOwner( this, ownerId );// init controller
        final AbstractSwingTool[] items2 = {
                resetAction = stateFactory.createResetAction( this ),
                backwardAction = stateFactory.createBackwardAction( this ),
                forwardAction = stateFactory.createForwardAction( this )
        };
        final Collection<AbstractSwingTool> itemList = new LinkedList<AbstractSwingTool>();
        // Reset, backward and forward tools are kept only when their key overlaps supported; the
        // result is what getHistoryItems returns.
        for ( int i=0; i<items2.length; i++ ) {
            final AbstractSwingTool item2 = items2[i];
            if ( ( item2.getKey() & supported ) != 0 )
                itemList.add( item2 );
        }
        menuItems = itemList.toArray( new AbstractSwingTool[ itemList.size() ] );

        // set the initial state
        perspectiveToggle.activate();
        // The perspective toggle was just activated unconditionally, even if unsupported. The
        // projection toggle is activated after it only when its bit is in enabled, so its later
        // setPerspective(false) call decides the final mode.
        if ( ( enabled & projectionToggle.getDelay() ) != 0 )
            projectionToggle.activate();

        // A search bar exists only when bit 0x2000000000000 is supported; otherwise getSearchBar
        // returns null and no search entry is listed.
        this.searchBar = ( supported & 0x2000000000000L ) != 0 ? new SpatialSearchBar( this ) : null;
    }

    @Override
    public Collection<Object> getMouseActionItems() {
        // Copies the states into a new list, so callers changing the result do not touch the
        // group.
        final List<State> stateCollection = stateGroup.getStates();
        return new ArrayList<Object>( stateCollection );
    }

    @Override
    public Collection<Object> getViewTypeItems() {
        // The capacity leaves room for the null entry and the search bar appended after the
        // actions.
        final Collection<Object> list = new ArrayList<Object>( actions.length + 2 );
        list.addAll( Collections2.listOf( actions ) );
        if ( searchBar != null ) {
            list.add( null );
            list.add( searchBar );
        }
        return list;
    }

    /** Mouse button pressed */
    @Override
    public void mousePressed( final MouseEvent ev ) {
        // Only the left button reaches the active tool; the middle button always goes to
        // middleButtonState, and other buttons are ignored.
        if ( ( ev.getModifiers() & InputEvent.BUTTON1_MASK ) != 0 ) {
            final MouseEventHandler activeState = (MouseEventHandler)stateGroup.getActiveState();
            if ( activeState != null )
                activeState.handlePressed( ev );
        } else if ((ev.getModifiers() & InputEvent.BUTTON2_MASK ) != 0 ) {
            middleButtonState.handlePressed( ev );
        }
    }

    /** Mouse Button Up */
    @Override
    public void mouseReleased( final MouseEvent ev ) {
        if ( ( ev.getModifiers() & InputEvent.BUTTON1_MASK ) != 0 ) {
            final MouseEventHandler activeState = (MouseEventHandler)stateGroup.getActiveState();
            if ( activeState != null )
                activeState.handleReleased( ev );
            // A history entry is pushed on every left-button release, even when no tool is active.
            pushHistory();
        } else if ((ev.getModifiers() & InputEvent.BUTTON2_MASK ) != 0 ) {
            middleButtonState.handleReleased( ev );
        }
    }

    /** Mouse click */
    @Override
    public void mouseClicked( final MouseEvent ev ) {
        super.mouseClicked( ev );
        // Clicks reach the active tool whatever button was used, after the superclass has handled
        // them.
        final MouseEventHandler activeState = (MouseEventHandler)stateGroup.getActiveState();
        if ( activeState != null )
            activeState.handleClicked( ev );
    }

    /** Mouse move with button pressed */
    @Override
    public void mouseDragged( final MouseEvent ev ) {
        if ( ( ev.getModifiers() & InputEvent.BUTTON1_MASK ) != 0 ) {
            final MouseEventHandler activeState = (MouseEventHandler)stateGroup.getActiveState();
            if ( activeState != null )
                activeState.handleDragged( ev );
        } else if ((ev.getModifiers() & InputEvent.BUTTON2_MASK ) != 0 ) {
            middleButtonState.handleDragged( ev );
        }
}

    /** Mouse has been moved */
    @Override
    public void mouseMoved( final MouseEvent ev ) {
        super.mouseMoved( ev );
        final MouseEventHandler activeState = (MouseEventHandler)stateGroup.getActiveState();
        if ( activeState != null )
            activeState.handleMoved( ev );
    }

    /** Cursor is in this component now */
    @Override
    public void mouseEntered( final MouseEvent ev ) {
        super.mouseEntered( ev );
        final MouseEventHandler activeState = (MouseEventHandler)stateGroup.getActiveState();
        if ( activeState != null )
            activeState.handleEntered( ev );
    }

    /** Cursor left again */
    @Override
    public void mouseExited( final MouseEvent ev ) {
        super.mouseExited( ev );
        final MouseEventHandler activeState = (MouseEventHandler)stateGroup.getActiveState();
        if ( activeState != null )
            activeState.handleExited( ev );
    }

    final void refreshView2() {
        // Revalidates the surrounding container; RotateManipulator calls this when it becomes
        // active.
        container.revalidate();
    }

    /** This implementation returns the tool items. */
    @Override
    public Collection<Object> getHistoryItems() {
        // Lists only the reset, backward and forward tools that matched supported in the
        // constructor.
        return Collections2.listOf( (Object[])menuItems );
    }

    @Override
    public Collection<Object> getLeadingItems() {
        // Gives a read-only view of the constructor's copy, or null when no items were given.
        return items != null ? Collections.unmodifiableCollection( items ) : null;
    }

    @Override
    public Collection<Object> getTrailingItems() {
        return secondaryItems != null ? Collections.unmodifiableCollection( secondaryItems ) : null;
    }

    public MouseEventHandler getPickState()
    {
        return pickState;
    }

    public TextSearchBar getSearchBar() {
        return searchBar;
    }

    /** @return the list of extra toggle actions that may be added as extra components. */
    @Override
    public Iterable<Object> getObjects() {
        // Both toggles are returned whether or not their bits were supported.
        return Collections2.listOf( new Object[] {
                perspectiveToggle,
                projectionToggle
        } );
    }

    // Overwrites of parent class

    @Override
    public void setFillMode( final FillMode mode ) {
        // Only a real change resets the display-mode states, so repeating the current mode does
        // nothing here.
        if ( mode != getFillMode() ) {
            super.setFillMode( mode );
            for ( State state : toolGroup.getStates() )
                state.reset();
        }
    }

    @Override
    public void setLineWeightOn( final boolean perspective ) {
        // The toggle is reset only on an actual change and only if it was created.
        if ( perspective != isLineWeightOn() ) {
            super.setLineWeightOn( perspective );
            if ( lineWeightToggle != null )
                lineWeightToggle.reset();
        }
    }

    @Override
    public void setShowInvisible( final boolean distanceMode ) {
        // As with line weight, only an actual change resets the toggle, and only when it exists.
        if ( distanceMode != isShowInvisible() ) {
            super.setShowInvisible( distanceMode );
            if ( showInvisibleToggle != null )
                showInvisibleToggle.reset();
        }
    }
}
