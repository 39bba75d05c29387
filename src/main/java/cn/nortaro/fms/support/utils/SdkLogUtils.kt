package cn.nortaro.fms.support.utils

import android.util.Log
import cn.nortaro.applibrary.common.utils.SdkUtils
import com.evrovan.scannersdk.core.basic.SdkContext

/**
 * Sdk日志打印工具类
 */
object SdkLogUtils  {

    const val LOG_LEVEL_INFO = 1
    const val LOG_LEVEL_ERROR = 2
    const val LOG_LEVEL_DEBUG = 3

    val TAG = "GSSDK"
    val TAG_BLUETOOTH = "GSSDK_BLUETOOTH"

    /**
     * 日志打印
     *
     * @param [message] 消息
     * @param [tag] 标记
     * @param [logLevel] 日志级别
     */
    fun printLog(message: String, tag: String = TAG, logLevel: Int = LOG_LEVEL_ERROR) {
        when(logLevel) {
            LOG_LEVEL_INFO -> Log.i(tag, message)
            // Only this level is also forwarded to SdkContext.logger, and always under TAG rather
            // than tag.
            LOG_LEVEL_ERROR -> {
                Log.e(tag, message)
                logError(TAG, message)
            }
            LOG_LEVEL_DEBUG -> Log.d(tag, message)
            else -> Log.v(tag, message)
        }
    }

    /**
     * 日志打印
     *
     * @param [e] 异常
     * @param [tag] 标记
     * @param [logLevel] 日志级别
     */
    fun printLog(e: Throwable, tag: String = TAG, logLevel: Int = LOG_LEVEL_ERROR) {
        // tag and logLevel are not used here: every throwable is logged as an error under TAG and
        // forwarded.
        Log.e(TAG, SdkUtils.getErrorMessage(e))
        Log.e(TAG, SdkUtils.stackTraceToString(e))
        logError(TAG, e)
    }

    /**
     * 【通常情况】发生了错误
     *
     * @param [message] 消息
     * @param [tag] 标记
     */
    fun e(message: String, tag: String = TAG){
        // TAG is passed instead of tag, so a caller's tag never reaches Logcat; i and d behave the
        // same.
        printLog(message, TAG, LOG_LEVEL_ERROR)
    }

    /**
     * 【通常情况】发生了错误
     *
     * @param [e] 异常
     * @param [tag] 标记
     */
    fun e(e: Throwable, tag: String = TAG){
        printLog(e, TAG, LOG_LEVEL_ERROR)
    }

    /**
     * 信息级别日志打印
     *
     * @param [message] 消息
     * @param [tag] 标记
     */
    fun i(message: String, tag: String = TAG){
        printLog(message, TAG, LOG_LEVEL_INFO)
    }

    /**
     * 信息级别异常日志打印
     *
     * @param [e] 异常
     * @param [tag] 标记
     */
    fun i(e: Throwable, tag: String = TAG){
        // Goes through the throwable overload, which logs at error level whatever LOG_LEVEL_INFO
        // says.
        printLog(e, TAG, LOG_LEVEL_INFO)
    }

    /**
     * 调试级别日志打印
     *
     * @param [message] 消息
     * @param [tag] 标记
     */
    fun d(message: String, tag: String = TAG){
        printLog(message, TAG, LOG_LEVEL_DEBUG)
    }

    /**
     * 调试级别异常日志打印
     *
     * @param [e] 异常
     * @param [tag] 标记
     */
    fun d(e: Throwable, tag: String = TAG){
        printLog(e, TAG, LOG_LEVEL_DEBUG)
    }

    /**
     * 【代理类调用】日志错误
     *
     * @param [title] 标题
     * @param [errorMessage] 错误信息
     */
    fun logError(title: String, errorMessage: String){
        // Dropped silently while SdkContext.logger is null.
        SdkContext.logger?.logError(title, errorMessage)
    }

    /**
     * 【代理类调用】日志错误
     *
     * @param [title] 标题
     * @param [exception] 异常
     */
    fun logError(title: String, exception: Throwable){
        SdkContext.logger?.logError(title, exception)
    }

    /**
     * 【代理类调用】日志信息
     *
     * @param [title] 标题
     * @param [message] 消息
     */
    fun logInfo(title: String, message: String){
        SdkContext.logger?.logInfo(title, message)
    }
}
