/*
 * Shows a device's voice records, read page by page from the local store and refreshed from the
 * server. Local pages reach the list through the LiveData observer, and the first one triggers a
 * server fetch whose records are inserted and then reloaded from page 1. The record command's
 * reply is stored as an extra row, and delete mode removes the checked rows from the store and the
 * list. One MediaPlayer plays at a time, and RecordAdapter.isPlayingFileName marks the row that
 * plays.
 */
package cn.zalvotec.record.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.record.R;
import cn.zalvotec.record.adapter.RecordAdapter;
import cn.zalvotec.record.data.RecordRepository;
import cn.zalvotec.record.data.local.Record;
import cn.zalvotec.record.data.local.RecordDatabase;
import cn.zalvotec.record.data.remote.model.PostRecordModel;
import cn.zalvotec.record.data.remote.model.RecordListModel;
import cn.zalvotec.record.data.remote.request.PostSoundRecordRequestModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The voice records of the device passed as "map_key_selected_device": the local store's pages,
 * newest first, topped up from the server; the record command; playing; delete mode.
 */
public class RecordActivity extends BaseActivity implements RecordAdapter.OnPlayAudioClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /** Delete mode: RecordAdapter shows the check boxes and a tap on a voice row toggles its box. */
    public static boolean isDeleteClick = false;
    /**
     * A page that comes back with exactly this many rows is taken to mean older rows may follow.
     */
    private static final int PAGE_SIZE = 20;

    private Device mDevice;
    private RecordRepository mRecordRepository;
    private RecordAdapter mRecordAdapter;
    private SwipeRefreshLayout mSrlRecord;
    private final List<Record> mShowList = new ArrayList<>();
    /**
     * 1-based. Reset to 1 when a reload should replace the list rather than append to it.
     */
    private int mPageIndex = 1;
    /**
     * Gates loading on scroll. Example with 45 rows: pages 1 and 2 hold 20 each (true), page 3
     * holds 5 (false), so no page 4 is asked for.
     */
    private boolean mLastPageFull;
    /**
     * Set after the first local page, so refresh runs once automatically.
     */
    private boolean mRefreshed;
    private List<Record> mStalePage;
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // The flag is static and outlives earlier instances, so it is reset on each start.
        isDeleteClick = false;
        // The extra must be present: its Name is read on the next line.
        mDevice = (Device) getIntent().getSerializableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(mDevice.Name);
        mSrlRecord = findViewById(R.id.srl_record);
        ListView lvRecord = findViewById(R.id.lv_record);
        mRecordAdapter = new RecordAdapter(this);
        mRecordAdapter.setOnPlayAudioClickListener(this);
        lvRecord.setAdapter(mRecordAdapter);
        lvRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next (older) page once the last row shows, if the last page was full.
                if (mLastPageFull && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Cleared before the query so repeated onScroll calls during the load don't
                    // ask for the same page again.
                    mLastPageFull = false;
                    mPageIndex++;
                    mRecordRepository.queryRecordList(RecordActivity.this, mPageIndex, PAGE_SIZE, mDevice.TerId);
                }
            }
        });
        mSrlRecord.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        addListener(R.id.tv_return, R.id.tv_edit, R.id.btn_record, R.id.btn_delete);

        // mUser comes from BaseActivity and supplies the account and password for every request.
        mRecordRepository = new RecordRepository(mUser);
        mRecordRepository.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Boolean.TRUE.equals turns a null value into false.
                mSrlRecord.setRefreshing(Boolean.TRUE.equals(loading));
            }
        });
        // Old records are copied into the Room store before the first page is queried.
        RecordDatabase.getInstance(this, mDevice.TerId, mUser).copyOldDB(this, mUser.Account);
        LiveData<List<Record>> pages = mRecordRepository.queryRecordList(this, mPageIndex, PAGE_SIZE, mDevice.TerId);
        // The database's LiveData still holds the page an earlier screen asked for: skipped.
        mStalePage = pages.getValue();
        pages.observe(this, new Observer<List<Record>>() {
            @Override
            public void onChanged(List<Record> records) {
                // An identity check, so only that exact stale list object is skipped.
                if (records == null || records == mStalePage) {
                    return;
                }
                // Page 1 replaces the list and later pages are appended to it.
                if (mPageIndex == 1) {
                    mShowList.clear();
                }
                mShowList.addAll(records);
                mLastPageFull = records.size() == PAGE_SIZE;
                mRecordAdapter.setData(mShowList);
                // The first server fetch waits for the first local page, so refresh can take its
                // start time from the stored rows.
                if (!mRefreshed) {
                    mRefreshed = true;
                    refresh();
                }
            }
        });
    }

    /** Asks the server for the records uploaded after the newest voice record shown. */
    private void refresh() {
        // Stays empty (ask for everything) when no voice row is shown. mShowList is newest first,
        // so the first "recordItem" row is the newest voice record, and command-result rows are
        // passed over.
        String startTime = "";
        for (Record record : mShowList) {
            if ("recordItem".equals(record.content)) {
                startTime = record.UploadTime;
                break;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("Account", mUser.Account);
        params.put("password", Md5Util.encode(mUser.password));
        params.put("TerId", String.valueOf(mDevice.TerId));
        params.put("StartTime", startTime);
        // Each refresh observes a new LiveData with the same observer.
        mRecordRepository.getRecordList(params).observe(this, mRecordListObserver);
    }

    private final Observer<RecordListModel> mRecordListObserver = new Observer<RecordListModel>() {
        @Override
        public void onChanged(RecordListModel model) {
            // With nothing new, no reload happens.
            if (model == null || model.Items == null || model.Items.isEmpty()) {
                return;
            }
            for (Record record : model.Items) {
                // Tags each row as a voice record, which is the tag refresh looks for.
                record.content = "recordItem";
                record.terId = mDevice.TerId;
            }
            mRecordRepository.insertRecordList(RecordActivity.this, model.Items, mDevice.TerId);
            // Queued after the insert on the same disk thread, so the first page shows the new rows.
            mPageIndex = 1;
            mRecordRepository.queryRecordList(RecordActivity.this, mPageIndex, PAGE_SIZE, mDevice.TerId);
        }
    };

    /** The server's answer to the record command becomes a stored command-result row. */
    private final Observer<PostRecordModel> mPostObserver = new Observer<PostRecordModel>() {
        @Override
        public void onChanged(PostRecordModel model) {
            if (model == null) {
                return;
            }
            Record record = new Record();
            // The current time in milliseconds serves as the primary key of this row.
            record.FileName = String.valueOf(System.currentTimeMillis());
            record.content = String.valueOf(model.Result);
            record.Title = model.Title;
            // The same pattern TimeUtil parses for the row labels.
            record.UploadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // Stored as read, since this row has nothing to play.
            record.isRead = true;
            record.terId = mDevice.TerId;
            mRecordRepository.insertRecord(RecordActivity.this, record, mDevice.TerId);
            // Added at the top of the list directly, without a reload and without changing
            // mPageIndex.
            mShowList.add(0, record);
            mRecordAdapter.setData(mShowList);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_return) {
            finish();
        } else if (id == R.id.tv_edit) {
            setDeleteMode(!isDeleteClick);
        } else if (id == R.id.btn_record) {
            PostSoundRecordRequestModel model = new PostSoundRecordRequestModel();
            model.account = mUser.Account;
            model.password = Md5Util.encode(mUser.password);
            model.terId = mDevice.TerId;
            model.orderCode = "SoundRecord";
            // mDevice.wuyu is passed to postRecord along with the command body.
            mRecordRepository.postRecord(model, mDevice.wuyu).observe(this, mPostObserver);
        } else if (id == R.id.btn_delete) {
            // Copied because setDeleteMode clears deleteRecordList.
            List<Record> checked = new ArrayList<>(mRecordAdapter.deleteRecordList);
            mRecordRepository.deleteRecords(this, checked, mDevice.TerId);
            // Updates the screen at once, without waiting for a reload.
            mShowList.removeAll(checked);
            setDeleteMode(false);
        }
    }

    private void setDeleteMode(boolean on) {
        isDeleteClick = on;
        // Every switch of mode starts with no row checked.
        mRecordAdapter.deleteRecordList.clear();
        findViewById(R.id.btn_delete).setVisibility(on ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_record).setVisibility(on ? View.GONE : View.VISIBLE);
        mRecordAdapter.setData(mShowList);
    }

    /** Marks the record read and plays its file; a tap on the row that plays stops it. */
    @Override
    public void OnPlayAudioClick(Record record) {
        if (!record.isRead) {
            record.isRead = true;
            mRecordRepository.updateRecord(this, record, mDevice.TerId);
        }
        // Read before stopPlaying, because stopPlaying resets isPlayingFileName to "". A tap on
        // the row that plays therefore only stops it.
        boolean wasPlaying = record.FileName.equals(RecordAdapter.isPlayingFileName);
        stopPlaying();
        if (wasPlaying) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        // Set before preparing, so the adapter marks this row while it loads.
        RecordAdapter.isPlayingFileName = record.FileName;
        try {
            // The path is a plain concatenation, so FileDir must end with a separator.
            mMediaPlayer.setDataSource(record.FileDir + record.FileName);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            LogUtil.e(e.getMessage());
            // A bad source clears the player and the playing mark at once.
            stopPlaying();
        }
        mRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called once prepareAsync finishes; playback starts only here.
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlaying();
        // Returning true marks the error as handled, so onCompletion is not called as well.
        return true;
    }

    private void stopPlaying() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // "" means no row is playing.
        RecordAdapter.isPlayingFileName = "";
        mRecordAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Releases the player so it does not outlive the screen.
        if (mMediaPlayer != null) {
            stopPlaying();
        }
        // Cleared again because the static flag outlives this screen.
        isDeleteClick = false;
        super.onDestroy();
    }
}
