/*
 * Pairs a loaded MTGRewardVideoHandler with its unit id and placement id, so callers can check
 * readiness and show the ad later through one stored object.
 */
package unnamed;

import com.mintegral.msdk.out.MTGRewardVideoHandler;

public class MobvistaRewardAdData {

    private MTGRewardVideoHandler rewardHandler;

    private String unitId;

    private String placementId;

    public MobvistaRewardAdData(MTGRewardVideoHandler rewardHandler, String unitId, String placementId) {
        this.rewardHandler = rewardHandler;
        this.unitId = unitId;
        this.placementId = placementId;

    }

    public void show() {

        rewardHandler.show(placementId);
    }

    /**
     * Returns false for a null handler instead of throwing.
     */
    public boolean isReady() {
        if(rewardHandler != null && rewardHandler.isReady()) {
            return true;
        }
        return false;
    }
}
