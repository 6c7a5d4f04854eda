/*
 * Wraps one looked-up value, of any type or null, for callbacks.
 */
package com.ixtafen.service.core.info

class ValueInfo(val value: Any?)
