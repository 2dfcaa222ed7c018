package com.ralsaren.smarttaillight.model;

import java.util.List;

/**
 * A bike's warning messages. The capitalised field names are the JSON keys Gson reads.
 */
public class BikesMsgReturnParams extends BaseReturnParams {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private int ID;
        private String DeviceId;
        private int Status;
        /**
         * 1 when the message has a position (Lng, Lat).
         */
        private int GpsStatus;
        private String Lng;
        private String Lat;
        private String CreateDate;
        private String Remark;
        /**
         * Marked for deletion in WarnMsgActivity's edit mode; not sent by the server.
         */
        private boolean IsMark;

        public int getID() {
            return ID;
        }

        public String getDeviceId() {
            return DeviceId;
        }

        public int getStatus() {
            return Status;
        }

        public int getGpsStatus() {
            return GpsStatus;
        }

        public String getLng() {
            return Lng;
        }

        public String getLat() {
            return Lat;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public String getRemark() {
            return Remark;
        }

        public boolean getIsMark() {
            return IsMark;
        }

        public void setIsMark(boolean IsMark) {
            this.IsMark = IsMark;
        }
    }
}
