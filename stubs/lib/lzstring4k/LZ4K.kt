// Stand-in for lzstring4k (no registry here serves it): LZString's base64 decompression, the
// encoding of the site's packed chapter data. Only the member the app calls.
package cn.zenliu.utils.lzstring4k

/**
 * Decodes base64 characters, six bits each, as LZW codes that are read low bit first and widen as
 * the dictionary grows; codes 0 and 1 carry an 8- or 16-bit literal character, and code 2 ends the
 * text.
 */
object LZ4K {
    private const val KEY_BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="

    fun decompressFromBase64(input: String): String? {
        if (input.isEmpty()) return null
        return decompress(input.length, 32) { index ->
            if (index < input.length) KEY_BASE64.indexOf(input[index]).coerceAtLeast(0) else 0
        }
    }

    private fun decompress(length: Int, resetValue: Int, nextValue: (Int) -> Int): String? {
        val dictionary = mutableListOf("", "", "")
        var enlargeIn = 4
        var numBits = 3
        var value = nextValue(0)
        var position = resetValue
        var index = 1

        fun readBits(count: Int): Int {
            var bits = 0
            for (i in 0 until count) {
                val bit = value and position
                position = position shr 1
                if (position == 0) {
                    position = resetValue
                    value = nextValue(index++)
                }
                if (bit > 0) bits = bits or (1 shl i)
            }
            return bits
        }

        val first = when (readBits(2)) {
            0 -> readBits(8).toChar().toString()
            1 -> readBits(16).toChar().toString()
            else -> return ""
        }
        dictionary.add(first)
        var w = first
        val result = StringBuilder(first)
        while (true) {
            if (index > length) return ""
            var code = readBits(numBits)
            when (code) {
                0, 1 -> {
                    dictionary.add(readBits(if (code == 0) 8 else 16).toChar().toString())
                    code = dictionary.size - 1
                    enlargeIn--
                }
                2 -> return result.toString()
            }
            if (enlargeIn == 0) {
                enlargeIn = 1 shl numBits
                numBits++
            }
            val entry = when {
                code < dictionary.size -> dictionary[code]
                code == dictionary.size -> w + w[0]
                else -> return null
            }
            result.append(entry)
            dictionary.add(w + entry[0])
            enlargeIn--
            w = entry
            if (enlargeIn == 0) {
                enlargeIn = 1 shl numBits
                numBits++
            }
        }
    }
}
