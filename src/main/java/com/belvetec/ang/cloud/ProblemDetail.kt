package com.belvetec.ang.cloud

import kotlinx.serialization.Serializable

/**
 * The API's error body (RFC 7807 style); Http also builds one from a body that is not JSON.
 */
@Serializable
data class ProblemDetail(
    val type: String,
    val detail: String,
    val status: Int
)
