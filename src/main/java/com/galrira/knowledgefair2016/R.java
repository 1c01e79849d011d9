package com.galrira.knowledgefair2016;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f040000;
        public static final int red=0x7f040001;
        public static final int yellow=0x7f040002;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int certify_button=0x7f020001;
        public static final int certify_samsunglogo=0x7f020002;
        public static final int certify_text_input=0x7f020003;
        public static final int certify_title=0x7f020004;
        public static final int event1_button1=0x7f020005;
        public static final int event1_button2=0x7f020006;
        public static final int event1_title=0x7f020007;
        public static final int event1_title2=0x7f020008;
        public static final int event2_button=0x7f020009;
        public static final int event2_text_input=0x7f02000a;
        public static final int event2_title=0x7f02000b;
        public static final int event2_title2=0x7f02000c;
        public static final int event3_even_bg=0x7f02000d;
        public static final int event3_even_button=0x7f02000e;
        public static final int event3_even_title=0x7f02000f;
        public static final int event4_1_bg=0x7f020010;
        public static final int event4_2_bg=0x7f020011;
        public static final int event4_3_bg=0x7f020012;
        public static final int event4_4_bg=0x7f020013;
        public static final int event4_event2_bg=0x7f020014;
        public static final int event4_event2_button=0x7f020015;
        public static final int event_logo2=0x7f020016;
        public static final int ic_launcher=0x7f020017;
        public static final int index_bg=0x7f020018;
        public static final int intro_1=0x7f020019;
        public static final int intro_2=0x7f02001a;
        public static final int login_id_title=0x7f02001b;
        public static final int login_login=0x7f02001c;
        public static final int login_m=0x7f02001d;
        public static final int login_pw_title=0x7f02001e;
        public static final int logo=0x7f02001f;
        public static final int logo2=0x7f020020;
        public static final int main_button1=0x7f020021;
        public static final int main_button2=0x7f020022;
        public static final int main_button3=0x7f020023;
        public static final int main_button4=0x7f020024;
        public static final int membership_belong_title=0x7f020025;
        public static final int membership_name_title=0x7f020026;
        public static final int membership_register_button=0x7f020027;
        public static final int name_1=0x7f020028;
        public static final int name_2=0x7f020029;
        public static final int name_3=0x7f02002a;
        public static final int name_4=0x7f02002b;
        public static final int name_5=0x7f02002c;
        public static final int simsa1_button_bg1=0x7f02002d;
        public static final int simsa1_title=0x7f02002e;
        public static final int simsa2_button_bg1=0x7f02002f;
        public static final int simsa2_button_bg1_off=0x7f020030;
        public static final int simsa2_button_bg2=0x7f020031;
        public static final int simsa2_button_bg2_off=0x7f020032;
        public static final int simsa2_title=0x7f020033;
        public static final int simsa2_title2=0x7f020034;
    }
    public static final class id {
        public static final int bp1_bg=0x7f07000e;
        public static final int bp1_img=0x7f07000f;
        public static final int bp1_score=0x7f070016;
        public static final int bp2_bg=0x7f070010;
        public static final int bp2_img=0x7f070011;
        public static final int bp2_score=0x7f070017;
        public static final int bp3_bg=0x7f070012;
        public static final int bp3_img=0x7f070013;
        public static final int bp3_score=0x7f070018;
        public static final int bp4_bg=0x7f070014;
        public static final int bp4_img=0x7f070015;
        public static final int bp4_score=0x7f070019;
        public static final int cameraIcon=0x7f070001;
        public static final int certyNum=0x7f070000;
        public static final int couponNumberTV=0x7f070009;
        public static final int ex1Btn=0x7f070005;
        public static final int ex1TV=0x7f070006;
        public static final int ex2Btn=0x7f070007;
        public static final int ex2TV=0x7f070008;
        public static final int loginId=0x7f07000b;
        public static final int loginPwd=0x7f07000c;
        public static final int msg=0x7f070003;
        public static final int name=0x7f07000d;
        public static final int questionTV=0x7f070004;
        public static final int text1=0x7f07001a;
        public static final int uploadBtn=0x7f070002;
        public static final int useBtn=0x7f07000a;
    }
    public static final class layout {
        public static final int activity_certy=0x7f030000;
        public static final int activity_event1=0x7f030001;
        public static final int activity_event2=0x7f030002;
        public static final int activity_event3=0x7f030003;
        public static final int activity_event4=0x7f030004;
        public static final int activity_intro=0x7f030005;
        public static final int activity_join=0x7f030006;
        public static final int activity_login=0x7f030007;
        public static final int activity_main=0x7f030008;
        public static final int activity_panel=0x7f030009;
        public static final int activity_special_panel=0x7f03000a;
        public static final int score_list_row=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
