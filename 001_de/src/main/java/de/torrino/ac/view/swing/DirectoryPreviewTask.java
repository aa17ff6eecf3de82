package de.torrino.ac.view.swing;

import java.io.File;

/**
 * Task that queues the previews of all files of a directory, so they are ready when the user
 * selects one.
 */
class DirectoryPreviewTask implements Runnable {
  final FilePreview owner;
  final File directory;

  DirectoryPreviewTask(FilePreview owner, File directory) {
    this.owner = owner;
    this.directory = directory;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void run() {
    // An unreadable directory lists nothing.
    final File[] files = directory.listFiles();
    if (files != null) {
      for (File file : files) {
        // Subdirectories are skipped, not searched; only the files directly in the directory are
        // queued.
        if (file.isFile()) {
          owner.renderer.queueLoad(file.getAbsolutePath());
        }
      }
    }
  }
}
