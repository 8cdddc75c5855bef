package sun.awt;

/**
 * Font metrics read from a font's auxiliary data record.
 */
public class FontMetricsInfo {
}
