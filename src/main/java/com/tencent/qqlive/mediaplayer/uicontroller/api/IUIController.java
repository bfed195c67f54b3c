/*
 * Declares what a player UI controller must offer: touch handling, setup from user and video info,
 * attaching to a parent view with a player, surface lifecycle hooks, and notices for the
 * limited-time-free and recommendation flow covering preload, start, resume and pause.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

public interface IUIController {

    /**
     * 处理触摸事件
     * 
     * @return 是否已处理
     */
    public boolean ontouchevent(MotionEvent ev);

    /**
     * 设置UI层方案和付费信息
     * 
     * @param userInfo 付费信息
     * @param playInfo 点播、直播信息
     */
    public void initController(Context context, TVK_UserInfo userInfo,
            TVK_PlayerVideoInfo playInfo, String dlnaUrl, long playerCrashPos, long mampingtime);

    public void resetUI();

    public void readdUI();

    public void dealMiniWindow(boolean b);

    /**
     * 返回推荐值是否可用
     */
    public boolean isHaveRec();

    /**
     * UIFactoryCreate.getIsRecommand looks up a method with this exact name on the implementation
     * class by reflection, so renaming it breaks that lookup without any compile error.
     */
    public boolean getIsRecommand();

    public void InformShowRecommend();

    public void onSurfaceCreated();

    public void onSurfaceDestoryed();

    public void attachTo(ViewGroup parent, TVK_IMediaPlayer player);

    /**
     * 限时免费开始QQlive从后台拿数据，producer从Main函数拿数据
     * 
     */
    public void informPreLoad();

    /**
     * 从后台QQlive过来
     */
    public void informJustStart(boolean isRec);

    /**
     * 限时免费结束resume继续播放
     * 
     */
    public void informJustResume(boolean isRec);

    /**
     * 限时免费推荐信息页面回到QQlive pause暂停播放
     * 
     */
    public void informJustPause(boolean isRec);
}
