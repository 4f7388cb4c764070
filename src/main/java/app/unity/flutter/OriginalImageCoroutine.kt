/*
 * Gives Unity the original image as its edit source texture, after first storing the current time
 * into startTime.
 */
package app.unity.flutter

import android.graphics.BitmapFactory
import kotlin.jvm.internal.Ref
import aldaZa.AppLog
import us.renbenix.u3dengine.edit.UnityEditCaller

internal fun originalImageCoroutine(
    startTime: Ref.LongRef,
    originSize: BitmapFactory.Options,
    timeStamp: Ref.LongRef
) {
    AppLog.log("SetImage", "给Unity设置原图->id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    startTime.element = System.currentTimeMillis()
    // The fields are comma-joined: a literal 0, the width and height from originSize, then the
    // texture source key, so a 1080×1920 image gives "0,1080,1920,<key>".
    val unityTarget = "${0},${originSize.outWidth},${originSize.outHeight},${MakeupParams.instance.textureSourceKey()}"
    UnityEditCaller.Edit.setEditSourceTexture(unityTarget)
    val dur = (System.currentTimeMillis() - timeStamp.element) / 1000.0
    // the formatted duration is compared but the outcome is not used
    String.format("%.1f", dur) == "0.0"
}
