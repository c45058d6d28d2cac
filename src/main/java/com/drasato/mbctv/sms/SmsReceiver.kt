/*
 * Handles the SMS Retriever broadcast. When the status is successful, it takes the first run of
 * six digits in the message and passes it to the registered listener. listenSms must be called
 * before a message arrives, or the code reaches no one.
 */
package com.drasato.mbctv.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.util.regex.Matcher
import java.util.regex.Pattern

class SmsReceiver: BroadcastReceiver() {

    private var listener: SmsReceiverListener? = null

    fun listenSms(listener: SmsReceiverListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
            val extras: Bundle? = intent.extras
            val status: Status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
            if (status.statusCode == CommonStatusCodes.SUCCESS) {
                extras?.let {
                    val message: String = it.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    try {
                        // This matches six digits anywhere in the text, so "code 1234567" yields
                        // 123456.
                        val pattern: Pattern = Pattern.compile("(\\d{6})")
                        val matcher: Matcher = pattern.matcher(message)
                        // If no six-digit run is found, the listener still receives this empty
                        // string.
                        var otp = ""
                        if (matcher.find()) {
                            // the 6 digit code is capture group 1
                            otp = matcher.group(1)!!
                        }

                        listener?.onMessageArrived(otp)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
