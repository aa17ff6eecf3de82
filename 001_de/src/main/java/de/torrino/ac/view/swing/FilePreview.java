/*
 * Shows an image preview of the drawing selected in a file chooser, as the chooser's accessory.
 * install builds the component, attaches it and a FilePreviewListener, and may post a task for the
 * current directory. showFile records the path and asks the PreviewManager for a preview. The
 * image comes back later through PreviewCallback into setImage, which drops it unless its path is
 * still the one last requested. paintComponent clears the area and draws the current image, if
 * there is one.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.DocumentLoader;
import de.torrino.autocad.LoadContext;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import unnamed.Settings;
import unnamed.TaskPriority;

/**
 * Shows the preview of a file.
 */
public class FilePreview extends JComponent {

    /** This is the default size of the preview. */
    private static final int PREVIEW_SIZE = Settings.getInt("dxf.filechooser.preview.size", 150);

    /**
     * The loader options are rebuilt one priority lower than the font, shape and cache loaders. The preview area is a PREVIEW_SIZE square with a 2-pixel empty border.
     */
    public FilePreview(
            LoadContext options, DocumentLoader settings, ThrottlePolicy policy, long delay) {
        // The parameter is reassigned, so the PreviewManager below receives the lowered options
        // rather than the caller's.
        options = DefaultOptions.withPriorities(options,
                options.getDrawingLoadPriority().lower(),
                options.getImagePreparePriority().lower(),
                options.getFontLoadPriority().lower());
        renderer = new PreviewManager(options, settings, new Dimension(PREVIEW_SIZE, PREVIEW_SIZE), 2, policy, delay);
        setPreferredSize(new Dimension(PREVIEW_SIZE, PREVIEW_SIZE));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }


    static public void install(
            LoadContext loadOptions, DocumentLoader drawingSettings,
            JFileChooser fileChooser, long updateDelayMs, ThrottlePolicy policy) {
        // A null policy falls back to PreviewManager.DEFAULT_POLICY, so neither the listener nor
        // the idle check below sees null.
        if (policy == null) {
            policy = PreviewManager.DEFAULT_POLICY;
        }
        final FilePreview preview =
                new FilePreview(loadOptions, drawingSettings, policy, updateDelayMs);
        fileChooser.setAccessory(preview);
        fileChooser.addPropertyChangeListener(new FilePreviewListener(policy, preview));
        // At install time the current directory is scanned only when the policy is idle. Later
        // directory changes go through FilePreviewListener under the same condition.
        if (policy.isIdle()) {
            preview.updateDirectory(fileChooser.getCurrentDirectory());
        }
    }


    void updateDirectory(File directory) {
        // Posts a DirectoryPreviewTask to the renderer's task queue at TaskPriority.Lower instead
        // of doing the work on the calling thread.
        renderer.getTaskQueue().post(TaskPriority.Lower, renderer, new DirectoryPreviewTask(this, directory));
    }


    /**
     * Sets the file to show.
     *
     * @param file the file
     */
    void showFile(File file) {
        // The path is stored before the request, so a callback for this file matches it in
        // setImage. A null file clears the path, so no late image can be shown.
        previewPath = file != null ? file.getAbsolutePath() : null;
        // Until the new preview arrives, painting shows only the background.
        previewImage = null;
        if (file != null) {
            renderer.requestPreview(file.getAbsolutePath(), new PreviewCallback(this));
        }
        repaint();
    }


    final void setImage(String path, Image image) {
        // path must not be null here. An image whose path differs from the one last passed to
        // showFile, or that arrives after a null selection, is dropped.
        if (path.equals(previewPath)) {
            previewImage = image;
            repaint();
        }
    }


    @Override
    protected void paintComponent(Graphics gp) {
        // The whole component, border included, is cleared first so an earlier image does not
        // linger. The image is then drawn at 0,0 in its own size, without scaling.
        gp.setColor(getBackground());
        gp.fillRect(0, 0, getWidth(), getHeight());
        if (previewImage != null) {
            gp.drawImage(previewImage, 0, 0, this);
        }
    }

    final PreviewManager renderer;
    private String previewPath = null;
    private Image previewImage = null;
}
