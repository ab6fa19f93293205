package com.jaltalor.soda.client.android;

/* Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class raw {
        public static final int poweredby2x=0x7f030000;
    }
    public static final class layout {
        public static final int main=0x7f020000;
    }
}
