/*
 * Copies a downloaded jar over the target jar and then deletes the temporary file. UpdateChecker
 * registers it as a shutdown hook, so the copy happens while the JVM exits. An IOException is only
 * logged, and the temporary file is deleted in that case too.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class JarReplacer implements Runnable {
  final File tempFile;
  final File targetFile;

  @SuppressWarnings({"unused", "RedundantSuppression"})
  final UpdateChecker owner;

  JarReplacer(UpdateChecker owner, File tempFile, File targetFile) {
    this.owner = owner;
    this.tempFile = tempFile;
    this.targetFile = targetFile;
  }

  @Override
  public void run() {
    try {
      UpdateChecker.writeStream(new FileInputStream(tempFile), targetFile);
    } catch (IOException ex) {
      Debug.error(ex);
    }
    tempFile.delete();
  }
}
