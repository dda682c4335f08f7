package com.rendalia.ime.latin.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.MainActivity;
import com.rendalia.ime.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The skin menu bound by MenuSkinFragment_ViewBinding through ButterKnife. */
@RunWith(RobolectricTestRunner.class)
public class MenuSkinTest {
    private static MainActivity open() {
        Intent intent = new Intent(MainApp.getAppContext(), MainActivity.class).putExtra(MainActivity.EXTRA_SCREEN, "skin");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MenuSkinFragment menu(MainActivity activity) {
        return (MenuSkinFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void backViewsGoBackKeyboardViewsCloseTheMenu() {
        for (int id : new int[] {R.id.img_skin_back, R.id.rl_skin_arrow, R.id.btn_skin_arrow}) {
            MainActivity activity = open();
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
        for (int id : new int[] {R.id.rl_skin_keyboard, R.id.btn_skin_keyboard}) {
            MainActivity activity = open();
            MenuSkinFragment menu = menu(activity);
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(menu.isAdded());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void unbindsOnceWhenClosed() {
        MainActivity activity = open();
        MenuSkinFragment menu = menu(activity);
        activity.findViewById(R.id.btn_skin_keyboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(menu.mBtnSkinKeyboard);
        try {
            menu.unbinder.unbind();
            fail("a second unbind must throw");
        } catch (IllegalStateException expected) {
        }
    }
}
