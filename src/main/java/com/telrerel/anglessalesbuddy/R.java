package com.telrerel.anglessalesbuddy;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7F020002;
        public static int purple_200 = 0x7F020007;
        public static int purple_500 = 0x7F020008;
        public static int purple_700 = 0x7F020009;
        public static int teal_200 = 0x7F02000A;
        public static int teal_700 = 0x7F02000B;
        public static int white = 0x7F02000E;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7F040006;
        public static int ic_launcher_foreground = 0x7F040007;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7F080000;
        public static int ic_launcher_round = 0x7F080001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7F090003;
    }

    public static final class style {
        private style() {}

        public static int Theme_AnglesSalesBuddy = 0x7F0A0009;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7F0C0000;
        public static int data_extraction_rules = 0x7F0C0001;
    }
}
