/*
 * Immutable holder of a city's name, set once through the constructor.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * 城市
 */
public class SiteCityResp {
    private final String name;

    public SiteCityResp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
