/*
 * Holds one row read by RecordDao.getAllRecordMsgByAccount. The fields are package-private so that
 * DAO fills them directly, and code outside the package reads them only through the getters.
 */
package cn.zalvotec.record.data.local.olddb;

/**
 * A row of the pre-Room record store (see RecordDao). isRead is kept as 0 (unread) or 1.
 */
public class RecordEntity {
    /**
     * The old table's primary key, so each fileName is unique among the rows read.
     */
    String fileName;
    int recID;
    String fileDir;
    int fileSize;
    int item;
    int status;
    String title;
    String upLoadTime;
    String content;
    int isRead;

    public String getFileName() {
        return fileName;
    }

    public int getRecID() {
        return recID;
    }

    public String getFileDir() {
        return fileDir;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getItem() {
        return item;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUpLoadTime() {
        return upLoadTime;
    }

    public String getContent() {
        return content;
    }

    public int getIsRead() {
        return isRead;
    }
}
