/*
 * Receives a file's preview image and text, interim and final.
 */
package de.torrino.ac.view.swing;

import java.awt.Image;

public interface PreviewReadyCallback {
  void onPreviewReady(String filePath, Image image, String text);
}
