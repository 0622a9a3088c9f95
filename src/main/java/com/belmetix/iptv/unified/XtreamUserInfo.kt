package com.belmetix.iptv.unified

/**
 * The user_info section of the Xtream Codes authentication reply. A null auth counts as accepted;
 * only an explicit 0 marks invalid credentials.
 */
data class XtreamUserInfo(
    val username: String = "",
    val password: String = "",
    val message: String = "",
    val auth: Int? = null,
    val status: String = "",
    val exp_date: String = "",
    val is_trial: String = "",
    val active_cons: String = "",
    val created_at: String = "",
    val max_connections: String = "",
    val allowed_output_formats: List<String> = emptyList()
)
