/*
 * Throttles progress callbacks to the reader's document while counting steps toward a known total.
 */
package de.torrino.ac.io.dwg;

/**
 * Helper class to report the reading progress in limited steps.
 */
public class ProgressNotifier
{
  private final int interval;
  private       int count;
  private final int total;
  final DwgFormatReader reader;

  ProgressNotifier(final DwgFormatReader reader, final int total)
  {
    this.reader = reader;
    this.total = total;
    // Spaces notifications so that at most about 5000 are sent. A total of 20000 gives interval 4,
    // while any total below 10000 gives interval 1.
    final int size = total / 5000;
    if (size > 1)
    {
      this.interval = size;
    }
    else
    {
      this.interval = 1;
    }
  }

  public void step()
  {
    // The last step always notifies, even when total is not a multiple of interval.
    if (++count == total || count % interval == 0)
    {
      reader.document.onProgress(count, total);
    }
  }
}
