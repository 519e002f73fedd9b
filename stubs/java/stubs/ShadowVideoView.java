package stubs;

import com.quadania.loltd.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the native game's VideoView.onPlayVideoEnd: printed and kept like ShadowPlatform's.
 */
@Implements(VideoView.class)
public class ShadowVideoView extends ShadowSurfaceView {

	@Implementation
	protected static void onPlayVideoEnd(int videoId) {
		ShadowPlatform.record("VideoView.onPlayVideoEnd", videoId);
	}
}
