/*
 * Builds a floating-point group value for the resolved group code. The value depends on the
 * document's units setting: the metric value when the units are Metric, and the default value for
 * any other setting.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcSettings.MetricEnvironment;
import unnamed.FloatElement;
import unnamed.GroupValue;

final class MetricDoubleFactory implements GroupFactory {
    private final double defaultValue;
    private final double metricValue;

    public MetricDoubleFactory(double defaultValue, double metricValue) {
        this.defaultValue = defaultValue;
        this.metricValue = metricValue;
    }

    @Override
    public GroupValue create(short groupNumber, Document document) {
        return new FloatElement(groupNumber,
                (document.getSettingsView().getUnits() == MetricEnvironment.Metric)
                        ? this.metricValue
                        : this.defaultValue);
    }

}
