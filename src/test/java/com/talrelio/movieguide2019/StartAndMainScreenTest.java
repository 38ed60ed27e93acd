/*
 * Covers the launch path. The launcher movugreat fills its static lists and app preferences from
 * the local server, starts movudrop and finishes. movudrop then shows ten category tabs in a
 * ViewPager. The static helpers here (tab, titles, titlesIn, served, serveEdited, restartServer)
 * are used by the other test classes. served reads expected titles straight from the server's
 * /list endpoint, so the assertions track its data. A test that needs movugreat's lists empty
 * assigns new ones before starting it.
 */
package com.talrelio.movieguide2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.common.MovieItem;
import app.main.model.MovieCategory;
import app.movies.MovieListFragment10;
import app.movies.data.AppPrefs;
import app.util.HttpClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.CatalogServer;

/** The start from the launcher and the main screen's ten tabs. */
public class StartAndMainScreenTest extends AppTestBase {

    /**
     * The folder the shared server runs on. restartServer(DATA) puts the server back on it after
     * an edit.
     */
    static final File DATA = new File("stubs/server/data");
    /**
     * Tab titles in pager order. Tab i has category id i + 1 padded to four digits, so Drama at
     * index 2 is "0003".
     */
    static final String[] CATEGORIES = {"Action", "Comedy", "Drama", "Horror", "Sci-Fi", "Animation",
            "Romance", "Thriller", "Documentary", "Classics"};

    /** The shown tab's fragment view after selecting tab i (0-based). */
    static View tab(movudrop main, int i) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Selects the page, then waits for its list to load before the fragment's view is read.
        pager.setCurrentItem(i);
        idleFor(1500);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The titles the grid's adapter shows, in order. */
    static List<String> titles(View tab) {
        return titlesIn(tab.findViewById(R.id.vertical_courses_list));
    }

    static List<String> titlesIn(RecyclerView list) {
        // The raw cast lets createViewHolder and bindViewHolder take the adapter's holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        // A missing adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of view type 0, which is bound and read. Titles
            // come from the adapter's data even for items not laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(R.id.txt_title)).getText().toString());
        }
        return out;
    }

    /** The titles the stand-in serves for a list query, e.g. "c=0001&p=0&sort=rating". */
    static List<String> served(String query) throws Exception {
        // The reply's "kalbe" array holds one object per movie, with the title under "unmee", the
        // same key the card intent uses.
        JSONArray items = new JSONObject(HttpClient.fetch("http://127.0.0.1:8086/list?" + query)).getJSONArray("kalbe");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            out.add(items.getJSONObject(i).getString("unmee"));
        }
        return out;
    }

    /** Serves a copy of the stand-in's data with one file edited, in place of the shared server; the copy's folder. */
    static File serveEdited(String file, UnaryOperator<String> edit) throws IOException {
        Path dir = Files.createTempDirectory("data");
        // Copies every data file so only the one named file differs.
        for (File f : DATA.listFiles()) {
            Files.copy(f.toPath(), dir.resolve(f.getName()));
        }
        Path path = dir.resolve(file);
        Files.writeString(path, edit.apply(Files.readString(path)));
        // The shared server is replaced by one on the copy. Callers call restartServer(DATA) in
        // finally.
        restartServer(dir.toFile());
        return dir.toFile();
    }

    /** Stops the stand-in and starts it again on the given data (DATA: as the tests found it). */
    static void restartServer(File dir) throws IOException {
        server.stop();
        // Same port 8086, so the app's addresses stay valid.
        server = CatalogServer.start(8086, dir);
    }

    static List<String> names(List<MovieItem> movies) {
        List<String> out = new ArrayList<>();
        for (MovieItem movie : movies) {
            out.add(movie.getName());
        }
        return out;
    }

    static String gdprShown() {
        // The privacy text is loaded into the WebView of the latest dialog with
        // loadDataWithBaseURL. Its shadow returns that data string.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.zwebView);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void startKeepsHomeDataAndOpensMainScreen() throws Exception {
        // The launcher is started with no intent, as from the launcher icon.
        movugreat launcher = start(movugreat.class, null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(movudrop.class.getName(), next.getComponent().getClassName());
        // It finishes after starting the main screen.
        assertTrue(launcher.isFinishing());

        // moviesOne is page 0 of category 0001, and cachedMovies holds the same items.
        assertEquals(served("c=0001&p=0"), names(movugreat.moviesOne));
        assertEquals(movugreat.moviesOne, movugreat.cachedMovies);
        assertEquals("Paws and Pixels", movugreat.moviesSix.get(1).getName());
        assertEquals(4, movugreat.moviesEight.size());
        List<String> names = new ArrayList<>();
        for (MovieCategory category : movugreat.tabCategories) {
            names.add(category.getName());
        }
        assertEquals(List.of(CATEGORIES), names);
        // The rate address from the server is built on its own base.
        assertEquals("http://127.0.0.1:8086/rate", movugreat.movieEntries.get(0).getRateUrl());
        AppPrefs prefs = new AppPrefs(launcher);
        // STATUS, ID and INTERSTITIALFB are saved in the app preferences from the home reply.
        assertEquals("1", prefs.get("STATUS"));
        assertEquals("app-id-1", prefs.get("ID"));
        assertEquals("interstitial-fb-id-1", prefs.get("INTERSTITIALFB"));
    }

    @Test
    public void withoutTheServerMainScreenOpensOnResourceDefaults() throws Exception {
        // The static lists are emptied so nothing from earlier tests reaches the main screen.
        movugreat.movieEntries = new ArrayList<>();
        movugreat.tabCategories = new ArrayList<>();
        movugreat.cachedMovies = new ArrayList<>();
        // The server is down before the launcher starts, so every home request fails.
        server.stop();
        try {
            movugreat launcher = start(movugreat.class, null);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(movudrop.class.getName(), next.getComponent().getClassName());
            movudrop main = start(movudrop.class, next);
            idleFor(1500);
            assertFalse(main.isFinishing());
            // The privacy dialog still shows, from the app's own resources.
            assertTrue(gdprShown().contains("Your privacy"));
            ViewPager pager = main.findViewById(R.id.view_pager);
            // Ten tabs still come from the resource defaults.
            assertEquals(10, pager.getAdapter().getCount());
            assertEquals(List.of(), titles(tab(main, 0)));
        } finally {
            server = CatalogServer.start(8086, DATA);
        }
    }

    @Test
    public void tenTabsShowTheirCategoriesFirstPage() throws Exception {
        movudrop main = launch();
        ViewPager pager = main.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(10, adapter.getCount());
        // The sixth page's fragment is a MovieListFragment10.
        assertTrue(adapter.getItem(5) instanceof MovieListFragment10);
        for (int i = 0; i < 10; i++) {
            assertEquals(CATEGORIES[i], adapter.getPageTitle(i));
            // For i = 0 the id is "0001".
            String cid = String.format("%04d", i + 1);
            List<String> shown = titles(tab(main, i));
            List<String> first = served("c=" + cid + "&p=0");
            // The tab may already hold more than page 0, so only its first first.size() titles are
            // compared. A failure names the category id.
            assertEquals(cid, first, shown.subList(0, first.size()));
        }
    }

    @Test
    public void firstTabShowsTheLaunchersListWithoutARequest() throws Exception {
        // Launching fills cachedMovies before the server is stopped.
        launch();
        List<String> home = names(movugreat.cachedMovies);
        server.stop();
        try {
            movudrop main = start(movudrop.class, intent(movudrop.class));
            idleFor(1500);
            // Tab 1 shows the cached home list with the server down, so it made no request. Tab 2
            // stays empty.
            assertEquals(home, titles(tab(main, 0)));
            assertEquals(List.of(), titles(tab(main, 1)));
        } finally {
            server = CatalogServer.start(8086, DATA);
        }
    }

    @Test
    public void emptyCategoryShowsNotFound() throws Exception {
        // Movies listed under both 0010 and 0201 lose 0010, which leaves Classics, tab 10, with
        // nothing to show.
        serveEdited("movies.tsv", s -> s.replace("\t0010,0201\t", "\t0201\t"));
        try {
            movudrop main = launch();
            View documentary = tab(main, 8);
            // A tab with movies keeps the not-found layout hidden.
            assertEquals(View.GONE, documentary.findViewById(R.id.lyt_not_found).getVisibility());
            View classics = tab(main, 9);
            assertEquals(List.of(), titles(classics));
            // The empty tab shows the not-found layout.
            assertEquals(View.VISIBLE, classics.findViewById(R.id.lyt_not_found).getVisibility());
        } finally {
            // Puts the shared data back even when an assertion fails.
            restartServer(DATA);
        }
    }
}
