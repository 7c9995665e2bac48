// Stand-in for the licence library's checker: there is no licence server here, so every check is refused.
package a.b.a.a.a;

import android.content.Context;

public class i {
    /** The reason the licence library gives for an app that is not licensed. */
    public static final int NOT_LICENSED = 0x0231;

    final Context context;
    final t policy;
    final String publicKey;

    public i(Context context, t policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    /** Checks the licence: always answers through the refusal callback. */
    public synchronized void a(m callback) {
        callback.b(NOT_LICENSED);
    }

    /** Releases the checker; it holds no connection. */
    public synchronized void a() {
    }
}
