package it.sfera.atc;

public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f01000f;
        public static final int buttonBarStyle=0x7f01000e;
        public static final int cameraBearing=0x7f010001;
        public static final int cameraTargetLat=0x7f010002;
        public static final int cameraTargetLng=0x7f010003;
        public static final int cameraTilt=0x7f010004;
        public static final int cameraZoom=0x7f010005;
        public static final int mapType=0x7f010000;
        public static final int uiCompass=0x7f010006;
        public static final int uiRotateGestures=0x7f010007;
        public static final int uiScrollGestures=0x7f010008;
        public static final int uiTiltGestures=0x7f010009;
        public static final int uiZoomControls=0x7f01000a;
        public static final int uiZoomGestures=0x7f01000b;
        public static final int useViewLifecycle=0x7f01000c;
        public static final int zOrderOnTop=0x7f01000d;
    }
    public static final class color {
        public static final int black_overlay=0x7f060000;
    }
    public static final class drawable {
        public static final int browser=0x7f020000;
        public static final int button=0x7f020001;
        public static final int button_back=0x7f020002;
        public static final int button_custom=0x7f020003;
        public static final int button_menu=0x7f020004;
        public static final int button_ok=0x7f020005;
        public static final int email=0x7f020006;
        public static final int flag=0x7f020007;
        public static final int home=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int line=0x7f02000a;
        public static final int menu=0x7f02000b;
        public static final int phone=0x7f02000c;
        public static final int sfera=0x7f02000d;
        public static final int start=0x7f02000e;
        public static final int wall=0x7f02000f;
        public static final int warning=0x7f020010;
        public static final int web=0x7f020011;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f040016;
        public static final int MapExploreLayout=0x7f040011;
        public static final int WhereAmILayout=0x7f040019;
        public static final int aree_fuoco=0x7f040020;
        public static final int button1=0x7f040013;
        public static final int button2=0x7f040014;
        public static final int button3=0x7f040015;
        public static final int button4=0x7f040018;
        public static final int button5=0x7f040017;
        public static final int imageView1=0x7f040004;
        public static final int imageView2=0x7f040007;
        public static final int imageView3=0x7f04000b;
        public static final int imageView4=0x7f04000e;
        public static final int map=0x7f040012;
        public static final int none=0x7f040000;
        public static final int normal=0x7f040001;
        public static final int oasi=0x7f04001f;
        public static final int p_nazionali=0x7f04001a;
        public static final int p_regionali=0x7f04001b;
        public static final int r_nazionali=0x7f04001c;
        public static final int r_regionali=0x7f04001d;
        public static final int satellite=0x7f040002;
        public static final int sic=0x7f040022;
        public static final int sic_mare=0x7f040023;
        public static final int terrain=0x7f040003;
        public static final int textView1=0x7f040005;
        public static final int textView2=0x7f040008;
        public static final int textView3=0x7f040006;
        public static final int textView4=0x7f040009;
        public static final int textView5=0x7f04000a;
        public static final int textView6=0x7f04000c;
        public static final int textView7=0x7f04000d;
        public static final int textView8=0x7f04000f;
        public static final int textView9=0x7f040010;
        public static final int z_rip_cat=0x7f04001e;
        public static final int zps=0x7f040021;
    }
    public static final class layout {
        public static final int activity_atc=0x7f030000;
        public static final int contacts_atc=0x7f030001;
        public static final int map_explore_atc=0x7f030002;
        public static final int map_update_atc=0x7f030003;
        public static final int menu_atc=0x7f030004;
        public static final int notes_atc=0x7f030005;
        public static final int where_am_i_atc=0x7f030006;
    }
    public static final class menu {
        public static final int activity_atc=0x7f080000;
        public static final int contacts_atc=0x7f080001;
        public static final int map_explore_atc=0x7f080002;
        public static final int where_am_i_atc=0x7f080003;
    }
    public static final class string {
        public static final int ATC=0x7f05000c;
        public static final int address_text=0x7f05001c;
        public static final int address_title=0x7f05001b;
        public static final int app_name=0x7f05000b;
        public static final int aree_fuoco=0x7f050019;
        public static final int close_updater=0x7f05002c;
        public static final int common_google_play_services_enable_button=0x7f050006;
        public static final int common_google_play_services_enable_text=0x7f050005;
        public static final int common_google_play_services_enable_title=0x7f050004;
        public static final int common_google_play_services_install_button=0x7f050003;
        public static final int common_google_play_services_install_text_phone=0x7f050001;
        public static final int common_google_play_services_install_text_tablet=0x7f050002;
        public static final int common_google_play_services_install_title=0x7f050000;
        public static final int common_google_play_services_unknown_issue=0x7f050009;
        public static final int common_google_play_services_update_button=0x7f05000a;
        public static final int common_google_play_services_update_text=0x7f050008;
        public static final int common_google_play_services_update_title=0x7f050007;
        public static final int contacts=0x7f05000f;
        public static final int developed_by=0x7f050023;
        public static final int email_text=0x7f05001f;
        public static final int email_title=0x7f05001e;
        public static final int explore=0x7f05000d;
        public static final int hybrid=0x7f050026;
        public static final int legal=0x7f05001a;
        public static final int legal_notes=0x7f050010;
        public static final int main_menu=0x7f050011;
        public static final int map_update=0x7f05002b;
        public static final int maps_not_ok=0x7f05002e;
        public static final int maps_ok=0x7f05002d;
        public static final int menu_mappe=0x7f050029;
        public static final int normal=0x7f050024;
        public static final int oasi_di_protezione=0x7f050028;
        public static final int parchi_naturali_regionali=0x7f050013;
        public static final int parchi_nazionali=0x7f050012;
        public static final int phone_fax_text=0x7f050022;
        public static final int phone_fax_title=0x7f05001d;
        public static final int responsabile=0x7f05002a;
        public static final int riserve_naturali_orientate_regionali=0x7f050015;
        public static final int riserve_naturali_statali=0x7f050014;
        public static final int satellite=0x7f050025;
        public static final int sic=0x7f050017;
        public static final int sic_marine=0x7f050018;
        public static final int web_text=0x7f050021;
        public static final int web_title=0x7f050020;
        public static final int whereami=0x7f05000e;
        public static final int zone_ripopolamento_cattura=0x7f050027;
        public static final int zps=0x7f050016;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int ButtonBar=0x7f070003;
        public static final int ButtonBarButton=0x7f070002;
        public static final int FullscreenActionBarStyle=0x7f070005;
        public static final int FullscreenTheme=0x7f070004;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme={
            0x7f01000e, 0x7f01000f
        };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle=1;
        public static final int ButtonBarContainerTheme_buttonBarStyle=0;
        public static final int[] MapAttrs={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_uiCompass=6;
        public static final int MapAttrs_uiRotateGestures=7;
        public static final int MapAttrs_uiScrollGestures=8;
        public static final int MapAttrs_uiTiltGestures=9;
        public static final int MapAttrs_uiZoomControls=10;
        public static final int MapAttrs_uiZoomGestures=11;
        public static final int MapAttrs_useViewLifecycle=12;
        public static final int MapAttrs_zOrderOnTop=13;
    }
}
