/*
 * Connects native stream-control methods to a Java decode loop. A caller opens a stream with
 * callRtspVideo, which empties the queue and resets the frame gate. CallbackFunForDataServer then
 * drops incoming data until it sees a packet whose frame flag is 2, and queues every packet from
 * then on. The first queued packet calls InitPlayer, which sets up the shared decoder and pixel
 * buffer and then starts sendDataThread. That thread drains the queue, decodes into the buffer and
 * hands the buffer to the registered callback, so setCallBackData must run before frames arrive.
 */
package ac10.Studio.Core;

import android.content.Context;
import android.util.Log;

import com.microembed.sccodec.VideoDecoder;

import java.nio.ByteBuffer;

public class OnlineService {

	public static String loglog ="VIDEO";
	
	/**
	 * Shared by the class and used by the decode thread; InitPlayer initialises it before that
	 * thread starts.
	 */
	private static VideoDecoder _decoders = new VideoDecoder();
	
	private static OnlineService ons = null;
	
	private QueueOfVideoByte VideoQueue = new QueueOfVideoByte();
	
	private boolean IsLostForVideoQueue;
	
	/**
	 * mIfream is the frame gate: at 0 incoming packets are dropped, and at 1 they are queued.
	 */
	private int mFream,mIfream,mEncode,mTime;
	
	private boolean VideoInited = false;
	
	private boolean isVideoStop = false;
	
	private int mFrameWidth,mFrameHeight,decoderType,mPixelSize;
	
	private Context context;
	
	private byte[] mPixel;
	
	private ByteBuffer buff;
	
	private byte[] DataBuf = null;
	
	private IVideoDataCallCack videoDataOfCallBack;

	private long lastTick = 0;
	
	/**
	 * Creates the single shared instance lazily on the first call.
	 */
	public static OnlineService getInstance() {
		if (null == ons) {
			ons = new OnlineService();
		}
		return ons;
	}
	
	static {
		System.loadLibrary("chinalink");
		System.loadLibrary("system");
		System.loadLibrary("captetown_ac10");
	}
	
	private native int RegionDataServer(); //开启数据推送

	private native int OpenRtspVideo(String strFilePath, int uType); // 打开远程文件

	private native int CloseRtspVideo(); //停止

	private native int sccDoInitCmd(); //初始化

	private native int sccConnectDev(String ip, int uPort); // 开启链接

	private native int sccCloseConnectDev(); // 关闭链接

	public void setCallBackData(IVideoDataCallCack IVideoDataInterface) {
		if (null != IVideoDataInterface) {
			this.videoDataOfCallBack = IVideoDataInterface;
			// The callback object also serves as the Context, so it must be a Context subclass or
			// this cast throws ClassCastException.
			context = (Context) IVideoDataInterface;
		} else {
			Log.e("IVideoDataCallCack", "is null");
		}
		
	}
	/**
	 * 获取数据的回调
	 */
	public void CallbackFunForDataServer(String strFileName, byte[] pVideoData,
			int nDataLen, int buf, int nVideoType,int nFream, int buf3, int nCurrentTime) {
		// A frame flag of 2 opens the gate, and it stays open until callRtspVideo resets mIfream,
		// so later packets of any flag pass.
		if(nFream==2)
			mIfream=1;
		
		if(mIfream!=1)
			return;
		
		VideoQueue.add(pVideoData);
		// Only the first accepted packet triggers initialisation, because InitPlayer sets
		// VideoInited.
		if(!VideoInited)
			InitPlayer(strFileName, nVideoType, buf,nFream, nCurrentTime);		

	}

	/**
	 * 初始化数据
	 */
	private void InitPlayer(String strFileName, int mEncode, int buf,
			int nFream, int nCurrentTime) {

		mFrameWidth = 1280;
		mFrameHeight = 720;

		// Maps the stream's encode value to a decoder type: encode 1 gives 3, encode 2 gives 4,
		// and 4, 5 or any other value gives 2.
		if (mEncode == 5 || mEncode == 4) {
			decoderType = 2;
		} else if (mEncode == 1) {
			decoderType = 3;
		} else if (mEncode == 2) {
			decoderType = 4;
		} else {
			decoderType = 2;
		}
		
		// These values go unchanged to every callback, and mTime keeps the first packet's time
		// rather than each frame's.
		this.mEncode = mEncode;
		this.mTime = nCurrentTime;
		this.mFream = nFream;
		
		Log.e("IVideoDataCallCack", "mFrameWidth:"+mFrameWidth+",mFrameHeight:"+mFrameHeight+"-Resolution:"+buf);
		
		// 初始化解码器
		_decoders.init(decoderType, 1, mFrameWidth, mFrameHeight);

		if (mFrameWidth > -1 && mFrameHeight > -1) {
			VideoInited = true;
			// Three bytes per pixel; at 1280x720 this is 2,764,800 bytes, regrown in the decode
			// loop if the decoder reports a larger frame.
			mPixelSize =  mFrameWidth*mFrameHeight*3;
			mPixel = new byte[mPixelSize];
			int len = mPixel.length;

			for (int j=0;j<mPixel.length;j++)
				mPixel[j]=0;

			// Wrapping shares mPixel's storage, so each decode into mPixel shows through buff
			// without a copy.
			buff = ByteBuffer.wrap(mPixel);
			// 启动线程取出队列数据
			new sendDataThread().start();
			
		}

	}

	public int initConnect() {
		return sccDoInitCmd();
	}

	/**
	 * 开启链接
	 */
	public int openConnect() {
		return sccConnectDev("192.168.1.254", 3333);
	}

	/**
	 * 关闭链接
	 */
	public int closeConnect() {
		int ret = sccCloseConnectDev();
		return ret;
	}
	
	/**
	 * 清空队列
	 */
	public void clearQueue()
	{
		VideoQueue.clear();
	}

	/**
	 * 推送
	 */
	public int regionVideoDataServer() {
		return RegionDataServer();
	}

	/**
	 * 打开远程文件
	 */
	public int callRtspVideo(String strFilePath) {
		// Emptying the queue and closing the gate first keeps packets from the previous stream out
		// of the new one.
		clearQueue();
		mIfream = 0;	//过滤帧
		return OpenRtspVideo(strFilePath, 1);
	}

	/**
	 * 关闭连接
	 */
	public int closeRtspVideo() {
		int flag = CloseRtspVideo();
		// Clearing after the native close discards packets that were queued before the stream
		// stopped.
		clearQueue();
		return flag;
	}

	class sendDataThread extends Thread {

		@Override
		public void run() {
			try
			{
				while (!isVideoStop) {
					if (!VideoQueue.isEmpty()) {
						// 视频解码队列，由系统进行软解
						// 从视频数据列表中取出一个对象
						DataBuf = VideoQueue.poll();							

						if (DataBuf != null && DataBuf.length > 0) {
							// 视频解码获取数据
							int size = _decoders.decode(DataBuf,
									DataBuf.length, mPixel, mPixelSize);								

							// The reported size follows the stream, and the pixel buffer grows
							// with it when a frame needs more room; the frame that did not fit
							// is dropped.
							if (mFrameWidth != _decoders
									.frameWidth()
									|| mFrameHeight != _decoders
											.frameHeight()) {
								mFrameWidth = _decoders.frameWidth();
								mFrameHeight = _decoders
										.frameHeight();
								if (mFrameWidth * mFrameHeight * 3 > mPixelSize) {
									mPixelSize = mFrameWidth * mFrameHeight * 3;
									mPixel = new byte[mPixelSize];
									buff = ByteBuffer.wrap(mPixel);
									continue;
								}
							}

							if (size == -1) {
								Log.i("", "失败");
							} else {
								// Rewinding lets the receiver read the frame from its first byte
								// each time.
								buff.position(0);
								//渲染视频宽高度
								videoDataOfCallBack.OnCallbackFunForDataServer("", buff, mFrameWidth,
										mFrameHeight,mEncode, mTime);
							}

							// 软解过程相对较慢，需要在处理完一帧视频数据后
							// 延迟 33 - （当前时间 - 上一帧时间） = xxxx	(单位毫秒)
							long sleep = 33 - (System.currentTimeMillis() - lastTick);
							
							// Worked example: if 13 ms have passed since the last frame, sleep is
							// 20, and with 3 packets queued it becomes 20*7/10 = 14 ms. Any value
							// outside 1 to 149 ms skips pacing entirely.
							if(sleep > 0 && sleep < 150)	//过滤不合格间隔显示时间
							{
								
								//设置智能缓存机制，视更加队列的queue值，智能的进行间隔时间的缓存调动
								int size2 = VideoQueue.size();
								// A deeper queue shortens the wait so playback catches up: under 5
								// packets keeps 70%, under 10 keeps 60%, under 25 keeps 50%, and
								// under 40 keeps 40%.
								if(size2 < 5)
								{
									sleep = sleep * (byte)7 / 10;									
								}else if(size2 < 10)
								{
									sleep = sleep * (byte)6 / 10;									
								}
								else if(size2 < 25)
								{
									sleep = sleep * (byte)5 / 10;									
								}									
								else if(size2 < 40)
								{
									sleep = sleep * (byte)4 / 10;									
								}	
								else
								{
									// With 40 or more packets queued, the wait is skipped and
									// frames decode back to back.
									lastTick = System.currentTimeMillis();
									continue;
								}
																
								Thread.sleep(sleep);
							}		
							
							lastTick = System.currentTimeMillis();
						}else
							lastTick = System.currentTimeMillis();
						
					} else {
						// Keeping lastTick current while idle means the first frame after a pause
						// is paced from the idle moment.
						lastTick = System.currentTimeMillis();
					}
				}
			}catch(Exception e)
			{}

		}

	}
	
	/**
	 * Accepts its arguments and does nothing.
	 */
	public void CallbackFunForCmdRecData(String strFileName,int a,int b)
	{
		
	}
}
