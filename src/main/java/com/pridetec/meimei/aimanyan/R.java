package com.pridetec.meimei.aimanyan;

public final class R {
    public static final class array {
        public static final int livewallpaper_testpattern_names=0x7f060000;
        public static final int livewallpaper_testpattern_names1=0x7f060004;
        public static final int livewallpaper_testpattern_names2=0x7f060002;
        public static final int livewallpaper_testpattern_prefix=0x7f060001;
        public static final int livewallpaper_testpattern_prefix1=0x7f060005;
        public static final int livewallpaper_testpattern_prefix2=0x7f060003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bg1=0x7f020001;
        public static final int firefly_large=0x7f020002;
        public static final int firefly_small=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int logo=0x7f020005;
        public static final int pugongying=0x7f020006;
        public static final int pugongying1=0x7f020007;
        public static final int pugongying2=0x7f020008;
        public static final int pugongying3=0x7f020009;
        public static final int pugongying4=0x7f02000a;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int description=0x7f050002;
        public static final int hello=0x7f050000;
        public static final int livewallpaper_settings=0x7f050003;
        public static final int livewallpaper_settings_summary=0x7f050005;
        public static final int livewallpaper_settings_summary1=0x7f050009;
        public static final int livewallpaper_settings_summary2=0x7f050007;
        public static final int livewallpaper_settings_title=0x7f050004;
        public static final int livewallpaper_settings_title1=0x7f050008;
        public static final int livewallpaper_settings_title2=0x7f050006;
    }
    public static final class xml {
        public static final int livewallpaper=0x7f040000;
        public static final int livewallpaper_settings=0x7f040001;
    }
}
