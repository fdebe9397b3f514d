/*
 * Holds a single string, nen, set by constructor or setter and read by getNen.
 */
package com.fennovo.colorbrushlib;

public class JsonBean {
    private String nen;

    public String getNen() {
        return nen;
    }

    public void setNen(String nen) {
        this.nen = nen;
    }

    public JsonBean(String nen) {
        this.nen = nen;
    }


}
