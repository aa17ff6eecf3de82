/*
 * What DwgReader logs after reading, chosen by the dsread.dump setting.
 */
package unnamed;

enum SegmentMode {
  None,
  RawSegments,
  ReadSegments,
}
