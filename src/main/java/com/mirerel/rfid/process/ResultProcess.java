/*
 * Runs the command/reply exchange with an RFID reader over a ConnectHandle. Commands are queued,
 * sent one at a time, and matched to replies by their command byte. Incoming bytes go through
 * processReceive, which cuts them into frames that begin with 0x0A. analyzeExtractData then checks
 * each frame's checksum, frees the send slot when the reply's command matches the one in flight,
 * and hands the frame to analyzeData on the thread pool. analyzeData turns each reply into a
 * result bean and completes the oldest callback registered for that command; tag reports,
 * heartbeats and GPI events go to their handlers instead. connect must succeed before addRequest
 * accepts any command.
 */
package com.mirerel.rfid.process;

import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.bean.config.ChipType;
import com.mirerel.rfid.bean.config.Cmd;
import com.mirerel.rfid.bean.config.CmdStatus;
import com.mirerel.rfid.bean.config.Error;
import com.mirerel.rfid.bean.config.Event;
import com.mirerel.rfid.bean.config.Gen2XCode;
import com.mirerel.rfid.bean.config.Gen2XCr;
import com.mirerel.rfid.bean.config.Gen2XCrProtection;
import com.mirerel.rfid.bean.config.Gen2XCrypto;
import com.mirerel.rfid.bean.config.Gen2XIdType;
import com.mirerel.rfid.bean.config.GpiSetting;
import com.mirerel.rfid.bean.config.GpioValue;
import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.config.ModuleSettingType;
import com.mirerel.rfid.bean.config.ProductType;
import com.mirerel.rfid.bean.config.QType;
import com.mirerel.rfid.bean.config.RFMode;
import com.mirerel.rfid.bean.config.Region;
import com.mirerel.rfid.bean.config.Select;
import com.mirerel.rfid.bean.config.Session;
import com.mirerel.rfid.bean.config.Target;
import com.mirerel.rfid.bean.receive.Antenna;
import com.mirerel.rfid.bean.receive.DynamicQ;
import com.mirerel.rfid.bean.receive.Failure;
import com.mirerel.rfid.bean.receive.Frequency;
import com.mirerel.rfid.bean.receive.Gen2XInfo;
import com.mirerel.rfid.bean.receive.GpiEvent;
import com.mirerel.rfid.bean.receive.GpiInfo;
import com.mirerel.rfid.bean.receive.GpioInfo;
import com.mirerel.rfid.bean.receive.Hardware;
import com.mirerel.rfid.bean.receive.Heartbeat;
import com.mirerel.rfid.bean.receive.InventoryTag;
import com.mirerel.rfid.bean.receive.ModuleInfo;
import com.mirerel.rfid.bean.receive.ProductInfo;
import com.mirerel.rfid.bean.receive.QValue;
import com.mirerel.rfid.bean.receive.Query;
import com.mirerel.rfid.bean.receive.RFModeInfo;
import com.mirerel.rfid.bean.receive.ReadTag;
import com.mirerel.rfid.bean.receive.ReturnLoss;
import com.mirerel.rfid.bean.receive.RssiFilter;
import com.mirerel.rfid.bean.receive.Success;
import com.mirerel.rfid.bean.receive.TagSet;
import com.mirerel.rfid.bean.receive.Version;
import com.mirerel.rfid.bean.receive.WrittenTag;
import com.mirerel.rfid.communication.ConnectHandle;
import com.mirerel.rfid.communication.DataPacket;
import com.mirerel.rfid.communication.GpiStatusHandle;
import com.mirerel.rfid.communication.HeartbeatHandle;
import com.mirerel.rfid.communication.InventoryHandle;
import com.mirerel.rfid.communication.RequestInfo;
import com.mirerel.rfid.util.ArrayUtils;
import com.mirerel.rfid.util.CheckUtils;
import com.mirerel.rfid.util.ThreadPool;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance owns one connection. Its state is shared by three kinds of thread: caller threads
 * that queue commands, the receive thread that feeds processReceive, and the pool and scheduler
 * threads that decode replies and fire timeouts.
 */
public class ResultProcess {

    // Log.
    private static final String TAG = "UHFSDK";
    
    /**
     * True only after the handle connected and the reader answered the command 0x00 handshake in
     * time. addRequest refuses every command while this is false.
     */
    private  boolean isConnected = false;

    /**
     * The next four flags are set and cleared by analyzeData from the replies to the start and
     * stop commands. disconnect reads them to choose which stop command to send, then clears them.
     */
    private boolean isReading = false;
    private boolean isInlayRead = false;
    private boolean isCustomInventory = false;
    private boolean isGen2XInventory = false;

    //  Success and Failure callback management
    private final Map<Byte, Queue<Consumer>> mSuccessMap;
    /**
     * These two maps hold, for each command byte, a first-in first-out queue of callbacks; the
     * success map above works the same way. setResultCallback always adds one entry to each queue,
     * and every completion removes one from each, so the n-th reply for a command reaches the n-th
     * caller.
     */
    private final Map<Byte, Queue<Consumer>> mFailureMap;

    //  Inventory callback.
    private InventoryHandle mInventoryHandle;
    private HeartbeatHandle mHeartbeatHandle;
    private GpiStatusHandle mGpiStatusHandle;

    /**
     * Holds the tail of the last chunk that did not yet contain a whole frame; it is joined to the
     * front of the next chunk. It is null when nothing is pending.
     */
    private byte[] mUnprocessedBytes = null;

    /**
     * Holds commands waiting to be sent. Only one leaves it at a time, because sendRequest needs
     * mTransmitWaiting to be false before it polls.
     */
    private final LinkedBlockingQueue<RequestInfo> mTransmitQueue;
    /**
     * Sets both how long connect waits for the handshake and the per-request reply timer. A value
     * of zero or less disables the timer in startTiming.
     */
    private long mTimeout = 1000L;
    /**
     * The request sent most recently. analyzeExtractData compares each reply's command byte with
     * this request's command to decide whether the reply ends the wait.
     */
    private RequestInfo mRequestInfo;
    /**
     * True while a sent request waits for its reply. The change from true back to false is done
     * with compareAndSet, so only one of the timeout and the matching reply can release the slot.
     */
    private final AtomicBoolean mTransmitWaiting;
    /**
     * Created on first use by startTiming and shut down by disconnect, so the next request after a
     * reconnect creates a new one.
     */
    private ScheduledExecutorService mScheduler;
    private ScheduledFuture<?> mScheduledFuture;
    private Consumer<byte[]> mOriginalSendCallback;
    private Consumer<byte[]> mOriginalReceiveCallback;
    private Consumer<CmdStatus> mCmdStatusCallback;

    /**
     * Used only by the connect handshake: connect waits on the condition, and analyzeExtractData
     * signals it when a reply with command 0x00 arrives.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    private ConnectHandle mConnectHandle;

    /**
     * The maps are concurrent because callers register callbacks on their own threads while pool
     * threads poll them.
     */
    public ResultProcess() {
        mSuccessMap = new ConcurrentHashMap<>();
        mFailureMap = new ConcurrentHashMap<>();
        mTransmitQueue = new LinkedBlockingQueue<>();
        mTransmitWaiting = new AtomicBoolean(false);
    }

    /******************* Connect and disconnect to the reader ***************************/

    /**
     * Connects the reader through the given handle and waits up to the timeout for the reader's response.
     *
     * @param handle the connection to use.
     * @return whether the connection is established and the reader has responded.
     */
    boolean connect(ConnectHandle handle){

        // disconnect for being safe.
        disconnect();

        // Stays false when the handle fails to connect or the wait is interrupted.
        boolean verified = false;

        mConnectHandle = handle;
        // The receive callback is set before connect so that the handshake reply cannot arrive
        // before a listener exists.
        handle.onReceive(this::processReceive);


        // Only opens the transport. The reader still has to answer below before isConnected
        // becomes true.
        boolean connect = handle.connect();

        if (connect){

            DataPacket packet = new DataPacket(Cmd.CONNECT);

            // The lock is taken before the send is dispatched. The receive thread cannot signal
            // until await below releases the lock, so a fast reply cannot be missed.
            lock.lock();

            try {
                // This sends directly and does not go through addRequest, because addRequest
                // rejects everything while isConnected is still false.
                ThreadPool.execute(() -> handle.send(packet.getData()));
                // Returns true if analyzeExtractData signalled a 0x00 reply within mTimeout
                // milliseconds, and false when the time ran out.
                verified = condition.await(mTimeout, TimeUnit.MILLISECONDS);
                if (verified) {
                    System.out.println("connect success");
                }else{
                    System.out.println("connect timeout");
                    handle.disconnect();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }else{
            System.out.println("connect failed");
        }

        // A transport that connects but does not answer the handshake in time is closed again and
        // treated as not connected.
        isConnected = connect && verified;

       return isConnected;
    }

    /**
     * Disconnect from the reader.
     */
    void disconnect() {

        // Gen2X is checked first because the 0x2C reply falls through in analyzeData and also sets
        // the custom-inventory and inlay flags. The custom check comes before the inlay check for
        // the same reason: 0x53 sets both. The stop goes straight to the handle before it is closed
        // below: through the queue it would wait behind a request in flight, and its send on the
        // pool could come after the close.
        if (isReading && mConnectHandle != null){
            byte stop = isGen2XInventory ? Cmd.STOP_GEN2X_INVENTORY : isCustomInventory ? Cmd.STOP_CUSTOM_INVENTORY : isInlayRead ? Cmd.STOP_INLAY_READ : Cmd.STOP_INVENTORY;
            mConnectHandle.send(new DataPacket(stop).getData());
        }

        // reset the state.
        isReading = isInlayRead = isCustomInventory = isGen2XInventory = false;
        cancelTiming();
        // Commands still queued are dropped.
        mTransmitQueue.clear();
        mTransmitWaiting.set(false);
        // No reply can reach the callbacks still waiting, so they are dropped; otherwise they
        // would take the replies meant for the next connection's commands.
        mSuccessMap.clear();
        mFailureMap.clear();

        // shutdownNow also ends any timeout task still pending on this scheduler.
        if(mScheduler != null){
            mScheduler.shutdownNow();
            mScheduler = null;
        }

        // The handle is cleared after the stop command was sent. sendRequest checks it for null
        // before sending.
        if (mConnectHandle != null) {
            mConnectHandle.disconnect();
            mConnectHandle = null;
        }

        isConnected = false;
    }

    boolean isConnected() {
        return isConnected;
    }

    boolean isReading(){
        return isReading;
    }

    void setInventoryHandle(InventoryHandle handle){
        mInventoryHandle = handle;
    }

    void setHeartbeatHandle(HeartbeatHandle handle){
        mHeartbeatHandle = handle;
    }

    void setGpiStatusHandle(GpiStatusHandle handle){
        mGpiStatusHandle = handle;
    }

    /**
     * Register success and failure callback functions corresponding to different commands.
     * @param cmd the command name of the result callback needs to be registered.
     * @param onSuccess success callback.
     * @param onError error callback.
     */
    synchronized void setResultCallback(byte cmd, Consumer<? extends Success> onSuccess, Consumer<? extends Failure> onError){

        // A missing callback becomes a no-op. This keeps the success and failure queues the same
        // length, because every completion polls one entry from each.
        if (onSuccess == null) {
            //noinspection all
            onSuccess = (result) -> {};
        }

        // The first registration for a command byte creates its queue. Later ones add to the end,
        // so callbacks complete in the order the commands were registered. The method is
        // synchronized, so two first registrations cannot each put a queue of their own.
        if (mSuccessMap.containsKey(cmd) && mSuccessMap.get(cmd) != null){
            mSuccessMap.get(cmd).offer(onSuccess);
        }
        else{
            Queue<Consumer> queue = new LinkedBlockingQueue<>();
            queue.offer(onSuccess);
            mSuccessMap.put(cmd, queue);
        }

        // The failure side follows the same rules as the success side above, so both queues for
        // the same byte stay in step.
        if (onError == null) {
            //noinspection all
            onError = (result) -> {};
        }

        if (mFailureMap.containsKey(cmd) && mFailureMap.get(cmd) != null){
            mFailureMap.get(cmd).offer(onError);
        }
        else{
            Queue<Consumer> queue = new LinkedBlockingQueue<>();
            queue.offer(onError);
            mFailureMap.put(cmd, queue);
        }
    }

    /**
     * Receives a CmdStatus for every completed command: code 0 after a success, or the reader's or
     * a local error code after a failure.
     */
    public void setCmdStatusCallback(Consumer<CmdStatus> onStatus){
        mCmdStatusCallback = onStatus;
    }

    /**
     * Register original data callbacks for send and receive.
     * @param onSend send data.
     * @param onReceive receive data.
     */
    void setOriginalDataCallback(Consumer<byte[]> onSend, Consumer<byte[]> onReceive){
        // Either callback may be null. sendRequest and analyzeExtractData check for null before
        // calling them.
        mOriginalSendCallback = onSend;
        mOriginalReceiveCallback = onReceive;
    }

    /**
     * set the timeout of waiting for response from the reader, the default is 1000ms.
     * @param timeoutMillis the timeout to set, in milliseconds.
     */
    void setTimeout(long timeoutMillis){
        // Takes effect for the next handshake and the next timer started. A timer that is already
        // running keeps its old delay.
        mTimeout = timeoutMillis;
    }

    void stopInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Like the other stop methods below, this sends a command with no payload through the
        // normal queue and callback path. disconnect passes null callbacks, which become no-ops.
        processCmd(Cmd.STOP_INVENTORY, onSuccess, onError);
    }

    void stopInlayRead(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.STOP_INLAY_READ, onSuccess, onError);
    }

    void stopCustomInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.STOP_CUSTOM_INVENTORY, onSuccess, onError);
    }

    void stopGen2XInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.STOP_GEN2X_INVENTORY, onSuccess, onError);
    }

    /**
     * Callbacks are registered before the request is queued. This way they are already in place if
     * the reply arrives quickly on the receive thread.
     */
    void processCmd(byte cmd, Consumer<? extends Success> onSuccess, Consumer<Failure> onError) {
        DataPacket packet = new DataPacket(cmd);
        RequestInfo requestInfo = new RequestInfo(packet);
        setResultCallback(cmd, onSuccess, onError);
        addRequest(requestInfo);
    }

    /**
     * Start timing the interaction between the control and the reader; if no response arrives
     * within mTimeout, report a failure for the current request and send the next queued one.
     */
    private void startTiming(RequestInfo requestInfo){
        // With mTimeout at zero or less no timer runs, and the send slot is freed only by a
        // matching reply.
        if (mTimeout > 0){
            // A single scheduler thread runs the timeouts one after another.
            if(mScheduler == null) mScheduler= Executors.newSingleThreadScheduledExecutor();
            mScheduledFuture = mScheduler.schedule(() -> {
                // If a matching reply already set the flag back to false, or a newer request holds
                // the slot, this task does nothing.
                boolean expired;
                synchronized (this) {
                    expired = requestInfo == mRequestInfo && mTransmitWaiting.compareAndSet(true, false);
                }
                if (expired){
                    // A timeout reports a failure only for requests whose isHasResponse is true.
                    // For other requests the slot is simply released.
                    if (requestInfo != null && requestInfo.isHasResponse()) {
                        DataPacket packet = requestInfo.getDataPacket();
                        byte cmd = packet.getCmd();
                        // The failure code passed here is produced locally, not by the reader.
                        // Like any failure, it polls one callback from each of the command's
                        // queues.
                        resultFailure(cmd, Error.TIMEOUT);
                    }
                    // The slot was freed by the compareAndSet above, so this sends the next queued
                    // command, if there is one.
                    sendRequest();
                }
            }, mTimeout, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancel timing when the device receives a timely response.
     */
    private void cancelTiming(){
        // Called when a reply matches and from disconnect. Passing true interrupts the timeout
        // task if it has already started.
        if (mScheduledFuture != null) {
            // The reference is cleared so that a later cancel does not act on a future that has
            // already finished.
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }
    }

    private void resultSuccess(byte cmd, Success success){
        // Takes the oldest success callback for this command. An exception thrown by the callback
        // is printed and does not stop the status notification below.
        if (mSuccessMap.get(cmd) != null) {
            Consumer<Success> onSuccess = mSuccessMap.get(cmd).poll();
            if (onSuccess != null) {
                try {
                    onSuccess.accept(success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The matching failure callback is dropped without being called, so the next reply lines
        // up with the next registration.
        if (mFailureMap.get(cmd) != null) mFailureMap.get(cmd).poll();

        // Status code 0 marks success for the status listener.
        if (mCmdStatusCallback != null) {
            try {
                mCmdStatusCallback.accept(new CmdStatus(cmd, 0));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void resultFailure(byte cmd, int errorCode){

        // Tag reports and GPI events arrive without a request, so no callbacks are polled for
        // these command bytes; only the status listener hears of them.
        switch (cmd){
            case Cmd.INVENTORY :
            case Cmd.INLAY_READ :
            case Cmd.CUSTOM_INVENTORY :
            case Cmd.ERROR :
            case Cmd.GPI_EVENT :
            case Cmd.EXTEND_GPI_EVENT :
                break;
            default:
                // For all other commands this builds a Failure carrying the command byte and the
                // reader's or local error code.
                Failure failure = new Failure();
                failure.setCmd(cmd);
                failure.setErrorCode(errorCode);

                if (mFailureMap.get(cmd) != null) {
                    Consumer<Failure> onError = mFailureMap.get(cmd).poll();
                    if (onError != null) {
                        try {
                            onError.accept(failure);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The paired success callback is discarded, which mirrors how resultSuccess
                // removes a failure callback.
                if (mSuccessMap.get(cmd) != null) mSuccessMap.get(cmd).poll();

        }

        // Runs for every command, including the ones skipped above, and passes the same error
        // code.
        if (mCmdStatusCallback != null) {
            try {
                mCmdStatusCallback.accept(new CmdStatus(cmd, errorCode));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * add command to the queue of transmission when the device is connected.
     * @param requestInfo the request info will sent.
     */
    void addRequest(RequestInfo requestInfo){

        // A null request or a disconnected reader stops here after printing a stack trace. Nothing
        // is queued; a request refused for want of a connection fails at once with the local code
        // Error.UNKNOWN, which also takes its callbacks off the queues.
        try {

            if (requestInfo == null)
                throw new RuntimeException("RequestConfig is null");

            if (!isConnected)
                throw new RuntimeException("Please connect the reader first");

        }catch (Exception e){
            e.printStackTrace();
            if (requestInfo != null) resultFailure(requestInfo.getDataPacket().getCmd(), Error.UNKNOWN);
            return;
        }

        // If the queue refuses the request, the failure code passed below is produced locally.
        // sendRequest still runs so that any earlier queued commands keep moving.
        boolean success = mTransmitQueue.offer(requestInfo);
        if (!success){
            // overflow here, which means there are no resources to be allocated to the request.
            DataPacket packet = requestInfo.getDataPacket();
            byte cmd = packet.getCmd();
            resultFailure(cmd, 0x03E9);

            sendRequest();

        }else {
            sendRequest();
        }
    }

    private synchronized void sendRequest(){

        // Only the caller that changes the flag from false to true may send. Every other caller
        // returns, and its request waits in the queue until the slot is freed.
        if (mTransmitWaiting.compareAndSet(false, true)) {

            // Requests leave in the order they were queued. The request taken here becomes the one
            // that replies are matched against.
            mRequestInfo = mTransmitQueue.poll();

            if (mRequestInfo == null) {
                // if it comes here, which means its queue is empty.
                mTransmitWaiting.set(false);
                return;
            }

            DataPacket packet = mRequestInfo.getDataPacket();

            final byte[] sendData = packet.getData();

            // The raw frame is reported before transmission. Exceptions thrown by the listener are
            // printed and do not stop the send.
            if (mOriginalSendCallback != null) {
                try {
                    mOriginalSendCallback.accept(sendData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The send runs on the pool, so a slow transport does not block the caller, the
            // timeout thread or the receive thread that called this. The handle is taken now, as
            // disconnect may clear the field before the task runs.
            ConnectHandle handle = mConnectHandle;
            if (handle != null) {
                ThreadPool.execute(() -> handle.send(sendData));
            }

            // The timer starts after the send is handed off. If the reply never comes, the timeout
            // frees the slot and sends the next request.
            startTiming(mRequestInfo);
        }
    }

    /**
     * single-frame data would be analyzed here.
     * @param bytes the data received from device.
     */
    private void processReceive(byte[] bytes){

        // Works on the new chunk alone, unless a partial frame is left over from the previous
        // call.
        byte[] mergeBytes = bytes;
        // When there is some data left in the last round, combine it into a complete packet
        if (mUnprocessedBytes != null) {
            // For example, a saved 3-byte tail followed by a 5-byte chunk gives 8 bytes, and
            // scanning starts again from the tail's header byte.
            mergeBytes = ArrayUtils.mergeBytes(mUnprocessedBytes, bytes);
        }

        // Seven bytes are needed before the length byte is trusted. A shorter tail that starts
        // with a header is saved for the next chunk.
        int minOnePacketDataLen = 7;

        int totalLen = mergeBytes.length;
        int index = 0;
        // Bytes before a header, or between frames, are skipped one at a time.
        while (index < totalLen) {
            //Determine whether it is the packet header
            if (mergeBytes[index] == (byte) 0x0A) {

                //No, the data is not enough to read to the length of the packet, it means that the data of this packet has not been received yet
                if (index + minOnePacketDataLen > totalLen) {
                    saveUnprocessedData(mergeBytes, index);
                    return;
                }

                //The length of a packet of data (take out the length of the length byte itself, that is, 0x00 position)
                int dataLen = mergeBytes[index + 1] & 0xff;
                //The length of the entire packet (one more than the byte length itself plus LEN)
                int onePacketDataLen = dataLen + 2;

                //There is no such long data, indicating that the data has not been received completely
                if (index + onePacketDataLen > totalLen) {
                    // The frame length is the length byte plus two. For example, a 10-byte buffer
                    // with a header at index 3 and a length byte of 9 needs 11 bytes from index 3.
                    // Since 3 + 11 > 10, bytes 3 to 9 are kept for the next chunk.
                    saveUnprocessedData(mergeBytes, index);
                    return;
                }

                //When this length is satisfied, a packet of protocol data has been reached
                byte[] extractData = new byte[onePacketDataLen];
                // The frame is copied, so the decoders own their array even after the buffer is
                // reused.
                System.arraycopy(mergeBytes, index, extractData, 0, onePacketDataLen);
                //After analyzing this packet of data, jump out of this packet of data directly

                analyzeExtractData(extractData);

                // Jumps past the whole frame. Any 0x0A bytes inside it are not taken as headers.
                index += onePacketDataLen;

            } else {
                // This branch also skips a header byte whose frame failed the checksum, because
                // the index advances after analyzeExtractData returns.
                index++;
            }
        }

        //Empty the retained data set
        mUnprocessedBytes = null;
    }

    /**
     * Save unprocessed data for processing with the next batch of data.
     * @param mergeBytes   merge data.
     * @param currentIndex current index.
     */
    private void saveUnprocessedData(byte[] mergeBytes, int currentIndex) {
        // Only the bytes from the header onward are kept, and any junk in front of them is
        // dropped.
        if (currentIndex > 0) {
            mUnprocessedBytes = new byte[mergeBytes.length - currentIndex];
            System.arraycopy(mergeBytes, currentIndex, mUnprocessedBytes, 0, mUnprocessedBytes.length);
        } else {
            // With the header at index 0 the whole merged array is kept by reference, without a
            // copy.
            mUnprocessedBytes = mergeBytes;
        }
    }

    private void analyzeExtractData(byte[] extractData) {

        // A frame with a bad checksum is dropped before the raw-data listener, the decoders or the
        // reply matching see it.
        if (!CheckUtils.verifyChecksum(extractData)) {
            System.out.println("Packet checksum check failed! ");
            return;
        }

        DataPacket protocol = new DataPacket(extractData);

        byte requestCmd = 0x00;

        // The command in flight is read before decoding is handed to the pool. If no request was
        // ever sent, it stays 0x00.
        RequestInfo request = mRequestInfo;
        if (request != null) {
            DataPacket packet = request.getDataPacket();
            requestCmd = packet.getCmd();
        }

        if (mOriginalReceiveCallback != null) {
            try {
                mOriginalReceiveCallback.accept(extractData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Decoding and callbacks run on the pool, so they can finish after the matching below has
        // already sent the next command. Every verified frame is decoded, even one that matches no
        // request.
        ThreadPool.execute(() -> analyzeData(protocol));

        byte cmd = protocol.getCmd();

        // Tag reports, GPI events and heartbeats arrive without a request, so they must not free
        // the send slot.
        switch (cmd){
            case Cmd.INVENTORY :
            case Cmd.INLAY_READ :
            case Cmd.CUSTOM_INVENTORY :
            case Cmd.ERROR :
            case Cmd.GPI_EVENT :
            case Cmd.EXTEND_GPI_EVENT :
            case Cmd.HEARTBEAT :
                break;
            default:
                // A 0x00 reply is the connect handshake. It is never matched against the queue; it
                // only wakes the waiting connect.
                if (cmd == Cmd.CONNECT){
                    lock.lock();
                    condition.signalAll();
                    lock.unlock();
                } else if (requestCmd == cmd) {

                    // The matching reply stops the timeout before the slot is released, but only
                    // while its request still holds the slot: the timeout may have released it
                    // and sent the next request meanwhile.
                    synchronized (this) {
                        if (request == mRequestInfo) {
                            cancelTiming();
                            mTransmitWaiting.set(false);
                        }
                    }

                    // Sends the next queued command right away, so commands go out one after
                    // another without waiting for the timer.
                    sendRequest();
                } else {
                    //Packet is invalid.
                    System.out.println("unknown cmd receive: " +
                            ArrayUtils.bytesToHexString(protocol.getData(), 0, protocol.getData().length));
                }
        }
    }

    protected void analyzeData(DataPacket protocol) {

        byte cmd = protocol.getCmd();

        // Each reply is sent to its decoder by command byte. Any byte not listed here is treated
        // as a plain acknowledgement by processSet.
        switch (cmd) {
            case Cmd.GET_VERSION :
                processGetVersion(protocol);
                break;

            case Cmd.GET_ANT_CONFIG :
                processGetAntConfig(protocol);
                break;

            case Cmd.GET_MODULE_CONFIG :
                processGetModuleInfo(protocol);
                break;

            case Cmd.GET_Q :
                processGetQConfig(protocol);
                break;

            case Cmd.GET_QUERY :
                processGetQuery(protocol);
                break;

            case Cmd.GET_TAG_CONFIG :
                processGetTagConfig(protocol);
                break;

            case Cmd.GET_HARDWARE_INFO :
                processGetHardware(protocol);
                break;

            case Cmd.GET_FREQUENCY :
                processGetFrequency(protocol);
                break;

            case Cmd.GET_RF_MODE :
                processGetRFMode(protocol);
                break;

            case Cmd.GPI_EVENT :
            case Cmd.EXTEND_GPI_EVENT :
                processGpiEvent(protocol);
                break;

            case Cmd.GET_RSSI_FILTER :
                processGetRssiFilter(protocol);
                break;

            case Cmd.HEARTBEAT :
                processHeartbeat(protocol);
                break;

            case Cmd.START_INVENTORY :
                // The reading flags change on any reply to a start or stop command, whatever its
                // state byte says.
                isReading = true;
                processSet(protocol);
                break;

            case Cmd.STOP_INVENTORY :
                isReading = false;
                processSet(protocol);
                break;

            case Cmd.START_INLAY_READ :
                isInlayRead = true;
                isReading = true;
                processSet(protocol);
                break;

            case Cmd.STOP_INLAY_READ :
                isReading = false;
                isInlayRead = false;
                processSet(protocol);
                break;

            // There is no break, so a 0x2C reply also sets the custom-inventory, inlay and reading
            // flags in the 0x53 branch.
            case Cmd.START_GEN2X_INVENTORY :
                isGen2XInventory = true;
            case Cmd.START_CUSTOM_INVENTORY :
                isCustomInventory = true;
                isInlayRead = true;
                isReading = true;
                processSet(protocol);
                break;

            // There is no break here either, so a 0x2D reply also clears the custom, reading and
            // inlay flags in the 0x54 branch.
            case Cmd.STOP_GEN2X_INVENTORY :
                isGen2XInventory = false;
            case Cmd.STOP_CUSTOM_INVENTORY :
                isCustomInventory = false;
                isReading = false;
                isInlayRead = false;
                processSet(protocol);
                break;

            // Streamed tag frames go to the inventory handler. No result callback is involved.
            case Cmd.INVENTORY :
            case Cmd.CUSTOM_INVENTORY :
                processInventory(protocol);
                break;

            case Cmd.INLAY_READ :
                processInlayRead(protocol);
                break;

            case Cmd.READ_TAG :
                // read tag.
                processReadTag(protocol);
                break;

            case Cmd.WRITE_TAG_ADVANCE :
                // write tag.
                processWriteTagAdvance(protocol);
                break;
            case Cmd.WRITE_TAG_BLOCK :
                // write tag.
                processWriteTagBlock(protocol);
                break;

            case Cmd.GET_EXTEND_GPIO :
                // get gpio value.
                processGetExtendGpio(protocol);
                break;

            case Cmd.GET_EXTEND_GPI :
                // get gpi event config.
                processGetExtendGpi(protocol);
            break;

            case Cmd.GET_DYNAMIC_Q :
                processGetDynamicQ(protocol);
                break;

            case Cmd.GET_RETURN_LOSS :
                processGetReturnLoss(protocol);
                break;
            case Cmd.GET_PRODUCT_INFO :
                processGetProductInfo(protocol);
                break;
            case Cmd.GET_GEN2X :
                processGetGen2XInfo(protocol);
                break;
            default:
                processSet(protocol);
                break;
        }
    }

    private void processGetGen2XInfo(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        // Every decoder in this class follows the same pattern. A state of 0 means the core data
        // holds the result fields; any other state means its first two bytes hold the error code.
        if (protocol.getState() == 0)
        {
            Gen2XInfo success = new Gen2XInfo();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            // The first five bytes of core data each map to one enum field, in order.
            success.setCrypto(Gen2XCrypto.valueOf(dataAry[0]));
            success.setCode(Gen2XCode.valueOf(dataAry[1]));
            success.setCr(Gen2XCr.valueOf(dataAry[2]));
            success.setCrProtection(Gen2XCrProtection.valueOf(dataAry[3]));
            success.setIdType(Gen2XIdType.valueOf(dataAry[4]));

            resultSuccess(cmd, success);
        }
        else
        {
            // The two-byte error code goes to the oldest failure callback for this command.
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetProductInfo(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            ProductInfo success = new ProductInfo();
            success.setCmd(cmd);
            byte[] dataAry = protocol.getCoreData();

            success.setProductType(ProductType.valueOf(dataAry[0]));
            success.setSerialNo(dataAry[1]);
            success.setReserve(ArrayUtils.bytesToHexString(dataAry, 2, 2));

            // If no 0x03 byte follows, index stays at 4 and the model is left unset.
            int index = 4;
            // The model text runs from byte 4 up to, but not including, the first 0x03 byte. For
            // example, core data of type, serial, two reserve bytes, 'A', 'B', 0x03 gives index 6
            // and the model "AB".
            for (int i = 4; i < dataAry.length; i++) {
                if(dataAry[i]==0x03) {
                    index = i; break;
                }
            }
            if (index > 4) {
                byte[] btAryModel = new byte[index - 4];
                System.arraycopy(dataAry, 4, btAryModel, 0, btAryModel.length);
                // The bytes are turned into text with the platform's default charset.
                success.setModel(new String(btAryModel));
            }

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);

            resultFailure(cmd, errorCode);
        }
    }

    private void processGetReturnLoss(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            ReturnLoss success = new ReturnLoss();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            success.setAntId(dataAry[0]);

            // The two bytes are a count of hundredths. For example, a raw 150 gives 1.5.
            int vswr = ArrayUtils.byteArrayToInt(dataAry, 1, 2);
            success.setVswr(vswr / 100.0f);

            // The loss is in tenths. For example, a raw 123 gives 12.3.
            int loss = ArrayUtils.byteArrayToInt(dataAry, 3, 2);
            success.setLoss(loss / 10.0f);

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetExtendGpio(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            GpioInfo success = new GpioInfo();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();

            // Needs at least 16 bytes of core data: the first eight are GPI values and the next
            // eight are GPO values. Shorter data makes arraycopy throw on the pool thread.
            byte[] gpis = new byte[8];
            byte[] gpos = new byte[8];
            System.arraycopy(dataAry, 0, gpis, 0, gpis.length);
            System.arraycopy(dataAry, 8, gpos, 0, gpos.length);

            success.setGpis(gpis);
            success.setGpos(gpos);

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetExtendGpi(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            GpiInfo success = new GpiInfo();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();

            success.setNo(dataAry[0]);
            success.setValue(GpioValue.valueOf(dataAry[1]));
            success.setSetting(GpiSetting.valueOf(dataAry[2]));

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGpiEvent(DataPacket protocol) {
        // GPI events have no state check and no result callback. When no handler is set, the frame
        // is ignored.
        if (mGpiStatusHandle != null) {
            GpiEvent event = new GpiEvent();
            event.setCmd(protocol.getCmd());
            // Byte 0 holds the event kind and byte 1 the GPI number.
            event.setEvent(Event.valueOf(protocol.getCoreData()[0]));
            event.setNo(protocol.getCoreData()[1]);
            mGpiStatusHandle.onGpiStatusChanged(event);
        }
    }

    private void processGetDynamicQ(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            DynamicQ success = new DynamicQ();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            success.setMinCycle(dataAry[0]);
            success.setMaxCycle(dataAry[1]);
            success.setMinCount(dataAry[2]);
            success.setMaxCount(dataAry[3]);

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processReadTag(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            ReadTag success = new ReadTag();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();

            // Layout: bank, a two-byte tag count, a data length byte, the data, then an antenna
            // byte and two RSSI bytes at the end.
            success.setMemBank(MemBank.valueOf(dataAry[0]));
            success.setTagCount(ArrayUtils.byteArrayToInt(dataAry, 1, 2));
            success.setDataLength(dataAry[3]);

            // getCoreDataLen() - 7: core data without the 4 leading bytes, ant id and rssi.
            success.setData(ArrayUtils.bytesToHexString(dataAry, 4, protocol.getCoreDataLen() - 7));
            // With 13 core bytes, the data is bytes 4 to 9, the antenna is byte 10 and the RSSI is
            // bytes 11 and 12.
            success.setAntId(dataAry[protocol.getCoreDataLen() - 3]);

            // The signed RSSI is in hundredths. For example, a raw -6550 becomes -65.5.
            success.setRssi(ArrayUtils.bytes2SignInt(dataAry, protocol.getCoreDataLen() - 2) / 100.0f);

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processWriteTagAdvance(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            byte[] btAryData = protocol.getCoreData();

            // A reply of 10 bytes or fewer is dropped, and neither callback is called. Byte 0 is
            // not read; the fields start at byte 1.
            if(btAryData.length > 10)
            {
                WrittenTag success = new WrittenTag();
                success.setCmd(cmd);

                // The timestamp is bytes 1 to 4, the antenna byte 5 and the RSSI bytes 6 and 7.
                success.setTimestamp(ArrayUtils.byteArrayToInt(btAryData, 1, 4));
                success.setAnt(btAryData[5]);
                success.setRssi(ArrayUtils.bytes2SignInt(btAryData, 6) / 100.0f);

                // Length bytes are signed, so a value of 0x80 or more reads as negative and is
                // rejected below.
                int dataLen = btAryData[8];
                // The data plus the TID length byte must fit. For example, a dataLen of 4 needs at
                // least 14 bytes, and the TID length is then read at index 13.
                if (dataLen < 0 || 10 + dataLen > btAryData.length) {
                    return;
                }
                if(dataLen > 0)
                {
                    byte[] dataBtAry = new byte[dataLen];
                    System.arraycopy(btAryData, 9, dataBtAry, 0, dataLen);
                    success.setData(com.mirerel.rfid.util.ArrayUtils.bytesToHexString(dataBtAry, 0, dataLen));
                }

                // A negative or zero TID length simply leaves the TID unset. A TID that would run
                // past the end drops the whole reply.
                int tidLen = btAryData[9 + dataLen];
                if (tidLen > 0 && 10 + dataLen + tidLen > btAryData.length) {
                    return;
                }
                if(tidLen > 0)
                {
                    byte[] tidBtAry = new byte[tidLen];
                    System.arraycopy(btAryData, 10 + dataLen, tidBtAry, 0, tidLen);
                    success.setTid(com.mirerel.rfid.util.ArrayUtils.bytesToHexString(tidBtAry, 0, tidLen));
                }

                resultSuccess(cmd, success);
            }

        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processWriteTagBlock(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            byte[] btAryData = protocol.getCoreData();

            // This is the same layout as processWriteTagAdvance, but without the leading byte, so
            // every offset is one lower and the minimum size is 10.
            if(btAryData.length > 9)
            {
                WrittenTag success = new WrittenTag();
                success.setCmd(cmd);

                // The timestamp is bytes 0 to 3, the antenna byte 4 and the RSSI bytes 5 and 6.
                success.setTimestamp(ArrayUtils.byteArrayToInt(btAryData, 0, 4));
                success.setAnt(btAryData[4]);
                success.setRssi(ArrayUtils.bytes2SignInt(btAryData, 5) / 100.0f);

                // The data length is at byte 7, so data starts at byte 8 and the TID length sits
                // at 8 + dataLen.
                int dataLen = btAryData[7];
                if (dataLen < 0 || 9 + dataLen > btAryData.length) {
                    return;
                }
                if(dataLen > 0)
                {
                    byte[] dataBtAry = new byte[dataLen];
                    System.arraycopy(btAryData, 8, dataBtAry, 0, dataLen);
                    success.setData(com.mirerel.rfid.util.ArrayUtils.bytesToHexString(dataBtAry, 0, dataLen));
                }

                // For example, with a dataLen of 2 the TID length is byte 10, and a TID of 12
                // bytes needs at least 23 bytes of core data.
                int tidLen = btAryData[8 + dataLen];
                if (tidLen > 0 && 9 + dataLen + tidLen > btAryData.length) {
                    return;
                }
                if(tidLen > 0)
                {
                    byte[] tidBtAry = new byte[tidLen];
                    System.arraycopy(btAryData, 9 + dataLen, tidBtAry, 0, tidLen);
                    success.setTid(com.mirerel.rfid.util.ArrayUtils.bytesToHexString(tidBtAry, 0, tidLen));
                }

                resultSuccess(cmd, success);

            }

        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processHeartbeat(DataPacket protocol) {
        Heartbeat heartbeat = new Heartbeat();
        heartbeat.setCmd(protocol.getCmd());
        // A heartbeat is unsolicited and has no state check. Byte 0 is the type and bytes 1 to 4
        // are the data.
        heartbeat.setType(protocol.getCoreData()[0]);
        heartbeat.setData(ArrayUtils.byteArrayToInt(protocol.getCoreData(), 1, 4));

        if (mHeartbeatHandle != null) mHeartbeatHandle.onHeartbeat(heartbeat);

        // A type 1 heartbeat is answered with a 0x1E command of its own. The reply goes through
        // the normal queue, so it waits behind any command in flight.
        if (heartbeat.getType() == 1){
            byte[] data = new byte[]{0x01, 0x00, 0x00, 0x00, 0x00};
            byte cmd = Cmd.HEARTBEAT;
            DataPacket packet = new DataPacket(cmd, data);
            RequestInfo requestInfo = new RequestInfo(packet);
            // Both callbacks are registered as no-ops. This keeps the 0x1E callback queues paired
            // with the requests queued for that byte.
            setResultCallback(cmd, null, null);
            addRequest(requestInfo);
        }
    }

    private void processGetModuleInfo(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            ModuleInfo success = new ModuleInfo();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            ModuleSettingType type = ModuleSettingType.valueOf(dataAry[0]);
            success.setType(type);
            // Which bytes hold the option and the data depends on the setting type: heartbeat uses
            // bytes 1 and 2 plus byte 4, the HID flag uses bytes 3 and 4, and any other type uses
            // bytes 1 to 4 as the option.
            if (type == ModuleSettingType.TYPE_HEARTBEAT) {
                success.setOption(dataAry[4]);
                success.setData(ArrayUtils.byteArrayToInt(dataAry, 1, 2));
            } else if (type == ModuleSettingType.TYPE_HID_FLAG) {
                success.setData(dataAry[3]);
                success.setOption(dataAry[4]);
            } else {
                // All other setting types put their value in the option and leave the data field
                // unset.
                success.setOption(ArrayUtils.byteArrayToInt(dataAry, 1, 4));
            }

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetRssiFilter(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            RssiFilter success = new RssiFilter();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();

            // Only the exact byte 0x01 counts as enabled.
            success.setEnable(dataAry[0] == 0x01);
            // The threshold is a signed value in hundredths. For example, a raw -7000 gives -70.0.
            success.setRssi(ArrayUtils.bytes2SignInt(dataAry, 1) / 100.0f);

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetRFMode(DataPacket protocol){
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            RFModeInfo success = new RFModeInfo();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();

            // Byte 0 holds the chip type and bytes 1 and 2 hold the mode number passed to
            // RFMode.valueOf.
            success.setType(ChipType.valueOf(dataAry[0]));
            success.setMode(RFMode.valueOf(ArrayUtils.byteArrayToInt(dataAry, 1, 2)));

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetFrequency(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            Frequency success = new Frequency();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            success.setRegion(Region.valueOf(dataAry[0]));
            // The region is byte 0, a four-byte value is bytes 1 to 4, the spacing is byte 5 and a
            // two-byte count is bytes 6 and 7.
            success.setFhss(ArrayUtils.byteArrayToInt(dataAry, 1, 4));
            success.setFreqSpace(dataAry[5]);
            success.setFreqCount(ArrayUtils.byteArrayToInt(dataAry, 6, 2));

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetHardware(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            Hardware success = new Hardware();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            // The first two bytes are an integer, followed by a chip type byte.
            success.setPcba(ArrayUtils.byteArrayToInt(dataAry, 0, 2));
            success.setType(ChipType.valueOf(dataAry[2]));
            // The id joins two bytes as two-digit numbers and a two-byte value as five digits. For
            // example, 1, 2 and 345 give "010200345". The bytes are signed, so values of 0x80 or
            // more print with a minus sign.
            success.setHardwareId(String.format("%02d%02d%05d", dataAry[3], dataAry[4], ArrayUtils.byteArrayToInt(dataAry, 5, 2)));

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetTagConfig(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            TagSet success = new TagSet();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            // Byte 0 is decoded as 1 for the fastId flag, 2 for focus, 3 for both, and any other
            // value for neither.
            success.setFastId(dataAry[0] == 0x01 || dataAry[0] == 0x03);
            success.setFocus(dataAry[0] == 0x02 || dataAry[0] == 0x03);

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetQuery(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            Query success = new Query();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            // The three bytes map in order to the select, session and target enums.
            success.setSelect(Select.valueOf(dataAry[0]));
            success.setSession(Session.valueOf(dataAry[1]));
            success.setTarget(Target.valueOf(dataAry[2]));

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetQConfig(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            QValue success = new QValue();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            // One type byte is followed by the initial, maximum and minimum values, one byte each.
            success.setType(QType.valueOf(dataAry[0]));
            success.setInit(dataAry[1]);
            success.setMax(dataAry[2]);
            success.setMin(dataAry[3]);

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetAntConfig(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            Antenna success = new Antenna();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            // The layout is antenna, then two-byte power, dwell time and cycle fields, then an
            // enable byte at 7 that counts as true only when it is 0x01.
            success.setAntId(dataAry[0]);
            success.setPower(ArrayUtils.byteArrayToInt(dataAry, 1, 2));
            success.setDwellTime(ArrayUtils.byteArrayToInt(dataAry, 3, 2));
            success.setCycles(ArrayUtils.byteArrayToInt(dataAry, 5, 2));
            success.setEnable(dataAry[7] == 0x01);

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processGetVersion(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        if (protocol.getState() == 0)
        {
            Version success = new Version();
            success.setCmd(cmd);

            byte[] dataAry = protocol.getCoreData();
            // Each version is three bytes printed with dots, so 1, 2, 3 gives "1.2.3". The bytes
            // are signed, so a byte of 0x80 or more prints as negative.
            success.setFirmwareVersion(String.format("%d.%d.%d", dataAry[0], dataAry[1], dataAry[2]));
            success.setHardwareVersion(String.format("%d.%d.%d", dataAry[3], dataAry[4], dataAry[5]));
            success.setSoftwareVersion(String.format("%d.%d.%d", dataAry[6], dataAry[7], dataAry[8]));

            resultSuccess(cmd, success);
        }
        else
        {
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }

    private void processInventory(DataPacket protocol) {
        byte[] btAryData = protocol.getCoreData();

        // Nine fixed bytes are needed before the lengths can be read. A shorter frame is dropped
        // without telling the handler.
        if(btAryData.length > 9)
        {
            InventoryTag tag = new InventoryTag();

            // The timestamp is bytes 0 to 3, the antenna byte 4 and the RSSI bytes 5 and 6, and
            // the EPC length is at byte 7.
            tag.setTimestamp(ArrayUtils.byteArrayToInt(btAryData, 0, 4));
            tag.setAnt(btAryData[4]);
            tag.setRssi(ArrayUtils.bytes2SignInt(btAryData, 5) / 100.0f);

            // A negative EPC length, from a byte of 0x80 or more, or an EPC running past the end
            // drops the frame.
            int epcLen = btAryData[7];
            if (epcLen < 0 || 9 + epcLen > btAryData.length) {
                return;
            }
            if(epcLen > 0)
            {
                byte[] epcBtAry = new byte[epcLen];
                System.arraycopy(btAryData, 8, epcBtAry, 0, epcLen);
                tag.setEpc(com.mirerel.rfid.util.ArrayUtils.bytesToHexString(epcBtAry, 0, epcLen));
            }

            // The TID length sits right after the EPC. Zero or a negative value leaves the TID
            // unset.
            int tidLen = btAryData[8 + epcLen];
            if (tidLen > 0 && 9 + epcLen + tidLen > btAryData.length) {
                return;
            }
            if(tidLen > 0)
            {
                byte[] tidBtAry = new byte[tidLen];
                System.arraycopy(btAryData, 9 + epcLen, tidBtAry, 0, tidLen);
                tag.setTid(com.mirerel.rfid.util.ArrayUtils.bytesToHexString(tidBtAry, 0, tidLen));
            }

            // 17 includes the lengths of other fields.
            if (17 + epcLen + tidLen == btAryData.length) {
                // The last eight bytes are present only when the frame is exactly 17 bytes plus
                // the EPC and TID lengths, that is 9 fixed bytes plus 8. For example, a 12-byte
                // EPC with no TID needs exactly 29 bytes; a 21-byte frame has no frequency or
                // phase.
                tag.setFrequency(ArrayUtils.byteArrayToInt(btAryData, btAryData.length - 8, 4));
                // The raw phase is multiplied by 0.087 and rounded to two decimals. For example, a
                // raw 123 gives 10.701, which becomes 10.7.
                float begin = ArrayUtils.byteArrayToInt(btAryData, btAryData.length - 4, 2) * (float) 0.087;
                tag.setPhaseBegin((float) (Math.round(begin * 100)) / 100);
                float end = ArrayUtils.byteArrayToInt(btAryData, btAryData.length - 2, 2) * (float) 0.087;
                tag.setPhaseEnd((float) (Math.round(end * 100)) / 100);
            }

            // A tag is only built and delivered when a handler is set; without one the decoded tag
            // is dropped.
            if(mInventoryHandle != null)
            {
                mInventoryHandle.onInventory(tag);
            }
        }
    }

    private void processInlayRead(DataPacket protocol)
    {
        byte[] btAryData = protocol.getCoreData();

        // Byte 0 is a kind byte, so every offset is one higher than in processInventory and eleven
        // bytes are the minimum.
        if(btAryData.length > 10)
        {
            InventoryTag tag = new InventoryTag();

            // The timestamp is bytes 1 to 4, the antenna byte 5 and the RSSI bytes 6 and 7, and
            // the EPC length is at byte 8.
            tag.setTimestamp(ArrayUtils.byteArrayToInt(btAryData, 1, 4));
            tag.setAnt(btAryData[5]);
            tag.setRssi(ArrayUtils.bytes2SignInt(btAryData, 6) / 100.0f);

            // The EPC starts at byte 9, and its length byte plus the following data length byte
            // must fit in the frame.
            int epcLen = btAryData[8];
            if (epcLen < 0 || 10 + epcLen > btAryData.length) {
                return;
            }
            if(epcLen > 0)
            {
                byte[] epcBtAry = new byte[epcLen];
                System.arraycopy(btAryData, 9, epcBtAry, 0, epcLen);
                tag.setEpc(com.mirerel.rfid.util.ArrayUtils.bytesToHexString(epcBtAry, 0, epcLen));
            }

            // The block after the EPC uses its own length byte. Zero or a negative value leaves
            // both the TID and the data unset.
            int dataLen = btAryData[9 + epcLen];
            if (dataLen > 0 && 10 + epcLen + dataLen > btAryData.length) {
                return;
            }
            if (dataLen > 0) {
                byte[] tidBtAry = new byte[dataLen];
                System.arraycopy(btAryData, 10 + epcLen, tidBtAry, 0, dataLen);
                // When byte 0 is 2 the block is stored as the TID; any other value stores it as
                // data.
                if(btAryData[0] == 2) {
                    tag.setTid(com.mirerel.rfid.util.ArrayUtils.bytesToHexString(tidBtAry, 0, dataLen));
                }else
                {
                    tag.setData(com.mirerel.rfid.util.ArrayUtils.bytesToHexString(tidBtAry, 0, dataLen));
                }
            }

            // 18 includes the lengths of other fields.
            if (18 + epcLen + dataLen == btAryData.length) {
                // The frequency and phase tail is read only when the frame is exactly 18 bytes
                // plus the EPC and data lengths, that is 10 fixed bytes plus 8. It is decoded the
                // same way as in processInventory.
                tag.setFrequency(ArrayUtils.byteArrayToInt(btAryData, btAryData.length - 8, 4));
                float begin = ArrayUtils.byteArrayToInt(btAryData, btAryData.length - 4, 2) * (float) 0.087;
                tag.setPhaseBegin((float) (Math.round(begin * 100)) / 100);
                float end = ArrayUtils.byteArrayToInt(btAryData, btAryData.length - 2, 2) * (float) 0.087;
                tag.setPhaseEnd((float) (Math.round(end * 100)) / 100);
            }

            if(mInventoryHandle != null)
            {
                mInventoryHandle.onInventory(tag);
            }
        }

    }

    private void processSet(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        // Used for every command that returns only a state, including the start and stop replies.
        // On success the callback gets a bare Success carrying the command byte.
        if (protocol.getState() == 0)
        {
            Success success = new Success();
            success.setCmd(cmd);
            resultSuccess(cmd, success);
        }
        else
        {
            // On a non-zero state the first two bytes of core data are the error code, as with the
            // other decoders.
            int errorCode = ArrayUtils.byteArrayToInt(protocol.getCoreData(), 0, 2);
            resultFailure(cmd, errorCode);
        }
    }
}
