/*
 * Callbacks for the policy dialogs: exit, the outcome of authentication, and accepting or exiting
 * the privacy policy.
 */
package com.ixtafen.policy.interf

import com.ixtafen.policy.EwPolicySDK

interface OnExitListener { fun onExit() }

interface OnPolicySupervisionDialogClickListener {
    fun onExit()
    fun onAuthSucceed(authMode: EwPolicySDK.AuthMode)
    fun onSkippedAuth()
}

interface OnPrivatePolicyClickListener {
    fun onAccept()
    fun onExit()
}
