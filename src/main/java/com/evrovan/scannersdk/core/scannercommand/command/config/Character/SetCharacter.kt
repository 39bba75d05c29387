/*
 * Builds the choice list for control characters, with one two-item entry per table name in table
 * order: the character itself, then its name.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Character

object SetCharacter {
    fun SetArrayList(): ArrayList<ArrayList<String>> {
        val arrayList: ArrayList<ArrayList<String>> = ArrayList()
        for (i in AllCharacter.myAllCharacter.indices) {
            val item: ArrayList<String> = ArrayList()
            //可显示字符
            item.add(AllCharacter.GetAllChart(AllCharacter.myAllCharacter[i]))
            //对应文本
            item.add(AllCharacter.myAllCharacter[i])
            arrayList.add(item)
        }
        return arrayList
    }

}
