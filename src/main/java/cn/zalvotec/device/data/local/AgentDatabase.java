/*
 * Keeps one Room database open per logged-in account, holding the tb_agent_data and tb_parent_data
 * tables behind AgentDao and ParentDao. getInstance returns the single open instance. When the
 * account changes, it closes that instance, opens a file named after the new account, and queues
 * trimming of both tables on the disk executor. The instance methods send inserts and table
 * clearing to that same executor and check isOpen first, while the list getters return LiveData
 * that refreshes when its table changes.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;

import java.util.List;

@Database(entities = {AgentBean.class, ParentBean.class},version = 1,exportSchema = false)
public abstract class AgentDatabase extends RoomDatabase {

    // Volatile so that the unlocked first check in getInstance sees an instance published by
    // another thread.
    private static volatile AgentDatabase sInstance;
    // This is the account whose file sInstance has open, compared with incoming accounts while
    // ignoring case.
    private static volatile String sAccount = "default";//同一时间只有一个账号登陆
    // Fallback account used when getInstance receives a null or empty account, which gives the
    // file default_agent_data.db.
    private static final String DATABASE_NAME = "default";
    // Static but assigned by the constructor, which runs inside Room's build, so it is replaced on
    // every build and is non-null once getInstance has built a database.
    private static AppExecutors mExecutors;

    public AgentDatabase() {
        mExecutors = new AppExecutors();
    }

    public abstract AgentDao agentDao();
    public abstract ParentDao parentDao();
    public static AgentDatabase getInstance(Context context, String account) {
        LogUtil.e("sAccount "+sAccount+" account "+account);
        if(TextUtils.isEmpty(account)){
            account = DATABASE_NAME;
        }
        // Double-checked: the outer test skips the lock on the common path, and the inner test
        // repeats it because another thread may have switched accounts while this one waited. For
        // example, "usera" after "UserA" keeps the open instance.
        if (sInstance == null || !sAccount.equalsIgnoreCase(account)) {
            synchronized (AgentDatabase.class) {
                if (sInstance == null || !sAccount.equalsIgnoreCase(account)) {
                    //切换账号 关闭旧数据库
                    if(sInstance != null){
                        // Callers that still hold the old reference now hold a closed database.
                        sInstance.close();
                        LogUtil.e(account+" 关闭数据库 "+sInstance.getOpenHelper().getDatabaseName());
                    }

                    sAccount = account;
                    sInstance = buildDatabase(context.getApplicationContext(), sAccount);
                    LogUtil.e(sAccount+" 打开数据库 "+sInstance.getOpenHelper().getDatabaseName());

                    //每个AgentDatabase开启一个新线程 防止阻塞
                    mExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Trimming runs on the background executor so opening does not wait
                            // for it. Only a table with 3000 or more rows is trimmed, by deleting
                            // the rows from position 1500 of the query result on. Rows are read
                            // and deleted through one instance, even if the account switches.
                            AgentDatabase db = sInstance;
                            List<AgentBean> agents = db.agentDao().queryForDelete();
                            // With 3200 rows, subList(1500, 3200) passes 1700 beans to delectAll
                            // and leaves 1500; with 2999 rows, nothing is deleted.
                            if(agents.size() >= 3000){
                                List<AgentBean> agentsToDelete = agents.subList(1500, agents.size());
                                int result = db.agentDao().delectAll(agentsToDelete);
                                LogUtil.e("删除了"+result+"条数据");
                            }
                            // tb_parent_data is checked on its own with the same limits, so one
                            // table can be trimmed without the other.
                            List<ParentBean> parents = db.parentDao().queryForDelete();
                            if(parents.size() >= 3000){
                                List<ParentBean> parentsToDelete = parents.subList(1500, parents.size());
                                int result = db.parentDao().delectAll(parentsToDelete);
                                LogUtil.e("删除了"+result+"条数据");
                            }
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    private static AgentDatabase buildDatabase(Context applicationContext, String account) {
        // The file name is the account plus _agent_data.db, so each account keeps a separate
        // database file.
        return Room.databaseBuilder(applicationContext, AgentDatabase.class, account+"_agent_data.db")
                .addCallback(new Callback() {
                    // Both hooks only call through to the base class, adding no schema setup or
                    // seed data.
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .build();
    }

    public LiveData<List<AgentBean>> getAgentList() {
        // This queries the current singleton sInstance rather than the receiver, so after an
        // account switch it reads the newly opened database.
        return sInstance.agentDao().queryList();
    }

    public void insertAgentList(final List<AgentBean> list){
            mExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // isOpen is checked when the task runs, not when it is queued, so an insert
                    // queued before this instance was closed is skipped without an error.
                    if(isOpen()) {
                        agentDao().insertList(list);
                    }
                }

            });
    }

    public LiveData<List<ParentBean>> getParentList() {
        // When the database is closed, this returns a MutableLiveData that holds no value instead
        // of querying.
        if(isOpen()){
            return sInstance.parentDao().queryList();
        }else{
            return new MutableLiveData<List<ParentBean>>();
        }
    }

    public void insertParentList(final List<ParentBean> list){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if(isOpen()){
                    parentDao().insertList(list);
                }
            }
        });
    }

    public void cleanTable(){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if(isOpen()){
                    // Each table is emptied in its own transaction, so if the second delete fails,
                    // the first table stays cleared.
                    agentDao().deleteTable();
                    parentDao().deleteTable();
                }
            }
        });
    }
}
