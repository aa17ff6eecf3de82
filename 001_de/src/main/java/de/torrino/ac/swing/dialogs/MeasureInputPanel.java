package de.torrino.ac.swing.dialogs;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import de.torrino.gimmicks.swing.DoubleTextField;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;
import unnamed.LayoutPanel;

/**
 * An input panel for measures.
 */
@SuppressWarnings({"SameParameterValue"})
public class MeasureInputPanel extends LayoutPanel {

   /**
    * The default units: Meter and Inch (human readable scale)
    */
   public static final LengthUnit[] defaultUnits = new LengthUnit[] {LengthUnit.METER, LengthUnit.INCH};
   
   /** The input field for the value. */
   DoubleTextField valueField;

   /** The "unit chooser" combobox. */
   JComboBox unitCombo;

   /**
    * The index of the selected unit in {@link #units}.
    * Used to correct the displayed value.
    */
   int selectedUnitIndex;

   /** A label holding the display text in case only one unit is used. */
   private JLabel unitLabel;

   /** The units to display, in order. */
   LengthUnit[] units;
   
   // The last value seen in the field, in the currently selected unit. Listeners compare against
   // it to find out whether the value really changed.
   double value;

   // Created lazily by the first added listener. Until then firePropertyChange does nothing.
   private PropertyChangeSupport changeSupport = null;

   /**
    * Creates a measure input panel with default units.
    */
   public MeasureInputPanel() {
      // Shows the default length in meters and offers meters and inches to choose from.
      this(Length.DEFAULT, defaultUnits[0], defaultUnits);
   }

   /**
    * Creates the value field showing the given value in the given unit.
    *
    * @param value the value to display
    * @param unit  the unit in which the value is displayed
    */
   private void initEditor(Length value, LengthUnit unit)
   {
      // The field only holds a plain number, so the length is converted into the display unit
      // first.
      this.value = value.getValueIn(unit);

      valueField = new DoubleTextField(this.value);
      valueField.addCaretListener(new ValueCaretListener(this));
      add(BorderLayout.CENTER, valueField);
      // Seeds the validity flag without firing. Later changes go through setValid.
      valid = valueField.isValueValid();
   }

   // Only changed through setValid, so that a VALIDITY event fires only on a real transition.
   private boolean valid;

   // Fires VALIDITY only when the flag actually flips, with the old value being the opposite of
   // the new one.
   void setValid(boolean newValid) {
      if (newValid != valid) {
         valid = newValid;
         firePropertyChange("VALIDITY", Boolean.valueOf(!newValid), Boolean.valueOf(newValid));
      }
   }

   // Single-unit variant: shows the unit as a fixed label and has no combo box, so unitCombo stays
   // null.
   public MeasureInputPanel(Length value, LengthUnit unit) {
      super(new BorderLayout());

      // A one-element array, so that setUnit can replace units[0] in place.
      units = new LengthUnit[] {unit};

      initEditor(value, unit);

      unitLabel = new JLabel(unit.toString());

      add(BorderLayout.EAST, unitLabel);
   }

   /**
    * Creates a fully functional input thing.
    *
    * @param value         The value to display
    * @param unit          The selected unit
    * @param moreUnits     All units the user can choose from. It is OK to also
    *                      list the selected unit
    */
   public MeasureInputPanel(Length value, LengthUnit unit, LengthUnit... moreUnits) {
      super(new BorderLayout());

      // The passed array is used directly and is not copied, so setUnit may later replace it with
      // a longer one.
      units = moreUnits;

      initEditor(value, unit);

      unitCombo = new JComboBox();
      for (LengthUnit u : moreUnits) {
         unitCombo.addItem(u.toString());
      }
      // Selects the initial unit, appending it first when it is not among moreUnits.
      setUnit(unit);
      selectedUnitIndex = unitCombo.getSelectedIndex();
      // Added after setUnit, so the initial selection does not fire a UNIT event.
      unitCombo.addItemListener(new UnitItemListener(this));
      add(BorderLayout.EAST, unitCombo);
   }

   public void setValue(Length newValue)
   {
      // The given length is converted into the currently selected unit before it is shown.
      valueField.setValue(newValue.getValueIn(units[selectedUnitIndex]));
   }

   /**
    * Sets the current unit.
    *
    * @param unit the new unit
    */
   public void setUnit(LengthUnit unit)
   {
      // A non-null label means the single-unit variant. The shown number is converted from the old
      // unit into the new one, for example 1 m becomes 39.37 in.
      if (unitLabel != null) {
         unitLabel.setText(unit.toString());
         value = valueField.getValue();
         valueField.setValue(unit.convertFrom(value, units[0]));
         units[0] = unit;
      } else {
         // Selecting an existing entry makes the combo listener do the conversion and the UNIT
         // event.
         for (int i = 0; i < units.length; i++) {
            if (units[i].equals(unit)) {
               unitCombo.setSelectedIndex(i);
               return;
            }
         }
         // extend the unit list
         LengthUnit[] newUnits = new LengthUnit[units.length + 1];
         System.arraycopy(units, 0, newUnits, 0, units.length);
         newUnits[units.length] = unit;
         units = newUnits;
         unitCombo.addItem(unit.toString());
         unitCombo.setSelectedIndex(units.length-1);
      }
   }

   public LengthUnit getUnit()
   {
      // Without a combo box the only unit is units[0]. Otherwise the combo index and the units
      // array share positions.
      return unitCombo == null ? units[0] : units[unitCombo.getSelectedIndex()];
   }

   /**
    * Adds a property change listener. The following events may
    * occur:
    * <table>
    *    <tr><th>Property</th><th>Old Value</th><th>New Value</th></tr>
    *    <tr><td>VALUE</td><td>old Length</td><td>new Length</td></tr>
    *    <tr><td>UNIT</td><td>old LengthUnit</td><td>new LengthUnit</td></tr>
    *    <tr><td>VALIDITY</td><td>old isValid as Boolean</td><td>new isValid as Boolean</td></tr>
    * </table>
    *
    * @param listener the property change listener
    */
   public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
      // Null listeners are ignored silently.
      if (listener == null) {
         return;
      }
      if (changeSupport == null) {
         changeSupport = new PropertyChangeSupport(this);
      }
      changeSupport.addPropertyChangeListener(listener);
   }


   /**
    * Removes a property change listener.
    *
    * @param listener the property change listener
    * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
    */
   public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
      if (listener == null) {
         return;
      }
      if (changeSupport == null) {
         return;
      }
      changeSupport.removePropertyChangeListener(listener);
   }

      /**
       * Forwards a property change to the registered listeners, if any.
       *
       * @param propertyName name of the changed property
       * @param oldValue     old value
       * @param newValue     new value
       */
      protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
      {
         // Read into a local once, so a concurrent first registration cannot swap it between the
         // check and the use.
         PropertyChangeSupport support = changeSupport;
         if (support == null) {
            return;
         }
         support.firePropertyChange(propertyName, oldValue, newValue);
      }


   public boolean isInputValid() {
      return valueField.isValueValid();
   }

   // Also switches the child components, since disabling the panel alone would leave them
   // editable.
   public void setEnabled(boolean newState) {
      valueField.setEnabled(newState);
      if (unitCombo != null) {
         unitCombo.setEnabled(newState);
      }
      if (unitLabel != null) {
         unitLabel.setEnabled(newState);
      }
      super.setEnabled(newState);
   }
}
