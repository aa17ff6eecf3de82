/*
 * Vertical stack of top-level loader panels. addPanel creates a non-collapsible panel and returns
 * it as the Messages sink a loader reports into. isAllFinished tells whether every panel in the
 * stack has received endGroup.
 */
package de.torrino.ac.view.swing;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import de.torrino.autocad.Messages;

public final class FileLoaderListPanel extends JPanel
    {

    public FileLoaderListPanel()
        {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }


    public Messages addPanel(final String name)
        {
        final FileLoaderPanel result = new FileLoaderPanel(this, name, false);
        add(result);
        return result;
        }


    public boolean isAllFinished()
        {
        for (Component c : getComponents())
            {
            // The cast expects every child to be a FileLoaderPanel, as addPanel adds; with no
            // children the method returns true.
            if (!((FileLoaderPanel) c).finished)
                return false;
            }
        return true;
        }

    }
