package cn.zalvotec.record.data.remote;

import cn.zalvotec.base.network.BaseRequest;
import cn.zalvotec.record.data.remote.model.PostRecordModel;

/**
 * Sends the record command (a PostSoundRecordRequestModel as JSON body); the caller gives the path.
 */
public abstract class PostSoundRecordRequest extends BaseRequest<PostRecordModel> {
}
