/*
 * Creates UI controller objects by reflection, so this package needs no compile-time link to their
 * classes, and returns null when the configured scheme is NONE_STYLE or any lookup fails. It also
 * keeps a shared assets path set through initPlayerAssets and reads a recommendation flag from the
 * controller class.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.api;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.plugin.PluginBase;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class UIFactoryCreate {

    /**
     * Static and public; only initPlayerAssets writes it here, and it stays null until that call.
     */
    public static String assetsFilePath = null;

    public static IUIController createMediaController(Context context) {

        IUIController mediaController = null;
        try {
            // NONE_STYLE means no UI controller at all; callers get null just as on a failure, so
            // they can't tell the two apart.
            if (UIconfig.mScheme == UIconfig.SCHEME.NONE_STYLE) {
                return null;
            }
            // create by reflection
            Class<?> preAdClazz = Class
                    .forName("com.tencent.qqlive.mediaplayer.uicontroller.UIController");
            // These types must match the constructor's declared parameters exactly, and
            // getConstructor finds only public constructors; a changed signature shows up as a
            // logged exception and a null result.
            Class<?>[] pType = {
                Class.forName("android.content.Context")
            };
            Constructor con = preAdClazz.getConstructor(pType);
            Object[] obj = {
                context
            };
            mediaController = (IUIController) con.newInstance(obj);
        } catch (Throwable e) {
            QLogUtil.e("MediaPlayerMgr", e);
        }
        return mediaController;
    }

    public static PluginBase createMediaControllerPlugin(Context context, ViewGroup parentView) {

        PluginBase pluginUIController = null;
        try {
            if (UIconfig.mScheme == UIconfig.SCHEME.NONE_STYLE) {
                return null;
            }
            // create by reflection
            Class<?> preAdClazz = Class
                    .forName("com.tencent.qqlive.mediaplayer.uicontroller.UIControllerPlugin");
            // The order Context then ViewGroup must match both the constructor's signature and the
            // argument array below.
            Class<?>[] pType = {
                    Class.forName("android.content.Context"),
                    Class.forName("android.view.ViewGroup"),
            };
            Constructor con = preAdClazz.getConstructor(pType);
            Object[] obj = {
                    context,
                    parentView
            };
            pluginUIController = (PluginBase) con.newInstance(obj);
            // The returned flag is discarded here; any failure inside the call is logged by
            // getIsRecommand itself.
            UIFactoryCreate.getIsRecommand();
        } catch (Throwable e) {
            QLogUtil.e("MediaPlayerMgr", e);
        }
        return pluginUIController;
    }

    public static boolean getIsRecommand() {
        boolean reComand = false;
        Class<?> preAdClazz = null;
        try {
            preAdClazz = Class
                    .forName("com.tencent.qqlive.mediaplayer.uicontroller.UIController");
            Method getInstanceMethod = preAdClazz.getMethod("getIsRecommand");
            // invoke is given no receiver object; any exception, including one from unboxing a
            // null result, is caught and the method returns false.
            Boolean result = (Boolean) getInstanceMethod.invoke(null);
            reComand = result;
        } catch (Throwable e) {
            QLogUtil.e("MediaPlayerMgr", e);
        }
        return reComand;
    }

    public static void initPlayerAssets(String assetsPath) {
        assetsFilePath = assetsPath;
    }

}
