package com.mi.mimsgsdk;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2131231012;
    }

    public static final class layout {
        public static final int main = 2131427498;
    }

    public static final class string {
        public static final int app_name = 2131558454;
    }
}
