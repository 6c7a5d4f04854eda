package com.ixtafen.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.login.LoginManager
import com.ixtafen.login.R

/** The game's activity: it uses the SDK the way a game does and prints what each call returned. */
class ExampleActivity : AppCompatActivity() {
    lateinit var loginManager: LoginManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginManager = LoginManager(
            this, getString(R.string.ewlogin_appId), getString(R.string.ewlogin_appSecret),
            getString(R.string.ewlogin_yjdlAppId), getString(R.string.ewlogin_wxAppId), getString(R.string.ewlogin_qqAppId)
        )
        println("example: LoginManager created, isLogin=${loginManager.isLogin()}")
        loginManager.showLogin { println("example: showLogin callback -> $it") }
    }
}
