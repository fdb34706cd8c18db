package id.co.obnono.image_compression_flutter;

/**
 * Generated resource ids.
 */
public final class R {
    private R() {}
}
