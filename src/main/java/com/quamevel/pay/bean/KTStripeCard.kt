/*
 * Carries raw card fields and builds a Stripe Card from them, with the postal code and a fixed
 * ZIP-check status.
 */
package com.quamevel.pay.bean

import androidx.annotation.Keep
import com.stripe.android.model.Card

@Keep
data class KTStripeCard(val cardNumber: String, val expMonth: Int, val expYear: Int, val postalCode: String, val cvc: String) {
    fun toCard(): Card {
        return Card.Builder(cardNumber, expMonth, expYear, cvc).addressZip(postalCode).addressZipCheck("pass").build()
    }
}
