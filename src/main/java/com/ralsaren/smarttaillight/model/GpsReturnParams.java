/*
 * Gson model of a GPS track answer: the base status and message plus a list of points. lat, lng
 * and time stay strings as received, so callers do any number parsing themselves.
 */
package com.ralsaren.smarttaillight.model;

import java.util.List;

/**
 * A bike's GPS points; MapActivity parses lat and lng with Double.parseDouble.
 */
public class GpsReturnParams extends BaseReturnParams {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String lat;
        private String lng;
        private String time;

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getTime() {
            return time;
        }
    }
}
