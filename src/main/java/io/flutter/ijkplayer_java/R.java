package io.flutter.ijkplayer_java;

/**
 * Generated resource ids.
 */
public final class R {
    private R() {}

    public static final class string {
        public static int ijkplayer_dummy = 0x7f0f0035;
        private string() {}
    }
}
