package de.torrino.ac.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class EntityChangeListener
      implements PropertyChangeListener
{
   final EntityCollection owner;

   EntityChangeListener(EntityCollection owner)
   {
      this.owner = owner;
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      // The new value must be a Boolean; when it equals this collection's flag the entity is
      // reported removed, otherwise it is re-added with its flag set to this side.
      if (((Boolean)evt.getNewValue()).booleanValue() == owner.solid) {
         owner.fireRemoved((AcadEntity<?>)evt.getSource());
      } else {
         owner.addEntity((AcadEntity<?>)evt.getSource());
      }
   }
}
