/*
 * The ordinals are the mode ids on the wire, so the order of entries matters.
 */
package com.brimelix.gt7connect.ViewModel

enum class MODE {
    MODE_AI,
    MODE_SPORT,
    MODE_NORMAL,
    MODE_ECO,
    MODE_LOCK,
    MODE_SMOKE,
    MODE_RAMBLE,
    MODE_FREEZ
}
