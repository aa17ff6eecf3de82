/*
 * Runnable that requestPreview posts at low priority; running it calls loadPreview for the path,
 * which caches the result and notifies the callbacks.
 */
package de.torrino.ac.view.swing;

/**
 * Task that loads a preview.
 */
class LowPriorityLoad implements Runnable {
  final String path;
  final PreviewManager owner;

  LowPriorityLoad(PreviewManager owner, String path) {
    this.owner = owner;
    this.path = path;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void run() {
    owner.loadPreview(path);
  }
}
