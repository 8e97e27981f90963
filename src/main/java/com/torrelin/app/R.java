package com.torrelin.app;

public final class R {

    private R() {}

    public static final class id {
        private id() {}

        public static int txtTime = 2131362359;
        public static int cardLiveMode = 2131361905;

        public static int btnWhatsappHeader = 2131361901;
        public static int btnFacebook = 2131361886;
        public static int btnTelegram = 2131361895;
        public static int btnInstagram = 2131361887;
        public static int btnTimerOff = 2131361899;
        public static int btnTimer60 = 2131361898;
        public static int btnTimer30 = 2131361897;
        public static int btnTimer15 = 2131361896;
        public static int txtTimerStatus = 2131362360;
        public static int btnPlay = 2131361889;
        public static int btnStop = 2131361894;
        public static int btnWebsiteFooter = 2131361900;
        public static int btnPrivacyFooter = 2131361890;
        public static int btnSongAction = 2131361893;
        public static int txtMarqueeDedica = 2131362351;
        public static int progressBarDediche = 2131362208;
        public static int editSearchSongs = 2131361971;
        public static int txtAlbum = 2131362345;
        public static int btnSendMessage = 2131361891;
        public static int switchNotifications = 2131362288;
        public static int txtAdminListeners = 2131362340;
        public static int btnAdminToggleUser = 2131361883;
        public static int toggleGroupTimer = 2131362325;
        public static int txtInOndaStatus = 2131362346;
        public static int btnSendPush = 2131361892;
        public static int btnAdminSkip = 2131361882;
        public static int txtSongTime = 2131362357;

        public static int adminTabs = 2131361861;
        public static int rvAdminMain = 2131362222;
        public static int swipeAdmin = 2131362285;
        public static int searchContainer = 2131362235;

        public static int viewPager = 2131362369;

        public static int dialogTitle = 2131361950;
        public static int dialogMessage = 2131361948;
        public static int dialogYes = 2131361951;
        public static int dialogNo = 2131361949;

        public static int txtAdminUserStatus = 2131362343;
        public static int txtAdminUserUid = 2131362344;
        public static int btnDeleteDedica = 2131361885;
        public static int btnApproveDedica = 2131361884;
        public static int txtAdminMittente = 2131362342;
        public static int txtAdminMessaggio = 2131362341;
        public static int rvDediche = 2131362223;
        public static int swipeDediche = 2131362286;
        public static int btnInviaDediche = 2131361888;
        public static int editPushMessage = 2131361970;

        public static int swipeUsers = 2131362287;
        public static int rvUsers = 2131362224;
        public static int txtUserCount = 2131362361;
        public static int txtUserUID = 2131362362;
        public static int webViewDediche = 2131362377;

        public static int txtSongTitle = 2131362358;
        public static int txtSongArtist = 2131362356;
        public static int imgCover = 2131362075;

        public static int cardNormalMode = 2131361906;
        public static int txtLiveNomeInOnda = 2131362348;
        public static int txtLiveStreamerTitle = 2131362349;
        public static int txtLiveArgomento = 2131362347;
        public static int imgLiveCover = 2131362078;
        public static int txtLiveTitoloCanzone = 2131362350;

        public static int txtMittenteDestinatario = 2131362353;
        public static int txtMessaggio = 2131362352;

        public static int txtNext = 2131362354;
        public static int txtNowPlaying = 2131362355;

        public static int imgEcgTop = 2131362077;
        public static int imgEcgBottom = 2131362076;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131558429;
        public static int fragment_player = 2131558459;
        public static int fragment_dediche = 2131558458;
        public static int fragment_push_admin = 2131558460;
        public static int fragment_settings = 2131558461;
        public static int fragment_admin = 2131558456;
        public static int activity_dediche_web = 2131558428;
        public static int item_admin_dedica = 2131558464;
        public static int item_admin_user = 2131558466;
        public static int item_admin_song = 2131558465;
        public static int custom_dialog = 2131558430;
        public static int fragment_admin_users = 2131558457;
        public static int item_dedica = 2131558467;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131820572;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 2131099753;
        public static int timer_button_bg = 2131100432;
        public static int timer_button_stroke = 2131100433;
        public static int timer_button_text = 2131100434;
        public static int red_batticuore = 2131100419;
        public static int background_dark = 2131099677;
        public static int black = 2131099682;
        public static int white = 2131100437;
        public static int blue_batticuore = 2131099683;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 2131230953;
        public static int ic_launcher_background = 2131230952;
        public static int ecg_bottom = 2131230858;
        public static int ecg_line = 2131230859;
        public static int logo_torrelin = 2131230969;
        public static int logo_splash = 2131230970;
        public static int ecg_rainbow = 2131230860;
        public static int ico_instagram = 2131230964;
        public static int ico_facebook = 2131230963;
        public static int ico_telegram = 2131230965;
        public static int ico_whatsapp = 2131230966;
        public static int player_container_bg = 2131231043;
        public static int ic_notification_small = 2131230961;
    }

    public static final class style {
        private style() {}
        public static int Theme_TorreLin = 2131886755;
        public static int Theme_TorreLin_Admin = 2131886756;
        public static int Theme_App_Starting = 2131886649;
        public static int TextAppearance_TorreLin_Tab = 2131886645;
        public static int RoundedImageView = 2131886443;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689474;
        public static int ic_launcher_foreground = 2131689473;
    }
}
