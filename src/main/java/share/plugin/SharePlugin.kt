/*
 * Connects a Flutter method channel to the WeChat and QQ share SDKs on Android. Calls arrive in
 * onMethodCall, which reads arguments by key and hands them to one private share helper, then
 * answers the Dart side through Result. WeChat shares build a webpage message and send it through
 * a fresh IWXAPI. QQ and Qzone shares first write the icon bytes to a JPEG in the cache directory
 * and pass its path to the shared Tencent instance. The lateinit fields fill in order: engine
 * attach sets channel and context, activity attach sets activity, and initShareSDK sets tencent
 * before any QQ or Qzone share.
 */
package share.plugin

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/** SharePlugin */
class SharePlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    // The MethodChannel that will the communication between Flutter and native Android
    //
    // This local reference serves to register the plugin with the Flutter Engine and unregister it
    // when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel

    /**
     * Application context from the engine binding, used for the WeChat API and the cache
     * directory, so it does not depend on any single activity.
     */
    private lateinit var context: Context

    /**
     * Current activity, refreshed after configuration changes; both Tencent share calls launch
     * from it.
     */
    private lateinit var activity: Activity

    /**
     * Set only by initShareSDK; a QQ or Qzone share before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tencent: Tencent

    private fun shareWebpageToWechat(
        title: String?,
        description: String?,
        webpageUrl: String?,
        thumbData: ByteArray?,
        scene: Int
    ): Boolean {
        // A new API object is built on every share and nothing is kept between calls; the Boolean
        // from sendReq is what the Dart side receives.
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)

        //创建一个WXWebpageObject对象，用于封装要发送的URL。
        val webpageObject = WXWebpageObject().apply {
            this.webpageUrl = webpageUrl
        }

        //创建WXMediaMessage对象，该对象用于封装要发送的主体信息。
        val msg = WXMediaMessage(webpageObject).apply {
            this.title = title
            this.description = description
            this.thumbData = thumbData
        }

        //创建一个SendMessageToWX.Req对象，向微信客户端程序发送请求。
        val req = SendMessageToWX.Req().apply {
            this.transaction = createTransactionId("webpage")
            this.message = msg
            // Scene comes straight from onMethodCall, which passes 0 for wechatShare and 1 for
            // wechatTimelineShare; nothing else differs between the two.
            this.scene=scene
        }
        //调用api接口，发送数据到微信，{@link WXAPIFactory} {@link IWXAPI}
        return api.sendReq(req)
    }

    /**
     * Shared by shareImageToQzone and shareImageToQq; every callback body is empty, so the share
     * outcome never travels back over the channel.
     */
    private val uiListener: IUiListener = object : DefaultUiListener() {
        override fun onComplete(response: Any) {

        }

        override fun onError(e: UiError) {

        }

        override fun onWarning(code: Int) {

        }

        override fun onCancel() {

        }
    }

    private fun shareImageToQzone(
        title: String?,
        description: String?,
        targetUrl: String?,
        thumbData: ByteArray?
    ) {
        // 将ByteArray转换为Bitmap对象
        val bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData?.size!!)

        // 创建临时文件夹
        val tempDir = File(context.cacheDir, "/shareCache/")
        // The file is named from the current millisecond, so two Qzone shares in the same
        // millisecond write the same path and the later one overwrites the earlier.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val imageFile = File(tempDir, fileName )
        // mkdirs creates the shareCache folder when missing and does nothing if it exists; without
        // the folder FileOutputStream could not open the file.
        if (!imageFile.exists()) {
            imageFile.parentFile.mkdirs()
        }
        // Creates the file or truncates an existing one; use closes the stream even if compress
        // throws, and 100 is the highest JPEG quality.
        val outputStream = FileOutputStream(imageFile)

        // 将Bitmap保存到临时文件
        outputStream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // imageUrl takes a list holding only the one local path written above.
        val params = Bundle().apply {
            putInt("req_type", 1)
            putString("title", title)
            putString("summary", description)
            val imageList = ArrayList<String>()
            imageList.add(imageFile.path)
            putString("targetUrl", targetUrl)
            putStringArrayList("imageUrl", imageList)
            putString("appName", "小白墙证件照")
        }
        // onMethodCall answers true as soon as this returns, not when the listener fires.
        tencent.shareToQzone(activity, params, uiListener)
    }

    /**
     * Appends the current milliseconds to identity, e.g. "webpage" at 12345 gives "webpage12345";
     * a null identity yields just "12345".
     */
    private fun createTransactionId(identity: String?): String {
        return identity?.let {
            it + System.currentTimeMillis()
        } ?: System.currentTimeMillis().toString()
    }

    private fun shareImageToQq(
        title: String?,
        description: String?,
        targetUrl: String?,
        thumbData: ByteArray?
    ) {
        // 将ByteArray转换为Bitmap对象
        val bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData?.size!!)

        // 创建临时文件夹
        val tempDir = File(context.cacheDir, "/shareCache/")
        // A random UUID with no extension names the file, so repeated QQ shares do not collide the
        // way millisecond names can.
        val fileName = UUID.randomUUID().toString()
        val imageFile = File(tempDir, fileName )
        if (!imageFile.exists()) {
            imageFile.parentFile.mkdirs()
        }
        val outputStream = FileOutputStream(imageFile)

        // 将Bitmap保存到临时文件
        outputStream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val params = Bundle().apply {
            putInt("summary", 1)
            putString("title", title)
            putString("summary", description)
            putString("targetUrl", targetUrl)
            // The SDK gets the path of the JPEG just written, not the bytes; the file stays in the
            // cache folder after the call.
            putString("imageLocalUrl", imageFile.path)
            putString("appName", "小白墙证件照")
        }
        tencent.shareToQQ(activity, params, uiListener)
    }


    /**
     * Must run before any QQ or Qzone share, since both pass activity to the SDK.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        // The channel name must equal the one the Dart side opens, or calls never reach
        // onMethodCall.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "pg_sharesdk")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    /**
     * activity keeps its last value here; it is not cleared.
     */
    override fun onDetachedFromActivity() {

    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    /**
     * Only the handler is removed; context, activity and tencent keep their values.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * The init and QQ share branches answer true once the SDK has the request; the WeChat shares
     * answer whether WeChat took it.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "initShareSDK" -> {
                // Each call builds a new Tencent instance and replaces the previous one.
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
                result.success(true)
            }

            "wechatShare" -> {
                // call.argument returns null for a missing key, and that null flows into the
                // message fields unchanged.
                result.success(shareWebpageToWechat(
                    call.argument("title"),
                    call.argument("description"),
                    call.argument("urlString"),
                    call.argument("iconData"),
                    0
                ))
            }

            "wechatTimelineShare" -> {
                result.success(shareWebpageToWechat(
                    call.argument("title"),
                    call.argument("description"),
                    call.argument("urlString"),
                    call.argument("iconData"),
                    1
                ))
            }

            "qZoneShare" -> {
                shareImageToQzone(
                    call.argument("title"),
                    call.argument("description"),
                    call.argument("urlString"),
                    call.argument("iconData")
                )
                result.success(true)
            }

            "qqShare" -> {
                // A missing iconData makes the helper throw at its decode step, so result.success
                // below is not reached.
                shareImageToQq(
                    call.argument("title"),
                    call.argument("description"),
                    call.argument("urlString"),
                    call.argument("iconData")
                )
                result.success(true)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Restores activity after a configuration change, matching onAttachedToActivity.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }
}
