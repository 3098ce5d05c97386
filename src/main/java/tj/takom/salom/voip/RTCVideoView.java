/*
 * Renders WebRTC video and, once a video layout is set, crops texture-backed frames to their
 * top-left quarter before drawing them. Frames with other buffer types, and every frame when no
 * layout is set, pass to the base renderer unchanged.
 */
package tj.takom.salom.voip;

import android.content.Context;
import android.util.Log;

import app.utils.protocols.CallMethods;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

public class RTCVideoView extends SurfaceViewRenderer {
    /**
     * A non-null value turns cropping on; the one-argument constructor leaves it null.
     */
    public CallMethods.VideoLayout videoLayout;


    public RTCVideoView(Context context) {
        super(context);
    }

    public RTCVideoView(Context context, CallMethods.VideoLayout videoLayout) {
        super(context);
        this.videoLayout = videoLayout;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (videoLayout != null) {
            if (frame.getBuffer() instanceof TextureBufferImpl) {
                TextureBufferImpl frameBuffer = (TextureBufferImpl) frame.getBuffer();

                Log.d("OQIBAT", "width:" + frameBuffer.getWidth() +
                        ", height:" + frameBuffer.getHeight() +
                        ", UnscaledHeight:" + frameBuffer.getUnscaledHeight() +
                        ", UnscaledWidth:" + frameBuffer.getUnscaledWidth());

                // Render only the top-left quarter of the texture frame.
                VideoFrame.Buffer buffer = frameBuffer.cropAndScale(
                        0,
                        0,
                        frameBuffer.getWidth() - (frameBuffer.getWidth() / 2),
                        frameBuffer.getHeight() / 2,
                        frameBuffer.getWidth() - (frameBuffer.getWidth() / 2),
                        frameBuffer.getHeight() / 2
                );
                // Crop width rounds up and height rounds down; for a 641x481 frame the crop is
                // 321x240. The scaled size equals the crop size, so nothing is resized, and
                // rotation and timestamp carry over.
                VideoFrame croppedFrame = new VideoFrame(buffer, frame.getRotation(), frame.getTimestampNs());
                super.onFrame(croppedFrame);
                // Only the cropped frame made here is released; the incoming frame is left to its
                // caller.
                croppedFrame.release();
            } else {
                super.onFrame(frame);
            }
        } else {
            super.onFrame(frame);
        }
    }
}
