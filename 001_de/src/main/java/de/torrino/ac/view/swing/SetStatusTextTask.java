/*
 * Event-thread job that writes prepared text into the panel's static status label.
 */
package de.torrino.ac.view.swing;

class SetStatusTextTask implements Runnable
{  final ProgressStatusPanel panel;
SetStatusTextTask(final ProgressStatusPanel pData, final String   p) {
        panel = pData;         text = p;}
    @Override
    public void run()
{
        panel.staticLabel.setText(text);

    }

  final String text;
}
