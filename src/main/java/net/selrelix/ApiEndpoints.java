package net.selrelix;

import app.lifecycle.AppContext;

public final class ApiEndpoints {
    
    public static final ApiEndpoints companion = null;
    
    /**
     * Built once when the class loads from AppContext.scheme and AppContext.domain; later changes
     * to those are not seen here.
     */
    public static final String baseUrl;

    static {
        StringBuilder builder = new StringBuilder();
        builder.append(AppContext.scheme).append("://").append("api").append(".");
        baseUrl = builder.append(AppContext.domain).toString();
    }
    
    public static final class Counters {
        public static final Counters INSTANCE;
        public static int first;
        public static int second;
        public static int third;

        static {
            first = 2;
            second = 3;
            third = 4;
            INSTANCE = new Counters();
            // The chain assigns the same values set above: first 2, second 3, third 4.
            third = (second = (first = 1 + 1) + 1) + 1;
        }
    }
    
}
