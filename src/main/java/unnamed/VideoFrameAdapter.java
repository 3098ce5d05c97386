/*
 * Applies a VideoProcessor's adaptation parameters to a WebRTC frame: adaptFrame either drops the
 * frame or crops and scales its buffer, and deliverAdaptedFrame passes the new frame to the sink
 * and then releases it.
 */
package unnamed;

import androidx.annotation.Nullable;

import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;

public final class VideoFrameAdapter {
   public static void deliverAdaptedFrame(VideoProcessor sink, VideoFrame frame, VideoProcessor.FrameAdaptationParameters adaptationParametrs) {
      VideoFrame adaptedFrame = adaptFrame(frame, adaptationParametrs);
      if(adaptedFrame != null) {
         sink.onFrameCaptured(adaptedFrame);
         // Only the adapted frame is released here; the input frame is left to the caller.
         adaptedFrame.release();
      }

   }

   @Nullable
   public static VideoFrame adaptFrame(VideoFrame inputFrame, VideoProcessor.FrameAdaptationParameters adaptationParametrs) {
      if(adaptationParametrs.drop) {
         // A drop request yields null, which deliverAdaptedFrame treats as nothing to send.
         return null;
      } else {
         // Crops from cropX/cropY to cropWidth×cropHeight and scales to scaleWidth×scaleHeight.
         // The rotation carries over, and the timestamp comes from the parameters.
         VideoFrame.Buffer adaptedBuffer = inputFrame.getBuffer().cropAndScale(adaptationParametrs.cropX, adaptationParametrs.cropY, adaptationParametrs.cropWidth, adaptationParametrs.cropHeight, adaptationParametrs.scaleWidth, adaptationParametrs.scaleHeight);
         return new VideoFrame(adaptedBuffer, inputFrame.getRotation(), adaptationParametrs.timestampNs);
      }
   }
}
