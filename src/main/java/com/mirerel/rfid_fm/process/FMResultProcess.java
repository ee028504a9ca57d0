/*
 * Queues reader commands so that only one is in flight at a time, frames and checksums the bytes
 * that come back, and routes each reply to the callbacks registered for its command byte. A
 * request goes from processCmd to setResultCallback, which queues one success and one failure
 * consumer per command, then to addRequest and sendRequest, which sends it and arms a timeout.
 * Replies enter through processReceive, are split into packets, and analyzeExtractData either
 * completes the in-flight request and sends the next one, or passes inventory tag packets to the
 * TagHandle thread through mTagQueue. connect must succeed first: it sets isConnected, which
 * addRequest requires, and its 0x58 reply fills antParam, which encodeAntData and encodeQueryData
 * read.
 */
package com.mirerel.rfid_fm.process;

import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.bean.config.CmdStatus;
import com.mirerel.rfid.bean.config.Error;
import com.mirerel.rfid.bean.config.Region;
import com.mirerel.rfid.bean.receive.Antenna;
import com.mirerel.rfid.bean.receive.Failure;
import com.mirerel.rfid.bean.receive.Frequency;
import com.mirerel.rfid.bean.receive.InventoryTag;
import com.mirerel.rfid.bean.receive.Query;
import com.mirerel.rfid.bean.receive.ReadTag;
import com.mirerel.rfid.bean.receive.Success;
import com.mirerel.rfid.communication.ConnectHandle;
import com.mirerel.rfid.communication.InventoryHandle;
import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid_fm.bean.config.FMCmd;
import com.mirerel.rfid_fm.bean.parameter.AntChannel;
import com.mirerel.rfid_fm.bean.parameter.AntCircleCount;
import com.mirerel.rfid_fm.bean.parameter.AntCircleInterval;
import com.mirerel.rfid_fm.bean.parameter.AntInterval;
import com.mirerel.rfid_fm.bean.parameter.AntParam;
import com.mirerel.rfid_fm.bean.parameter.AntPower;
import com.mirerel.rfid_fm.bean.parameter.Heartbeat;
import com.mirerel.rfid_fm.bean.parameter.Power;
import com.mirerel.rfid_fm.bean.parameter.ProfileNum;
import com.mirerel.rfid_fm.bean.parameter.QueryCircle;
import com.mirerel.rfid_fm.bean.parameter.QueryCount;
import com.mirerel.rfid_fm.bean.parameter.QueryTime;
import com.mirerel.rfid_fm.bean.parameter.SaveMode;
import com.mirerel.rfid_fm.bean.parameter.Session;
import com.mirerel.rfid_fm.bean.parameter.TagFocus;
import com.mirerel.rfid_fm.bean.parameter.Target;
import com.mirerel.rfid_fm.communication.DataPacket;
import com.mirerel.rfid_fm.communication.RequestInfo;
import com.mirerel.rfid.util.ArrayUtils;
import com.mirerel.rfid.util.CheckUtils;
import com.mirerel.rfid.util.ThreadPool;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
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

public class FMResultProcess {

    private static final String TAG = "UHFSDK";
    /**
     * Becomes true only after connect gets a 0x58 reply within mTimeout. addRequest refuses every
     * request while it is false, and processGetAntConfig uses it to tell the connect handshake
     * apart from later getAntParam replies.
     */
    private boolean isConnected = false;
    /**
     * Set when a type-1 packet of command 0x12 arrives. Cleared when sendRequest sends a 0x12
     * packet with state 0x02. TagHandle discards queued tag packets once it is false.
     */
    private boolean isReading = false;
    /**
     * FIFO of success consumers per command byte. Each request adds one entry and each result
     * removes one, so the n-th reply for a command reaches the n-th caller. resultSuccess and
     * resultFailure each poll both maps, which keeps this queue the same length as the matching
     * one in mFailureMap.
     */
    private final Map<Byte, Queue<Consumer>> mSuccessMap;
    private final Map<Byte, Queue<Consumer>> mFailureMap;
    private ConnectHandle mConnectHandle;
    private InventoryHandle mInventoryHandle;
    /**
     * Holds bytes from a packet whose header arrived but whose remaining bytes had not yet come
     * in. processReceive puts them in front of the next chunk.
     */
    private byte[] mUnprocessedBytes = null;

    /**
     * Created without a capacity, so offer in addRequest fails only when Integer.MAX_VALUE
     * requests are already waiting.
     */
    private final LinkedBlockingQueue<RequestInfo> mTransmitQueue;
    /**
     * Milliseconds, used both for connect's wait and for the per-request timer. A value of zero or
     * less turns off the request timer and makes connect's await return at once unless a signal is
     * already pending.
     */
    private long mTimeout = 1000;
    /**
     * The request last taken from the queue. analyzeExtractData compares a reply's command byte
     * with it to decide whether that reply finishes the request.
     */
    private RequestInfo mRequestInfo;
    /**
     * sendRequest sends only when it can flip this flag from false to true, so at most one request
     * is outstanding. Reply handlers and the timeout task clear it before they call sendRequest
     * again.
     */
    private final AtomicBoolean mTransmitWaiting;
    private ScheduledExecutorService mScheduler;
    /**
     * The timer for the current request. cancelTiming cancels it when a matching reply arrives.
     */
    private ScheduledFuture<?> mScheduledFuture;

    private Consumer<byte[]> mOriginalSendCallback;
    private Consumer<byte[]> mOriginalReceiveCallback;
    private Consumer<CmdStatus> mCmdStatusCallback;

    private final Lock lock = new ReentrantLock();
    /**
     * connect waits on this condition. processGetAntConfig signals it when the handshake's 0x58
     * reply arrives; signalling needs the same lock.
     */
    private final Condition condition = lock.newCondition();

    /**
     * Carries inventory tag packets from the receive path to TagHandle, so tag parsing and
     * onInventory do not hold up packet framing.
     */
    private final LinkedBlockingQueue<DataPacket> mTagQueue;
    private AntParamType mAntParamType = AntParamType.ALL;
    private int queryMode = 0;

    /**
     * Set by a type-2 packet of commands 0x13, 0x14, 0x16 or 0x17. When the type-3 packet that
     * ends the command arrives and no type-2 packet came before it, failure 404 is reported. The
     * type-3 handler then resets the flag.
     */
    private boolean isTagReadSuccess;

    /**
     * The last decoded antenna configuration. connect clears it before its handshake, and
     * decodeAntParam creates it on a successful 0x58 reply. encodeAntData and encodeQueryData both
     * read and modify it, so they need a successful decode beforehand.
     */
    private AntParam antParam;

    /**
     * The AntParamType asked for by each pending getAntParam, in call order. processGetAntConfig
     * polls one entry per 0x58 reply once connected.
     */
    private final Queue<AntParamType> typeQueue = new LinkedBlockingQueue<>();

    /**
     * The 1-based antenna ids from getAntParam calls whose antId is above 0. decodeAntParam polls
     * one entry for the ANT_POWER, QUERY_TIME and QUERY_COUNT types.
     */
    private final Queue<Integer> antQueue = new LinkedBlockingQueue<>();

    public FMResultProcess(){
        mSuccessMap = new ConcurrentHashMap<>();
        mFailureMap = new ConcurrentHashMap<>();
        mTransmitQueue = new LinkedBlockingQueue<>();
        mTransmitWaiting = new AtomicBoolean(false);
        mTagQueue = new LinkedBlockingQueue<>();

        // Every instance starts its own TagHandle thread, which blocks on mTagQueue until a tag
        // packet arrives. It is a daemon, so it never keeps a program alive.
        Thread tagHandle = new Thread(new TagHandle());
        tagHandle.setDaemon(true);
        tagHandle.start();
    }

    /**
     * Get the data transparently transmitted by the reader
     *
     * @param onSend The callback function to obtain the sent data
     * @param onReceive The callback function to obtain the received data
     */
    void setOriginalDataCallback(Consumer<byte[]> onSend, Consumer<byte[]> onReceive) {
        this.mOriginalSendCallback = onSend;
        this.mOriginalReceiveCallback = onReceive;
    }

    public void setCmdStatusCallback(Consumer<CmdStatus> onStatus) {
        this.mCmdStatusCallback = onStatus;
    }

    /**
     * Connect to the reader
     *
     * @param connectHandle reader communication interface
     * @return Connection status
     */
    boolean connect(ConnectHandle connectHandle) {
        // Tears down any earlier link first: the pending queue, the timer and the old handle. This
        // way a new connection never inherits an in-flight request.
        disconnect();

        this.mConnectHandle = connectHandle;
        // The receive handler is registered before connecting so that the handshake reply cannot
        // arrive unhandled.
        mConnectHandle.onReceive(this::processReceive);

        boolean connect = connectHandle.connect();
        boolean flag = false;

        if (connect) {
            // The handshake sends the same 0x58 query with payload {0, 0xff} that getAntParam
            // uses. Because isConnected is still false, processGetAntConfig treats the reply as
            // the handshake and decodes it as AntParamType.ALL.
            byte cmd = FMCmd.CONNECT;
            DataPacket packet = new DataPacket(cmd, new byte[]{0,(byte)0xff});

            // The lock is taken before the send is scheduled, and await releases it.
            // processGetAntConfig therefore cannot signal until this thread is already waiting, so
            // a fast reply is never missed.
            lock.lock();
            try {
                // Cleared, so only this handshake's own decoded reply counts below.
                antParam = null;
                ThreadPool.execute(() -> connectHandle.send(packet.getData()));

                // Returns false if mTimeout elapses with no signal. A 0x58 reply with a non-zero
                // state also signals, but leaves antParam undecoded, so it fails as a timeout does.
                flag = condition.await(mTimeout, TimeUnit.MILLISECONDS) && antParam != null;
                if (flag){
                    System.out.println("connect success");
                }else {
                    System.out.println("connect timeout");
                    // Only the handle is disconnected here; mConnectHandle stays assigned.
                    // isConnected() still reports false because the isConnected flag stays false.
                    connectHandle.disconnect();
                }
            } catch (InterruptedException e) {
                // After an interrupt, flag stays false, so connect returns false.
                e.printStackTrace();
            }finally {
                lock.unlock();
            }
        }else {
            System.out.println("connect failed");
        }

        // Both the link and the handshake must succeed.
        this.isConnected = connect && flag;
        return isConnected;
    }

    void disconnect() {

        if (isReading && mConnectHandle != null){
            // While inventory runs, a 0x12 packet with state 0x02 goes straight to the handle
            // before it is closed below: through the queue it would wait behind a request in
            // flight, and its send on the pool could come after the close. isReading is cleared
            // as sendRequest clears it for this packet.
            mConnectHandle.send(new DataPacket(FMCmd.STOP_INVENTORY, (byte) 0x02, new byte[0]).getData());
            isReading = false;
        }
        // Cancelling the timer and shutting down the scheduler prevents a pending timeout from
        // reporting 3003 or sending a request after the queue is cleared.
        cancelTiming();

        this.mTransmitQueue.clear();
        // Resetting the flag lets the first request of the next connection be sent straight away.
        this.mTransmitWaiting.set(false);
        // No reply can reach the callbacks still waiting, so they are dropped; otherwise they
        // would take the replies meant for the next connection's commands.
        this.mSuccessMap.clear();
        this.mFailureMap.clear();
        // The types and antenna ids of unanswered 0x58 queries go with them.
        typeQueue.clear();
        antQueue.clear();

        if (this.mScheduler!=null) {
            this.mScheduler.shutdownNow();
            this.mScheduler = null;
        }

        if (mConnectHandle != null) {
            mConnectHandle.disconnect();
            mConnectHandle = null;
        }
        isConnected = false;
    }

    boolean isConnected(){
        // Requires both the handshake flag and the handle's own report that it is connected.
        return isConnected && (mConnectHandle != null && mConnectHandle.isConnected());
    }

    boolean isReading(){
        return isReading;
    }

    /**
     * Set request timeout time
     *
     * @param timeout Timeout
     */
    void setTimeout(long timeout) {
        this.mTimeout = timeout;
    }

    void setInventoryHandle(InventoryHandle inventoryHandle){
        this.mInventoryHandle = inventoryHandle;
    }

    /**
     * There is no separate query per parameter: every call sends the same full 0x58 query. The
     * type and antId queued here tell decodeAntParam which part of the decoded reply to deliver.
     * antId is 1-based; when it is 0 or less nothing is queued, and decodeAntParam falls back to
     * antenna index 0.
     */
    void getAntParam(AntParamType type, int antId, Consumer<? extends Success> onSuccess, Consumer<Failure> onError){
        typeQueue.offer(type);
        if (antId>0){
            antQueue.offer(antId);

        }
        processCmd(FMCmd.GET_ANT_CONFIG, new byte[]{0,(byte)0xff},onSuccess,onError);
    }

    /**
     * Expects data[0] as the 0-based antenna index, bytes 1-2 output power, 3-4 dwell time, 5-6
     * cycle count, and a last byte of 0x01 to enable the antenna. The result is the full channel,
     * power, dwell-time and cycle-count blocks built from antParam, with only that antenna's
     * entries replaced. The method also writes the new channel mask, dwell time and cycle count
     * back into antParam.
     */
    byte[] encodeAntData(byte[] data){
        AntChannel antChannel = new AntChannel();

        // With a cached mask of 0b0011, data[0] = 2 and a last byte of 0x01, the new mask is
        // 0b0111. Any other last byte clears bit 2 instead.
        int channel = getAntChannel(data[0], data[data.length-1]==0x01);
        antChannel.setAntChannel(channel);
        antParam.setAntChannel(channel);
        byte[] antChannelBytes = antChannel.encodeByte();

        AntPower antPower = new AntPower();
        for (int i=0; i<antParam.getAntPower().size(); i++){
            Power power = antParam.getAntPower().get(i);
            if (i==data[0]){
                int outputPower = ArrayUtils.byteArrayToInt(data, 1, 2);
                // Integer division by 10, so a raw value of 305 becomes 30.
                power.setOutputPower(outputPower/10);
            }
            antPower.addToPowerList(power);
        }
        byte[] antPowerBytes = antPower.encodeByte();

        QueryTime queryTime = new QueryTime();
        for (int i=0; i<antParam.getQueryTime().size(); i++){
            int dwellTime = antParam.getQueryTime().get(i);
            if (i==data[0]){
                dwellTime = ArrayUtils.byteArrayToInt(data, 3, 2);
                antParam.getQueryTime().set(i,dwellTime);
            }
            queryTime.addToQueryTimeList(dwellTime);
        }
        byte[] queryTimeBytes = queryTime.encodeByte();

        QueryCount queryCount = new QueryCount();
        for (int i=0; i<antParam.getQueryCount().size(); i++){
            int circle = antParam.getQueryCount().get(i);
            if (i==data[0]){
                circle = ArrayUtils.byteArrayToInt(data, 5, 2);
                antParam.getQueryCount().set(i,circle);
            }
            queryCount.addToQueryCountList(circle);
        }
        byte[] queryCountBytes = queryCount.encodeByte();

        // The blocks are concatenated in a fixed order: channel, power, dwell time, cycle count.
        // Each block comes from its own encodeByte.
        byte[] bytes = new byte[antChannelBytes.length + antPowerBytes.length + queryTimeBytes.length + queryCountBytes.length];
        System.arraycopy(antChannelBytes, 0, bytes, 0, antChannelBytes.length);
        System.arraycopy(antPowerBytes, 0, bytes, antChannelBytes.length, antPowerBytes.length);
        System.arraycopy(queryTimeBytes, 0, bytes, antChannelBytes.length + antPowerBytes.length, queryTimeBytes.length);
        System.arraycopy(queryCountBytes, 0, bytes, antChannelBytes.length + antPowerBytes.length + queryTimeBytes.length, queryCountBytes.length);

        return bytes;
    }

    /**
     * Sets or clears bit antId of the cached mask. For example, mask 0b0101 with antId 1 enabled
     * gives 0b0111, and with antId 2 disabled gives 0b0001. Java shifts an int by antId mod 32, so
     * only ids 0 to 31 map to distinct bits.
     */
    private int getAntChannel(int antId, boolean enable){
        if (enable){
            return antParam.getAntChannel() | 1<<antId;
        }else {
            return antParam.getAntChannel() & ~(1<<antId);
        }
    }

    /**
     * Reads the session from data[1] and the target from data[2]; data[0] is not used. Returns the
     * Session block followed by the Target block and stores both values in antParam.
     */
    byte[] encodeQueryData(byte[] data){
        Session session = new Session();
        session.setSession(data[1]);
        antParam.setSession(data[1]);
        byte[] sessionBytes = session.encodeByte();

        Target target = new Target();
        target.setTarget(data[2]);
        antParam.setTarget(data[2]);
        byte[] targetBytes = target.encodeByte();

        byte[] bytes = new byte[sessionBytes.length + targetBytes.length];
        System.arraycopy(sessionBytes, 0, bytes, 0, sessionBytes.length);
        System.arraycopy(targetBytes, 0, bytes, sessionBytes.length, targetBytes.length);

        return bytes;
    }

    /**
     * Start timing
     */
    private void startTiming(RequestInfo requestInfo) {
        // Each call schedules a fresh one-shot task and overwrites mScheduledFuture. The
        // compareAndSet inside means that if a reply has already cleared mTransmitWaiting, the
        // task does nothing. Otherwise it reports failure 3003 for requests marked isHasResponse
        // and moves on to the next request.
        if (mTimeout > 0) {
            if (mScheduler == null) {
                mScheduler = Executors.newSingleThreadScheduledExecutor();
            }
            mScheduledFuture = mScheduler.schedule(() -> {
                // A newer request holding the slot is not released by this task.
                boolean expired;
                synchronized (this) {
                    expired = requestInfo == mRequestInfo && mTransmitWaiting.compareAndSet(true, false);
                }
                if (expired) {
                    if (requestInfo!=null && requestInfo.isHasResponse()){
                        DataPacket packet = requestInfo.getDataPacket();
                        byte cmd = packet.getCmd();

                        // An unanswered 0x58 query drops its type and antenna id, as a refused
                        // one does.
                        if (cmd == FMCmd.GET_ANT_CONFIG) pollAntId(typeQueue.poll());
                        resultFailure(cmd, Error.TIMEOUT);
                    }
                    sendRequest();
                }
            }, mTimeout, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancel timing
     */
    private void cancelTiming() {
        if (mScheduledFuture != null) {
            // Passing true may interrupt the timeout task if it is already running.
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }
    }

    /**
     * 发送下一条请求
     */
    private synchronized void sendRequest() {
        // If a request is already in flight, this returns without sending. Queued requests are
        // sent later, when a reply handler or the timeout calls sendRequest again.
        if (mTransmitWaiting.compareAndSet(false, true)) {
            mRequestInfo = mTransmitQueue.poll();
            if (mRequestInfo == null) {
                // Nothing is pending, so the flag is released for the next addRequest.
                mTransmitWaiting.set(false);
                return;
            }
            DataPacket packet = mRequestInfo.getDataPacket();
            byte[] sendData = packet.getData();

            if (this.mOriginalSendCallback != null) {
                try {
                    mOriginalSendCallback.accept(sendData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // isReading is cleared when the stop packet is sent, not when it is acknowledged.
            // TagHandle starts discarding tag packets straight away.
            if (packet.getCmd() == FMCmd.STOP_INVENTORY && packet.getState() == 0x02){
                isReading = false;
            }

            if (mConnectHandle != null) {
                // The send runs on a pool thread, so the field is checked again inside the task:
                // disconnect may have set it to null in the meantime.
                ThreadPool.execute(() -> {
                    if (mConnectHandle != null) {
                        mConnectHandle.send(sendData);
                    }
                });
            }
            // The timer starts even when there is no handle, so a request sent without a link
            // still times out and the queue keeps moving.
            startTiming(mRequestInfo);
        }
    }

    /**
     * Return successful data
     *
     * @param cmd    Protocol command
     * @param success Success
     */
    private void resultSuccess(byte cmd, Success success) {
        // Takes the oldest success consumer for this command. If requests A and B were both queued
        // for 0x58, the first reply goes to A. The raw Consumer is cast to Consumer<Success>, so
        // the caller's declared subtype must match what the parser builds.
        if (this.mSuccessMap.get(cmd) != null) {
            Consumer<Success> onSuccess = this.mSuccessMap.get(cmd).poll();
            if (onSuccess != null) {
                try {
                    onSuccess.accept(success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Drops the failure consumer that belonged to the same request, so the two queues stay
        // aligned.
        if (this.mFailureMap.get(cmd) != null){
            this.mFailureMap.get(cmd).poll();
        }

        if (mCmdStatusCallback != null) {
            try {
                // Status 0 marks success for the command-status listener.
                mCmdStatusCallback.accept(new CmdStatus(cmd, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Return failure data
     *
     * @param cmd       命令码
     * @param errorCode 状态码
     */
    private void resultFailure(byte cmd, int errorCode) {
        // The error code is either a local code (3003 for timeout, 1001 for a rejected enqueue,
        // 404 for a read with no result) or the code taken from the reply.
        Failure failure = new Failure();
        failure.setCmd(cmd);
        failure.setErrorCode(errorCode);
        if (this.mFailureMap.get(cmd) != null) {
            Consumer<Failure> onError = this.mFailureMap.get(cmd).poll();
            if (onError != null) {
                try {
                    onError.accept(failure);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Drops the unused success consumer of the same request, so both queues advance together.
        if (this.mSuccessMap.get(cmd) != null){
            this.mSuccessMap.get(cmd).poll();
        }

        if (mCmdStatusCallback != null) {
            try {
                mCmdStatusCallback.accept(new CmdStatus(cmd, errorCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void processCmd(byte cmd, byte[] data, Consumer<? extends Success> onSuccess, Consumer<Failure> onError){
        // Builds a packet without an explicit state byte. The callbacks are registered before
        // enqueueing so that a fast reply always finds them.
        DataPacket packet = new DataPacket(cmd, data);
        RequestInfo requestInfo = new RequestInfo(packet);

        setResultCallback(cmd, onSuccess, onError);
        addRequest(requestInfo);
    }

    private void processCmd(byte cmd, byte state, byte[] data, Consumer<? extends Success> onSuccess, Consumer<Failure> onError){
        // This variant carries a state byte. disconnect uses it to send the inventory stop.
        DataPacket packet = new DataPacket(cmd, state, data);
        RequestInfo requestInfo = new RequestInfo(packet);

        setResultCallback(cmd, onSuccess, onError);
        addRequest(requestInfo);
    }

    /**
     * Set command result callback
     *
     * @param cmd       Protocol command
     * @param onSuccess 请求成功回调
     * @param onError   请求失败回调
     */
    synchronized void setResultCallback(byte cmd, Consumer<? extends Success> onSuccess, Consumer<? extends Failure> onError) {
        // A null callback is replaced with a no-op. Every request therefore adds exactly one entry
        // to each map, and resultSuccess and resultFailure can poll both without shifting later
        // callers. The method is synchronized and the queues are thread-safe, as pool and timer
        // threads poll them.
        if (onSuccess == null) {
            onSuccess = (result) -> {
            };
        }
        if (this.mSuccessMap.containsKey(cmd) && this.mSuccessMap.get(cmd) != null) {
            this.mSuccessMap.get(cmd).offer(onSuccess);
        } else {
            Queue<Consumer> queue = new LinkedBlockingQueue<>();
            queue.offer(onSuccess);
            this.mSuccessMap.put(cmd, queue);
        }

        if (onError == null) {
            onError = (error) -> {
            };
        }
        if (this.mFailureMap.containsKey(cmd) && this.mFailureMap.get(cmd) != null) {
            this.mFailureMap.get(cmd).offer(onError);
        } else {
            Queue<Consumer> queue = new LinkedBlockingQueue<>();
            queue.offer(onError);
            this.mFailureMap.put(cmd, queue);
        }
    }

    /**
     * Add a request to the queue
     *
     * @param requestInfo Request info
     */
    void addRequest(RequestInfo requestInfo) {
        try {
            // A null request or a missing connection prints a stack trace and returns. A request
            // refused for want of a connection fails at once with 3001, which also takes the
            // callbacks that processCmd registered off the maps.
            if (requestInfo == null) {
                throw new RuntimeException("RequestConfig is null");
            } else if (!isConnected) {
                throw new RuntimeException("Please connect the reader first");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (requestInfo != null) resultFailure(requestInfo.getDataPacket().getCmd(), Error.UNKNOWN);
            return;
        }
        // Both branches call sendRequest, so the queue starts moving if nothing is in flight.
        boolean success = mTransmitQueue.offer(requestInfo);
        if (!success) {
            DataPacket packet = requestInfo.getDataPacket();
            byte cmd = packet.getCmd();
            resultFailure(cmd, 1001);
            sendRequest();
        } else {
            sendRequest();
        }
    }

    private void processReceive(byte[] bytes) {
        // Bytes left over from the last call go in front of this chunk, so a packet split across
        // reads is parsed whole.
        byte[] mergeBytes = bytes;

        if (mUnprocessedBytes != null){
            mergeBytes = ArrayUtils.mergeBytes(mUnprocessedBytes, bytes);
        }

        // At least 11 bytes from the header must be present before the length field at offsets 3-4
        // is read.
        int minOnePacketDataLen = 7+4;

        int totalLen = mergeBytes.length;

        for (int index=0; index<totalLen; ) {
            // Skip bytes until a packet header is found
            if (mergeBytes[index]!=0x02) {
                ++index;
                continue;
            }
            if (index + minOnePacketDataLen>totalLen) {
                saveUnprocessedData(mergeBytes, index);
                return;
            }
            int dataLen = ArrayUtils.byteArrayToInt(mergeBytes, index+3,2,false);
            // A whole packet is the length field plus 7 bytes. Example: a 20-byte buffer with a
            // header at index 4 and a length of 6 holds a 13-byte packet at 4 to 16, and scanning
            // resumes at 17.
            int onePacketDataLen = dataLen + 7;

            if (index + onePacketDataLen > totalLen) {
                // An incomplete packet is kept from its header onward. In the example, a header at
                // 17 fails the 11-byte check and bytes 17-19 are saved.
                saveUnprocessedData(mergeBytes, index);
                return;
            }

            byte[] extractData = new byte[onePacketDataLen];
            System.arraycopy(mergeBytes, index, extractData, 0, onePacketDataLen);

            analyzeExtractData(extractData);

            index += onePacketDataLen;
        }

        // Reached only when no partial packet remains. Trailing bytes without a header are
        // dropped.
        mUnprocessedBytes = null;
    }


    private void saveUnprocessedData(byte[] mergeBytes, int index) {
        // When the header is at index 0, the whole merged array is kept without copying.
        if (index>0){
            mUnprocessedBytes = new byte[mergeBytes.length - index];
            System.arraycopy(mergeBytes, index, mUnprocessedBytes, 0, mUnprocessedBytes.length);
        }else {
            mUnprocessedBytes = mergeBytes;
        }

    }

    private void analyzeExtractData(byte[] extractData){

        // A packet that fails the BCC check is only printed. Its request gets no callback until
        // the timer reports 3003.
        if (!CheckUtils.verifyBCC(extractData)) {
            System.out.println("Packet checksum check failed! ");
        } else {
            DataPacket protocol = new DataPacket(extractData);

            byte requestCmd = 0x00;
            // The in-flight command is read before dispatch, because the handlers below may send
            // the next request and replace mRequestInfo.
            RequestInfo request = mRequestInfo;
            if (request != null) {
                DataPacket packet = request.getDataPacket();
                requestCmd = packet.getCmd();
            }

            if (this.mOriginalReceiveCallback != null) {
                this.mOriginalReceiveCallback.accept(extractData);
            }

            // Commands 0x12, 0x13, 0x14, 0x16 and 0x17 send several packets per request. They are
            // handled on this thread, and the type nibble decides when the request is done.
            if (protocol.getCmd()==FMCmd.INVENTORY){
                processInventoryData(protocol);
            }else if (protocol.getCmd() == FMCmd.READ_TAG){
                processReadTagData(protocol);
            }else if(protocol.getCmd()==FMCmd.WRITE_TAG || protocol.getCmd()==FMCmd.KILL_TAG || protocol.getCmd()==FMCmd.LOCK_TAG){
                processOperateTagData(protocol);
            }else {
                // Other replies are parsed on a pool thread while the queue advances here. The
                // next request may therefore go out before this reply's callback runs.
                ThreadPool.execute(() -> {
                    analyzeData(protocol);
                });

                byte receiveCmd = protocol.getCmd();

                // The handshake reply arrives before isConnected is set, so it must not advance
                // the queue; connect is woken from processGetAntConfig instead.
                if (receiveCmd == FMCmd.CONNECT && !isConnected){
                    System.out.println("Connect reader");
                }else if (requestCmd == receiveCmd){
                    // Released only while this reply's request still holds the slot: the timeout
                    // may have released it and sent the next request meanwhile.
                    synchronized (this) {
                        if (request == mRequestInfo) {
                            cancelTiming();
                            mTransmitWaiting.set(false);
                        }
                    }

                    sendRequest();
                }else {
                    // Replies that match no in-flight request are only logged, together with the
                    // expected command.
                    System.out.println(ArrayUtils.bytesToHexString(protocol.getData(),0,protocol.getData().length)+"\tRequestCmd: "+requestCmd);
                }

            }

        }
    }

    protected void analyzeData(DataPacket protocol) {

        // Command 0x12 only reaches this switch through TagHandle, because analyzeExtractData
        // routes 0x12 elsewhere. Any command without its own parser is treated as a status-only
        // reply.
        switch (protocol.getCmd()){
            case FMCmd.INVENTORY:
                processInventory(protocol);
                break;
            case FMCmd.GET_ANT_CONFIG:
                processGetAntConfig(protocol);
                break;
            case FMCmd.GET_FREQUENCY:
                processGetHopFreq(protocol);
                break;
            default:
                processSet(protocol);
                break;
        }

    }

    private void processOperateTagData(DataPacket protocol) {
        // The upper nibble of the first core byte gives the packet type. For example, 0x35 becomes
        // (0x35 & 0xF0) >> 4 = 3. Type 2 carries a result and type 3 ends the command.
        int type = (protocol.getCoreData()[0] & 0xF0) >> 4;
        switch (type) {
            case 0x02:
                isTagReadSuccess = true;
                processSet(protocol);
                break;
            case 0x03:
                // A type-3 packet with no type-2 packet before it means the operation produced no
                // result, so failure 404 is reported before the queue advances.
                if (!isTagReadSuccess){
                    resultFailure(protocol.getCmd(), 404);
                }
                cancelTiming();
                mTransmitWaiting.set(false);
                sendRequest();
                isTagReadSuccess = false;
                break;
            default:
                break;
        }
    }

    private void processReadTagData(DataPacket protocol) {
        // Same type-nibble scheme as processOperateTagData, but type-2 packets are parsed into a
        // ReadTag by processOperateTag.
        int type = (protocol.getCoreData()[0] & 0xF0) >> 4;
        switch (type) {
            case 0x02:
                isTagReadSuccess = true;
                processOperateTag(protocol);
                break;
            case 0x03:
                if (!isTagReadSuccess){
                    resultFailure(protocol.getCmd(), 404);
                }
                cancelTiming();
                mTransmitWaiting.set(false);
                sendRequest();
                isTagReadSuccess = false;
                break;
            default:
                break;
        }
    }



    private void processInventoryData(DataPacket protocol){
        // Type 1 acknowledges an inventory start, type 2 carries one tag and type 3 signals an end
        // or an error.
        int type = (protocol.getCoreData()[0] & 0xF0) >> 4;

        switch (type) {
            case 0x01:
                // isReading is set before processSet, so the start callback already sees the
                // reading state.
                isReading = true;
                processSet(protocol);
                cancelTiming();
                mTransmitWaiting.set(false);
                sendRequest();
                break;
            case 0x02:
                //Tag Data
                mTagQueue.offer(protocol);
                break;
            case 0x03:
                if (isReading) {
                    // A type-3 packet during inventory queues a 0x12 packet with one zero byte.
                    // Its failure callback clears isReading; the exception that callback throws is
                    // caught and printed by resultFailure.
                    processCmd(FMCmd.START_INVENTORY, new byte[1], null, (f) -> {
                        isReading = false;
                        throw new RuntimeException("inventory error");
                    });
                } else {
                    processSet(protocol);
                    cancelTiming();
                    mTransmitWaiting.set(false);
                    sendRequest();
                }
                break;
            default:
                break;
        }
    }

    private void processInventory(DataPacket protocol) {

        byte cmd = protocol.getCmd();

        // Tags are reported only for state 0x00. Other states are ignored, with no failure
        // callback.
        if (protocol.getState()==(byte)0x00){
            byte[] data = protocol.getCoreData();

            byte[] btAryPC = new byte[2];
            System.arraycopy(data, 3, btAryPC, 0, 2);
            int value = ((btAryPC[0] << 8) | (btAryPC[1] & 0xFF));
            // The top five bits of the PC word give the EPC length in 16-bit words. For example,
            // PC 0x3000 gives 6 words, so 12 EPC bytes at offsets 5-16 and CRC at 17-18. The &
            // 0x1F keeps bits 11-15, so sign extension of the high byte has no effect.
            int epcWordLen = ((value >> 11) & 0x1F);
            int epcLen = epcWordLen << 1;

            byte[] btAryEPC = new byte[epcLen];
            System.arraycopy(data, 5, btAryEPC, 0, epcLen);
            String epc = ArrayUtils.bytesToHexString(btAryEPC,0,btAryEPC.length);

            byte[] btAryCRC = new byte[2];
            System.arraycopy(data, 5+epcLen, btAryCRC, 0, btAryCRC.length);


            String tid = null;
            int dataLen = 0;
            // Core data longer than EPC length plus 21 carries extra tag data before the trailing
            // fields. With a 12-byte EPC, a core length of 45 gives 12 data bytes at offsets
            // 19-30, and every later offset shifts by 12.
            if (epcLen+21<protocol.getCoreDataLen()){

                dataLen = protocol.getCoreDataLen()-epcLen-21;
                //tid
                byte[] btAryData = new byte[dataLen];
                System.arraycopy(data, 7+epcLen, btAryData, 0, btAryData.length);
                tid = ArrayUtils.bytesToHexString(btAryData,0,btAryData.length);
            }

            byte[] btAryNbRSSI = new byte[2];
            System.arraycopy(data, 7+epcLen+dataLen, btAryNbRSSI, 0, btAryNbRSSI.length);
            int nbRSSI = ArrayUtils.byteArrayToInt(btAryNbRSSI,0,2,false);

            byte[] btAryRSSI = new byte[2];
            System.arraycopy(data, 7+epcLen+dataLen+2, btAryRSSI, 0, btAryRSSI.length);
            int rssi = ArrayUtils.byteArrayToInt(btAryRSSI,0,2,false);

            byte[] btAryPhase = new byte[2];
            System.arraycopy(data, 7+epcLen+dataLen+4, btAryPhase, 0, btAryPhase.length);
            int phase = ArrayUtils.byteArrayToInt(btAryPhase,0,2,false);

            byte[] btArySMode = new byte[2];
            System.arraycopy(data, 7+epcLen+dataLen+6, btArySMode, 0, btArySMode.length);
            int sMode = ArrayUtils.byteArrayToInt(btArySMode,0,2,false);

            // The antenna byte is at +9 from the end of the EPC/data section, directly after the
            // four 2-byte fields.
            int antId = data[7+epcLen+dataLen+9];

            byte[] btAryTimestamp = new byte[4];
            System.arraycopy(data, 7+epcLen+dataLen+10, btAryTimestamp, 0, btAryTimestamp.length);
            long timestamp = ArrayUtils.byteArrayToInt(btAryTimestamp,0,4,false);

            InventoryTag tag = new InventoryTag();
            tag.setCmd(cmd);
            tag.setAnt(antId);
            tag.setEpc(epc);
            // The reported RSSI is computed only from the two bytes in btAryNbRSSI.
            tag.setRssi(calculateRSSI(nbRSSI));
            tag.setData(tid);
            tag.setTimestamp(timestamp);

            if (mInventoryHandle!=null) {
                mInventoryHandle.onInventory(tag);
            }

        }
    }

    private float calculateRSSI(int nbRSSI){

        // Each byte is converted separately to an amplitude of 10^(x/20), the two are combined as
        // the root of the sum of squares, and the result is converted back with 20·log10. Worked
        // example: both bytes equal to 86 give lowDb = highDb = 0, so both amplitudes are 1, the
        // combined amplitude ≈ 1.414, level ≈ 13.01 and the result ≈ -43.99.
        int lowDb = (nbRSSI & 0xFF) - 76 - 10;
        int highDb = ((nbRSSI >> 8) & 0xFF) - 76 - 10;

        double lowAmplitude = Math.pow(10, lowDb/20.0);
        double highAmplitude = Math.pow(10, highDb/20.0);
        double amplitude = Math.sqrt(lowAmplitude*lowAmplitude+highAmplitude*highAmplitude);
        double level = 10 + 20*Math.log10(amplitude);

        return (float)(level-57);
    }


    private void processOperateTag(DataPacket protocol){
        byte cmd = protocol.getCmd();

        // A non-zero state is reported as a failure whose code is the state byte itself.
        if (protocol.getState()==0x00){
            ReadTag success = new ReadTag();
            success.setCmd(cmd);


            byte[] data = protocol.getCoreData();
            byte[] btAryNo = new byte[2];
            System.arraycopy(data, 1, btAryNo, 0, 2);
            // Bytes 1-2 are combined into no, and the PC/EPC/CRC layout from offset 3 matches
            // processInventory.
            int no = ((btAryNo[0] << 8) | (btAryNo[1] & 0xFF));

            byte[] btAryPC = new byte[2];
            System.arraycopy(data, 3, btAryPC, 0, 2);
            String pc = ArrayUtils.bytesToHexString(btAryPC,0,2);
            int value = ((btAryPC[0] << 8) | (btAryPC[1] & 0xFF));
            int epcWordLen = ((value >> 11) & 0x1F);
            int epcLen = epcWordLen << 1;

            byte[] btAryEPC = new byte[epcLen];
            System.arraycopy(data, 5, btAryEPC, 0, epcLen);
            String epc = ArrayUtils.bytesToHexString(btAryEPC,0,btAryEPC.length);

            byte[] btAryCRC = new byte[2];
            System.arraycopy(data, 5+epcLen, btAryCRC, 0, btAryCRC.length);
            String crc = ArrayUtils.bytesToHexString(btAryCRC,0,btAryCRC.length);

            byte[] btAryNbRSSI = new byte[2];
            System.arraycopy(data, 7+epcLen, btAryNbRSSI, 0, btAryNbRSSI.length);
            int nbRSSI = ArrayUtils.byteArrayToInt(btAryNbRSSI,0,2,false);

            byte[] btAryRSSI = new byte[2];
            System.arraycopy(data, 7+epcLen+2, btAryRSSI, 0, btAryRSSI.length);
            int rssi = ArrayUtils.byteArrayToInt(btAryRSSI,0,2,false);

            byte[] btAryPhase = new byte[2];
            System.arraycopy(data, 7+epcLen+4, btAryPhase, 0, btAryPhase.length);
            int phase = ArrayUtils.byteArrayToInt(btAryPhase,0,2,false);

            // The antenna sits at 16 + epcLen. With a 12-byte EPC that is offset 28, and the read
            // payload starts at 31.
            success.setAntId(data[16+epcLen]);
            success.setRssi(calculateRSSI(nbRSSI));

            // Payload length is the core length minus 19 minus epcLen. A core length of 39 with a
            // 12-byte EPC gives 8 bytes. When the result is zero or less, no data string is set
            // and that value is stored as the length.
            int dataLen = protocol.getCoreDataLen() - 19 - epcLen;
            if (dataLen>0){
                byte[] btAryData = new byte[dataLen];
                System.arraycopy(data, 19+epcLen, btAryData, 0, dataLen);

                String res = ArrayUtils.bytesToHexString(btAryData,0,dataLen);
                success.setData(res);
            }
            success.setDataLength(dataLen);
            success.setTagCount(1);
            resultSuccess(cmd, success);
        }else {
            resultFailure(cmd, protocol.getState());
        }
    }

    /**
     * Handles responses that carry only a status
     *
     * @param protocol data packet
     */
    private void processSet(DataPacket protocol) {
        byte cmd = protocol.getCmd();

        // A failure is reported with the first core byte as its code, not the state byte, unlike
        // processGetAntConfig and processOperateTag.
        if (protocol.getState() == 0x00) {
            Success success = new Success();
            success.setCmd(cmd);
            resultSuccess(cmd, success);
        }else {
            resultFailure(cmd, protocol.getCoreData()[0]);
        }
    }

    private void processGetHopFreq(DataPacket protocol){
        byte cmd = protocol.getCmd();

        if (protocol.getState()==0x00){
            Frequency success = new Frequency();
            success.setCmd(cmd);
            // Region.valueOf receives the first core byte plus one, so a byte of 0 is looked up as
            // 1.
            success.setRegion(Region.valueOf(protocol.getCoreData()[0]+1));
            resultSuccess(cmd, success);
        }else {
            resultFailure(cmd, protocol.getCoreData()[0]);
        }
    }

    private void processGetAntConfig(DataPacket protocol){
        // typeQueue is polled only after connect. The handshake reply always decodes as ALL, so no
        // entry queued by getAntParam is used up.
        AntParamType type = isConnected?typeQueue.poll():AntParamType.ALL;
        if (protocol.getState()==0x00){
            byte[] data = protocol.getCoreData();
            decodeAntParam(type, data);

        }else if (!isConnected){
            lock.lock();
            condition.signalAll();
            lock.unlock();
        }else {
            // On failure, the antenna id queued by getAntParam is discarded for the types that
            // take one when decoded.
            pollAntId(type);
            resultFailure(protocol.getCmd(), protocol.getState());
        }
    }

    /** Drops the queued antenna id of a 0x58 query of the given type that got no data. */
    private void pollAntId(AntParamType type){
        if (type == AntParamType.ANT_POWER || type == AntParamType.QUERY_TIME || type == AntParamType.QUERY_COUNT){
            antQueue.poll();
        }
    }

    /**
     * The core data is a series of TLV items: a tag byte, a length byte from 0 to 255, and the
     * value. Each item is rebuilt with its header, for example [t, 2, x, y], and decoded by the
     * matching parameter class into the shared antParam. The requested type then decides what is
     * delivered. A truncated item makes readFully throw EOFException, which is rethrown as
     * RuntimeException.
     */
    private void decodeAntParam(AntParamType type ,byte[] data){
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            if (antParam == null){
                antParam = new AntParam();
            }

            while (dis.available() > 0) {
                byte tag = dis.readByte();
                int len = dis.readByte()&0xFF;
                byte[] value = new byte[len];
                dis.readFully(value);

                byte[] pack = new byte[len+2];
                pack[0] = tag;
                pack[1] = (byte) len;
                System.arraycopy(value, 0, pack, 2, len);

                switch (AntParamType.valueOf(tag)){
                    case SAVE_MODE:
                        SaveMode saveMode = new SaveMode(pack);
                        antParam.setSaveMode(saveMode.getMode());
                        break;
                    case HEARTBEAT:
                        Heartbeat heartbeat = new Heartbeat(pack);
                        antParam.setHeartbeat(heartbeat.getEnable());
                        break;
                    case PROFILE_NUM:
                        ProfileNum profileNum = new ProfileNum(pack);
                        antParam.setProfileNum(profileNum.getNumber());
                        break;
                    case TARGET:
                        Target target = new Target(pack);
                        antParam.setTarget(target.getTarget());
                        break;
                    case SESSION:
                        Session session = new Session(pack);
                        antParam.setSession(session.getSession());
                        break;
                    case TAG_FOCUS:
                        TagFocus tagFocus = new TagFocus(pack);
                        antParam.setTagFocus(tagFocus.getTagFocus());
                        break;
                    case ANT_CHANNEL:
                        AntChannel antChannel = new AntChannel(pack);
                        antParam.setAntChannel(antChannel.getAntChannel());
                        break;
                    case ANT_POWER:
                        AntPower antPower = new AntPower(pack);
                        antParam.setAntPower(antPower.getPowerList());
                        break;
                    case QUERY_TIME:
                        QueryTime queryTime = new QueryTime(pack);
                        antParam.setQueryTime(queryTime.getQueryTimeList());
                        break;
                    case QUERY_COUNT:
                        QueryCount queryCount = new QueryCount(pack);
                        antParam.setQueryCount(queryCount.getQueryCountList());
                        break;
                    case QUERY_CIRCLE:
                        QueryCircle queryCircle = new QueryCircle(pack);
                        antParam.setQueryCircle(queryCircle.getQueryCircleList());
                        break;
                    case ANT_INTERVAL:
                        AntInterval antInterval = new AntInterval(pack);
                        antParam.setAntInterval(antInterval.getAntInterval());
                        break;
                    case ANT_CIRCLE_INTERVAL:
                        AntCircleInterval antCircleInterval = new AntCircleInterval(pack);
                        antParam.setAntCircleInterval(antCircleInterval.getAntCircleInterval());
                        break;
                    case ANT_CIRCLE_COUNT:
                        AntCircleCount antCircleCount = new AntCircleCount(pack);
                        antParam.setAntCircleCount(antCircleCount.getAntCircleCount());
                        break;
                }
            }

            // TARGET and SESSION deliver a Query, the three per-antenna types deliver an Antenna,
            // and ALL wakes connect. Any other type delivers no result.
            switch (type){
                case TARGET:
                case SESSION:
                    Query query = new Query();
                    query.setCmd(FMCmd.GET_ANT_CONFIG);
                    query.setSession(com.mirerel.rfid.bean.config.Session.valueOf(antParam.getSession()));
                    query.setTarget(com.mirerel.rfid.bean.config.Target.valueOf(antParam.getTarget()));
                    resultSuccess(FMCmd.GET_ANT_CONFIG, query);
                    break;
                case ANT_POWER:
                case QUERY_TIME:
                case QUERY_COUNT:
                    Integer antId = antQueue.poll();
                    // Queued ids are 1-based: id 3 reads list index 2. When no id is waiting,
                    // index 0 is used.
                    antId = antId==null?0:antId-1;

                    Antenna antenna = new Antenna();
                    antenna.setCmd(FMCmd.GET_ANT_CONFIG);
                    antenna.setAntId(antId);
                    // encodeAntData stores the power divided by 10, so it is reported times 10.
                    antenna.setPower(antParam.getAntPower().get(antId).getOutputPower() * 10);
                    antenna.setDwellTime(antParam.getQueryTime().get(antId));
                    antenna.setCycles(antParam.getQueryCount().get(antId));
                    // Enabled when the antenna's bit is set in the mask. For example, mask 0b0101
                    // with index 2 gives true.
                    antenna.setEnable((antParam.getAntChannel() & 1<<antId)!=0);
                    resultSuccess(FMCmd.GET_ANT_CONFIG, antenna);
                    break;
                case ALL:
                    lock.lock();
                    condition.signalAll();
                    lock.unlock();
                    break;
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    class TagHandle implements Runnable{

        @Override
        public void run() {
            while (true){
                try {
                    analyzeData(mTagQueue.take());
                    // After each packet, tags still queued once inventory has stopped are dropped
                    // in one clear.
                    if (!isReading){
                        mTagQueue.clear();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the loop and restores the thread's interrupt status.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }


}
