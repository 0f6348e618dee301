package com.zentano.spinzizzlead;

public final class R {
    public static final class array {
        public static final int accessMode=0x7f060005;
        public static final int booleanValue=0x7f060006;
        public static final int debugState=0x7f060007;
        public static final int debug_subList=0x7f060004;
        public static final int displayManager_subList_v200_public_static_only=0x7f060002;
        public static final int kaf_menu_v200_public_static_only=0x7f060000;
        public static final int network_subList_v200_public_static_only=0x7f060003;
        public static final int property_subList_v200_public_static_only=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int emptybaloon_screen=0x7f020001;
        public static final int gm_btn_popup_normal=0x7f020002;
        public static final int gm_btn_popup_selector=0x7f020003;
        public static final int gm_btn_popup_touch=0x7f020004;
        public static final int icon=0x7f020005;
    }
    public static final class id {
        public static final int debugFunctionLabel=0x7f070000;
        public static final int debugMessage=0x7f070005;
        public static final int debugMessageLabel=0x7f070004;
        public static final int debugState=0x7f070003;
        public static final int debugStateLabel=0x7f070002;
        public static final int debugfunction=0x7f070001;
        public static final int doubleInputButton=0x7f07000c;
        public static final int doubleInputName1=0x7f070007;
        public static final int doubleInputName2=0x7f07000a;
        public static final int doubleInputValue1=0x7f070008;
        public static final int doubleInputValue2=0x7f07000b;
        public static final int gm_messageTextView=0x7f070013;
        public static final int gm_noButton=0x7f070016;
        public static final int gm_okButton=0x7f070018;
        public static final int gm_wholeLayout=0x7f070012;
        public static final int gm_yesButton=0x7f070015;
        public static final int gm_yesNoButtonLayout=0x7f070014;
        public static final int off=0x7f07001c;
        public static final int on=0x7f07001d;
        public static final int point_text=0x7f070017;
        public static final int settingButton=0x7f070006;
        public static final int singleInputButton=0x7f07001b;
        public static final int singleInputName=0x7f070019;
        public static final int singleInputValue=0x7f07001a;
        public static final int singlespinner=0x7f070009;
        public static final int spinner1=0x7f07000e;
        public static final int spinner2=0x7f070010;
        public static final int spinnertitle1=0x7f07000d;
        public static final int spinnertitle2=0x7f07000f;
        public static final int strength=0x7f07001e;
        public static final int textView1=0x7f070011;
    }
    public static final class layout {
        public static final int debugsetting=0x7f030000;
        public static final int doubleinput=0x7f030001;
        public static final int doublespinner=0x7f030002;
        public static final int main=0x7f030003;
        public static final int main_start=0x7f030004;
        public static final int popup_dialog=0x7f030005;
        public static final int singleinput=0x7f030006;
        public static final int singlespinner=0x7f030007;
        public static final int vibrate=0x7f030008;
    }
    public static final class raw {
        public static final int snd_10_ballexplode1_master=0x7f040000;
        public static final int snd_10_ballexplode2_master=0x7f040001;
        public static final int snd_10_ballexplode3_master=0x7f040002;
        public static final int snd_11_special_ready_master=0x7f040003;
        public static final int snd_12_hammer_master=0x7f040004;
        public static final int snd_13_level_start_master=0x7f040005;
        public static final int snd_15_bomb_master=0x7f040006;
        public static final int snd_16_paint_master=0x7f040007;
        public static final int snd_17_connected_master=0x7f040008;
        public static final int snd_23_click_master=0x7f040009;
        public static final int snd_6_step_master=0x7f04000a;
        public static final int snd_7_diskmove_master=0x7f04000b;
        public static final int snd_8_ballfall_master=0x7f04000c;
        public static final int snd_9_ball_connect1=0x7f04000d;
        public static final int snd_9_ball_connect10=0x7f04000e;
        public static final int snd_9_ball_connect2=0x7f04000f;
        public static final int snd_9_ball_connect3=0x7f040010;
        public static final int snd_9_ball_connect4=0x7f040011;
        public static final int snd_9_ball_connect5=0x7f040012;
        public static final int snd_9_ball_connect6=0x7f040013;
        public static final int snd_9_ball_connect7=0x7f040014;
        public static final int snd_9_ball_connect8=0x7f040015;
        public static final int snd_9_ball_connect9=0x7f040016;
        public static final int sp_earth_music=0x7f040017;
        public static final int sp_menu_music=0x7f040018;
        public static final int sp_moon_music=0x7f040019;
    }
    public static final class string {
        public static final int STR_2X_COMBO=0x7f05001c;
        public static final int STR_3X_COMBO=0x7f05001d;
        public static final int STR_4X_COMBO=0x7f05001e;
        public static final int STR_5X_COMBO=0x7f05001f;
        public static final int STR_6X_COMBO=0x7f050020;
        public static final int STR_ABOUT=0x7f050017;
        public static final int STR_ABOUT_TEXT=0x7f050018;
        public static final int STR_BACK=0x7f050010;
        public static final int STR_BALLS_CLEARED_PLURAL=0x7f050009;
        public static final int STR_BALLS_CLEARED_SINGULAR=0x7f050008;
        public static final int STR_BALLS_LEFT=0x7f05000a;
        public static final int STR_BASIC_SCORE=0x7f050023;
        public static final int STR_BEST_SCORE=0x7f050028;
        public static final int STR_CHOOSE_LEVEL=0x7f050013;
        public static final int STR_COMBO_SCORE=0x7f050024;
        public static final int STR_CONFIRM_EXIT=0x7f050014;
        public static final int STR_CURRENT_SCORE=0x7f050027;
        public static final int STR_EXIT=0x7f050011;
        public static final int STR_FINISH_TEXT=0x7f05002b;
        public static final int STR_GAME_OVER=0x7f050006;
        public static final int STR_IAP_BUY=0x7f050030;
        public static final int STR_IAP_GET_USE_POINTS=0x7f05002f;
        public static final int STR_IAP_PURCHASE_MESSAGE=0x7f05002e;
        public static final int STR_IAP_TRY_PURCHASE=0x7f050031;
        public static final int STR_IMPRESSIVE_COMBO=0x7f05001b;
        public static final int STR_JOYMOA=0x7f050003;
        public static final int STR_LARGE_COMBO=0x7f05001a;
        public static final int STR_LEVEL=0x7f050007;
        public static final int STR_LEVEL_SCORE=0x7f050029;
        public static final int STR_LOSE_TEXT=0x7f05002c;
        public static final int STR_LOSE_TEXT2=0x7f05002d;
        public static final int STR_MAIN_MENU=0x7f050012;
        public static final int STR_MASTER_COMBO=0x7f050021;
        public static final int STR_MORE_GAMES=0x7f05000f;
        public static final int STR_NO=0x7f050016;
        public static final int STR_OPEN_FEINT=0x7f05000e;
        public static final int STR_OPTIONS=0x7f05000d;
        public static final int STR_PAUSED=0x7f050019;
        public static final int STR_ROW_COMBO=0x7f050022;
        public static final int STR_SCORE=0x7f05000b;
        public static final int STR_START=0x7f05000c;
        public static final int STR_TIMEBONUS_SEC=0x7f050004;
        public static final int STR_TIME_SCORE=0x7f050025;
        public static final int STR_TOTAL_SCORE=0x7f050026;
        public static final int STR_TUTORIAL_TEXT=0x7f05002a;
        public static final int STR_VERSION=0x7f050005;
        public static final int STR_YES=0x7f050015;
        public static final int alert_dialog_ok=0x7f050002;
        public static final int app_name=0x7f050001;
        public static final int billing_not_supported_message=0x7f050033;
        public static final int billing_not_supported_title=0x7f050032;
        public static final int cannot_connect_message=0x7f050035;
        public static final int cannot_connect_title=0x7f050034;
        public static final int dlg_confirm=0x7f05003d;
        public static final int earn_point=0x7f05003b;
        public static final int hello=0x7f050000;
        public static final int help_url=0x7f050037;
        public static final int learn_more=0x7f050036;
        public static final int pay_a_dollar=0x7f05003c;
        public static final int str_purchase_complete=0x7f050039;
        public static final int str_purchase_item=0x7f050038;
        public static final int use_point=0x7f05003a;
    }
    public static final class style {
        public static final int DialogWindowTitle=0x7f080001;
        public static final int blockit_alert_style=0x7f080002;
        public static final int gm_PopupDialog=0x7f080003;
        public static final int txtAppearance=0x7f080000;
    }
}
