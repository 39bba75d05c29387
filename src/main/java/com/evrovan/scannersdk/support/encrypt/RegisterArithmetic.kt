/*
 * Checks registration codes: the first byte's low 3 bits pick where an 8-byte check value sits in
 * a 32-hex-character code, and the code is valid when that value as hex equals the first 16
 * characters of a DES encoding of a reference string. isMyProduct uses the string from the latest
 * SentString call, so SentString must run first.
 */
package com.evrovan.scannersdk.support.encrypt

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 注册校验算法 <br></br>
 * 用 DES 加密的值与32位注册码中提取出的8个校验字节比较，一致即为有效
 */
class RegisterArithmetic(private val myContext: Context) {
  private var myValue: String? = null
  var myProductID: String? = null
    private set

  /**
   * 取出 value 中从 x+1 开始的5个字节和末尾的3个字节，组成8字节
   *
   * @param value 接受字节数组
   * @param x     起始下标
   */
  private fun getAvailabilityValue(value: ByteArray, x: Int): ByteArray {
    // With x from 0 to 7 this reads indices x+1 to x+5 and the last three bytes; for 16 bytes and
    // x = 3 that is bytes 4–8 and 13–15.
    val result = ByteArray(8)
    for (i in 0..4) {
      result[i] = value[i + x + 1]
    }
    for (i in 0..2) {
      result[i + 5] = value[value.size - 3 + i]
    }
    return result
  }

  /**
   * 获取0b1101 这种类型字符串（低8位）
   *
   * @param getByte 字节值
   * @return 返回字符串
   */
  private fun getBits(getByte: Int): String {
    var value = getByte
    val buf = StringBuffer(35)
    for (i in 1..8) {
      // Testing 0x80 after each left shift yields bits 7 down to 0; sign extension of a negative
      // byte only sets higher bits.
      buf.append(if (value and 0x80 == 0) '0' else '1')
      value = value shl 1
    }
    return buf.toString()
  }

  /**
   * @param value 传入获取 比如 011 就会返回3
   * @return 返回二进制字符串对应的整数
   */
  private fun getInt(value: String): Int {
    val x = Integer.valueOf(value, 2)
    return x
  }

  /**
   * 从十六进制注册码中取出8字节校验值，起始下标由首字节的低3位决定
   */
  private fun getPassWord(getValue: String): ByteArray {
    val val_decryption: ByteArray
    val_decryption = DES.hex2byte(getValue)
    var bits = getBits(val_decryption[0].toInt()) // binary data
    // Keep the low 3 bits: first byte 0x2B gives "00101011", then "011", so offset 3.
    bits = bits.substring(5, 8)
    return getAvailabilityValue(val_decryption, getInt(bits))
  }

  /**
   * @return 生成传送数据
   */
  // {G1069/03DEA5CD}
  fun SentString(): String {
    val time = SimpleDateFormat("yyyyMMddHHmmss")
    val dt = Date(System.currentTimeMillis())
    val creatTime = time.format(dt)
    val itemStr = Encrypt.MD5(creatTime)
    // Kept as the reference string that isMyProduct encodes.
    myValue = itemStr.substring(8, 16)
    return "{G1069/$myValue}"
  }

  fun isMyProduct(getValue: String): Boolean {
    val md5Value: String?
    val value: String?
    val md5PassWord = getValue.take(32)
    if (md5PassWord.length != 32) {
      return false
    }
    try {
      md5Value = DES.encode(myValue)
      value = DES.byte2hex(getPassWord(md5PassWord))
    } catch (e: Exception) {
      e.printStackTrace()
      return false
    }
    if (md5Value!!.substring(0, 16) == value) {
      // The text after the first 32 characters becomes the product ID, set only on a match.
      myProductID = getValue.substring(32, getValue.length)
      return true
    }
    return false
  }

  fun isRegister(): Boolean {
    val myPhoneShare = myContext.getSharedPreferences("data", Context.MODE_PRIVATE)
    // Missing keys read as "", and an empty ScanValue then fails the length check.
    val uuid = myPhoneShare.getString("UUID", "")
    val myCode = myPhoneShare.getString("BarCode", "")
    val regCode = myPhoneShare.getString("ScanValue", "")
    val myUuid = DeviceUuidFactory(myContext).deviceUuid
    if (uuid == myUuid.toString()) {
      var md5Code: String? = null
      try {
        md5Code = DES.encode(myCode)
      } catch (e: Exception) {
        e.printStackTrace()
      }
      val md5PassWord = regCode!!
      if (md5PassWord.length != 32) {
        return false
      }
      val value = DES.byte2hex(getPassWord(md5PassWord))
      if (md5Code!!.substring(0, 16) == value) {
        return true
      }
    }
    return false
  }
}
