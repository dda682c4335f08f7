/*
 * Callback through which the DuInputData entries loaded for a keyword query are delivered.
 */
package unnamed;

import com.duapps.ad.input.DuInputData;

import java.util.List;

/**
 * 热搜或者词推获取数据监听器
 *
 */
public interface InputDataListener {

    void onDataLoaded(List<DuInputData> data);

}
