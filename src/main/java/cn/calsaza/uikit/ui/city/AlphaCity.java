/*
 * Immutable pairing of a letter with its list of cities. The list reference is stored and returned
 * as given, so a change made to that list through either side shows in the group.
 */
package cn.calsaza.uikit.ui.city;

import cn.calsaza.nativeui.server.resp.SiteCityResp;

import java.util.List;

/**
 * One letter group: the letter and its cities.
 */
public class AlphaCity {
    private final String alpha;
    private final List<SiteCityResp> alphaCityList;

    public AlphaCity(String alpha, List<SiteCityResp> alphaCityList) {
        this.alpha = alpha;
        this.alphaCityList = alphaCityList;
    }

    public String getAlpha() {
        return alpha;
    }

    public List<SiteCityResp> getAlphaCityList() {
        return alphaCityList;
    }
}
