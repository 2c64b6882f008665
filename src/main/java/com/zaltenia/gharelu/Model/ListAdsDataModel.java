package com.zaltenia.gharelu.Model;

import java.util.List;

/**
 * Holds the ads that the exit grid shows.
 */
public class ListAdsDataModel {
    private List<AdsDataModel> advertisement;

    public List<AdsDataModel> getAdvertisement() {
        return advertisement;
    }
}
