package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;

import java.util.List;

import javax.swing.JComponent;

/**
 * A {@code ReadErrorHandler} is called when a read error occurs.
 */
public interface ReadErrorHandler
{
  /**
   * Receives details on one read failure; the returned flag reports the handler's decision, and
   * its effect is up to the caller.
   */
  boolean handleReadError(@NotNull ErrorInfo errorInfo);

  /**
   * This class contains information about an error that occurred during the read process.
   */
  class ErrorInfo
  {
    private final @NotNull Throwable error;
    private final @NotNull FileFormat fileFormat;
    private final @NotNull String fileVersion;
    private final @NotNull MissingSeverity privacyLeakSeverity;
    private final @NotNull EnumBitMask<PrivacyLeakFlags> privacyLeakFlags;
    private final @Nullable AcFileObject object;
    private final @NotNull byte[] data;
    private final @NotNull List<ExtraInfo> extraInfo;

    /**
     * Varargs convenience form; the extras are turned into a list and passed to the list
     * constructor.
     */
    public ErrorInfo(@NotNull Throwable error, @NotNull FileFormat fileFormat, @NotNull String fileVersion,
                     @NotNull MissingSeverity privacyLeakSeverity, @NotNull EnumBitMask<PrivacyLeakFlags> privacyLeakFlags,
                     @Nullable AcFileObject object, @NotNull byte[] data, @NotNull ExtraInfo... extraInfo)
    {
      this(error, fileFormat, fileVersion, privacyLeakSeverity, privacyLeakFlags, object, data, Types.asList(extraInfo));
    }

    public ErrorInfo(@NotNull Throwable error, @NotNull FileFormat fileFormat, @NotNull String fileVersion,
                     @NotNull MissingSeverity privacyLeakSeverity, @NotNull EnumBitMask<PrivacyLeakFlags> privacyLeakFlags,
                     @Nullable AcFileObject object, @NotNull byte[] data, @NotNull List<ExtraInfo> extraInfo)
    {
      // References are stored as given, without copying, so the data array and extras list stay
      // shared with the caller.
      this.error = error;
      this.fileFormat = fileFormat;
      this.fileVersion = fileVersion;
      this.privacyLeakSeverity = privacyLeakSeverity;
      this.privacyLeakFlags = privacyLeakFlags;
      this.object = object;
      this.data = data;
      this.extraInfo = extraInfo;
    }

    @NotNull
    public Throwable getError()
    {
      return error;
    }

    @NotNull
    public FileFormat getFileFormat()
    {
      return fileFormat;
    }

    @NotNull
    public String getFileVersion()
    {
      return fileVersion;
    }

    /**
     * Returns the privacy leak severity passed in at construction.
     */
    @NotNull
    public MissingSeverity getSeverity()
    {
      return privacyLeakSeverity;
    }

    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlags()
    {
      return privacyLeakFlags;
    }

    @Nullable
    public AcFileObject getObject()
    {
      return object;
    }

    @NotNull
    public byte[] getData()
    {
      return data;
    }

    @NotNull
    public List<ExtraInfo> getExtraInfo()
    {
      return extraInfo;
    }
  }

  /**
   * Some extra info about an error.
   */
  interface ExtraInfo
  {
    /**
     * Returns a tag for the information.
     *
     * @return the tag
     */
    @NotNull
    String getTag();

    /**
     * Returns a localized description for the information.
     *
     * @return the description
     */
    @NotNull
    String getLocalizedDescription();

    /**
     * Returns the data.
     *
     * @return the data
     * @see #getDataAsString()
     * @see #createDataDisplay()
     */
    @NotNull
    Object getData();

    /**
     * Returns data in a string form.
     *
     * @return the data representation
     * @see #getData()
     * @see #createDataDisplay()
     */
    @NotNull
    String getDataAsString();

    /**
     * Creates an userinterface component that displays the data.
     *
     * @return the display
     * @see #getData()
     * @see #getDataAsString()
     */
    @NotNull
    JComponent createDataDisplay();
  }
}
