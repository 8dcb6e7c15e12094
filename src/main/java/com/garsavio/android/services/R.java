package com.garsavio.android.services;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent;
        public static int colorPrimary;
        public static int colorPrimaryDark;

        static {
            color.colorPrimary = 2131034160;
            color.colorPrimaryDark = 2131034161;
            color.colorAccent = 2131034159;
        }

        private color() {
        }
    }

    public static final class drawable {
        public static int deviceicon;
        public static int icon;
        public static int icon_bw;
        public static int icon_small;

        static {
            drawable.deviceicon = 2131165292;
            drawable.icon = 2131165310;
            drawable.icon_bw = 2131165311;
            drawable.icon_small = 2131165312;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static int action_settings;
        public static int action_shutdown;
        public static int btnDetailsCancelDeviceName;
        public static int btnDetailsSaveDeviceName;
        public static int btnEdit;
        public static int btnExit;
        public static int buttonContainer;
        public static int cbAutostart;
        public static int cbStayawake;
        public static int cbSysApps;
        public static int etChangeDeviceName;
        public static int imageView2;
        public static int ivAppIcon;
        public static int lable1;
        public static int lable2;
        public static int lable3;
        public static int linearLayout1;
        public static int linearLayout2;
        public static int linearLayout3;
        public static int listView1;
        public static int llDeviceInfoBox;
        public static int relativeLayout2;
        public static int relativeLayout3;
        public static int spNetworkInterface;
        public static int testableapps_item;
        public static int tvAppName;
        public static int tvAppRxVersion;
        public static int tvDetailsAndroidVersion;
        public static int tvDetailsDeviceName;
        public static int tvDetailsModelName;
        public static int tvDetailsGarsavioVersion;
        public static int tvDeviceName;
        public static int tvDevicePort;
        public static int tvDiscoveryPort;
        public static int tvModelName;
        public static int tvGarsavioVersion;

        static {
            id.lable1 = 2131230885;
            id.lable2 = 2131230886;
            id.lable3 = 2131230887;
            id.tvModelName = 2131231058;
            id.tvGarsavioVersion = 2131231059;
            id.tvDeviceName = 2131231055;
            id.tvDiscoveryPort = 2131231057;
            id.tvDevicePort = 2131231056;
            id.tvAppName = 2131231049;
            id.tvAppRxVersion = 2131231050;
            id.btnEdit = 2131230797;
            id.btnExit = 2131230798;
            id.linearLayout1 = 2131230892;
            id.linearLayout2 = 2131230893;
            id.linearLayout3 = 2131230894;
            id.cbAutostart = 2131230802;
            id.cbStayawake = 2131230803;
            id.cbSysApps = 2131230804;
            id.action_settings = 2131230779;
            id.action_shutdown = 2131230780;
            id.tvDetailsModelName = 2131231053;
            id.tvDetailsGarsavioVersion = 2131231054;
            id.tvDetailsAndroidVersion = 2131231051;
            id.btnDetailsSaveDeviceName = 2131230796;
            id.btnDetailsCancelDeviceName = 2131230795;
            id.tvDetailsDeviceName = 2131231052;
            id.etChangeDeviceName = 2131230849;
            id.ivAppIcon = 2131230883;
            id.testableapps_item = 2131231022;
            id.listView1 = 2131230896;
            id.buttonContainer = 2131230799;
            id.llDeviceInfoBox = 2131230898;
            id.relativeLayout2 = 2131230954;
            id.relativeLayout3 = 2131230955;
            id.spNetworkInterface = 2131230993;
            id.imageView2 = 2131230876;
        }

        private id() {
        }
    }

    public static final class layout {
        public static int changedevicename;
        public static int main;
        public static int testableappitem;

        static {
            layout.main = 2131427377;
            layout.changedevicename = 2131427358;
            layout.testableappitem = 2131427423;
        }

        private layout() {
        }
    }

    public static final class menu {
        public static int menu;

        static {
            R.menu.menu = 2131492864;
        }

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher;
        public static int ic_launcher_round;

        static {
            mipmap.ic_launcher = 2131558400;
            mipmap.ic_launcher_round = 2131558401;
        }

        private mipmap() {
        }
    }

    public static final class string {
        public static int CLOSE_APP_WINDOW_MESSAGE;
        public static int CLOSE_APP_WINDOW_TITLE;
        public static int DEFAULT_PORT_CHANGE;
        public static int DEFAULT_PORT_CHANGE_ERROR_WINDOW_TITLE;
        public static int DEFAULT_PORT_CHANGE_TCP_ERROR;
        public static int DEFAULT_PORT_CHANGE_UDP_ERROR;
        public static int DEFAULT_PORT_CHANGE_WINDOW_TITLE;
        public static int WARNING_MISSING_DRAW_OVER_OTHER_APK_PERMISSION;
        public static int WARNING_MISSING_DRAW_OVER_OTHER_APK_XIAOMI_PERMISSION;
        public static int WARNING_MISSING_POWER_CONNECTION;
        public static int WARNING_MISSING_STORAGE_PERMISSION_PERMISSION;
        public static int app_name;
        public static int app_version;
        public static int autostart;
        public static int btn_apps;
        public static int btn_device;
        public static int btn_settings;
        public static int btn_web;
        public static int stayawake;
        public static int sysapps;

        static {
            string.stayawake = 2131689601;
            string.sysapps = 2131689603;
            string.autostart = 2131689521;
            string.btn_device = 2131689524;
            string.btn_settings = 2131689525;
            string.btn_apps = 2131689523;
            string.btn_web = 2131689526;
            string.WARNING_MISSING_DRAW_OVER_OTHER_APK_PERMISSION = 2131689479;
            string.WARNING_MISSING_POWER_CONNECTION = 2131689482;
            string.WARNING_MISSING_STORAGE_PERMISSION_PERMISSION = 2131689487;
            string.WARNING_MISSING_DRAW_OVER_OTHER_APK_XIAOMI_PERMISSION = 2131689480;
            string.DEFAULT_PORT_CHANGE_WINDOW_TITLE = 2131689478;
            string.DEFAULT_PORT_CHANGE_ERROR_WINDOW_TITLE = 2131689475;
            string.DEFAULT_PORT_CHANGE = 2131689474;
            string.DEFAULT_PORT_CHANGE_TCP_ERROR = 2131689476;
            string.DEFAULT_PORT_CHANGE_UDP_ERROR = 2131689477;
            string.CLOSE_APP_WINDOW_TITLE = 2131689473;
            string.CLOSE_APP_WINDOW_MESSAGE = 2131689472;
            string.app_name = 2131689518;
            string.app_version = 2131689519;
        }

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme;
        public static int DialogTheme;

        static {
            style.AppTheme = 2131755016;
            style.DialogTheme = 2131755230;
        }

        private style() {
        }
    }

    public static final class xml {
        public static int provider_paths;

        static {
            xml.provider_paths = 2131886080;
        }

        private xml() {
        }
    }
}
