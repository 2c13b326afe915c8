/*
 * Resolves a publication key to the Brightcove account data used for it, through a fixed in-memory
 * table. The table is private and is built once when the object is first used. The only way in
 * from outside is the lookup property, which reads the table by exact key and returns null for any
 * key not listed. Nothing changes the table after it is built, so lookups need no call order or
 * locking.
 */
package com.elnoro.phoenix.ema.util.common

import com.elnoro.phoenix.ema.domain.BrightCoveAccount

/**
 * As a Kotlin object this has one shared instance, and its map is created during that instance's
 * initialization, before any lookup can run. Each entry passes two strings by position, so their
 * order must match BrightCoveAccount's constructor. Several keys repeat the same pair of strings
 * and so resolve to accounts with equal fields, which means a change to one of those accounts must
 * be repeated on every key that shares it. All keys are currently distinct; with mapOf, a repeated
 * key would silently keep only the later entry.
 */
object BrightCoveUtils {
    // Brightcove policy key and account id for each publication
    private val accountsByPublication = mapOf(
        "bellinghamherald" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_1",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_1"
        ),
        "bnd" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_2",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_2"
        ),
        "bradenton" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_3",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_3"
        ),
        "centredailytimes" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_4",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_4"
        ),
        "centredaily" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_4",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_4"
        ),
        "charlotteobserver" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_5",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_5"
        ),
        "heraldsun" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_6",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_6"
        ),
        "elnuevoherald" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_7",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_7"
        ),
        "fresnobee" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_8",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_8"
        ),
        "kentucky" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_9",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_9"
        ),
        "heraldonline" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_10",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_10"
        ),
        "idahostatesman" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_11",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_11"
        ),
        "islandpacket" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_12",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_12"
        ),
        "kansascity" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_13",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_13"
        ),
        "kansas" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_14",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_14"
        ),
        "varsitykansas" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_14",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_14"
        ),
        "ledger-enquirer" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_15",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_15"
        ),
        "mcclatchydc" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_16",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_16"
        ),
        "mercedsunstar" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_17",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_17"
        ),
        "miamiherald" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_18",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_18"
        ),
        "modbee" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_19",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_19"
        ),
        "myrtlebeachonline" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_20",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_20"
        ),
        "newsobserver" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_21",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_21"
        ),
        "sacbee" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_22",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_22"
        ),
        "sanluisobispo" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_23",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_23"
        ),
        "sierrastar" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_24",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_24"
        ),
        "star-telegram" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_25",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_25"
        ),
        "sunherald" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_26",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_26"
        ),
        "theolympian" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_27",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_27"
        ),
        "thenewstribune" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_28",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_28"
        ),
        "thestate" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_29",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_29"
        ),
        "macon" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_30",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_30"
        ),
        "tri-cityherald" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_31",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_31"
        ),
        "wichitaeagle" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_14",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_14"
        ),
        "vidaenelvalle" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_32",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_32"
        ),
        "flkeysnews" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_33",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_33"
        ),
        "training" to BrightCoveAccount(
            "YOUR_BRIGHTCOVE_POLICY_KEY_34",
            "YOUR_BRIGHTCOVE_ACCOUNT_ID_34"
        )
    )

    /**
     * This is a property of function type, so callers write
     * getBrightCoveAccountForPublication(name) and that invokes the lambda, which is a plain map
     * get. Matching is exact and case-sensitive, with no trimming: "training" returns its entry,
     * while "Training" or "training " returns null. Callers must therefore handle null for unknown
     * or misspelled keys. The lambda can also be passed directly wherever a (String) ->
     * BrightCoveAccount? is expected.
     */
    val getBrightCoveAccountForPublication: (String) -> BrightCoveAccount? = { accountsByPublication[it] }
}
