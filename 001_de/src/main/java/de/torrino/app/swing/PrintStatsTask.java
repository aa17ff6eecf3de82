/*
 * Last benchmark step: prints the number of redraws, their summed time and the average time, using
 * the counters that the redraw listener filled.
 */
package de.torrino.app.swing;

import de.torrino.generics.util.Counter;

class PrintStatsTask implements Runnable {

    final Counter drawStats;
    final Counter totalStats;
    final RedrawBenchmark benchmark;

    PrintStatsTask(RedrawBenchmark benchmark, Counter drawStats, Counter totalStats) {
        this.benchmark = benchmark;
        this.drawStats = drawStats;
        this.totalStats = totalStats;
    }

    @Override
    public void run() {
        System.out.println("----------------------------");
        System.out.println("Overall time for " + drawStats.getValue() + " draws: " + totalStats.getValue());
        // The division is done in double: 3 draws totalling 100 give 33.33…, and zero draws give
        // NaN or Infinity instead of an exception.
        System.out.println("Average time: " + ((double) totalStats.getValue()) / drawStats.getValue());
    }
}
