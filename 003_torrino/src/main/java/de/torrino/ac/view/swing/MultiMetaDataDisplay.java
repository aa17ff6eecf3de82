/*
 * Stacks one MetaDataDisplay per added metadata set vertically in a box. Each is built in
 * scroll-pane mode and framed by an etched border.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.Drawing;
import de.torrino.ac.io.DrawingMetaData;
import de.torrino.annotation.NotNull;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Wrapper over {@link MetaDataDisplay} that allows for different {@link DrawingMetaData}s.
 *
 */
public class MultiMetaDataDisplay extends JPanel {

    private static final long serialVersionUID = -259441435204060275L;

    private final Box metaDataCollector = Box.createVerticalBox();

    public MultiMetaDataDisplay() {
        super(new BorderLayout());
        add(metaDataCollector, BorderLayout.CENTER);
    }

    public void addMetaData(@NotNull Drawing drawing) {
        addMetaData(drawing.getMetaData());
    }

    public void addMetaData(@NotNull DrawingMetaData meta) {
        // Scroll-pane mode shows each table at full height, so the surrounding stack decides the
        // overall layout.
        final MetaDataDisplay mdd = new MetaDataDisplay(meta, true);
        mdd.setBorder(BorderFactory.createEtchedBorder());
        metaDataCollector.add(mdd);
    }
}
