// Stand-in (stubs/) for android-all's native GL class, which EGL10's constant EGL_NO_CONTEXT builds when EGL10
// loads. Under Robolectric that happens outside the sandbox, where the native GL library is absent; this class,
// first on the test class path, only lets it load. The GL that drawing uses comes from EGLImpl's contexts.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
