// Stand-in server part: the voice records the trackers upload, the record commands sent to them,
// and the paths of the record component's requests.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordApi {
    private final List<Map<String, Object>> mRecords = new ArrayList<>();
    /** The record commands sent, in order: the body's fields and "path", the path it came by. */
    public final List<Map<String, Object>> commands = new ArrayList<>();
    /** terId -> the record command the tracker has not yet answered with a record. */
    private final Map<Long, Map<String, Object>> mPending = new HashMap<>();

    RecordApi(StubServer server) {
        server.on("api/SoundRecord/GetSoundRecordQuery", new StubServer.Api() {
            @Override
            public Object handle(Map<String, String> params, String body) {
                return query(Long.parseLong(params.get("TerId")), params.get("StartTime"));
            }
        });
        onSend(server, "api/SendOrder/PostSoundRecord");
        onSend(server, "api/sendorder/post");
    }

    private void onSend(StubServer server, final String path) {
        server.on(path, new StubServer.Api() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(Map<String, String> params, String body) {
                return send(path, StubServer.GSON.fromJson(body, Map.class));
            }
        });
    }

    /** A record a tracker uploaded (the trackers' side, which no app request covers). */
    public synchronized void addRecord(long terId, String fileName, String fileDir, String uploadTime) {
        Map<String, Object> record = new HashMap<>();
        record.put("terId", terId);
        record.put("FileName", fileName);
        record.put("RecID", mRecords.size() + 1);
        record.put("FileDir", fileDir);
        record.put("FileQty", 1);
        record.put("UploadTime", uploadTime);
        record.put("FinishedTime", uploadTime);
        mRecords.add(record);
        mPending.remove(terId);
    }

    private synchronized Map<String, Object> query(long terId, String startTime) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> record : mRecords) {
            String time = (String) record.get("UploadTime");
            if (record.get("terId").equals(terId) && (startTime == null || time.compareTo(startTime) > 0)) {
                items.add(record);
            }
        }
        Collections.sort(items, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((String) b.get("UploadTime")).compareTo((String) a.get("UploadTime"));
            }
        });
        Map<String, Object> reply = StubServer.reply(true, "");
        reply.put("Items", items);
        return reply;
    }

    /** Keeps the command; answers 10 (already recording) while an earlier one is unanswered, else 0. */
    private synchronized Map<String, Object> send(String path, Map<String, Object> command) {
        command.put("path", path);
        commands.add(command);
        long terId = ((Number) command.get("terId")).longValue();
        boolean busy = mPending.containsKey(terId);
        if (!busy) {
            mPending.put(terId, command);
        }
        Map<String, Object> reply = StubServer.reply(true, "");
        reply.put("Result", busy ? 10 : 0);
        return reply;
    }
}
