/*
 * Remembers each divider position the user sets in the shared dividerSetting. Positions at either
 * edge are ignored, so collapsing the pane keeps the previously stored position.
 */
package de.torrino.ac.view.swing.combined;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

class DividerListener implements PropertyChangeListener {
     final InitLayoutTask task;

    DividerListener(InitLayoutTask t) {
         super();
         this.task = t;
     }

     @Override
     public void propertyChange(PropertyChangeEvent evt) {
         if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equals(evt.getPropertyName())) {
             final int newLoc = ((Number) evt.getNewValue()).intValue();
             if (!task.panel.isDividerAtEdge(newLoc)) {
                 CombinedPanel.dividerSetting.setValue(newLoc);
             }
         }
     }
 }
