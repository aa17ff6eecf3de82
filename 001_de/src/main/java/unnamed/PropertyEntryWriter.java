/*
 * Logs every decoded field of a property as "name: value" lines. The extra word is logged under
 * "unknown". A hex dump of the raw value is added through ValueWriter only when value bytes were
 * read.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class PropertyEntryWriter implements MessageSource {

    final PropertyEntry property;

    PropertyEntryWriter(PropertyEntry property) {
        this.property = property;
    }

    @Override
    public void accept(MessageSink sink) {
        sink.logFormatted("%s: %s", "propertyFlags", property.flags);
        sink.logFormatted("%s: %s", "nameIndex", property.nameIndex);
        sink.logFormatted("%s: %s", "propertyType", property.type);
        sink.logFormatted("%s: %s", "propertySize", property.size);
        sink.logFormatted("%s: %s", "format", property.format);
        sink.logFormatted("%s: %s", "unknown", property.extra);
        sink.logFormatted("%s: %s", "propertyValueCount", property.valueCount);
        if (property.value != null) {
            sink.logWithCallback("Value", new ValueWriter(this));
        }
    }
}
