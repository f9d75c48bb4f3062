package ai.lormera.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

/**
 * JNI thunk: forwards the SCO audio state from received broadcasts to native code.
 */
class RustScoStateReceiver(@JvmField var mNativePtr: Long) : BroadcastReceiver() {
    private external fun nativeOnScoStateChanged(nativePtr: Long, state: Int)

    override fun onReceive(context: Context?, intent: Intent?) {
        // A single read keeps the zero check and the native call on the same pointer.
        val ptr = mNativePtr
        if (ptr == 0L) return
        // A null intent or missing extra is still forwarded, as -1.
        val state = intent?.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) ?: -1
        nativeOnScoStateChanged(ptr, state)
    }
}
