package app.ai.portrait

import android.content.Context
import android.graphics.Bitmap

import us.renbenix.aisdk.AIDeepRetouch
import us.renbenix.aisdk.components.data.AIImage
import us.renbenix.aisdk.components.param.AIParamDeepRetouch

import app.image.BitmapUtils

/**
 * Portrait retouch operations using the AI Deep Retouch SDK.
 *
 * Each method recycles the source bitmap and returns a new ARGB_8888 bitmap
 * built from the SDK's result bytes, or null, keeping the source, when there are none.
 */
object PortraitRetouch {

    /**
     * Applies gray-neutral correction.
     *
     * @param context Android context
     * @param bitmap Source bitmap
     * @param strength Correction strength
     * @return Corrected Bitmap
     */
    fun applyGrayNeutral(
        context: Context,
        bitmap: Bitmap,
        strength: Float
    ): Bitmap? {
        // Each call builds a fresh parameter object and SDK instance, so no settings carry over
        // between calls.
        val aiImage = AIImage(bitmap)
        val aiDeepRetouch = AIParamDeepRetouch()

        val sdk = AIDeepRetouch(context, aiImage, aiDeepRetouch)
        aiDeepRetouch.configGrayNeutral(2, 2, strength)
        val result = sdk.getAIEffect(true)
        val bytes = result?.data?.bytes ?: return null
        val data = result?.data
        // With no result bytes the caller's bitmap is kept and null is returned. Otherwise it is
        // recycled here, so it must not be used after this call.
        bitmap.recycle()
        val pixels = BitmapUtils.rgbBytesToPixels(bytes)
        // Stride equals width, so pixels must hold packed rows: a 640x480 result needs 307200
        // ints. A missing width or height falls back to 0, which createBitmap rejects.
        return Bitmap.createBitmap(
            pixels, 0,
            data?.width ?: 0, data?.width ?: 0, data?.height ?: 0,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Applies RCW removal.
     *
     * @param context Android context
     * @param bitmap Source bitmap
     * @param strength Effect strength
     * @return Processed Bitmap
     */
    fun applyRemoveRcw(
        context: Context,
        bitmap: Bitmap,
        strength: Float
    ): Bitmap? {
        val aiImage = AIImage(bitmap)
        val aiDeepRetouch = AIParamDeepRetouch()
        aiDeepRetouch.configRemoveRCW(2, 2, strength)
        val result = AIDeepRetouch(context, aiImage, aiDeepRetouch).getAIEffect(true)
        val bytes = result?.data?.bytes ?: return null
        val data = result?.data

        // As in applyGrayNeutral, the source is recycled only once result bytes exist.
        bitmap.recycle()
        val pixels = BitmapUtils.rgbBytesToPixels(bytes)
        return Bitmap.createBitmap(
            pixels, 0,
            data?.width ?: 0, data?.width ?: 0, data?.height ?: 0,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Removes wrinkles of the given type.
     *
     * @param context Android context
     * @param bitmap Source bitmap
     * @param strength Removal strength
     * @param type Wrinkle type
     * @return Smoothed Bitmap
     */
    fun applyRemoveWrinkle(
        context: Context,
        bitmap: Bitmap,
        strength: Float,
        type: AIParamDeepRetouch.RetouchWrinkleType
    ): Bitmap? {
        val aiImage = AIImage(bitmap)
        val aiDeepRetouch = AIParamDeepRetouch()
        aiDeepRetouch.configRemoveWrinkle(type, strength)
        val result = AIDeepRetouch(context, aiImage, aiDeepRetouch).getAIEffect(true)
        val bytes = result?.data?.bytes ?: return null
        val data = result?.data

        // The source is recycled only once result bytes exist.
        bitmap.recycle()
        val pixels = BitmapUtils.rgbBytesToPixels(bytes)
        return Bitmap.createBitmap(
            pixels, 0,
            data?.width ?: 0, data?.width ?: 0, data?.height ?: 0,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Applies granule healing.
     *
     * @param context Android context
     * @param bitmap Source bitmap
     * @return Healed Bitmap
     */
    fun applyGranuleHeal(
        context: Context,
        bitmap: Bitmap
    ): Bitmap? {
        val aiImage = AIImage(bitmap)
        val aiDeepRetouch = AIParamDeepRetouch()
        val sdk = AIDeepRetouch(context, aiImage, aiDeepRetouch)
        aiDeepRetouch.configGranuleHeal(2, 2)
        val result = sdk.getAIEffect(true)
        val bytes = result?.data?.bytes ?: return null
        val data = result?.data
        // Recycled before conversion, once result bytes exist.
        bitmap.recycle()
        val pixels = BitmapUtils.rgbBytesToPixels(bytes)
        return Bitmap.createBitmap(
            pixels, 0,
            data?.width ?: 0, data?.width ?: 0, data?.height ?: 0,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Applies blemish healing.
     *
     * @param context Android context
     * @param bitmap Source bitmap
     * @return Blemish-healed Bitmap
     */
    fun applyBlemishHeal(
        context: Context,
        bitmap: Bitmap
    ): Bitmap? {
        val aiImage = AIImage(bitmap)
        val aiDeepRetouch = AIParamDeepRetouch()
        val sdk = AIDeepRetouch(context, aiImage, aiDeepRetouch)
        aiDeepRetouch.configBlemishHeal(2, 2)
        val result = sdk.getAIEffect(true)
        val bytes = result?.data?.bytes ?: return null
        val data = result?.data
        // Recycled before conversion, once result bytes exist.
        bitmap.recycle()
        val pixels = BitmapUtils.rgbBytesToPixels(bytes)
        return Bitmap.createBitmap(
            pixels, 0,
            data?.width ?: 0, data?.width ?: 0, data?.height ?: 0,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Applies a double curve adjustment.
     *
     * @param context Android context
     * @param bitmap Source bitmap
     * @param strength Adjustment strength
     * @return Adjusted Bitmap
     */
    fun applyDoubleCurve(
        context: Context,
        bitmap: Bitmap,
        strength: Float
    ): Bitmap? {
        val aiImage = AIImage(bitmap)
        val aiDeepRetouch = AIParamDeepRetouch()
        aiDeepRetouch.configDoubleCurve(2, 2, strength)
        val result = AIDeepRetouch(context, aiImage, aiDeepRetouch).getAIEffect(true)
        val bytes = result?.data?.bytes ?: return null
        val data = result?.data
        // The source is recycled only once result bytes exist.
        bitmap.recycle()
        val pixels = BitmapUtils.rgbBytesToPixels(bytes)
        return Bitmap.createBitmap(
            pixels, 0,
            data?.width ?: 0, data?.width ?: 0, data?.height ?: 0,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Applies face equalization.
     *
     * @param context Android context
     * @param bitmap Source bitmap
     * @param strength Equalization strength
     * @return Equalized Bitmap
     */
    fun applyFaceEqualize(
        context: Context,
        bitmap: Bitmap,
        strength: Float
    ): Bitmap? {
        val aiImage = AIImage(bitmap)
        val aiDeepRetouch = AIParamDeepRetouch()
        val sdk = AIDeepRetouch(context, aiImage, aiDeepRetouch)
        aiDeepRetouch.configFaceEqualize(strength)
        val result = sdk.getAIEffect(true)
        val bytes = result?.data?.bytes ?: return null
        val data = result?.data
        // As in applyGrayNeutral, the source is recycled only once result bytes exist.
        bitmap.recycle()
        val pixels = BitmapUtils.rgbBytesToPixels(bytes)
        return Bitmap.createBitmap(
            pixels, 0,
            data?.width ?: 0, data?.width ?: 0, data?.height ?: 0,
            Bitmap.Config.ARGB_8888
        )
    }
}
