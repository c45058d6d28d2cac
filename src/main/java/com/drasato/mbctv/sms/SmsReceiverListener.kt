/*
 * Callback that receives a code extracted from an incoming SMS.
 */
package com.drasato.mbctv.sms

interface SmsReceiverListener {

    fun onMessageArrived(message: String)

}
