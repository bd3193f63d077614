/*
 * Receives each decoded frame as a pixel buffer with its size, type and time.
 */
package ac10.Studio.Core;

import java.nio.ByteBuffer;

public interface IVideoDataCallCack {
	public void OnCallbackFunForDataServer(String strFileName,ByteBuffer  pixelBuffer,int nWidth, 
			int nHeight,int nVideoType,int nCurrentTime);
}
