/*
 * Property listener that forwards events to the view's propertyListener through a weak reference,
 * so holding this wrapper does not keep that listener reachable. Once the listener has been
 * collected, the next event makes the wrapper call removePropertyChangeListener on the entity that
 * fired.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

class WeakChangeListener
      implements PropertyChangeListener
{
   final WeakReference<PropertyChangeListener> listenerRef;

   WeakChangeListener(EntityGroupView owner)
   {
      this.listenerRef = new WeakReference<PropertyChangeListener>(owner.propertyListener);
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      final PropertyChangeListener l = listenerRef.get();
      if (l == null) {
         ((AcadEntity<?>)evt.getSource()).getPropertyChangeSupport().removePropertyChangeListener(this);
      } else {
         l.propertyChange(evt);
      }
   }
}
