/*
 * Holds the app's single Room database for record rows and wraps every DAO call in a task on a
 * disk IO executor, so callers return at once and writes finish later. getInstance builds the
 * database on first use with double-checked locking and then queues a trim of the table. The paged
 * query posts its rows to a LiveData owned by the instance and switches to the main thread for
 * setValue. copyOldDB moves the .amr entries of one account from an older store into this table.
 */
package cn.zalvotec.record.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.record.data.local.olddb.RecordEntity;

import java.util.ArrayList;
import java.util.List;

@Database(entities = {Record.class},version = 1,exportSchema = false)
public abstract class RecordDatabase extends RoomDatabase {
    // Declared volatile so that a thread which sees a non-null value in the unlocked check also
    // sees a fully built database.
    private static volatile RecordDatabase sInstance;

    // Static but assigned in the constructor, so it stays null until the first instance is built;
    // getInstance uses it only after buildDatabase has returned.
    private static AppExecutors mExecutors;

    // One LiveData per instance. Because the database is a singleton, every queryRecodes caller
    // gets this same object and sees the latest page loaded by any caller.
    MutableLiveData<List<Record>> listLiveData=new MutableLiveData<>();

    public RecordDatabase() {
        mExecutors=new AppExecutors();
    }

    // Only the first call builds the database, from the application context so that no Activity is
    // held; later calls return the stored instance.
    public static RecordDatabase getInstance(Context context, long terId, User user) {
        if (sInstance == null) {
            synchronized (RecordDatabase.class) {
                if (sInstance == null) {
                    sInstance = buildDatabase(context.getApplicationContext());
                    // Trim the table once it has grown too large
                    mExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Loads every row, across all terId values, on the disk thread.
                            List<Record> queryForDelete = sInstance.recodeDao().queryForDelete();
                            // Worked numbers: with 3000 rows, subList(1500, 3000) removes 1500
                            // rows, keeping indices 0 to 1499.
                            if (queryForDelete.size()>=3000) {
                                List<Record> forDelete = queryForDelete.subList(1500, queryForDelete.size());
                                // subList is a view over the loaded list and goes straight to the
                                // DAO's FileName delete, which runs in one transaction.
                                int count = sInstance.recodeDao().delectAll(forDelete);
                                LogUtil.e("删除了" + count + "条数据");
                            }
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    private static RecordDatabase buildDatabase(Context appContext) {
        // Stored in the file record_data.db; the callback only calls the base onCreate and onOpen.
        return Room.databaseBuilder(appContext,
                RecordDatabase.class, "record_data.db")
                .addCallback(new RoomDatabase.Callback(){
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

    // The old store is read on the calling thread, while the insert and the removal of old rows
    // run later on the disk executor. account must parse as a long, or Long.parseLong throws
    // NumberFormatException before anything is queued.
    public void copyOldDB(Context context, final String account){
        final cn.zalvotec.record.data.local.olddb.RecordDao recordDao= new cn.zalvotec.record.data.local.olddb.RecordDao(context);
        ArrayList<RecordEntity> allRecordMsgByAccount = recordDao.getAllRecordMsgByAccount(account);
        final List<Record>recordList=new ArrayList<>();
        for (RecordEntity recordEntity : allRecordMsgByAccount) {
            // Only entries whose file name ends in .amr are copied, and getFileName must not
            // return null, or endsWith throws.
            if (recordEntity.getFileName().endsWith(".amr")){
                Record record=new Record();
                record.FileName=recordEntity.getFileName();
                record.RecID=recordEntity.getRecID();
                record.FileDir=recordEntity.getFileDir();
                record.FileSize=recordEntity.getFileSize();
                record.Item=recordEntity.getItem();
                record.Status=recordEntity.getStatus();
                record.Title=recordEntity.getTitle();
                record.UploadTime=recordEntity.getUpLoadTime();
                record.content=recordEntity.getContent();
                // The old store keeps the flag as an int: 0 becomes false and any other value
                // true.
                record.isRead=recordEntity.getIsRead()==0?false:true;
                record.content="recordItem";
                record.terId=Long.parseLong(account);
                recordList.add(record);
            }
        }

        // When no .amr entry is found, nothing is queued and the old rows stay in place.
        if (recordList.size()>0){
            mExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    RecordDatabase.this.recodeDao().insertRecodes(recordList);
                    // The old rows go only once the new ones are written.
                    recordDao.deleteByTerId(account);
                }
            });
        }
    }

    // Returns the LiveData at once, and the page arrives later. If the database is closed when the
    // task runs, nothing is posted and observers keep the previous list.
    public LiveData<List<Record>> queryRecodes(final int pageIndex, final int pageSize, final long terId){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (RecordDatabase.this.isOpen()){
                    final List<Record> records =RecordDatabase.this.recodeDao().queryRecodeList(pageIndex
                            ,pageSize,terId);
                    // LiveData.setValue must run on the main thread, so the rows are handed back
                    // through the main executor.
                    mExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            listLiveData.setValue(records);
                        }
                    });
                }
            }
        });

        return listLiveData;
    }

    // Each write from here on is queued on the disk executor and skipped without notice if the
    // database has been closed by the time it runs.
    public void insertRecords(final List<Record> records){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (RecordDatabase.this.isOpen()){
                    RecordDatabase.this.recodeDao().insertRecodes(records);
                }
            }
        });
    }

    public void delectAll(){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (RecordDatabase.this.isOpen()){
                    RecordDatabase.this.recodeDao().delectAll();
                }
            }
        });

    }

    public void insertRecord(final Record record){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (RecordDatabase.this.isOpen()){
                    RecordDatabase.this.recodeDao().insertRecode(record);
                }
            }
        });
    }

    // The row is matched by FileName, and all its other columns are overwritten from record.
    public void updateRecord(final Record record){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (RecordDatabase.this.isOpen()){
                    RecordDatabase.this.recodeDao().updateRecord(record);
                }
            }
        });
    }

    public void deleteRecords(final List<Record> recordList){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (RecordDatabase.this.isOpen()){
                    RecordDatabase.this.recodeDao().deleteRecode(recordList);
                }
            }
        });
    }

    // Room generates the implementation, RecordDao_Impl, bound to this database.
    public abstract RecordDao recodeDao();
}
