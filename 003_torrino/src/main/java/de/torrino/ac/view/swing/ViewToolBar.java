package de.torrino.ac.view.swing;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.WeakPropertyChangeListener;
import de.torrino.gimmicks.swing.ResourcedAction;
import de.torrino.gimmicks.swing.StateButton;
import de.torrino.gimmicks.swing.ToolBarComponentProvider;
import de.torrino.vic.RecolorableIcon;
import de.torrino.vic.RecoloringVisitor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
* <p>
* Auto-building, wrapping toolbar.
* </p>
*/
public class ViewToolBar extends JToolBar
{
    private static final boolean NAME_SECTIONS = false;

    private static final long serialVersionUID = 4195612885457651446L;

    /**
     * Shared result for null items; being empty, it cannot be altered by callers.
     */
    private static final JComponent[] NO_COMPONENTS = {};
    
   /**
    * Keyed by the item's equals and hashCode, so adding an equal item again replaces the earlier
    * entry. Null items are never recorded. Entries stay until clearItemMappings.
    */
   private final Map<Object,JComponent[]> itemMapping = new HashMap<>();

    /**
    * Creates a default view tool bar that you may configure to your liking.
    */
    public ViewToolBar()
    {
        super();
        // Rows wrap at the toolbar width instead of forming a single row.
        setLayout(new WrappingToolbarLayoutManager(this));
        setFloatable(false);
        setRollover(true);
    }

    /**
    * Creates the standard view tool bar.
    *
    * @param elementProvider the element provider
    */
    public ViewToolBar(@NotNull final ToolBarElementProvider elementProvider)
   {
        this();

        addVariableList(elementProvider.getPrependItems());
        // A separator follows the prepended items only if they produced components. A null prepend
        // item counts, since it adds a separator itself.
        if (getComponentCount() > 0)
        {
            addSeparator();
        }
        // Control and history actions form one group with no separator between them.
        addActionList("mouseActionLabel", elementProvider.getControlActions());
        addActionList("historyLabel", elementProvider.getHistoryActions());
        addSeparator();
        addActionList("viewTypeLabel", elementProvider.getViewActions());
        addSeparator();
        addVariableList(elementProvider.getAdditionalItems());
    }

    /**
    * Adds the items of the given module list to the toolbar.
    * The elements are added as separators, actions or plain labels.
    *
    * @param itemList the list of toolbar items. <code>null</code> is acceptable. Entries are added to the end
    * of the toolbar.
    */
    public void addVariableList(@Nullable final Collection<?> itemList)
   {
        if (itemList != null)
        {
            for (Object itemObject : itemList)
            {
                addItem(itemObject);
            }
        }
    }

    /**
    * Adds the item of the given object to the toolbar.
    * The element are added as separators, actions or plain labels.
    *
    * @param itemObject the toolbar item. <code>null</code> is acceptable. The element is added to the end
    * of the toolbar.
    * @return the components that serve the item. May contain anywhere from <code>0</code> (<code>null</code> item)
    * to multiple (complicated action).
    * @see #insertItem(int, Object)
    * @see #getItemComponents(Object)
    * @see #clearItemMappings()
    */
    public JComponent[] addItem(@Nullable final Object itemObject)
    {
        // The checks run in this order, so an item that is both a JComponent and an Action is
        // added as a plain component.
        JComponent[] components;
        if (itemObject == null)
        {
            addSeparator();
            components = NO_COMPONENTS;
        }
        else if (itemObject instanceof JComponent)
        {
            components = new JComponent[] {(JComponent)itemObject};
            add(components[0]);
        }
        else if (itemObject instanceof ToolBarComponentProvider)
        {
           final ToolBarComponentProvider elem = (ToolBarComponentProvider) itemObject;
            components = elem.createToolBarComponents(this);
        }
        else if (itemObject instanceof Action)
        {
            // JToolBar.add(Action) builds the button through createActionComponent below.
            components = new JComponent[] {add((Action)itemObject)};
        }
        else
        {
            // Any other object becomes a label showing its toString text.
            components = new JComponent[] {new JLabel(itemObject.toString())};
            add(components[0]);
        }
        if (itemObject != null)
        {
            itemMapping.put(itemObject, components);
        }
        return components;
    }

    /**
    * Inserts the item of the given object into the toolbar.
    * The element are added as separators, actions or plain labels.
    *
    * @param index the index position where the insertion will take place; must be greater than or equal to 0 and less than or equal to the current number of components
    * @param itemObject the toolbar item. <code>null</code> is acceptable.
    * @return the components that serve the item. May contain anywhere from <code>0</code> (<code>null</code> item)
    * to multiple (complicated action).
    * @see #addItem(Object)
    * @see #getItemComponents(Object)
    * @see #clearItemMappings()
    */
    public JComponent[] insertItem(final int index, @Nullable final Object itemObject)
    {
        // Same dispatch as addItem, but every branch places its components at index.
        JComponent[] components;
        if (itemObject == null)
        {
            add(new Separator(), null, index);
            components = NO_COMPONENTS;
        }
        else if (itemObject instanceof JComponent)
        {
            components = new JComponent[] {(JComponent)itemObject};
            add(components[0], null, index);
        }
        else if (itemObject instanceof ToolBarComponentProvider)
        {
           final ToolBarComponentProvider elem = (ToolBarComponentProvider) itemObject;
            components = elem.createToolBarComponents(this, index);
        }
        else if (itemObject instanceof Action)
        {
            components = new JComponent[] {insertAction(index, (Action)itemObject)};
        }
        else
        {
            components = new JComponent[] {new JLabel(itemObject.toString())};
            add(components[0], null, index);
        }
        if (itemObject != null)
        {
            itemMapping.put(itemObject, components);
        }
        return components;
    }

    /**
    * Inserts an action with the appropriate icon, tool tip and enabled flag.
    *
    * @param action the action
    * @param index the position in the toolbar where the insertion occurs; must be between <code>0</code> and the number of components inside this container
    * @return the new JButton object
    */
   public JButton insertAction(final int index, @NotNull final Action action)
    {
        // Like JToolBar.add(Action) but at a position: the button is built by
        // createActionComponent, then bound to the action.
        final JButton b = createActionComponent(action);
        b.setAction(action);
        add(b, null, index);
        return b;
    }

    /**
    * Invoked to create a button
    * linked to the specified <code>Action</code>.
    * This is primarily called when a new component is added to the
    * <code>Container</code> via the <code>add(Action)</code> method.
    * For a {@link ResourcedAction} the created button hides the action text if an icon
    * is available, uses a lighter recolored icon for the disabled state if possible,
    * and paints a popup indicator if the action has a popup.
    *
    * @param a the <code>Action</code> to add to the <code>Container</code>
    * @return the newly created <code>JButton</code>
    */
    @Override
    protected JButton createActionComponent(@NotNull final Action a)
   {
        if (a instanceof ResourcedAction)
        {
           final ResourcedAction ra = (ResourcedAction)a;
            Icon icon = (Icon) ra.getValue(Action.SMALL_ICON);
            JButton button = new JButton((String) ra.getValue(Action.NAME),
                                         icon)
            {
                private static final long serialVersionUID = -3446881542544816207L;
                
                // Declared above the initializer block that uses it, because initializers run in
                // textual order after the JButton constructor returns. It holds the listeners that
                // the action only sees through WeakPropertyChangeListener wrappers, so they stay
                // reachable as long as this button is.
                private final Collection<Object> keptRefs = new LinkedList<>();
                
                {
                   PropertyChangeListener popupListener = evt -> {
                        // Repaints when the popup property changes, so the indicator drawn in
                        // paintComponent follows it.
                        if ("de.torrino.gimmicks.swing.ResourcedAction.POPUP".equals(evt.getPropertyName()))
                        {
                            this.repaint();
                        }
                    };
                    ra.addPropertyChangeListener(new WeakPropertyChangeListener(popupListener));
                    keptRefs.add(popupListener);
                }

                @Override
                protected PropertyChangeListener createActionPropertyChangeListener(Action a)
                {
                    // Prefers the toolbar's listener and falls back to the button's own. Either
                    // way the action gets only a wrapper, and keptRefs holds the real listener.
                    PropertyChangeListener pcl = ViewToolBar.this.createActionChangeListener(this);
                    if (pcl == null)
                    {
                        pcl = super.createActionPropertyChangeListener(a);
                    }
                    if (pcl != null)
                    {
                        keptRefs.add(pcl);
                        return new WeakPropertyChangeListener(pcl);
                    }
                    else
                    {
                        return null;
                    }
                }

                @Override
                protected void paintComponent(Graphics g)
                {
                    super.paintComponent(g);
                    // The popup indicator is drawn only on enabled buttons.
                    if (this.isEnabled() && ra.hasPopup())
                    {
                        StateButton.paintPopupIndicator((Graphics2D)g, this.getBackground(), this.getSize());
                    }
                }
            };
            if (icon != null)
            {
                // With an icon the action name is not shown as text; icon-less actions keep their
                // text.
                button.putClientProperty("hideActionText", Boolean.TRUE);
                if (icon instanceof RecolorableIcon)
                {
                    // Only recolorable icons get a lighter disabled variant; other icons keep
                    // Swing's default disabled rendering.
                    button.setDisabledIcon(((RecolorableIcon) icon).getRecoloredIcon(RecoloringVisitor.TO_LIGHTER_GRAY));
                }
            }
            button.setHorizontalTextPosition(JButton.CENTER);
            button.setVerticalTextPosition(JButton.BOTTOM);
            button.setEnabled(ra.isEnabled());
            button.setToolTipText((String) ra.getValue(Action.SHORT_DESCRIPTION));
            return button;
        }
        else
        {
            return super.createActionComponent(a);
        }
    }

    /**
    * Adds a section of items.
    *
    * @param label the key of the section label's text (currently not displayed)
    * @param itemList the items of the section
    */
    public void addActionList(@Nullable final String label, @Nullable final Collection<?> itemList)
    {
        // The label is not used. A null or empty list adds nothing, not even a separator.
        if (itemList != null && !itemList.isEmpty())
        {
            for (Object object : itemList)
            {
                addItem(object);
            }
        }
    }

    /**
    * Returns the components that belong to the given item object.
    * @param itemObject the item object for which to return the components
    * @return the components, or <code>null</code> if there is no mapping for the given item
    * @see #addItem(Object)
    * @see #clearItemMappings()
    */
    @Nullable
    public JComponent[] getItemComponents(@NotNull final Object itemObject)
    {
        // Returns the stored array itself, not a copy.
        return itemMapping.get(itemObject);
    }

    /**
    * Clears the item mappings.
    *
    * @see #addItem(Object)
    * @see #getItemComponents(Object)
    */
    public void clearItemMappings()
    {
        itemMapping.clear();
    }

    private static class WrappingToolbarLayoutManager implements LayoutManager
    {
        /**
         * Pixels between neighbours in a row and between rows.
         */
        private static final int GAP = 2;

       private final JToolBar toolBar;

            private WrappingToolbarLayoutManager(final JToolBar toolBar)
            {
                this.toolBar = toolBar;
            }

        @Override
        public void addLayoutComponent(final String name, final Component comp)
        {
            // ignore
        }

        @Override
        public void removeLayoutComponent(final Component comp)
        {
            // ignore
        }

        @Override
        public Dimension preferredLayoutSize(final Container parent)
        {
            // The preferred height depends on the current toolbar width: the more rows the
            // components wrap into, the taller it gets.
            return doLayout(false);
        }

        @Override
        public Dimension minimumLayoutSize(final Container target)
        {
            // Widest and tallest visible component plus insets, since wrapping can give each
            // component a row of its own.
            Dimension d = new Dimension();
            synchronized (target.getTreeLock())
            {
                for (Component component : target.getComponents())
                {
                    if (component.isVisible())
                    {
                        Dimension cd = component.getMinimumSize();
                        d.width = Math.max(d.width, cd.width);
                        d.height = Math.max(d.height, cd.height);
                    }
                }
            }
            Insets insets = target.getInsets();
            d.width += insets.left + insets.right;
            d.height += insets.top + insets.bottom;
            return d;
        }

       @NotNull
        private Dimension getDefaultPreferredSize()
        {
            // Single-row size. Widths 20, 30 and 10 with heights 16, 20 and 16 and zero insets
            // give 20+2+30+2+10 = 64 by 20.
            Dimension d = new Dimension();
            synchronized (this.toolBar.getTreeLock())
            {
                for (final Component component : this.toolBar.getComponents())
                {
                    if (component.isVisible())
                    {
                        Dimension cd = component.getPreferredSize();
                        if (d.width > 0)
                        {
                            d.width += GAP;
                        }
                        d.width += cd.width;
                        d.height = Math.max(d.height, cd.height);
                    }
                }
            }
            Insets insets = this.toolBar.getInsets();
            d.width += insets.left + insets.right;
            d.height += insets.top + insets.bottom;
            return d;
        }

        @Override
        public void layoutContainer(final Container parent)
        {
            doLayout(true);
        }

        /**
         * Fills rows from left to right and wraps when the next component would exceed the inner
         * width. With setBounds false it only measures. The result includes insets.
         */
        private Dimension doLayout(boolean setBounds)
        {
            synchronized (this.toolBar.getTreeLock())
            {
                int maxWidth = this.toolBar.getWidth();
                // Before the toolbar has a width there is nothing to wrap against, so the
                // single-row size is returned and no bounds are set.
                if (maxWidth == 0)
                {
                    return getDefaultPreferredSize();
                }
                Dimension totalSize = new Dimension();

                Insets insets = this.toolBar.getInsets();
                int x = insets.left;
                int startY = insets.top;
                maxWidth = maxWidth - insets.left - insets.right;

                Dimension lineSize = new Dimension();
               List<ComponentInfo> line = new LinkedList<>();
                for (Component component : this.toolBar.getComponents())
                {
                    if (component.isVisible())
                    {
                        if (!line.isEmpty())
                        {
                            // Add a gap
                            lineSize.width += GAP;
                            x += GAP;
                        }
                        Dimension cs = component.getPreferredSize();
                        // The first component of a row is always accepted, even when wider than
                        // the row, so a row is never empty.
                        if (lineSize.width == 0)
                        {
                            // Accept anything
                            line.add(new ComponentInfo(component, cs, x));
                        }
                        else if (lineSize.width +cs.width > maxWidth)
                        {
                            // Need to wrap
                            int gapLine = -1;
                            {
                                int idx = 0;
                                // An overflowing separator stays at the end of this row and is not
                                // carried to the next one.
                                if (component instanceof Separator)
                                {
                                    line.add(new ComponentInfo(component, cs, x));
                                    component = null;
                                }
                                for (ComponentInfo ci : line)
                                {
                                    if (ci.separator)
                                    {
                                        gapLine = idx;
                                    }
                                    ++idx;
                                }
                            }
                            // Wraps just after the last separator when there is one beyond the
                            // first position. Otherwise the last component already placed moves
                            // down with the new one. For example, with row [A, Sep, B, C] and D
                            // overflowing, gapLine is 1 and wrapAtIndex is 2, so B, C and D form
                            // the next row.
                            int wrapAtIndex = gapLine > 0 ? gapLine+1 : line.size()-1;
                            // A row keeps at least its first component. This also keeps lastInfo
                            // non-null when the split point is reached below.
                            if (wrapAtIndex == 0)
                            {
                                wrapAtIndex = 1;
                            }

                           List<ComponentInfo> nextLine = new LinkedList<>();
                            Dimension nextLineSize = new Dimension();
                            if (wrapAtIndex == line.size())
                            {
                                // Wrap at current line: Simple
                                ComponentInfo lastInfo = line.get(wrapAtIndex-1);
                                // A trailing separator does not count toward the row width.
                                if (lastInfo.separator)
                                {
                                    // Ignore separators
                                    totalSize.width = Math.max(totalSize.width, lastInfo.x-GAP - insets.left);
                                }
                                else
                                {
                                    totalSize.width = Math.max(totalSize.width, lastInfo.x + lastInfo.size.width);
                                }
                                if (totalSize.height > 0)
                                {
                                    totalSize.height += GAP;
                                }
                                totalSize.height += lineSize.height;
                                x = insets.left;
                            }
                            else
                            {
                                // Wrap in two lines: More complicated
                                x = insets.left;
                                // The row height is recomputed from the components that stay; the
                                // moved ones set the next row's height.
                                lineSize.height = 0;
                                int idx = 0;
                                ComponentInfo lastInfo = null;
                               final ListIterator<ComponentInfo> iterator = line.listIterator();
                                while (iterator.hasNext())
                                {
                                    ComponentInfo componentInfo = iterator.next();
                                    if (idx >= wrapAtIndex)
                                    {
                                        iterator.remove();
                                        if (idx == wrapAtIndex)
                                        {
                                            if (lastInfo.separator)
                                            {
                                                // Ignore separators
                                                totalSize.width = Math.max(totalSize.width, lastInfo.x-GAP - insets.left);
                                            }
                                            else
                                            {
                                                totalSize.width = Math.max(totalSize.width, lastInfo.x + lastInfo.size.width);
                                            }
                                            if (totalSize.height > 0)
                                            {
                                                totalSize.height += GAP;
                                            }
                                            totalSize.height += lineSize.height;
                                            x = insets.left;
                                        }
                                        else
                                        {
                                            // Add a gap
                                            nextLineSize.width += GAP;
                                            x += GAP;
                                        }
                                        // Moved components get new x positions counted from the
                                        // left inset.
                                        nextLine.add(new ComponentInfo(componentInfo, x));
                                        nextLineSize.width += componentInfo.size.width;
                                        x += componentInfo.size.width;
                                        nextLineSize.height = Math.max(nextLineSize.height, componentInfo.size.height);
                                    }
                                    else
                                    {
                                        lineSize.height = Math.max(lineSize.height, componentInfo.size.height);
                                    }
                                    lastInfo = componentInfo;
                                    ++idx;
                                }
                            }

                            // Set bounds on previous line
                            if (setBounds)
                            {
                                // Components are centered vertically in their row: a row height of
                                // 24 and a component height of 16 give an offset of 4.
                                int lineHeight = lineSize.height;
                                for (ComponentInfo componentInfo : line)
                                {
                                    componentInfo.component.setSize(componentInfo.size);
                                    componentInfo.component.setLocation(componentInfo.x, startY + (lineHeight-componentInfo.size.height)/2);
                                }
                            }

                            // Switch over
                            startY += GAP + lineSize.height;
                            // The next row starts one GAP below this one, beginning with any
                            // carried components.
                            line = nextLine;
                            lineSize = nextLineSize;
                            // A gap is needed before the current component when carried components
                            // precede it.
                            if (!line.isEmpty())
                            {
                                // Add a gap
                                lineSize.width += GAP;
                                x += GAP;
                            }
                        }
                        // Null here means an overflowing separator has already ended the previous
                        // row.
                        if (component != null)
                        {
                            // Add this component
                            line.add(new ComponentInfo(component, cs, x));
                            lineSize.width += cs.width;
                            x += cs.width;
                            lineSize.height = Math.max(lineSize.height, cs.height);
                        }
                    }
                }

                // Set bounds on last line
                if (setBounds)
                {
                    int lineHeight = lineSize.height;
                    for (ComponentInfo componentInfo : line)
                    {
                        componentInfo.component.setSize(componentInfo.size);
                        componentInfo.component.setLocation(componentInfo.x, startY + (lineHeight-componentInfo.size.height)/2);
                    }
                }

                // Adjust totals
                totalSize.width = Math.max(lineSize.width, totalSize.width);
                // Rows are separated by GAP, with no gap before the first row.
                if (totalSize.height > 0)
                {
                    totalSize.height += GAP;
                }
                totalSize.height += lineSize.height;
                totalSize.width += insets.right + insets.left;
                totalSize.height += insets.top + insets.bottom;

                return totalSize;
            }
        }

        /**
         * A component's preferred size and x position within its row, as measured during one
         * layout pass.
         */
        private static class ComponentInfo
        {
            @NotNull
            final Component component;
            @NotNull
            final
            Dimension size;
            final int x;
            final boolean separator;

            private ComponentInfo(@NotNull final Component component, @NotNull final Dimension size, final int x)
            {
                this.component = component;
                this.size = size;
                this.x = x;
                this.separator = component instanceof Separator;
            }

            /**
             * Copy for a component moved to the next row: same size, new x.
             */
            private ComponentInfo(final ComponentInfo info, final int newX)
            {
                this.component = info.component;
                this.size = info.size;
                this.x = newX;
                this.separator = info.separator;
            }
        }
    }
}
