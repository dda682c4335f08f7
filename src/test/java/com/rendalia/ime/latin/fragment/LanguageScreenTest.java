package com.rendalia.ime.latin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalia.ime.latin.MainActivity;
import com.rendalia.ime.latin.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Keyboard;
import unnamed.LanguageManager;
import unnamed.PrefUtil;

/** The language screen of MainActivity: LanguageManageFragment in LanguageFragment's sliding panel. */
public class LanguageScreenTest extends Keyboard {
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    /** EN_US and FR downloaded and in use, the screen open. */
    @Before
    public void open() throws Exception {
        load("FR");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        settle();
    }

    /** Closes the screen, so that its fragment no longer hears the broadcasts of later tests. */
    @After
    public void close() {
        screen.destroy();
    }

    /** The list's row showing the language name, laid out afresh; null when there is none. */
    private View row(String name) {
        ListView list = activity.findViewById(R.id.lv_language);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_language)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    private static boolean downloaded(String id) {
        return LanguageManager.getInstance().findLanguage(id).isDownloaded();
    }

    @Test
    public void lastLanguageInUseStaysChecked() throws Exception {
        click(row("français").findViewById(R.id.cb_language_check));
        assertFalse(LanguageManager.getInstance().findLanguage("FR").isChecked());

        CheckBox english = row("English (United States)").findViewById(R.id.cb_language_check);
        click(english);
        assertEquals(activity.getString(R.string.lbl_at_least), ShadowToast.getTextOfLatestToast());
        assertTrue(english.isChecked());
        assertTrue(LanguageManager.getInstance().findLanguage("EN_US").isChecked());
    }

    @Test
    public void deletesOneFromItsRowThenAllSelected() throws Exception {
        load("DE");
        click(row("français").findViewById(R.id.cb_language_check));
        click(row("Deutsch").findViewById(R.id.cb_language_check));
        click(activity.findViewById(R.id.btn_edit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_panel_delete).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_delete).isEnabled());

        click(row("français").findViewById(R.id.cb_language_select));
        click(row("français").findViewById(R.id.layout_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(downloaded("FR"));
        assertNull(row("français"));

        click(activity.findViewById(R.id.cb_select_all));
        assertTrue(activity.findViewById(R.id.btn_delete).isEnabled());
        click(activity.findViewById(R.id.btn_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(downloaded("DE"));
        assertTrue(downloaded("EN_US"));
    }

    @Test
    public void rowLayoutEditorSetsTheLanguagesLayout() throws Exception {
        click(row("français").findViewById(R.id.layout_edit));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(PrefUtil.getSavedLayout("FR").startsWith("KeyboardLayoutSet=qwerty,"));
    }

    /** Moves the sliding panel to the state frame by frame, as the user's swipe does. */
    private void slide(SlidingUpPanelLayout.PanelState state) {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(state);
        for (int frame = 0; frame < 10 && panel.getPanelState() != state; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            panel.computeScroll();
        }
    }

    @Test
    public void panelCollapseEndsEditMode() throws Exception {
        slide(SlidingUpPanelLayout.PanelState.EXPANDED);
        click(activity.findViewById(R.id.btn_edit));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_panel_edit).getVisibility());

        slide(SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_panel_edit).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_panel_delete).getVisibility());
    }
}
