package app.unity.flutter

import io.flutter.plugin.common.MethodChannel

/**
 * 返回空结果的回调
 */
fun readRawImageNullLambda(result: MethodChannel.Result) = result.success(null)
