/*
 * Event-thread job that blanks the progress bar's label and switches the bar to indeterminate
 * mode, as ProgressStatusPanel.done requests.
 */
package de.torrino.ac.view.swing;

class ResetProgressTask implements Runnable
{
        ResetProgressTask(final ProgressStatusPanel p) {
            panel=   p; }
        @Override
        public void run() {
        panel.progressBar.setString(" ");
        panel.progressBar.setIndeterminate(true);
        panel.progressBar.setValue(1);
        }

    final ProgressStatusPanel panel;
}
