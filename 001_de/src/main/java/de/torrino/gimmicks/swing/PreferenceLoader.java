/*
 * Applies the tabbed pane's preferences to one panel after it is inserted. The preferences are
 * read when the task runs, not when it is queued.
 */
package de.torrino.gimmicks.swing;

/**
 * Loads preferences into a {@link CollapsibleTabPanel}.<br>
 */
class PreferenceLoader implements Runnable
{
  final CollapsibleTabPanel panel;
  final CollapsibleTabbedPane tabs;

  PreferenceLoader(final CollapsibleTabbedPane tabs, final CollapsibleTabPanel panel)
  {
    this.tabs = tabs;
    this.panel = panel;
  }

  @Override
  public void run()
  {
    panel.loadPreferences(tabs.preferences);
  }
}
