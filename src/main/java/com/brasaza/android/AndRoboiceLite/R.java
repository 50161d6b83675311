package com.brasaza.android.AndRoboiceLite;

public final class R {
    public static final class anim {
        public static final int custom_dialog_enter=0x7f040000;
        public static final int custom_dialog_exit=0x7f040001;
        public static final int overshoot=0x7f040002;
        public static final int view_flipper_select_process_in_left=0x7f040003;
        public static final int view_flipper_select_process_in_right=0x7f040004;
        public static final int view_flipper_select_process_out_left=0x7f040005;
        public static final int view_flipper_select_process_out_right=0x7f040006;
    }
    public static final class array {
        public static final int pitch_quarity=0x7f060005;
        public static final int pitch_quarity_value=0x7f060006;
        public static final int pitch_rate=0x7f060003;
        public static final int pitch_rate_value=0x7f060004;
        public static final int pitch_type=0x7f060002;
        public static final int sample_rate_name=0x7f060000;
        public static final int sample_rate_value=0x7f060001;
    }
    public static final class attr {
        public static final int btnDownDrawable=0x7f010004;
        public static final int btnUpDrawable=0x7f010003;
        public static final int defaultValue=0x7f010007;
        public static final int entry=0x7f010005;
        public static final int entryValue=0x7f010006;
        public static final int title=0x7f010000;
        public static final int titleColor=0x7f010002;
        public static final int titleSize=0x7f010001;
    }
    public static final class dimen {
        public static final int value_picker_title=0x7f070000;
    }
    public static final class drawable {
        public static final int androboice_main=0x7f020000;
        public static final int back_view_flipper_process_select=0x7f020001;
        public static final int btn_disable=0x7f020002;
        public static final int btn_focus=0x7f020003;
        public static final int btn_focus_disable=0x7f020004;
        public static final int btn_focus_press=0x7f020005;
        public static final int btn_normal=0x7f020006;
        public static final int btn_play_disable=0x7f020007;
        public static final int btn_play_focus=0x7f020008;
        public static final int btn_play_focus_disable=0x7f020009;
        public static final int btn_play_focus_press=0x7f02000a;
        public static final int btn_play_normal=0x7f02000b;
        public static final int btn_play_selector=0x7f02000c;
        public static final int btn_process_disable=0x7f02000d;
        public static final int btn_process_focus=0x7f02000e;
        public static final int btn_process_focus_disable=0x7f02000f;
        public static final int btn_process_focus_press=0x7f020010;
        public static final int btn_process_normal=0x7f020011;
        public static final int btn_process_selector=0x7f020012;
        public static final int btn_rec_disable=0x7f020013;
        public static final int btn_rec_focus=0x7f020014;
        public static final int btn_rec_focus_disable=0x7f020015;
        public static final int btn_rec_focus_press=0x7f020016;
        public static final int btn_rec_normal=0x7f020017;
        public static final int btn_rec_selector=0x7f020018;
        public static final int btn_save_disable=0x7f020019;
        public static final int btn_save_focus=0x7f02001a;
        public static final int btn_save_focus_disable=0x7f02001b;
        public static final int btn_save_focus_press=0x7f02001c;
        public static final int btn_save_normal=0x7f02001d;
        public static final int btn_save_selector=0x7f02001e;
        public static final int btn_select_focused=0x7f02001f;
        public static final int btn_select_none=0x7f020020;
        public static final int btn_select_normal=0x7f020021;
        public static final int btn_select_selector=0x7f020022;
        public static final int btn_selector=0x7f020023;
        public static final int btn_share_disable=0x7f020024;
        public static final int btn_share_focus=0x7f020025;
        public static final int btn_share_focus_disable=0x7f020026;
        public static final int btn_share_focus_press=0x7f020027;
        public static final int btn_share_normal=0x7f020028;
        public static final int btn_share_selector=0x7f020029;
        public static final int dialog_back=0x7f02002a;
        public static final int ic_exit=0x7f02002b;
        public static final int ic_menu_exit=0x7f02002c;
        public static final int ic_menu_hint=0x7f02002d;
        public static final int ic_menu_preference=0x7f02002e;
        public static final int ic_play=0x7f02002f;
        public static final int ic_process=0x7f020030;
        public static final int ic_rec=0x7f020031;
        public static final int ic_save=0x7f020032;
        public static final int ic_stop=0x7f020033;
        public static final int icon=0x7f020034;
        public static final int valuepicker_down_btn=0x7f020035;
        public static final int valuepicker_down_disabled=0x7f020036;
        public static final int valuepicker_down_disabled_focused=0x7f020037;
        public static final int valuepicker_down_normal=0x7f020038;
        public static final int valuepicker_down_pressed=0x7f020039;
        public static final int valuepicker_down_selected=0x7f02003a;
        public static final int valuepicker_input=0x7f02003b;
        public static final int valuepicker_input_disabled=0x7f02003c;
        public static final int valuepicker_input_normal=0x7f02003d;
        public static final int valuepicker_input_pressed=0x7f02003e;
        public static final int valuepicker_input_selected=0x7f02003f;
        public static final int valuepicker_up_btn=0x7f020040;
        public static final int valuepicker_up_disabled=0x7f020041;
        public static final int valuepicker_up_disabled_focused=0x7f020042;
        public static final int valuepicker_up_normal=0x7f020043;
        public static final int valuepicker_up_pressed=0x7f020044;
        public static final int valuepicker_up_selected=0x7f020045;
    }
    public static final class id {
        public static final int adview=0x7f0b000f;
        public static final int btn_down=0x7f0b0017;
        public static final int btn_exit=0x7f0b0000;
        public static final int btn_play=0x7f0b0012;
        public static final int btn_process=0x7f0b0011;
        public static final int btn_process_select_next=0x7f0b000d;
        public static final int btn_process_select_prev=0x7f0b000b;
        public static final int btn_process_start=0x7f0b000c;
        public static final int btn_rec=0x7f0b0010;
        public static final int btn_rec_stop=0x7f0b000e;
        public static final int btn_save=0x7f0b0013;
        public static final int btn_stop=0x7f0b0001;
        public static final int btn_up=0x7f0b0015;
        public static final int dialog_view_process_pitchshift=0x7f0b0003;
        public static final int dialog_view_process_pitchshift_hq=0x7f0b0008;
        public static final int flip_process_select=0x7f0b0002;
        public static final int radio_pitch_down=0x7f0b0007;
        public static final int radio_pitch_normal=0x7f0b0006;
        public static final int radio_pitch_up=0x7f0b0005;
        public static final int radiog_pitch=0x7f0b0004;
        public static final int title=0x7f0b0014;
        public static final int txt_value=0x7f0b0016;
        public static final int vp_pitch_quaity=0x7f0b000a;
        public static final int vp_pitch_rate=0x7f0b0009;
    }
    public static final class integer {
        public static final int default_rec_reqency=0x7f0a0000;
    }
    public static final class layout {
        public static final int dialog_exit=0x7f030000;
        public static final int dialog_hint=0x7f030001;
        public static final int dialog_playing=0x7f030002;
        public static final int dialog_process_select=0x7f030003;
        public static final int dialog_recording=0x7f030004;
        public static final int main=0x7f030005;
        public static final int value_picker=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f080001;
        public static final int hello=0x7f080000;
        public static final int hint_dialog_text=0x7f08000b;
        public static final int howto=0x7f080002;
        public static final int pitch_quarity_default=0x7f08000f;
        public static final int pitch_quarity_title=0x7f08000e;
        public static final int pitch_rate_default=0x7f08000c;
        public static final int pitch_rate_title=0x7f08000d;
        public static final int pref_key_last_boot_version_code=0x7f080005;
        public static final int pref_key_sample_freqency=0x7f080003;
        public static final int pref_key_save_path=0x7f080007;
        public static final int pref_key_save_path_title=0x7f080008;
        public static final int pref_sample_freqency_default=0x7f080006;
        public static final int pref_sample_freqency_title=0x7f080004;
        public static final int pref_save_path=0x7f080009;
        public static final int pref_save_path_default=0x7f08000a;
    }
    public static final class style {
        public static final int Animation_CustomDialog=0x7f090001;
        public static final int Theme_CustomDialog=0x7f090000;
    }
    public static final class styleable {
        public static final int[] ValuePicker={ 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007 };
        public static final int ValuePicker_btnDownDrawable=4;
        public static final int ValuePicker_btnUpDrawable=3;
        public static final int ValuePicker_defaultValue=7;
        public static final int ValuePicker_entry=5;
        public static final int ValuePicker_entryValue=6;
        public static final int ValuePicker_title=0;
        public static final int ValuePicker_titleColor=2;
        public static final int ValuePicker_titleSize=1;
    }
    public static final class xml {
        public static final int preference=0x7f050000;
    }
}
