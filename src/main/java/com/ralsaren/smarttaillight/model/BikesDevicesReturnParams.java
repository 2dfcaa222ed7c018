/*
 * Response holder that carries a list of bike entries on top of the BaseReturnParams fields. Each
 * ResultBean pairs a bike's numeric ID with its device id, theft-model code, picture, name,
 * version and contact details. In this code, BikeList reads ID, DeviceId, TheftModel and BikeName
 * from these beans, and BikeName rewrites BikeName after a rename. Both toString methods render
 * every field, so the outer string nests each bean's text.
 */
package com.ralsaren.smarttaillight.model;

import java.util.List;

public class BikesDevicesReturnParams extends BaseReturnParams{

    /**
     * Stays null until set, so callers that loop over getResult().size() need it set first.
     */
    private List<ResultBean> result;


    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One bike entry. BikeList strips the colons from DeviceId before it stores the id, and
     * BikeName matches entries by ID when it updates a name.
     */
    public static class ResultBean {

        private int ID;
        private String DeviceId;
        private int TheftModel;
        private String BikePic;
        private String BikeName;
        private String BikeVer;
        private String ContactNickName;
        private String ContactPhone;

        @Override
        public String toString() {
            // Includes every field, contact nickname and phone among them.
            return "ResultBean{" +
                    "ID=" + ID +
                    ", DeviceId='" + DeviceId + '\'' +
                    ", TheftModel=" + TheftModel +
                    ", BikePic='" + BikePic + '\'' +
                    ", BikeName='" + BikeName + '\'' +
                    ", BikeVer='" + BikeVer + '\'' +
                    ", ContactNickName='" + ContactNickName + '\'' +
                    ", ContactPhone='" + ContactPhone + '\'' +
                    '}';
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getDeviceId() {
            return DeviceId;
        }

        public void setDeviceId(String DeviceId) {
            this.DeviceId = DeviceId;
        }

        public int getTheftModel() {
            return TheftModel;
        }

        public void setTheftModel(int TheftModel) {
            this.TheftModel = TheftModel;
        }

        public String getBikePic() {
            return BikePic;
        }

        public void setBikePic(String BikePic) {
            this.BikePic = BikePic;
        }

        public String getBikeName() {
            return BikeName;
        }

        public void setBikeName(String BikeName) {
            this.BikeName = BikeName;
        }

        public String getBikeVer() {
            return BikeVer;
        }

        public void setBikeVer(String BikeVer) {
            this.BikeVer = BikeVer;
        }

        public String getContactNickName() {
            return ContactNickName;
        }

        public void setContactNickName(String ContactNickName) {
            this.ContactNickName = ContactNickName;
        }

        public String getContactPhone() {
            return ContactPhone;
        }

        public void setContactPhone(String ContactPhone) {
            this.ContactPhone = ContactPhone;
        }
    }

    @Override
    public String toString() {
        // List.toString calls each ResultBean.toString, so the output lists every bike in full; a
        // null list prints as "result=null".
        return "BikesDevicesReturnParams{" +
                "result=" + result +
                '}';
    }
}
