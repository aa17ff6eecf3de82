package de.torrino.app.swing;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Does the browser's part for the viewer applet: an {@link AppletStub} hands the applet its
 * parameters, then {@code init()} and {@code start()} run with the applet in a frame. The
 * document base is the current folder, so a relative {@code file} is read from there.
 * <p>
 * Arguments: the applet parameters as {@code name=value}, e.g.
 * {@code file=drawing.dxf framed=true frameWidth=800 frameHeight=600 swapBW=true}; {@code main}
 * returns when the frame is closed.
 */
public class AppletExample implements AppletStub {
	/**
	 * An absent name gives null from getParameter, as on a page without that parameter.
	 */
	private final Map<String, String> parameters;
	private final URL documentBase;

	AppletExample(Map<String, String> parameters, URL documentBase) {
		this.parameters = parameters;
		this.documentBase = documentBase;
	}

	/**
	 * Starts the applet in a frame of 800 x 600 pixels, as a page would embed it.
	 *
	 * @return the frame holding the applet
	 */
	static JFrame start(Map<String, String> parameters, URL documentBase) {
		final CaffViewer applet = new CaffViewer();
		// The stub is set before init, so the applet can read its parameters and document base
		// there.
		applet.setStub(new AppletExample(parameters, documentBase));
		final JFrame frame = new JFrame("Applet");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.setSize(800, 600);
		// init and start run on the caller's thread before the frame is shown, as a browser calls
		// them.
		applet.init();
		applet.start();
		frame.setVisible(true);
		return frame;
	}

	public static void main(String[] args) throws MalformedURLException, InterruptedException {
		final Map<String, String> parameters = new HashMap<>();
		for (String arg : args) {
			final int eq = arg.indexOf('=');
			// eq > 0 skips arguments without '=' and those with an empty name; a repeated name
			// keeps its last value.
			if (eq > 0) {
				parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
			}
		}
		// The current folder exists as a folder, so its file URL ends in a slash and relative
		// names resolve inside it.
		final JFrame frame = start(parameters, new File(".").getAbsoluteFile().toURI().toURL());
		// as a page stays open: a launcher such as Maven's exec:java ends when main returns
		while (frame.isDisplayable()) {
			Thread.sleep(100);
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return documentBase;
	}

	@Override
	public URL getCodeBase() {
		// The code base is the document base as well.
		return documentBase;
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public AppletContext getAppletContext() {
		// no browser: the viewer shows a link's address in a message instead
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
	}
}
