/*
 * Shows the game-center SDK's popups: two coupon dialogs hosted as DialogFragments and a
 * bottom-anchored confirmation dialog whose title and buttons depend on a type code. Every entry
 * point first checks isContextAvailable and does nothing when the Activity is null, finishing or
 * destroyed. The text dialog is kept in the shared static currentDialog, so a later call re-shows
 * the existing dialog instead of building a second one. Each show is mirrored to VdsAgent for view
 * tracking.
 */
package com.xiaomi.gamecenter.sdk.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.wali.basetool.log.Logger;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.xiaomi.gamecenter.sdk.bean.ActivityCouponInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.report.ReportData;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtil;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

public class DialogUtils {
    /**
     * While non-null, showTextDialog reuses this dialog, so the type, miAppEntry and listener
     * passed to a later call are ignored and the first call's texts and click handlers stay in
     * effect.
     */
    static AlertDialog currentDialog;

    /**
     * 新用户优惠券弹框
     */
    public static void showNewUserCoupon(Activity activity) {
        if (!isContextAvailable(activity)) return;
        FragmentManager fragmentManager = activity.getFragmentManager();
        CouponNewUserDialogFragment couponNewUserDialogFragment = new CouponNewUserDialogFragment();
        // prepare() runs before show() so the fragment is set up before the manager attaches it.
        couponNewUserDialogFragment.prepare();
        couponNewUserDialogFragment.show(fragmentManager,"user_coupon");
        // Runs after show() so the tracking agent sees the fragment already shown under the same
        // tag.
        VdsAgent.showDialogFragment(couponNewUserDialogFragment,fragmentManager,"user_coupon");
    }

    /**
     * 领取优惠券弹框
     */
    public static void showReceiveCoupon(Activity activity, ActivityCouponInfo activityCouponInfo) {
        if (!isContextAvailable(activity)) return;
        FragmentManager fragmentManager = activity.getFragmentManager();
        CouponReceiveDialogFragment couponReceiveDialogFragment = new CouponReceiveDialogFragment();
        // The coupon info must be set before prepare() and show(), since the fragment is shown
        // right after.
        couponReceiveDialogFragment.setCouponInfo(activityCouponInfo);
        couponReceiveDialogFragment.prepare();
        couponReceiveDialogFragment.show(fragmentManager,"receive_coupon");
        VdsAgent.showDialogFragment(couponReceiveDialogFragment,fragmentManager,"receive_coupon");
    }

    /**
     * popup box
     *
     * @param type 0 继续购买确认 1 绑定小米账号提示 2 绑定失败提示
     */
    public static void showTextDialog(final Context context, final DialogCallback listener, final MiAppEntry miAppEntry, final int type) {
        // An unusable context still notifies the listener, so the caller is not left waiting for a
        // button press.
        if (!isContextAvailable(context)) {
            listener.onDialogNotShown();
            return;
        }
        if (currentDialog == null) {
            String key = "view_show_mi_login";
            // Reported only when a new dialog is built, not when an existing one is shown again.
            ReportData.report(key, String.valueOf(type), miAppEntry);

            Logger.info("DialogUtils", "showTextDialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "mio_text_alert_dialog"), null);
            final TextView tv_title = (TextView) view.findViewById(ResourceUtil.getViewId(context, "mio_tv_title"));
            final TextView tv_positive = (TextView) view.findViewById(ResourceUtil.getViewId(context, "mio_tv_positive"));
            tv_positive.setText("确定");
            final TextView tv_negative = (TextView) view.findViewById(ResourceUtil.getViewId(context, "mio_tv_negative"));
            tv_negative.setText("取消");
            // Only types 0, 1 and 2 set a title; any other value leaves the inflated title text
            // and the negative button's visibility as the layout defines them.
            switch (type) {
                case 0:
                    tv_title.setText("是否继续购买该商品?");
                    tv_negative.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tv_negative, View.VISIBLE);
                    break;
                case 1:
                    tv_title.setText("为保障支付安全，请绑定小米账号");
                    tv_negative.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tv_negative, View.VISIBLE);
                    break;
                case 2:
                    String value = "绑定失败，请切换账号重新绑定";
                    tv_title.setText(value);
                    // Type 2 is a notice with only the confirm button, so the cancel button is
                    // removed from the layout.
                    tv_negative.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tv_negative, View.GONE);
                    break;
            }
            currentDialog = builder.create();
            // show() runs the dialog's creation, which installs AlertDialog's own layout; setting
            // the content view afterwards replaces it with the inflated view.
            currentDialog.show();
            VdsAgent.showDialog(currentDialog);
            currentDialog.getWindow().setContentView(view);
            currentDialog.getWindow().setGravity(Gravity.BOTTOM);
            currentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background lets the inflated layout supply its own background
            // across the full width.
            currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog can only be closed through its buttons, not by back or an outside touch.
            currentDialog.setCancelable(false);
            currentDialog.setCanceledOnTouchOutside(false);
            // Both handlers receive the type so one listener can tell which prompt was answered.
            tv_positive.setOnClickListener(new PositiveClickListener(type, miAppEntry, listener));
            tv_negative.setOnClickListener(new NegativeClickListener(type, miAppEntry, listener));
        } else {
            if (!currentDialog.isShowing()) {
                currentDialog.show();
                VdsAgent.showDialog(currentDialog);
            }
        }
    }

    /**
     * Null fails; an Activity fails when finishing or, on API 17 and later, destroyed; any other
     * non-null context passes.
     */
    private static boolean isContextAvailable(Context context) {
        Logger.debug("DialogUtils", "checkContext " + context);
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Logger.debug("DialogUtils", "isFinishing " + activity.isFinishing());
            if (activity.isFinishing()) {
                return false;
            }

            // Activity.isDestroyed() exists only from API 17, so older devices skip this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Logger.debug("DialogUtils", "isDestroyed " + activity.isDestroyed());
                if (activity.isDestroyed()) {
                    return false;
                }
            }
        }
        return true;
    }

}
