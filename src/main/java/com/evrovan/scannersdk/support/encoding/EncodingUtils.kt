/*
 * Picks a charset for raw bytes among UTF-8, Shift_JIS, EUC-KR and GBK from the scores of
 * BytesEncodingDetect, then sorts the decoded characters by Unicode block into Latin, CJK
 * ideograph, kana and Hangul groups. guessFullNameStyle and the has*Character checks all decode
 * through asText, so their answers depend on guessEncoding's choice. getAdjustedFullNameStyle can
 * narrow an UNDEFINED or CJK result using the default locale's language. The object holds no
 * mutable state.
 */
package com.evrovan.scannersdk.support.encoding

import java.lang.Character.UnicodeBlock
import java.util.Locale

object EncodingUtils {

  @JvmField
  val JAPANESE_LANGUAGE = Locale.JAPANESE.language.lowercase(Locale.getDefault())
  @JvmField
  val KOREAN_LANGUAGE = Locale.KOREAN.language.lowercase(Locale.getDefault())
  @JvmField
  val CHINESE_LANGUAGE = Locale.CHINESE.language.lowercase(Locale.getDefault())

  /**
   * Runs after the first ideograph: it returns JAPANESE at the first later kana and KOREAN at the
   * first Hangul, and otherwise CJK, so "李小明" stays CJK while "山田はな" becomes JAPANESE.
   */
  private fun guessCJKNameStyle(text: String, offset: Int): Int {
    var i = offset
    val length = text.length
    while (i < length) {
      val c = text[i]
      if (Character.isLetter(c)) {
        val block = UnicodeBlock.of(c.code)
        if (isJapanesePhoneticUnicodeBlock(block)) {
          return FullNameStyle.JAPANESE
        } else if (isKoreanUnicodeBlock(block)) {
          return FullNameStyle.KOREAN
        }
      }
      i += Character.charCount(c.code)
    }
    return FullNameStyle.CJK
  }

  /**
   * hasChineseCharacter uses this without a letter check, so CJK punctuation alone makes it return
   * true.
   */
  private fun isCJKUnicodeBlock(block: UnicodeBlock): Boolean {
    return block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
      || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
      || (block === UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
      || block == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
      || block == UnicodeBlock.CJK_RADICALS_SUPPLEMENT
      || block == UnicodeBlock.CJK_COMPATIBILITY
      || block == UnicodeBlock.CJK_COMPATIBILITY_FORMS
      || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
      || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
  }

  /**
   * HALFWIDTH_AND_FULLWIDTH_FORMS also holds fullwidth Latin letters, so they count as Japanese
   * here too.
   */
  private fun isJapanesePhoneticUnicodeBlock(unicodeBlock: UnicodeBlock): Boolean {
    return unicodeBlock === UnicodeBlock.KATAKANA
      || unicodeBlock === UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
      || unicodeBlock === UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
      || unicodeBlock === UnicodeBlock.HIRAGANA
  }

  private fun isKoreanUnicodeBlock(unicodeBlock: UnicodeBlock): Boolean {
    return unicodeBlock === UnicodeBlock.HANGUL_SYLLABLES
      || unicodeBlock === UnicodeBlock.HANGUL_JAMO
      || unicodeBlock === UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
  }

  private fun isLatinUnicodeBlock(unicodeBlock: UnicodeBlock): Boolean {
    return unicodeBlock === UnicodeBlock.BASIC_LATIN
      || unicodeBlock === UnicodeBlock.LATIN_1_SUPPLEMENT
      || unicodeBlock === UnicodeBlock.LATIN_EXTENDED_A
      || unicodeBlock === UnicodeBlock.LATIN_EXTENDED_B
      || unicodeBlock === UnicodeBlock.LATIN_EXTENDED_ADDITIONAL
  }

  /**
   * Only UNDEFINED and CJK change: UNDEFINED maps to the locale's Japanese, Korean or Chinese
   * style, or else WESTERN, and CJK falls back to CHINESE, so CJK under a French locale gives
   * CHINESE.
   */
  fun getAdjustedFullNameStyle(nameStyle: Int): Int {
    val language = Locale.getDefault().language.lowercase(Locale.getDefault())
    return when (nameStyle) {
      FullNameStyle.UNDEFINED -> if (JAPANESE_LANGUAGE == language) {
        FullNameStyle.JAPANESE
      } else if (KOREAN_LANGUAGE == language) {
        FullNameStyle.KOREAN
      } else if (CHINESE_LANGUAGE == language) {
        FullNameStyle.CHINESE
      } else {
        FullNameStyle.WESTERN
      }
      FullNameStyle.CJK -> if (JAPANESE_LANGUAGE == language) {
        FullNameStyle.JAPANESE
      } else if (KOREAN_LANGUAGE == language) {
        FullNameStyle.KOREAN
      } else {
        FullNameStyle.CHINESE
      }
      else -> nameStyle
    }
  }

  /**
   * Other charsets are weighed only when UTF-8 scores below 100, and ties favour Shift_JIS, then
   * EUC-KR: GBK 60, Shift_JIS 60, EUC-KR 40 gives Shift_JIS, and all zero gives UTF-8.
   */
  fun guessEncoding(bytes: ByteArray): String {
    val detect = BytesEncodingDetect()
    detect.detectEncoding(bytes)
    if (detect.utf8_probability(bytes) < 100) {
      val gbkProbability = detect.gbk_probability(bytes)
      val sjisProbability = detect.sjis_probability(bytes)
      val eucKrProbability = detect.euc_kr_probability(bytes)
      if (sjisProbability > 0 && sjisProbability >= gbkProbability && sjisProbability >= eucKrProbability) {
        return "Shift_JIS"
      }
      if (eucKrProbability > 0 && eucKrProbability >= gbkProbability && eucKrProbability >= sjisProbability) {
        return "EUC-KR"
      }
      if (gbkProbability > 0) {
        return "GBK"
      }
    }
    return "UTF-8"
  }

  // The bytes are read as text in the encoding guessed for them.
  private fun asText(bytes: ByteArray): String = String(bytes, charset(guessEncoding(bytes)))

  /**
   * Latin and other non-CJK letters only set WESTERN and scanning goes on, while the first
   * ideograph, kana or Hangul ends it: "Kim 김" returns KOREAN, and text with no letters stays
   * UNDEFINED.
   */
  fun guessFullNameStyle(bytes: ByteArray?): Int {
    if (bytes == null) {
      return FullNameStyle.UNDEFINED
    }
    var guess = FullNameStyle.UNDEFINED
    val text = asText(bytes)
    val length = text.length
    var i = 0
    while (i < length) {
      val c = text[i]
      if (Character.isLetter(c)) {
        val block = UnicodeBlock.of(c.code)
        if (isLatinUnicodeBlock(block)) {
          guess = FullNameStyle.WESTERN
        } else {
          if (isCJKUnicodeBlock(block)) {
            return guessCJKNameStyle(text, i + Character.charCount(c.code))
          }
          if (isJapanesePhoneticUnicodeBlock(block)) {
            return FullNameStyle.JAPANESE
          }
          if (isKoreanUnicodeBlock(block)) {
            return FullNameStyle.KOREAN
          } else {
            guess = FullNameStyle.WESTERN
          }
        }
      }
      i += Character.charCount(c.code)
    }
    return guess
  }

  /**
   * Empty input gives false.
   */
  fun hasChineseCharacter(bytes: ByteArray): Boolean {
    val text = asText(bytes)
    for (i in 0 until text.length) {
      val block = UnicodeBlock.of(text[i])
      if (isCJKUnicodeBlock(block)) {
        return true
      }
    }
    return false
  }

  fun hasJapaneseCharacter(bytes: ByteArray): Boolean {
    val text = asText(bytes)
    for (i in 0 until text.length) {
      val block = UnicodeBlock.of(text[i])
      if (isJapanesePhoneticUnicodeBlock(block)) {
        return true
      }
    }
    return false
  }

  fun hasKoreanCharacter(bytes: ByteArray): Boolean {
    val text = asText(bytes)
    for (i in 0 until text.length) {
      val block = UnicodeBlock.of(text[i])
      if (isKoreanUnicodeBlock(block)) {
        return true
      }
    }
    return false
  }

  /**
   * The guessers produce every value but CHINESE, which only getAdjustedFullNameStyle returns.
   */
  interface FullNameStyle {
    companion object {
      val UNDEFINED = 0
      val WESTERN = 1
      val CJK = 2
      val CHINESE = 3
      val JAPANESE = 4
      val KOREAN = 5
    }
  }
}
