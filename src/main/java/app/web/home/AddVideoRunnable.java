/*
 * Builds a KTVideo from the collector's URL, the title held in a Ref, the timestamp and the outer
 * youtubeTag. It adds the video to the outer videos list unless an equal one is already there.
 * Event 10004 is posted only for a newly added video that is non-YouTube or has a tag set.
 */
package app.web.home;

import app.event.bus.EventBus;

import com.quamevel.vpn.global.bean.KTVideo;

import kotlin.jvm.internal.Ref;

public final class AddVideoRunnable implements Runnable {

    public final VideoCollector owner;
    public final Ref.ObjectRef title;
    public final long timestamp;

    public AddVideoRunnable(VideoCollector video, Ref.ObjectRef title, long timestamp) {
        this.owner = video;
        this.title = title;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        VideoCollector collector = this.owner;
        // The title is read from the Ref when the runnable runs, so a value stored after
        // construction is used.
        KTVideo it = new KTVideo(collector.url, (String) this.title.element, this.timestamp, collector.outer.youtubeTag);

        if (!this.owner.outer.videos.contains(it)) {
            this.owner.outer.videos.add(it);

            if (!it.isYouTubeVideo() || this.owner.outer.youtubeTag != null) {
                EventBus.INSTANCE.postEvent(10004);
            }
        }
    }
}
