/*
 * Maps each network constant to the lowercase name that a config's aff_name carries. Adapters
 * return that name from getType, and factories match aff names against getName, as
 * ExitAdapterFactory does for exit_inner_single.
 */
package com.beldedor.ads.adapter.common;

/**
 * The networks a config's aff_name can name.
 */
public enum AdNetwork {
    ADMOB("admob"),
    ADMOB_R("admob_r"),
    FACEBOOK("facebook"),
    FBN("fbn"),
    INNER("inner"),
    EXIT_INNER_LIST("exit_inner_list"),
    EXIT_INNER_SINGLE("exit_inner_single"),
    VUNGLE("vungle"),
    PLAYABLEADS("playableads"),
    PLAYABLEADS_INNER("playableads_inner"),
    UNITY("unity"),
    MOBVISTA("mobvista"),
    VK("vk"),
    APPLOVIN("applovin"),
    BATMOBI("batmobi"),
    INMOBI("inmobi"),
    IRONSOURCE("ironsource"),
    IRONSOURCE_R("ironsource_r"),
    DAP("dap"),
    NEND("nend"),
    GDT("gdt"),
    YOUAPPI("youappi"),
    YOUAPPI_R("youappi_r"),
    DOMOB("domob"),
    MAIO("maio");

    private final String name;

    AdNetwork(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
