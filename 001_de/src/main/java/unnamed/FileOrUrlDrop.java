package unnamed;

import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * This class makes it easy to drag and drop files or URL from a native
 * platform to a Java program.
 */
public class FileOrUrlDrop {


    /**
     * The DataFlavor object for Java URLs.
     */
    public static final DataFlavor URL_FLAVOR;
    private static final boolean DND_SUPPORTED;
    /**
     * A string consisting only of the null character.
     */
    private static final String NULL_CHAR = Character.toString('\u0000');
    /**
     * Default drag border color.
     */
    private static final Color HIGHLIGHT_COLOR = new Color(0.0f, 0.0f, 1.0f, 0.25f);

    static {
        DataFlavor flavor;
        try {
            flavor = new DataFlavor("application/x-java-url; class=java.net.URL");
        } catch (ClassNotFoundException e) {
            Debug.error(e);
            flavor = null;
        }
        URL_FLAVOR = flavor;

        boolean supported;
        try {
            Class.forName("java.awt.dnd.DnDConstants");
            supported = true;
        } catch (Exception e) {
            supported = false;
        }
        DND_SUPPORTED = supported;
    }


    /**
     * The normal border saved while the drag border is shown.
     */
    transient Border savedBorder;

    /**
     * The listener attached to the drop targets.
     */
    transient DropTargetListener dropListener;


    /**
     * Creates a FileOrUrlDrop listener for a component.
     *
     * @param t where this FileOrUrlDrop adds itself as listener
     * @param f called back with the filenames of the dropped file(s) or reader contents
     */
    public FileOrUrlDrop(final Component t, DropCallback f) {
        this(t, BorderFactory.createMatteBorder(2, 2, 2, 2, HIGHLIGHT_COLOR), true, f);
    }

    /**
     * Creates a FileOrUrlDrop listener for a component using
     * a custom border. If you don't want to change
     * the border on a component, use <code>FileOrUrlDrop(Component,DropCallback)</code>.
     *
     * @param c          the target for this listener
     * @param dragBorder the border shows when a file is over the drop target
     * @param recursive  set this to true to ensure that every child component
     *                   of the drop target is registered
     * @param f          called back with the filenames of the dropped file(s) or reader contents
     */
    public FileOrUrlDrop(Component c, Border dragBorder, boolean recursive, DropCallback f) {
        if (DND_SUPPORTED) {
            dropListener = new DropListener(this, c, dragBorder, f);
            registerDropTarget(c, recursive);
        } else {
            Debug.message("FileOrUrlDrop: Drag and drop is not supported with this JVM");
        }
    }

    /**
     * Reads all lignes from a reader to an array.
     * Lines consisting only of a null character are ignored.
     *
     * @param reader   the reader to read from
     * @return the array of strings (can be empty)
     */
    static String[] readLines(BufferedReader reader) {
        try {
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    if (NULL_CHAR.equals(line)) {
                        continue;
                    }
                    lines.add(line);
                } catch (Exception e) {
                    Debug.message("Error with " + line + ": " + e.getMessage());
                }
            }
            return lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            Debug.message("FileOrUrlDrop: IOException");
            return EmptyArrays.EMPTY_STRINGS;
        }
    }

    /**
     * Attaches a dropTarget to the component specified.
     *
     * @param c         the component this drop target will get assigned to
     * @param recursive true to cause recursive assignment of this
     *                  listener to all sub components of c
     */
    private void registerDropTarget(final Component c, boolean recursive) {
        DropTarget dt = new DropTarget();
        try {
            dt.addDropTargetListener(dropListener);
        } catch (TooManyListenersException e) {
            e.printStackTrace();
            Debug.message("FileOrUrlDrop: Drop will not work due to previous error. Do you have another listener attached?");
        }

        // Listen for hierarchy changes and remove or add the drop target when the parent changes.
        c.addHierarchyListener(new HierarchyDropUpdater(this, c));

        if (c.getParent() != null) {
            new DropTarget(c, dropListener);
        }

        if (recursive && c instanceof Container) {
            Container cont = (Container) c;
            for (Component component : cont.getComponents()) {
                registerDropTarget(component, true);
            }
        }
    }

    /**
     * Determine if the dragged data is a file list or can be read.
     */
    final boolean isAcceptable(DropTargetDragEvent evt) {
        boolean ok = false;
        DataFlavor[] flavors = evt.getCurrentDataFlavors();
        int i = 0;
        while (!ok && i < flavors.length) {
            final DataFlavor curFlavor = flavors[i];
            if (curFlavor.equals(DataFlavor.javaFileListFlavor) ||
                    curFlavor.isRepresentationClassReader()) {
                ok = true;
            }
            i++;
        }

        if (flavors.length == 0) {
            Debug.message("FileOrUrlDrop: no data flavors.");
        } else {
            for (i = 0; i < flavors.length; i++) {
                Debug.message(flavors[i].toString());
            }
        }
        return (ok);
    }
}
