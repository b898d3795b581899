/*
 * Sends bytes to an external device as played audio and receives its reply by recording the
 * microphone, with one shared instance coordinating playback, recording and native parsing. A call
 * to send() runs write() and then read(). write() clears old threads, plays the generated waveform
 * on a TrackPlay thread, and starts a RecordTask before, during or after playback depending on the
 * configured record position. The RecordTask searches for a waveform head and feeds samples to the
 * native parser. read() waits for that head and then runs ParseAudioData under a timeout. Above
 * send(), sendWithRetryAndCheck retries up to three times, sendInQueues splits the wrapped frame
 * into 72-byte packages, and recvInQueues joins multi-package replies. runFlag, recordingFlag,
 * wavHeadFound, threadGroup and lockList are shared across these threads, and open() must run
 * first because most loops stop while runFlag is false.
 */
package com.renveZa.audioDevice;

import android.app.Activity;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.renveZa.config.Config;
import com.renveZa.config.PhonePrefer;
import com.renveZa.config.PhonePreferManager;
import com.renveZa.logs.CsvFileSaver;
import com.renveZa.logs.O;
import com.renveZa.logs.PCMFileSaver;
import com.renveZa.logs.UsableSdcardScaner;
import com.renveZa.nativeInterface.NativeAudioDataParser;
import com.renveZa.posAudioDevice.PosPackageHelper;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 中间者，负责本地上层算法接入层与本地Audio设备消息中转，  设备无关
 * 
 * 目前是采用AudioRecord方式
 */
public class AudioDevice implements Device{
	/***
	 * 本类错误码清单
	 */
	/** 成功 **/
	public final static int OK = 0;  
	/** 输入无效 **/
	public final static int INPUT_ERROR = -9;
	/**采集头数据失败**/
	public final static int CAPTRUE_HEAD_FAILED = -3;
	/**读波形数据超时**/
	public final static int READ_WAV_TIMEOUT = -4; 
	/**解析流程超时**/
	public final static int PARSE_TIMEOUT = -6;
	/**录音线程停了**/
	public final static int AUDIO_RECORD_IS_STOP = -7;
	/** 录音对象未初始化或初始化失败 **/
	public final static int AUDIO_RECORD_NOT_INIT = -5;
	/** 播放对象未初始化或初始化失败 **/
	public final static int AUDIO_TRACK_NOT_INIT = -8;
	/** 无法播放音频   因故未播放 **/
	public final static int CANNOT_PLAY_TRACK = -11;
	/** 写入播放失败 **/
	public final static int WRITE_EXCEPTION = -10;
	/** 无数据输入 **/
	public final static int NO_INPUT = -17;
	/** 运行被中断 **/
	public final static int INTERRPUTED = -15;
	/** 采集宝数据丢失 **/
	public final static int DATA_LOST = -2;
	/** 采集宝数据不完整 **/
	public final static int DATA_INCOMPLETE = -1;
	/** 无效数据包 **/
	public final static int VOID_PACKAGE = 1000;
	/**
	 * 校验错误
	 */
	public static final int CHECK_FAILED = -12;
	/**
	 * 设备要求重发
	 */
	public final static int DEVICE_RECV_ERR = -13;
	
	/**
	 * 必须不是要求重发指令
	 */
	public final static int MUST_NOT_CMD_NORMAL_REQUEST = -14;
	/**协议错误**/
	public final static int PROTOCAL_ERR = -16;

	/**
	 * 整包长度
	 */
	public final static int ENTIRE_PACKAGE_LEN = 72;

	/**
	 * command
	 */
	/**启动命令**/
	public final static int CMD_NORMAL_REQUEST = 1;
	/**重发命令**/
	public final static int CMD_RESEND = 2;
	/**接收成功命令**/
	public final static int CMD_RECEIVE_OK = 3;
	
	/**
	 * The playback rate, also the starting record rate; both AudioTrack and AudioRecord are built
	 * with these rates whenever they are reinitialised.
	 */
	private final int frequency = 44100;
	/**
	 * Changed only by setRecordFrequency; the new value takes effect at the next audioRecordInit,
	 * which innerOpen runs on every send attempt.
	 */
	private int recordFrequency = frequency;
	private final int channelConfiguration = 2;
	/**
	 * Used only when constructing the AudioRecord; the record minimum buffer size is queried with
	 * channelConfiguration instead.
	 */
	private final int recordChannelConfiguration = 16;
	private final int audioEncoding = 2;

	/**
	 * The constructor also assigns this field, so the most recently constructed object is the one
	 * getInstance returns.
	 */
	private static AudioDevice audioDevice = null;//自身实例 单例模式
	private AudioTrack audioTrack;//会在播放前修改    to init
	/**
	 * Read on every RecordTask loop pass; closeAllThread clears it so the recording loop exits
	 * after its current read.
	 */
	private boolean recordingFlag = false;//录音中标志位
	/**
	 * Set by open() and cleared by close(); it gates the retry loops, the recording loop, the head
	 * search and the package loops, which return INTERRPUTED once it drops.
	 */
	private boolean runFlag = false;//活动总标志位
	private AudioRecord audioRecord = null;//录音对象  会在初始化时修改
	private int playBufSize = 0;//播放缓冲区大小
	/**
	 * The record buffer length, which RecordTask also uses as the length of its short[] read
	 * buffer.
	 */
	private int recBufSize = 0;//录音缓冲区大小
	/**
	 * The record, playback and parse threads are all created in this group, so closeAllThread can
	 * detect and interrupt all of them with one call.
	 */
	private ThreadGroup threadGroup = new ThreadGroup(this.toString());//录音/播放/解析线程组
	//录音线程
	private Thread recordThread = null;
	//从录音线程得到pcm数据后解析线程
	private Thread parceAudioDataThread = null;
	//音轨播放线程
	private Thread trackPlayThread = null;
	//做日志记录处理对象
	private PCMFileSaver pcmFileSaver = new PCMFileSaver();
	
	/**
	 * Closed by TrackPlay right after each playback finishes.
	 */
	private CsvFileSaver csvFileSaver = new CsvFileSaver();
	//等待波形开始锁  当录到有效波形时唤醒
	private Object wavHeadFoundCondition = new Object();
	//等待录音开始了 唤醒阻塞的线程的一个锁条件
	private Object waitUtilRecordFinished = new Object();
	//用一个临时的列表记录上次使用的阻塞的同步块
	private LinkedList<Object> lockList = new LinkedList<Object>();
	//有效波形找到
	boolean wavHeadFound = false;
	//波形尾巴找到
	boolean wavTailFound = false;//信号尾巴找到
	//record的tast
	private RecordTask recordTask = null;
	
	///可配置参数
	//录音启动位置
	PhonePrefer.RecordPositon recPostion = PhonePrefer.defaultRecordPosition;
	///是否等待录音开始后再播放
	boolean doWaitUtilRecordBegan = false;
	//提前录音
	boolean advanceRecord = false;
	///缓冲区乘积
	private int recordBufferVolume = 2;
	
	private Object writeLock = new Object();
	
	private Object closeLock = new Object();
	/**
	 * 当focus在 interact时用 ui无法直接修改之
	 */
	private Activity activity = null;
	
	/**异步调用时 算法解析超时**/
	int mParseWavTimeout;
	/**异步时 读取波形最长时间**/
	int mReadWavTimeout;
	
	/**
	 * 配置对象
	 */
	private PhonePrefer phonePreference = null;
	
	/**
	 * 是否该对象被已被重新配置了参数  方便查询
	 */
	private boolean hasApplyAudioParams = false;

	/**
	 * When set, this listener is called by setParams before the new preference is applied.
	 */
	private OnAudioDeviceChangedListener audioDeviceChangedlistener = null;
	
	/**内部类**/

	class OnAudioDeviceRunListener{
		public void onOpen(){};
	}
	
	public interface OnAudioDeviceChangedListener{
		public void onParamsChanged(PhonePrefer phonePreference);
	}
	
	/**
	 * 当前状态标志
	 */
	public static enum State{
		/**当前已结束！**/
		FINISHED,
		/**当前解析线程正在执行！**/
		RUNNING
	}

	/**
	 * This is only ever FINISHED; nothing assigns it.
	 */
	private State state = State.FINISHED;



	/**
	 * 播放线程 即一次性写入的线程
	 */
	class TrackPlay implements Callable<Integer>{
		/**
		 * Holds the raw bytes to be sent; TrackPlay turns them into samples only when it runs.
		 */
		private byte[] buffer = null;
		/**
		 * 根据传入数据生成音频流播放并等待播放完毕
		 */
		public TrackPlay(byte[] origin) {
			this.buffer = origin;
		}

		/**
		 * Generates samples natively, pads them to the track buffer size, and blocks in write()
		 * until the streaming track has accepted all of them.
		 */
		@Override
		public Integer call() throws Exception {
			//设置线程优先级
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			//根据输出数据 生成音频数据
			short[] audioData = NativeAudioDataParser.generateAudioData(buffer, buffer.length);
			// Short output is lengthened so at least one full track buffer is written; for
			// example, 5000 samples with playBufSize 14112 become 14112.
			int datalength = audioData.length;
			if(datalength <playBufSize){
				O.d2("实际解析的数据长度："+datalength+" 而音频最小缓冲区为:"+playBufSize);
				audioData = Utils.copyOf(audioData, playBufSize);
			}
			audioTrack.play();//开始播放  
			
			int wroteVal = audioTrack.write(audioData, 0, audioData.length);
			Utils.oldTime = SystemClock.elapsedRealtime();
			O.d2("将音频输出数据通过audioTrack写出结束！返回值:"+wroteVal);
			csvFileSaver.close();
			O.d2("播放总数据量:"+audioData.length);
			O.d2("播放到："+audioTrack.getPlaybackHeadPosition());
			//播放结束后再开始录音
			if(recPostion == PhonePrefer.RecordPositon.MIDDLE){
				// For the MIDDLE position, recording starts here on the playback thread once
				// write() has returned.
				recordStart();
			}
			return OK;
		}
		
	}
	
	/**
	 * 录音
	 */
	class RecordTask implements Runnable {

		public RecordTask() {
		}

		/**
		 * Reads microphone blocks until stopped, drops everything before the first loud sample,
		 * and appends the rest to the native buffer.
		 */
		@Override
		public void run() {
			//录音优先级最高
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			setIsRecording(true);//设置录音标志
			int bufferSize = recBufSize;       
			short[] buffer = new short[bufferSize];  
			// Clears the native buffer so samples from a previous exchange are not parsed together
			// with this one.
			NativeAudioDataParser.clearAudioData();//清空缓存
			audioRecord.startRecording();
			O.d1("进入录音线程");
			boolean isListenStarted = false;
			// Counts every read, including ones that returned no samples.
			int recordReadTimes = 0;
			

			try {

				// Both flags are checked so either closeAllThread or close() can end the loop.
				while (recordingFlag && runFlag) {  

					// Blocks until recBufSize samples are available or the recorder stops.
					int bufferReadResult = audioRecord.read(buffer, 0,  
							recBufSize);  // 当buffer被写满时 read操作被唤醒
					SystemClock.elapsedRealtime();
					recordReadTimes++;
					
					if (!(bufferReadResult > 0)) continue;  //还没录到数据
					if (!recordingFlag)  break;  //执行到这里录音已经停止了
					// The notification fires only if the fourth read returned samples; otherwise
					// write() stops waiting when its own timeout of mReadWavTimeout runs out.
					if(recordReadTimes == 4 && doWaitUtilRecordBegan && PhonePrefer.RecordPositon.UP == recPostion){
						//稍稍等待几个录音周期  再通知播放线程
						{
							O.d2("录音正式开始了!");
							//同步释放
							synchronized (waitUtilRecordFinished) {
								try{
									// Releases write(), which waits on this lock before it starts
									// playback when doWaitUtilRecordBegan is set and the position
									// is UP.
									waitUtilRecordFinished.notifyAll();	
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							
						}
						
					}
					
					if (bufferReadResult < 0) continue;
					// Writes a copy of exactly the samples read, not the whole buffer, to the PCM
					// file.
					if (Config.isNeedWritePCMFile) {
						if(bufferReadResult > 0){
							short[] data = new short[bufferReadResult];
							System.arraycopy(buffer, 0, data, 0, bufferReadResult);
							pcmFileSaver.save(data);
						}
						
					}  

					// Stays 0 after the head is found, so every later block is passed on whole.
					int valideStartPos = 0;
											
					//有效波形都还没找到时 进行搜寻
					if(!wavHeadFound && runFlag){
						//当尚未找到有效波形头时
						valideStartPos = findWavHead(buffer, bufferReadResult);
						// A block with no loud sample is dropped, and the search continues with
						// the next block.
						if(valideStartPos < 0)
							continue;
						
						wavHeadFound = true;
						O.d1("有效波形头已经捕获到！");
					}
					
					// isListenStarted makes sure read() is woken only once per recording.
					if(!isListenStarted && wavHeadFound){
						
						isListenStarted = true;
						//唤醒读取数据线程
						synchronized (wavHeadFoundCondition) {
							try{
								// A single notify is used because only the read() call of the
								// current send waits on this lock.
								wavHeadFoundCondition.notify();
							}catch(Exception e){
								e.printStackTrace();
							}
				        }
						
					}
					
					short[] data = null;
					if(wavHeadFound){
						// For example, 1764 samples read with the head at index 40 give 1724
						// samples starting at the head.
						int validLen = bufferReadResult - valideStartPos;
						//填入有效符合要求 的数据
						data = new short[validLen];
						WeakReference<short[]> weakReference = new WeakReference<short[]>(data);
						System.arraycopy(buffer, valideStartPos, data, 0, validLen);
				        
					}
					NativeAudioDataParser.addAudioData(data, data.length);
				}  
				
			} catch (Exception e) {
				
				// Any exception ends recording; the waiting reader is woken so it does not sit out
				// its full timeout.
				e.printStackTrace();
				
				//找不到就找不到吧
				synchronized (wavHeadFoundCondition) {
					try{
						wavHeadFoundCondition.notify();
					}catch(Exception ee){
						e.printStackTrace();
					}
		        }
				
				O.d2("found exception when closing record thread");
				
			}
			
			// If recording ends without a head, read() wakes, still sees wavHeadFound false, and
			// reports READ_WAV_TIMEOUT, or INTERRPUTED when runFlag is clear.
			if(!wavHeadFound)//仍未找到则唤醒等待的读取线程
				synchronized (wavHeadFoundCondition) {
					try{
						wavHeadFoundCondition.notify();						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			
			//做关闭相关的动作
			if(audioRecord != null){
				// Only stops the recorder; the object is released later by audioRecordInit before
				// it is replaced.
				shutDownAudioRecord();	
			}
			
			O.d2("!录音线程结束了  各条件位:"
					+" isRecording:"+
					recordingFlag+" wavTailFound:"+wavTailFound);
			
			//关闭日志流
			pcmFileSaver.close();
		}
	}
		

	
	
     /**
	 * 初始化
	 */
	public AudioDevice(){		
		// Defaults: 4000 ms for parsing and 3000 ms for finding the head.
		setDefaultSyncTimeout();
		audioDevice = this;
		
		// A new object always starts with this flag false, so the constructor always applies the
		// preference returned for argument 1.
		if(!hasApplyAudioParams)//还未装入参数则使用默认参数
			setParams(PhonePreferManager.getPhonePrefer(1));
	}
	
	/**
	 * Creates an instance on first use; any later constructor call replaces the stored one.
	 */
	public static AudioDevice getInstance(){
		if(audioDevice == null){
			audioDevice = new AudioDevice();
		}
		return audioDevice;
	}
	
	private State getState(){
		return state;
	}
	
	/**
	 * 初始化audio播放器
	 */
	private void audioPlayInit(){
		//初始化播放源
        shutDownAudioTrack();
        // The track is released first, so each call builds a fresh AudioTrack; the buffer is four
        // times the platform minimum, for example 3528 becomes 14112.
        playBufSize = AudioTrack.getMinBufferSize(frequency,
                channelConfiguration, audioEncoding);    
        O.d2("最小播放缓冲区为:" + playBufSize);
        playBufSize =  4 * playBufSize;  
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
                channelConfiguration, audioEncoding,
                playBufSize, AudioTrack.MODE_STREAM);//STREAM模式 而不是载入式 STATIC 
        
        audioTrack.flush();
	}
	/**
	 * 录音器初始化函数  最多尝试3次
	 */
	private void audioRecordInit(){

		//显式释放
		int time = 3;
		// Up to three tries; on success i jumps to time+1 to leave the loop, and after three
		// failures audioRecord is left uninitialised, which write() reports as
		// AUDIO_RECORD_NOT_INIT.
		int i =0;
		while( i< time ){
		if(audioRecord != null){
            // The previous recorder must be released before a new one claims the microphone.
            audioRecord.release();
            audioRecord = null;
        }
       
        recBufSize = AudioRecord.getMinBufferSize(recordFrequency,
        		channelConfiguration, audioEncoding);
        
        O.d2("最小录音缓冲区为:" + recBufSize);
        
        // For example, a minimum of 3584 with recordBufferVolume 2 gives 7168.
        recBufSize = recordBufferVolume * recBufSize;  //按配置的倍数扩大
        audioRecord =
                new AudioRecord(MediaRecorder.AudioSource.MIC,
                		recordFrequency, recordChannelConfiguration, audioEncoding,
                		recBufSize);
        
        if(audioRecord !=null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED){
        	i = time+1;
        }else{
        	i++;
        }
        
		}
	}
	
	/**
	 * 停止录音并结束线程组中的录音/播放/解析线程
	 */
	private void closeAllThread(){
		//设置录音标志为false
		setIsRecording(false);
		// Resetting this makes the next read() wait for a new head instead of reusing the previous
		// exchange's state.
		wavHeadFound = false;//让Parsethread尽早知道应该close
		//判断当前线程组有没线程在运行
	    if(threadGroup.activeCount()!=0){
	            O.d2("读取线程组有线程运行，将结束之");
	            // The native analysis is stopped before the group is interrupted, so a parse
	            // blocked in native code also returns.
	            NativeAudioDataParser.stopAnalysis();	            
	            threadGroup.interrupt();	            
	        } else {
	            O.d2("读取线程组无线程运行中");
	        }
	}
	


	/**
	 * 
	 * @param buffer  原始buffer
	 * @param readResult  读到的数目
	 * @return wavStart 首波开始位置 未找到返回-1
	 */
		private int findWavHead(short[] buffer, int readResult){
			
			// Scans every 20th sample up to readResult for an absolute value at or above
			// minThresholdValueOfTopWave, so negative peaks count too; with threshold 5000 and
			// buffer[40] = -6000 it returns 40, but a peak only at index 45 is skipped. It returns
			// -1 if none is found or runFlag drops.
			int pos = 0;
			boolean isFind = false;
			//标准找到正波首 但由于噪音大 考虑到负波的可能性
			while(pos < readResult && runFlag)
			{
			    if (Math.abs(buffer[pos]) >= phonePreference.minThresholdValueOfTopWave) 
			    {
			    	isFind = true;
			        break;
			    }
			    
			    pos +=20;//每次越过20个采样点去找
			}
			
			if(!isFind){
				return -1;
			}
			
			return pos;
		}
	
	/**
	 * 将配置参数应用到本对象及本地解析器
	 */
	private void notifyParamsChanged(){
		// These Java-side fields steer write() and RecordTask; recordBufferVolume takes effect at
		// the next audioRecordInit.
		recPostion = phonePreference.recordPosition;
		doWaitUtilRecordBegan = phonePreference.doWaitUtilRecordBegan;
		recordBufferVolume = phonePreference.recordBufferVolume;
		advanceRecord = phonePreference.advanceRecord;
		// The remaining preference fields go to the native parser in this fixed positional order,
		// which must match the native signature.
		NativeAudioDataParser.setAdapterParams(
				
				phonePreference.phoneName,  //配置档名，日志用
				phonePreference.isNeedConverseAnalasisWave, //是否需要反转输入
				phonePreference.isNeedConverseOutputWave,  //是否需要反转输出波
				phonePreference.headOneNumber, 				//头部置位比特个数
				phonePreference.tailOneNumber, 				//尾部置位比特个数 （用于统计校验）
				phonePreference.analysisAlgorithmId, 		//使用的算法代号
				
				phonePreference.minSampleNumOfWavOne,  //1表示至少 该采样值才为1 
				phonePreference.minSampleNumOfWavZero,  //0表示至少 该采样值才为0
				phonePreference.minThresholdValueOfTopWave,  //最小正向波的阀值
				phonePreference.maxThresholdValueOfBottomWave,  //最小反向波的阀值
				phonePreference.getMinVoiceVolume(),     //最低行音量
				phonePreference.valueIfOnlyHalfWave,				//当只有一个半波时 程序所压缩为的值
				phonePreference.outputNumberOfZero,		//为保持收发平衡对称 连续输出的0的个数
				phonePreference.isNotNeedCalcInflectionPoint,
				phonePreference.maxSampleNumOfWavOne,	 //1表示至多 该采样值才为1 
				phonePreference.maxSampleNumOfWavZero   //0表示至多 该采样值才为0 
				);
	}
	
	/**
	 * 接收一次数据 并返回接收结果
	 */
	private ReadResult read(){
		O.d1("等待有效数据头捕获");
		ReadResult readRet = null;
		// Without open(), or after close(), nothing is read.
		if(!runFlag)//当前应为可运行状态
			return new ReadResult(INTERRPUTED, null);
		// Wait for the WavStart to be found
		if(!wavHeadFound){//尚未找到帧头
			synchronized (wavHeadFoundCondition) {
				try {  
					//阻塞等待唤醒  或超过mReadWavTimeout ms后自动唤醒
					//记录该锁 关闭时唤醒
					lockList.add(wavHeadFoundCondition);
					wavHeadFoundCondition.wait(mReadWavTimeout);
				} catch (Exception e) {  
					e.printStackTrace();  
				}  
			}
		}

		//wake up read
		if(!wavHeadFound){//的确因超时而唤醒    则退出本方法

			if(!runFlag)
				return new ReadResult(INTERRPUTED, null);
			O.d1("在"+mReadWavTimeout+"内未能独到有效数据头，读取数据超时了！");
			// Stops the recorder and any other group threads before reporting the timeout.
			closeAllThread();
			readRet =  new ReadResult(READ_WAV_TIMEOUT, null);	
			
		}else{//解析数据
			
			O.d1("音频解析开始");
			FutureTask<ReadResult> parseFuture = new FutureTask<ReadResult>(new ParseAudioData(recordTask));
			// The parse thread joins the thread group so closeAllThread can interrupt it.
			parceAudioDataThread = new Thread(threadGroup, parseFuture);
			parceAudioDataThread.start();
			try {
	             	
				//取得解析结果
				readRet = parseFuture.get(mParseWavTimeout,  TimeUnit.MILLISECONDS);
	         } catch (InterruptedException e) { 
	             e.printStackTrace();
	             readRet = new ReadResult(INTERRPUTED, null);
	         } catch (ExecutionException e) {  
	             e.printStackTrace();  
	             readRet = new ReadResult(INTERRPUTED, null);
	         } catch (TimeoutException e){
	        	 e.printStackTrace();  
	             // cancel(true) interrupts the parse thread, and closeAllThread then stops native
	             // analysis and recording.
	             parseFuture.cancel(true);
	             closeAllThread();
	             return new ReadResult(PARSE_TIMEOUT, null);
	         }
			// Runs after success and after interruption or execution errors, so recording never
			// outlives a read.
			closeAllThread();
			O.d1("音频解析结束"+"  isRecording:"+recordingFlag);
		}
		return readRet;
	}
	
	/**
	 * 在线程组中启动录音线程
	 */
	private void recordStart(){
        	Utils.oldTime = SystemClock.elapsedRealtime();
        	
        	// The PCM file is created before the recorder thread starts, so its saves have a
        	// target.
        	pcmFileSaver.create();
    		//录音
    		recordTask = new RecordTask();
	        recordThread = new Thread(threadGroup, recordTask);
	        recordThread.start();
	}
	
	/**
	 * 校验第一包应答 多包时继续请求后续各包 并拼接出有效数据
	 * @param firstPackage 发送完成后收到的应答包
	 */
	private ReadResult recvInQueues(byte[] firstPackage,
			OnAudioDeviceRunListener listener, Activity activity){
		int receivedLength = 0;
		// Flag 0 equals OK, so paths that only fill data report success.
		ReadResult readResult = new ReadResult(0, null);
		PosPackageHelper helper = new PosPackageHelper(firstPackage);
		ByteBuffer totalData = ByteBuffer.allocate(1024);
		((Buffer) totalData).clear();
		// Branches: a failed check, an empty receive-OK, several packages, or a single package.
		if(!helper.isQualified()){
			readResult.flag = CHECK_FAILED;
		}else if(helper.getEntireGroupNumber() == 0 && helper.getCommandCode() == CMD_RECEIVE_OK){
			//设备只回复接收成功 无数据
			readResult.flag = VOID_PACKAGE;
			readResult.data = null;
		}else if(helper.getEntireGroupNumber() != 1){
			//多包 逐包请求后续数据
			while(true){
				byte needLength = helper.getEntireGroupNumber();
				byte which = helper.getCurrentGroupId();
				int coreDataLength = helper.getCoreDataLength();
				// Core data from each package is appended to totalData, a 1024-byte buffer shared
				// across packages.
				receivedLength += coreDataLength;
				if(coreDataLength > 0){
					if(helper.getCoreData(totalData) < 0){
						readResult.flag = PROTOCAL_ERR;
						return readResult;
					}
				}else if(coreDataLength < 0){
					readResult.flag = PROTOCAL_ERR;
					return readResult;
				}
				
				// The last package has been reached; for example, with 3 groups, ids 1 and 2
				// request more, and id 3 copies the collected bytes out.
				if(needLength <= which){
					readResult.data = new byte[totalData.position()];
					((Buffer) totalData).flip();
					totalData.get(readResult.data);
				}else{
					// Asks the device for the next package; its reply replaces the helper's data
					// before the loop continues.
					ReadResult nextResult = sendInQueues(CMD_NORMAL_REQUEST, null,
							listener, activity);
					if(nextResult.flag != OK){
						readResult = nextResult;
					}else{
						helper.setRawPackageData(nextResult.data);
						if(runFlag)
							continue;
					}
				}
				// Reached once the last package is read, a request has failed, or runFlag has
				// dropped.
				return !runFlag ? new ReadResult(INTERRPUTED, null) : readResult;
			}
		}else{
			//单包
			if(helper.getCoreDataLength() > 0){
				if(helper.getCoreData(totalData) < 0){
					readResult.flag = PROTOCAL_ERR;
				}else{
					readResult.data = new byte[totalData.position()];
					((Buffer) totalData).flip();
					totalData.get(readResult.data);
				}
			}else{
				// A single package with no core data counts as a protocol error.
				readResult.flag = PROTOCAL_ERR;
			}
		}
		return readResult;
	}
	
	/**
	 * 唤醒lockList中记录的所有等待锁
	 */
	private void releaseAllLock(){
				// Wakes every wait registered since send() last cleared lockList, so close does
				// not block on read() or write() timeouts.
				ListIterator<Object> iter = lockList.listIterator();
				 while(iter.hasNext()){
					 Object current = iter.next();
					 synchronized (current) {
							try {
								current.notifyAll();
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				 }
		
	}
	
	/**
	 * 打包命令后按整包长度逐包发送
	 * @param command 命令码
	 * @param cmdRequested 要发送的数据 可为null
	 */
	private ReadResult  sendInQueues(int command, byte[]  cmdRequested,
			OnAudioDeviceRunListener listener, Activity activity){
		// Wraps the payload and command in the native frame format; a null payload is passed with
		// length 0.
		byte[] wrapedBuffer=NativeAudioDataParser.wrap(cmdRequested, cmdRequested!=null?cmdRequested.length:0,	command);
		
		//try want send finished one by one 
		int wantSend = wrapedBuffer.length/ENTIRE_PACKAGE_LEN;
		ReadResult readResult = null;
		if(wrapedBuffer ==null || 
				wrapedBuffer.length  == 0)
			readResult = new ReadResult(NO_INPUT, null);
		else{
			int index = 0;
			// One array is reused for every package; each slice is copied into it right before it
			// is sent.
			byte[] toSendBefore = new byte[ENTIRE_PACKAGE_LEN];
			while(true){
				
				System.arraycopy(wrapedBuffer, index++*ENTIRE_PACKAGE_LEN, toSendBefore, 0, ENTIRE_PACKAGE_LEN);
				
				
				// Stops at the first package that fails, so the result is either that failure or
				// the reply to the last package.
				readResult = sendWithRetryAndCheck(toSendBefore, listener, activity);
				//异常提早退出
				if(readResult ==null || readResult.flag!=OK)
					break;
				
				if(index == wantSend)
					break;
				
				if(!runFlag){
					break;
				}
			}
		}
		
		if(!runFlag){
			if(readResult ==null){
				readResult = new ReadResult(INTERRPUTED, null);
			}
		}
		
		return  readResult ;
	}
	
	/**
	 * 带重发三次 和 校验 的send并返回之
	 * @param buffer
	 * @param listener
	 * @param activity
	 * @return 不会对结果二次包装
	 */
	private  ReadResult   sendWithRetryAndCheck(byte[] buffer,
			OnAudioDeviceRunListener listener, Activity activity){

		byte[] toSend = buffer;
		int index = 0;
		ReadResult retVal = null;
		
		//最多发送三次  并check
		while((index++)<3&&runFlag){
			innerOpen();//初始化播放器和录音器
			retVal = send(toSend);
			PosPackageHelper helper = new PosPackageHelper();
			helper.setRawPackageData(retVal.data);
			O.d1("sendWithRetryAndCheck(): the return flag of send mission:"
					+retVal.flag, "dataIO");
			// A well-formed reply ends the retries unless it asks for a resend or carries
			// CMD_NORMAL_REQUEST; a resend request retries the same bytes.
			if(retVal.flag ==0 && helper.isQualified()){
				if(helper.isRequireResend()){//要求重发
					retVal.flag = DEVICE_RECV_ERR;

				}else if(helper.getCommandCode() == CMD_NORMAL_REQUEST){
					retVal.flag = MUST_NOT_CMD_NORMAL_REQUEST;
				}else{
					// This break skips innerClose, so after success the devices stay open until
					// the next innerOpen or close().
					break;
				}
				
			}else{
				// A send that succeeded but failed the package check is recorded as CHECK_FAILED.
				if(retVal.flag == 0){//if check failed
					retVal.flag = CHECK_FAILED;
				}
				// After a head timeout the original package is sent again; after other failures
				// the next attempt sends a CMD_RESEND frame instead.
				if(retVal.flag != READ_WAV_TIMEOUT){
					toSend = NativeAudioDataParser.wrap(null, 
							0, CMD_RESEND);//重发
				}
			}
			
			O.d1("sendWithRetryAndCheck(): the error flag after checked:"
							+retVal.flag
							, "dataIO");
			
			innerClose();
		}//循环体  三次



		// retVal is null only when runFlag was clear before the first attempt.
		if(!runFlag && retVal==null)
			retVal = new ReadResult(INTERRPUTED, null);
		
		O.d1("sendWithRetryAndCheck(): the Final return flag of sendWithRetryAndCheck mission:"
				+retVal.flag
				, "dataIO");
		
		// After three failed attempts this is the flag from the last attempt.
		return  retVal ;
	}
	
	private void setIsRecording(boolean isRecording){
		O.d2("The flag 'isRecording' was changed from "+
						this.recordingFlag+" to "+isRecording);
		this.recordingFlag = isRecording;
	}
	
	
	
	/**
	 * Ignores its argument and always clears activity, so the activity passed by interacte is
	 * always null.
	 */
	private void setUIContext(Activity activity){
		//置空持有的activity
		this.activity=null;
	}
	
	/**
	 * 停止录音
	 */
	private void shutDownAudioRecord(){
		// Only a recorder that is currently recording is stopped; it is not released here.
		if (audioRecord != null) {  
    		if(audioRecord.getRecordingState()==android.media.AudioRecord.RECORDSTATE_RECORDING)
    		{
	            try{
	            	audioRecord.stop();
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
    		}
        } 
	}
	/**
	 * Releases even when flush or stop throws; after release the track reports
	 * STATE_UNINITIALIZED, which makes write() rebuild it.
	 */
	private void shutDownAudioTrack(){
		if (audioTrack != null) {
			try{
				if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					audioTrack.flush(); 
					audioTrack.stop();  
				}
				audioTrack.release();  
			}catch(Exception e){
				audioTrack.release();  
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *  播放数据 并启动录音
	 * @param origin
	 * @return
	 */
	
	private int write(byte[] origin){
		
		// Always records, since a reply is expected after every playback.
		return write(origin, true);
	}
	
	/**
	 *  播放数据  按配置在播放前或播放后启动录音
	 * @param origin
	 * @param useRecord 是否启动录音
	 * @return
	 */
	
	private int write(byte[] origin, boolean useRecord){
		// writeLock serialises playback; the existing threads are closed first so an old recorder
		// cannot feed the new exchange.
		synchronized (writeLock) {			
			int playState = OK;
			//关闭现有线程
			closeAllThread();
			
			if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				playState = AUDIO_RECORD_NOT_INIT;
			} else {
				// After innerClose has released the track it reads as uninitialised, so it is
				// rebuilt here.
				if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
					audioPlayInit();
					if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
						playState = AUDIO_TRACK_NOT_INIT;
					}
				}
				
				if (playState == OK) {
					//如果需要的话就 在播放前启动录音
					if(useRecord && recPostion == PhonePrefer.RecordPositon.UP){
						recordStart();
						if(doWaitUtilRecordBegan){
							//等待录音真正开始
							synchronized(waitUtilRecordFinished) {
					            try {  
									//记录该锁 关闭时唤醒
									lockList.add(waitUtilRecordFinished);
					            	waitUtilRecordFinished.wait(mReadWavTimeout);
					            } catch (Exception e) {  
					                e.printStackTrace();  
					            } 
					        }
						}
						//如果有提前录音的功能
						if(advanceRecord){
							try {
								// advanceRecord adds a fixed one-second delay between starting the
								// recorder and starting playback.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					O.d1("开始播放音频");
					FutureTask<Integer> trackPlayFuture = new FutureTask<Integer>(new TrackPlay(origin));
					trackPlayThread = new Thread(threadGroup, trackPlayFuture);
					trackPlayThread.start();
					
					try {
						//等待播放结束
						playState = trackPlayFuture.get();  
			         } catch (InterruptedException e) {  
			             e.printStackTrace();  
			             playState = INTERRPUTED;
			         } catch (ExecutionException e) {  
			             e.printStackTrace();  
			             playState = INTERRPUTED;
			         }
					O.d1("播放音频结束 ret:"+playState);
					
					// DOWN: recording starts only after playback has completed successfully.
					if(playState == OK && useRecord && recPostion == PhonePrefer.RecordPositon.DOWN){
						recordStart();
					}
					
				}
				
			}
			return playState;
		}
	}
	
	
	
	/**外部函数*/
	
	public void setLogcat(boolean on_one, boolean on_two){
		// Sets both the Java-side debug switches and the native ones.
		Config.DEBUG_1 = on_one;
		Config.DEBUG_2 = on_two;
		NativeAudioDataParser.setLogcat(on_one, on_two);
	}
	
	/**
	 * @param retVal_in_msec_for_Open 解析超时 毫秒
	 * @param retVal_in_msec_for_read 读取波形超时 毫秒
	 */
	public void setSyncTimeout(int retVal_in_msec_for_Open, int retVal_in_msec_for_read){
		// With a value of 0, head waiting becomes an unbounded Object.wait(0), while parsing times
		// out at once unless it has already finished.
		this.mParseWavTimeout = retVal_in_msec_for_Open;
		this.mReadWavTimeout = retVal_in_msec_for_read;
	}
	
	/**
	 * Sets the defaults of 4000 ms for parsing and 3000 ms for head detection.
	 */
	public void setDefaultSyncTimeout(){
		this.mParseWavTimeout = 4000;
		this.mReadWavTimeout = 3000;
	}
	
	public void setAsyncTimeout(int retVal_in_msec_for_Parse){
		//两个超时都设为同一值
		this.mParseWavTimeout = retVal_in_msec_for_Parse;
		// Head detection and parsing share one limit here.
		this.mReadWavTimeout = retVal_in_msec_for_Parse;
	}


	
	/**
	 * 设置输入频率 
	 * 传入多少 就是多少
	 * @param freq
	 */
	public void setRecordFrequency(int freq){
		recordFrequency = freq;
		
	}
	
	/**
	 * 设置参数变化监听者
	 * @param in
	 */
	public void setListener(
			OnAudioDeviceChangedListener in){
		audioDeviceChangedlistener = in;	
	}
	
	/**
	 * The listener runs first, so calling getParams() inside it still returns the previous
	 * preference; params must be non-null because notifyParamsChanged reads its fields.
	 */
	public void setParams(PhonePrefer params){
		if(audioDeviceChangedlistener!=null)
			audioDeviceChangedlistener.onParamsChanged(params);

		this.phonePreference = params;
		notifyParamsChanged();
		hasApplyAudioParams = true;
	}
	
	public PhonePrefer getParams(){
		return this.phonePreference;
	}
	
	
	/**
	 * 设置录音解析日志保存地址
	 */
	public void setSdcardPath(){
		
		//尚未设置时才查找
		if(Config.fileSaveDirPath == null){
			// The directory is looked up only once; the native side is told only when a directory
			// is found.
			Config.fileSaveDirPath = UsableSdcardScaner.lookForFileSaveDirPath();
			if(Config.fileSaveDirPath !=null){
				NativeAudioDataParser.setLogSavePath(Config.fileSaveDirPath);
			}
		}
		
	}

	@Override
	public    int open() {
		innerOpen();
		
		// runFlag is set only after initialisation.
		runFlag = true;

		return OK;
	}
	
	@Override
	public int close() {
		// Cleared first so every loop checking runFlag stops before the devices are shut down.
		runFlag = false;
		innerClose();
		
		return OK;
	}

	@Override
	public ReadResult send(byte[] buffer) {
		// This lock is the same monitor as the synchronized innerOpen, so send and innerOpen never
		// overlap.
		synchronized (this) {
			O.d1(">> send start");
			//清空锁
			lockList.clear();
			ReadResult result = null;
			if(recordThread !=null && recordThread.isAlive()){
				O.d2("Record thread is alive ,so wait until it was killed!");
				try {
					
					// Waits for the previous recorder to finish before a new exchange starts.
					recordThread.join();
					recordThread = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			if(buffer == null)
			{
				O.d1("发送的数据输入有误，请检查，哥们!");
				result =  new ReadResult(INPUT_ERROR, null);
			}
			else
			{
				if(Config.DEBUG_2)
				{ 
					StringBuilder builder = new StringBuilder();
					for(byte byt : buffer)
					{
						// Each byte is written as two hex digits and a space; for example, -1
						// becomes "ff ".
						builder.append(String.format("%02x ", byt));
					}
					O.d2("##单次发送数据 :"+builder.toString(),"dataIO");
				}
				
				int wavTimerState = OK;
				// Reset before playback so read() waits for a head from this exchange only.
				wavHeadFound = false;

				wavTimerState = write(buffer);
				if(wavTimerState != OK)
				{
						result =  new ReadResult(wavTimerState, null);
				}else
				{

					//读取数据
					result = read();
					if (Config.DEBUG_2 && result !=null && result.data != null) {
						StringBuilder builder = new StringBuilder();
						for (byte byt : result.data) {
							builder.append(String.format("%02x ", byt));
						}
						
						O.d2("##单次接受 结果:" + result.flag+" 接受到数据 :"+builder.toString(),"dataIO");

					}
					// Clear the received audio data
					NativeAudioDataParser.clearAudioData();
				}
			
		}
			return result;
		}
		
		
	}
	
	/**
	 * 初始化播放器和录音器
	 */
	public synchronized int innerOpen(){
		O.d1(">> innerOpen");
		
		/**初始化播放器*/
		audioPlayInit();
		//如果录音线程实例还存在 则等待它死掉
		if(recordThread !=null && recordThread.isAlive()){
			O.d2("Record thread is alive ,so wait until it was killed!");
			try {
				
				recordThread.join();
				recordThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		//录音相关
		audioRecordInit();

		O.d1(">> innerOpen over!");
		
		return OK;	
		

	}
	
	
	/**
	 * 关闭线程 唤醒等待的锁 并停止播放和录音
	 * @return
	 */
	private int innerClose(){

		// closeLock keeps two closes from interleaving; threads are stopped and waiters woken
		// before the devices are stopped.
		synchronized (closeLock) {
			
			O.d1(">> innerClose");
			/**安全关闭**/
			closeAllThread();
			releaseAllLock();
			shutDownAudioTrack();
			shutDownAudioRecord();
			
			//通知解析线程停止
			NativeAudioDataParser.stopAnalysis();

			O.d1(">> innerClose over!");
		} 

		
		return OK;
		
	}
	


	/**
	 * Polls the device with CMD_NORMAL_REQUEST, appending each package's core data until its id
	 * reaches the group count, and returns the first failed request unchanged.
	 */
	public ReadResult recvInQueues(OnAudioDeviceRunListener listener, Activity activity) {
		
		
		ReadResult readResult = new ReadResult(0, null);
		ByteBuffer totalData = ByteBuffer.allocate(1024);
		((Buffer) totalData).clear();
		PosPackageHelper helper = new PosPackageHelper();
		int needLength = 1;
		ReadResult sendResult;
		while(true){
			sendResult = sendInQueues(CMD_NORMAL_REQUEST, null,
									listener, activity);
			if(sendResult.flag != OK){
				break;
			}
			helper.setRawPackageData(sendResult.data);
			needLength = helper.getEntireGroupNumber();
			int which = helper.getCurrentGroupId();
			if(helper.getCoreDataLength()!=0 && helper.getCoreData(totalData) < 0){
				readResult.flag = PROTOCAL_ERR;
				return readResult;
			}
				
			// For example, with a group count of 2, the reply with id 1 requests again, and the
			// reply with id 2 copies out the joined data.
			if(needLength <= which){
				readResult.data = new byte[totalData.position()];
				((Buffer) totalData).flip();
				totalData.get(readResult.data);
				sendResult = readResult;
				break;
			}

			if(!runFlag){
				sendResult = readResult;
				break;
			}			
		}
		
		if(!runFlag){
			return new ReadResult(INTERRPUTED, null);
		}
		return sendResult;
	}

	/**
	 * Sends one command, then passes the reply to the private recvInQueues, which validates it and
	 * collects any further packages.
	 */
	public ReadResult interacte(int command, byte[] cmdRequested){
		byte[] param = cmdRequested == null?null:cmdRequested;
		ReadResult interactRet =sendInQueues(command, param,
						null,activity);
		
		if(interactRet.flag !=OK){
			O.d1("此次interact结束了  不成功 cmd:"+command+" 错误码:"+interactRet.flag,"dataIO");
		}else{
			interactRet = recvInQueues(interactRet.data, null, activity);
			O.d1("##本轮交互返回码为:"+interactRet.flag);
			if(interactRet.data!=null)
			{
				O.d1("##本轮接收到有效数据 总长度为:"+interactRet.data.length);
			}
			// The hex dump happens only in DEBUG_2 mode and only for replies of at least two
			// bytes.
			if(Config.DEBUG_2 && interactRet.data != null && interactRet.data.length>=2)
			{
				O.d2("##本轮接收到有效数据 内容为:"+Utils.bytesToHexString(interactRet.data),"dataIO");
				
				//去掉最后2字节
				byte[] data = new byte[interactRet.data.length-2];
				System.arraycopy(interactRet.data, 0, data, 0, interactRet.data.length-2);
				
			}
			
			O.d1("此次interact结束了 成功  cmd:"+command,"dataIO");
		}
		
		return interactRet;
	    
	}
	
	
	/**
	 * 获取需下发给芯片的设置命令
	 */
	public byte[] getSettingToChip(){
		// 获取音频设置
		byte[] AudioSetting = null;
		// Returns null when no preference is loaded or it has no command string.
		if(phonePreference != null){
			String AudioCommand = phonePreference.getCommandToMCU();

			if(AudioCommand != null) 
			{	
				AudioSetting = Utils.parseHexBytesFromHexString(AudioCommand);
				
			}
		}
		return AudioSetting;
	}
	
	//======    ParseAudioData       ===========
	
	/**
	 * 调用本地解析算法解析录到的音频数据
	 * @return  解析结果
	 */
	class ParseAudioData implements java.util.concurrent.Callable<ReadResult>{
		
		public final static int CAPTURE_HEAD_ONE = 1;
		public final static int CAPTURE_HEAD_ZERO = 2;
		public final static int RECV_TEXT_AND_CAPTURE_NAIL = 3;

		
		public ByteBuffer byteBuffer = null;
		public int step=CAPTURE_HEAD_ONE;
		RecordTask recordTask = null;
		public ParseAudioData(RecordTask recordTask) {
			this.recordTask = recordTask;
		}
		
		@Override
		public ReadResult call() throws Exception {
			/***
			 * block
			 */
			ReadResult parserRet = null;
			
			if(Config.isNeedWriteParseLogToFile
					&& Config.writeBin!=null)
			{
				Config.writeBin.toString();
			}
			
			// Blocks in native analysis until it returns a result or closeAllThread calls
			// stopAnalysis; read() limits the wait to mParseWavTimeout.
			parserRet = NativeAudioDataParser.startAnalysis();
    		return parserRet;
    		
		}
	}

}
