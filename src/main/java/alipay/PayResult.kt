package alipay

/**
 * Alipay's pay result, read from the map that PayTask.payV2 returns.
 */
class PayResult(rawResult: Map<String, String>) {
    private val resultStatus: String? = rawResult["resultStatus"]

    fun getResultStatus(): String? = resultStatus
}
