package com.google.common.util.concurrent

import backend.SendResponse
import builders.UploadRequest

import java.io.IOException

/** Sends one upload request. */
interface t_2 {
    @Throws(IOException::class)
    fun d(request: UploadRequest): SendResponse
}
