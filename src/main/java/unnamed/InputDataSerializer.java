package unnamed;

import com.duapps.ad.input.DuInputData;

import java.util.List;
import java.util.Map;

/**
 * Writes the saved report and white-time state in the text forms InputDataCache reads back
 * (getReportKeyPkg, getReportList, getWhiteList). Each gives "" for an empty input.
 */
public final class InputDataSerializer {
    private InputDataSerializer() {
    }

    /**
     * "key:input,pkg,detail,time" entries joined by "@f@".
     */
    public static String inputMapToString(Map<String, DuInputData> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, DuInputData> entry : map.entrySet()) {
            sb.append(sb.length() > 0 ? "@f@" : "").append(entry.getKey()).append(':').append(fields(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * "input,pkg,detail,time" items joined by "@f@".
     */
    public static String listToString(List<DuInputData> list) {
        StringBuilder sb = new StringBuilder();
        synchronized (list) {
            for (DuInputData data : list) {
                sb.append(sb.length() > 0 ? "@f@" : "").append(fields(data));
            }
        }
        return sb.toString();
    }

    /**
     * "pkg:time" pairs joined by ",".
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(sb.length() > 0 ? "," : "").append(entry.getKey()).append(':').append(entry.getValue());
        }
        return sb.toString();
    }

    private static String fields(DuInputData data) {
        return data.getInput() + "," + data.getPkg() + "," + data.getTitle() + "," + data.getTime();
    }
}
