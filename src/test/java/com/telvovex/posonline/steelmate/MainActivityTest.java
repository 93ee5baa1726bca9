/*
 * Checks MainActivity's three tabs, the one-time tips overlay, the new-message badge and the
 * double-back exit. Before each test, driver is logged in through the StubServer. The badge test
 * stores a count under the user id followed by new_alarm_count and notifies the screen through the
 * component_dynamic_main_msg CC call. The expected badge text is padded with spaces and capped at
 * 99+. tabText reads a TextView from a tab's custom view, so every tab it is used on must have
 * one.
 */
package com.telvovex.posonline.steelmate;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.ui.MsgFragment;
import cn.zalvotec.user.data.UserRepository;

import com.billy.cc.core.component.CC;
import com.telvovex.posonline.steelmate.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private String userId;

    @Before
    public void logIn() {
        userId = rule.server.users.add("driver", "secret", "user");
        // blockingFirst waits for the login to complete, so each test starts with driver already
        // logged in.
        UserRepository.login("driver", "secret").blockingFirst();
    }

    private static TextView tabText(TabLayout tabs, int position, int id) {
        return tabs.getTabAt(position).getCustomView().findViewById(id);
    }

    @Test
    public void tabsTitlesIconsAndPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        assertEquals(3, tabs.getTabCount());
        int[] titles = {R.string.title_location, R.string.title_msg, R.string.title_mine};
        int[] icons = {R.drawable.selector_menu_location, R.drawable.selector_menu_msg, R.drawable.selector_menu_me};
        for (int i = 0; i < 3; i++) {
            assertEquals(main.getString(titles[i]), tabText(tabs, i, R.id.tv_menu_item).getText().toString());
            ImageView icon = tabs.getTabAt(i).getCustomView().findViewById(R.id.iv_icon);
            // getCreatedFromResId ties each tab icon to its selector resource, in the tab order
            // location, messages, mine.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        ViewPager pager = main.findViewById(R.id.vp_content);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue("the messages page is component_msg's", pager.getAdapter().instantiateItem(pager, 1) instanceof MsgFragment);
    }

    @Test
    public void firstRunTipsStepThroughThreeTaps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView top = main.findViewById(R.id.iv_tips_top);
        ImageView bottom = main.findViewById(R.id.iv_tips_bottom);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // The first tap swaps the top image to the second tip and hides the bottom image. The
        // second tap shows the third tip in the bottom image and hides the top one.
        top.performClick();
        assertEquals(R.mipmap.iv_tips_for_once2, shadowOf(top.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, bottom.getVisibility());
        top.performClick();
        assertEquals(R.mipmap.iv_tips_for_once3, shadowOf(bottom.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, top.getVisibility());
        // The flag is still unset after two taps. Only the third tap, on the bottom image, writes
        // it as false.
        assertTrue(SPUtil.getBoolean("tips_first_show", true));
        bottom.performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        assertFalse(SPUtil.getBoolean("tips_first_show", true));
        // A fresh MainActivity created after the flag is written must start with the tips hidden.
        assertEquals("shown once", View.GONE, ((ImageView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.iv_tips_top)).getVisibility());
    }

    @Test
    public void badgeFollowsTheSavedCountAndTheMessagesTab() {
        SPUtil.putInt(userId + "new_alarm_count", 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        TextView badge = tabText(tabs, 1, R.id.tv_new_msg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A count of 7 is shown as " 7 ", with a space on each side.
        assertEquals(" 7 ", badge.getText().toString());

        // The new count reaches the badge through this CC call, which must succeed. 150 is over
        // the cap, so the text becomes " 99+ ".
        SPUtil.putInt(userId + "new_alarm_count", 150);
        assertTrue(CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call().isSuccess());
        assertEquals(" 99+ ", badge.getText().toString());

        // Selecting the messages tab hides the badge, and a later count notification must not show
        // it again.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, badge.getVisibility());
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        assertEquals("hidden while the messages tab is selected", View.GONE, badge.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_press_again_will_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // idle runs posted work without advancing the clock, so the second press still falls
        // inside the two-second window and finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
