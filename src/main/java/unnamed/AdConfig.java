/*
 * Gson-filled model of the ad config: a list of DSP entries and a map from DSP name to a list of
 * unit ids. Lookups use the name that AdPlatform.toString() returns, and both getters tolerate
 * missing sections.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ad config: each DSP's app id, and the unit ids configured per DSP name.
 */
public class AdConfig {
    private List<AdConfigDspInfo> dspInfoList;
    private Map<String, List<String>> unitIds;

    /**
     * The DSP entry with the name (the last one when several match), or null.
     */
    public AdConfigDspInfo getDspInfo(String dspName) {
        AdConfigDspInfo found = null;
        // A missing dspInfoList is walked as an empty list, so the result is null. dspName must
        // not be null, because equals is called on it.
        for (AdConfigDspInfo info : dspInfoList == null ? new ArrayList<AdConfigDspInfo>() : dspInfoList) {
            // There is no break, so a later entry with the same name replaces an earlier match.
            if (dspName.equals(info.getName())) {
                found = info;
            }
        }
        return found;
    }

    public List<AdConfigDspInfo> getDspInfoList() {
        return dspInfoList;
    }

    /**
     * The platform's unit ids; empty when it has none.
     */
    public List<String> getUnitIds(AdPlatform platform) {
        // Keyed by DSP name, e.g. MOPUB_REWARD looks up "MopubReward"; a missing map or key falls
        // through to a new empty list.
        List<String> ids = unitIds == null ? null : unitIds.get(platform.toString());
        return ids == null ? new ArrayList<String>() : ids;
    }

    /**
     * What one engine is built with: its unit id.
     */
    public static class AdEngineConfig {
        private final String unitId;

        public AdEngineConfig(String unitId) {
            this.unitId = unitId;
        }

        public String getUnitId() {
            return unitId;
        }
    }

    /**
     * One DSP: its name (AdPlatform.toString()) and app id.
     */
    public static class AdConfigDspInfo {
        private String name;
        private String appId;

        public String getName() {
            return name;
        }

        public String getAppId() {
            return appId;
        }
    }
}
