/*
 * Creates a Login bound to this AppCompatActivity in onCreate, so login is readable only after
 * onCreate has run.
 */
package com.ixtafen.login_unity

import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity

@Keep
@Suppress("UNUSED")
open class LoginMainActivity : AppCompatActivity() {

    lateinit var login: Login
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        login = Login().also {
            it.init(this)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to Login after the framework handles it.
        login.handleActivityResult(requestCode, resultCode, data)
    }

}
