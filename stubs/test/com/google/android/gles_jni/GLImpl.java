/*
 * Stand-in for Android's GL binding (JNI in android-all), which EGL's constants make on loading:
 * nothing calls it. Part of the renderer stand-in, see bml.prods.plasmalwp.RendererStandIn.
 */
package com.google.android.gles_jni;

public class GLImpl {
}
