package kr.co.branetor.kplayer.tab;

/**
 * Resource id constants. The nested string class holds int ids for string resources.
 */
public final class R {

    public static final class string {
        /* Main Tab Text */
        public static final int main_tab_1 = 2131034198;
        public static final int main_tab_2 = 2131034199;
        public static final int main_tab_3 = 2131034200;
        public static final int main_tab_4 = 2131034201;
        
        public static final int main_tab_6 = 2131034202;
    
        
        /*설정*/
        public static final int setting = 2131034574;
        
        public static final int noti_ask_noti = 2131034288;
        public static final int noti_ask_weather = 2131034289;
        
        public static final int progress_loding = 2131034603;
        public static final int progress_setting = 2131034604;
        
        
        
        
        public static final int review_str1 = 2131034605;
        public static final int review_str2 = 2131034606;
        public static final int review_str3 = 2131034607;
        public static final int review_str4 = 2131034608;
        
        public static final int program_menu_str1 = 2131034652;
        
        public static final int setting_get_comment_friend = 2131034228;
        
        // Setting - 알림동작 팝업 
        public static final int setting_noti_info = 2131034287;
        
        
     // EPG 
        public static final int epg_str1 = 2131034653;
        public static final int epg_str2 = 2131034654;
        public static final int epg_str3 = 2131034655;
        public static final int epg_str4 = 2131034656;
        
        
     // 1:1문의 
        public static final int qna_title = 2131034264;
        public static final int qna_info = 2131034317;
        public static final int qna_info_2 = 2131034318;
        public static final int qna_call_title = 2131034319;
     
     // SHUTDOWN
        public static final int shutdown_title = 2131034259;
        public static final int shutdown_info = 2131034315;

     // NOTICE
        public static final int notice_str1 = 2131034613;
        public static final int notice_str2 = 2131034614;
        public static final int notice_str3 = 2131034615;
     
     // my k
        public static final int my_k_str1 = 2131034616;
        public static final int my_k_str2 = 2131034617;
        public static final int my_k_str3 = 2131034618;
        public static final int my_k_str4 = 2131034619;
        public static final int my_k_str5 = 2131034620;
        public static final int my_k_str6 = 2131034621;
        public static final int my_k_str7 = 2131034622;
     
     // reservation
        public static final int reserv_str1 = 2131034609;
     
     // review/progr
        public static final int program_str1 = 2131034610;
        public static final int program_str2 = 2131034611;
        public static final int program_str3 = 2131034612;
     
     // hot clip 
        public static final int hot_clip_str1 = 2131034589;
     
        public static final int center_click = 2131034460;
     
     // main 
        public static final int main_str1 = 2131034623;
        public static final int main_str2 = 2131034624;
        public static final int main_str3 = 2131034625;
        public static final int main_str4 = 2131034626;
        public static final int main_str5 = 2131034627;
        public static final int main_str6 = 2131034628;
        public static final int main_str7 = 2131034629;
        public static final int main_str8 = 2131034630;
        public static final int main_str9 = 2131034631;
     
      
        public static final int main_str10 = 2131034632;
        public static final int main_str11 = 2131034633;
        public static final int main_str12 = 2131034634;
        public static final int main_str13 = 2131034635;
        public static final int main_str14 = 2131034636;
        public static final int main_str15 = 2131034637;
        public static final int main_str16 = 2131034638;
        public static final int main_str17 = 2131034639;
        public static final int main_str18 = 2131034640;
        public static final int main_str19 = 2131034641;
        
        public static final int main_str20 = 2131034642;
        public static final int main_str21 = 2131034643;
        public static final int main_str22 = 2131034644;
        public static final int main_str23 = 2131034645;
        public static final int main_str24 = 2131034646;
        public static final int main_str25 = 2131034647;
        public static final int main_str26 = 2131034648;
        public static final int main_str27 = 2131034649;
        public static final int main_str28 = 2131034650;
        public static final int main_str29 = 2131034651;
        
        // 행사 문구 
        public static final int event_title = 2131034263;
     
     // noti 
        public static final int noti_title = 2131034260;
     
     // setting
        public static final int play_option_title = 2131034255;
        
        public static final int login_title= 2131034252;
        public static final int setting_reservation_title= 2131034257;
     
     //   category 제한 문구 
        public static final int category_limited_text= 2131034385;
     
        // intro msg
        public static final int intro_msg= 2131034408;
     
        public static final int connect_3G_title= 2131034234;      
      
        //   3g 
        public static final int data_3g_title = 2131034256;
        public static final int data_3g_info = 2131034305;
        public static final int data_alert = 2131034306;
        public static final int domestic_error = 2131034436;
        
        // 더이상 이동 불가 
        public static final int date_pick_no_more_move = 2131034416;
        
        
        
        // 1자평
        public static final int one_line_comment_title_for_dialog = 2131034441;
        public static final int comment_action= 2131034206;
        public static final int comment_fail= 2131034438;
        
        public static final int edit_category_name_successed = 2131034404;
        public static final int ddabong_worldcup = 2131034442;   
        
        public static final int closex = 2131034448;
        public static final int hide = 2131034447;
        public static final int corner = 2131034449;
        public static final int maximize = 2131034450;
   
        public static final int launcher_01 = 2131034451;
        public static final int launcher_02 = 2131034452;
        public static final int launcher_03 = 2131034453;
        public static final int launcher_04 = 2131034454;
        public static final int launcher_05 = 2131034455;
        public static final int launcher_06 = 2131034456;
        public static final int launcher_07 = 2131034457;
        public static final int launcher_08 = 2131034458;
        
        
        // 이력 
        public static final int history_channel_code = 2131034466;
        
        public static final int launch_title = 2131034464;
        
        // 개인정보입력 
        public static final int personal_info_input_text = 2131034465;
        
        // 날짜 처리 
        public static final int reg_recent_late = 2131034470;
        public static final int reg_hour_late = 2131034471;
        public static final int reg_day_late = 2131034472;
        public static final int reg_week_late = 2131034473;
        
        public static final int reg_month_late = 2131034474;
        public static final int reg_year_late = 2131034475;
        
        // Hot Clip 
        public static final int homepage_button = 2131034468;
        public static final int hot_clip = 2131034467;
        public static final int hot_clip_already_like = 2131034469;
        
        
        public static final int com_facebook_choose_friends = 2131034159;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131034144;
        public static final int com_facebook_internet_permission_error_message = 2131034163;
        public static final int com_facebook_internet_permission_error_title = 2131034162;
        public static final int com_facebook_loading = 2131034161;
        public static final int com_facebook_loginview_cancel_action = 2131034150;
        public static final int com_facebook_loginview_log_in_button = 2131034146;
        public static final int com_facebook_loginview_log_out_action = 2131034149;
        public static final int com_facebook_loginview_log_out_button = 2131034145;
        public static final int com_facebook_loginview_logged_in_as = 2131034147;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131034148;
        public static final int com_facebook_logo_content_description = 2131034151;
        public static final int com_facebook_nearby = 2131034160;
        public static final int com_facebook_picker_done_button_text = 2131034158;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131034156;
        public static final int com_facebook_placepicker_subtitle_format = 2131034155;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131034157;
        public static final int com_facebook_requesterror_password_changed = 2131034166;
        public static final int com_facebook_requesterror_permissions = 2131034168;
        public static final int com_facebook_requesterror_reconnect = 2131034167;
        public static final int com_facebook_requesterror_relogin = 2131034165;
        public static final int com_facebook_requesterror_web_login = 2131034164;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131034152;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131034153;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131034154;
        public static final int com_kakao_alert_appKey = 2131034112;
        public static final int com_kakao_alert_install_kakaotalk = 2131034113;
        public static final int comfirm = 2131034179;
        public static final int comment_write_error_bad_user = 2131034439;
        public static final int comment_write_error_reject_word = 2131034440;
        public static final int common_google_play_services_enable_button = 2131034125;
        public static final int common_google_play_services_enable_text = 2131034124;
        public static final int common_google_play_services_enable_title = 2131034123;
        public static final int common_google_play_services_install_button = 2131034122;
        public static final int common_google_play_services_install_text_phone = 2131034120;
        public static final int common_google_play_services_install_text_tablet = 2131034121;
        public static final int common_google_play_services_install_title = 2131034119;
        public static final int common_google_play_services_invalid_account_text = 2131034131;
        public static final int common_google_play_services_invalid_account_title = 2131034130;
        public static final int common_google_play_services_network_error_text = 2131034129;
        public static final int common_google_play_services_network_error_title = 2131034128;
        public static final int common_google_play_services_unknown_issue = 2131034132;
        public static final int common_google_play_services_unsupported_text = 2131034134;
        public static final int common_google_play_services_unsupported_title = 2131034133;
        public static final int common_google_play_services_update_button = 2131034135;
        public static final int common_google_play_services_update_text = 2131034127;
        public static final int common_google_play_services_update_title = 2131034126;
        public static final int common_signin_button_text = 2131034136;
        public static final int common_signin_button_text_long = 2131034137;
        public static final int confirm = 2131034197;
        public static final int country = 2131034189;
        public static final int create_alarm_toast = 2131034395;
        public static final int create_toast = 2131034394;
        public static final int delete = 2131034210;
        public static final int delete_alarm_toast = 2131034393;
        public static final int delete_post = 2131034231;
        public static final int delete_toast = 2131034392;
        public static final int deleting = 2131034232;
        public static final int editing = 2131034383;
        public static final int empty_msg_01 = 2131034422;
        public static final int empty_msg_02 = 2131034423;
        public static final int empty_msg_02_radio = 2131034424;
        public static final int empty_msg_05 = 2131034426;
        public static final int empty_msg_06 = 2131034427;
        public static final int empty_msg_07 = 2131034429;
        public static final int empty_msg_08 = 2131034430;
        public static final int empty_msg_09 = 2131034431;
        public static final int empty_msg_10 = 2131034432;
        public static final int empty_msg_11 = 2131034433;
        public static final int empty_msg_12 = 2131034428;
        public static final int empty_msg_13 = 2131034435;
        public static final int empty_msg_segment = 2131034425;
        public static final int empty_msg_zzim = 2131034434;
        public static final int epg_get_data_from_server = 2131034245;
        public static final int error_to_get_ep_info_in_channel_guide = 2131034411;
        public static final int fail_msg = 2131034410;
        public static final int fail_to_create_alarm = 2131034409;
        public static final int fail_to_delete_alarm = 2131034412;
        public static final int fail_to_get_alarm_info_in_channel_guid = 2131034414;
        public static final int fav_add_text = 2131034391;
        public static final int fri = 2131034359;
        public static final int get_alarm_task_progress_in_channel_guide = 2131034413;
        public static final int getting_epsode_info_for_next_action = 2131034172;
        public static final int go_person = 2131034214;
        public static final int intro_loading = 2131034340;
        public static final int intro_str1 = 2131034575;
        public static final int intro_str10 = 2131034584;
        public static final int intro_str11 = 2131034585;
        public static final int intro_str12 = 2131034586;
        public static final int intro_str13 = 2131034587;
        public static final int intro_str14 = 2131034588;
        public static final int intro_str2 = 2131034576;
        public static final int intro_str3 = 2131034577;
        public static final int intro_str4 = 2131034578;
        public static final int intro_str5 = 2131034579;
        public static final int intro_str6 = 2131034580;
        public static final int intro_str7 = 2131034581;
        public static final int intro_str8 = 2131034582;
        public static final int intro_str9 = 2131034583;
        public static final int k_info = 2131034308;
        public static final int kakao_app_key = 2131034445;
        public static final int kbscommonalert_title = 2131034118;
        public static final int kbscommonapp_name = 2131034115;
        public static final int kbscommonhello = 2131034114;
        public static final int kbscommonmyk_play_list = 2131034116;
        public static final int kbscommonuploading = 2131034117;
        public static final int like = 2131034191;
        public static final int login = 2131034212;
        public static final int loginMinRequiredMsg = 2131034175;
        public static final int loginRequiredMsg = 2131034176;
        public static final int login_auto_info = 2131034273;
        public static final int login_fail_0 = 2131034275;
        public static final int login_fail_1 = 2131034276;
        public static final int login_id_hint = 2131034271;
        public static final int login_popup_title = 2131034270;
        public static final int login_pw_hint = 2131034272;
        public static final int login_str1 = 2131034571;
        public static final int login_str2 = 2131034572;
        public static final int login_str3 = 2131034573;
        public static final int login_success = 2131034274;
        public static final int logining = 2131034277;
        public static final int logout = 2131034213;
        public static final int mainMenuButton = 2131034325;
        public static final int mainSearchButton = 2131034326;
        public static final int main_info_hotclip_programming = 2131034322;
        public static final int main_info_hotclip_programming3 = 2131034323;
        public static final int main_info_hotclip_programming4 = 2131034324;
        public static final int main_info_program_programming = 2131034321;
        public static final int main_menu_hotclip_menu = 2131034671;
        public static final int main_menu_live = 2131034657;
        public static final int main_menu_live_country = 2131034676;
        public static final int main_menu_live_segment = 2131034662;
        public static final int main_menu_main_kshop = 2131034660;
        public static final int main_menu_main_multi_magazine = 2131034661;
        public static final int main_menu_main_review = 2131034658;
        public static final int main_menu_main_setting = 2131034675;
        public static final int main_menu_main_time_table = 2131034659;
        public static final int main_menu_marmalade_menu = 2131034673;
        public static final int main_menu_producer_menu = 2131034672;
        public static final int main_menu_review_channels = 2131034665;
        public static final int main_menu_review_conpia = 2131034669;
        public static final int main_menu_review_horizontal = 2131034668;
        public static final int main_menu_review_radio = 2131034664;
        public static final int main_menu_review_tv = 2131034663;
        public static final int main_menu_review_vividvod = 2131034667;
        public static final int main_menu_review_zzim = 2131034666;
        public static final int main_menu_total_search = 2131034670;
        public static final int main_menu_webview_menu = 2131034674;
        public static final int marmalade = 2131034569;
        public static final int marmalade_title = 2131034570;
        public static final int message_unknown_error = 2131034684;
        public static final int metoo_action = 2131034207;
        public static final int metoo_band = 2131034229;
        public static final int modify_tag = 2131034230;
        public static final int mon = 2131034355;
        public static final int myKAddCancel = 2131034345;
        public static final int myKAddFavorite = 2131034342;
        public static final int myKAddPlayList = 2131034344;
        public static final int myKAddSubscri = 2131034343;
        public static final int myKFavoriteTitle = 2131034375;
        public static final int myKMenuChannelLikes = 2131034330;
        public static final int myKMenuFavorite = 2131034327;
        public static final int myKMenuHistory = 2131034332;
        public static final int myKMenuPlaylist = 2131034331;
        public static final int myKMenuReservation = 2131034329;
        public static final int myKMenuSubscription = 2131034328;
        public static final int myKPlaylistItemTitleFormat = 2131034376;
        public static final int my_k__ask_playlist = 2131034386;
        public static final int my_k_ask_play_od = 2131034390;
        public static final int my_k_edit_playlist = 2131034377;
        public static final int my_k_favorite_channel_desc = 2131034418;
        public static final int my_k_favorite_desc = 2131034417;
        public static final int my_k_favorite_downloading = 2131034314;
        public static final int my_k_favorite_error_text = 2131034310;
        public static final int my_k_favorite_play_fail_0 = 2131034312;
        public static final int my_k_favorite_play_fail_1 = 2131034313;
        public static final int my_k_favorite_progress_text = 2131034309;
        public static final int my_k_favorite_retry = 2131034311;
        public static final int my_k_play_error = 2131034382;
        public static final int my_k_playlist_create = 2131034378;
        public static final int my_k_playlist_desc = 2131034421;
        public static final int my_k_playlist_free_msg = 2131034387;
        public static final int my_k_playlist_group_play = 2131034388;
        public static final int my_k_playlist_one_play = 2131034389;
        public static final int my_k_reservation_desc = 2131034420;
        public static final int my_k_subscribe_desc = 2131034419;
        public static final int myk_play_list = 2131034307;
        public static final int myk_title = 2131034258;
        public static final int new_category = 2131034381;
        public static final int no = 2131034178;
        public static final int no_more_service = 2131034380;
        public static final int no_program_info = 2131034379;
        public static final int non_free_title = 2131034400;
        public static final int noti_info = 2131034290;
        public static final int noti_set_fail_text = 2131034169;
        public static final int noti_set_success_text = 2131034406;
        public static final int notice = 2131034181;
        public static final int notice_end = 2131034184;
        public static final int notice_not_connet_wifi = 2131034182;
        public static final int notice_not_review = 2131034183;
        public static final int notice_not_service = 2131034186;
        public static final int notice_title = 2131034262;
        public static final int ok = 2131034223;
        public static final int one_line_comment = 2131034250;
        public static final int one_line_comment_hint = 2131034251;
        public static final int one_line_comment_length_under_100 = 2131034397;
        public static final int one_line_comment_need_input = 2131034396;
        public static final int one_line_comment_send_same_message = 2131034398;
        public static final int photo_album = 2131034217;
        public static final int photo_camera = 2131034218;
        public static final int pinfriend = 2131034205;
        public static final int play_auto_auto = 2131034297;
        public static final int play_auto_info = 2131034298;
        public static final int play_auto_menual = 2131034296;
        public static final int play_auto_title = 2131034295;
        public static final int play_bg_info = 2131034301;
        public static final int play_bg_radio = 2131034300;
        public static final int play_bg_title = 2131034299;
        public static final int play_fail_noti = 2131034403;
        public static final int play_lock_horizontal = 2131034303;
        public static final int play_lock_title = 2131034302;
        public static final int play_lock_vertical = 2131034304;
        public static final int play_od_in_updating = 2131034402;
        public static final int play_off = 2131034294;
        public static final int play_radio_background = 2131034291;
        public static final int play_radio_background_desc = 2131034293;
        public static final int play_radio_background_switch = 2131034292;
        public static final int producer = 2131034568;
        public static final int program_info_header_live_radio_section = 2131034351;
        public static final int program_info_header_live_top_vod = 2131034349;
        public static final int program_info_header_live_tv_section = 2131034346;
        public static final int program_info_header_live_vivid_vod = 2131034350;
        public static final int program_info_header_live_web_section = 2131034347;
        public static final int program_info_header_live_yettie_section = 2131034348;
        public static final int program_info_header_playlist_section = 2131034352;
        public static final int program_info_header_theme_clip = 2131034353;
        public static final int quick_menu_cancel = 2131034462;
        public static final int quick_menu_info = 2131034461;
        public static final int quick_menu_ok = 2131034463;
        public static final int quick_menu_update_fail_info = 2131034567;
        public static final int quick_menu_update_success_info = 2131034566;
        public static final int radio = 2131034188;
        public static final int remove_file = 2131034221;
        public static final int reply = 2131034209;
        public static final int reserv_alarm_text = 2131034405;
        public static final int reservation_cancel = 2131034248;
        public static final int reservation_cancel_error = 2131034247;
        public static final int reservation_title = 2131034246;
        public static final int reviewFree = 2131034333;
        public static final int reviewKshop = 2131034338;
        public static final int reviewNew = 2131034335;
        public static final int reviewNewKbs1 = 2131034336;
        public static final int reviewNewKbs2 = 2131034337;
        public static final int reviewNonFree = 2131034334;
        public static final int reviewProgressMessage = 2131034339;
        public static final int review_down_fail = 2131034341;
        public static final int review_special_progress = 2131034407;
        public static final int sat = 2131034360;
        public static final int search_view_delete_records = 2131034249;
        public static final int setting_alarm_hours_before = 2131034369;
        public static final int setting_alarm_mins_before = 2131034368;
        public static final int setting_friend_metoo = 2131034226;
        public static final int setting_friend_post = 2131034225;
        public static final int setting_my_post = 2131034224;
        public static final int setting_recall_friend = 2131034227;
        public static final int setting_shutdown_cancel_button = 2131034372;
        public static final int setting_shutdown_hours_later = 2131034371;
        public static final int setting_shutdown_mins_later = 2131034370;
        public static final int setting_shutdown_on_alarm_text = 2131034374;
        public static final int setting_shutdown_set_button = 2131034373;
        public static final int setting_simple_mode_desc = 2131034480;
        public static final int setting_simple_mode_desc_main = 2131034481;
        public static final int setting_simple_mode_title = 2131034479;
        public static final int setting_simple_mode_title1 = 2131034478;
        public static final int simp_str1 = 2131034590;
        public static final int simp_str10 = 2131034599;
        public static final int simp_str11 = 2131034600;
        public static final int simp_str2 = 2131034591;
        public static final int simp_str3 = 2131034592;
        public static final int simp_str4 = 2131034593;
        public static final int simp_str5 = 2131034594;
        public static final int simp_str6 = 2131034595;
        public static final int simp_str7 = 2131034596;
        public static final int simp_str8 = 2131034597;
        public static final int simp_str9 = 2131034598;
        public static final int simple_caption_button_off_desription = 2131034485;
    }
}
