package de.torrino.app.swing;

import de.torrino.util.debug.TraceListener;

import de.torrino.generics.util.Counter;

/**
 * Trace listener that adds up the redraw times reported by ModelDrawArea3D.doPaint and counts the
 * redraws.
 */
class RedrawTimeListener implements TraceListener {

    final Counter totalStats;
    final Counter drawStats;
    final RedrawBenchmark benchmark;

    RedrawTimeListener(RedrawBenchmark benchmark, Counter totalStats, Counter drawStats) {
        this.benchmark = benchmark;
        this.totalStats = totalStats;
        this.drawStats = drawStats;
    }

    @Override
    public void traceReceived(String infoString, String canonicalClassName) {
        if (canonicalClassName.startsWith("de.torrino.ac.view.standard.spatial.ModelDrawArea3D.doPaint") && infoString.startsWith("redraw time: ")) {
            // Reads the number after the "redraw time: " prefix; text that is not an integer
            // throws NumberFormatException.
            int time = Integer.parseInt(infoString.substring("redraw time: ".length()));
            totalStats.add(time);
            drawStats.add1();
            System.out.println(infoString);
        }
    }
}
