package com.example.chaguaner2023;

/**
 * Generated resource ids.
 */
public final class R {
    private R() {}
    public static final class drawable {
        public static int launch_background = 0x7f07005f;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        private mipmap() {}
    }
    public static final class raw {
        public static int flutter_local_notifications_example_android_app_src_main_res_raw_slow_spring_board = 0x7f0e0000;
        public static int keep = 0x7f0e0001;
        private raw() {}
    }
    public static final class style {
        public static int LaunchTheme = 0x7f1000a3;
        public static int NormalTheme = 0x7f1000a4;
        private style() {}
    }
    public static final class xml {
        public static int file_paths        = 0x7f120000;
        public static int network_config    = 0x7f120002;
        private xml() {}
    }
}
