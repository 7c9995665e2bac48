// Stand-in for the licence library's server-managed policy: holds its context and obfuscator.
package a.b.a.a.a;

import android.content.Context;

public class t {
    final Context context;
    final a_2 obfuscator;

    public t(Context context, a_2 obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
