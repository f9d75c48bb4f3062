/*
 * Relays communication-device changes from AudioManager to native code, passing only the stored
 * pointer; zero means nothing is forwarded.
 */
package ai.lormera.sdk

import android.media.AudioDeviceInfo
import android.media.AudioManager

/**
 * JNI thunk: forwards communication device changes to native code.
 */
class RustCommDeviceListener(@JvmField var mNativePtr: Long) : AudioManager.OnCommunicationDeviceChangedListener {
    private external fun nativeOnCommDeviceChanged(nativePtr: Long)

    override fun onCommunicationDeviceChanged(device: AudioDeviceInfo?) {
        // Read once so the zero check and the native call see the same pointer.
        val ptr = mNativePtr
        if (ptr != 0L) {
            nativeOnCommDeviceChanged(ptr)
        }
    }
}
