package cn.zalvotec.msg.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalvotec.msg.ui.MsgListFragment;

/**
 * The message centre's pages in tab order: alarms, traffic card, notices. getItem always answers
 * the same page, so MsgFragment can feed and clear them.
 */
public class MsgPagerAdapter extends FragmentPagerAdapter {
    private final MsgListFragment[] mFragments = new MsgListFragment[3];

    public MsgPagerAdapter(FragmentManager fm) {
        super(fm);
        int[] types = {MsgListFragment.GAOJING, MsgListFragment.LIULIANGKA, MsgListFragment.GONGGAO};
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = new MsgListFragment();
            mFragments[i].MSG_TYPE = types[i];
        }
    }

    @Override
    public MsgListFragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
