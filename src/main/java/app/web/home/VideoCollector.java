package app.web.home;

import app.json.FileLogger;
import app.lifecycle.AppContext;

import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.jvm.internal.Ref;

/**
 * One video that a page plays, found by the page's script or the web view: run off the main thread,
 * it asks the video's host for its headers, names the video from them (UrlFileNamer) and hands it
 * with its size to AddVideoRunnable on the main thread. A source that can't be asked, such as a
 * blob: stream, is logged and left out.
 */
public final class VideoCollector implements Runnable {

    public final String url;
    public final WebVideoController outer;

    public VideoCollector(String url, WebVideoController outer) {
        this.url = url;
        this.outer = outer;
    }

    @Override
    public final void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setRequestMethod("HEAD");
            Ref.ObjectRef<String> title = new Ref.ObjectRef<>();
            title.element = UrlFileNamer.instance.resolveFileName(this.url, connection.getHeaderField("Content-Disposition"), connection.getContentType());
            AppContext.getHandler().post(new AddVideoRunnable(this, title, connection.getContentLengthLong()));
            connection.disconnect();
        } catch (Exception e) {
            FileLogger.INSTANCE.logException(e);
        }
    }
}
