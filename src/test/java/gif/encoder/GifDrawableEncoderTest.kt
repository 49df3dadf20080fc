/*
 * Tests helpers of GifDrawableEncoder that build a square code: Reed–Solomon check words, checked
 * against ZXing's 6-bit Aztec decoder, the finder rings, and bit stuffing. A last test covers the
 * encoder's writing of a GIF resource to a file. bits and pattern convert between BitArray and
 * strings of X and dot, and words reads fixed-width words from an offset, so expected layouts can
 * be written as text.
 */
package gif.encoder

import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder
import com.google.zxing.common.BitArray
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.reedsolomon.GenericGF
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class GifDrawableEncoderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Spaces are dropped so patterns can be grouped for reading; X is a set bit and any other
     * character a clear one.
     */
    private fun bits(pattern: String) = BitArray().apply { pattern.filter { it != ' ' }.forEach { appendBit(it == 'X') } }

    private fun BitArray.pattern() = (0 until size).joinToString("") { if (get(it)) "X" else "." }

    /**
     * Reads only whole words, most significant bit first, and ignores leftover bits. For a size of
     * 62, offset 2 and width 6, that gives (62 - 2) / 6 = 10 words.
     */
    private fun words(bits: BitArray, from: Int, wordSize: Int) =
        IntArray((bits.size - from) / wordSize) { w -> (0 until wordSize).fold(0) { v, j -> (v shl 1) or (if (bits.get(from + w * wordSize + j)) 1 else 0) } }

    @Test
    fun checkWordsAreAcceptedByZxingsReedSolomonDecoder() {
        // Every value fits in six bits; 63 is the largest.
        val data = intArrayOf(1, 7, 42, 63)
        val message = BitArray().apply { data.forEach { appendBits(it, 6) } }

        // 62 bits: two pad bits, then 10 six-bit words (4 data + 6 check)
        val encoded = GifDrawableEncoder.addErrorCorrection(message, 6, 62)
        assertEquals(62, encoded.size)
        assertEquals("..", encoded.pattern().take(2))
        val codeWords = words(encoded, 2, 6)
        // The data words come first and unchanged, and the six check words follow them.
        assertArrayEquals(data, codeWords.copyOf(4))

        val received = codeWords.clone()
        // Corrupts three words: one is set to zero and two have bits flipped.
        received[0] = 0; received[5] = received[5] xor 21; received[9] = received[9] xor 1
        // Six check words let the decoder repair up to three errors. It returns how many it
        // corrected and fixes received in place, which must then equal the sent words.
        assertEquals(3, ReedSolomonDecoder(GenericGF.AZTEC_DATA_6).decodeWithECCount(received, 6))
        assertArrayEquals(codeWords, received)
    }

    @Test
    fun finderPatternSetsTheRingsAndTheOrientationMarks() {
        val matrix = BitMatrix(15)
        GifDrawableEncoder.applyFinderPattern(matrix, 7, 5)

        val expected = listOf(
            "XX........X",
            "XXXXXXXXXXX",
            ".X.......X.",
            ".X.XXXXX.X.",
            ".X.X...X.X.",
            ".X.X.X.X.X.",
            ".X.X...X.X.",
            ".X.XXXXX.X.",
            ".X.......X.",
            ".XXXXXXXXXX",
            "...........",
        )
        // Only the 11 by 11 window from 2 to 12 is compared; the count check below ensures nothing
        // outside it is set.
        val drawn = (2..12).map { y -> (2..12).joinToString("") { x -> if (matrix.get(x, y)) "X" else "." } }
        assertEquals(expected, drawn)
        assertEquals(expected.sumOf { row -> row.count { it == 'X' } }, (0 until 15).sumOf { y -> (0 until 15).count { x -> matrix.get(x, y) } })
    }

    @Test
    fun stuffingAnAllOnesWordMovesItsLastBitIntoTheNextWord() {
        // The first five ones stay, a zero is stuffed in, and the sixth one starts the next word.
        // The last partial word is filled out to six bits, so both results are whole words.
        assertEquals("XXXXX.XXXXX.", GifDrawableEncoder.stuffBits(6, bits("XXXXXX")).pattern())
        assertEquals("XXXXX.X..X...XXXXX", GifDrawableEncoder.stuffBits(6, bits("XXXXXX ..X...")).pattern())
    }

    @Test
    fun gifIsWrittenToTheFileByteForByte() {
        val gif = "GIF89a".toByteArray() + byteArrayOf(
            1, 0, 1, 0, 0x80.toByte(), 0, 0,                                   // 1x1, global table of 2 colours
            0xff.toByte(), 0xff.toByte(), 0xff.toByte(), 0, 0, 0,             // white, black
            0x21, 0xf9.toByte(), 4, 1, 0, 0, 0, 0,                             // graphic control: colour 0 transparent
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,                                   // image descriptor
            2, 2, 0x44, 1, 0,                                                  // LZW data
            0x3b                                                               // trailer
        )
        val decoder = ByteBufferGifDecoder(
            ApplicationProvider.getApplicationContext(), listOf(DefaultImageHeaderParser()), BitmapPoolAdapter(), LruArrayPool()
        )
        // Decoded at the GIF's own 1 by 1 size; the !! fails the test if decoding gives null.
        val resource = decoder.decode(ByteBuffer.wrap(gif), 1, 1, Options())!!

        val file = File(tmp.root, "out.gif")
        assertTrue(GifDrawableEncoder.INSTANCE.encode(resource, file, Options()))
        // The file must match the input bytes exactly, so any re-encoding that changes a byte
        // fails.
        assertArrayEquals(gif, file.readBytes())

        // A path whose parent directory does not exist makes encode return false instead of
        // throwing.
        assertFalse(GifDrawableEncoder.INSTANCE.encode(resource, File(tmp.root, "missing/out.gif"), Options()))
    }
}
