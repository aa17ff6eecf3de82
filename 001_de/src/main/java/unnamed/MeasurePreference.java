/*
 * Stored preference holding a Measure value that can be observed.
 */
package unnamed;

import de.torrino.util.measure.Measure;

public interface MeasurePreference extends ValueHolder<Measure>, StoredPreference
{}
