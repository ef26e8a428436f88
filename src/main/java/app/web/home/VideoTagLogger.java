/*
 * A Function0 that, when invoked, returns "item itag is: " plus the YouTube tag the video reports
 * for its own URL. The string is built only when invoke is called.
 */
package app.web.home;

import com.quamevel.vpn.global.bean.KTVideo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class VideoTagLogger extends Lambda implements Function0 {

    public final KTVideo video;

    public VideoTagLogger(KTVideo video) {
        super(0);
        this.video = video;
    }

    @Override
    public final Object invoke() {
        StringBuilder builder = new StringBuilder("item itag is: ");
        return builder.append(this.video.getYouTubeTag(this.video.getUrl())).toString();
    }
}
