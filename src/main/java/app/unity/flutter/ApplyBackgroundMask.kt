/*
 * Passes a mask path to the Unity editing engine, along with the image size and a mask texture
 * size that depends on device memory. It then records edit info and answers the Flutter call with
 * true. Width and height come in through refs that are filled beforehand.
 */
package app.unity.flutter

import android.app.ActivityManager
import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import aldaZa.AppLog
import us.renbenix.u3dengine.edit.UnityEditCaller

/**
 * 设置抠图背景
 */
private fun applyBackgroundMask(
    outWidth: Ref.IntRef,
    outHeight: Ref.IntRef,
    view: FlutterUnityView,
    file: String?,
    maskPath: String,
    keyId: Int?,
    category: String,
    changeName: String,
    result: MethodChannel.Result
) {
    AppLog.d("SetImage", "设置抠图背景->id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    // Starts from the shorter side, so 1080x1920 gives 1080, and 7.5% of that truncates to 81.
    var maskTexSize = if (outWidth.element < outHeight.element) outWidth.element else outHeight.element
    maskTexSize = (0.075 * maskTexSize).toInt()
    val am = view.context().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val outInfo = ActivityManager.MemoryInfo()
    am.getMemoryInfo(outInfo)
    // Integer division by 1 GiB truncates, so a device reporting 3.8 GiB counts as 3 and gets the
    // fixed size 20.
    val totalM = outInfo.totalMem / (1024 * 1024 * 1024)
    AppLog.d("edit","totalM: $totalM")
    // 内存不超过2G时为0；3G机型或与pgelogId相同的文件固定为20；其余为较短边的7.5%
    maskTexSize = if (totalM <= 2) {
        0
    } else if (totalM >= 3 && totalM < 4) {
        20
    } else if (file != null && file == view.pgelogId) {
        20
    } else {
        maskTexSize
    }
    val proxy = UnityEditApiProxy.EditParams
    // Joined with commas as path,width,height,size, e.g. "m.jpg,1080,1920,81", and stored on the
    // shared params before the engine call reads it.
    proxy.maskPath = "$maskPath,${outWidth.element},${outHeight.element},$maskTexSize"
    UnityEditCaller.Edit.setBackgroundMaskTexture(proxy.maskPath)
    proxy.setEditInfo("$keyId,$category,$changeName")
    AppLog.d("SetImage", "setBackgroundMaskTexture->设置背景蒙版成功")
    result.success(true)
}
