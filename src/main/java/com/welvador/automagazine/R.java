package com.welvador.automagazine;

public final class R {
    public static final class anim {
        public static final int anim_alpha_in=0x7f040000;
        public static final int anim_alpha_out=0x7f040001;
        public static final int anim_bottommenu_in=0x7f040002;
        public static final int anim_bottommenu_out=0x7f040003;
        public static final int anim_portrait_in=0x7f040004;
        public static final int anim_portrait_out=0x7f040005;
        public static final int in_from_left=0x7f040006;
        public static final int in_from_right=0x7f040007;
        public static final int out_to_left=0x7f040008;
        public static final int out_to_right=0x7f040009;
    }
    public static final class array {
        public static final int car_param_aqzb=0x7f08000b;
        public static final int car_param_bartitles=0x7f080004;
        public static final int car_param_blhsj=0x7f080012;
        public static final int car_param_bsx=0x7f080008;
        public static final int car_param_ckpz=0x7f08000c;
        public static final int car_param_clzd=0x7f08000a;
        public static final int car_param_cs=0x7f080006;
        public static final int car_param_dgpz=0x7f080011;
        public static final int car_param_dmtpz=0x7f080010;
        public static final int car_param_dpzx=0x7f080009;
        public static final int car_param_fdj=0x7f080007;
        public static final int car_param_gkjpz=0x7f080014;
        public static final int car_param_jb=0x7f080005;
        public static final int car_param_ktbx=0x7f080013;
        public static final int car_param_nbpz=0x7f08000e;
        public static final int car_param_wbpz=0x7f08000d;
        public static final int car_param_zypz=0x7f08000f;
        /**评论返回结果码及结果码对应的提示语和车系详情评论返回结果码及结果码对应的提示语
         */
        public static final int carcomment_result_code_des=0x7f080003;
        public static final int comment_result_code_des=0x7f080002;
        public static final int share_choice_icons=0x7f080001;
        public static final int share_choice_titles=0x7f080000;
    }
    public static final class attr {
    }
    public static final class color {
        /** Main tab **/
        public static final int bottomtab_textcolor_blue=0x7f090009;
        public static final int bottomtab_textcolor_gray=0x7f090008;
        public static final int color_black=0x7f090001;
        public static final int color_carseries_barselector=0x7f09000a;
        public static final int color_cover_bottombar_btnselector=0x7f09000b;
        public static final int color_gray=0x7f090002;
        public static final int color_graydark=0x7f090004;
        public static final int color_graymore=0x7f090003;
        public static final int color_transparent=0x7f090005;
        public static final int color_white=0x7f090000;
        /**btn **/
        public static final int cover_btncolor_normal=0x7f090006;
        public static final int cover_btncolor_pressed=0x7f090007;
        public static final int tabselector=0x7f09000c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0000;
        public static final int activity_vertical_margin=0x7f0a0001;
        public static final int bottombar_height=0x7f0a0003;
        public static final int newlist_banner_height=0x7f0a0005;
        public static final int newlist_bannerpoint_padding=0x7f0a0007;
        public static final int newlist_bannerpoint_width=0x7f0a0006;
        /**pull_refresh highter **/
        public static final int refresh_listview_head_height=0x7f0a0004;
        public static final int topbar_height=0x7f0a0002;
        public static final int help_carseries_resetheight_gridview=0x7f0a000a;
        public static final int help_carseries_resetheight_listview=0x7f0a0009;
        public static final int help_carseries_resetheight_scrollview=0x7f0a0008;
        public static final int font_size_10=0x7f0a000e;
        public static final int font_size_11=0x7f0a000f;
        public static final int font_size_12=0x7f0a0010;
        public static final int font_size_13=0x7f0a0011;
        public static final int font_size_14=0x7f0a0012;
        public static final int font_size_15=0x7f0a0013;
        public static final int font_size_16=0x7f0a0014;
        public static final int font_size_17=0x7f0a0015;
        public static final int font_size_18=0x7f0a0016;
        public static final int font_size_19=0x7f0a0017;
        public static final int font_size_20=0x7f0a0018;
        public static final int font_size_21=0x7f0a0019;
        public static final int font_size_22=0x7f0a001a;
        public static final int font_size_23=0x7f0a001b;
        public static final int font_size_24=0x7f0a001c;
        public static final int font_size_25=0x7f0a001d;
        public static final int font_size_26=0x7f0a001e;
        public static final int font_size_27=0x7f0a001f;
        public static final int font_size_28=0x7f0a0020;
        public static final int font_size_29=0x7f0a0021;
        public static final int font_size_30=0x7f0a0022;
        public static final int font_size_7=0x7f0a000b;
        public static final int font_size_8=0x7f0a000c;
        public static final int font_size_9=0x7f0a000d;
    }
    public static final class drawable {
        public static final int arrow_right=0x7f020000;
        public static final int arrow_right_1=0x7f020001;
        public static final int arrower_gray_right=0x7f020002;
        public static final int back_btn_selector=0x7f020003;
        public static final int banner_point_normal=0x7f020004;
        public static final int banner_point_pressed=0x7f020005;
        public static final int banner_point_selector=0x7f020006;
        public static final int bg_cover_imageview=0x7f020007;
        public static final int btn_arrow_bottom_0=0x7f020008;
        public static final int btn_arrow_bottom_1=0x7f020009;
        public static final int btn_arrow_up_0=0x7f02000a;
        public static final int btn_back_0=0x7f02000b;
        public static final int btn_back_1=0x7f02000c;
        public static final int btn_bianji_0=0x7f02000d;
        public static final int btn_bianji_1=0x7f02000e;
        public static final int btn_close=0x7f02000f;
        public static final int btn_comment_black=0x7f020010;
        public static final int btn_comment_gray=0x7f020011;
        public static final int btn_comment_white=0x7f020012;
        public static final int btn_home_0=0x7f020013;
        public static final int btn_home_1=0x7f020014;
        public static final int btn_send_0=0x7f020015;
        public static final int btn_send_1=0x7f020016;
        public static final int btn_share_black=0x7f020017;
        public static final int btn_share_gray=0x7f020018;
        public static final int btn_share_white=0x7f020019;
        public static final int btn_sharecomment_0=0x7f02001a;
        public static final int btn_sharecomment_1=0x7f02001b;
        public static final int btn_telephone=0x7f02001c;
        public static final int calmodel_infolist_logobg=0x7f02001d;
        public static final int carmodellist_gvitem_normal=0x7f02001e;
        public static final int carmodellist_gvitem_pressed=0x7f02001f;
        public static final int carmodellist_gvitem_selector=0x7f020020;
        public static final int carseries_bar_center=0x7f020021;
        public static final int carseries_bar_desc_selector=0x7f020022;
        public static final int carseries_bar_left=0x7f020023;
        public static final int carseries_bar_param_selector=0x7f020024;
        public static final int carseries_bar_photo_selector=0x7f020025;
        public static final int carseries_bar_right=0x7f020026;
        public static final int carseries_bar_saler_selector=0x7f020027;
        public static final int carseries_bar_series_selector=0x7f020028;
        public static final int carseries_barbg=0x7f020029;
        public static final int carseries_barbg_selector_center=0x7f02002a;
        public static final int carseries_barbg_selector_left=0x7f02002b;
        public static final int carseries_barbg_selector_right=0x7f02002c;
        public static final int cmt_btn_selector_cancel=0x7f02002d;
        public static final int cmt_btn_selector_post=0x7f02002e;
        public static final int cmt_btn_selector_sharecmt=0x7f02002f;
        public static final int cmt_input_bg=0x7f020030;
        public static final int comment_btn_selector_black=0x7f020031;
        public static final int comment_btn_selector_white=0x7f020032;
        public static final int comment_default_avatar=0x7f020033;
        public static final int comment_lvitem_bg_pressed=0x7f020034;
        public static final int comment_lvitem_bg_selector=0x7f020035;
        public static final int comment_num_bg=0x7f020036;
        public static final int default_launcherad=0x7f020037;
        public static final int dialog_button_normal=0x7f020038;
        public static final int dialog_button_pressed=0x7f020039;
        public static final int dialog_button_pressed_rightangle=0x7f02003a;
        public static final int dialog_button_rightangle_selector=0x7f02003b;
        public static final int dialog_button_selector=0x7f02003c;
        public static final int guider_point_selector=0x7f02003d;
        public static final int home_btn_selector=0x7f02003e;
        public static final int ic_launcher=0x7f02003f;
        public static final int icon_series_car_0=0x7f020040;
        public static final int icon_series_car_1=0x7f020041;
        public static final int icon_series_descr_0=0x7f020042;
        public static final int icon_series_descr_1=0x7f020043;
        public static final int icon_series_param_0=0x7f020044;
        public static final int icon_series_param_1=0x7f020045;
        public static final int icon_series_photo_0=0x7f020046;
        public static final int icon_series_photo_1=0x7f020047;
        public static final int icon_series_saler_0=0x7f020048;
        public static final int icon_series_saler_1=0x7f020049;
        public static final int itemview_paramitem_selector0=0x7f02004a;
        public static final int itemview_paramitem_selector1=0x7f02004b;
        public static final int itemview_saleritem_gray=0x7f02004c;
        public static final int itemview_saleritem_graymore=0x7f02004d;
        public static final int itemview_saleritem_selector0=0x7f02004e;
        public static final int itemview_saleritem_selector1=0x7f02004f;
        public static final int letter_overlay_bg=0x7f020050;
        public static final int mlistview_arrow=0x7f020051;
        public static final int news_lvitem_bg=0x7f020052;
        public static final int poster_0=0x7f020053;
        public static final int poster_1=0x7f020054;
        public static final int poster_2=0x7f020055;
        public static final int poster_inter=0x7f020056;
        public static final int poster_inter1=0x7f020057;
        public static final int poster_interbtn_selector=0x7f020058;
        public static final int poster_point0=0x7f020059;
        public static final int poster_point1=0x7f02005a;
        public static final int progress_bg=0x7f02005b;
        public static final int shape_transparent=0x7f02005c;
        public static final int share_btn_selector_black=0x7f02005d;
        public static final int share_btn_selector_white=0x7f02005e;
        public static final int share_email=0x7f02005f;
        /**share drawable**/
        public static final int share_qq=0x7f020060;
        public static final int share_qqzone=0x7f020061;
        public static final int share_savepic=0x7f020062;
        public static final int share_sina=0x7f020063;
        public static final int share_sms=0x7f020064;
        public static final int share_tencent=0x7f020065;
        public static final int share_weixin=0x7f020066;
        public static final int share_weixinq=0x7f020067;
        /**share_cancel**/
        public static final int sharedialog_cancel_normal=0x7f020068;
        public static final int sharedialog_cancel_pressed=0x7f020069;
        public static final int sharedialog_cancel_selector=0x7f02006a;
        public static final int sharedialog_other_pressed=0x7f02006b;
        public static final int sharedialog_other_selector=0x7f02006c;
        public static final int story_vpitem_textbg=0x7f02006d;
        /**tabselector**/
        public static final int tab_carmodel_blue=0x7f02006e;
        public static final int tab_carmodel_gray=0x7f02006f;
        public static final int tab_carmodel_white=0x7f020070;
        public static final int tab_driving_blue=0x7f020071;
        public static final int tab_driving_gray=0x7f020072;
        public static final int tab_driving_white=0x7f020073;
        public static final int tab_news_blue=0x7f020074;
        public static final int tab_news_gray=0x7f020075;
        public static final int tab_news_white=0x7f020076;
        public static final int tab_picture_blue=0x7f020077;
        public static final int tab_picture_gray=0x7f020078;
        public static final int tab_picture_white=0x7f020079;
        public static final int tab_story_blue=0x7f02007a;
        public static final int tab_story_gray=0x7f02007b;
        public static final int tab_story_white=0x7f02007c;
        public static final int tabselector_carmodel=0x7f02007d;
        public static final int tabselector_driving=0x7f02007e;
        public static final int tabselector_news=0x7f02007f;
        public static final int tabselector_story=0x7f020080;
        public static final int topbar_bg_image=0x7f020081;
        public static final int welcome=0x7f020082;
    }
    public static final class id {
        public static final int cardetail_lvitem_bartitle=0x7f0b0008;
        public static final int cardetail_lvitem_listview=0x7f0b0009;
        public static final int cardetail_lvitem_lvitem_key=0x7f0b000b;
        public static final int cardetail_lvitem_lvitem_layout=0x7f0b000a;
        public static final int cardetail_lvitem_lvitem_value=0x7f0b000c;
        public static final int carmodel_infolist_des=0x7f0b002b;
        public static final int carmodel_infolist_gridview=0x7f0b002c;
        public static final int carmodel_infolist_logo=0x7f0b0029;
        public static final int carmodel_infolist_title=0x7f0b002a;
        public static final int carmodel_layout_contain=0x7f0b000d;
        public static final int carmodellist_gvitem_image=0x7f0b0001;
        public static final int carmodellist_gvitem_layout=0x7f0b0000;
        public static final int carmodellist_gvitem_name=0x7f0b0002;
        public static final int carmodellist_letterlist=0x7f0b0004;
        public static final int carmodellist_letterlist_overlay=0x7f0b0005;
        public static final int carmodellist_listview=0x7f0b0003;
        public static final int carmodellist_lvitem_brandclass=0x7f0b0006;
        public static final int carmodellist_lvitem_gridview=0x7f0b0007;
        public static final int carseries_contain_tags=0x7f0b001d;
        public static final int carseries_contain_viewflipper=0x7f0b0026;
        public static final int carseries_desc_layout=0x7f0b001e;
        public static final int carseries_desc_text=0x7f0b001f;
        public static final int carseries_detail_brandname=0x7f0b0016;
        public static final int carseries_detail_containlayout=0x7f0b0013;
        public static final int carseries_detail_displacement=0x7f0b0018;
        public static final int carseries_detail_logo=0x7f0b0014;
        public static final int carseries_detail_name=0x7f0b0015;
        public static final int carseries_detail_oilwear=0x7f0b0019;
        public static final int carseries_detail_price=0x7f0b001c;
        public static final int carseries_detail_rank=0x7f0b001a;
        public static final int carseries_detail_seriesname=0x7f0b0017;
        public static final int carseries_detail_size=0x7f0b001b;
        public static final int carseries_gvitem_image=0x7f0b0027;
        public static final int carseries_gvitem_name=0x7f0b0028;
        public static final int carseries_itemview_desc_tv=0x7f0b000e;
        public static final int carseries_photo_layout=0x7f0b0022;
        public static final int carseries_photo_text=0x7f0b0023;
        public static final int carseries_saler_layout=0x7f0b0024;
        public static final int carseries_saler_text=0x7f0b0025;
        public static final int carseries_series_layout=0x7f0b0020;
        public static final int carseries_series_text=0x7f0b0021;
        public static final int comment_bottombar_layout=0x7f0b002d;
        public static final int comment_btn_close=0x7f0b0034;
        public static final int comment_btn_close_layout=0x7f0b0031;
        public static final int comment_btn_postcmt=0x7f0b0030;
        public static final int comment_btn_sharecmt=0x7f0b002f;
        public static final int comment_edt_content=0x7f0b002e;
        public static final int comment_listview=0x7f0b0032;
        public static final int comment_listview_emptytextview=0x7f0b0033;
        public static final int comment_lvitem_avatar=0x7f0b0035;
        public static final int comment_lvitem_content=0x7f0b0036;
        public static final int comment_lvitem_pubdate=0x7f0b0037;
        public static final int cover_viewpager=0x7f0b0040;
        public static final int cover_vpitem_btn_carmodel=0x7f0b0047;
        public static final int cover_vpitem_btn_driving=0x7f0b0045;
        public static final int cover_vpitem_btn_news=0x7f0b0044;
        public static final int cover_vpitem_btn_story=0x7f0b0046;
        public static final int cover_vpitem_comment_btn=0x7f0b0041;
        public static final int cover_vpitem_comment_num=0x7f0b0042;
        public static final int cover_vpitem_des=0x7f0b004b;
        public static final int cover_vpitem_image=0x7f0b0048;
        public static final int cover_vpitem_pubdate=0x7f0b004a;
        public static final int cover_vpitem_share_btn=0x7f0b0043;
        public static final int cover_vpitem_title=0x7f0b0049;
        public static final int dialog_shareby_cancel=0x7f0b0050;
        public static final int dialog_shareby_sina=0x7f0b004e;
        public static final int dialog_shareby_tencentweibo=0x7f0b004f;
        public static final int driving_layout_contain=0x7f0b0053;
        public static final int drivinglist_listview=0x7f0b0054;
        public static final int drivinglist_listview_emptytextview=0x7f0b0055;
        public static final int drivinglist_lvitem_pic=0x7f0b0056;
        public static final int guider_layout_item_bottom=0x7f0b005c;
        public static final int guider_layout_item_bottom1=0x7f0b005d;
        public static final int guider_layout_item_btn=0x7f0b005f;
        public static final int guider_layout_item_img=0x7f0b005e;
        public static final int guider_layout_points=0x7f0b0058;
        public static final int guider_layout_viewpager=0x7f0b0057;
        public static final int guider_point0=0x7f0b0059;
        public static final int guider_point1=0x7f0b005a;
        public static final int guider_point2=0x7f0b005b;
        public static final int itemview_carmodel_listview=0x7f0b0012;
        public static final int itemview_carmodelitem_arrow=0x7f0b0060;
        public static final int itemview_carmodelitem_image=0x7f0b0061;
        public static final int itemview_carmodelitem_name=0x7f0b0062;
        public static final int itemview_carmodelitem_price=0x7f0b0063;
        public static final int itemview_carmodelitem_rank=0x7f0b0064;
        public static final int itemview_carparam_listview=0x7f0b000f;
        public static final int itemview_photo_gridview=0x7f0b0010;
        public static final int itemview_saler_address=0x7f0b006b;
        public static final int itemview_saler_contact=0x7f0b006c;
        public static final int itemview_saler_listview=0x7f0b0011;
        public static final int itemview_saler_name=0x7f0b0065;
        public static final int itemview_saler_price=0x7f0b006a;
        public static final int itemview_saler_telphone=0x7f0b0069;
        public static final int launcher_ad=0x7f0b006d;
        public static final int mlistview_footer_content=0x7f0b0071;
        public static final int mlistview_footer_hint_textview=0x7f0b0072;
        public static final int mlistview_footer_progressbar=0x7f0b0073;
        public static final int mlistview_header_arrow=0x7f0b0078;
        public static final int mlistview_header_content=0x7f0b0074;
        public static final int mlistview_header_hint_textview=0x7f0b0076;
        public static final int mlistview_header_progressbar=0x7f0b0079;
        public static final int mlistview_header_text=0x7f0b0075;
        public static final int mlistview_header_time=0x7f0b0077;
        /**news_layout id**/
        public static final int news_detail_webview=0x7f0b007a;
        public static final int news_layout_contain=0x7f0b007b;
        /**banner include id**/
        public static final int newslist_banner_include_layout=0x7f0b0085;
        public static final int newslist_banner_pointlayout=0x7f0b0087;
        public static final int newslist_banner_viewpager=0x7f0b0086;
        public static final int newslist_listview=0x7f0b007c;
        public static final int newslist_listview_emptytextview=0x7f0b007d;
        public static final int newslist_lvitem_comment=0x7f0b0082;
        public static final int newslist_lvitem_comment_num=0x7f0b0084;
        public static final int newslist_lvitem_comment_numbg=0x7f0b0083;
        public static final int newslist_lvitem_des=0x7f0b0080;
        public static final int newslist_lvitem_pic=0x7f0b007f;
        public static final int newslist_lvitem_share=0x7f0b0081;
        public static final int newslist_lvitem_title=0x7f0b007e;
        public static final int newslist_vpitem_des=0x7f0b0089;
        public static final int newslist_vpitem_image=0x7f0b0088;
        public static final int progress_custom_progressbar=0x7f0b008d;
        public static final int progress_custom_progresstext=0x7f0b008e;
        /**share oauth
         */
        public static final int share_oauth_back=0x7f0b008b;
        public static final int share_oauth_title=0x7f0b008a;
        public static final int share_oauth_webview=0x7f0b008c;
        public static final int sharechoice_cancel=0x7f0b004d;
        public static final int sharechoice_gridview=0x7f0b004c;
        public static final int sharechoice_gvitem_icon=0x7f0b0051;
        public static final int sharechoice_gvitem_title=0x7f0b0052;
        public static final int story_layout_contain=0x7f0b008f;
        /** storylist_viewpager**/
        public static final int storylist_viewpager=0x7f0b0090;
        public static final int storylist_vpitem_des=0x7f0b0094;
        public static final int storylist_vpitem_detail=0x7f0b0093;
        public static final int storylist_vpitem_pic=0x7f0b0091;
        public static final int storylist_vpitem_share=0x7f0b0095;
        public static final int storylist_vpitem_title=0x7f0b0092;
        public static final int tabImageView=0x7f0b006f;
        public static final int tabTextView=0x7f0b0070;
        /**mainTab_layout**/
        public static final int tabsLayout=0x7f0b006e;
        /** topbar include 中id
         */
        public static final int topbar_btn_back=0x7f0b0038;
        public static final int topbar_btn_comment=0x7f0b003a;
        public static final int topbar_btn_comment_help=0x7f0b003d;
        public static final int topbar_btn_share=0x7f0b0039;
        public static final int topbar_comment_num=0x7f0b003c;
        public static final int topbar_comment_num_help=0x7f0b003f;
        public static final int topbar_comment_num_layout=0x7f0b003b;
        public static final int topbar_comment_num_layout_help=0x7f0b003e;
        public static final int tv_dh=0x7f0b0068;
        public static final int tv_dz=0x7f0b0067;
        public static final int tv_jg=0x7f0b0066;
    }
    public static final class layout {
        /** car  **/
        public static final int car_brand_gvitem=0x7f030000;
        public static final int car_brand_layout=0x7f030001;
        public static final int car_brand_lvitem=0x7f030002;
        public static final int car_detail_lvitem=0x7f030003;
        public static final int car_detail_lvitem_lvitem=0x7f030004;
        public static final int car_layout=0x7f030005;
        public static final int car_seriesdetail_itemview_desc=0x7f030006;
        public static final int car_seriesdetail_itemview_param=0x7f030007;
        public static final int car_seriesdetail_itemview_photo=0x7f030008;
        public static final int car_seriesdetail_itemview_saler=0x7f030009;
        public static final int car_seriesdetail_itemview_series=0x7f03000a;
        public static final int car_seriesdetail_layout=0x7f03000b;
        public static final int car_serieslist_gvitem=0x7f03000c;
        public static final int car_serieslist_layout=0x7f03000d;
        /** comment **/
        public static final int comment_bottombar=0x7f03000e;
        public static final int comment_layout=0x7f03000f;
        public static final int comment_lvitem=0x7f030010;
        public static final int comment_topbar=0x7f030011;
        /** cover  **/
        public static final int cover_layout=0x7f030012;
        public static final int cover_vpitem=0x7f030013;
        public static final int cover_vpitem_bottombar=0x7f030014;
        public static final int cover_vpitem_center=0x7f030015;
        /**dialog
         */
        public static final int dialog_share_choice=0x7f030016;
        public static final int dialog_share_choice_comment=0x7f030017;
        public static final int dialog_share_choice_gvitem=0x7f030018;
        /** driving  **/
        public static final int driving_detail_layout=0x7f030019;
        public static final int driving_layout=0x7f03001a;
        public static final int driving_list_layout=0x7f03001b;
        public static final int driving_list_lvitem=0x7f03001c;
        /**guider activity**/
        public static final int guider_layout=0x7f03001d;
        public static final int guider_layout_item=0x7f03001e;
        /** include
         */
        public static final int itemview_carmodellist_item=0x7f03001f;
        public static final int itemview_salerlist_item=0x7f030020;
        /** launcher activity**/
        public static final int launcher_layout=0x7f030021;
        /** main **/
        public static final int maintab_layout=0x7f030022;
        public static final int maintab_tabitem=0x7f030023;
        public static final int mlistview_footer=0x7f030024;
        /**mlistview  include
         */
        public static final int mlistview_header=0x7f030025;
        /** news **/
        public static final int news_detail_layout=0x7f030026;
        public static final int news_layout=0x7f030027;
        public static final int news_list_layout=0x7f030028;
        public static final int news_list_lvitem=0x7f030029;
        public static final int news_list_lvitem_bottombar=0x7f03002a;
        /**banner include**/
        public static final int news_list_viewpager_layout=0x7f03002b;
        public static final int news_list_vpitem=0x7f03002c;
        /** share
         */
        public static final int oauth_layout=0x7f03002d;
        public static final int progress_custom=0x7f03002e;
        /** story **/
        public static final int story_detail_layout=0x7f03002f;
        public static final int story_layout=0x7f030030;
        public static final int story_list_layout=0x7f030031;
        public static final int story_list_vpitem=0x7f030032;
    }
    public static final class raw {
        /**ad
         */
        public static final int defaultdata_ad=0x7f050000;
        public static final int defaultdata_ad_news=0x7f050001;
        /**car
         */
        public static final int defaultdata_carlibrary=0x7f050002;
        /**cover
         */
        public static final int defaultdata_cover=0x7f050003;
        /**driving
         */
        public static final int defaultdata_driving=0x7f050004;
        /**news
         */
        public static final int defaultdata_news=0x7f050005;
        /** story
         */
        public static final int defaultdata_story=0x7f050006;
        public static final int temple_article=0x7f050007;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        /**car series
             info
         */
        public static final int carseries_info_brand=0x7f06001d;
        public static final int carseries_info_cc=0x7f060022;
        public static final int carseries_info_jb=0x7f060021;
        public static final int carseries_info_pl=0x7f06001f;
        public static final int carseries_info_scj=0x7f060023;
        public static final int carseries_info_series=0x7f06001e;
        public static final int carseries_info_yh=0x7f060020;
        public static final int carseries_str_desc=0x7f060024;
        public static final int carseries_str_param=0x7f060026;
        public static final int carseries_str_photo=0x7f060027;
        public static final int carseries_str_rank_help=0x7f06002e;
        public static final int carseries_str_saler=0x7f060028;
        public static final int carseries_str_saler_address=0x7f06002a;
        public static final int carseries_str_saler_price=0x7f060029;
        public static final int carseries_str_saler_price_help=0x7f06002c;
        public static final int carseries_str_saler_price_help1=0x7f06002d;
        public static final int carseries_str_saler_telphone=0x7f06002b;
        public static final int carseries_str_series=0x7f060025;
        /** cmtlist
         */
        public static final int cmtlist_empty_edttext=0x7f06001a;
        /** cover
         */
        public static final int cover_btnstr_carmodel=0x7f060012;
        public static final int cover_btnstr_driving=0x7f060010;
        public static final int cover_btnstr_news=0x7f06000f;
        public static final int cover_btnstr_story=0x7f060011;
        /** list
         */
        public static final int list_empty_msg=0x7f060018;
        public static final int list_guest_str=0x7f060019;
        /** mlistview
         */
        public static final int mlistview_footer_hint_excp=0x7f060008;
        public static final int mlistview_footer_hint_full=0x7f060007;
        public static final int mlistview_footer_hint_normal=0x7f060005;
        public static final int mlistview_footer_hint_ready=0x7f060006;
        public static final int mlistview_header_hint_loading=0x7f060003;
        public static final int mlistview_header_hint_normal=0x7f060001;
        public static final int mlistview_header_hint_ready=0x7f060002;
        public static final int mlistview_header_last_time=0x7f060004;
        public static final int newslist_str_comment=0x7f06001c;
        public static final int newslist_str_share=0x7f06001b;
        /** PullToRefresh
         */
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f06000c;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f06000e;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f06000d;
        public static final int pull_to_refresh_pull_label=0x7f060009;
        public static final int pull_to_refresh_refreshing_label=0x7f06000b;
        public static final int pull_to_refresh_release_label=0x7f06000a;
        public static final int share_by_sina=0x7f060030;
        public static final int share_by_tencentweibo=0x7f060031;
        public static final int share_cancel=0x7f06002f;
        public static final int share_oauth_title_qqzone=0x7f060033;
        public static final int share_oauth_title_sina=0x7f060032;
        public static final int share_oauth_title_tencentweibo=0x7f060034;
        public static final int share_toast_oauth_cancel=0x7f060036;
        public static final int share_toast_oauth_failure=0x7f060038;
        public static final int share_toast_oauth_progress=0x7f060037;
        public static final int share_toast_oauth_success=0x7f060035;
        public static final int share_toast_share_cancel=0x7f06003c;
        public static final int share_toast_share_failure=0x7f06003b;
        public static final int share_toast_share_success=0x7f06003a;
        public static final int share_toast_share_unknow=0x7f06003d;
        public static final int share_toast_uploading=0x7f060039;
        /**post cmt
         */
        public static final int thanks_for_post=0x7f060016;
        /** toast
         */
        public static final int toast_str_exit=0x7f060015;
        public static final int toast_str_network_notforce=0x7f060013;
        public static final int toast_str_request_failure=0x7f060014;
        public static final int toast_str_save_picture=0x7f06003e;
        public static final int toast_str_save_picture_failure=0x7f06003f;
        public static final int webview_error=0x7f060017;
    }
    public static final class style {
        public static final int AnimationActivityAlpha=0x7f070004;
        public static final int AnimationActivityLandLeft=0x7f070006;
        public static final int AnimationActivityLandRight=0x7f070008;
        public static final int AnimationActivityPort=0x7f07000a;
        public static final int AppBaseTheme=0x7f070000;
        /** Application theme. 
         */
        public static final int AppTheme=0x7f070001;
        /** Guide activity animation alpha
         */
        public static final int StyleGuideActivityAlpha=0x7f070003;
        public static final int StyleStartActivity=0x7f070002;
        public static final int StyleActivityLandLeft=0x7f070005;
        public static final int StyleActivityLandRight=0x7f070007;
        public static final int StyleActivityPortrait=0x7f070009;
        /**Self defined dialog style**/
        public static final int StyleCommonDialogTheme=0x7f07000b;
        public static final int StyleBottomMenu=0x7f07000c;
        public static final int StyleCoverBottombarBtn=0x7f07000d;
    }
}
