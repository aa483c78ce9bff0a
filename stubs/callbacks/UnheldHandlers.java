/*
 * Stand-in: the handlers of the packets that belong to parts of the client this code base does not
 * hold (calling, media and the chat sync). Each reads its packet and does nothing else, so that
 * every code in MessageHandler.handlers reaches a handler.
 */
package callbacks;

import com.stringee.StringeeClient;

import protocol.Response;

abstract class UnheldHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        response.read();
    }
}

class AddParticipantsHandler extends UnheldHandler {}
class AgentContinueChattingHandler extends UnheldHandler {}
class CallInfoFromServerHandler extends UnheldHandler {}
class CallSdpCandidateFromServerHandler extends UnheldHandler {}
class CallSdpCandidateHandler extends UnheldHandler {}
class CallStartFromServerHandler extends UnheldHandler {}
class CallStartHandler extends UnheldHandler {}
class CallStateFromServerHandler extends UnheldHandler {}
class CallStateHandler extends UnheldHandler {}
class CallStopFromServerHandler extends UnheldHandler {}
class CallStopHandler extends UnheldHandler {}
class ChatConversationForUsersHandler extends UnheldHandler {}
class ChatConversationLoadHandler extends UnheldHandler {}
class ChatCreateConversationHandler extends UnheldHandler {}
class ChatMessageFromServerHandler extends UnheldHandler {}
class ChatMessageReportFromServerHandler extends UnheldHandler {}
class ChatMessageReportHandler extends UnheldHandler {}
class ChatPinMessageFromServerHandler extends UnheldHandler {}
class ChatPinMessageHandler extends UnheldHandler {}
class ChatRemoveParticipantFromServerHandler extends UnheldHandler {}
class ChatRequestLoadHandler extends UnheldHandler {}
class ChatRevokeMessageFromServerHandler extends UnheldHandler {}
class ChatTransferFromServerHandler extends UnheldHandler {}
class ChatTransferHandler extends UnheldHandler {}
class ChatUnreadConversationCountHandler extends UnheldHandler {}
class ChatUserBeginTypingHandler extends UnheldHandler {}
class ChatUserBeginTypingNotificationHandler extends UnheldHandler {}
class ChatUserEndTypingHandler extends UnheldHandler {}
class ChatUserEndTypingNotificationHandler extends UnheldHandler {}
class ChatUserUpdateInfoHandler extends UnheldHandler {}
class CustomMessageFromServerHandler extends UnheldHandler {}
class GetMessagesInfoHandler extends UnheldHandler {}
class GetUserInfoHandler extends UnheldHandler {}
class HoldHandler extends UnheldHandler {}
class MsgFromOtherDeviceHandler extends UnheldHandler {}
class PushDeviceTokenRegisterHandler extends UnheldHandler {}
class PushDeviceTokenUnregisterHandler extends UnheldHandler {}
class RemoveParticipantsHandler extends UnheldHandler {}
class SubscribeFromServerHandler extends UnheldHandler {}
class TimeoutRouteToAgentHandler extends UnheldHandler {}
class TimeoutRouteToQueueHandler extends UnheldHandler {}
class UpdateConversationHandler extends UnheldHandler {}
class VideoEndpointCandidateFromServerHandler extends UnheldHandler {}
class VideoEndpointJoinRoomHandler extends UnheldHandler {}
class VideoEndpointSdpFromServerHandler extends UnheldHandler {}
class VideoLeftRoomHandler extends UnheldHandler {}
class VideoRoomCallStateFromServerHandler extends UnheldHandler {}
class VideoRoomCallStateHandler extends UnheldHandler {}
class VideoRoomEnableDisableAudioVideoHandler extends UnheldHandler {}
class VideoRoomEnableDisableAudioVideoNotificationHandler extends UnheldHandler {}
class VideoRoomEndCallFromServerHandler extends UnheldHandler {}
class VideoRoomJoinedFromServerHandler extends UnheldHandler {}
class VideoRoomLeftFromServerHandler extends UnheldHandler {}
class VideoRoomMakeCallHandler extends UnheldHandler {}
class VideoRoomMsgFromServerHandler extends UnheldHandler {}
class VideoRoomSendMsgHandler extends UnheldHandler {}
class VideoTrackAddedFromServerHandler extends UnheldHandler {}
class VideoTrackRemovedFromServerHandler extends UnheldHandler {}
class VideoUnpublishTrackHandler extends UnheldHandler {}
class VideoUnsubscribeTrackHandler extends UnheldHandler {}
