/*
 * Gson model of the login answer: it extends the base status and message with token, expiretime,
 * contactcount and a nested user. Everything is read-only apart from the user's bike count.
 */
package com.ralsaren.smarttaillight.model;

/**
 * Login answer: the token, its expiry (ms since epoch), how many emergency contacts the user has,
 * and the user. PrefUtils caches the user.
 */
public class UsersReturnParams extends BaseReturnParams {
    private String token;
    private long expiretime;
    private int contactcount;
    private UserBean result;

    public String getToken() {
        return token;
    }

    public long getExpiretime() {
        return expiretime;
    }

    public int getContactcount() {
        return contactcount;
    }

    public UserBean getResult() {
        return result;
    }

    public static class UserBean {
        private int userid;
        private String nickname;
        private String mobile;
        private String avatar;
        private int bikecount;

        public int getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getBikecount() {
            return bikecount;
        }

        /**
         * The only setter in the model, which lets code adjust a held user's bike count without
         * another login answer.
         */
        public void setBikecount(int bikecount) {
            this.bikecount = bikecount;
        }
    }
}
