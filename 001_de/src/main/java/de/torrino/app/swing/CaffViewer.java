/*
 * Starts the drawing viewer either as an applet or as a desktop application. As an applet, init
 * reads its parameters through Settings. It then either opens a separate MainWindow or loads the
 * file relative to the document base and shows it in a panel inside the applet, and any failure
 * becomes an error dialog. As an application, main reads the restart setting from user preferences
 * and may hand off to Restarter. It then builds a MainWindow on the event thread and feeds it the
 * command-line arguments.
 */
package de.torrino.app.swing;

import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.ac.view.swing.spatial.SpatialContainerPanel;
import de.torrino.i18n.Bundle;
import de.torrino.i18n.LocalizedException;
import de.torrino.util.debug.Debug;
import de.torrino.util.settings.swing.BooleanSetting;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import unnamed.DrawStyle;
import de.torrino.util.startup.Restarter;
import unnamed.Settings;
import unnamed.UpdateChecker;
import unnamed.UrlResource;

/**
 * Applet, das eine DXF-Datei lädt und anzeigt.
 */

public class CaffViewer extends JApplet implements Palette {

    static {
        // The static block runs once when the class is loaded, before init or main, so the
        // resource bundle is registered before any Bundle.getString lookup such as diaError.
        Debug.init(94L);
        // Versuche die ResourceBundle zu initilaisieren
        Bundle.addResourceBundle("de.torrino.app.swing.CaffViewerResourceBundle");
    }

    @Override
    public void init() {
        // Loading comes first so the lookups below see the parameter values. Each lookup falls
        // back to the default given, for example framed false and file null.
        Settings.load(this);
        getContentPane().setLayout(new BorderLayout());

        setFont(new Font("SansSerif", Font.PLAIN, 12));

        boolean swapBW = Settings.getBoolean("swapBW", false);
        String fileName = Settings.getString("file", null);
        boolean framed = Settings.getBoolean("framed", false);

        try {
            // In framed mode the file is shown in a separate window sized from the parameters
            // (default 800 by 600), built on the event thread as the load reports there; nothing
            // is added to the applet pane.
            if (framed) {
                int w = Settings.getInt("frameWidth", 800);
                int h = Settings.getInt("frameHeight", 600);

                SwingUtilities.invokeLater(() -> {
                    MainWindow w1 = new MainWindow(fileName, getDocumentBase(), null);
                    w1.setSize(w, h);
                    w1.setVisible(true);
                });
            } else {
                // The file name is resolved against the applet's document base, so a relative
                // value such as drawings/a.dxf maps next to the page. The load then runs
                // synchronously inside init.
                URL url = new URL(getDocumentBase(), fileName);

                Document doc = DefaultLoader.loader.load(new UrlResource(url), DefaultOptions.defaultOptions, null, null);

                // With swapBW true the panel uses the white draw style, otherwise the black one.
                getContentPane().add(new SpatialContainerPanel(doc, swapBW ? DrawStyle.WHITE : DrawStyle.BLACK, true, true));
            }
        } catch (Exception e) {
            // The message is the localized text for the applet's locale when available, otherwise
            // the plain message. When that is null or empty, the exception's toString is used, so
            // the dialog never shows blank text.
            String s = null;

            if (e instanceof LocalizedException) {
                s = ((LocalizedException) e).getMessage(getLocale());
            } else {
                s = e.getMessage();
            }
            if (s == null || s.isEmpty()) {
                s = e.toString();
            }
            JOptionPane.showMessageDialog(this, s, Bundle.getString("diaError"), JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public String getAppletInfo() {
        return "Drawing Viewer\n" + "3.09.08 (" + "support" + "@" + "viewer.example" + ")";
    }

    @Override
    public String[][] getParameterInfo() {
        // Each row is parameter name, type and description.
        return new String[][]{
                // Parameter   Typ   Beschreibung

                {"file", "URL", "DXF file to show in viewer (may be packed with zip/gzip)"},
                {"language", "ISO code", "language (only de_DE (german) and english are supported)"},
                {"framed", "boolean", "start viewer in frame when true"},
                {"frameWidth", "int", "width of frame in pixel (only used when framed=true)"},
                {"frameHeight", "int", "height of frame in pixel (only used when framed=true)"},
                {"swapBW", "boolean", "swap black and white when true"},
        };
    }

    // Setting to restart the VM on start
    static final BooleanSetting restartSetting = new BooleanSetting("RESTART_VIEWER", "ppRestart", false);

    // Main - interessant fuer Applikationen
    public static void main(String[] args) {
        // prefs stays null when preference access throws a SecurityException, and the window is
        // then created with null preferences.
        Preferences prefs = null;
        try {
            prefs = Preferences.userNodeForPackage(CaffViewer.class);
            restartSetting.load(prefs);
        } catch (SecurityException e) {
            Debug.error(e);
        }
        // When the setting is true, Restarter.restart is called with the same arguments; if it
        // returns, start-up continues below.
        if (restartSetting.getBoolean()) {
            Restarter.restart(CaffViewer.class, args);
        }

        try {
            // A refused property write is ignored, and start-up goes on without these macOS menu
            // settings.
            System.setProperty("apple.laf.useScreenMenuBar", "true");

            //Change name for main menu bar
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Drawing Viewer");
        } catch (SecurityException e) {
        }
        // The window is built and its files are loaded on the event thread, where its own start-up
        // (font sizes) and the load's messages run too.
        final Preferences p = prefs;
        SwingUtilities.invokeLater(() -> open(p, args));
    }

    private static void open(Preferences prefs, String[] args) {
        MainWindow w = new MainWindow(null, null, prefs);
        w.setVisible(true);

        // Exactly two arguments starting with -selftest or -speedtest run the matching window
        // routine on the second argument and skip normal file handling. For example, "-selftest x"
        // calls runStartup("x").
        if (args.length == 2) {
            if ("-selftest".equals(args[0])) {
                w.runStartup(args[1]);
                return;
            } else if ("-speedtest".equals(args[0])) {
                w.runDebug(args[1]);
                return;
            }
        }

        // Arguments starting with "+" are loaded with flag true after the "+" is stripped,
        // directories become the dialog's start folder (the last one wins), and anything else
        // loads with flag false. For example, {"+a.dxf", "dir", "b.dxf"} loads a.dxf with true,
        // then b.dxf with false, then opens the dialog in dir.
        File newLoadDir = null;
        for (String s : args) {
            if (s.startsWith("+")) {
                w.loadFile(s.substring(1), true);
            } else {
                File f = new File(s);
                if (f.isDirectory()) {
                    newLoadDir = f;
                } else {
                    w.loadFile(s, false);
                }
            }
        }

        if (newLoadDir != null) {
            MainWindow.loadDir.setFile(newLoadDir);
            w.openFileDialog();
        }

        // The update check starts only when the window's checkUpdate setting is on, and reports to
        // a VersionCheckListener for this window.
        if (MainWindow.checkUpdate.getBoolean()) {
            UpdateChecker.start3(new VersionCheckListener(w));
        }
    }
}
