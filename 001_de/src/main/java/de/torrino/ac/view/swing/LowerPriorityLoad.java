package de.torrino.ac.view.swing;

/**
 * Task that loads a preview with lower priority.
 */
class LowerPriorityLoad implements Runnable {
  final String path;
  final PreviewManager owner;

  LowerPriorityLoad(PreviewManager owner, String path) {
    this.owner = owner;
    this.path = path;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void run() {
    // Same work as LowPriorityLoad; only the priority it is posted with differs.
    owner.loadPreview(path);
  }
}
