package de.torrino.ac.fonts;

/**
 * The name IDs of the TrueType naming table, in the order of their numbers.
 */
enum NameId {
  CopyrightNotice,
  FontFamily,
  FontSubfamily,
  FontIdentifier,
  FullFontName,
  VersionString,
  PostscriptFontName,
  Trademark,
  Manufacturer,
  Designer,
  Description,
  UrlVendor,
  UrlDesigner,
  LicenseDescription,
  UrlLicenseInfo,
  TypographicFamily,
  TypographicSubfamily,
  MacCompatibleFullFontName,
  SampleText,
  PostscriptCidFindfontName,
  WwsFamilyName,
  WwsSubfamilyName,
  LightBackgroundPalette,
  DarkBackgroundPalette
}
