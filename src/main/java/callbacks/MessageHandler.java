/*
 * Declares the contract every packet handler implements and the static table that pairs request
 * codes with handlers. Each subclass implements handle(client, response). The handlers here, other
 * than PingHandler, move their work onto client.executor, read the response there, and then settle
 * a listener in CallbackRegistry or update client state. The static initializer fills the handlers
 * map once, when the class is first loaded, giving each RequestType code one handler instance so
 * the handler for a packet can be found by its code.
 */
package callbacks;

import com.stringee.StringeeClient;

import java.util.HashMap;
import java.util.Map;

import protocol.RequestType;
import protocol.Response;

/**
 * The subclasses in this package keep no fields, so one instance per entry can serve every packet
 * of its type.
 */
public abstract class MessageHandler {
    /**
     * Receives the client whose state and listeners are updated, and the raw response. The
     * implementations here call response.read() before reading response.data.
     */
    public abstract void handle(StringeeClient client, Response response);

    // Handler for each incoming packet, keyed by its request type code
    public static final Map<Short, MessageHandler> handlers = new HashMap<>();

    static {
        // Runs once, on class initialization; this class adds no entries anywhere else.
        handlers.put(RequestType.PING.code, new PingHandler());
        handlers.put(RequestType.AUTHEN.code, new AuthenHandler());
        handlers.put(RequestType.CALL_START.code, new CallStartHandler());
        handlers.put(RequestType.CALL_STATE_FROM_SERVER.code, new CallStateFromServerHandler());
        handlers.put(RequestType.CALL_SDP_CANDIDATE_FROM_SERVER.code, new CallSdpCandidateFromServerHandler());
        handlers.put(RequestType.CALL_STOP.code, new CallStopHandler());
        handlers.put(RequestType.CALL_STOP_FROM_SERVER.code, new CallStopFromServerHandler());
        handlers.put(RequestType.CALL_START_FROM_SERVER.code, new CallStartFromServerHandler());
        // Both DTMF request types share CallDtmfHandler, each with its own instance. The handler
        // treats them alike and settles the listener by requestId.
        handlers.put(RequestType.CALL_DTMF.code, new CallDtmfHandler());
        handlers.put(RequestType.CALL_DTMF2.code, new CallDtmfHandler());
        handlers.put(RequestType.CALL_INFO.code, new CallInfoHandler());
        handlers.put(RequestType.CALL_INFO_FROM_SERVER.code, new CallInfoFromServerHandler());
        handlers.put(RequestType.MSG_FROM_OTHER_DEVICE.code, new MsgFromOtherDeviceHandler());
        handlers.put(RequestType.PUSH_DEVICE_TOKEN_REGISTER.code, new PushDeviceTokenRegisterHandler());
        handlers.put(RequestType.PUSH_DEVICE_TOKEN_UNREGISTER.code, new PushDeviceTokenUnregisterHandler());
        handlers.put(RequestType.CALL_STATE.code, new CallStateHandler());
        handlers.put(RequestType.CUSTOM_MESSAGE.code, new CustomMessageResponse());
        handlers.put(RequestType.CUSTOM_MESSAGE_FROM_SERVER.code, new CustomMessageFromServerHandler());
        handlers.put(RequestType.TOPIC_MESSAGE_FROM_SERVER.code, new TopicMessageEvent());
        // Handler class names do not always echo the request type: TRANSFER_CALL goes to
        // CallResponseHandler and CHANGE_ATTRIBUTE to SendMessageErrorResponse. Trace by the
        // request type, not by the class name.
        handlers.put(RequestType.TRANSFER_CALL.code, new CallResponseHandler());
        handlers.put(RequestType.CHANGE_ATTRIBUTE.code, new SendMessageErrorResponse());

        // From here the table pairs video room request codes with their handlers.
        // VideoPublishTrackHandler, for one, publishes the track held in client.videoTracks under
        // the reply's requestId.
        handlers.put(RequestType.SUBSCRIBE_FROM_SERVER.code, new SubscribeFromServerHandler());
        handlers.put(RequestType.CALL_SDP_CANDIDATE.code, new CallSdpCandidateHandler());
        handlers.put(RequestType.HOLD.code, new HoldHandler());
        handlers.put(RequestType.VIDEO_ENDPOINT_JOIN_ROOM.code, new VideoEndpointJoinRoomHandler());
        handlers.put(RequestType.VIDEO_PUBLISH_TRACK.code, new VideoPublishTrackHandler());
        handlers.put(RequestType.VIDEO_ENDPOINT_SDP_FROM_SERVER.code, new VideoEndpointSdpFromServerHandler());
        handlers.put(RequestType.VIDEO_ENDPOINT_CANDIDATE_FROM_SERVER.code, new VideoEndpointCandidateFromServerHandler());
        handlers.put(RequestType.VIDEO_LEFT_ROOM.code, new VideoLeftRoomHandler());
        handlers.put(RequestType.VIDEO_SUBSCRIBE_TRACK.code, new VideoSubscribeHandler());
        handlers.put(RequestType.VIDEO_UNPUBLISH_TRACK.code, new VideoUnpublishTrackHandler());
        handlers.put(RequestType.VIDEO_UNSUBSCRIBE_TRACK.code, new VideoUnsubscribeTrackHandler());
        handlers.put(RequestType.VIDEO_ROOM_JOINED_FROM_SERVER.code, new VideoRoomJoinedFromServerHandler());
        handlers.put(RequestType.VIDEO_TRACK_ADDED_FROM_SERVER.code, new VideoTrackAddedFromServerHandler());
        handlers.put(RequestType.VIDEO_TRACK_REMOVED_FROM_SERVER.code, new VideoTrackRemovedFromServerHandler());
        handlers.put(RequestType.VIDEO_ROOM_LEFT_FROM_SERVER.code, new VideoRoomLeftFromServerHandler());
        handlers.put(RequestType.VIDEO_ROOM_SEND_MSG.code, new VideoRoomSendMsgHandler());
        handlers.put(RequestType.VIDEO_ROOM_MSG_FROM_SERVER.code, new VideoRoomMsgFromServerHandler());

        // Chat conversation and message entries. Several classes appear twice: MessageListHandler,
        // RecallMessageResponse and ConversationJoinResponse each serve two request types.
        handlers.put(RequestType.CHAT_CREATE_CONVERSATION.code, new ChatCreateConversationHandler());
        handlers.put(RequestType.CHAT_DELETE_CONVERSATION.code, new DeleteConversationResponse());
        handlers.put(RequestType.CHAT_CONVERSATION_LOAD.code, new ChatConversationLoadHandler());
        handlers.put(RequestType.CHAT_MESSAGE.code, new SendMessageResponse());
        handlers.put(RequestType.CHAT_MESSAGE_FROM_SERVER.code, new ChatMessageFromServerHandler());
        handlers.put(RequestType.CHAT_MESSAGE_LOAD.code, new MessageListHandler());
        handlers.put(RequestType.CHAT_MESSAGE_REPORT_FROM_SERVER.code, new ChatMessageReportFromServerHandler());
        handlers.put(RequestType.CHAT_MESSAGE_REPORT.code, new ChatMessageReportHandler());

        handlers.put(RequestType.GET_USER_INFO.code, new GetUserInfoHandler());
        handlers.put(RequestType.GET_CONVERSATION.code, new GetConversationHandler());
        handlers.put(RequestType.ADD_PARTICIPANTS.code, new AddParticipantsHandler());
        handlers.put(RequestType.REMOVE_PARTICIPANTS.code, new RemoveParticipantsHandler());
        handlers.put(RequestType.CHAT_REMOVE_PARTICIPANT_FROM_SERVER.code, new ChatRemoveParticipantFromServerHandler());
        handlers.put(RequestType.DELETE_MESSAGES.code, new DeleteMessagesResponse());
        handlers.put(RequestType.UPDATE_CONVERSATION.code, new UpdateConversationHandler());
        handlers.put(RequestType.CHAT_BLOCK_USER.code, new BlockUserResponse());
        handlers.put(RequestType.CHAT_CONVERSATION_FOR_USERS.code, new ChatConversationForUsersHandler());
        handlers.put(RequestType.CHAT_UNREAD_CONVERSATION_COUNT.code, new ChatUnreadConversationCountHandler());
        handlers.put(RequestType.CHAT_PIN_MESSAGE.code, new ChatPinMessageHandler());
        handlers.put(RequestType.CHAT_PIN_MESSAGE_FROM_SERVER.code, new ChatPinMessageFromServerHandler());
        // The edit reply is routed to RecallMessageResponse, the same class that handles the
        // revoke reply below.
        handlers.put(RequestType.CHAT_EDIT_MESSAGE.code, new RecallMessageResponse());
        handlers.put(RequestType.CHAT_EDIT_MESSAGE_FROM_SERVER.code, new MessageUpdateHandler());
        handlers.put(RequestType.CHAT_REVOKE_MESSAGE.code, new RecallMessageResponse());
        handlers.put(RequestType.CHAT_REVOKE_MESSAGE_FROM_SERVER.code, new ChatRevokeMessageFromServerHandler());
        handlers.put(RequestType.CHAT_CONVERSATION_ATTACHMENT.code, new MessageListHandler());
        handlers.put(RequestType.CHAT_SET_ROLE.code, new ConversationJoinResponse());
        handlers.put(RequestType.GET_MESSAGES_INFO.code, new GetMessagesInfoHandler());
        handlers.put(RequestType.CHAT_USER_BEGIN_TYPING.code, new ChatUserBeginTypingHandler());
        handlers.put(RequestType.CHAT_USER_END_TYPING.code, new ChatUserEndTypingHandler());
        handlers.put(RequestType.CHAT_USER_BEGIN_TYPING_NOTIFICATION.code, new ChatUserBeginTypingNotificationHandler());
        handlers.put(RequestType.CHAT_USER_END_TYPING_NOTIFICATION.code, new ChatUserEndTypingNotificationHandler());
        handlers.put(RequestType.CHAT_CONVERSATION_ENDED_NOTIFICATION.code, new ConversationEndedHandler());
        handlers.put(RequestType.CHAT_JOIN_OA_CONVERSATION.code, new ConversationJoinResponse());

        // Live chat entries. ChatRouteToAgentHandler files a new ChatRequest in
        // client.chatRequests, and the transfer response and transcript handlers settle their
        // StatusListener by requestId without removing it.
        handlers.put(RequestType.CHAT_ROUTE_TO_AGENT.code, new ChatRouteToAgentHandler());
        handlers.put(RequestType.CHAT_AGENT_RESPONSE.code, new LiveChatAnswerResponse());
        handlers.put(RequestType.END_CHAT.code, new EndLiveChatHandler());
        handlers.put(RequestType.CHAT_USER_UPDATE_INFO.code, new ChatUserUpdateInfoHandler());
        handlers.put(RequestType.TIMEOUT_ROUTE_TO_AGENT.code, new TimeoutRouteToAgentHandler());
        handlers.put(RequestType.TIMEOUT_ROUTE_TO_QUEUE.code, new TimeoutRouteToQueueHandler());
        handlers.put(RequestType.CHAT_TRANSFER.code, new ChatTransferHandler());
        handlers.put(RequestType.CHAT_TRANSFER_FROM_SERVER.code, new ChatTransferFromServerHandler());
        handlers.put(RequestType.AGENT_CONTINUE_CHATTING.code, new AgentContinueChattingHandler());
        handlers.put(RequestType.CHAT_TRANSFER_RESPONSE.code, new ChatTransferResponseHandler());
        handlers.put(RequestType.CHAT_SEND_TRANSCRIPT.code, new ChatSendTranscriptHandler());
        handlers.put(RequestType.CHAT_REQUEST_LOAD.code, new ChatRequestLoadHandler());

        handlers.put(RequestType.VIDEO_ROOM_MAKE_CALL.code, new VideoRoomMakeCallHandler());
        // A video room call invite reuses IncomingCallHandler, which builds the StringeeCall2 and
        // raises onIncomingCall2 unless the callId is already known.
        handlers.put(RequestType.VIDEO_ROOM_CALL_INVITE.code, new IncomingCallHandler());
        handlers.put(RequestType.VIDEO_ROOM_CALL_STATE_FROM_SERVER.code, new VideoRoomCallStateFromServerHandler());
        handlers.put(RequestType.VIDEO_ROOM_END_CALL_FROM_SERVER.code, new VideoRoomEndCallFromServerHandler());
        // Cancelling an invite ends the matching call with status 487 and cleans it up; callIds
        // with no known call are ignored.
        handlers.put(RequestType.VIDEO_ROOM_CALL_INVITE_CANCEL.code, new VideoRoomCallInviteCancelHandler());
        handlers.put(RequestType.VIDEO_ROOM_CALL_STATE.code, new VideoRoomCallStateHandler());
        handlers.put(RequestType.VIDEO_ROOM_ENABLE_DISABLE_AUDIO_VIDEO.code, new VideoRoomEnableDisableAudioVideoHandler());
        handlers.put(RequestType.VIDEO_ROOM_ENABLE_DISABLE_AUDIO_VIDEO_NOTIFICATION.code, new VideoRoomEnableDisableAudioVideoNotificationHandler());
    }
}
