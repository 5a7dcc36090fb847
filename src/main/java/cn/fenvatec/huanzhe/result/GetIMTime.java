package cn.fenvatec.huanzhe.result;

import cn.fenvatec.common.result.YLResult;

/**
 * Reply of getImTime: data {video_one_service_seconds}, the service time of the call.
 */
public class GetIMTime extends YLResult {
    private Data data;

    public static class Data {
        private int video_one_service_seconds;

        public int getVideo_one_service_seconds() {
            return video_one_service_seconds;
        }
    }

    public Data getData() {
        return data;
    }
}
