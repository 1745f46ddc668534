package com.evtazo;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int opaque_red=0x7f050000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int adView=0x7f070000;
        public static final int button1=0x7f070003;
        public static final int button2=0x7f070004;
        public static final int nextalarm=0x7f070002;
        public static final int rowone=0x7f070001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
