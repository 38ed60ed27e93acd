/*
 * Checks what the play and download buttons of the movie screen start, depending on the movie's
 * source types and on settings the local server returns. It then works the player screen's source
 * and subtitle lists and the return to the movie screen, where returns are counted toward a rate
 * dialog. playAndReturn replays by hand the lifecycle of leaving for the player and coming back,
 * with the result delivered between restart and resume; the return-counting tests depend on that
 * order. Tests that stop or replace the server bring the shared one back in finally.
 */
package com.talrelio.movieguide2019;

import static com.talrelio.movieguide2019.MovieScreenTest.open;
import static com.talrelio.movieguide2019.MovieScreenTest.shown;
import static com.talrelio.movieguide2019.MovieScreenTest.tapCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.CatalogServer;

/** Play and download, the player and its return, the web page. */
public class PlayTest extends AppTestBase {

    /**
     * Root of the local catalog server. Every expected address here is built on it.
     */
    static final String BASE = "http://127.0.0.1:8086/";

    /**
     * Clicks the view, runs the main-thread work the click queued, and returns the next intent
     * started from activity, or null if none was.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void playOpensPlayerWithSourcesAndDownloadOpensLink() {
        // Tab 2, card 1.
        movubra movie = open(tapCard(launch(), 2, 1)).get(); // Salt and Stone: DV, STREAM, subtitles
        Intent play = click(movie, R.id.img_play);
        assertEquals(movugras.class.getName(), play.getComponent().getClassName());
        assertEquals("Salt and Stone", play.getStringExtra("title"));
        // The src, type and link lists are parallel. Index 0 is "Source 1", "one" and BASE +
        // "v/115a.mp4"; index 1 is "STREAM", "720p" and BASE + "v/115b".
        assertEquals(List.of("Source 1", "STREAM"), play.getStringArrayListExtra("src"));
        assertEquals(List.of("one", "720p"), play.getStringArrayListExtra("type"));
        assertEquals(List.of(BASE + "v/115a.mp4", BASE + "v/115b"), play.getStringArrayListExtra("link"));
        assertEquals(List.of("English"), play.getStringArrayListExtra("subs"));
        assertEquals(List.of(BASE + "sub/115en.vtt"), play.getStringArrayListExtra("subs_url"));
        Intent download = click(movie, R.id.btndown);
        // Download opens the movie's download address with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " " + BASE + "dl/115", download.getAction() + " " + download.getDataString());
    }

    @Test
    public void nonNormalMoviePlaysDirectLinkAndDownloadsFromStore() {
        // Tab 0, card 3.
        movubra movie = open(tapCard(launch(), 0, 3)).get(); // Paper Crowns, TRAILER
        Intent play = click(movie, R.id.img_play);
        // This movie skips the player: play opens its watch address directly with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " " + BASE + "watch/104", play.getAction() + " " + play.getDataString());
        Intent download = click(movie, R.id.btndown);
        // The store query carries the title as is, spaces included, with category "movies".
        assertEquals(BASE + "store?q=Paper Crowns&c=movies", download.getDataString());
    }

    @Test
    public void mediaFireSourceOpensWebPage() {
        movubra movie = open(tapCard(launch(), 0, 0)).get(); // Night Harbor has a MEDIAFIRE source
        Intent page = click(movie, R.id.img_play);
        // The web page screen receives the page address under the "url" extra.
        assertEquals(BASE + "mf/101", page.getStringExtra("url"));
        movuwbview web = start(movuwbview.class, page);
        // The web screen's WebView is the first child of the content frame, and its shadow records
        // the last loaded address.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(BASE + "mf/101", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkPlayAndDownloadShowSnackbar() {
        movubra movie = open(tapCard(launch(), 2, 1)).get();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped only after the screen has loaded. The checks below cover the
        // button handlers, not the screen's first load.
        shadowOf(manager).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.img_play, R.id.btndown}) {
            // Offline, neither button starts anything.
            assertNull(click(movie, button));
            assertTrue(shown(movie).contains("No internet connection"));
            // After 3000 ms the snackbar is gone. This keeps the next button's check from being
            // met by the previous button's snackbar.
            idleFor(3000);
            assertFalse(shown(movie).contains("No internet connection"));
        }
    }

    /**
     * Plays the first source in the player the play image opens and comes back, in the order the
     * platform uses for the app's target SDK: onRestart, onStart, onActivityResult, onResume.
     */
    static movugras playAndReturn(ActivityController<movubra> controller) {
        movubra movie = controller.get();
        // The play image of a normal movie with a direct source starts the player.
        movie.findViewById(R.id.img_play).performClick();
        Intent play = shadowOf(movie).getNextStartedActivity();
        // The movie screen is paused and stopped, as it would be while the player covers it.
        controller.pause().stop();
        movugras player = Robolectric.buildActivity(movugras.class, play).setup().get();
        // Picking source 0 plays it and sets the player's result.
        shadowOf((ListView) player.findViewById(R.id.list_sources)).performItemClick(0);
        // Back ends the player, so its result code and intent can be read from its shadow.
        player.onBackPressed();
        // restart() runs onRestart and onStart. The result is handed over only after that, and
        // onResume only after the result.
        controller.restart();
        shadowOf(movie).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        controller.resume();
        // Gives the sources refetch and any rate dialog time to appear.
        idleFor(600);
        return player;
    }

    @Test
    public void playerPlaysSourceHandsItBackAndReturnCountsLaunches() {
        ActivityController<movubra> controller = open(tapCard(launch(), 2, 1));
        movubra movie = controller.get();
        movugras player = playAndReturn(controller);
        // The player lists title, subtitle language and source names, in that order.
        assertEquals(List.of("Salt and Stone", "English", "Source 1", "STREAM"), shown(player));
        assertEquals(BASE + "v/115a.mp4", shadowOf((VideoView) player.findViewById(R.id.video)).getVideoURIString());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The result hands back the played link under "editTextValue".
        assertEquals(BASE + "v/115a.mp4", shadowOf(player).getResultIntent().getStringExtra("editTextValue"));
        // The result comes after onRestart, so this first return counts nothing yet.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_rate));

        // The sources were fetched again on the return: the refetch names DV sources "LINK n".
        assertEquals(List.of("LINK 1", "STREAM"), playAndReturn(controller).getIntent().getStringArrayListExtra("src"));
        // After the second return, the rate dialog is up.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // With an app for links available, the rate button opens BASE + "rate" directly.
        rate.findViewById(R.id.bt_rate).performClick();
        assertEquals(BASE + "rate", shadowOf(movie).getNextStartedActivity().getDataString());
        // With no app for links, the second tap's intent is read through
        // DrawerSearchExitTest.chosen, and it still points at BASE + "rate".
        DrawerSearchExitTest.noAppForLinks();
        rate.findViewById(R.id.bt_rate).performClick();
        assertEquals(BASE + "rate", DrawerSearchExitTest.chosen(shadowOf(movie).getNextStartedActivity()));
    }

    @Test
    public void choosingSubtitleHandsItsFileToVideoViewAndFailedFetchKeepsSource() throws IOException {
        // The player is built straight from the intent the play image starts.
        movugras player = start(movugras.class, click(open(tapCard(launch(), 2, 1)).get(), R.id.img_play));
        VideoView video = player.findViewById(R.id.video);
        // Selects source 1, STREAM, before any subtitle.
        shadowOf((ListView) player.findViewById(R.id.list_sources)).performItemClick(1);
        // VideoView's pending subtitle tracks, read by reflection. The same Vector is checked
        // after each pick.
        Vector<Pair<InputStream, MediaFormat>> tracks = ReflectionHelpers.getField(video, "mPendingSubtitleTracks");
        // With the server down, the subtitle fetch fails.
        server.stop();
        try {
            shadowOf((ListView) player.findViewById(R.id.list_subs)).performItemClick(0);
            idle();
            // A failed fetch adds no track.
            assertTrue(tracks.isEmpty());
        } finally {
            startServer();
        }
        // The failed subtitle leaves the chosen source playing.
        assertEquals(BASE + "v/115b", shadowOf(video).getVideoURIString());

        shadowOf((ListView) player.findViewById(R.id.list_subs)).performItemClick(0);
        idle();
        // With the server back, the same pick adds exactly one track.
        assertEquals(1, tracks.size());
        assertEquals(MediaFormat.MIMETYPE_TEXT_VTT + " English", tracks.get(0).second.getString(MediaFormat.KEY_MIME)
                + " " + tracks.get(0).second.getString(MediaFormat.KEY_LANGUAGE));
        // The track's stream holds the fetched file, read here as UTF-8 text.
        String file = new String(tracks.get(0).first.readAllBytes(), "UTF-8");
        assertTrue(file.startsWith("WEBVTT\n") && file.contains("Salt and Stone (English)"));
        // Adding the subtitle does not change the playing source.
        assertEquals(BASE + "v/115b", shadowOf(video).getVideoURIString());
    }

    @Test
    public void playDownloadOneGoesThroughInterstitialAndStarRateLinkCloses() throws IOException {
        // Copies the server's data into a fresh folder so the edit below leaves the shared data
        // untouched.
        Path data = Files.createTempDirectory("catalog");
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        Path home = data.resolve("home.properties");
        // Sets PLAYDOWNLOAD from 0 to 1 and sets the rate address to "*".
        Files.writeString(home, Files.readString(home).replace("PLAYDOWNLOAD=0", "PLAYDOWNLOAD=1")
                .replace("rateurl={base}rate", "rateurl=*"));
        server.stop();
        // A new server on the same port serves the edited copy.
        server = CatalogServer.start(8086, data.toFile());
        try {
            ActivityController<movubra> controller = open(tapCard(launch(), 2, 1));
            movubra movie = controller.get();
            // Download still opens the movie's download address.
            assertEquals(BASE + "dl/115", click(movie, R.id.btndown).getDataString());
            playAndReturn(controller);
            // As in the earlier test, the second return is the one that shows the rate dialog.
            playAndReturn(controller);
            Dialog rate = ShadowDialog.getLatestDialog();
            assertTrue(rate.isShowing());
            rate.findViewById(R.id.bt_rate).performClick();
            // With the rate address "*", the rate button only closes the dialog.
            assertFalse(rate.isShowing());
            assertNull(shadowOf(movie).getNextStartedActivity());
        } finally {
            // Stops the server on the edited copy before the shared one is started on the same
            // port.
            server.stop();
            startServer();
        }
    }
}
