/*
 * GUI tests of the main window. All but one need a display and are skipped on a headless machine.
 * They cover the start screen and menus, window size without stored bounds, opening files through
 * the dialog, the recent list, the clipboard and a drop, the Add and close actions, and the exit
 * action saving preferences. The remaining test renders a preview of an infinite line through
 * PreviewManager without a window. Swing state is read and changed on the event thread through
 * Gui.onEdt and invokeAndWait, loads are awaited with Gui.waitFor or waitForDrawing, and
 * Gui.disposeAll runs after each test.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.FilePreview;
import de.torrino.ac.view.swing.PreviewManager;
import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.i18n.I18n;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class MainWindowTest {

	/**
	 * Goes through a URI to get a file system path that loadFile and the file chooser can use.
	 */
	static Path resource(String name) throws Exception {
		return Paths.get(MainWindowTest.class.getResource(name).toURI());
	}

	/** The item of the menu bar's menu whose text ends with the text. */
	static JMenuItem menuItem(MainWindow w, String menuKey, String text) throws Exception {
		// Walks live Swing components, so it runs on the event thread. Menus are matched by their
		// translated title, built as in text(), and the first matching item wins.
		return Gui.onEdt(() -> {
			for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
				final JMenu m = w.getJMenuBar().getMenu(i);
				if (m.getText().equals(I18n.getString(menuKey + "-NAME[ACTION]"))) {
					final JMenuItem item = find(m, text);
					if (item != null) {
						return item;
					}
				}
			}
			// A missing item fails at the lookup with its text, instead of failing later on a
			// null.
			throw new AssertionError("no menu item " + text);
		});
	}

	/**
	 * Searches depth-first, so items in submenus are found as well. Items are matched by how their
	 * text ends because recent file entries carry a number in front.
	 */
	private static JMenuItem find(JMenu m, String text) {
		for (Component c : m.getMenuComponents()) {
			// A JMenu is itself a JMenuItem, so a submenu whose text ends with the text is
			// returned before its children are searched.
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().endsWith(text)) {
				return (JMenuItem) c;
			}
			if (c instanceof JMenu) {
				final JMenuItem item = find((JMenu) c, text);
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Action names are stored under the key plus the -NAME[ACTION] suffix.
	 */
	static String text(String key) {
		return I18n.getString(key + "-NAME[ACTION]");
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Runs even when a test fails, so no window from one test is left behind for the next.
		Gui.disposeAll();
	}

	@Test
	void startShowsMenusToolbarStatusBarAndTheStartScreenWithTheRecentFiles() throws Exception {
		// Needs a real screen, and on a headless machine the test is skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = Gui.start();
		Gui.onEdt(() -> {
			assertEquals("Sample Viewer", w.getTitle());
			final List<String> menus = new ArrayList<>();
			for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
				menus.add(w.getJMenuBar().getMenu(i).getText());
			}
			// no Debug menu without -Ddebug=true
			assertEquals(List.of(text("mbFile"), text("mbEdit"), text("mbOptions"), text("mbHelp")), menus);
			final BorderLayout layout = (BorderLayout) w.getContentPane().getLayout();
			int buttons = 0;
			for (Component c : ((JToolBar) layout.getLayoutComponent(BorderLayout.WEST)).getComponents()) {
				buttons += c instanceof AbstractButton ? 1 : 0;
			}
			// open, print, close
			assertEquals(3, buttons);
			// The reference comparison checks that the status panel is the very component placed
			// south, and isShowing checks that it is visible.
			assertTrue(layout.getLayoutComponent(BorderLayout.SOUTH) == w.statusPanel && w.statusPanel.isShowing());
			// Before a file is loaded, the start screen stands where the drawing view would be.
			assertFalse(w.viewPanel.isShowing());
			return null;
		});
		// The start screen holds a ThumbnailGrid, and any grid found satisfies the check.
		Gui.find(w.getContentPane(), ThumbnailGrid.class, g -> true);

		final String path = resource("lines.dxf").toString();
		// The check after waitForDrawing relies on that wait, since the view is checked only once
		// the drawing is reported as loaded.
		w.loadFile(path, false);
		Gui.waitForDrawing(w);
		assertTrue(Gui.onEdt(() -> w.viewPanel.isShowing()));
		// The close action runs on the event thread and brings back the start screen.
		SwingUtilities.invokeAndWait(() -> w.closeAction.actionPerformed(null));
		// back on the start screen, which offers the file just closed
		Gui.find(w.getContentPane(), ThumbnailGrid.class, g -> true);
		// The file just closed is the first recent entry, so its menu text starts with the number
		// 1 and a space.
		assertTrue(menuItem(w, "mbFile", path).getText().startsWith("1 "));
	}

	@Test
	void withoutStoredBoundsTheWindowOpensLargeEnoughForTheStartScreenAndADrawing() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// Fresh in-memory preferences hold no stored window bounds, so the window has to choose
		// its own size.
		final Gui.MemoryPreferences prefs = new Gui.MemoryPreferences(null, "");
		prefs.putInt("DXF_SET_SLOW_FONT_DIRS_NR", 0);
		final MainWindow w = Gui.onEdt(() -> new MainWindow(null, null, prefs));
		SwingUtilities.invokeAndWait(() -> w.setVisible(true));
		// the start screen shows the recent files around the logo (ThumbnailGrid.isLargeEnough)
		final ThumbnailGrid grid = Gui.find(w.getContentPane(), ThumbnailGrid.class, g -> true);
		// The grid must fit three logos side by side, each with 8 pixels added. A logo 200 pixels
		// wide, for example, needs at least 3·208 = 624 pixels.
		assertTrue(Gui.onEdt(() -> grid.getWidth() >= 3 * (w.aboutImage.getWidth(null) + 8)));
		w.loadFile(resource("lines.dxf").toString(), false);
		Gui.waitForDrawing(w);
		// A view width above 0 shows that the drawing also got room in the same window.
		assertTrue(Gui.onEdt(() -> w.viewPanel.getSpatialDisplay().getViewComponent().getWidth() > 0));
	}

	@Test
	void withPickingSwitchedOffADrawingStillOpens() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = Gui.start();
		// pickingEnabled is static, so it is reset in the finally block to keep later tests
		// unaffected.
		MainWindow.pickingEnabled.setValue(false);
		try {
			w.loadFile(resource("lines.dxf").toString(), false);
			Gui.waitForDrawing(w);
			assertTrue(Gui.onEdt(() -> w.viewPanel.getSpatialDisplay().getViewComponent().isShowing()));
		} finally {
			MainWindow.pickingEnabled.setValue(true);
		}
	}

	/** A drop of files, as the system hands it over. */
	static final class FileDrop extends DropTargetDropEvent {
		/**
		 * The files handed out as the drop's transfer data.
		 */
		private final List<File> files;

		FileDrop(DropTarget target, List<File> files) {
			// The drop point does not matter here, and copy is both the drop action and the
			// offered source action.
			super(target.getDropTargetContext(), new Point(10, 10), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
			this.files = files;
		}

		@Override
		public DataFlavor[] getCurrentDataFlavors() {
			// Offers only the Java file list flavor.
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		@Override
		public List<DataFlavor> getCurrentDataFlavorsAsList() {
			return List.of(getCurrentDataFlavors());
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor df) {
			return DataFlavor.javaFileListFlavor.equals(df);
		}

		@Override
		public Transferable getTransferable() {
			// The Transferable delegates to the event's flavor methods, so the event and its data
			// agree on what is offered.
			return new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return getCurrentDataFlavors();
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return FileDrop.this.isDataFlavorSupported(flavor);
				}

				@Override
				public Object getTransferData(DataFlavor flavor) {
					// The flavor is not checked, because the file list is the only flavor offered.
					return files;
				}
			};
		}
	}

	@Test
	void filesOpenThroughTheDialogTheRecentListTheClipboardAndADrop(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final Path lines = resource("lines.dxf");
		final MainWindow w = Gui.start();

		// a folder argument opens the file dialog there (CaffViewer.main)
		MainWindow.loadDir.setFile(lines.getParent().toFile());
		// invokeLater lets the test go on while the dialog is open, and Gui.window then finds the
		// dialog by its title.
		SwingUtilities.invokeLater(w::openFileDialog);
		Window dialog = Gui.window(I18n.getString("diaOpenFile"));
		final JFileChooser chooser = Gui.find(dialog, JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			assertEquals(lines.getParent().toFile(), chooser.getCurrentDirectory());
			assertTrue(chooser.getAccessory() instanceof FilePreview);
			chooser.setSelectedFiles(new File[] { lines.toFile() });
			return null;
		});
		final BufferedImage preview = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		// Painting is repeated until the preview accessory shows its black background, which marks
		// a finished preview.
		Gui.waitFor("the preview", () -> {
			chooser.getAccessory().paint(preview.getGraphics());
			return preview.getRGB(0, 0) == Color.BLACK.getRGB();
		});
		// all of the drawing, centred: the line starts in the lower left quarter
		int lit = 0;
		// The lower left quarter is x 0 to 59 and y 90 to 149 of the 150 by 150 image, and any
		// pixel there that is not black counts as part of the line.
		for (int x = 0; x < 60; x++) {
			for (int y = 90; y < 150; y++) {
				lit += preview.getRGB(x, y) != Color.BLACK.getRGB() ? 1 : 0;
			}
		}
		assertTrue(lit > 0);
		// Approving the selection opens the chosen file in the first tab.
		SwingUtilities.invokeAndWait(chooser::approveSelection);
		Gui.waitFor("first tab", () -> w.viewPanel.getTabCount() == 1);

		// The recent list now holds the file, so clicking its entry opens a second tab of the same
		// file.
		SwingUtilities.invokeAndWait(menuItem(w, "mbFile", lines.toString())::doClick);
		Gui.waitFor("tab from the recent list", () -> w.viewPanel.getTabCount() == 2);

		// The clipboard gets a file path as text, and the Paste item is waited for until it
		// becomes enabled.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(lines.toString()), null);
		final JMenuItem paste = menuItem(w, "mbEdit", text("miPaste"));
		Gui.waitFor("paste enabled", paste::isEnabled);
		SwingUtilities.invokeAndWait(paste::doClick);
		Gui.waitFor("tab from the clipboard", () -> w.viewPanel.getTabCount() == 3);

		final Path copy = Files.copy(lines, dir.resolve("dropped.dxf"));
		// The drop target is taken from the view panel's parent component on the event thread.
		final DropTarget target = Gui.onEdt(() -> ((Component) w.viewPanel.getParent()).getDropTarget());
		SwingUtilities.invokeAndWait(() -> target.drop(new FileDrop(target, Collections.singletonList(copy.toFile()))));
		Gui.waitFor("tab from the drop", () -> w.viewPanel.getTabCount() == 4);
		// The new tab is titled with the file name alone, not the full path.
		assertEquals("dropped.dxf", Gui.onEdt(() -> w.viewPanel.getTitleAt(3)));
	}

	@Test
	void anInfiniteLineIsPreviewedWhereItRuns(@TempDir Path dir) throws Exception {
		// a diagonal from (0,0) to (1000,1000) and a horizontal XLINE through (500,250)
		final Path file = dir.resolve("xline.dxf");
		Files.writeString(file, String.join("\n", "0", "SECTION", "2", "ENTITIES",
				"0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "1000.0", "21", "1000.0", "31", "0.0",
				"0", "XLINE", "8", "0", "10", "500.0", "20", "250.0", "30", "0.0", "11", "1.0", "21", "0.0", "31", "0.0",
				"0", "ENDSEC", "0", "EOF"));
		// Built without a window, so this test also runs where there is no display.
		final PreviewManager previews = new PreviewManager(DefaultOptions.defaultOptions, DefaultLoader.loader,
				new Dimension(150, 150), 2, PreviewManager.DEFAULT_POLICY, Long.MAX_VALUE);
		final CompletableFuture<Image> ready = new CompletableFuture<>();
		final AtomicInteger calls = new AtomicInteger();
		// the first call hands the waiting picture, the second the preview
		previews.requestPreview(file.toString(), (path, image, text) -> {
			if (calls.incrementAndGet() == 2) ready.complete(image);
		});
		// Waits at most 60 seconds, so a second callback that never arrives fails the test with a
		// timeout.
		final BufferedImage preview = (BufferedImage) ready.get(60, TimeUnit.SECONDS);
		// the XLINE crosses the preview at y = 250, a quarter below the middle (row 110); the
		// diagonal passes that row at x = 38
		int lit = 0;
		// The window x 0 to 19, y 100 to 119 lies around the row where the XLINE crosses and to
		// the left of the diagonal's crossing at x = 38.
		for (int x = 0; x < 20; x++) {
			for (int y = 100; y < 120; y++) {
				// Masking off the alpha makes any color that is not black count.
				lit += (preview.getRGB(x, y) & 0xffffff) != 0 ? 1 : 0;
			}
		}
		assertTrue(lit > 0);
	}

	@Test
	void addOpensTheChosenFilesAndTheCloseActionsCloseTabs(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final Path lines = resource("lines.dxf");
		// The copy has a different name, so the added tab can be told apart by its title.
		final Path other = Files.copy(lines, dir.resolve("other.dxf"));
		final MainWindow w = Gui.start();
		w.loadFile(lines.toString(), false);
		Gui.waitForDrawing(w);

		// File > Add... opens the chosen files, each in a tab of its own, as Open does
		SwingUtilities.invokeLater(menuItem(w, "mbFile", text("miAdd"))::doClick);
		final Window dialog = Gui.window(I18n.getString("diaAddFile"));
		final JFileChooser chooser = Gui.find(dialog, JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setSelectedFiles(new File[] { other.toFile() });
			chooser.approveSelection();
			return null;
		});
		// The tab of the added file must also be the selected one.
		Gui.waitFor("the added drawing", () -> w.viewPanel.getTabCount() == 2 && w.viewPanel.getSelectedTitle().endsWith("other.dxf"));

		w.loadFile(lines.toString(), false);
		Gui.waitFor("three tabs", () -> w.viewPanel.getTabCount() == 3);
		// Selecting the middle tab of three first, and closing all the others, must leave exactly
		// one tab.
		SwingUtilities.invokeAndWait(() -> w.viewPanel.setSelectedIndex(1));
		SwingUtilities.invokeAndWait(() -> w.closeAllButActiveAction.actionPerformed(null));
		assertEquals(1, (int) Gui.onEdt(w.viewPanel::getTabCount));
		w.loadFile(lines.toString(), false);
		// Waits for the close all action to become enabled as well, not only for the tab count.
		Gui.waitFor("two tabs", () -> w.viewPanel.getTabCount() == 2 && w.closeAllAction.isEnabled());
		SwingUtilities.invokeAndWait(() -> w.closeAllAction.actionPerformed(null));
		assertEquals(0, (int) Gui.onEdt(w.viewPanel::getTabCount));
		// With no tabs left, the close action and the print action are both disabled.
		assertFalse(Gui.onEdt(() -> w.closeAction.isEnabled() || w.printAction.isEnabled()));
	}

	@Test
	@SuppressWarnings("removal")
	void exitSavesThePreferences() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = Gui.start();
		final String path = resource("lines.dxf").toString();
		w.loadFile(path, false);
		Gui.waitForDrawing(w);
		// The replacement security manager allows every permission but turns System.exit into a
		// SecurityException, so the exit action can run without ending the test JVM.
		final SecurityManager before = System.getSecurityManager();
		try {
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
		} catch (UnsupportedOperationException e) {
			org.junit.jupiter.api.Assumptions.abort("this Java has no security manager to stop the exit");
		}
		String exit = null;
		try {
			// The exit action is called directly on this thread and must end in an exit with
			// status 0, which shows up as the caught message.
			menuItem(w, "mbFile", text("miExit")).getAction().actionPerformed(null);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// The previous security manager is put back in all cases, so later tests are not
			// blocked from exiting.
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exit);
		// The loaded file must be saved as the first recent file, under RECENT_FILES0.
		assertEquals(path, w.getPreferences().get("RECENT_FILES0", null));
		assertEquals(1000, w.getPreferences().getInt("MAIN_FRAME_BOUNDS-WIDTH", 0));
	}
}
