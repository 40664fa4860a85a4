package com.beldedor.ads.wrapper.banner;

public class BannerAd {

    /**
     * Hears once when the online config's banner placements have been parsed.
     */
    public interface BannerConfigLoadListener {
        /**
         * BeldedorBannerAd answers this by running its load again.
         */
        void onConfigLoaded();
    }
}
