/*
 * Static helpers around ARouter for building fragments, starting activities and fetching provider
 * services. Service getters return null until QlMobileApp reports hasInitARouter, so callers must
 * handle null. Fragment getters instead fall back to a NotSupportFragment when the route yields
 * nothing. The navigation helpers copy extras from an Intent or Bundle onto the Postcard as
 * Serializable values. When a context is given, they add CLEAR_TOP and SINGLE_TOP so an existing
 * instance of the target activity is brought forward rather than stacked; without one, they call
 * navigation() with no arguments.
 */
package com.sellalia.router;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.NotSupportFragment;
import com.sellalia.utils.MyOptional;

import java.io.Serializable;

public class ARouterUtils {

    /**
     * A null navigation result is replaced by a NotSupportFragment, so callers never receive null.
     */
    public static Fragment getFragment(String fragmentPath){
        Fragment fragment = (Fragment) ARouter.getInstance().build(fragmentPath).navigation();
        return null == fragment?new NotSupportFragment():fragment;
    }

    public static void navigate(String path){
        ARouter.getInstance().build(path).navigation();
    }

    public static IJpushService getJpushService() {

        // Keeps ARouter from being used before it is initialized. The same check precedes each of
        // the five service getters here.
        if (!QlMobileApp.getInstance().hasInitARouter) {
            return null;
        }

        return ARouter.getInstance().navigation(IJpushService.class);
    }

    public static OptionsTradeService getOptionsTradeService() {

        if (!QlMobileApp.getInstance().hasInitARouter) {
            return null;
        }

        return ARouter.getInstance().navigation(OptionsTradeService.class);
    }

    public static QqZhhtService getQqZhhtService() {

        if (!QlMobileApp.getInstance().hasInitARouter) {
            return null;
        }

        return ARouter.getInstance().navigation(QqZhhtService.class);
    }

    /**
     * Adds one string extra under key before navigating; the null fallback matches getFragment.
     */
    public static Fragment getFragmentWithParams(String fragmentPath, String key, String param){
        Postcard post = ARouter.getInstance().build(fragmentPath);
        post.withString(key, param);
        Object obj = post.navigation();
        Fragment fragment = (Fragment) obj;
        return  null == fragment?new NotSupportFragment():fragment;
    }

    public static HqService getHqService() {

        if (!QlMobileApp.getInstance().hasInitARouter) {
            return null;
        }

        return ARouter.getInstance().navigation(HqService.class);
    }

    /**
     * 启动可能导致界面重复的模块
     */
    @SuppressLint("WrongConstant")
    public static void startActivityByPath(String activityPath,Context context){
        Postcard post = ARouter.getInstance().build(activityPath);
        if(null!=context){
            // The flags apply only when a context is given; the branch without a context navigates
            // without them.
            post.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            post.navigation(context);
        }else{
            post.navigation();
        }
    }

    public static void navigateWithIntent(String path,Intent intent,Activity context){
        // Delegates with a null requestCode, so the target is started without asking for a result.
        ARouterUtils.navigateWithIntentRequest(path,intent,context,null);
    }

    @SuppressLint("WrongConstant")
    public static void navigateWithIntentRequest(String path,Intent intent,Activity context,Integer requestCode){

        Postcard post = ARouter.getInstance().build(path);
        //intent有可能为null值，通过MyOptional处理
        MyOptional.ofNullable(intent).ifPresent(bundleReceived->{
            // The lambda argument is cast back to Intent. A null extras bundle leaves the postcard
            // with no extras.
            Bundle mBundle = ((Intent) bundleReceived).getExtras();
            if (mBundle == null) {
                return;
            }
            for (String key : mBundle.keySet()) {
                // Each extra must be Serializable, since it is cast before being added; a String
                // or Integer extra passes.
                post.withSerializable(key, (Serializable) mBundle.get(key));
            }
        });
         if(null!=context){
            post.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A non-null requestCode starts the target for a result through the Activity;
            // otherwise it is a plain start.
            if(null!=requestCode){
                post.navigation(context,requestCode);
            }else{
                post.navigation(context);
            }
        }else{
            post.navigation();
        }
    }

    @SuppressLint("WrongConstant")
    public static void navigateWithBundle(String path,Bundle bundle,Context context){

        Postcard post = ARouter.getInstance().build(path);
        //bundle有可能为null值，通过MyOptional处理
        MyOptional.ofNullable(bundle).ifPresent(mBundle->{
            // The loop reads the outer bundle rather than the lambda argument; both refer to the
            // same non-null object here.
            for (String key : bundle.keySet()) {
                post.withSerializable(key, (Serializable) bundle.get(key));
            }
        });
        if(null!=context){
            post.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            post.navigation(context);
        }else{
            post.navigation();
        }
    }

    @SuppressLint("WrongConstant")
    public static void navigateWithBundleRequest(String path,Bundle bunledReceived,Activity context,Integer requestCode){

        Postcard post = ARouter.getInstance().build(path);
        //bundle有可能为null值，通过MyOptional处理
        MyOptional.ofNullable(bunledReceived).ifPresent(mBundle->{
            for (String key : bunledReceived.keySet()) {
                post.withSerializable(key, (Serializable) bunledReceived.get(key));
            }
        });
        if(null!=context){
            post.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(null!=requestCode){
                post.navigation(context,requestCode);
            }else{
                post.navigation(context);
            }
        }else{
            post.navigation();
        }
    }

    public static HSstockTradeService getHSstockTradeService() {

        if (!QlMobileApp.getInstance().hasInitARouter) {
            return null;
        }

        return ARouter.getInstance().navigation(HSstockTradeService.class);
    }

    //判断两个页面是否属于同类型的Activity或Fragment
    public static boolean isSameComponentType(Object mComponent,Object mTargetComponent){

        // Names start empty, so an argument that is neither a Fragment nor an Activity keeps an
        // empty name and the method returns false.
        String mClassName = "";
        String mTargetClassName = "";

        if(null!=mComponent&&null!=mTargetComponent){
            if(mComponent instanceof Fragment||mComponent instanceof Activity){
                mClassName = mComponent.getClass().getName();
            }

            if(mTargetComponent instanceof Fragment||mTargetComponent instanceof Activity){
                mTargetClassName = mTargetComponent.getClass().getName();
            }

            if(!TextUtils.isEmpty(mClassName)&&!TextUtils.isEmpty(mTargetClassName)){
                // Only full class names are compared. Two instances of one Fragment subclass
                // return true, while a Fragment and an Activity never match.
                if(TextUtils.equals(mClassName,mTargetClassName)){
                    return true;
                }
            }
        }

        return false;
    }

}
