package com.ym.ultraviewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int upv_automeasure = 2130969469;
        public static final int upv_autoscroll = 2130969470;
        public static final int upv_disablescroll = 2130969471;
        public static final int upv_infiniteloop = 2130969472;
        public static final int upv_itemratio = 2130969473;
        public static final int upv_multiscreen = 2130969474;
        public static final int upv_ratio = 2130969475;
        public static final int upv_scrollmode = 2130969476;

        private attr() {
        }
    }

    public static final class id {
        public static final int backward = 2131296350;
        public static final int forward = 2131296606;
        public static final int horizontal = 2131296661;
        public static final int none = 2131296776;
        public static final int ultraviewpager_page_container = 2131297099;
        public static final int vertical = 2131297121;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755045;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] UltraViewPager = {2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476};
        public static final int UltraViewPager_upv_automeasure = 0;
        public static final int UltraViewPager_upv_autoscroll = 1;
        public static final int UltraViewPager_upv_disablescroll = 2;
        public static final int UltraViewPager_upv_infiniteloop = 3;
        public static final int UltraViewPager_upv_itemratio = 4;
        public static final int UltraViewPager_upv_multiscreen = 5;
        public static final int UltraViewPager_upv_ratio = 6;
        public static final int UltraViewPager_upv_scrollmode = 7;

        private styleable() {
        }
    }
}
