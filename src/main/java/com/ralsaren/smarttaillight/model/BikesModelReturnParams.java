/*
 * Data holder that adds only a theft-model code to the BaseReturnParams fields.
 */
package com.ralsaren.smarttaillight.model;

public class BikesModelReturnParams extends BaseReturnParams {
    private int theftmodel;

    public int getTheftmodel() {
        return theftmodel;
    }

    public void setTheftmodel(int theftmodel) {
        this.theftmodel = theftmodel;
    }
}
