/*
 * Sections reply; dataSource is mutable and starts as NETWORK unless set.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.domain.DataSource

data class APISectionResponse(

    val sections: List<SectionsItem>,

    var dataSource: DataSource = DataSource.NETWORK
)
