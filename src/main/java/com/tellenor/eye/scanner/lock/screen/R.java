package com.tellenor.eye.scanner.lock.screen;

public final class R {
    public static final class anim {
        public static final int rotate_animation=0x7f040000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int bottomBarHeight=0x7f070003;
        public static final int infotext=0x7f070000;
        public static final int oculuspadding=0x7f070002;
        public static final int oculustopmargin=0x7f070001;
        public static final int settingsmarginright=0x7f070004;
    }
    public static final class drawable {
        public static final int bkgd=0x7f020000;
        public static final int crosshair=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int instructions=0x7f020003;
        public static final int lcd_init=0x7f020004;
        public static final int lcd_locked=0x7f020005;
        public static final int lcd_scanning=0x7f020006;
        public static final int lcd_unlocked=0x7f020007;
        public static final int settings=0x7f020008;
        public static final int switch_off=0x7f020009;
        public static final int switch_on=0x7f02000a;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f0b0016;
        public static final int adsBanners=0x7f0b0001;
        public static final int bottomLayout=0x7f0b0005;
        public static final int buttonOK=0x7f0b000b;
        public static final int button_dialog_left=0x7f0b0012;
        public static final int button_dialog_right=0x7f0b0013;
        public static final int camera_preview=0x7f0b0000;
        public static final int checkBox1=0x7f0b000d;
        public static final int checkBoxDoNotShow=0x7f0b000a;
        public static final int dialogTitle=0x7f0b0015;
        public static final int dialog_text=0x7f0b0010;
        public static final int imageButtonSwitch=0x7f0b0007;
        public static final int imageView1=0x7f0b0009;
        public static final int imageViewLCD=0x7f0b0006;
        public static final int item_free_apps=0x7f0b0019;
        public static final int item_instructions=0x7f0b001b;
        public static final int item_rate=0x7f0b001a;
        public static final int item_settings=0x7f0b0018;
        public static final int oculusLayout=0x7f0b0003;
        public static final int radDialogBanner=0x7f0b0011;
        public static final int radDialogIcon=0x7f0b000e;
        public static final int radDialogTitle=0x7f0b000f;
        public static final int rateDialogIcon=0x7f0b0014;
        public static final int rotate_circle=0x7f0b0004;
        public static final int startAppBanner=0x7f0b0002;
        public static final int textView1=0x7f0b000c;
        public static final int textViewHWBuild=0x7f0b0008;
        public static final int widget_button=0x7f0b0017;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int layout_instructions=0x7f030001;
        public static final int lock_check=0x7f030002;
        public static final int rad_dialog=0x7f030003;
        public static final int rate_dialog=0x7f030004;
        public static final int state_check=0x7f030005;
        public static final int widget_button_layout=0x7f030006;
    }
    public static final class menu {
        public static final int options_menu=0x7f0a0000;
    }
    public static final class raw {
        public static final int denied=0x7f060000;
        public static final int dot=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int content_description=0x7f080001;
        public static final int http_market_link=0x7f080003;
        public static final int market_link=0x7f080002;
        public static final int prefs_name=0x7f080004;
        public static final int prefs_use_back_camera=0x7f080005;
        public static final int settings_menu=0x7f080006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class xml {
        public static final int app_live_wallpaper=0x7f050000;
        public static final int app_widget_provider_info=0x7f050001;
        public static final int preferences=0x7f050002;
    }
}
