/*
 * Runs a two-way audio link with an external device. A play thread turns queued command strings
 * into 16-bit PCM through AudioJNI and writes it to an AudioTrack. A record thread reads
 * microphone PCM in fixed-size blocks and queues each block. An analysis thread decodes two
 * consecutive blocks into text and parses replies and unsolicited device messages from it. The
 * threads share the static record buffers, the AudioCmdsBuffer status and Utils static fields such
 * as commandStr and isWaitAnalyze. After each send a timeout runnable is posted on the main
 * looper, and a valid parsed reply cancels it.
 */
package com.sample.audiodevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;

import com.sample.tools.Logger;
import com.sample.tools.TestResult;
import com.sample.tools.TestResultQueue;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@SuppressLint("InlinedApi")
public class AudioDeviceController {
    public static final String TAG = "AudioDeviceController123";
    /**
     * Simple class name: the text after the last dot of the full class name.
     */
    String LOG_TAG = getClass().getName().substring(
            getClass().getName().lastIndexOf(".") + 1);
    /**
     * Used only by the constructor, to get the audio service and the main looper.
     */
    private Context context;

    private AudioManager mAm;

    /**
     * Created lazily by createAudioRecordIfNeeded; close sets it to null when release_recorder is
     * true, so the next startRecord builds a new one.
     */
    private AudioRecord audioRecord;
    private AudioTrack audioTrack;
    /**
     * Shared command buffer: the play thread polls its status and takes commands from it, and
     * reply parsing resets its status.
     */
    private AudioCmdsBuffer mBuffer;
    // 音频获取源
    private int audioSource = MediaRecorder.AudioSource.MIC;

    // 音频采样率
    private static int sampleRateInHz = 44100;
    // 设置单声道声音输入
    private static int channelInConfig = AudioFormat.CHANNEL_IN_MONO;
    // 设置立体声输出
    private static int channelOutConfig = AudioFormat.CHANNEL_OUT_STEREO;
    // 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // 缓冲区字节大小
    private int bufferSizeInBytes = 0;
    /**
     * Half of bufferSizeInBytes because each sample is a 16-bit short; one AudioRecord.read asks
     * for this many shorts.
     */
    private int bufferSizeInShort = 0;
    /**
     * At least 10240. It is also used as a count of shorts when sizing the idle buffers and
     * playBuffer.
     */
    private int playBufferSizeInBytes = 0;

    /**
     * Passed to setStereoVolume on the track. FAKE_RESULT drops the system stream volume to 0, and
     * sysVolDecrease divides the maximum stream volume (1 keeps the maximum).
     */
    static final float playVolume = 1.0f;
    static boolean FAKE_RESULT = false;
    static final int sysVolDecrease = 1;

    /**
     * Static, so setHandler affects every instance; every UI message is skipped while it is null.
     */
    private static Handler mainhandler = null;

    /**
     * Target length of one recorded block in milliseconds; initAudioData derives times from it.
     */
    private static int recordMillisecond = 270;
    /**
     * Number of reads that make up one queued block.
     */
    private static int times = 0;

    /**
     * Block being filled by the record thread, the two-block window joined for decoding, and the
     * 150-byte decode output.
     */
    private static short[] recordBufferShort = null;
    private static short[] recordBufferDoubleShort = null;
    private static byte[] resultByte = null;
    public boolean writeToFile = false;
    public boolean writeIdleToFile = false;
    public boolean loopback = false;
    /**
     * Set to 1 after a valid reply and decremented once per analysis pass; while it is above 0,
     * isNeedDelayPlaying may hold the next command back.
     */
    private int mCmdWaitFlag = 0;

    private String mcmds;
    /**
     * First valid reply to a meter id command; kept until close clears it.
     */
    private String mMeterid = null;
    /**
     * When true, close releases the recorder and sets it to null.
     */
    private boolean release_recorder = true;
    /**
     * Native idle sequences. idleBuffer is filled only when isPlayIdle is true, nullidleBuffer
     * only when it is false; the lengths are the native return values. idleTime is passed to both
     * native calls.
     */
    private short[] idleBuffer;
    private int idleTime = 100;
    int idleLen = 0;
    private short[] nullidleBuffer;
    int nullidleLen = 0;
    /**
     * When false, the play thread sleeps between commands instead of writing idleBuffer, and only
     * the null sequence is built up front.
     */
    boolean isPlayIdle = false;
    int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    AnalyzeRecordThread analyzeThread = null;

    /**
     * Set true by startRecord and cleared on the first non-negative read.
     */
    private boolean isStartRecord = true;
    /**
     * Each worker loop checks its own flag; startRecord sets all three false and close sets all
     * three true.
     */
    public boolean isStopAudioRecord = false;
    public boolean isStopAudioTrack = false;
    public boolean isStopAnalyzeRecord = false;

    /**
     * Upper bound in milliseconds for the reply timeout computed in initAudioData.
     */
    private long MAX_WAIT_TIME = 4500;
    private long waitResultDelayedTime = 0;

    /**
     * Number of shorts already copied into recordBufferShort for the current block.
     */
    private int resultBufferUsed;
    /**
     * Output of getAudioDataFromStr, sized at 20 times playBufferSizeInBytes shorts.
     */
    private short[] playBuffer;
    Thread mPlayThread;
    Thread mRecordThread;
    Handler handler=null;

    private final int MIN_RECORD_BUFFER_IN_BYTES = 8192;
    private final int MIN_PLAY_BUFFER_IN_BYTES = 10240;
    /**
     * Return value of the last window decode; only a value above 0 leads to parsing.
     */
    int jniReturnLen = 0;

    /**
     * The Handler is bound to the main looper, so the timeout runnable runs on the main thread.
     * initAudioData must size every buffer before startRecord starts the threads.
     */
    AudioDeviceController(Context context, AudioCmdsBuffer buffer) {
        this.context = context;
        mBuffer = buffer;
        mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        handler=new Handler(context.getMainLooper());
        initAudioData();
    }

    /**
     * Static because the rate, channel and format fields it reads are static.
     */
    public static int getMinRecordBufferSize()
    {
        return AudioRecord.getMinBufferSize(sampleRateInHz,channelInConfig,audioFormat);
    }

    public static int getMinPlayBufferSize()
    {
        return AudioTrack.getMinBufferSize(sampleRateInHz,channelOutConfig,audioFormat);
    }

    /**
     * Derives buffer sizes, the reads per block and the reply timeout from the fixed 44100 Hz
     * format, then allocates every buffer the threads use.
     */
    public void initAudioData() {
        // 获得缓冲区字节大小
        bufferSizeInBytes = getMinRecordBufferSize();
        Logger.log_d(LOG_TAG, "AudioRecord.getMinBufferSize " + bufferSizeInBytes);
        // A minimum at or below 8192 bytes is raised to 8192. For example, a reported 3584 becomes
        // 8192, giving 4096 shorts per read.
        if(bufferSizeInBytes <= MIN_RECORD_BUFFER_IN_BYTES)
        {
            bufferSizeInBytes = MIN_RECORD_BUFFER_IN_BYTES;
        }
        bufferSizeInShort = bufferSizeInBytes/2;
        // Rounds up so that a block covers at least recordMillisecond. With 4096 shorts: 44100 ×
        // 0.27 = 11907, and 11907 / 4096 ≈ 2.91 rounds up to 3 reads, so one block holds 12288
        // shorts (about 279 ms).
        times = (int) Math.ceil(sampleRateInHz * (recordMillisecond / 1000.0) / bufferSizeInShort);
        Logger.log_d(LOG_TAG, "AudioRecord record times = " + times);
        recordBufferShort = new short[times * bufferSizeInShort];
        // Twice the block length, so the analysis thread can place two queued blocks side by side.
        recordBufferDoubleShort = new short[times * bufferSizeInShort*2];
        resultByte = new byte[150];
        Arrays.fill(recordBufferShort,(short) 0);
        Arrays.fill(resultByte,(byte)0);
        playBufferSizeInBytes = getMinPlayBufferSize();
        Logger.log_d(LOG_TAG, "play audio with buffer in bytes " + playBufferSizeInBytes +
                " samplerate " + sampleRateInHz);
        // The play size is raised to at least 10240 bytes in the same way.
        if(playBufferSizeInBytes <= MIN_PLAY_BUFFER_IN_BYTES)
        {
            playBufferSizeInBytes = MIN_PLAY_BUFFER_IN_BYTES;
        }
        // Integer arithmetic. With 10240 and 3 × 4096: 10240000 / 44100 = 232, plus 3 × 4000 ×
        // 4096 / 44100 = 1114, gives 1346 ms.
        waitResultDelayedTime = playBufferSizeInBytes* 1000/44100 + times*4000*bufferSizeInShort/44100;
        // Capped at 4500 ms, so a larger buffer never lengthens the wait beyond that.
        waitResultDelayedTime = Math.min(MAX_WAIT_TIME, waitResultDelayedTime);
        Logger.log_d(LOG_TAG, "wait max time = " + waitResultDelayedTime);
        resultBufferUsed = 0;
        playBuffer = new short[playBufferSizeInBytes*20];
        idleBuffer= new short[playBufferSizeInBytes];
        nullidleBuffer= new short[playBufferSizeInBytes];
        // Only one of the two native sequences is prepared here, depending on isPlayIdle.
        if(isPlayIdle){
            idleLen = AudioJNI.getIdleToAudioData(idleTime, sampleRateInHz,idleBuffer);
        }else{
            nullidleLen = AudioJNI.getnullToAudioData(idleTime, sampleRateInHz,nullidleBuffer);
        }
    }

    /**
     * Reuses an existing track. Every call flushes it, sets its volume to full, sets the system
     * music stream to its maximum (or 0 under FAKE_RESULT) and puts the audio mode back to normal.
     */
    public void createAudioTrackIfNeeded(){
        if(audioTrack == null)
        {
            audioTrack = new AudioTrack(STREAM_TYPE,
                    sampleRateInHz, channelOutConfig, audioFormat,playBufferSizeInBytes, AudioTrack.MODE_STREAM);
        }

        if(audioTrack != null){
            audioTrack.flush();
            audioTrack.setStereoVolume(playVolume, playVolume);
            int maxVolume = mAm.getStreamMaxVolume(STREAM_TYPE);
            if(FAKE_RESULT){
                maxVolume = 0;
            }
            mAm.setStreamVolume(STREAM_TYPE, maxVolume/sysVolDecrease, 0);
            mAm.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * An uninitialized recorder is only logged here; getInputAudio later retries startRecording on
     * it.
     */
    public void createAudioRecordIfNeeded(){
        if(audioRecord == null)
        {
            audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                    channelInConfig, audioFormat, bufferSizeInBytes);
        }

        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            Logger.log_e(LOG_TAG, "AudioRecord.STATE_UNINITIALIZED!!!");
        }
    }

    /**
     * Clears the stop flags before starting any thread so their loops run. close sets the thread
     * fields to null, so each start after a stop builds fresh threads. Any exception while
     * starting is printed and not rethrown.
     */
    public void startRecord() {
        createAudioTrackIfNeeded();
        createAudioRecordIfNeeded();

        try{
            isStopAnalyzeRecord = false;
            isStopAudioRecord = false;
            isStopAudioTrack = false;
            isStartRecord = true;

            if(mRecordThread == null)
            {
                mRecordThread =
                        new Thread(new AudioRecordThread());
            }

            if(!mRecordThread.isAlive()){
                // The record thread gets top priority so its reads keep pace with the device.
                mRecordThread.setPriority(Thread.MAX_PRIORITY);
                mRecordThread.start();
            }

            if(mPlayThread == null)
            {
                mPlayThread = new Thread(new AudioPlayThread());
            }

            if(!mPlayThread.isAlive()){
                mPlayThread.start();
            }

            if(analyzeThread == null)
            {
                analyzeThread = new AnalyzeRecordThread();
            }
            if(!analyzeThread.isAlive()){
                analyzeThread.start();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Body of the record thread. It reads bufferSizeInShort samples per pass and appends them to
     * recordBufferShort. Every times-th read completes a block, which is queued for the analysis
     * thread. The loop ends when close sets isStopAudioRecord.
     */
    private void getInputAudio() {
        short[] audiodata = new short[bufferSizeInShort];
        int readsize = 0;
        try {
            if(audioRecord != null)
                audioRecord.startRecording();
        } catch (IllegalStateException ex) {
            audioRecord.release();
            Logger.log_e(TAG, "start record fail:" + ex.getMessage());
            audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                    channelInConfig, audioFormat, bufferSizeInBytes);
        }
        // Each session starts with an empty block and no samples counted.
        resultBufferUsed = 0;
        int count=0;
        recordBufferShort = new short[times*bufferSizeInShort];
        System.currentTimeMillis();
        while (audioRecord != null && !isStopAudioRecord)
        {

            if(audiodata == null) {
                audiodata = new short[bufferSizeInShort];
            }else{
                Arrays.fill(audiodata,(short) 0);
            }

            if(audioRecord == null)
                audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                        channelInConfig, audioFormat, bufferSizeInBytes);

            // Only a recorder that is actually recording is read; otherwise the else branch tries
            // to start it again.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                readsize = audioRecord.read(audiodata, 0, bufferSizeInShort);
                // Negative results are error codes such as -3 (AudioRecord.ERROR_INVALID_OPERATION).
                // Such reads are not counted toward a block.
                if(readsize >= 0 && audiodata!=null){
                    if(isStartRecord){
                        isStartRecord = false;
                    }

                    count++;
                    // Copies the samples so the array cleared on the next pass is not the one
                    // copied into the block.
                    short[] tmpdata = audiodata.clone();

                    byte[] curres = new byte[100];
                    Arrays.fill(curres,(byte)0x20);
                    AudioJNI.getStrFromAudioData(audiodata, curres, readsize,sampleRateInHz);
                    // With full reads the block fills exactly. For 3 reads of 4096, reads one and
                    // two are appended at offsets 0 and 4096, and read three fills 8192 to 12287,
                    // then the block is queued.
                    if(count < times){
                        System.arraycopy(tmpdata, 0, recordBufferShort,
                                resultBufferUsed, readsize);
                        resultBufferUsed = resultBufferUsed + readsize;
                    }else{
                        //copy current to buffer
                        System.arraycopy(tmpdata, 0, recordBufferShort,
                                resultBufferUsed, readsize);
                        resultBufferUsed = resultBufferUsed + readsize;
                        //put to queue
                        AudioRecordQueue.getInstance().putResultShort(recordBufferShort.clone());

                        byte[] res = new byte[100];
                        Arrays.fill(res,(byte)0x20);
                        // The whole block is decoded here only for logging: the first 15
                        // characters are logged with each \r shown as $.
                        AudioJNI.getStrFromAudioData(recordBufferShort, res, times * bufferSizeInShort, sampleRateInHz);
                        String oneres = Utils.bytesToString(res).substring(0, 15);
                        if (oneres.trim().length() > 0) {
                            Logger.log_d(TAG,
                                    "---decode total:" + oneres.replace('\r', '$'));
                        }

                        // Starts the next block at offset 0.
                        resultBufferUsed = 0;
                        count = 0;

                    }

                    try {
                        // Pauses 50 ms between reads while AudioRecord keeps buffering input.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                try {
                    if (!isStopAudioRecord)
                        audioRecord.startRecording();
                } catch (IllegalStateException ex) {
                    Logger.log_e(TAG, "start record fail:" + ex.getMessage());
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    public void stopRecord() {
        close();
    }

    /**
     * Order matters. The stop flags go first so the loops exit, then the shared command state and
     * the UI are cleared and the queue emptied. Next the recorder is stopped and possibly released
     * and the pending timeout is removed. The track is paused, flushed and stopped but kept for
     * reuse by createAudioTrackIfNeeded. Finally the threads are interrupted and their fields set
     * to null.
     */
    private void close() {
        Logger.log_w("AudioDeviceController","AudioRecord closed!");
        isStopAnalyzeRecord = true;
        isStopAudioRecord = true;
        isStopAudioTrack = true;
        Utils.commandStr = "";
        Utils.deviceSendResult = "";
        mMeterid = null;
        if(null!=mainhandler){
            mainhandler.sendEmptyMessage(MainActivity.CLEAR_ALL_DATA);
        }
        AudioRecordQueue.getInstance().cleanAll();
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            if (release_recorder) {
                if (audioRecord != null)
                    audioRecord.release();
                audioRecord = null;
            }
        }

        // Removing the pending timeout keeps a timeout message from firing after the link is
        // stopped.
        if(handler!=null&&runnable!=null){
            handler.removeCallbacks(runnable);
        }

        if(audioTrack != null)
        {
            Logger.log_d(LOG_TAG, "to close track, audioTrack.getState() = " +
                    audioTrack.getState());
            try{
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.stop();
            }catch(IllegalStateException ex){
                ex.printStackTrace();
            }

		}

        if(mPlayThread != null)
        {
            mPlayThread.interrupt();
            mPlayThread = null;
        }

        if(mRecordThread != null)
        {
            mRecordThread.interrupt();
            mRecordThread = null;
        }

        if(analyzeThread != null){
            isStopAnalyzeRecord = true;
            analyzeThread.interrupt();
            analyzeThread = null;
        }
    }

    class AudioRecordThread implements Runnable {
        public void run() {
            getInputAudio();
        }
    }

    /**
     * Decodes a sliding two-block window. It polls the oldest block and peeks at the next, so each
     * block is decoded twice: first as the second half, then as the first half. Blocks A, B, C
     * give windows AB and then BC, so a reply that crosses a block boundary is whole in at least
     * one window.
     */
    class AnalyzeRecordThread extends Thread {
        boolean quit = false;
        int queueLen = 0;
        public AnalyzeRecordThread(){}

        public void destroy() {
            destroy();
        }

        @Override
        public synchronized void run() {
            super.run();
            while (!isStopAnalyzeRecord) {
                queueLen = AudioRecordQueue.getInstance().getQueueSize();
                // At least two blocks must be queued so that the peek after the poll has data.
                if (queueLen>1){
                    // Clears the window and the output so nothing is left over from the previous
                    // pass.
                    Arrays.fill(recordBufferDoubleShort,(short) 0);
                    Arrays.fill(resultByte,(byte)0);

                    short[] pollresults = AudioRecordQueue.getInstance().pollResultShort();
                    short[] peekresults = AudioRecordQueue.getInstance().peekResultShort();
                    if(pollresults!=null && peekresults!=null) {
                        // Copies times × bufferSizeInShort shorts from each block, the length of
                        // every block the record thread queues.
                        System.arraycopy(pollresults, 0, recordBufferDoubleShort, 0, times * bufferSizeInShort);
                        System.arraycopy(peekresults, 0, recordBufferDoubleShort, times * bufferSizeInShort, times * bufferSizeInShort);
                        //Analyze data logic
                        int recordLen = times * bufferSizeInShort*2;

                        jniReturnLen = AudioJNI.getStrFromAudioData(recordBufferDoubleShort, resultByte, recordLen, sampleRateInHz);
                        if(jniReturnLen>0)
                            doWithRecordData(resultByte);
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs once per pass, about every 50 ms plus decode time, so a flag of 1 holds the
                // next command back for roughly one pass.
                if(mCmdWaitFlag>0){
                    Logger.log_w(TAG, "mCmdWaitFlag:" + mCmdWaitFlag);
                    mCmdWaitFlag--;
                }
            }
        }
    }

    /**
     * Splits the decoded text at each \r. A segment whose character before \r is '+' is treated as
     * an unsolicited device message. Otherwise, while a command is pending, its last len
     * characters are taken as the reply. len starts as getResultMinLen(commandStr) - 1 and is
     * recomputed for meter id commands.
     */
    private void doWithRecordData(byte[] resultByte) {
        int len = 0;
        if (!"".equals(Utils.commandStr)) {
            len = Utils.getResultMinLen(Utils.commandStr) - 1;
            Logger.log_i("AudioDeviceController123", "commandStr and length:" + Utils.commandStr + "====" + len);
            Utils.lastCommandResultLength = len;
            Utils.isWaitAnalyze = true;
            Utils.isAnalyzed = false;
        } else {
            Utils.isAnalyzed = true;
        }
        try {
            // The decode output is read as UTF-8 text. The only exception caught below is the
            // encoding one.
            String bufferStr = new String(resultByte, "utf-8");
            String messageContent;
            char indexBeforeChar;
            TestResult testResult;
            boolean stringValid = true;
            boolean isStopWhile = false;

            // Each pass consumes one \r-terminated segment. Text after the last \r is dropped.
            while (bufferStr != null && !bufferStr.equals("") && !isStopWhile) {
                int index = bufferStr.indexOf("\r");
                if(index >= 0)Logger.log_d(TAG, "index of wrap :" + index);
                if (index < 0) {
                    isStopWhile = true;
                    continue;
                }else if(index == 0){
                    bufferStr = bufferStr.substring(index + 1);
                    continue;
                }
                indexBeforeChar = bufferStr.charAt(index-1);
                if (bufferStr.indexOf("\r") != bufferStr.lastIndexOf("\r")) {
                    Logger.log_d(TAG, "wrap occurs twice on " + bufferStr.indexOf("\r")
                            + " and " + bufferStr.lastIndexOf("\r"));
                }
                if (indexBeforeChar == '+') {///received messages from EMCU MCU
                    if(index < 12){
                        Logger.log_w(TAG, "device MCU send message to app lass than length:"
                                + bufferStr.substring(0, 28).replace('\r', '$').trim());
                        //can not deal, shift string
                    }
                    else if (bufferStr.charAt(index - 12) == '+') {
                        messageContent = bufferStr.substring(index - 11, index - 1);
                        if (Utils.validateStrAscii(messageContent, Utils.MODE_NUMANDCHARACTER)) {
                            Logger.log_w(TAG, "device MCU send message to app:" + messageContent);
                            SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS"); //精确到毫秒  
                            if(null!=messageContent){
                                System.out.println("底层主动输出: "+messageContent+" 时间: "+dateformat1.format(new Date()));
                            }
                            // Step 2 marks an unsolicited device message in the result queue.
                            testResult = new TestResult();
                            testResult.setStep(2);
                            testResult.setStrValue(messageContent);
                            TestResultQueue.getInstance().putTestResult(testResult);
                            // Adds to the shared list and notifies the UI while holding the list's
                            // lock.
                            synchronized (Utils.resultList) {
                                Utils.resultList.add(messageContent);
                                if (mainhandler != null)
                                    mainhandler.sendEmptyMessage(MainActivity.SHOW_MCU_SEND_RESULT);
                            }
                        }
                    }
                } else {
                    //String content from device;
                    if (!Utils.commandStr.equals("")) {
                        Logger.log_e("AudioDeviceController123", "command str:" + Utils.commandStr);
                        // Meter id commands take their reply length from where the \r falls. In
                        // factory mode: 12 if index ≥ 12, 9 if index is 9 to 11, otherwise 0.
                        if(Utils.commandStr.equalsIgnoreCase("22\r") ||
                                Utils.commandStr.equalsIgnoreCase("checkmeterid") ||
                                Utils.commandStr.contains("checkmeterid")){
                            // 22\r user checking meter id command
                            Logger.log_e(TAG, "Recal result len for:"
                                    + Utils.commandStr + " bufferStr:" + bufferStr
                                    + " index-12:" + (index - 12));
                            if(Utils.isFactoryMode){
                                if(index - 12 < 0){
                                    len = index - 9 >= 0?9:0;
                                }else{
                                    len = 12;
                                }

                            }else{
                                // Outside factory mode, a 9-character id must start with '1'
                                // (index - 9) and a 12-character id must start with 'E' (index -
                                // 12); a segment breaking this is skipped. For example,
                                // "1ABCDEFGH\r" has index 9 and '1' at 0, so len is 9.
                                if(index - 12 < 0){
                                    //meterid must be the last
                                    // if String shorter than 12, it should be 9
                                    if(index<9){
                                        Logger.log_w(TAG, "Invalid SN format!!!!");
                                        bufferStr = bufferStr.substring(index + 1);
                                        continue;
                                    }
                                    if(bufferStr.charAt(index - 9) != '1'){
                                        Logger.log_w(TAG, "Invalid SN format!!!!");
                                        bufferStr = bufferStr.substring(index + 1);
                                        continue;
                                    }
                                    len = 9;
                                }else{
                                    if(bufferStr.charAt(index - 12) == 'E')
                                    {
                                        len = 12;
                                    }
                                    else{
                                        //SN Syntax rule check
                                        if(bufferStr.charAt(index - 9) != '1'){
                                            Logger.log_w(TAG, "Invalid SN rule!!!!");
                                            bufferStr = bufferStr.substring(index + 1);
                                            continue;
                                        }
                                        len = 9;
                                    }
                                }
                            }

                            Logger.log_e(TAG, "len=" + len);
                        }
                    }
                    // The reply is the len characters just before the \r. If getResultMinLen
                    // returned 5, len is 4 and "xx1234\r" (index 6) yields "1234". A segment
                    // shorter than len is skipped.
                    if (len > 0) {
                        if (index < len) {
                            Logger.log_w("AudioDeviceController123",
                                    "app send requests to device lass than length");
                            //can not deal, shift string
                        }
                        else{
                            messageContent = bufferStr.substring(index - len, index);
                            Logger.log_d("AudioDeviceController123", "messageContent :" + messageContent);
                            // The ASCII letter-and-digit check is skipped only for meter id
                            // commands in factory mode; every other reply must pass it.
                            if (!Utils.commandStr.equals("55\r") && !Utils.commandStr.equals("44\r") && !Utils.commandStr.equals("66\r")) {
                                if (Utils.commandStr.equals("22\r") || Utils.commandStr.equalsIgnoreCase("checkmeterid")) {
                                    if(Utils.isFactoryMode)
                                        stringValid = true;
                                    else
                                        stringValid = Utils.validateStrAscii(messageContent, Utils.MODE_NUMANDCHARACTER);
                                } else {
                                    stringValid = Utils.validateStrAscii(messageContent, Utils.MODE_NUMANDCHARACTER);
                                }
                            } else {
                                stringValid = Utils.validateStrAscii(messageContent, Utils.MODE_NUMANDCHARACTER);
                            }

                            if (stringValid) {
                                // Only the first valid meter id reply is stored; later ones leave
                                // mMeterid unchanged.
                                if(Utils.commandStr.equalsIgnoreCase("22\r") || Utils.commandStr.equalsIgnoreCase("checkmeterid")){
                                    if(mMeterid==null){
                                        Logger.log_w(TAG, "save meter id :" + messageContent);
                                        mMeterid = new String(messageContent);
                                    }
                                }else if(mMeterid!=null)
                                {
                                    // A segment longer than the reply whose last len characters
                                    // end the meter id is the id sent again, not this reply.
                                    if(mMeterid.indexOf(messageContent)>0
                                            && mMeterid.indexOf(messageContent)+messageContent.length() == mMeterid.length()
                                            && index>len){
                                        Logger.log_w(TAG, "it matches the tail of meter id in "
                                                + mMeterid.indexOf(messageContent) + " : " + messageContent);
                                        bufferStr = bufferStr.substring(index + 1);
                                        continue;
                                    }
                                }

                                // A valid reply cancels the pending timeout posted by the play
                                // thread.
                                handler.removeCallbacks(runnable);

                                Utils.isReturnCommandResult = true;
                                Logger.log_w(TAG, "app send requests to device " + messageContent);
                                if(null!=messageContent){
                                    System.out.println("底层被动输出: "+messageContent);
                                }
                                testResult = new TestResult();
                                // Step 1 marks a reply to the command in commandStr.
                                testResult.setStep(1);
                                testResult.setCmd(Utils.commandStr);
                                testResult.setStrValue(messageContent);
                                TestResultQueue.getInstance().putTestResult(testResult);

                                // Resets the command buffer status through initStatus once the
                                // reply is handled.
                                mBuffer.initStatus();
                                if (!messageContent.equals("")) {
                                    Utils.deviceSendResult = messageContent;
                                    if (mainhandler != null)
                                        mainhandler.sendMessage(mainhandler.obtainMessage(MainActivity.SHOW_COMMAND_SEND_RESULT,Utils.commandStr));
                                }

                                // mCmdWaitFlag = 1 lets isNeedDelayPlaying hold back the next
                                // command for a pass. Clearing commandStr means the next call to
                                // this method starts with no pending command and len 0.
                                mCmdWaitFlag = 1;
                                Utils.commandStr = "";
                            }
                        }
                    }
                }
                // Moves on past this segment's \r.
                bufferStr = bufferStr.substring(index + 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Cleared on every exit, whether or not a reply was found.
        Utils.isWaitAnalyze = false;
    }

    /**
     * Same segment parsing as doWithRecordData, but with fixed reply lengths (no meter id
     * recalculation or tail check) and without setting mCmdWaitFlag. Unsolicited messages here
     * also call initStatus.
     */
    private void doWithRecordDataWriteSN(byte[] resultByte) {
        int len = 0;
        if (!"".equals(Utils.commandStr)) {
            len = Utils.getResultMinLen(Utils.commandStr) - 1;
            Logger.log_i("AudioDeviceController123", "commandStr and length:" + Utils.commandStr + "====" + len);
            Utils.lastCommandResultLength = len;
            Utils.isWaitAnalyze = true;
            Utils.isAnalyzed = false;
        } else {
            Utils.isAnalyzed = true;
        }
        try {
            String bufferStr = new String(resultByte, "utf-8");
            String messageContent;
            char indexBeforeChar;
            // One TestResult instance is filled and queued for every result this call finds.
            TestResult testResult = new TestResult();
            boolean stringValid = true;
            boolean isStopWhile = false;

            while (bufferStr != null && !bufferStr.equals("") && !isStopWhile) {
                int index = bufferStr.indexOf("\r");
                if(index >= 0)Logger.log_d(TAG, "index of wrap :" + index);
                if (index < 0) {
                    isStopWhile = true;
                    continue;
                }else if(index == 0){
                    bufferStr = bufferStr.substring(index + 1);
                    continue;
                }
                indexBeforeChar = bufferStr.charAt(index-1);
                if (bufferStr.indexOf("\r") != bufferStr.lastIndexOf("\r")) {
                    Logger.log_d(TAG, "wrap occurs twice on " + bufferStr.indexOf("\r")
                            + " and " + bufferStr.lastIndexOf("\r"));
                }
                if (indexBeforeChar == '+') {///received messages from EMCU MCU
                    if(index < 12){
                        Logger.log_w(TAG, "device MCU send message to app lass than length:"
                                + bufferStr.substring(0, 28).replace('\r', '$').trim());
                        //can not deal, shift string
                    }
                    else if (bufferStr.charAt(index - 12) == '+') {
                        messageContent = bufferStr.substring(index - 11, index - 1);
                        if (Utils.validateStrAscii(messageContent, Utils.MODE_NUMANDCHARACTER)) {
                            Logger.log_w(TAG, "device MCU send message to app:" + messageContent);
                            testResult.setStep(2);
                            testResult.setStrValue(messageContent);
                            TestResultQueue.getInstance().putTestResult(testResult);
                            //give up delay but deal the messages from MCU
                            mBuffer.initStatus();
                            synchronized (Utils.resultList) {
                                Utils.resultList.add(messageContent);
                                if (mainhandler != null)
                                    mainhandler.sendEmptyMessage(MainActivity.SHOW_MCU_SEND_RESULT);
                            }
                        }
                    }
                } else {
                    //String content from device;
                    if (!Utils.commandStr.equals("")) {
                        Logger.log_e("AudioDeviceController123", "command str:" + Utils.commandStr);

                    }
                    if (len > 0) {
                        if (index < len) {
                            Logger.log_w("AudioDeviceController123",
                                    "app send requests to device lass than length");
                            //can not deal, shift string
                        }
                        else{
                            messageContent = bufferStr.substring(index - len, index);
                            Logger.log_d("AudioDeviceController123", "messageContent :" + messageContent);
                            if (!Utils.commandStr.equals("55\r") && !Utils.commandStr.equals("44\r") && !Utils.commandStr.equals("66\r")) {
                                // For "22\r" the ASCII check is skipped.
                                if (Utils.commandStr.equals("22\r")) {
                                    stringValid = true;
                                } else {
                                    stringValid = Utils.validateStrAscii(messageContent, Utils.MODE_NUMANDCHARACTER);
                                }
                            } else {
                                stringValid = Utils.validateStrAscii(messageContent, Utils.MODE_NUMANDCHARACTER);
                            }

                            if (stringValid) {
                                handler.removeCallbacks(runnable);
                                Utils.isReturnCommandResult = true;
                                Logger.log_w(TAG, "app send requests to device " + messageContent);
                                testResult.setStep(1);
                                testResult.setCmd(Utils.commandStr);
                                testResult.setStrValue(messageContent);
                                TestResultQueue.getInstance().putTestResult(testResult);
                                mBuffer.initStatus();
                                if (!messageContent.equals("")) {
                                    Utils.deviceSendResult = messageContent;
                                    if (mainhandler != null)
                                        mainhandler.sendMessage(mainhandler.obtainMessage(MainActivity.SHOW_COMMAND_SEND_RESULT,Utils.commandStr));
                                }
                                // Clearing commandStr leaves the next call with no pending
                                // command.
                                Utils.commandStr = "";
                            }
                        }
                    }
                }
                bufferStr = bufferStr.substring(index + 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Utils.isWaitAnalyze = false;
    }

    /**
     * Posted by the play thread waitResultDelayedTime after each send, and removed when a valid
     * reply is parsed. It runs on the main looper.
     */
    Runnable runnable=new Runnable() {
        @SuppressLint("ShowToast")
        @Override
        public void run() {
            Utils.stopTime = System.currentTimeMillis();
            // A timed-out checkmeterid command is reported as a failed connection; any other
            // command gets the overtime message.
            if (Utils.commandStr.startsWith("checkmeterid")) {
                if (null != mainhandler)
                    mainhandler.sendEmptyMessage(MainActivity.DEVICE_CONNECT_FAIL);
            } else if (null != mainhandler)
                    mainhandler.sendEmptyMessage(MainActivity.SHOW_OVERTIME_TOAST);
            // Clears the pending command and marks the result as returned, so the next block is
            // parsed with no pending command; the buffer status is reset for the next send.
            Utils.commandStr = "";
            Utils.deviceSendResult = "";
            Utils.isReturnCommandResult = true;
            Utils.isWaitAnalyze = false;
            if(mBuffer!=null)  mBuffer.resetStatus();
            Logger.log_e("AudioDeviceController123handlerTime:", "startTime:"
                    + Utils.startTime + ",stopTime:" + Utils.stopTime
                    + ",runnable time:" + (Utils.stopTime - Utils.startTime));
        }
    };

    /**
     * Static, so the handler set here is shared by all instances.
     */
    public static void setHandler(Handler mDeviceControlHandler) {
        mainhandler=mDeviceControlHandler;
    }

    // 将要发送的指令与上个发送指令进行对比，如果指令会出现在上条回应之中视为延时
    private boolean isNeedDelayPlaying(String curCmds){
        // A delay applies only while mCmdWaitFlag > 0 and the new command's expected reply is no
        // longer than the last one. With lastCommandResultLength 8 and getResultMinLen returning
        // 5, 4 ≤ 8, so the command waits.
        boolean ret = false;
        if(mCmdWaitFlag>0){
            int curr_command_len = Utils.getResultMinLen(curCmds) - 1;
            if(curr_command_len <= Utils.lastCommandResultLength)
                ret = true;
        }
        return ret;
    }

    /**
     * Body of the play thread. Between commands it writes idle audio or sleeps. When the buffer
     * reports SEND_WAITING, it plays the command, follows it with null-sequence audio, and posts
     * the reply timeout.
     */
    class AudioPlayThread implements Runnable {
        public AudioPlayThread(){
        }

        @Override
        public void run() {
            // Fallback buffers in case the idle sequences were not set up before the thread ran.
            if(idleBuffer == null){
                Logger.log_w("AudioDeviceController123", "!!!!!idleBuffer = null");
                idleBuffer= new short[playBufferSizeInBytes];
            }

            if(nullidleBuffer == null){
                Logger.log_w("AudioDeviceController123", "!!!!!idleBuffer = null");
                nullidleBuffer= new short[playBufferSizeInBytes];
                nullidleLen = AudioJNI.getnullToAudioData(idleTime, sampleRateInHz,nullidleBuffer);
            }
            // Power-on sequence, built once per run; it is played for checkmeterid commands
            // instead of encoded text.
            short[] poweronBuffer  = new short[playBufferSizeInBytes];
            int poweronLen = AudioJNI.getPoweronAudioData(100, sampleRateInHz,poweronBuffer);
            // Flushes stale data before playback starts.
            try {
                audioTrack.flush();
                audioTrack.play();
                boolean isCheckMeterID = false;
                Logger.log_w(TAG, "AudioPlayThread run: audioTrack=" + audioTrack +
                        " isStopAudioTrack=" + isStopAudioTrack + " mBuffer=" + mBuffer);
                while (audioTrack != null && !isStopAudioTrack) {

                    // SEND_WAITING: a command is waiting to be sent
                    if (mBuffer.getStatus() != AudioCmdsBuffer.SEND_WAITING) {
                        // With isPlayIdle false the loop polls every 50 ms without writing audio.
                        if (isPlayIdle) {
                            if (idleLen == 0) {
                                idleLen = AudioJNI.getIdleToAudioData(idleTime, sampleRateInHz, idleBuffer);
                            }
                            audioTrack.write(idleBuffer, 0, idleLen);
                        } else {
                            Thread.sleep(50);
                        }
                    }else {
                        // A held command is not taken from the buffer; the loop checks again after
                        // 50 ms.
                        if(isNeedDelayPlaying(mBuffer.getCmdsOnly())){
                            Logger.log_w(TAG, "need Delay Playing " + mCmdWaitFlag);
                            Thread.sleep(50);
                            continue;
                        }
                        mcmds = mBuffer.getCmds();
                        if(mcmds!=null){
                            // The checkmeterid flag is refreshed only when a command string was
                            // returned.
                            if(mcmds.startsWith("checkmeterid"))
                                isCheckMeterID = true;
                            else
                                isCheckMeterID = false;
                        }
                        if (mcmds != null && mcmds.startsWith("11")) {
                            Logger.log_w(TAG, "11");
                        }else if(mcmds != null && mcmds.startsWith("99")){
                            Logger.log_w(TAG, "send 99\r");
                        }
                        if(isCheckMeterID){
                            Utils.showlog("send cmds " + mcmds + " data length = " + poweronLen);
                            audioTrack.write(poweronBuffer, 0, poweronLen);
                            // setSentStatus is called right after the write, so getStatus() no
                            // longer returns SEND_WAITING and the same command is not played again.
                            mBuffer.setSentStatus();
                        }else {
                            // Encodes the command bytes into PCM in playBuffer; dataLen is the
                            // number of shorts to write.
                            byte[] str2Bytes = Utils.stringToBytes(mcmds);

                            int dataLen =
                                    AudioJNI.getAudioDataFromStr(str2Bytes, playBuffer, mcmds.length(), sampleRateInHz);

                            Utils.showlog("send cmds " + mcmds + " data length = " + dataLen);
                            audioTrack.write(playBuffer, 0, dataLen);
                            mBuffer.setSentStatus();
                        }

                        // Integer division. If getnullToAudioData had returned 4410, 10240 × 2 /
                        // 4410 = 4 copies of the null sequence follow the command.
                        int idletime =  playBufferSizeInBytes * 2 / nullidleLen;

                        for(; idletime > 0; idletime--)
                            audioTrack.write(nullidleBuffer, 0, nullidleLen);

                        Utils.showlog("---playBufferSizeInBytes: " + playBufferSizeInBytes + " idlelen: " + nullidleLen);
                        // commandStr is set after playback, so the parser matches replies against
                        // the command just sent.
                        Utils.commandStr = mcmds;
                        Utils.startTime = System.currentTimeMillis();

                        // Each send posts a fresh timeout, for example 1346 ms with the sizes
                        // traced in initAudioData.
                        handler.postDelayed(runnable, waitResultDelayedTime);
                        Utils.showlog("---waitResultDelayedTime: " + waitResultDelayedTime);
                    }
                }
                Logger.log_w(TAG, "!!!audioTrack stopped ");
                // On a normal exit the track is paused, flushed and stopped but not released.
                if(audioTrack != null)
                {
                    audioTrack.pause();
                    audioTrack.flush();
                    audioTrack.stop();
                }
            }catch (Exception e){
                Logger.log_e(TAG, "AudioPlayThread fatal error:" + e.getMessage());
            }
        }
    }

}
