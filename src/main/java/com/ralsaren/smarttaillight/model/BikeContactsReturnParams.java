/*
 * Gson model of the emergency-contact list answer: the base status and message plus a list of
 * contacts. Each contact has an id, typ, nickname and phone, read through getters only.
 */
package com.ralsaren.smarttaillight.model;

import java.util.List;

/**
 * The bike owner's emergency contacts; typ 1 is the main contact, 2 the secondary one.
 */
public class BikeContactsReturnParams extends BaseReturnParams {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private int id;
        private int typ;
        private String nickname;
        private String phone;

        public int getId() {
            return id;
        }

        public int getTyp() {
            return typ;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }
    }
}
