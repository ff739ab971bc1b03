/*
 * Drives the playAudio and playVideo actions of StreamingMediaPlugin through the Bridge on a
 * started TemplateActivity, and checks the text answer the page gets back. The play helper calls
 * the action. If the plugin opened a player activity for a result, play checks that activity's
 * intent and builds it under Robolectric. It can fire VideoView callbacks on it, runs the main
 * looper for five seconds, and returns the player's result to the page before reading the answer.
 * Media comes from a temp file registered with ShadowMediaPlayer or from an in-process HTTP
 * server.
 */
package bingo.touch.core.refect.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import bingo.touch.Bridge;
import bingo.touch.template.TemplateActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StreamingMediaPluginTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a freshly started page.
     */
    private final TemplateActivity a = Bridge.start(TemplateActivity.class, new Intent());

    /** Plays url through the bridge, lets the player run (video: does what the engine does), returns the page's answer. */
    private String play(String action, String url, Class<? extends Activity> cls, Consumer<ShadowVideoView> engine) throws Exception {
        String id = Bridge.call(a.appView, "StreamingMediaPlugin", action, url, null, 1);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // A null here means the plugin answered without opening a player; callers pass a null cls
        // for these cases.
        if (started != null) {
            Intent i = started.intent;
            assertEquals(cls.getName() + url + 1, i.getComponent().getClassName() + i.getStringExtra("mediaUrl") + i.getIntExtra("orientation", 0));
            Activity p = Robolectric.buildActivity(cls, i).setup().get();
            assertEquals(1, p.getRequestedOrientation());
            if (engine != null) {
                // Assumes the VideoView is the first child of the content frame; any other layout
                // makes this cast fail.
                engine.accept(shadowOf((VideoView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(true, p.isFinishing());
            // Hands the player's result code and data back to the page, as Android does when an
            // activity started for a result finishes.
            shadowOf(a).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        }
        return Bridge.result(a.appView, id).toString();
    }

    @Test
    public void playAudioFile() throws Exception {
        File f = File.createTempFile("song", ".mp3");
        f.deleteOnExit();
        String url = "file://" + f.getPath();
        // MediaInfo takes a 3000 ms duration and a 100 ms preparation delay, and is keyed by the
        // exact url string passed to the plugin.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 100));
        assertEquals("success 1 OK", play("playAudio", url, SimpleAudioStream.class, null));
    }

    @Test
    public void playVideoHttp() throws Exception {
        // Port 0 lets the system pick a free port. Only /v.mp4 answers 200, with no body (length
        // -1); other paths get HttpServer's 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", x -> { x.sendResponseHeaders(200, -1); x.close(); });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
        try {
            assertEquals("success 1 OK", play("playVideo", url, SimpleVideoStream.class, v -> {
                // The prepared callback is fired with a null player; the view must already be in
                // START state afterwards.
                v.getOnPreparedListener().onPrepared(null);
                assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
                v.getOnCompletionListener().onCompletion(null);
            }));
            assertEquals("error 9 视频播放出错: what=1, extra=-1004", play("playVideo", url, SimpleVideoStream.class,
                    v -> v.getOnErrorListener().onError(null, 1, -1004)));
            // Replacing "v." with "w." asks for /w.mp4, which has no context, so the plugin
            // refuses without opening a player.
            assertEquals("error 9 视频文件地址有误", play("playVideo", url.replace("v.", "w."), null, null));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void playAudioMissingFile() throws Exception {
        // No file exists at this path, so no player opens and the error text is answered directly.
        assertEquals("error 9 音频文件地址有误", play("playAudio", "file:///no/such.mp3", null, null));
    }
}
