package com.DrameRo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class string {
        public static final int app_name=0x7f0e0028;
        public static final int menu_settings=0x7f0e0095;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0f0006;
        public static final int AppTheme=0x7f0f0007;
    }
}
