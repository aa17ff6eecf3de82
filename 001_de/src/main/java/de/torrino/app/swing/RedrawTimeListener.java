package de.torrino.app.swing;

import de.torrino.util.debug.MessageListener;

import de.torrino.generics.util.Counter;

/**
 * Message listener that adds up the redraw times reported by SpatialView.renderImage (the canvas)
 * and counts the redraws.
 */
class RedrawTimeListener implements MessageListener {

    final Counter totalStats;
    final Counter drawStats;
    final RedrawBenchmark benchmark;

    RedrawTimeListener(RedrawBenchmark benchmark, Counter totalStats, Counter drawStats) {
        this.benchmark = benchmark;
        this.totalStats = totalStats;
        this.drawStats = drawStats;
    }

    @Override
    public void messageReceived(String infoString, String canonicalClassName) {
        if (canonicalClassName.startsWith("de.torrino.ac.view.standard.spatial.SpatialView.renderImage") && infoString.startsWith("Full redraw time: ")) {
            // Reads the number after the "Full redraw time: " prefix; text that is not an integer
            // throws NumberFormatException.
            int time = Integer.parseInt(infoString.substring("Full redraw time: ".length()));
            totalStats.add(time);
            drawStats.add1();
            System.out.println(infoString);
        }
    }
}
