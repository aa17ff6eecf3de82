/*
 * Applies changes of the shared dividerSetting to this panel's split pane. Because the setting is
 * static, a move in one panel reaches all of them.
 */
package de.torrino.ac.view.swing.combined;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class LastDividerListener implements PropertyChangeListener {
     final InitLayoutTask task;

    LastDividerListener(InitLayoutTask t) {
         super();
         this.task = t;
     }

     @Override
     public void propertyChange(PropertyChangeEvent evt) {
         // While the divider is collapsed, the new value is only recorded as the last location, so
         // RestoreDividerTask can reopen the pane to it later.
         if (task.panel.isDividerAtEdge(task.panel.splitPane.getDividerLocation())) {
           task.panel.splitPane.setLastDividerLocation(((Number) evt.getNewValue()).intValue());
         } else {
           task.panel.splitPane.setDividerLocation(((Number) evt.getNewValue()).intValue());
         }
     }
 }
