package com.obtatec.aora.market.control;

import com.aora.base.datacollect.BaseCollectManager;

/**
 * 市场的行为统计，沿用基础库 BaseCollectManager 的记录与上传（addRecord、addNetRecord、getCollectInfo）
 */
public class DataCollectManager extends BaseCollectManager {
}
