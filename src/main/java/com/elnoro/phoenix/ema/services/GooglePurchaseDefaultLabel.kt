/*
 * Returns whatever String.getEmptyString gives, for use as a default label.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.util.common.getEmptyString

object GooglePurchaseDefaultLabel : () -> String{
    override fun invoke(): String = String.getEmptyString()
}
