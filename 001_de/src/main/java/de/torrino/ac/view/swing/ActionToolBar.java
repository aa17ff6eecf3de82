package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.gimmicks.swing.ToolBarComponentProvider;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;

import unnamed.ColorableIcon;
import unnamed.ColorMapping;

/**
 * ActionToolBar extends a JToolBar and is capable of reacting on state change
 * of associated Actions.
 *
 */
public class ActionToolBar extends JToolBar {

	/**
	 * Shared by all separator entries. A zero-length array cannot be changed by callers.
	 */
	private static final JComponent[] emptyComponents = new JComponent[0];
	/**
	 * Maps each non-null item to the components made for it. Keys follow equals/hashCode, so
	 * adding an equal item again replaces the earlier entry.
	 */
	private final Map<Object, JComponent[]> componentsByItem = new HashMap<Object, JComponent[]>();

	/**
     * Creates a new, non-floatable ActionToolBar.
	 */
	public ActionToolBar() {
		super();
        setLayout(new ToolBarLayout(this));
        setFloatable(false);
        setRollover(true);
	}

    /**
     * Creates a new ActionToolBar from a ToolBarSourceItem
     * @param source the tool-bar item
     */
    public ActionToolBar(ToolBarSource source) {
        this();
        addItems(source.getLeadingItems());

        // A separator follows the leading items only if any were added; the toolbar is empty
        // before them.
        if (getComponentCount() > 0) {
            addSeparator();
        }

        addLabeledItems("mouseActionLabel", source.getMouseActionItems());
        addLabeledItems("historyLabel", source.getHistoryItems());
        addSeparator();
        addLabeledItems("viewTypeLabel", source.getViewTypeItems());
        addSeparator();

        addItems(source.getTrailingItems());
    }

    public void addItems(Collection<?> items) {
        if (items != null) {
            for (Object item : items) {
                addItem(item);
            }
        }
    }

    /**
     * Dispatches on the item's type. Null adds a separator. A JComponent is added as is. A
     * provider makes its own components. An Action gets a button through createActionComponent.
     * Anything else becomes a label showing toString().
     */
    public JComponent[] addItem(Object item) {
        JComponent[] components;
        if (item == null) {
            addSeparator();
            components = emptyComponents;
        } else if (item instanceof JComponent) {
			components = new JComponent[] {(JComponent)item};
            add(components[0]);
        } else if (item instanceof ToolBarComponentProvider) {
            components = ((ToolBarComponentProvider)item).createToolBarComponents(this);
        } else if (item instanceof Action) {
            // JToolBar.add(Action) calls the overridden createActionComponent, so I18nActions get
            // an ActionButton here too.
            components = new JComponent[] { add((Action)item) };
        } else {
			components = new JComponent[] {new JLabel(item.toString())};
            add(components[0]);
        }
		if (item != null) {
			componentsByItem.put(item, components);
		}
		return components;
    }

	/**
	 * Inserts the specified item at the specified position.
	 * If the item is an Action, a new button is created and returned.
	 * Otherwise, the item's component is inserted into the ActionToolBar
	 * and the component is returned.
	 *
	 * @param index the position at which to insert the item
	 * @param item the item to insert
	 * @return the JButton created for the item, if it is
	 *     an Action, or the item's component.
	 */
	public JComponent[] insertItem(int index, Object item) {
		JComponent[] components;
		if (item == null) {
			// Insertion counterpart of addItem: each branch places the component at index instead
			// of appending it.
			add(new JToolBar.Separator(null), null, index);
			components = emptyComponents;
		} else if (item instanceof JComponent) {
			components = new JComponent[] {(JComponent)item};
			add(components[0], null, index);
		} else if (item instanceof ToolBarComponentProvider) {
			components = ((ToolBarComponentProvider)item).createToolBarComponents(this, index);
		} else if (item instanceof Action) {
			components = new JComponent[] { insertAction(index, (Action)item) };
		} else {
			components = new JComponent[] {new JLabel(item.toString())};
			add(components[0], null, index);
		}
		if (item != null) {
			componentsByItem.put(item, components);
		}
		return components;
	}

	/**
	 * Mirrors JToolBar.add(Action) but at a position. setAction also installs the action's change
	 * listener on the button.
	 */
	public JButton insertAction(int index, Action action) {
		JButton button = createActionComponent(action);
		button.setAction(action);
		add(button, null, index);
		return button;
	}

	/**
	 * Factory method which creates the <code>JButton</code> for
	 * <code>Actions</code> added or inserted into this tool bar.
	 * For an {@link I18nAction} it creates a button which puts the text
	 * label below the icon.
	 *
	 * @param action the <code>Action</code> used to create the <code>JButton</code>
	 *
	 * @return the newly created button
	 *
	 * @see JToolBar#add(Action)
	 */
	@Override
	protected JButton createActionComponent(Action action) {
		if (action instanceof I18nAction) {
			I18nAction ra = (I18nAction)action;

			String name = (String)ra.getValue(Action.NAME);
			Icon icon = (Icon)ra.getValue(Action.SMALL_ICON);
 			boolean isEnabled = ra.isEnabled();
			String toolTipText = (String)ra.getValue(Action.SHORT_DESCRIPTION);

			JButton b = new ActionButton(this, name, icon, ra);

			if (icon != null) {
				// A button with an icon shows the icon only; a button without one keeps its text
				// label.
				b.putClientProperty("hideActionText", Boolean.TRUE);
				if (icon instanceof ColorableIcon) {
					// The disabled look comes from the icon's own colour mapping rather than the
					// default greyed image.
					b.setDisabledIcon(((ColorableIcon)icon).withColorMapping(ColorMapping.DISABLED));
				}
			}
			// When text is shown, it sits centred below the icon.
			b.setHorizontalTextPosition(JButton.CENTER);
			b.setVerticalTextPosition(JButton.BOTTOM);

            // Enabled state and tooltip are copied once here; later changes reach the button
            // through its action listener.
            b.setEnabled(isEnabled);
			b.setToolTipText(toolTipText);

			return b;
		} else {
			return super.createActionComponent(action);
		}
	}

	/**
	 * Overridden so {@link ActionButton} in this package may call it.
	 * @param button the button for which the listener is created
	 * @return the listener created by the super class
	 */
	@Override
	protected PropertyChangeListener createActionChangeListener(JButton button) {
		return super.createActionChangeListener(button);
	}

	public void addLabeledItems(String labelKey, Collection<?> coll) {
		// A null or empty collection adds nothing; otherwise this behaves like addItems.
		if (coll != null && !coll.isEmpty()) {
			for (Object item : coll) {
	            addItem(item);
			}
        }
    }

	/**
	 * Reset internal collection of items.
	 */
	public void clearComponentMap() {
		// Only the map is emptied; components already on the toolbar stay there.
		componentsByItem.clear();
	}
}
