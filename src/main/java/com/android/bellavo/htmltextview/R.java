package com.android.bellavo.htmltextview;

/**
 *  Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class string {
        public static final int app_name=0x7f0e0028;
    }
    public static final class raw {
        public static final int dirty=0x7f0d0003;
        public static final int nestedfontsize=0x7f0d0005;
        public static final int test=0x7f0d0007;
    }
}
