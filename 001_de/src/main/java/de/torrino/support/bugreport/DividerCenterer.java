/*
 * Runnable that sets the report panel's split-pane divider to 0.5, the proportional form, which
 * centres it.
 */
package de.torrino.support.bugreport;

class DividerCenterer implements Runnable {
    DividerCenterer(BugReportPanel display)
    {
        super();
        this.display = display;
    }

    @Override
    public void run()
    {
        display.splitPane.setDividerLocation(0.5);
    }
    
    final BugReportPanel display;
}
