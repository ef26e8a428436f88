package d.d.d.v;

import java.util.UUID;

/** Stand-in for the shrunk name of Firebase Messaging's token store: this process's token, made once. */
public final class n0 {
    private String token;

    public synchronized String token() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
