/*
 * Returns the retouched bytes, or null, to the Flutter caller as success.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel

internal fun ImageEditorHandler.deepRetouchResult(
    result: MethodChannel.Result,
    dstByte: ByteArray?
) {
    result.success(dstByte)

}
