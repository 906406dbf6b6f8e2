/*
 * Turns a Date into text with millisecond precision and back again for kotlinx.serialization.
 */
package com.cyrerio.manhuagui4a.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * 阅读时间的导出格式，导入时按同一格式读回
 */
object CustomDateSerializer : KSerializer<Date> {
    /**
     * The pattern carries no zone, so both directions use the default time zone.
     */
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Date) {
        // A fresh formatter per call means none is shared between threads. Locale.ROOT keeps the
        // output independent of the device locale.
        encoder.encodeString(SimpleDateFormat(PATTERN, Locale.ROOT).format(value))
    }

    override fun deserialize(decoder: Decoder): Date =
        SimpleDateFormat(PATTERN, Locale.ROOT).parse(decoder.decodeString())!!
}
