package com.baoyz.swipemenulistview;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020165;
        public static final int xlistview_arrow=0x7f0202e4;
    }
    public static final class id {
        public static final int list_item_textview=0x7f0602c5;
        public static final int xlistview_footer_content=0x7f060358;
        public static final int xlistview_footer_hint_textview=0x7f06035a;
        public static final int xlistview_footer_progressbar=0x7f060359;
        public static final int xlistview_header_arrow=0x7f06035f;
        public static final int xlistview_header_content=0x7f06035b;
        public static final int xlistview_header_hint_textview=0x7f06035d;
        public static final int xlistview_header_progressbar=0x7f060360;
        public static final int xlistview_header_text=0x7f06035c;
        public static final int xlistview_header_time=0x7f06035e;
    }
    public static final class layout {
        public static final int list_item=0x7f0300e3;
        public static final int main=0x7f0300ef;
        public static final int xlistview_footer=0x7f030136;
        public static final int xlistview_header=0x7f030137;
    }
    public static final class string {
        public static final int app_name=0x7f0b0016;
        public static final int hello=0x7f0b0015;
        public static final int xlistview_footer_hint_normal=0x7f0b001b;
        public static final int xlistview_footer_hint_ready=0x7f0b001c;
        public static final int xlistview_header_hint_loading=0x7f0b0019;
        public static final int xlistview_header_hint_normal=0x7f0b0017;
        public static final int xlistview_header_hint_ready=0x7f0b0018;
        public static final int xlistview_header_last_time=0x7f0b001a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0091;
        public static final int AppTheme=0x7f0c0096;
    }
}
