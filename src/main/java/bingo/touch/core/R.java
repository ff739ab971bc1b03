package bingo.touch.core;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int push_down_in=0x7f010000;
        public static final int push_down_out=0x7f010001;
        public static final int push_left_in=0x7f010002;
        public static final int push_left_out=0x7f010003;
        public static final int push_right_in=0x7f010004;
        public static final int push_right_out=0x7f010005;
        public static final int push_up_in=0x7f010006;
        public static final int push_up_out=0x7f010007;
        public static final int splash_out=0x7f010008;
    }
    public static final class drawable {
        public static final int icon=0x7f040003;
        public static final int splash=0x7f040007;
        public static final int wheel_bg=0x7f040008;
        public static final int wheel_val=0x7f040009;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f030000;
        public static final int activity_vertical_margin=0x7f030001;
    }
    public static final class id {
        public static final int innerImg=0x7f050009;
        public static final int oneWheelText=0x7f05000c;
    }
    public static final class layout {
        public static final int onewheel=0x7f060001;
        public static final int picturedialog=0x7f060003;
    }
    public static final class string {
        public static final int action_settings=0x7f090000;
        public static final int app_name=0x7f090001;
        public static final int hello_world=0x7f090002;
        public static final int number_translate_duration=0x7f090003;
        public static final int title_activity_c=0x7f090005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int splashDialogAnim=0x7f0a0002;
    }
    public static final class xml {
        public static final int config=0x7f0b0000;
    }
}
