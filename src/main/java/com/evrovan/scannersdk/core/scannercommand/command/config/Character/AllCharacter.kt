/*
 * Converts between control characters and their names, using each name's position in one table as
 * its character code. GetAllChart turns space-separated names into characters, and GetAllText
 * turns characters back into names, so both rely on the same table order.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Character

object AllCharacter {
    /**
     * Index i holds the name for the character with code i, covering codes 0 to 32, so reordering
     * entries changes what both lookups produce.
     */
    val myAllCharacter:Array<String> = arrayOf(
        "NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "TH",
        "LF", "VT", "FF", "CR", "SO", "SI", "DLE", "DC1", "DC2", "DC3",
        "DC4", "NAK", "SYN", "TB", "CAN", "EM", "SUB", "ESC", "FS", "GS",
        "RS", "US", "SP")

    fun GetAllChart(text: String):String{
        var proString = ""
        // Splits on single spaces and drops trailing empty tokens; "CR LF" becomes the characters
        // with codes 13 and 10, and a token not in the table is appended unchanged.
        for (i in text.split(" ".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()) {
            var isGet = false
            for (index in myAllCharacter.indices) {
                if (i == myAllCharacter[index]) {
                    proString += index.toChar()
                    isGet = true
                }
            }
            if (!isGet) {
                proString += i
            }
        }
        return proString
    }

    fun GetAllText(allChar: String):String{
        var proText = ""
        for (i in allChar.toCharArray()) {
            var isGet = false
            for (index in myAllCharacter.indices) {
                if (i.toInt() == index) {
                    proText = proText + myAllCharacter[index] + " "
                    isGet = true
                }
            }
            if (!isGet) {
                proText = proText + i + " "
            }
        }
        // Every item is followed by a space, so trimming removes the last one; characters 13 and
        // 10 come back as "CR LF".
        return proText.trim { it <= ' ' }
    }
}
