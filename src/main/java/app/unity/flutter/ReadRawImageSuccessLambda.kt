package app.unity.flutter

import io.flutter.plugin.common.MethodChannel

/**
 * 图片处理成功后的回调
 */
fun readRawImageSuccessLambda(result: MethodChannel.Result, map: Map<String, ByteArray>) =
    result.success(map)
