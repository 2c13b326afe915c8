/*
 * Writes a MeteringRequest as one flat JSON object, turning each access tag into a key of its own.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class MeteringRequestAdapter {
    @ToJson
    fun toJson(writer: JsonWriter, request: MeteringRequest?) {
        writer.run {
            beginObject()
            // For a null request or field, value(null) writes a JSON null, which the writer drops
            // along with its name unless it serializes nulls.
            name("AccessPlatform").value(request?.accessPlatform)
            name("section").value(request?.section)
            name("type").value(request?.type)
            name("X-TokenId").value(request?.tokenId)
            name("REQUEST_URI").value(request?.requestUri)
            name("Cookie").value(request?.cookie)
            // Each non-null tag becomes a key with the string value "1": tags ["premium", null]
            // add "premium": "1" and skip the null.
            request?.accessTags?.forEach {
                it?.let {
                    name(it).value("1")
                }
            }
            endObject()
        }
    }
}
