/*
 * Builds the API base address once at class load and keeps numeric event codes in a nested holder.
 */
package net.selrelix;

import app.lifecycle.AppContext;

public final class ApiEndpoints {
    
    public static final ApiEndpoints companion = null;
    
    public static final String baseUrl;

    static {
        StringBuilder builder = new StringBuilder();
        builder.append(AppContext.scheme).append("://").append("api").append(".");
        baseUrl = builder.append(AppContext.domain).toString();
    }
    
    public static final class EventCodes {
        public static final EventCodes INSTANCE;
        /**
         * The codes are non-final, so other code can still reassign them after initialization.
         */
        public static int configRefreshed;
        public static int connectionChanged;
        public static int serverSelected;

        static {
            configRefreshed = 2;
            connectionChanged = 3;
            serverSelected = 4;
            INSTANCE = new EventCodes();
            // The chain assigns the same values set above: configRefreshed 2, connectionChanged 3,
            // serverSelected 4.
            serverSelected = (connectionChanged = (configRefreshed = 1 + 1) + 1) + 1;
        }
    }
    
}
