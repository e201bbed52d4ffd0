/*
 * Tests the background checks for new themes, app updates, font packs and the dictionary index
 * against a local MockWebServer, whose answer for each path comes from a mutable map. Setup resets
 * the job manager and the two checker singletons, reruns the application's onCreate, and then
 * points the checkers' addresses at the server. Most tests drive the periodic "jobs_sync" job
 * through the platform job service. They wait until the server has counted the expected requests
 * and the OkHttp clients have finished, then check shadow notifications, badges and preferences. A
 * test must put its answers into the map before it runs the job.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.v21.PlatformJobService;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import java.io.InputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.badge.BadgeStore;
import app.font.FontPackFetcher;
import app.layouts.DictionaryManager;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    /**
     * The application Robolectric builds for each test, cast to the app's own class so onCreate
     * can be called again.
     */
    private final KurdKeyApplication app = (KurdKeyApplication) RuntimeEnvironment.getApplication();
    /**
     * Started in setup on the loopback address with port 0, so the system picks a free port and
     * server.url builds addresses with it.
     */
    private final MockWebServer server = new MockWebServer();
    /** The server's answer for each path; a path without one answers 500. */
    private final Map<String, String> answers = new ConcurrentHashMap<>(Map.of("/themes", "{}", "/update", "{}"));
    /**
     * Counts calls to runScheduledJob, so only the first call skips the two-second wait.
     */
    private int runs;

    @Before
    public void startServerAndApplication() throws Exception {
        // The raw bytes of a bundled drawable are read once, so "/theme.png" serves a real image
        // that the notification's picture is decoded from.
        byte[] picture;
        try (InputStream in = app.getResources().openRawResource(R.drawable.tti_bg_1)) {
            picture = in.readAllBytes();
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The picture is answered before the map is consulted, so clearing the map does
                // not remove it; getPath must equal "/theme.png" exactly.
                if (request.getPath().equals("/theme.png")) {
                    return new MockResponse().setBody(new Buffer().write(picture));
                }
                String body = answers.get(request.getPath());
                // Any path absent from the map gets a 500, which is how
                // serverFailureChangesNothing and the dictionary test simulate a failing server.
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
        // The server must be started before server.url is used in the setField calls below, since
        // the port is only known once it is bound.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The job manager and the checkers are singletons of the process, which outlives
        // Robolectric's application of each test: start them afresh, as a new process does.
        ReflectionHelpers.callInstanceMethod(JobManager.instance(), "destroy");
        ReflectionHelpers.setStaticField(NewThemeChecker.class, "instance", null);
        ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", null);
        // Must follow the resets so that onCreate builds new singletons and schedules the job
        // afresh; the address fields are overwritten only after this, on the instances it created.
        app.onCreate();
        ReflectionHelpers.setField(NewThemeChecker.getInstance(), "themesUrl", server.url("/themes").toString());
        ReflectionHelpers.setField(UpdateChecker.getInstance(), "updateUrl", server.url("/update").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * One theme named Snow, marked New, whose image address is the local "/theme.png"; only the
     * package name varies, and a changed package name is what makes the checker treat the theme as
     * new.
     */
    private String theme(String packageName) {
        return "{\"Themes\":[{\"Name\":\"Snow\",\"Image_Url\":\"" + server.url("/theme.png") + "\",\"Link_Url\":\"\","
                + "\"Hot\":false,\"Price\":\"0\",\"PackageName\":\"" + packageName + "\",\"New\":true}]}";
    }

    /**
     * For example, version(2) gives
     * {"Update":[{"Version_Code":2,"Version_Name":"2","What_is_new":""}]}.
     */
    private static String version(int code) {
        return "{\"Update\":[{\"Version_Code\":" + code + ",\"Version_Name\":\"" + code + "\",\"What_is_new\":\"\"}]}";
    }

    /**
     * Runs the periodic job that application start scheduled, as the system does: through the
     * platform job service. Returns once the job made the given number of requests and settled.
     */
    private void runScheduledJob(int requests) throws Exception {
        // Takes the first request tagged "jobs_sync"; if application start scheduled none,
        // iterator().next() throws and the test fails here.
        int id = JobManager.instance().getAllJobRequestsForTag("jobs_sync").iterator().next().getJobId();
        JobInfo info = app.getSystemService(JobScheduler.class).getPendingJob(id);
        assertTrue(info.isPeriodic());
        // JobParameters has no public constructor, so it is built reflectively from the pending
        // job's id and extras; the argument list must match a constructor of the platform level
        // Robolectric runs, or callConstructor fails.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, info.getId()),
                ClassParameter.from(PersistableBundle.class, info.getExtras()),
                ClassParameter.from(Bundle.class, info.getTransientExtras()),
                ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        // android-job skips a periodic job that finished less than 2 s ago (by the real clock)
        Thread.sleep(runs++ > 0 ? 2100 : 0);
        // The target is relative to the server's running total, for example a total of 2 and
        // requests of 3 waits for 5.
        int expected = server.getRequestCount() + requests;
        // A fresh service is created for every run, and onStartJob hands the parameters to
        // android-job, which runs the job's work.
        Robolectric.buildService(PlatformJobService.class).create().get().onStartJob(params);
        // Waits on both checkers' clients, because the job issues the theme and update requests
        // through them and their callbacks post the notifications.
        awaitCalls(expected, ReflectionHelpers.getField(NewThemeChecker.getInstance(), "httpClient"),
                ReflectionHelpers.getField(UpdateChecker.getInstance(), "httpClient"));
        // Exact equality, so a run that makes fewer requests within the wait fails here.
        assertEquals(expected, server.getRequestCount());
    }

    /** Waits until the server had the given number of requests and the clients' callbacks ended. */
    private void awaitCalls(int requests, OkHttpClient... clients) throws InterruptedException {
        // Each round advances the main looper 50 ms and sleeps 10 ms of real time, so the wait is
        // capped near 10 s of real time; it never fails by itself, and a request target of 0 skips
        // this loop entirely.
        for (int round = 0; round < 1000 && server.getRequestCount() < requests; round++) {
            idle();
        }
        for (OkHttpClient client : clients) {
            // runningCallsCount stays above zero while an enqueued call's callback is still
            // executing, so this loop ends only after the responses have been handled.
            for (int round = 0; round < 1000 && client.dispatcher().runningCallsCount() > 0; round++) {
                idle();
            }
        }
    }

    /** Picasso loads on its own threads and delivers on the main looper after a delay. */
    private Notification awaitNotification(int id) throws InterruptedException {
        // At most 200 rounds; the result is null if nothing was posted under the id by then.
        for (int round = 0; round < 200 && notification(id) == null; round++) {
            idle();
        }
        return notification(id);
    }

    private static void idle() throws InterruptedException {
        // The main looper is paused under Robolectric, so idleFor moves its clock forward and runs
        // the tasks that fall due; the real sleep lets OkHttp and Picasso threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    private Notification notification(int id) {
        // The shadow records posted notifications by id and returns null for an id never posted or
        // already cancelled.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void newThemeIsNotifiedOnceWithItsPictureAndBadge() throws Exception {
        answers.put("/themes", theme("com.kurdkey.theme.first"));
        // The first theme seen makes two requests (themes and update) and posts nothing under id
        // 33.
        runScheduledJob(2);
        assertNull(notification(33));

        answers.put("/themes", theme("com.kurdkey.theme.snow"));
        // Three requests this time: themes, update, and the "/theme.png" picture the notification
        // loads.
        runScheduledJob(3);
        Notification posted = awaitNotification(33);
        assertEquals("KurdKey new theme", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Snow", posted.extras.getString(Notification.EXTRA_SUB_TEXT));
        // The bitmap is decoded from the served drawable, and its width of 32 shows the real
        // picture reached the notification.
        Bitmap picture = posted.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(32, picture.getWidth());
        assertTrue(BadgeStore.isNew("new_theme"));

        app.getSystemService(NotificationManager.class).cancelAll();
        // The same package name again makes only the two checker requests and posts no
        // notification.
        runScheduledJob(2);
        assertNull(notification(33));
    }

    @Test
    public void higherVersionIsNotifiedAndTheSameIsNot() throws Exception {
        answers.put("/update", version(2));
        runScheduledJob(2);
        // Version code 2 posts the update notification under id 30; no picture is fetched, so two
        // requests suffice.
        assertEquals("KurdKey new update", awaitNotification(30).extras.getString(Notification.EXTRA_TITLE));

        app.getSystemService(NotificationManager.class).cancelAll();
        answers.put("/update", version(1));
        // Version code 1 posts nothing, even though the notifications were cleared before the run.
        runScheduledJob(2);
        assertNull(notification(30));
    }

    @Test
    public void serverFailureChangesNothing() throws Exception {
        answers.put("/themes", theme("com.kurdkey.theme.first"));
        runScheduledJob(2);
        // From here every checker path answers 500.
        answers.clear();
        runScheduledJob(2);
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertFalse(BadgeStore.isNew("new_theme"));
        // The package stored by the first run is still in the "NewTheme" preferences after the
        // failing run.
        assertEquals("com.kurdkey.theme.first",
                app.getSharedPreferences("NewTheme", 0).getString("ThemePackageName", null));
    }

    @Test
    public void newFontPackNumberSetsTheFontBadgeOnce() throws Exception {
        // The fetcher reads its address and client from static fields, so only FONT_URL is
        // redirected and the existing client is waited on.
        ReflectionHelpers.setStaticField(FontPackFetcher.class, "FONT_URL", server.url("/fonts").toString());
        OkHttpClient client = ReflectionHelpers.getStaticField(FontPackFetcher.class, "client");
        answers.put("/fonts", "5");
        FontPackFetcher.init(app);
        // The badge is cleared after init, so only the check below can set it.
        BadgeStore.clearBadge("new_font");
        FontPackFetcher.checkForNewFonts();
        awaitCalls(1, client);
        // Three seconds of main-looper time lets the fetcher's delayed main-thread work run before
        // the badge is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(BadgeStore.isNew("new_font"));

        BadgeStore.clearBadge("new_font");
        // The server answers the same number 5 again, so this check leaves the cleared badge
        // unset.
        FontPackFetcher.checkForNewFonts();
        awaitCalls(2, client);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(BadgeStore.isNew("new_font"));
    }

    @Test
    public void dictionaryIndexListsServerDictionariesElseTheBundledOnes() throws Exception {
        // The second entry has the locale "../en" and an empty Url, and the assertions below show
        // it is dropped while "en" is kept.
        answers.put("/Apps/Android/Keyboard/Dict/Dictionaries.json", "[{\"Locale\":\"en\",\"VersionCode\":3,"
                + "\"Url\":\"http://dl.example/en\"},{\"Locale\":\"../en\",\"VersionCode\":3,\"Url\":\"\"}]");
        // the application start's own index request (to its unreachable host) ends first
        awaitCalls(0, ReflectionHelpers.<OkHttpClient>getStaticField(DictionaryManager.class, "httpClient"));
        // The index address is written inside initialize: the client sends its path to the local server.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(server.url(chain.request().url().encodedPath())).build())).build();
        // The replacement client sends every request to the local server, keeping only the encoded
        // path and dropping host and query.
        ReflectionHelpers.setStaticField(DictionaryManager.class, "httpClient", client);
        DictionaryManager.initialize(app);
        awaitCalls(1, client);
        // Only "en" from the server's index is listed, with its version code and download address
        // taken from the JSON.
        assertEquals(Set.of("en"), DictionaryManager.getDictionaries().keySet());
        assertEquals(3, DictionaryManager.getDictionaries().get("en").getVersionCode());
        assertEquals("http://dl.example/en", DictionaryManager.getDictionaries().get("en").getUrl());

        // an error answer: the bundled ones
        answers.remove("/Apps/Android/Keyboard/Dict/Dictionaries.json");
        DictionaryManager.initialize(app);
        awaitCalls(2, client);
        // The 500 answer falls back to the bundled dictionaries "en" and "ku".
        assertEquals(Set.of("en", "ku"), DictionaryManager.getDictionaries().keySet());

        server.shutdown();
        DictionaryManager.initialize(app);
        // After shutdown the request count stays at 2, so the first loop is skipped and the wait
        // covers only the client's failing call.
        awaitCalls(1, client);
        assertEquals(Set.of("en", "ku"), DictionaryManager.getDictionaries().keySet());
        // The bundled "en" entry carries version code 1, not the server's 3, and the "ku" entry
        // refers to a file that exists on disk.
        assertEquals(1, DictionaryManager.getDictionaries().get("en").getVersionCode());
        assertTrue(DictionaryManager.getDictionaries().get("ku").getFile().exists());
    }
}
