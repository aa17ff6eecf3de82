/*
 * Menu actions that save the current image in one raster format each through ExportContext.
 * createActions builds one action per listed format for which ImageIO has a writer. Each action
 * lets the user pick a file in a chooser filtered to its extension and passes the chosen path and
 * format name to ExportContext.saveFile. Name, tooltip, accelerator, mnemonic and icon are
 * reloaded from I18n whenever the locale changes.
 */
package de.torrino.app.swing;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import de.torrino.gimmicks.swing.SingleExtensionFileFilter;
import de.torrino.gimmicks.swing.PersistentFileChooser;
import de.torrino.i18n.I18n;
import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import unnamed.FilePreference;
import unnamed.FontSizer;

public class SaveImageAction
	extends AbstractAction
	implements Localizable
{
	/**
	 * Parallel to FILE_EXTENSIONS: the same index pairs an ImageIO format name with its file
	 * extension, for example JPEG with JPG.
	 */
	private static final String[] FORMAT_NAMES = { "BMP", "GIF", "JPEG", "PNG", "TIFF" };
	private static final String[] FILE_EXTENSIONS = { "BMP", "GIF", "JPG", "PNG", "TIF" };
	
	private final String formatName;
	private final String extension;
	private final ExportContext context;
	private Locale locale;
	
	public SaveImageAction(ExportContext context, final String formatName, final String extension, final Locale locale)
	{
		this.formatName = formatName;
		this.extension = extension;
		this.context = context;
		setLocale(locale);
		// Registers with I18n so that locale changes reach setLocale.
		I18n.addListener(new LocalizableListener(this));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLocale(final Locale loc)
	{
		this.locale = loc;
		try
		{
			// Each property is loaded in its own try, so a missing key leaves only that property
			// at its previous value, or unset on the first call; the upper-cased format name fills
			// the message pattern.
			putValue(NAME, I18n.format("actionSaveImage-NAME[ACTION]", formatName.toUpperCase(locale), locale));
		}
		catch(final MissingResourceException mrE)
		{
		}
		try
		{
			putValue(SHORT_DESCRIPTION, I18n.format("actionSaveImage-TTT[ACTION]", formatName.toUpperCase(locale), locale));
		}
		catch(final MissingResourceException mrE)
		{
		}
		try
		{
			putValue(LONG_DESCRIPTION, I18n.format("actionSaveImage-DESCR[ACTION]", formatName.toUpperCase(locale), locale));
		}
		catch(final MissingResourceException mrE)
		{
		}
		try
		{
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(I18n.format("actionSaveImage-ACCEL[ACTION]", formatName.toUpperCase(locale), locale)));
		}
		catch(final MissingResourceException mrE)
		{
		}
		try
		{
			// The mnemonic is the first character of the localized text, upper-cased and boxed as
			// its key code.
			putValue(MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(I18n.format("actionSaveImage-MNEMO[ACTION]", formatName.toUpperCase(locale), locale).charAt(0))));
		}
		catch(final MissingResourceException mrE)
		{
		}
		try
		{
			putValue(SMALL_ICON, FontSizer.loadIcon(I18n.getLocalizedString("actionSaveImage-ICON[ACTION]", locale)));
		}
		catch(final MissingResourceException mrE)
		{
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Locale getLocale()
	{
		return locale;
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		Frame frame = context.getFrame();
		try
		{
			if (frame != null)
				frame.setCursor(Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR));
			FilePreference last = context.getLastDirectory();
			// The chooser opens in the last used directory when one is stored, else in the start
			// directory.
			PersistentFileChooser pfc = last != null ? new PersistentFileChooser(
					last)
					: new PersistentFileChooser(context.getStartDirectory());

			// Filefilter
			SingleExtensionFileFilter eff = new SingleExtensionFileFilter(
					extension);
			pfc.addChoosableFileFilter(eff);
			pfc.setFileFilter(eff);

			File file = null;
			// Saves only when the user approved, a current directory exists and a file was
			// selected; the path then goes through the filter's getPathWithExtension.
			if (pfc.showSaveDialog(frame) == PersistentFileChooser.APPROVE_OPTION
					&& pfc.getCurrentDirectory() != null
					&& (file = pfc.getSelectedFile()) != null)
				// => Vernünftige Datei
				context.saveFile(eff.getPathWithExtension(file), formatName);
		}
		catch (Exception e)
		{
			// Any failure, including one from saveFile, is shown with its message; the finally
			// block resets the cursor on every path.
			JOptionPane.showMessageDialog(frame, e.getMessage(),
					I18n.getLocalizedString("diaError", (Locale) null),
					JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			if (frame != null)
				frame.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize()
	{
		I18n.removeListener(this);
	}

	public static SaveImageAction[] createActions (ExportContext context, Locale locale)
	{
		Collection<SaveImageAction> coll = new ArrayList<SaveImageAction>(FORMAT_NAMES.length);
		for(int i = 0; i < FORMAT_NAMES.length; ++i)
		{
			// Formats without an ImageIO writer get no action, so the result may hold fewer than
			// five entries, or none.
			if(ImageIO.getImageWritersByFormatName(FORMAT_NAMES[i]).hasNext())
			{
				// The extension gets a leading dot, for example ".PNG".
				coll.add(new SaveImageAction(context, FORMAT_NAMES[i], '.' + FILE_EXTENSIONS[i], locale));
			}
		}
		return coll.toArray(new SaveImageAction[coll.size()]);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
