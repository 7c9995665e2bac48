// Stand-in for the market billing service interface (In-App Billing v2): one call that takes a request bundle and answers with a response bundle.
package a.a.a.a;

import android.os.Bundle;
import android.os.RemoteException;

public interface d {
    Bundle a(Bundle request) throws RemoteException;
}
