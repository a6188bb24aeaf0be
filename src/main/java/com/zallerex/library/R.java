package com.zallerex.library;

public final class R {
    public static final class id {
        public static final int zallerex_body_tag = 2131297146;
        public static final int zallerex_view_circle_tag = 2131297147;
    }

    public static final class string {
        public static final int app_name = 2131689533;
    }
}
