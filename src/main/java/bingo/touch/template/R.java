package bingo.touch.template;

public final class R {
    public static final class anim {
        public static final int push_down_in = 0x7f010000;
        public static final int push_down_out = 0x7f010001;
        public static final int push_left_in = 0x7f010002;
        public static final int push_left_out = 0x7f010003;
        public static final int push_right_in = 0x7f010004;
        public static final int push_right_out = 0x7f010005;
        public static final int push_up_in = 0x7f010006;
        public static final int push_up_out = 0x7f010007;
        public static final int splash_out = 0x7f010008;
    }
    public static final class color {
        public static final int actionbar_background_end = 0x7f020000;
        public static final int actionbar_background_start = 0x7f020001;
        public static final int possible_result_points = 0x7f020002;
        public static final int result_view = 0x7f020003;
        public static final int viewfinder_frame = 0x7f020004;
        public static final int viewfinder_mask = 0x7f020005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f030000;
        public static final int activity_vertical_margin = 0x7f030001;
    }
    public static final class drawable {
        public static final int actionbar_background = 0x7f040000;
        public static final int flashlight = 0x7f040001;
        public static final int ic_launcher = 0x7f040002;
        public static final int icon = 0x7f040003;
        public static final int logo = 0x7f040004;
        public static final int qr_code_content = 0x7f040005;
        public static final int show_left = 0x7f040006;
        public static final int splash = 0x7f040007;
        public static final int wheel_bg = 0x7f040008;
        public static final int wheel_val = 0x7f040009;
    }
    public static final class id {
        public static final int action_settings = 0x7f050000;
        public static final int auto_focus = 0x7f050001;
        public static final int btn_flashlight = 0x7f050002;
        public static final int btn_left = 0x7f050003;
        public static final int decode = 0x7f050004;
        public static final int decode_failed = 0x7f050005;
        public static final int decode_succeeded = 0x7f050006;
        public static final int encode_failed = 0x7f050007;
        public static final int encode_succeeded = 0x7f050008;
        public static final int innerImg = 0x7f050009;
        public static final int launch_product_query = 0x7f05000a;
        public static final int logo = 0x7f05000b;
        public static final int oneWheelText = 0x7f05000c;
        public static final int preview_view = 0x7f05000d;
        public static final int qrcode_img = 0x7f05000e;
        public static final int quit = 0x7f05000f;
        public static final int restart_preview = 0x7f050010;
        public static final int return_scan_result = 0x7f050011;
        public static final int scan_text = 0x7f050012;
        public static final int search_book_contents_failed = 0x7f050013;
        public static final int search_book_contents_succeeded = 0x7f050014;
        public static final int selected_view = 0x7f050015;
        public static final int viewfinder_view = 0x7f050016;
    }
    public static final class layout {
        public static final int activity_main = 0x7f060000;
        public static final int onewheel = 0x7f060001;
        public static final int pay_result = 0x7f060002;
        public static final int picturedialog = 0x7f060003;
        public static final int qr_code_scan = 0x7f060004;
    }
    public static final class menu {
        public static final int main = 0x7f070000;
    }
    public static final class raw {
        public static final int beep = 0x7f080000;
    }
    public static final class string {
        public static final int action_settings = 0x7f090000;
        public static final int app_name = 0x7f090001;
        public static final int hello_world = 0x7f090002;
        public static final int number_translate_duration = 0x7f090003;
        public static final int qr_code_tip = 0x7f090004;
        public static final int title_activity_c = 0x7f090005;
        public static final int title_activity_template = 0x7f090006;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a0001;
        public static final int splashDialogAnim = 0x7f0a0002;
    }
    public static final class xml {
        public static final int config = 0x7f0b0000;
    }
}
