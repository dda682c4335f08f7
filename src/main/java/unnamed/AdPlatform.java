/*
 * Ad platforms, each carrying its DSP name; name() still gives the constant, e.g. MOPUB_REWARD,
 * while toString gives "MopubReward".
 */
package unnamed;

/**
 * The ad platforms; toString() gives the DSP name the ad config uses.
 */
public enum AdPlatform {
    MOBVISTA_NATIVE("MobvistaNative"), MOBVISTA_REWARD("MobvistaReward"), MOPUB_REWARD("MopubReward");

    private final String dspName;

    AdPlatform(String dspName) {
        this.dspName = dspName;
    }

    @Override
    public String toString() {
        return dspName;
    }
}
