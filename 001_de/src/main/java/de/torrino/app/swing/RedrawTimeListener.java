package de.torrino.app.swing;

import de.torrino.util.debug.TraceListener;

import unnamed.TimingStats;

/**
 * Trace listener that adds up the redraw times reported by ModelDrawArea3D.doPaint and counts the
 * redraws.
 */
class RedrawTimeListener implements TraceListener {

    final TimingStats totalStats;
    final TimingStats drawStats;
    final RedrawBenchmark benchmark;

    RedrawTimeListener(RedrawBenchmark benchmark, TimingStats totalStats, TimingStats drawStats) {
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
            drawStats.record();
            System.out.println(infoString);
        }
    }
}
