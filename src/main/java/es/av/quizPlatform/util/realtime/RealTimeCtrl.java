/*
 * Exchanges game state between the players of a Google Play Games real-time room. It serializes
 * the shared questions (INIT) or the local score list (SCORE, END) through RealTimeJsonParser,
 * splits the bytes into reliable messages that each carry a 20-byte header, and sends them to
 * every other joined participant. Incoming packets are read back by that header, pieced together
 * by uid in fragmentedMsgMap when split, then parsed and stored into the GameRealTime singleton.
 * One shared instance holds the client, room and participant list, so setDataForRealTime must run
 * before broadcastGame can send anything, and reset drops the instance so the next getInstance
 * starts clean.
 */
package es.av.quizPlatform.util.realtime;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Registered as message, room-update and reliable-send listener, but only the message callback has
 * a body.
 */
public class RealTimeCtrl implements RealTimeMessageReceivedListener, RoomUpdateListener, RealTimeMultiplayer.ReliableMessageSentCallback {

    private String mRoomId;
    private ArrayList<Participant> mParticipants;
    private String mMyParticipantId;
    private GoogleApiClient mGoogleApiClient;
    private static RealTimeCtrl instance;
    private String myAlias=null;
    private String remoteAlias=null;
    /**
     * Partial incoming messages keyed by the uid field of their header; an entry leaves the map
     * only once its byte count reaches the total.
     */
    private HashMap<Integer,FragmentedMessage> fragmentedMsgMap = new HashMap<Integer, FragmentedMessage>();
    /**
     * Incremented once per broadcastGame call, so all fragments of one message and all its
     * recipients share a uid; the first message sent carries uid 1.
     */
    private int uidMsg=0;

    /**
     * Five ints in ByteBuffer's default big-endian order: type, uid, offset of this fragment,
     * fragment size, total size.
     */
    private static final int HEADER_SIZE = 20;

    private RealTimeCtrl(){}

    /**
     * Lazily creates the single instance; after reset, the next call builds a new one with an
     * empty map and uidMsg back at 0.
     */
    public static RealTimeCtrl getInstance(){
        if (instance == null){
            instance = new RealTimeCtrl();
        }
        return instance;
    }

    public static void reset(){
        Log.i(Configuration.TAG,"RealTimeCtrl.reset");
        instance = null;
    }

    /**
     * Must be called before broadcastGame or leaveRoom; the list reference is stored as given.
     */
    public void setDataForRealTime(GoogleApiClient mGoogleApiClient, String mRoomId, ArrayList<Participant> mParticipants, String mMyParticipantId) {
        this.mGoogleApiClient = mGoogleApiClient;
        this.mRoomId = mRoomId;
        this.mParticipants = mParticipants;
        this.mMyParticipantId = mMyParticipantId;
    }

    /**
     * Replaces the stored list only when none is held or the new one is larger. For example, a
     * list of 2 replaces one of 1, but a list of 1 never replaces one of 2.
     */
    public void updateParticipantsIfNeeded(ArrayList<Participant> participants){
        if (mParticipants!= null){
            if (participants.size()> mParticipants.size()){
                mParticipants = participants;
            }
        }else{
            mParticipants = participants;
        }
    }

    /**
     * Caches the display name of the participant whose id equals mMyParticipantId. With no list,
     * it returns the configured Google Play alias without caching it. If no id matches, it returns
     * null and searches again on the next call.
     */
    public String getMyAlias(){
        if (myAlias == null){
            if (mParticipants == null){
                return Configuration.getInstance().getGooglePlayAlias();
            }
            for (Participant p: mParticipants){
                if (p.getParticipantId().equals(mMyParticipantId)) {
                    myAlias = p.getDisplayName();
                }
            }
        }
        return myAlias;
    }

    /**
     * Keeps the last participant whose id differs from ours, which in a two-player room is the
     * opponent; returns UNK, uncached, when there is no list.
     */
    public String getRemoteAlias(){
        if (remoteAlias == null){
            if (mParticipants == null){
                return "UNK";
            }
            for (Participant p: mParticipants){
                if (!p.getParticipantId().equals(mMyParticipantId))
                    remoteAlias = p.getDisplayName();
            }
        }
        return remoteAlias;
    }

    /**
     * INIT carries the common questions, while SCORE and END both carry the local score list
     * tagged with their kind; any other kind yields null. Game.getInstance() must be a
     * GameRealTime or the cast throws.
     */
    public byte[] persist(GameRealTime.RealTimeMessage msgToSend) {
        RealTimeJsonParser parser = new RealTimeJsonParser();
        if (GameRealTime.RealTimeMessage.INIT.equals(msgToSend)) {
            return parser.persist(((GameRealTime) Game.getInstance()).getCommonQuestions());
        }

        if (GameRealTime.RealTimeMessage.SCORE.equals(msgToSend)) {
            return parser.persist(((GameRealTime) Game.getInstance()).getMyScoreList(), GameRealTime.RealTimeMessage.SCORE);
        }

        if (GameRealTime.RealTimeMessage.END.equals(msgToSend)) {
            return parser.persist(((GameRealTime) Game.getInstance()).getMyScoreList(), GameRealTime.RealTimeMessage.END);
        }

        return null;
    }

    /**
     * Expects the parser to return {kind, payload}; the payload is cast according to the kind, so
     * a mismatch throws ClassCastException to the caller. Returns the handled kind, or null for
     * any other shape or kind.
     */
    private GameRealTime.RealTimeMessage unPersist(byte[] rcvMsg) throws Exception {
        RealTimeJsonParser parser = new RealTimeJsonParser();

        Object[] data = parser.unPersist(rcvMsg);
        if (data != null && data.length == 2) {
            GameRealTime.RealTimeMessage msgType = (GameRealTime.RealTimeMessage) data[0];

            Object payload = data[1];

            //
            // Si son cuestiones tengo que crear el nuevo juego
            //
            if (msgType != null) {
                if (GameRealTime.RealTimeMessage.INIT.equals(msgType)) {
                    // Starts the invited-side game first; the questions are then stored on
                    // whatever Game.getInstance() returns after that call.
                    Game.getInstance().newRealTimeGameAsInvited();

                    Log.i(Configuration.TAG, "\t\tMessage INIT Received... updating commonQuestions...");
                    ((GameRealTime) Game.getInstance()).setCommonQuestions((Question[]) payload);

                    // Only logs the received image-folder questions and their options; nothing is
                    // changed here.
                    Question[] commonQuestions = ((GameRealTime) Game.getInstance()).getCommonQuestions();
                    for (Question qs: commonQuestions){
                        if (qs instanceof AleatoryImageInFolderQuestion){
                            AleatoryImageInFolderQuestion question = (AleatoryImageInFolderQuestion) qs;
                            Log.i(Configuration.TAG, "\t\tReceived "+question.getId()+"-"+question.getLevel());
                            for(Option opt: question.getOptionList()){
                                Log.i(Configuration.TAG, "\t Opt "+opt.getId()+"-"+opt.isCorrect()+"-"+opt.getText());
                            }
                        }
                    }

                    return GameRealTime.RealTimeMessage.INIT;
                }

                //
                // SCORE
                //
                if (GameRealTime.RealTimeMessage.SCORE.equals(msgType)) {
                    Log.i(Configuration.TAG, "\t\tSCORE MESSAGE RECEIVED updating remoteScore...");
                    ((GameRealTime) Game.getInstance()).setRemoteScore((StatsPlayerRealTime[]) payload);
                    return GameRealTime.RealTimeMessage.SCORE;
                }

                //
                // END
                //
                if (GameRealTime.RealTimeMessage.END.equals(msgType)) {
                    // Besides storing the score like SCORE, END also marks the remote player as
                    // finished.
                    Log.i(Configuration.TAG, "\t\tEND MESSAGE RECEIVED updating remoteScore...");
                    ((GameRealTime) Game.getInstance()).setRemoteScore((StatsPlayerRealTime[]) payload);
                    ((GameRealTime) Game.getInstance()).setHasRemoteFinished(true);
                    return GameRealTime.RealTimeMessage.END;
                }
            }
        }else{
            Log.i(Configuration.TAG, "Unable to unPersist....... null or not 2 elements");
        }

        return null;
    }

    /**
     * Sends one message kind to each other participant with joined status, in chunks of at most
     * 1380 bytes, each prefixed by the 20-byte header. Any exception is logged and ends the
     * broadcast; this includes the NullPointerException when persist returns null for an unhandled
     * kind.
     */
    public void broadcastGame(GameRealTime.RealTimeMessage msgToSend) {

        try {
            Log.i(Configuration.TAG, "broadcastGame.... sending message " + msgToSend);

            // Returns before serializing or bumping uidMsg when the client is absent or
            // disconnected.
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
                Log.i(Configuration.TAG, "broadcastGame.... GP disconnected..... unable to send.... returning " + msgToSend);
                return;
            }

            byte[] data = persist(msgToSend);
            Log.i(Configuration.TAG, "\tbroadcastGame.... sending message " + msgToSend + " data length " + data.length);

            // Bumped before the participant check, so a broadcast that finds no participants still
            // uses up a uid.
            uidMsg++;

            //
            // Envío el mensaje a cada uno de los participantes
            //
            if (mParticipants == null){
                Log.i(Configuration.TAG, "ERROR. NO PARTICIPANTS!!!!!!!!!!!!!");
                return;
            }

            for (Participant p : mParticipants) {
                if (p.getParticipantId().equals(mMyParticipantId)) {
                    continue;
                }

                if (p.getStatus() == Participant.STATUS_JOINED) {
                    Log.i(Configuration.TAG, "\t\tbroadcastGame.... Sending packet to " + p.getParticipantId());

                    //
                    // tenemos que partir los mensajes
                    //
                    // header (4 bytes msg_type, 4 bytes uid_fragmentedmsg, 4 bytes pos in fragmentedmsg, 4 bytes size, 4 bytes total_size) + data
                    //

                    int fromPos = 0;
                    int bytesToCopy = data.length;
                    // Declared inside the loop, so it is 1380 again for each recipient. It shrinks
                    // to the final remainder so the two counters below advance by the bytes
                    // actually sent. For 3000 bytes, fragments start at 0, 1380 and 2760 with
                    // sizes 1380, 1380 and 240.
                    int windowSize = 1380;
                    // An empty payload sends no packet at all to this participant.
                    while (bytesToCopy>0){

                        ByteBuffer bfHeader = ByteBuffer.allocate(HEADER_SIZE);

                        // INIT (CUESTIONES)
                        if (GameRealTime.RealTimeMessage.INIT.equals(msgToSend)) {
                            // Type codes 0, 1 and 2 stand for INIT, SCORE and END; the receiver
                            // only logs this field and takes the kind from the parsed JSON.
                            bfHeader.putInt(0);
                        }

                        // SCORE ESTADÍSTICAS
                        if (GameRealTime.RealTimeMessage.SCORE.equals(msgToSend)) {
                            bfHeader.putInt(1);
                        }

                        // END (ESTADÍSTICAS)
                        if (GameRealTime.RealTimeMessage.END.equals(msgToSend)) {
                            bfHeader.putInt(2);
                        }

                        bfHeader.putInt(uidMsg);
                        Log.i(Configuration.TAG, "\t\tbroadcastGame.... header type");
                        bfHeader.putInt(fromPos);
                        Log.i(Configuration.TAG, "\t\tbroadcastGame.... header pos ["+fromPos+"]");

                        //
                        // Si tienes 1380 bytes o más por enviar
                        // envía 1380 bytes + cabecera y si no envia
                        // lo que te quede
                        //
                        byte[] dataToSend;
                        if (bytesToCopy >= windowSize){
                            dataToSend = new byte[windowSize];
                            bfHeader.putInt(windowSize);
                            Log.i(Configuration.TAG, "\t\tbroadcastGame.... header size data [" + windowSize+"]");
                            for(int i=0;i<windowSize;i++){
                                dataToSend[i] = data[fromPos+i];
                            }
                        }else{
                            dataToSend = new byte[bytesToCopy];
                            Log.i(Configuration.TAG, "\t\tbroadcastGame.... header size data [" + bytesToCopy+"]");
                            bfHeader.putInt(bytesToCopy);
                            dataToSend = Arrays.copyOfRange(data,fromPos,fromPos+bytesToCopy);
                            windowSize = bytesToCopy;
                        }
                        // The total lets the receiver tell a whole message (size equals total)
                        // from a fragment and size its reassembly buffer.
                        bfHeader.putInt(data.length);
                        Log.i(Configuration.TAG, "broadcastGame.... header total size ["+data.length+"]");

                        // Packet layout is the 20 header bytes followed by this chunk.
                        ByteBuffer bfPacket = ByteBuffer.allocate(dataToSend.length+HEADER_SIZE);
                        bfPacket.put(bfHeader.array());
                        bfPacket.put(dataToSend);
                        byte[] packet = bfPacket.array();

                        Log.i(Configuration.TAG, "\t\tSending Header + Data" + packet.length + " bytes");
                        // Reliable send with no callback; the returned int is only logged, and the
                        // remaining fragments are sent whatever it is.
                        int result = Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient,null,packet,mRoomId,p.getParticipantId());
                        Log.i(Configuration.TAG,"Send packet result: "+result);
                        bytesToCopy-=windowSize;
                        fromPos+=windowSize;
                    }

                    Log.i(Configuration.TAG, "broadcastGame.... Sent packet to " + p.getParticipantId());
                }
            }
        } catch (Exception e) {
            Log.i(Configuration.TAG, "Unable to broadcastMessage " + e, e);
        }
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
        try {
            byte[] buf = realTimeMessage.getMessageData();
            realTimeMessage.getSenderParticipantId();

            Log.i(Configuration.TAG, "onRealTimeMessageReceived Message received.... Length [" + buf.length+"]");

            ByteBuffer bf = ByteBuffer.wrap(buf);
            int typeMsg = bf.getInt();
            int receivedUidMsg = bf.getInt();
            int posMsg = bf.getInt();
            int msgSize = bf.getInt();
            int totalSize = bf.getInt();

            Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received. MsgType ["+typeMsg+"]");
            Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received. UID ["+receivedUidMsg+"]");
            Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received. PosMsg ["+posMsg+"]");
            Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received. MsgSize ["+msgSize+"]");
            Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received. TotalSize ["+totalSize+"]");

            // Rejects headers that would read past the packet or write outside a buffer of
            // totalSize. The long cast stops posMsg plus msgSize from wrapping: posMsg near
            // Integer.MAX_VALUE with msgSize 10 would otherwise turn negative and pass.
            if (msgSize < 0 || msgSize > bf.remaining() || totalSize < msgSize
                    || posMsg < 0 || (long) posMsg + msgSize > totalSize) {
                Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received with invalid header. Discarding");
                return;
            }

            byte[] dataReceived = new byte[msgSize];
            bf.get(dataReceived);
            byte[] msgToProcess = null;

            // A message that fit in one packet has size equal to total and skips the map; a total
            // of 0 with size 0 also takes this path.
            if (msgSize == totalSize){
                Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received NON FRAGMENTED MSG");
                msgToProcess = dataReceived;
            }else{
                Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received FRAGMENTED MSG");

                //
                // Intentar rescatar en el hashmap
                FragmentedMessage fragmentedMsg = fragmentedMsgMap.get(receivedUidMsg);
                // The first fragment seen for a uid, whatever its offset, creates the buffer from
                // its announced total; later fragments announcing a different total are dropped.
                if (fragmentedMsg == null){
                    fragmentedMsg = new FragmentedMessage(totalSize);
                    fragmentedMsgMap.put(receivedUidMsg,fragmentedMsg);
                } else if (fragmentedMsg.getFragmentedBuffer() == null
                        || fragmentedMsg.getFragmentedBuffer().length != totalSize) {
                    Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received FRAGMENTED MSG with inconsistent total size. Discarding");
                    return;
                }

                fragmentedMsg.addToBuffer(dataReceived,posMsg,msgSize);

                // Completion is judged by the byte count alone.
                if (!fragmentedMsg.isCompleted()){
                    Log.i(Configuration.TAG, "\tonRealTimeMessageReceived Message received FRAGMENTED MSG. Non completed....... Received ["+fragmentedMsg.getBytesReceivedFragmented()+"] Total ["+totalSize+"]");
                    return;
                }else{
                    Log.i(Configuration.TAG, "onRealTimeMessageReceived Message received FRAGMENTED MSG. Completed.......");
                    msgToProcess = fragmentedMsg.getFragmentedBuffer();
                    // Removed so a later message reusing this uid starts with a fresh buffer.
                    fragmentedMsgMap.remove(receivedUidMsg);
                }
            }

            Log.i(Configuration.TAG, "onRealTimeMessageReceived Full Message");
            // unPersist has already stored the payload in the game; the checks below only log the
            // kind.
            GameRealTime.RealTimeMessage msgRcvd = unPersist(msgToProcess);
            //
            // INIT
            //
            if (GameRealTime.RealTimeMessage.INIT.equals(msgRcvd)) {
                Log.i(Configuration.TAG, "onRealTimeMessageReceived Message received INIT....");
            }

            //
            // SCORE
            //
            if (GameRealTime.RealTimeMessage.SCORE.equals(msgRcvd)) {
                Log.i(Configuration.TAG, "onRealTimeMessageReceived Message received SCORE....");
            }

            //
            // END
            //
            if (GameRealTime.RealTimeMessage.END.equals(msgRcvd)) {
                Log.i(Configuration.TAG, "onRealTimeMessageReceived Message received END....");
            }
        } catch (Exception e) {
            Log.i(Configuration.TAG, "Error received message " + e, e);
        }
    }

    /**
     * Leaves the room stored by setDataForRealTime, passing this object as the room-update
     * listener; failures are only logged.
     */
    public void leaveRoom() {
        try {
            Log.i(Configuration.TAG, "RealTimeCtrl Leaving the room");
            Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoomId);
        } catch (Exception e) {
            Log.i(Configuration.TAG, "Error. Unable to leave the room " + e);
        }
    }

    /**
     * The room callbacks do nothing; room data reaches this class only through setDataForRealTime
     * and updateParticipantsIfNeeded.
     */
    @Override
    public void onJoinedRoom(int statusCode, Room room) {

    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {

    }

    @Override
    public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {

    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {

    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {

    }
}
