package uk.co.cyvovel.anaisai;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int pharoah_obsidian = 2131034180;
        public static int pharoah_gold = 2131034179;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher = 2131165277;
        public static int ic_launcher_background = 2131165278;
        public static int ic_launcher_foreground = 2131165279;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131558428;
        public static int api_base_url = 2131558429;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 2131755008;
    }
}
