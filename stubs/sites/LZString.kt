// Part of the 漫画柜 stand-in (see StubSites.kt): LZString's base64 compression, the encoding the
// site uses for its chapter word lists and its packed chapter lists.
package stubs.sites

/**
 * Writes the input as LZW codes, low bit first, packed six bits to each base64 character; a
 * character's first use goes out as a literal after code 0 or 1, code 2 ends the data, and '='
 * pads the output to a multiple of four.
 */
object LZString {
    private const val KEY_BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="

    fun compressToBase64(input: String): String {
        val out = StringBuilder()
        var value = 0
        var position = 0
        fun write(bits: Int, count: Int) {
            var v = bits
            repeat(count) {
                value = (value shl 1) or (v and 1)
                if (position == 5) {
                    position = 0
                    out.append(KEY_BASE64[value])
                    value = 0
                } else {
                    position++
                }
                v = v shr 1
            }
        }

        val dictionary = HashMap<String, Int>()
        val toCreate = HashSet<String>()
        var w = ""
        var enlargeIn = 2
        var dictSize = 3
        var numBits = 2
        fun enlarge() {
            enlargeIn--
            if (enlargeIn == 0) {
                enlargeIn = 1 shl numBits
                numBits++
            }
        }
        fun emit(word: String) {
            if (word in toCreate) {
                val code = word[0].code
                if (code < 256) {
                    write(0, numBits); write(code, 8)
                } else {
                    write(1, numBits); write(code, 16)
                }
                enlarge()
                toCreate.remove(word)
            } else {
                write(dictionary.getValue(word), numBits)
            }
            enlarge()
        }
        for (ch in input) {
            val c = ch.toString()
            if (c !in dictionary) {
                dictionary[c] = dictSize++
                toCreate.add(c)
            }
            val wc = w + c
            if (wc in dictionary) {
                w = wc
            } else {
                emit(w)
                dictionary[wc] = dictSize++
                w = c
            }
        }
        if (w.isNotEmpty()) emit(w)
        write(2, numBits)
        while (true) {
            value = value shl 1
            if (position == 5) {
                out.append(KEY_BASE64[value])
                break
            }
            position++
        }
        return out.toString() + "=".repeat((4 - out.length % 4) % 4)
    }
}
