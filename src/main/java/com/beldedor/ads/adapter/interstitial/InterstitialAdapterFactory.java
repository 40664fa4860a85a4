/*
 * Turns an ad network name into an interstitial adapter for that network. For most networks it
 * also requires JarNameFilter to report that network's SDK as enabled. The chain tests names one
 * by one, and the first branch whose name and enabled check both pass decides the result. Most
 * branches build a new adapter, some go through a static create(context), and AdMob rewarded
 * returns one shared instance. createAdapter exposes the same lookup through the generic
 * AdAdapterFactory type, so callers get null for unknown names and disabled SDKs either way.
 */
package com.beldedor.ads.adapter.interstitial;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.adapter.interstitial.network.AdMobInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.AdMobRewardedAdapter;
import com.beldedor.ads.adapter.interstitial.network.AppLovinIncentivizedAdapter;
import com.beldedor.ads.adapter.interstitial.network.BatmobiInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.DapInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.FacebookInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.FbnInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.GdtInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.InMobiInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.InnerInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.InterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.IronSourceInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.IronSourceRewardedAdapter;
import com.beldedor.ads.adapter.interstitial.network.MobvistaInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.NendInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.PlayableAdsInnerInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.PlayableAdsInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.UnityInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.VkInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.VungleInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.YouAppiInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.YouAppiRewardedAdapter;
import com.beldedor.ads.helper.JarNameFilter;

/**
 * 插屏广告工厂类
 */
public class InterstitialAdapterFactory extends AdAdapterFactory {

    /**
     * Each network constant matches one branch. Paired networks share one flag, so disabling AdMob
     * hides both ADMOB and ADMOB_R, and disabling IronSource hides both IronSource branches. The
     * context is used only by the branches that pass it on.
     */
    public InterstitialAdapter createInterstitialAdapter(Context context, String name) {
        // A null name throws NullPointerException here, because equals is called on it.
        if (name.equals(AdNetwork.ADMOB.getName()) && JarNameFilter.isAdMobEnabled()) {
            return new AdMobInterstitialAdapter();
        } else if (name.equals(AdNetwork.FACEBOOK.getName()) && JarNameFilter.isFacebookEnabled()) {
            return new FacebookInterstitialAdapter();
        } else if (name.equals(AdNetwork.INNER.getName())) {
            return new InnerInterstitialAdapter();
        } else if (name.equals(AdNetwork.FBN.getName()) && JarNameFilter.isFacebookEnabled()) {
            return new FbnInterstitialAdapter();
        } else if (name.equals(AdNetwork.VUNGLE.getName()) && JarNameFilter.isVungleEnabled()) {
            return new VungleInterstitialAdapter();
        } else if (name.equals(AdNetwork.PLAYABLEADS.getName()) && JarNameFilter.isPlayableAdsEnabled()) {
            return new PlayableAdsInterstitialAdapter();
        } else if (name.equals(AdNetwork.UNITY.getName()) && JarNameFilter.isUnityEnabled()) {
            // These branches use a static create(context) instead of a constructor; Mobvista,
            // IronSource, Nend and GDT follow the same pattern.
            return UnityInterstitialAdapter.create(context);
        } else if (name.equals(AdNetwork.MOBVISTA.getName()) && JarNameFilter.isMobvistaEnabled()) {
            return MobvistaInterstitialAdapter.create(context);
        } else if (name.equals(AdNetwork.ADMOB_R.getName()) && JarNameFilter.isAdMobEnabled()) {
            // Returns the shared rewarded adapter, so repeated requests for ADMOB_R return the
            // same object and its state.
            return AdMobRewardedAdapter.getInstance();
        } else if (name.equals(AdNetwork.VK.getName()) && JarNameFilter.isVkEnabled()) {
            return new VkInterstitialAdapter();
        } else if (name.equals(AdNetwork.APPLOVIN.getName()) && JarNameFilter.isAppLovinEnabled()) {
            // The APPLOVIN name maps to the incentivized (rewarded) adapter, not a plain
            // interstitial.
            return new AppLovinIncentivizedAdapter();
        } else if (name.equals(AdNetwork.BATMOBI.getName()) && JarNameFilter.isBatmobiEnabled()) {
            return new BatmobiInterstitialAdapter();
        } else if (name.equals(AdNetwork.INMOBI.getName()) && JarNameFilter.isInMobiEnabled()) {
            return new InMobiInterstitialAdapter();
        } else if (name.equals(AdNetwork.IRONSOURCE.getName()) && JarNameFilter.isIronSourceEnabled()) {
            return IronSourceInterstitialAdapter.create(context);
        } else if (name.equals(AdNetwork.IRONSOURCE_R.getName()) && JarNameFilter.isIronSourceEnabled()) {
            return IronSourceRewardedAdapter.create(context);
        } else if (name.equals(AdNetwork.PLAYABLEADS_INNER.getName()) && JarNameFilter.isPlayableAdsInnerEnabled()) {
            return new PlayableAdsInnerInterstitialAdapter();
        } else if (name.equals(AdNetwork.DAP.getName()) && JarNameFilter.isDapEnabled()) {
            return new DapInterstitialAdapter();
        } else if (name.equals(AdNetwork.NEND.getName()) && JarNameFilter.isNendEnabled()) {
            return NendInterstitialAdapter.create(context);
        } else if (name.equals(AdNetwork.GDT.getName()) && JarNameFilter.isGdtEnabled()) {
            return GdtInterstitialAdapter.create(context);
        } else if (name.equals(AdNetwork.YOUAPPI.getName()) && JarNameFilter.isYouAppiEnabled()) {
            // The YouAppi adapters take the context in their constructors.
            return new YouAppiInterstitialAdapter(context);
        } else if (name.equals(AdNetwork.YOUAPPI_R.getName()) && JarNameFilter.isYouAppiEnabled()) {
            return new YouAppiRewardedAdapter(context);
        }
        // Reached for an unknown name and also for a known name whose SDK is disabled; callers
        // must handle null.
        return null;
    }

    @Override
    public BaseAdAdapter createAdapter(Context context, String name) {
        // Lets code that holds only an AdAdapterFactory get interstitial adapters, with the same
        // null result.
        return createInterstitialAdapter(context, name);
    }
}
