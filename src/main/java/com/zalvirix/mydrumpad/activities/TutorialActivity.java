/*
 * Steps through tutorial pages in a ViewPager, one fragment per row of the pages table. A click
 * moves to the next page. On the last page it stores showTutorial as false in the "appPreferences"
 * file and finishes. Back moves to the previous page and leaves only from the first.
 */
package com.zalvirix.mydrumpad.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.fragments.TutorialPageFragment;

public class TutorialActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Each row is {image resource, message resource}; with one row, the first click ends the
     * tutorial.
     */
    private int[][] pages = new int[][] {
            new int[] { R.drawable.pads, R.string.pads_description },
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tutorial_layout);

        // Setup the view pager which will provide scrolling horizontally content.
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PagesAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        int position = pager.getCurrentItem();
        // True on the last page: with one page, position 0 gives 0 + 1 == 1.
        if (position + 1 == pages.length) {
            SharedPreferences preferences = getSharedPreferences("appPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("showTutorial", false);
            // commit writes the flag synchronously before the activity finishes.
            editor.commit();
            finish();
        } else {
            pager.setCurrentItem(position + 1);
        }
    }

    /**
     * Fragments are built on demand from the pages row for each position; passing the ids as
     * arguments lets a recreated fragment get them back.
     */
    private class PagesAdapter extends FragmentStatePagerAdapter {
        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TutorialPageFragment fragment = new TutorialPageFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("imageId", pages[position][0]);
            arguments.putInt("messageId", pages[position][1]);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }
}
