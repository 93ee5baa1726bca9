/*
 * Supplies the main screen's three pages to a ViewPager. Page 1 is requested from the message
 * component through a CC call; if no fragment comes back, and for pages 0 and 2 always, a
 * PlaceholderFragment that shows only a title string is used instead.
 */
package com.telvovex.posonline.steelmate.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.telvovex.posonline.steelmate.R;

/**
 * The main screen's pages in tab order: location, messages, mine. The messages page is the
 * fragment that component_msg answers; the location and mine components are not part of this
 * program, so their pages are placeholders.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            // Synchronous CC call; FragmentPagerAdapter calls getItem only when it holds no
            // fragment for the position yet, so this is not repeated on every swipe.
            CCResult result = CC.obtainBuilder("component_msg").setActionName("get_message_fragment").build().call();
            Fragment fragment = result.getDataItem("msg_key_msg_fragment");
            if (fragment != null) {
                return fragment;
            }
        }
        // Title by position: 0 is location, 1 is messages (reached only when the component
        // returned no fragment), anything else is mine; getCount keeps positions within 0 to 2.
        return PlaceholderFragment.newInstance(position == 0 ? R.string.title_location : position == 1 ? R.string.title_msg : R.string.title_mine);
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * A page that only shows its title.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The title is stored as a string resource id in the arguments, which the system keeps
         * when it recreates the fragment.
         */
        private static final String KEY_TITLE = "title";

        static PlaceholderFragment newInstance(int titleRes) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_TITLE, titleRes);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            // The value is a resource id, so setText(int) resolves it as a string resource.
            text.setText(getArguments().getInt(KEY_TITLE));
            return text;
        }
    }
}
