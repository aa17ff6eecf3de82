/*
 * Displays a State as a toolbar toggle button and keeps the two in step in both directions. The
 * constructor copies the icons, label, tooltip and the enabled and active flags from the state's
 * values, then listens to the state's property events to mirror later changes. Selecting or
 * deselecting the button activates or deactivates the state, and StateButtonModel stops a click
 * from releasing an active non-exclusive state. When the state asks for an indicator, a
 * translucent triangle marks the lower-right corner of a selected, enabled button.
 */
package de.torrino.gimmicks.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import unnamed.ColorableIcon;
import unnamed.ColorMapping;
import unnamed.Settings;

/**
 * JToggleButton for a {@link State}.
 */
public class StateToggleButton extends JToggleButton implements ItemListener, PropertyChangeListener
{
    private final State state;

    public StateToggleButton(final State state)
    {
      // Installed first, so all later selection and press changes go through StateButtonModel.
      setModel(new StateButtonModel(this, state));
      this.state = state;
      final Icon icon = (Icon) state.getValue("INACTIVE_ICON");
      // Without an inactive icon the button shows LABEL_TEXT instead; later LABEL_TEXT events
      // update the text only while there is still no icon.
      if (icon == null)
      {
        setText((String) state.getValue("LABEL_TEXT"));
      }
      else
      {
        setIcon(icon);
        final Icon activeIcon = (Icon) state.getValue("ACTIVE_ICON");
        if (activeIcon != null) setSelectedIcon(activeIcon);
        final Icon disabledIcon = (Icon) state.getValue("DISABLED_ICON");
        // An explicit disabled icon serves for both selected and unselected; otherwise greyed
        // versions are derived only from icons that are a ColorableIcon.
        if (disabledIcon != null)
        {
          setDisabledIcon(disabledIcon);
          setDisabledSelectedIcon(disabledIcon);
        }
        else
        {
          if (icon instanceof ColorableIcon)
          {
            final ColorableIcon disIcon = ((ColorableIcon) icon).withColorMapping(ColorMapping.DISABLED);
            setDisabledIcon(disIcon);
            // Without an active icon the selected button shows the inactive icon, so its greyed
            // form also covers the disabled-selected case.
            if (activeIcon == null) setDisabledSelectedIcon(disIcon);
          }
          if (activeIcon instanceof ColorableIcon)
          {
            setDisabledSelectedIcon(((ColorableIcon) activeIcon).withColorMapping(ColorMapping.DISABLED));
          }
        }
      }
      final String ttt = (String) state.getValue("TOOLTIP_TEXT");
      if (ttt != null) setToolTipText(ttt);

      // The flags are copied before the listeners are added, so these initial calls do not
      // activate or deactivate the state.
      setEnabled(state.isEnabled());
      setSelected(state.isActive());

      addItemListener(this);
      state.addPropertyChangeListener(this);

      addMouseListener(new StatePopupListener(this, state));
    }

    @Override
    public void propertyChange(final PropertyChangeEvent propertyChangeEvent)
    {
      final String propName = propertyChangeEvent.getPropertyName();
      if ("ACTIVATION".equals(propName))
      {
        final boolean isAct = (Boolean) propertyChangeEvent.getNewValue();
        // setSelected triggers itemStateChanged, which calls activate or deactivate; those return
        // without firing when the state already matches, which ends the round trip.
        if (isAct != isSelected()) setSelected(isAct);
      }
      else if ("ENABLE".equals(propName))
      {
        final boolean isAct = (Boolean) propertyChangeEvent.getNewValue();
        if (isAct != isEnabled()) setEnabled(isAct);
      }
      else if ("ACTIVE_ICON".equals(propName))
      {
        final Icon activeIcon = (Icon) propertyChangeEvent.getNewValue();
        // The new icon is dereferenced, so icon events here need a non-null value.
        if (!activeIcon.equals(getSelectedIcon())) setSelectedIcon(activeIcon);
      }
      else if ("DISABLED_ICON".equals(propName))
      {
        final Icon disIcon = (Icon) propertyChangeEvent.getNewValue();
        if (!disIcon.equals(getDisabledIcon()))
        {
          setDisabledIcon(disIcon);
          setDisabledSelectedIcon(disIcon);
        }
      }
      else if ("INACTIVE_ICON".equals(propName))
      {
        final Icon icon = (Icon) propertyChangeEvent.getNewValue();
        if (!icon.equals(getIcon()))
        {
          setIcon(icon);
        }
      }
      else if ("LABEL_TEXT".equals(propName))
      {
        final String text = (String) propertyChangeEvent.getNewValue();
        // Text is shown only on buttons without an icon, matching the constructor.
        if (getIcon() == null)
        {
          setText(text);
        }
      }
      else if ("TOOLTIP_TEXT".equals(propName))
      {
        setToolTipText((String) propertyChangeEvent.getNewValue());
      }
      else if ("de.torrino.gimmicks.swing.State.POPUP".equals(propName))
      {
        // A change under this key only triggers a repaint.
        repaint();
      }
    }

    @Override
    public void itemStateChanged(final ItemEvent itemEvent)
    {
      // Selection maps to activate and deselection to deactivate; each fires ACTIVATION only on a
      // real change.
      if (itemEvent.getStateChange() == ItemEvent.SELECTED) state.activate();
      else state.deactivate();
    }

    /** {@inheritDoc}. */
    @Override
    protected void paintComponent(final Graphics g)
    {
      super.paintComponent(g);

      // The marker is drawn over the normal painting, only when the button is enabled and selected
      // and the state asks for an indicator.
      if (isEnabled() && isSelected() && state.isIndicatorVisible())
      {
        final Dimension size = getSize();
        paintCornerMarker((Graphics2D) g, getBackground(), size);
      }
    }

    public static void paintCornerMarker(final Graphics2D g2d, final Color backColor, final Dimension size)
    {
      // Buttons under 8 pixels in either direction get no marker.
      if (size.width < 8 || size.height < 8) return;

      final float ownBright = Settings.getBrightness(backColor);
      // Black on bright backgrounds and white on dark ones, drawn at alpha 0x80 for half
      // transparency.
      final Color markerColor = (ownBright >= 0.5f ? Color.black : Color.white);
      g2d.setColor(new Color(markerColor.getRed(), markerColor.getGreen(), markerColor.getBlue(), 0x80));
      final GeneralPath path = new GeneralPath();
      // Example: a 24 by 32 button gives a leg of 0.25 * 24 - 1 = 5, so the triangle joins (21,
      // 29), (21, 24) and (16, 29).
      final float markerSize = .25f * Math.min(size.width, size.height) - 1;
      path.moveTo(size.width - 3, size.height - 3);
      path.lineTo(size.width - 3, size.height - 3 - markerSize);
      path.lineTo(size.width - 3 - markerSize, size.height - 3);
      path.closePath();
      g2d.fill(path);
    }

}
