package com.rendalia.ime.latin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.MainActivity;
import com.rendalia.ime.latin.R;
import com.rendalia.ui.widget.EmptyLayout;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.DictionaryManager;
import unnamed.DownloadManager;
import unnamed.Keyboard;

/** The thesaurus screen of MainActivity against the server's dictionary catalog. */
public class ThesaurusScreenTest extends Keyboard {
    private MainActivity activity;

    private void open() throws InterruptedException {
        Intent intent = new Intent(MainApp.getAppContext(), MainActivity.class).putExtra(MainActivity.EXTRA_SCREEN, "thesaurus");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
    }

    /** The row of the dictionary named so, once the screen's reload has shown it. */
    private View row(String name) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.thesaurus_rv);
        for (int tries = 0; tries < 100; tries++) {
            settle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.cell_sub_name);
                if (text != null && name.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row " + name);
    }

    /** Which of the row's four state layouts shows. */
    private static String state(View row) {
        int[] ids = {R.id.cell_layout_download, R.id.cell_layout_progress_cancel, R.id.cell_downloaded_ly, R.id.cell_update_ly};
        String[] names = {"download", "cancel", "downloaded", "update"};
        String shown = "";
        for (int i = 0; i < ids.length; i++) {
            shown += row.findViewById(ids[i]).getVisibility() == View.VISIBLE ? names[i] : "";
        }
        return shown;
    }

    private static void awaitDownloads(String id) throws InterruptedException {
        for (int tries = 0; tries < 200 && DictionaryManager.isDownloading(id); tries++) {
            Thread.sleep(50);
        }
        settle();
    }

    @Test
    public void downloadShowsProgressThenDownloadedAndANewVersionShowsUpdate() throws Exception {
        open();
        List<Intent> steps = broadcasts("com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_START",
                "com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_PROGRESS", "com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_SUCCESS");
        View football = row("Football");
        assertEquals("76 B", ((TextView) football.findViewById(R.id.cell_sub_size)).getText().toString());
        assertEquals("download", state(football));

        football.findViewById(R.id.cell_layout_download).performClick();
        awaitDownloads("football");
        assertEquals(3, steps.size());
        assertEquals("100%", ((TextView) row("Football").findViewById(R.id.cell_tv_progress)).getText().toString());
        assertEquals("downloaded", state(row("Football")));

        FileWriter writer = new FileWriter(new File(server.dataDir(), "dicts/1-Sports/football.dict"), true);
        writer.write("volley\n");
        writer.close();
        DictionaryManager.getInstance().reload(true);
        assertEquals("update", state(row("Football")));
    }

    @Test
    public void downloadOfADictionaryListedWithoutSizeShowsZeroProgress() throws Exception {
        File golf = new File(server.dataDir(), "dicts/1-Sports/golf.dict");
        golf.createNewFile();
        open();
        View row = row("Golf");
        FileWriter writer = new FileWriter(golf);
        writer.write("birdie\n");
        writer.close();
        row.findViewById(R.id.cell_layout_download).performClick();
        awaitDownloads("golf");
        assertEquals("0%", ((TextView) row("Golf").findViewById(R.id.cell_tv_progress)).getText().toString());
    }

    @Test
    public void cancelReturnsTheRowToDownload() throws Exception {
        open();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        DownloadManager.getInstance().addListener(DictionaryManager.DOWNLOAD_TYPE_DICTIONARY, new Download(false) {
            @Override
            public void onStart(DownloadManager.Task task) {
                started.countDown();
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        row("Tennis").findViewById(R.id.cell_layout_download).performClick();
        started.await(30, TimeUnit.SECONDS);
        View tennis = row("Tennis");
        assertEquals("cancel", state(tennis));

        tennis.findViewById(R.id.cell_layout_progress_cancel).performClick();
        release.countDown();
        awaitDownloads("tennis");
        assertEquals("download", state(row("Tennis")));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedDownloadToastsItsError() throws Exception {
        open();
        View wine = row("Wine");
        new File(server.dataDir(), "dicts/2-Food/wine.dict").delete();
        wine.findViewById(R.id.cell_layout_download).performClick();
        awaitDownloads("wine");
        assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
        assertEquals("download", state(row("Wine")));
    }

    @Test
    public void offlineEmptyCatalogShowsNetworkErrorAndRetryReloads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) MainApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        open();
        EmptyLayout empty = activity.findViewById(R.id.thesaurus_error_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(EmptyLayout.NETWORK_ERROR, empty.getErrorType());
        assertEquals(View.VISIBLE, empty.getChildAt(1).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        empty.getChildAt(1).performClick();
        row("Cooking");
        assertEquals(View.GONE, empty.getVisibility());
    }
}
