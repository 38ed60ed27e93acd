/*
 * Robolectric tests of the consent dialog on a first start and of the rate prompt. The consent
 * tests follow links by calling the dialog's WebViewClient directly, then accept or decline and
 * check the "agreed" flag in the "prefs" preferences. ratePrompt serves home data edited to carry
 * a rate title, taps the prompt's button and returns the dialog for the two rate tests. Helpers
 * for editing the served data and reading the dialog come from StartAndMainScreenTest.
 */
package com.talrelio.movieguide2019;

import static com.talrelio.movieguide2019.StartAndMainScreenTest.gdprShown;
import static com.talrelio.movieguide2019.StartAndMainScreenTest.restartServer;
import static com.talrelio.movieguide2019.StartAndMainScreenTest.serveEdited;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The consent dialog of a first start and the rate prompt. */
public class ConsentAndRateTest extends AppTestBase {

    @Test
    public void consentShowsTheHomeTextsAndAcceptIsKept() {
        movudrop main = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(gdprShown().contains("This test catalog keeps no personal data."));
        WebView web = dialog.findViewById(R.id.zwebView);
        // shouldOverrideUrlLoading is called by hand to follow a link inside the dialog, and each
        // call then shows the text of the page it names.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8086/privacy/term.html");
        assertTrue(gdprShown().contains("Test catalog for local use only."));
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8086/privacy/index.html");
        assertTrue(gdprShown().contains("Nothing leaves this machine."));

        dialog.findViewById(R.id.bt_accept).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // The accepted flag is stored, and a second launch adds no dialog because the count of
        // shown dialogs stays the same.
        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("agreed", false));
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void declineClosesTheApp() {
        movudrop main = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_decline).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertFalse(main.getSharedPreferences("prefs", 0).getBoolean("agreed", false));
    }

    /** Starts on home data with a rate title and the given rate link; taps the dialog's button. */
    static AlertDialog ratePrompt(String rateUrl) throws Exception {
        // The edits fill the empty rate title and replace the default rate link; restartServer in
        // finally serves the unedited data again for later tests.
        serveEdited("home.properties", s -> s.replace("ratetitle=\n", "ratetitle=Rate the guide\n")
                .replace("rateurl={base}rate", "rateurl=" + rateUrl));
        try {
            movudrop main = launch();
            // With a rate title, the rate prompt is the only dialog shown and the main pager gets
            // no adapter.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            assertNull(((ViewPager) main.findViewById(R.id.view_pager)).getAdapter());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("Rate the guide"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            return dialog;
        } finally {
            restartServer(StartAndMainScreenTest.DATA);
        }
    }

    @Test
    public void rateTitleShowsOnlyTheRateDialogWhoseButtonOpensTheRateLink() throws Exception {
        ratePrompt("http://127.0.0.1:8086/rate");
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://127.0.0.1:8086/rate", rate.getDataString());
    }

    @Test
    public void rateLinkStarJustClosesTheDialog() throws Exception {
        // With a link of "*", the positive button only closes the dialog and starts no activity.
        assertFalse(ratePrompt("*").isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
