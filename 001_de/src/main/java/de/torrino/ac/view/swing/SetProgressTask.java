/*
 * Event-thread job that shows a fraction from 0 to 1 on the panel's progress bar and labels it as
 * a whole percentage.
 */
package de.torrino.ac.view.swing;

class SetProgressTask implements Runnable
{ final double  where;
  final ProgressStatusPanel panel;
  SetProgressTask( final ProgressStatusPanel pData,final double w) {
            panel = pData; where = w; }

        @Override
        public void run() {
        panel.progressBar.setIndeterminate(false);
        // The bar's range is 0..1000, so where=0.4567 gives the value 457 and the label 46%.
        panel.progressBar.setValue((int)Math.round(1000.0d*where));

        // At zero completion a blank string is shown instead of 0%.
        if (panel.progressBar.getPercentComplete() > 0.0d)
            panel.progressBar.setString(Integer.toString((int)Math.round(100.0d*panel.progressBar.getPercentComplete()))+"%");
        else
            panel.progressBar.setString(" ");
        }
    }
