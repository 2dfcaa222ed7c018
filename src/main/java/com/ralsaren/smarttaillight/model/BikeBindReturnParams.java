/*
 * Plain data holder that adds a theft-model code, a bike name and a bike id to the fields
 * inherited from BaseReturnParams, exposed through plain getters and setters with no checks.
 */
package com.ralsaren.smarttaillight.model;

public class BikeBindReturnParams extends BaseReturnParams {
    private int theftmodel;
    private String bikename;
    private int bikeid;

    public int getTheftmodel() {
        return theftmodel;
    }

    public void setTheftmodel(int theftmodel) {
        this.theftmodel = theftmodel;
    }

    public String getBikename() {
        return bikename;
    }

    public void setBikename(String bikename) {
        this.bikename = bikename;
    }

    public int getBikeid() {
        return bikeid;
    }

    public void setBikeid(int bikeid) {
        this.bikeid = bikeid;
    }
}
