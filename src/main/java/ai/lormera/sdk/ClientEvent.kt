package ai.lormera.sdk

/**
 * Events a client session emits.
 *
 * Every event carries the [sessionId] the event belongs to so listeners can correlate
 * transcript, control, and lifecycle activity across sessions.
 */
sealed class ClientEvent {
    /**
     * Abstract, so every subclass must supply it. Because the class is sealed, a `when` over
     * ClientEvent can be exhaustive without an else branch.
     */
    abstract val sessionId: String

    data class MessageAdded(override val sessionId: String, val message: Message) : ClientEvent()
    data class MessageUpdated(override val sessionId: String, val id: String, val message: Message) : ClientEvent()
    /**
     * Both ids are carried, so listeners that correlate by sessionId can link the old id to
     * newSessionId.
     */
    data class SessionUpdated(override val sessionId: String, val newSessionId: String) : ClientEvent()

    /** Live [SessionControl] update. */
    data class ControlUpdated(override val sessionId: String, val control: SessionControl) : ClientEvent()
    data class Typing(override val sessionId: String, val state: TypingState) : ClientEvent()
    /**
     * Chat session ended with the given [reason].
     *
     * [acw] carries the session's ACW (after-call-wrap) config when there is one and is
     * `null` otherwise.
     */
    data class ChatSessionEnded(
        override val sessionId: String,
        val reason: String,
        val acw: Acw? = null,
    ) : ClientEvent()

    // Connection event family.
    data class Connected(override val sessionId: String) : ClientEvent()
    /**
     * Reason has the same DisconnectReason type that Disconnected carries.
     */
    data class Reconnecting(override val sessionId: String, val attempt: Int, val reason: DisconnectReason) : ClientEvent()
    data class Reconnected(override val sessionId: String) : ClientEvent()
    /**
     * Carries the same fields as PeerDetached, so listeners can pair attach and detach events by
     * peerEndpointId and alias.
     */
    data class PeerAttached(override val sessionId: String, val peerEndpointId: String, val alias: Long) : ClientEvent()
    data class PeerDetached(override val sessionId: String, val peerEndpointId: String, val alias: Long) : ClientEvent()
    /** Connection ended for the given [reason]. */
    data class Disconnected(override val sessionId: String, val reason: DisconnectReason) : ClientEvent()

    /** Call failed; [message] describes the error, if any. */
    data class CallError(override val sessionId: String, val message: String?) : ClientEvent()

    /** The active audio output route changed. */
    data class AudioRouteChanged(override val sessionId: String, val route: AudioOutputRoute) : ClientEvent()
}
