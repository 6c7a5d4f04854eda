/*
 * Records a save's platform, its last-modified timestamp and its play time in seconds.
 */
package com.ixtafen.login

data class SaveData(
    val platform: LoginPlatform,
    val lastUpdated: Long, // 修改时间戳
    val playTimeInSeconds: Int, // 游戏时长
)
