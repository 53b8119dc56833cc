package at.rags.morpheus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class string {
        public static final int app_name=0x7f0e0028;
    }
    public static final class raw {
        public static final int article=0x7f0d0000;
        public static final int article_section=0x7f0d0001;
        public static final int articles=0x7f0d0002;
        public static final int error=0x7f0d0004;
        public static final int product=0x7f0d0006;
    }
}
