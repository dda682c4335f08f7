/*
 * Opens MainActivity under Robolectric on the language, thesaurus and skin screens. load and
 * settle come from the Keyboard base class. Each test builds the activity with the screen extra
 * through open, waits for it, then hands it to show. show measures and lays out the decor view at
 * 480 by 800, prints its visible texts depth first through collect, and draws it into a PNG.
 * Native graphics mode makes the drawing produce real pixels.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.MainActivity;
import com.rendalia.ime.latin.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric with the server stand-in and opens MainActivity on each screen:
 * prints the screen's texts and saves target/screens/SCREEN.png. Run with
 * ./build.sh -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Keyboard {
    @Test
    public void language() throws Exception {
        // FR is loaded before the activity is created, so the language screen is built after that
        // load.
        load("FR");
        MainActivity activity = open("language");
        ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show("language", activity);
    }

    @Test
    public void thesaurus() throws Exception {
        settle();
        MainActivity activity = open("thesaurus");
        // Waits up to 100 polls of 100 ms (about 10 seconds) for the thesaurus categories, then
        // 200 ms more and a settle; after the limit the screen is shown anyway.
        for (int i = 0; i < 100 && DictionaryManager.getInstance().getCategories().isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        settle();
        show("thesaurus", activity);
    }

    @Test
    public void skin() throws Exception {
        settle();
        show("skin", open("skin"));
    }

    private static MainActivity open(String screen) throws InterruptedException {
        Intent intent = new Intent(MainApp.getAppContext(), MainActivity.class).putExtra(MainActivity.EXTRA_SCREEN, screen);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // fragment views exist when settle runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static void show(String screen, MainActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed exact size, so the layout fills exactly the 480 by 800 bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(screen + " screen:" + texts);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target/screens when
        // missing, and an existing PNG of the same screen is overwritten.
        File png = new File("target/screens/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view skips its whole subtree, so texts inside hidden panels are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, buttons included, counts; views with empty text add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
