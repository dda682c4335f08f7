/*
 * Adapts a MoPub NativeAd to the NativeAdData interface by copying its native fields into a string
 * map once, at construction. The nested extractor reaches the ad's internal JSON through
 * ReflectionUtil and maps its keys onto the names the getters read: title, subtitle, cta,
 * coverurl, iconurl, storeurl and imptracker. When extraction yields null, each getter that reads
 * the map returns an empty string instead.
 */
package unnamed;

import com.mopub.nativeads.NativeAd;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MopubNativeAdData implements NativeAdData {
    /**
     * Native fields.
     */
    private HashMap fields;

    public MopubNativeAdData(NativeAd ad) {
        fields = extractFields(ad);
    }


    @Override
    public String getPlatformName() {
        return "mopub";
    }

    @Override
    public String getTitle() {
        // In a built map every key is present, because optString stores an empty string for a
        // missing JSON key.
        return (fields == null ? "" : StringUtil.toSafeString(fields.get("title")));
    }

    @Override
    public String getSubtitle() {
        return (fields == null ? "" : StringUtil.toSafeString(fields.get("subtitle")));
    }

    @Override
    public String getCallToAction() {
        return (fields == null ? "" : StringUtil.toSafeString(fields.get("cta")));
    }

    @Override
    public String getCoverUrl() {
        return (fields == null ? "" : StringUtil.toSafeString(fields.get("coverurl")));
    }

    @Override
    public String getIconUrl() {
        return (fields == null ? "" : StringUtil.toSafeString(fields.get("iconurl")));
    }

    @Override
    public String getStoreUrl() {
        return (fields == null ? "" : StringUtil.toSafeString(fields.get("storeurl")));
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public String getImpressionTrackers() {
        return (fields == null ? "" : StringUtil.toSafeString(fields.get("imptracker")));
    }


    @Override
    public String getSdkVersion() {
        return "5.2.0";
    }

    /**
     * Delegates to the nested extractor only when its version condition holds; otherwise the
     * result is null and the getters fall back to empty strings.
     */
    public HashMap<String, String> extractFields(Object ad) {
        if ("4.15.0".equals("5.2.0") || "4.20.0".equals("5.2.0")) {
            return new MopubNativeFieldExtractor().extractFields(ad);
        }
        return null;
    }

    /**
     * Mopub native fields extractor.
     */
    static class MopubNativeFieldExtractor implements NativeFieldExtractor {
        @Override
        public HashMap<String, String> extractFields(Object ad) {
            if (ad == null) {
                return null;
            } else {
                HashMap<String, String> fields = new HashMap<>();
                try {
                    // Both reads go by field name; any exception from them, including a null JSON
                    // object on the next line's use, lands in the catch below and makes the method
                    // return null.
                    Object nativeMoPubAdapter = ReflectionUtil.getField(ad, "mBaseNativeAd");
                    JSONObject object = (JSONObject) ReflectionUtil.getField(nativeMoPubAdapter, "mJsonObject");

                    String CLICK_URL = "clk";
                    String iconURL = "iconimage";
                    String imageURL = "mainimage";
                    String text = "text";
                    String title = "title";
                    String CALL_TO_ACTION = "ctatext";
                    String TRACKER = "imptracker";

                    // Example: JSON with clk and title but no ctatext gives storeurl and title
                    // from those keys and cta as an empty string.
                    String clickDestinationUrl = object.optString(CLICK_URL);
                    fields.put("storeurl", clickDestinationUrl);
                    fields.put("iconurl", object.optString(iconURL));
                    fields.put("coverurl", object.optString(imageURL));
                    fields.put("subtitle", object.optString(text));
                    fields.put("title", object.optString(title));
                    fields.put("cta", object.optString(CALL_TO_ACTION));

                    //is it right to add the tracker of mopub?
                    JSONArray trackers = object.optJSONArray(TRACKER);
                    int trackerLen = trackers.length();
                    StringBuilder trackersStr = new StringBuilder();
                    // Trackers are joined with commas and no trailing comma: ["a","b"] becomes
                    // "a,b", and an empty array gives an empty string.
                    for (int i = 0; i < trackerLen; i++) {
                        trackersStr.append(trackers.optString(i));
                        if (i != trackerLen - 1) {
                            trackersStr.append(",");
                        }
                    }
                    fields.put("imptracker", trackersStr.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                return fields;
            }
        }
    }
}
