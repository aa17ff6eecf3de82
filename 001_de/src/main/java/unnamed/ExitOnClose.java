/*
 * Terminates the whole JVM with status 0 as soon as a watched window starts closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnClose extends WindowAdapter
{
    @Override
    public void windowClosing(final WindowEvent e)
    {
        System.exit(0);
    }
}
