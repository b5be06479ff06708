package com.example.longze;

/**
 * 職責是描述任何java檔中使用的所有資源（兩者main/java和main/res）。
 * 做法是解析res目錄結構中各資料夾中的所有類型，
 * 資料夾中的所有內容，
 * 然後生成一個常數int類型。
 */

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int white = 0x7f050306;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f070091;
        public static int ic_launcher_foreground = 0x7f070092;

        private drawable() {
        }
    }

    public static final class id {
        public static int resultTextView = 0x7f08016c;
        public static int startCheckButton = 0x7f0801a7;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Longze = 0x7f100059;
        public static int Theme_Longze = 0x7f100228;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }

}
