package com.example.pc_mouse;

/** Application-defined resource IDs. */
public final class R {
    private R() {}

    public static final class color {
        public static int accent = 0x7f050019;
        public static int primaryDark = 0x7f050051;
        public static int ic_launcher_background = 0x7f050041;
        public static int primary = 0x7f050050;

        private color() {}
    }

    public static final class drawable {
        public static int ic_refresh = 0x7f07007a;
        public static int ic_rate = 0x7f070079;
        public static int ic_advanced = 0x7f07006c;
        public static int ic_power = 0x7f070078;
        public static int ic_play = 0x7f070077;
        public static int ic_battery_charging = 0x7f07006e;
        public static int ic_home = 0x7f070076;
        public static int ic_debounce = 0x7f070075;
        public static int ic_battery = 0x7f07006d;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher_round = 0x7f0c0001;
        public static int ic_launcher = 0x7f0c0000;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d001c;

        private string() {}
    }

    public static final class style {
        public static int Theme_PCMouse = 0x7f0e010d;

        private style() {}
    }

    public static final class xml {
        public static int nfc_tech_filter = 0x7f100000;

        private xml() {}
    }
}
