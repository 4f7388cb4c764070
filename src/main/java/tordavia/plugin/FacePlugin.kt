/*
 * Bridges Flutter method calls to a shared face detector. "detectFace" first runs a one-time
 * detector setup, then decodes the image bytes on a worker thread, runs detection and sends back
 * one map per face. "fixFaceOrientation" warps a source image from one set of points onto another
 * and returns a PNG. The detector, the last detection result and the setup flag live in the
 * companion object, so every plugin instance shares them. Every reply is posted to the main
 * looper.
 */
package tordavia.plugin

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.image.BitmapUtils
import aldaZa.AppLog
import convert.ListConverter
import detection.UniversalDetector
import facedetect.ColorFormat
import facedetect.DetectConfig
import facedetect.DetectResult
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream

/**
 * Handles calls on a Flutter MethodChannel. The activity can be replaced after construction, but
 * none of the shown replies depend on it.
 */
class FacePlugin(private var context: Context, private var activity: Activity?) :
    MethodChannel.MethodCallHandler {

    /**
     * Flutter expects MethodChannel.Result to be answered on the platform thread, so the worker
     * threads send their replies through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Companion state is shared by every FacePlugin instance, so setup and results carry across
     * plugin instances.
     */
    companion object {
        // Holds the last result stored by either detection path. Each new detection replaces it,
        // even when that result is null.
        private var faceResult : DetectResult? = null
        // Built once when the companion is first loaded, with three fixed strings as constructor
        // arguments. Every call path uses this same instance.
        private val detector : UniversalDetector = UniversalDetector(
            "FgAIbwAAAAAAAAASAEDVjvxAL0acUgY8zskB+Xu+wIbWW4/4uQRsnA06+/0rxGwnBYg/LgDczThz/mMSz4NYGUHjwaZmGFF9X6Cq6CO0EQCCxhAUABCzKE42Y59vgr7iuAmLcJI1FAAQ6eCpHeJu9te/YSdvazR9+BQAEK8TREcu76rGtKWN6S3aTtAUABCBlgexTbJ8fIqspMGkrvOCFAAQZhjfMaUEqwrUKya0HrMb+BQAEMPgDXafWRhQtJa1ys21crMUABBWgUuPU6VccOt2NyOcyj6jFAAQi+80JVYyXLkYZhnU60+CiRQAENUoN6cYYqRKmsk+RuJ8ej8UABCVpUGCSTCs2rTEl7i6W0EGFAAQAr4ySe/4N0u+YGnBVdXlXRQAEBc3sO6Xu5auRZqkP5ataZMUABAxaOpKfWctoKfSyVSOcIrLFAAQ/zMRh5I5XNzarA2E0nkS4hQAECrG/cW0Q0+Z6bkNQerDSZQUABD1Goys5GKGhKiSgIu72+M5FAAQUwnpDKF8YML187fR4yF3lxQAEMfUE0XUzEgY3GLq8Zemv18UABB0Px2lSte7z2YQI5A97BS+FAAQbgRN+yf7Hha9wzKbo49yVhQAENiJwr85KZNRBBjarae7PNcUABBAYNrIMnxz+vSPP8hnowNiFAAQH0JL5iD/bIZ5/xmUADXp4RQAEIHJYL0upuic/W0No3GI15YUABChNshmiMFShJ7WqiM3S/3LFAAQ9uZgV6vZ/E5A3/Wip4kU2BQAEPXacIm0TkFbWOC4DfdU09gUABBUd86XhU51Zut01TyySnE1FAAQft8EQ7zV8iz0LymZWkAFrhQAEDbFc/xaGtnQC3Gl+WLiY5QUABA75BBihORl/ijh0Bl1jZpTFAAQKl6xco7xuzBM/NhLkA9NlBQAEC+evIOJGzNW0Bm+knoGeOUUABD6/zCl3oh0BfRGYCTOlsh1FAAQppZKuwfIkVGtabjj5bkU3hQAENps/j8jGXMcNuo0oHZHKb4UABCN5rFfk6twCRNBI8uKIj+FFAAQdZnnj7D3SIL14jJtl1OAnhQAEGtRb2701ZzZQ8Sl0bA/VPUUABCzqvXedNb09TyGX1798RB4FAAQ71rhmNJK6oR/3HCsmPn23BQAEEjp5RXY5LW8eEppb4w5BzMUABB2ZOLZkgnaSuseuIuPo5DiFAAQIB+21ahJzTFZKR4P4sxMohQAELSrKXwwkF6VKujulRpewYIUABCa5sMNr2Kozad5JuWtVteoFAAQ5wk5K6uIrA0QDIRdEF4ZIRQAEEECUNvbXt8Hv8mVr3Ne5QwUABDOn0FvKuuy7EeV1tAa1G/IFAAQO1900r/BBnNMsPipltGtlBQAEIan+dIXPPOF8dXHedipWbEUABCoLeBeUjl8OqgQKREVzeX6FAAQNo4jMlncPSvsW3yiAtBHFxQAENs1IXmG+QvKp9Hgij1shzsUABDRy9grblRD7zvFJCDxgSHOFAAQ4TGc2VHkurmd1w4O1s/UlxQAEPDQxhPDo+Yh4rhHK2n8ErsUABBiSCFpkbarEFuP85amBBo7FAAQaAPtW9uX2Sr0cb6BHT2vrBQAEJ+JDm9/D5KC2Hqh498LU90UABDzh2XuuaGVMB7uzFhN6I33FAAQJCNkntvIqf/nPqb8PFjg5BQAEDH9AoT8x6eXbqWacNB30D4UABBXeV+oY27/nRCs6kmO7hHYFAAQUk6LYCEuMQwrW+sBCS8d3RQAEMZGWkbiFxhZ2hTitJLH1VsUABCi+IEKbYVp3xpLpdHMss2YFAAQS1V1gHRG9vDv8sk/sFk92xQAEMlvbyHDFlUEfeIdyG+LTjQUABDlXjk7NTyWN/ItO3+RsIgwFAAQOjv/lzqsQ1ViyajZ7MnQXxQAEFd/6ZeFv7YgX4NNHvuf7VYUABBB3Tns+sZ62YSWSzrc+GMIFAAQpTDhxlgoMJrSnbuQbVzDwhQAEIwxcO4Mefl5pXXXL87fw/oUABCG6AolOZIIkv6XR55dGCLUFAAQkxznj6dyjt9/kOxNkZfoKBQAEEmr846GWU+DEhxsJaYjJ+oUABD7Zoz6ffChw79wj/ZpDCfhFAAQnM8k5YMhTW2udAOL9zo1aRQAEJrEZE89WWY4uG9mPvR+HPYUABCQkF6L6K7P7w7r6Cuu+aWfFAAQFpGs/ziJDBmCebcolVVtghQAEDSJ9BDJTKHdDteJT76w9ooUABCgjenEWxtdJe1Z/V1oejdLFAAQdPwJw9eZWshAfZkt9myQGxQAELT0WguuAquEgdOxD2TX4ykUABCxIGP4FvNjRtHkhxDyfodhFAAQ44yBSqfoPkzoNcxBbRpTORQAEGEaohQtO+3vQCKBgz0q5K0UABA2NqF+px3dRE02kL034Tu+FAAQFU2Y/waAg22W2YSP8947OxQAEIF5pgMmaiAP9wEI9x4nZxYUABCNDBNxrvEMEQl3euEFsrvVFAAQAA6pzehXXbSViV/zRv+xvRQAEBHOikFRLYoBmLZWGC0LzLUUABChCuXEM4FCpqA6yVXFMwjFFAAQL9qWNzLj/uRlqMYp7xvoGRQAEO0SrcE1deYRsZEPkftEM64UABCaDISDxxhNPkc56S3UFnhFFAAQ/Mz4Q8SX7A2q0i9XUqPpmRQAEIMtmmNho4ReNM8lwjrovhEUABBotufL5+S3dBizdCQDaOZJFAAQJmmhgiysITncZVrNzXAXnhQAEMqgmEgpRW/BV+stQe/6DCwUABBxHixM+nTmNP55/pUufM7IFAAQcsTKIbpsv1NmXxZP7WS4+RQAEPKB+G1hrwnERmGkkYQuS9AUABBk06UNuhQOdwyTlDEp6F0JFAAQm0b9XsuPSdBBIxYXoD47exQAENLh76nbM3yUs4JnAbGcmowUABAwxxN1ituP78mILeO9txX5FAAQqL9Xxx/O1FzMlnjH7Kf6shQAEOLnUQ01ajq5Z1HnQJSkTzQUABAsrU+iGCHQWaaLigjWfmGhFAAQaIebXRi9jBaz/HlVmUkiFBQAEGlEc3+Vzx4RnBIpST/ub2MUABA5bIkbvGT77JPxInZa9QcaFAAQVHwRRhdP3AitfKemx0iffxQAEGLFNCpI9dOH2adoVmKFkuMUABBlhmxQ2wAtee7n5N7SLM7pFAAQtVlU0XW7xi/xpefevuPx+xQAEDOORZkGKoeOh6Al6zLigBMUABDFG6/alPDCUzZ7UvMOhx+bFAAQTPVPgB5FhUKGBc+d71tXvBQAEMrwiVHbFbmIrFzdzWvcfkkUABAS2/7R5KHHUoYcg2tZ9cpFFAAQwex5M5uSFalizbWTbxTOCxQAEHlnJHM3XEwVxwD/niQ+4cIUABCmHipj74ncDzoLFjAcudqMFAAQkFr7/egA+PuZw0TNFzloORQAENunB5izVkNQgwOkn1s7qBkUABAx243ak1dlXJNKqv9hkTboFAAQwaA+RiCLYl+gvwgcrNZHWRQAEPY53/4Lf1zH9izRfAE7TgYUABAPlu2Kg+PD+TcxZkIAA7l7FAAQiHjGiegVeIH1oSMldSamvhQAEE5DziT0ngHjVivkcfn0j+oUABA57zVb1I+hd/SpLERI+pSUFAAQfA0GReTLpOmN9RZgkGY2rBQAEG1KZn/+oP6T8pr+sipCaGYUABDonUomgSuUgbMR5BkSsrsSFAAQyeLSksOvMX/uwvOggt6I1RQAEJZpaeryuD1P7L9thDcqha8UABByiYne4fvTT/GQKlRsWUUxFAAQ4v/AznjGwvPuUBOrbcZDohQAEIBBJj2ctr4cn7Prke/Xc8EUABAGiCgRUYtqxGv/403c4dFkFAAQjT7pTLHYXkYyhIoS21UbmRQAEOqPj+oGEoiZbknfcmmYrvEUABAdUux74ArfpgZdvD6jZ32XFAAQc0g4PRvJe6G+OupwulvH1hQAEDVt/tiE1e68lc6j9qk6PTgUABDkPtGm3+Ciw1ByYfn/PykkFAAQ2BUD1M9yb3/mF2s99BxdwRQAEG7KUVtZMgLQIaxkW/zHePUUABBK9CP3Gs7fiNAVWekQTzJhFAAQlAbu8wMNxi/ZpLphAVmxwRQAEIxSPkE3ajU7ArqFcC1AQUwUABB8v6a7aQvAC6LDPd61ofeXFAAQe9OmdUR6GecbotsXRXNzvBQAELMaf0nxhClSuW+XmUOHw4gUABCKj3JZ8Ou89NF+bacYBJ+5FAAQqioesAuFiwmjrev0D5CWBBQAEEs0CBycH27woApDigJj/30UABDxsidW1ihcrMv6uqcKosCBFAAQEhT+VgcVpvXsdH0DU9B1NBQAEEEFb/kKsXcNY43KvSBbWksUABC7QQ+GAdcdtFP1f6YtqjfVFAAQZh7W1TzH1Y0+LYQwwRMxbhQAECos3XgM/+XoJT6C+6tijIMUABD6Q5eLusVGGtfmhbopDkRbFAAQnAxcBU2IVFFuG4+7E/g/lRQAEHe006xWeAUfA624dFzj+SoUABA1BVg1f/t/0GB2R6It7EAQFAAQMdHnJDAFKpaknOVkTpC5DxQAEI2yXNrtHY8FJKQzKAd7T2cUABCrT5rOkPquoaZoQ8psw6TxFAAQhnorOMWzNFmxX4ryBX6ovxQAEK6hZSEH5l2ZGJ59hA0e7hIUABBYJOKhPfQAhOjOj3K6bGRVFAAQUaz51rwNx9rfGwWS4NmJ0hQAEM6Lf2l3+yxXaryTnxqXsRQUABBW0jCjk1KJhSKRae3E47VAFAAQy8u0nTzd9aakM7Mb7i5GbRQAEGD4TIxk+MLHEEcJpA66A5IUABAzRnxd/Cr77Q+qY7ewRak6FAAQzoFwTOQXXN/mQ/GpotS/NhQAEOUwG1TqfX5VHVoLlHJA7f8UABAc5UfquDg5Xcn+AOjBU5noFAAQXIwLE0pLtERuLJyhcsSjWxQAEHObgPBa0tMnTRjK6m7mgXkUABBJJC9C4NuICHOEx5gHTFyfFAAQN8vBeH4HeigsVELZeZ0O0RQAEDXCKBhn3CglZV+9c8dYRasUABBsDMLP+bXcs3evtWtiUtG/FAAQHDlWeGd2V+b23PZwcFKmbhQAEBQdc6qGhbhf36lB2DvL3aAUABCs8XY/pfxQ6L9qxkMpqTacFAAQejN0ii1S16vxJOd013V38BQAED2/kJNVfB9Umdv4C2Z+BTgUABCD9nQWQOeMq4tyuX3PpFz1FAAQbZxQ/pU8lE2kgx9YW10VsBQAEFKEzFMTjLcI5Dqfq32k5yEUABAEIunMXVFfgPCZ1zMpj+CmFAAQ+WT7at0RoRO8Pq7BWattNBQAEOfIS68e5N+yYSzCqSxIaBUUABAMl8aWklJfL/CO+y8vAhDgFAAQYnlaxGFem0pS9JgRNoQXABQAEHVxHNgSnyTS4vXPAleF+n8UABAkPTxm5BGjH10c2epqPAX0FAAQbZ8NwarShAZmo/NWrUvsBRQAEL2KUKChO+u09GwEJX7IwfsUABC00gsXZ2+b9bzM0BwA72ZtFAAQ+ReyGhhvxH4paZtaDazxVRQAEM59ZmWGvHXE+3ZbndAkNyUUABAM/zHOEBmOf1gZCJBhWm+rFAAQ2rhWvmhyhZS3xYv5znFuWRQAEDTUgp568+vA/k4KO//PXsQUABD5RplghfWzQdndSqmNWlwLFAAQnsBlr+z8gQ6IawNgTvSemRQAEL7t5FFLEuP/BAXiuXkGhA4UABBJErO0+c0AZoKGM0H5HG3YFAAQL7laYaNGrf87lrVkuD7CERQAEDiX23WJ5FHUgAqkl3/uUzAUABDhPb57osvX+pKIRdF4iiyfEwAQRDZBU0RGS0hTRDdGS1NEABQACHSFgGMAAAAAFQAINxEAAAAAAAA=",
            "RWgqy0b7bRTaxgRN80YYj8yHjqnU4XaADe8fTEtoN1M=",
            "example.demo.faceapp"
        )
        // Once any instance has initialized the detector successfully, this flag stops
        // initDetector from running setup again until release clears it.
        private var initialized = false;

        /**
         * Gets the detector instance (shared across all plugin instances)
         */
        fun getDetector(): UniversalDetector {
            return detector
        }

        /**
         * Gets the current face result (shared across all plugin instances)
         */
        fun getFaceResult(): DetectResult? {
            return faceResult
        }

        /**
         * Sets the face result (shared across all plugin instances)
         */
        fun setFaceResult(result: DetectResult?) {
            faceResult = result
        }

        /**
         * Sets the initialized flag
         */
        fun setInitialized(value: Boolean) {
            initialized = value
        }

        // Runs synchronously on the caller's thread. It stores the result in the shared field and
        // only logs the landmark points; nothing is returned to Flutter.
        fun detectFromBytes(imageBytes: ByteArray?) {
            if (imageBytes == null) {
                return;
            }
            // Decodes the whole array from offset 0.
            val srcBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            setFaceResult(getDetector().detect(srcBitmap))
            
            val faceResult = getFaceResult()
            if (faceResult != null) {
                val arrayList = ArrayList<String>()
                // Uses getFace() for a single face, not getFaces() as the channel path does.
                val allFeaturePoints = faceResult.getFace()!!.getPoints()
                // Points are stored as interleaved x,y values, so the point count is half the
                // array length. For example, 212 values give 106 points.
                val featureLen = allFeaturePoints.size / 2
                
                // Each coordinate is divided by the bitmap width or height to express it relative
                // to the image size.
                for (i in 0 until featureLen) {
                    arrayList.add(
                        "{" + faceResult.getFace()!!
                            .getPointX(i) / srcBitmap.width + ", " + faceResult.getFace()!!
                            .getPointY(i) / srcBitmap.height + "}"
                    )
                }
                AppLog.info("FaceResult", "Points $arrayList")
            }
        }

        /**
         * Releases the detector and cleans up resources
         */
        fun release() {
            // Clears the flag before destroy so that the next "detectFace" call runs initialize
            // and the config setup again.
            if (getDetector() != null) {
                setInitialized(false)
                getDetector().destroy()
            }
        }
    }



    /**
     * Handles method calls from Flutter
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        AppLog.log("PGSDK pg_universal_detector onMethodCall ", call.method)
        // Method names not matched below are answered with notImplemented.
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "detectFace" -> {
                // Setup must finish before detection starts. It runs here on the main thread,
                // while startDetection moves the detection itself to a worker.
                initDetector(context)
                startDetection(call, result)
            }

            "fixFaceOrientation" -> {
                // All arguments are read on the main thread before the worker starts. Non-null
                // assertions on the worker throw if any argument is missing.
                val srcData = call.argument<ByteArray>("srcData")
                val points = call.argument<ArrayList<Double>>("points")
                val dstPoints = call.argument<ArrayList<Double>>("dstPoints")
                val dstWidth = call.argument<Int>("dstWidth")
                val dstHeight = call.argument<Int>("dstHeight")
                val inter = call.argument<Int>("inter")
                // Keeps the decode, warp and PNG encoding off the main thread.
                Thread {
                    val srcBitmap = BitmapFactory.decodeByteArray(srcData, 0, srcData!!.size)

                    // Maps the source image, passed as RGB bytes, from the source points onto the
                    // destination points. The output has dstWidth by dstHeight pixels, and inter
                    // is passed straight through to the warp.
                    val rgbPixels = detector.warpImage(
                        ColorFormat.RGB,
                        srcBitmap.width,
                        srcBitmap.height,
                        dstWidth!!,
                        dstHeight!!,
                        inter!!,
                        ListConverter.toFloatArray(points!!),
                        ListConverter.toFloatArray(dstPoints!!),
                        BitmapUtils.toRgbBytes(srcBitmap)
                    )

                    // The stride equals dstWidth, so the pixel array must hold at least dstWidth ×
                    // dstHeight entries in row order. For example, 256 × 256 needs 65,536 entries.
                    val warpedBitmap =
                        Bitmap.createBitmap(BitmapUtils.rgbBytesToPixels(rgbPixels), 0, dstWidth, dstWidth, dstHeight, Bitmap.Config.ARGB_8888)
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    warpedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    // The reply is posted to the main thread, attached activity or not.
                    mainHandler.post {
                        replyBytes(result, byteArrayOutputStream)
                    }
                }.start()
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Starts face detection
     */
    private fun startDetection(call: MethodCall, result: MethodChannel.Result) {
        // The arguments must be a raw byte array. Any other type throws here on the main thread,
        // before a worker is started.
        val imageBytes = call.arguments as ByteArray
        // Decoding and detection run on a new thread for each call. Concurrent calls therefore
        // share the one detector.
        Thread {
            val srcBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            // The reply reads this worker's own result; the shared companion result, which the
            // edit view reads, is replaced by the latest detection from any instance.
            val faceResult = detector.detect(srcBitmap).also { setFaceResult(it) }
            val faceList = ArrayList<HashMap<String, Any>>()

            // When the result or its face list is null, the else branch replies with the empty
            // list. A non-null but empty list takes the first branch and also yields an empty
            // list.
            val faces = faceResult?.getFaces()
            if (faces != null) {
                faces.forEach { face ->
                    val faceRect = face.getFaceRect()
                    val faceInfo = HashMap<String, Any>()
                    // Written as origin then size. For example, left 40, top 60, width 200 and
                    // height 240 give "{{40, 60}, {200, 240}}".
                    faceInfo["faceRect"] =
                        "{{${faceRect.left}, ${faceRect.top}}, {${faceRect.width()}, ${faceRect.height()}}}"
                    // Sent with each face so that Flutter can scale coordinates. These coordinates
                    // are in pixels, unlike the relative values logged by detectFromBytes.
                    // Example: "{640, 480}".
                    faceInfo["imageSize"] = "{${srcBitmap.getWidth()}, ${srcBitmap.getHeight()}}"
                    // The pitch, roll and yaw values are passed on unformatted, as the detector
                    // reports them.
                    faceInfo["pitch"] = face.getPitch()
                    faceInfo["roll"] = face.getRoll()
                    faceInfo["yaw"] = face.getYaw()
                    AppLog.debug("face left: ${faceRect.left} top: ${faceRect.top} width: ${faceRect.width()} height: ${faceRect.height()}")

                    val arrayList = ArrayList<String>()
                    val allFeaturePoints = face.getPoints()
                    // Interleaved x,y storage gives half as many points as array entries. Each
                    // point becomes a string such as "{120.5, 88.0}".
                    val featureLen = allFeaturePoints.size / 2

                    for (i in 0 until featureLen) {
                        arrayList.add("{${face.getPointX(i)}, ${face.getPointY(i)}}")
                    }
                    faceInfo["allFeaturePoints"] = arrayList
                    faceList.add(faceInfo)
                }

                // The reply is made only after the loop has built every face map.
                mainHandler.post {
                    replyFaces(result, faceList)
                }
            } else {
                mainHandler.post {
                    replyNoFaces(result, faceList)
                }
            }
        }.start()
    }

    /**
     * Lets the host swap or clear the activity. Pending replies go to the main thread either way.
     */
    fun setActivity(activity: Activity?) {
        // Replaces the stored activity. No other shown code reads it.
        this.activity = activity
    }

    /**
     * Initializes the face detector
     */
    private fun initDetector(context: Context) {
        // If initialize returns false, the flag stays false and the next "detectFace" call tries
        // again. The config below is applied in either case.
        if (!initialized) {
            // Initialization receives an empty byte array as its second argument.
            val result = detector.initialize(context, ByteArray(0))
            initialized = result

            // Reads the current config, changes mode, threshold and tracking, and writes it back.
            // Detection uses this config from the first call onward.
            val detectConfig = detector.getConfig()
            detectConfig.setDetectMode(DetectConfig.DetectMode.STATIC_NORMAL)
            detectConfig.setThreshold(0.3f)
            detectConfig.setTrackingEnabled(false)
            detector.setConfig(detectConfig)
        }
    }

    /**
     * Replies with face detection results
     */
    private fun replyFaces(
        result: MethodChannel.Result,
        faceList: java.util.ArrayList<HashMap<String, Any>>
    ) {
        // Answers with a list containing one map per detected face.
        result.success(faceList)
    }

    /**
     * Replies when no faces are detected
     */
    private fun replyNoFaces(
        result: MethodChannel.Result,
        faceList: java.util.ArrayList<HashMap<String, Any>>
    ) {
        // Gives the same reply shape as replyFaces, so the Flutter side always receives a list,
        // which may be empty.
        result.success(faceList)
    }

    /**
     * Replies with byte array from bitmap
     */
    private fun replyBytes(result: MethodChannel.Result, byteArrayOutputStream: ByteArrayOutputStream) {
        // Copies the encoded PNG out of the stream and sends it as a byte array.
        result.success(byteArrayOutputStream.toByteArray())
    }
}
