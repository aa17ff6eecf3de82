/*
 * Reads and discards a stream on its own new thread until read returns 0 or less, and logs any
 * IOException. UpdateChecker uses it on the output and error streams of the process it starts.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

class StreamDrainer implements Runnable {
  private final InputStream in;

  private StreamDrainer(InputStream in) {
    this.in = in;
  }

  @Override
  public void run() {
    byte[] buffer = new byte[256];
    try {
      //noinspection StatementWithEmptyBody
      while (in.read(buffer) > 0) {
        // empty by design
      }
    } catch (IOException ex) {
      Debug.error(ex);
    }
  }

  static void drain(InputStream in) {
    new Thread(new StreamDrainer(in)).start();
  }
}
