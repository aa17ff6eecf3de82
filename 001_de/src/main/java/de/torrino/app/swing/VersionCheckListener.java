/*
 * UpdateHost callbacks that let the update mechanism talk to the user through Swing dialogs owned
 * by the main window. It reports a fixed current version, compares offered versions against it,
 * supplies the version-file and download URLs, and asks before downloading and before restarting.
 * When MainWindow.autoUpdate is true the questions are skipped: isUpdatable answers true,
 * confirmUpdate answers false and reportLaunchFailure shows nothing. getJvmArgs hands back the
 * owner's closeAndGetFiles result.
 */
package de.torrino.app.swing;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import de.torrino.i18n.I18n;
import unnamed.Settings;
import unnamed.UpdateHost;
import unnamed.Version;

/**
 * This class connects the version update mechanism with the Swing infrastructure.
 */
final class VersionCheckListener implements UpdateHost
{
	final MainWindow owner;
	
	VersionCheckListener(MainWindow owner)
	{
		this.owner = owner;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCurrentVersion()
	{
		return "3.09.08";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isUpdateApplicable(String newVersion)
	{
		// Only a positive compareVersion result counts as applicable; a result of zero or below
		// means no update.
		return new Version(newVersion).compareVersion(new Version(getCurrentVersion())) > 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVersionUrl()
	{
		// The system property viewer.update.versionUrl names another version file.
		return Settings.getStringProperty("viewer.update.versionUrl", "https://updates.example/viewer/version.txt");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPackageUrl(String newVerion, String currentVersion)
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getUpdateUrl(String newVerion, String currentVersion)
	{
		// The system property viewer.update.jarUrl names another download.
		return Settings.getStringProperty("viewer.update.jarUrl", "https://updates.example/viewer/viewer.jar");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getJarName()
	{
		return "caffviewer.jar";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isUpdatable(String newVersion, String currentVersion)
	{
		if(MainWindow.autoUpdate.getValue()==true)
		{
			return true;
		}
		// showOptionDialog returns the index of the chosen button; the yes answer is first, at
		// index 0, which equals YES_OPTION, while the no button (1) or closing the dialog (-1)
		// yields false.
		int ret = JOptionPane.showOptionDialog(owner,
				// Mitteilung
				new Object[] { I18n.format("versionDownloadInfo", currentVersion, newVersion),
						I18n.format("versionDownloadQuestion", currentVersion, newVersion) },
				// Title
				I18n.format("versionDownloadTitle", currentVersion, newVersion),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				new Object[] { I18n.format("versionDownloadAnswerYes", currentVersion, newVersion),
					I18n.format("versionDownloadAnswerNo", currentVersion, newVersion) },
				// Default
				I18n.format("versionDownloadAnswerYes", currentVersion, newVersion));
		return (ret == JOptionPane.YES_OPTION);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean confirmUpdate(String newVersion, String currentVersion)
	{
		if(MainWindow.autoUpdate.getValue()==true)
		{
			return false;
		}
		// Same mapping as in isUpdatable: only the first button, the localized yes answer,
		// confirms the restart.
		int ret = JOptionPane.showOptionDialog(owner,
				// Mitteilung
				new Object[] { I18n.format("versionRestartInfo", currentVersion, newVersion),
						I18n.format("versionRestartQuestion", currentVersion, newVersion) },
				// Title
				I18n.format("versionRestartTitle", currentVersion, newVersion),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				new Object[] { I18n.format("versionRestartAnswerYes", currentVersion, newVersion),
					I18n.format("versionRestartAnswerNo", currentVersion, newVersion) },
				// Default
				I18n.format("versionRestartAnswerYes", currentVersion, newVersion));
		return (ret == JOptionPane.YES_OPTION);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void redirectToUrl(URL url, String currentVersion, String updateVersion)
	{
		JTextPane tp = new JTextPane();
		JScrollPane js = new JScrollPane(tp);
		// Gives the loaded page a 640 by 480 pixel area inside the message dialog.
		js.setMinimumSize(new Dimension(640, 480));
		js.setPreferredSize(new Dimension(640, 480));
		try {
			tp.setPage(url);
		} catch (IOException e)	{
			// If the page cannot be loaded the pane shows the localized failure text with the URL
			// and exception instead, and the dialog still opens.
			tp.setText(I18n.format("versionInfoLoadFailure", url, e));
		}
		JOptionPane.showMessageDialog(owner,
				// Mitteilung
				new Object[] { I18n.format
						("versionUpdateNotPossibleInfo", currentVersion, updateVersion),
						// Hier wird die URL angezeigt!
						js });
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reportLaunchFailure(String newVersion, String currentVersion)
	{
		if(MainWindow.autoUpdate.getValue()==true)
		{
			return;
		}
		JOptionPane.showMessageDialog(owner,
				// Mitteilung
				new Object[] { I18n.format
						("versionNeedRestartBaseInfo", currentVersion, newVersion),
						I18n.format("versionNeedRestartExtInfo", currentVersion, newVersion), });
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reportError(String newVersion, String currentVersion, String url, Exception e)
	{
		// Java picks this overload whenever the exception's static type is not IOException;
		// IOException arguments go to the overload below with its own message key.
		owner.showMessage(I18n.format("versionErrorNotFound", currentVersion, newVersion, url,  e.getLocalizedMessage()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reportError(String newVersion, String currentVersion, String url, IOException e)
	{
		owner.showMessage(I18n.format("versionErrorNotIO", currentVersion, newVersion, url, e.getLocalizedMessage()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getJvmArgs()
	{
		return owner.closeAndGetFiles();
	}
}
