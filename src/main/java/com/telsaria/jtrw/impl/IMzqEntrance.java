/*
 * Declares a fluent entry point: every setter returns IMzqEntrance, so callers can chain
 * configuration calls and then trigger a load, open or release action. The load and open methods
 * return void, so the only result channel this interface itself offers is the IApiDataCallBack
 * passed to setApiDataCallBackListener. getMzqId is the only method that returns a value directly.
 */
package com.telsaria.jtrw.impl;

import com.telsaria.jtrw.mzqjtrw.impl.IApiDataCallBack;

public interface IMzqEntrance {

    /**
     * Registers the listener that the interface offers as the way to receive data, since the load
     * methods return nothing.
     */
    IMzqEntrance setApiDataCallBackListener(IApiDataCallBack apiDataCallBack);

    IMzqEntrance setAppId(String appId);

    IMzqEntrance setAppSecret(String appSecret);

    IMzqEntrance setPrivacyConfig(MzqPrivacyConfig privacyConfig);

    IMzqEntrance agreePrivacyStrategy(boolean agree);

    IMzqEntrance setNickName(String nickName);

    IMzqEntrance setHeadPortrait(String headPortrait);

    IMzqEntrance setWxAppId(String wxAppId);

    IMzqEntrance setGaid(String gaid);

    IMzqEntrance setOaId(String oaId);

    IMzqEntrance setPage(int page);

    IMzqEntrance setPageSize(int pageSize);

    IMzqEntrance setTaskSortStyle(int sortStyle);

    IMzqEntrance setTaskCollectionId(int collectionId);

    IMzqEntrance setTaskPlatformId(int platformId);

    IMzqEntrance setTaskOldFlag(int flag);

    IMzqEntrance setTaskSubmitStatus(int status);

    IMzqEntrance setUserId(String userId);

    IMzqEntrance setTaskOrderType(String orderType);

    IMzqEntrance setRunInUiThread(boolean isRunInUiTrue);

    IMzqEntrance enabledX5Core(boolean enabled);

    IMzqEntrance setForegroundService(boolean enabled);

    void loadMyTaskRecode();

    void loadApplyingTask();

    void loadCollectionList();

    void loadTaskList();

    void openTask();

    void openTaskDetails(String taskId);

    void openMyTask();

    void openMyReleaseTask();

    void releaseTask();

    String getMzqId();

    void release();

}
