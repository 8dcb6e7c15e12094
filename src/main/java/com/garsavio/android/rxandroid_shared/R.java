package com.garsavio.android.rxandroid_shared;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name;

        static {
            string.app_name = 2131689518;
        }

        private string() {
        }
    }
}
