/*
 * Hands a preview result to every callback registered for one file path; PreviewManager posts it
 * with SwingUtilities.invokeLater, so the callbacks run on the event dispatch thread.
 */
package de.torrino.ac.view.swing;

import java.awt.Image;
import java.util.Collection;

/**
 * Notifies all callbacks for an operation that a result is available
 */
class CallbackNotifier implements Runnable {
  final boolean final_;
  final String filePath;
  final Image image;
  final String text;
  final PreviewManager owner;

  CallbackNotifier(PreviewManager owner, boolean final_, String filePath, Image image, String text) {
    this.owner = owner;
    this.final_ = final_;
    this.filePath = filePath;
    this.image = image;
    this.text = text;
  }

  @Override
  public void run() {
    final Collection<PreviewReadyCallback> list;
    // Locks the same map that addCallback and removeCallback lock. The callbacks themselves run
    // after the lock is released.
    synchronized (owner.callbacks) {
      // A final result removes the path's whole list, so the next request starts with no
      // listeners; a non-final one leaves them registered.
      if (final_) {
        list = owner.callbacks.remove(filePath);
      } else {
        list = owner.callbacks.get(filePath);
      }
    }
    if (list != null) {
      for (PreviewReadyCallback callback : list) {
        callback.onPreviewReady(filePath, image, text);
      }
    }
  }
}
