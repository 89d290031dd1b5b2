/*
 * Each constant carries a fixed sdkValue string that differs from its enum name; for example,
 * WEB_SOCKET carries "ws".
 */
package com.meldatra.core.repository.contract

enum class DomainFailoverType(val sdkValue: String) {
    API("api"),
    WEB_SOCKET("ws"),
    FILE_UPLOAD("fileUpload"),
    FILE_DOWNLOAD("fileDownload")
}
