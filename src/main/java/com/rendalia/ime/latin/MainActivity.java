/*
 * The launcher activity, which picks one fragment from the "screen" extra and adds it as the whole
 * content.
 */
package com.rendalia.ime.latin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.rendalia.ime.latin.fragment.LanguageFragment;
import com.rendalia.ime.latin.fragment.MenuSkinFragment;
import com.rendalia.ime.latin.fragment.ThesaurusFragment;

/**
 * The launcher: shows the language screen, or the one named by the "screen" extra ("thesaurus",
 * "skin").
 */
public class MainActivity extends FragmentActivity {
    public static final String EXTRA_SCREEN = "screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so a second one is not added.
        if (savedInstanceState == null) {
            String screen = getIntent().getStringExtra(EXTRA_SCREEN);
            // A missing or unknown extra falls back to the language screen.
            Fragment fragment = "thesaurus".equals(screen) ? new ThesaurusFragment()
                    : "skin".equals(screen) ? new MenuSkinFragment() : new LanguageFragment();
            // commitNow adds the fragment synchronously, so its view exists when onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }
}
