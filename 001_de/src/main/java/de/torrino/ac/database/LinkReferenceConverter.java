package de.torrino.ac.database;

import unnamed.Converter;

/**
 * Turns a dictionary type into an HTML page: the type as title and heading, then its description
 * with the references to other types as links.
 */
class LinkReferenceConverter implements Converter<String, String> {
    @Override
    public String apply(final String dictType) {
        // The type string appears twice, as page title and as heading; only its description goes
        // through linkReferences.
        return "<html><head><title>" + dictType + "</title></head><body><h1>" + dictType + "</h1><p>"
                + CaffDictResourceBundle.linkReferences(CaffDictResourceBundle.getDescription(dictType))
                + "</p></body></html>";
    }
}
