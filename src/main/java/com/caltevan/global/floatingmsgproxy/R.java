package com.caltevan.global.floatingmsgproxy;

public final class R {
    public static final class array {
        public static final int merge_smiley_code_emoji=0x7f050000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int b_rich_noti_icon_wechat=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int wechat=0x7f020002;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f0a0000;
        public static final int accesstoken=0x7f0a0003;
        public static final int accesstokenpublic=0x7f0a0001;
        public static final int action_settings=0x7f0a0010;
        public static final int allowed_app_check=0x7f0a000d;
        public static final int allowed_app_icon=0x7f0a000c;
        public static final int allowed_app_info=0x7f0a000f;
        public static final int allowed_app_name=0x7f0a000e;
        public static final int getuserinfo=0x7f0a0008;
        public static final int jumptochatroom=0x7f0a0007;
        public static final int oauthtoken=0x7f0a0002;
        public static final int refresh_access_token=0x7f0a000b;
        public static final int send_voice_wechat=0x7f0a000a;
        public static final int sendtext=0x7f0a0005;
        public static final int sendvoice=0x7f0a0006;
        public static final int sendwcmsg=0x7f0a0004;
        public static final int uploadmedia=0x7f0a0009;
    }
    public static final class layout {
        public static final int activity_test_main=0x7f030000;
        public static final int preference=0x7f030001;
    }
    public static final class menu {
        public static final int test=0x7f090000;
    }
    public static final class string {
        public static final int action_settings=0x7f070014;
        public static final int alert_cancel=0x7f07000b;
        public static final int alert_ok=0x7f07000a;
        public static final int alert_title=0x7f070007;
        public static final int alert_uninstall=0x7f070009;
        public static final int alert_update=0x7f070008;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070015;
        public static final int limit_notification=0x7f070004;
        public static final int limit_notification_info=0x7f070005;
        public static final int notification=0x7f070003;
        public static final int select_all=0x7f070006;
        public static final int show_on_device=0x7f07000e;
        public static final int show_on_device_alert=0x7f07000f;
        public static final int text_reply=0x7f070010;
        public static final int voice=0x7f07000c;
        public static final int voice_info=0x7f07000d;
        public static final int voice_reply=0x7f070011;
        public static final int wechat=0x7f070001;
        public static final int wechat_info=0x7f070002;
        public static final int wechat_other_type=0x7f070013;
        public static final int wechat_other_type_info=0x7f070012;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static final int notification_settings=0x7f040000;
        public static final int saptctservice=0x7f040001;
    }
}
