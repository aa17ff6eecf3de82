/*
 * Reads a DWG file whose sections are found through a locator table. The constructor parses the
 * table and checks the start sentinel. After that, read parses the header from locator 0, close
 * reads the classes from locator 1, getObjects reads the handle map from locator 2, and setObjects
 * reads objects through that map. Each of these seeks first, so their order is free, but the table
 * needs at least three locators.
 */
package de.torrino.ac.io.dwg;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ByteUtils;

class SectionReader implements DwgDocument {
    private final DwgFormatReader stream;
    private final SectionLocator[] sectionLocators;
    private final boolean compressed;

    public SectionReader(DwgFormatReader stream) throws IOException {
        this.stream = stream;

        // Precondition: the stream is still at its start; this is checked only when assertions are
        // enabled.
        assert stream.getStreamPosition().equals(DwgFormatReader.startPosition);
        stream.readUnsignedInt();
        stream.seekTo(BitPosition.ofByte(0x13));
        // The code page stored at byte 0x13 is applied before any text is read.
        stream.setCodePage(stream.readCodePage());
        final int sectionLocatorCount = stream.readUnsignedInt();
        // readUnsignedInt returns an int, so counts of 2^31 and above arrive negative. They are
        // rejected, and the message shows the unsigned value.
        if (sectionLocatorCount < 0) {
            throw new IOException("Invalid section locator count: " + ByteUtils.toUnsignedLong(sectionLocatorCount));
        }
        // Four or more locators set the compressed flag.
        compressed = sectionLocatorCount >= 4;
        final List<SectionLocator> locators = new ArrayList<>();
        for (int i = 0; i < sectionLocatorCount; ++i) {
            // Each record holds an 8-bit number, a position widened to an unsigned long so values
            // from 2^31 upward stay positive, and a size.
            locators.add(new SectionLocator((short)stream.readBits(8), ByteUtils.toUnsignedLong(stream.readUnsignedInt()), stream.readUnsignedInt()));
        }
        this.sectionLocators = locators.toArray(new SectionLocator[0]);
        if (stream.isDebugging()) {
            final StringBuilder sb = new StringBuilder("// Section Locator Record Info:");
            for (SectionLocator sl : sectionLocators) {
                sb.append("'\n//").append(sl);
            }

            stream.debugLine(sb.toString());
        }
        // A raw short sits between the records and the sentinel; it is read and discarded.
        stream.readRawShort();
        // Fails at once if the sentinel does not follow directly, instead of going on to read
        // misaligned data.
        if (!stream.readSentinel().equals(BitFormat.sentinelStart)) {
            throw new IOException("Synchronization lost after section locator records!");
        }
    }

    @Override
    public void read() throws IOException {
        stream.seekTo(BitPosition.ofByte(sectionLocators[0].position));
        // The header section must begin with its sentinel, or reading stops with an exception.
        if (!stream.readSentinel().equals(BitFormat.sentinelHeader)) {
            throw new IOException("Synchronization lost before header!");
        }
        stream.readHeader();
    }

    @Override
    public void close() throws IOException {
        stream.seekTo(BitPosition.ofByte(sectionLocators[1].position));
        stream.readClasses();
    }

    @Override
    public void flush() {

    }

    @Override
    public Collection<HandleLocation> getObjects() throws EOFException {
        stream.seekTo(BitPosition.ofByte(sectionLocators[2].position));
        return stream.readHandleMap();
    }

    @Override
    public void setObjects(Collection<HandleLocation> map) throws IOException {
        stream.readObjects(map);
    }

    @Override
    public void write() {

    }

    @Override
    public BufferedImage getThumbnail() {
        // No preview image is produced here, so callers must handle null.
        return null;
    }
}
