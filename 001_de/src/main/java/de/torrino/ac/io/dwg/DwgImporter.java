/*
 * Loads DWG content into a Document. The path-based overloads resolve the source with strict
 * matching in every scope, open a stream in try-with-resources so it is closed even on failure,
 * and delegate to the stream overloads. Document loading goes through DwgFormatReader and then
 * autoRepair, while image loading reads only the preview.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.DocumentSource;
import de.torrino.autocad.AppException;
import de.torrino.autocad.BaseLoader;
import de.torrino.autocad.Document;
import de.torrino.autocad.LoadContext;
import de.torrino.autocad.Messages;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import unnamed.MatchMode;
import unnamed.ResourceFactory;
import unnamed.ResourceLocation;
import unnamed.Scope;

public class DwgImporter extends BaseLoader {
    public static final String RELEASE_DATE = "2018-05-03 18:31";

    @Override
    public Document load(final String source, final LoadContext loadContext, final Messages messages, final DocumentSource documentSource, final Document target) throws AppException, IOException {
        final ResourceLocation resource = loadContext.getLocator().open(source, MatchMode.Strict, Scope.Everywhere);
        try (InputStream iis = resource.openStream()) {
            return load(iis, resource, loadContext, messages, documentSource, target);
        }
    }

    @Override
    public BufferedImage loadImage(final String source, final ResourceFactory resourceFactory) throws IOException {
        final ResourceLocation resourceLocation = resourceFactory.open(source, MatchMode.Strict, Scope.Everywhere);
        try (final InputStream iis = resourceLocation.openStream()) {
            return loadImage(iis);
        }
    }

    @Override
    public BufferedImage loadImage(final InputStream input) {
        return DwgFormatReader.readPreviewImage(input);
    }

    @Override
    public Document load(final InputStream in, final ResourceLocation resource, final LoadContext loadContext, final Messages messages, final DocumentSource documentSource, final Document targetDocument) throws AppException, IOException {
        // The resource may be null here, and then the reader gets a null document name.
        final String docName = resource != null ? resource.getName() : null;
        final DwgFormatReader reader = new DwgFormatReader(targetDocument, in, resource, loadContext, messages, docName);
        // Set before readDocument so it is in place for the whole read.
        reader.setErrorHandler(documentSource);
        final Document d = reader.readDocument();
        // Repair runs on whatever document readDocument returned, before it reaches the caller.
        d.autoRepair();
        return d;
    }
}
