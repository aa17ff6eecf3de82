/*
 * Drives the Options menu and the settings dialog on a loaded drawing. It ticks the update check
 * in the dialog, exports the settings as XML, and switches to Nimbus and back to Metal. It then
 * scales the text with Ctrl and the mouse wheel, resets that size, and flips the view background
 * between white and black. The look and feel and the checkUpdate setting are static, so the
 * AfterEach resets both for the tests that follow.
 */
package de.torrino.app.swing;

import de.torrino.i18n.I18n;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import unnamed.FontSizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class SettingsTest {

	@AfterEach
	void closeWindows() throws Exception {
		Gui.disposeAll();
		// Run on the EDT and waited for, so Metal is in place before the next test starts.
		SwingUtilities.invokeAndWait(() -> MainWindow.appSettings.setLookAndFeelByName("Metal"));
		MainWindow.checkUpdate.setValue(false);
	}

	static void choose(MainWindow w, String menu, String text) throws Exception {
		final JMenuItem item = MainWindowTest.menuItem(w, menu, text);
		SwingUtilities.invokeLater(item::doClick);
	}

	@Test
	void settingsDialogExportLookAndFeelTextSizeAndBackground(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = Gui.start();
		w.loadFile(MainWindowTest.resource("lines.dxf").toString(), false);
		Gui.waitForDrawing(w);

		// a setting changed in the dialog is kept and exported with the others as XML
		choose(w, "mbOptions", MainWindowTest.text("miSettings"));
		final Window dialog = Gui.window(I18n.getString("diaSettings"));
		final JTabbedPane groups = Gui.find(dialog, JTabbedPane.class, t -> true);
		Gui.onEdt(() -> {
			groups.setSelectedIndex(groups.indexOfTab(MainWindowTest.text("pgUpdate")));
			return null;
		});
		// the check box stands right after its label
		final JLabel label = Gui.find(dialog, JLabel.class, l -> MainWindowTest.text("ppCheckUpdate").equals(l.getText()));
		Gui.onEdt(() -> {
			final Container row = label.getParent();
			((JCheckBox) row.getComponent(row.getComponentZOrder(label) + 1)).setSelected(true);
			return null;
		});
		Gui.click(dialog, "Ok");
		// Returns once the Ok has been handled and the static setting reads true.
		Gui.waitFor("the setting", MainWindow.checkUpdate::getBoolean);

		choose(w, "mbOptions", MainWindowTest.text("miExportPrefs"));
		// The export's file dialog is found by the look and feel's save dialog title.
		final JFileChooser chooser = Gui.find(Gui.window(UIManager.getString("FileChooser.saveDialogTitleText")), JFileChooser.class, c -> true);
		final Path xml = dir.resolve("settings.xml");
		Gui.onEdt(() -> {
			chooser.setSelectedFile(xml.toFile());
			chooser.approveSelection();
			return null;
		});
		Gui.waitFor("the exported settings", () -> Files.isRegularFile(xml) && Files.readString(xml).contains("</preferences>"));
		assertTrue(Files.readString(xml).contains("<entry key=\"CHECK_UPDATE\" value=\"true\"/>"));

		// look and feel
		choose(w, "mbOptions", "Nimbus");
		// Nimbus is built on Synth, so a Synth UI class on the menu bar shows that the switch took
		// effect.
		Gui.waitFor("Nimbus", () -> w.getJMenuBar().getUI().getClass().getName().contains("Synth"));
		SwingUtilities.invokeAndWait(() -> MainWindow.appSettings.setLookAndFeelByName("Metal"));
		assertTrue(UIManager.getLookAndFeel() instanceof MetalLookAndFeel);

		// text size: Ctrl + mouse wheel, back with HiRes Support > Reset
		Gui.waitFor("the wheel scaling", () -> w.getRootPane().getMouseWheelListeners().length > 0);
		// A unit scroll with Ctrl held and a wheel rotation of 2 (the last argument) is expected
		// to raise the text size offset by exactly 2.
		SwingUtilities.invokeAndWait(() -> w.getRootPane().dispatchEvent(new MouseWheelEvent(w.getRootPane(), MouseWheelEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2)));
		assertEquals(2, FontSizer.getSizeOffset());
		choose(w, "mbOptions", MainWindowTest.text("miHiDpiReset"));
		Gui.waitFor("the reset text size", () -> FontSizer.getSizeOffset() == 0);

		// white background
		choose(w, "mbOptions", MainWindowTest.text("miBgToWhite"));
		// The pixel in the top left corner is the background, since the drawing does not reach it.
		Gui.waitFor("a white view", () -> w.getViewImage().getRGB(0, 0) == Color.white.getRGB());
		choose(w, "mbOptions", MainWindowTest.text("miBgToBlack"));
		Gui.waitFor("a black view", () -> w.getViewImage().getRGB(0, 0) == Color.black.getRGB());
	}
}
