/*
 * Builds a 16-bit group value for the resolved group code, choosing the metric constant when the
 * document's units are Metric and the default otherwise. Both constructor ints are narrowed to
 * short, which keeps the low 16 bits.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcSettings.MetricEnvironment;
import unnamed.GroupValue;
import unnamed.Int16Value;

final class MetricShortFactory implements GroupFactory {

    private final short defaultValue;
    private final short metricValue;

    public MetricShortFactory(int defaultValue, int metricValue) {
        this.defaultValue = (short) defaultValue;
        this.metricValue = (short) metricValue;
    }

    @Override
    public GroupValue create(short groupNumber, Document document) {
        return new Int16Value(groupNumber,
                (document.getSettingsView().getUnits() == MetricEnvironment.Metric)
                        ? this.metricValue
                        : this.defaultValue);
    }

}
