/*
 * The sealed base of both ad states, so a when can cover them exhaustively.
 */
package com.elnoro.phoenix.ema.view.adhesionads

sealed class AdhesionAdsState
